/*
 * Tests the in-app web page screen that the authorization links open. It loads the url extra and
 * shows the page title in its header. When the page itself fails, it swaps the web view for an
 * error view with reload and settings buttons, and it routes the back key into the web view's
 * history. ShadowWebView records loads and exposes the clients the activity installed, so the
 * tests call those clients directly.
 */
package com.vivo.healthwidget.sleep.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.vivo.healthwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SleepWebActivityTest {
    private static final String URL = "https://health-h5.example/doc/illustration/sleep-authorization.html";

    private SleepWebActivity activity;

    private ShadowWebView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SleepWebActivity.class).putExtra("url", URL);
        activity = Robolectric.buildActivity(SleepWebActivity.class, intent).setup().get();
        return shadowOf(webView());
    }

    private WebView webView() {
        // The web view is found as the first child of the web_layout container rather than by id.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_layout)).getChildAt(0);
    }

    @Test
    public void loadsTheUrlAndTakesThePageTitle() {
        ShadowWebView web = open();
        assertEquals(URL, web.getLastLoadedUrl());
        // Calling the chrome client directly imitates the page reporting its title.
        web.getWebChromeClient().onReceivedTitle(webView(), "Sleep authorization");
        assertEquals("Sleep authorization", ((TextView) activity.findViewById(R.id.txt_center)).getText().toString());
    }

    private void fail(WebResourceRequest request) {
        // Calls the installed client's error callback for the given request, with a fixed code and
        // a name-not-resolved description.
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    @Test
    public void loadErrorShowsTheErrorViewWithReloadAndSettings() {
        ShadowWebView web = open();
        // A missing image leaves the page showing.
        fail(new PageRequest(false));
        web.getWebViewClient().onPageFinished(webView(), URL);
        assertEquals(View.VISIBLE, webView().getVisibility());
        // The reload button is not in the view tree until a main-frame error occurs.
        assertNull(activity.findViewById(R.id.reload_btn));

        fail(new PageRequest(true));
        View reload = activity.findViewById(R.id.reload_btn);
        assertTrue(reload.isShown());
        assertEquals(View.GONE, webView().getVisibility());

        activity.findViewById(R.id.to_settings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Loads another address first so the last loaded URL changes, which shows that the reload
        // below loads the page URL again.
        webView().loadUrl("about:blank");
        reload.performClick();
        // Reloading hides the error view.
        assertFalse(reload.isShown());
        assertEquals(URL, web.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageHistory() {
        ShadowWebView web = open();
        // With history available, back goes back once and the screen stays open.
        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    /** The page's own request, or one of its images, as the web view reports a failed load. */
    private static class PageRequest implements WebResourceRequest {
        private final boolean mainFrame;

        PageRequest(boolean mainFrame) {
            this.mainFrame = mainFrame;
        }

        public Uri getUrl() {
            // A request that is not for the main frame gets the page address with .png in place of
            // .html, like an image on the page.
            return Uri.parse(mainFrame ? URL : URL.replace(".html", ".png"));
        }

        /**
         * Returns the constructor's flag, which is true only for the page's own load.
         */
        public boolean isForMainFrame() {
            return mainFrame;
        }

        public boolean isRedirect() {
            return false;
        }

        public boolean hasGesture() {
            return false;
        }

        public String getMethod() {
            return "GET";
        }

        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }
}
