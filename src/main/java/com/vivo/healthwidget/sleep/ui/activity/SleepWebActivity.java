/*
 * Shows a web page, whose address comes from the intent's "url" extra, in a WebView built in code,
 * under a title bar whose middle text follows the page title. onCreate starts loading through
 * loadPage, which clears the shared loadFailed flag. A main-frame load error sets that flag, hides
 * the WebView and shows an error layout from a ViewStub; its retry button hides that layout and
 * loads the same url again. onPageFinished brings the WebView back only when the flag is clear,
 * and the back key steps through WebView history before leaving.
 */
package com.vivo.healthwidget.sleep.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vivo.healthwidget.BaseActivity;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.view.TitleBar;

public class SleepWebActivity extends BaseActivity {
    private LinearLayout webContainer;

    /**
     * Created in initWebView and set back to null in onDestroy once it has been destroyed.
     */
    private WebView webView = null;
    private TitleBar titleBar;
    private TextView retryButton;
    private TextView settingsButton;
    private ViewStub errorViewStub;
    /**
     * Set by the first successful stub inflation and kept for later errors, since a ViewStub can
     * inflate only once.
     */
    private View errorView;
    private ImageView errorImage;

    // set when loading fails; keeps the web view hidden in onPageFinished
    private volatile boolean loadFailed = false;
    /**
     * Read from the intent in onCreate and kept so the retry button can load the same page again.
     */
    private String url;

    /**
     * Opens the system settings screen in a new task from the error layout; a failure to start it
     * is logged and ignored.
     */
    private void goToSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            HealthLog.logErrorWithThrowable("SleepWebActivity", "goToSetting err", e);
        }

    }

    /**
     * This works after inflation too, because a ViewStub passes setVisibility on to the view it
     * inflated.
     */
    private void hideErrorView() {
        errorViewStub.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(ViewGroup parent) {
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Built with the application context rather than this activity, and sized to fill the
        // container it is added to.
        webView = new WebView(getApplicationContext());

        webView.setLayoutParams(rlp);
        parent.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                HealthLog.logDebug("SleepWebActivity", "onReceivedTitle " + title);
                // Replaces the one-space title set in onCreate with the page's own title.
                titleBar.getMiddleTitle().setText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                HealthLog.logDebug("SleepWebActivity", "onPageFinished " + loadFailed + webView.getVisibility());
                // Only a GONE view is shown again, which happens after showErrorView hid it and a
                // retry then loaded without error; a finish that follows a failed load leaves it
                // hidden.
                if (!loadFailed && webView.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                HealthLog.logDebug("SleepWebActivity", "onPageStarted ");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed image or other sub-resource leaves the page itself showing.
                if (!request.isForMainFrame()) {
                    return;
                }
                // Set before showErrorView so the onPageFinished that follows this failure does
                // not show the WebView again.
                loadFailed = true;
                HealthLog.logDebug("SleepWebActivity", "onReceivedError " + error.getDescription() + loadFailed);
                showErrorView();
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Clears loadFailed before each load so a retry starts fresh; a null or empty url loads
     * nothing and leaves the current content.
     */
    private void loadPage(String url) {
        HealthLog.logDebug("SleepWebActivity", "loadUrl " + url);
        loadFailed = false;
        if(!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    /**
     * Starts the drawable only when it is an AnimatedVectorDrawable; null and other drawables are
     * left alone.
     */
    public static void startAnimatedDrawable(Drawable drawable){
        if (drawable == null) {
            return;
        }
        if(drawable instanceof AnimatedVectorDrawable){
            ((AnimatedVectorDrawable) drawable).start();
        }
    }

    private void showErrorView() {
        webView.setVisibility(View.GONE);
        try {
            // The first error inflates the stub and wires its buttons; later calls throw because
            // the stub has already replaced itself, and the catch shows the earlier inflated
            // layout again through the stub.
            errorView = errorViewStub.inflate();
            retryButton = errorView.findViewById(R.id.reload_btn);
            // The WebView stays hidden after a retry until onPageFinished sees a load that did not
            // fail.
            retryButton.setOnClickListener(v -> {
                hideErrorView();
                loadPage(url);
            });

            settingsButton = errorView.findViewById(R.id.to_settings);
            settingsButton.setOnClickListener(v -> goToSettings());

            errorImage = errorView.findViewById(R.id.loading_error_logo);
        } catch (Exception e) {
            errorViewStub.setVisibility(View.VISIBLE);
        }


        // errorImage comes from the first inflation, so the error logo animation restarts on every
        // error.
        startAnimatedDrawable(errorImage.getDrawable());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays content out behind the status bar and asks for dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.web_activity);
        titleBar = findViewById(R.id.titleBar);
        webContainer = findViewById(R.id.web_layout);
        TitleBar.Builder builder = titleBar.new Builder();
        builder.setBackIcon(R.drawable.btn_titlebar_back);
        builder.setBackClickListener(view -> this.onBackPressed());
        builder.setMiddleBackground(R.drawable.btn_title_tab);
        builder.setMiddleTitleText(" ");
        builder.setReserved(1);
        builder.apply(true);

        errorViewStub = findViewById(R.id.webview_error_layout);

        // The WebView must exist before loadPage, which calls it directly.
        initWebView(webContainer);
        url = getIntent().getStringExtra("url");

        loadPage(url);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading empty content and clearing history stops the current page; the WebView is
            // then detached from its parent before destroy, since a WebView should not be
            // destroyed while still attached.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through pages visited inside the WebView; only when there is no earlier
        // page does the activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
