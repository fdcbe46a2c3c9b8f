/*
 * Privacy guide and usage screen that must be accepted before sleep detection starts. onCreate
 * builds styled text. When TypefaceUtils.verifyDefaultFont allows it, weight spans cover each
 * occurrence of the cancel and exist strings inside the usage text. Clickable links cover each
 * occurrence of the permission phrase and open the authorization page in SleepWebActivity. A
 * snore-saving switch writes SP_SLEEP_SAVE_SNORE_SOUND directly. The confirm button acts only when
 * the agreement checkbox is ticked; it then stores SP_SLEEP_PRIVACY_KEY, starts the detect
 * service, records the agreement on an I/O thread and closes. Fold-screen sizing is applied at
 * creation and on configuration changes.
 */
package com.vivo.healthwidget.sleep.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.vivo.healthwidget.BaseActivity;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.utils.HanYiVarTextWeightSpan;
import com.vivo.healthwidget.sleep.utils.IntentHelper;
import com.vivo.healthwidget.sleep.utils.SpUtils;
import com.vivo.healthwidget.sleep.utils.StyleDrawableItems;
import com.vivo.healthwidget.utils.DensityUtils;
import com.vivo.healthwidget.utils.FoldScreenUtils;
import com.vivo.healthwidget.utils.HanYiVarFontUtils;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.ToastUtils;
import com.vivo.healthwidget.utils.TypefaceUtils;
import com.vivo.healthwidget.utils.WidgetPrivacyProviderHelper;
import com.vivo.healthwidget.view.BbkMoveBoolButton;
import com.vivo.healthwidget.view.SwitcherItemTwoLineContents;
import com.vivo.healthwidget.view.TitleBar;
import com.vivo.healthwidget.view.textview.SpanTouchFixTextView;
import com.vivo.healthwidget.view.textview.LinkSpan;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 个人信息保护指引和使用说明页面。
 */
public class SleepUserPrivacyActivity extends BaseActivity implements View.OnClickListener,
        BbkMoveBoolButton.CheckedChangeListener {

    private CheckBox agreeCheckBox;
    private Button agreeButton;
    private SwitcherItemTwoLineContents snoreSwitch;
    private SpanTouchFixTextView privacyText;
    private SwitcherItemTwoLineContents snoreSwitchBottom;
    private LinearLayout privacyLayout;
    private NestedScrollView scrollView;
    private TitleBar titleBar;

    /**
     * Set from the launch intent; it picks the source type in the privacy record and the fade
     * transition in finish.
     */
    private boolean isHealthProcess;

    /**
     * Overwritten in onCreate by TypefaceUtils.verifyDefaultFont; true selects the variable-weight
     * title and the weighted usage text.
     */
    private boolean isBoldText = true;

    private Context context;

    /**
     * Writes the same flag the settings screen reads, so a choice made here shows up there.
     */
    private void saveSnoreSound(boolean isSaved) {
        SpUtils.getInstance(context).put("SP_SLEEP_SAVE_SNORE_SOUND", isSaved);
    }

    /**
     * Returns the premission_click string with a LinkSpan over every occurrence of
     * premission_text; a click opens SleepWebActivity with the authorization page in the url
     * extra.
     */
    private SpannableString buildPrivacySpan() {
        String privacyClick = getResources().getString(R.string.premission_click);
        String privacyText = getResources().getString(R.string.premission_text);
        SpannableString privacyAnnotationAndSensitive = new SpannableString(privacyClick);
        int start = 0;
        int end = 0;
        // end stays non-negative while matches are found and becomes -1 once indexOf finds no
        // more. For example, with a 4-character phrase at indexes 5 and 12, the spans cover 5–9
        // and 12–16; the search from 16 then returns -1 and the loop stops.
        while (end > -1) {
            start = privacyClick.indexOf(privacyText, start);
            // finalStart keeps the match position, because start is moved to the match end before
            // the span is set.
            int finalStart = start;
            if (start > -1) {
                end = finalStart + privacyText.length();
                start = end;
                privacyAnnotationAndSensitive.setSpan(new LinkSpan(0xFF7575EF, 0x997575EF) {
                    @Override
                    public void onSpanClick(@NonNull View view) {
                        Intent intent = new Intent(SleepUserPrivacyActivity.this,
                                SleepWebActivity.class);
                        intent.putExtra("url",
                                "https://health-h5.example/doc/illustration/sleep-authorization.html");
                        startActivity(intent);
                    }
                }, finalStart, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                end = -1;
            }
        }
        return privacyAnnotationAndSensitive;
    }

    /**
     * Uses the same search pattern as buildPrivacySpan, once for the cancel string and once for
     * the exist string, adding a weight-80 span over every match in the use_way text. Where
     * matches of the two strings overlap, both get spans.
     */
    private SpannableString buildWeightSpan() {
        String use = getResources().getString(R.string.use_way);
        String cancel = getResources().getString(R.string.cancel);
        String exist = getResources().getString(R.string.exist);
        SpannableString boldSpanned = new SpannableString(use);
        int start = 0;
        int end = 0;
        while (end > -1) {
            start = use.indexOf(cancel, start);
            int finalStart = start;
            if (start > -1) {
                end = finalStart + cancel.length();
                start = end;
                boldSpanned.setSpan(new HanYiVarTextWeightSpan(80),
                        finalStart, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                end = -1;
            }
        }

        int start1 = 0;
        int end1 = 0;
        while (end1 > -1) {
            start1 = use.indexOf(exist, start1);
            int finalStart1 = start1;
            if (start1 > -1) {
                end1 = finalStart1 + exist.length();
                start1 = end1;
                boldSpanned.setSpan(new HanYiVarTextWeightSpan(80),
                        finalStart1, end1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                end1 = -1;
            }
        }
        return boldSpanned;
    }

    /**
     * The record is written on an RxJava I/O thread, so the provider call runs off the main
     * thread; a failure only produces a debug log. Status is 1 for agree and 0 otherwise; source
     * type is 1 inside the health process and 2 otherwise.
     */
    private void reportPrivacyAgree(boolean isAgree) {
        Observable.just(isAgree).subscribeOn(Schedulers.io())
                .subscribe(agree -> {
                    int status = agree ? 1 : 0;
                    int sourceType = isHealthProcess ? 1 : 2;
                    WidgetPrivacyProviderHelper.insertPrivacyRecord(context.getApplicationContext(),
                            status, sourceType, 20211019, 28700);
                }, throwable -> HealthLog.logDebugWithThrowable("SleepUserPrivacyActivity",
                        "reportPrivacyAgree err:", throwable));
    }

    /**
     * Picks the still checkbox image from the current checked state. On each click it then swaps
     * in an animated vector for the new state and starts it. The style indices are passed to
     * StyleDrawableItems unchanged.
     */
    private void setupAgreeCheckBox() {
        if (agreeCheckBox.isChecked()) {
            agreeCheckBox.setButtonDrawable(StyleDrawableItems.getVector(getApplicationContext(),
                    R.style.PrivacyCheckBoxDrawables, 7));
        } else {
            agreeCheckBox.setButtonDrawable(StyleDrawableItems.getVector(getApplicationContext(),
                    R.style.PrivacyCheckBoxDrawables, 8));
        }

        // A CheckBox toggles before its click listener runs, so isChecked already reports the new
        // state here.
        agreeCheckBox.setOnClickListener(v -> {
            if (agreeCheckBox.isChecked()) {
                AnimatedVectorDrawable vd = StyleDrawableItems.getAnimatedVector(getApplicationContext(),
                        R.style.PrivacyCheckBoxDrawables, 4);
                agreeCheckBox.setButtonDrawable(vd);
                vd.start();
            } else {
                AnimatedVectorDrawable vd = StyleDrawableItems.getAnimatedVector(getApplicationContext(),
                        R.style.PrivacyCheckBoxDrawables, 3);
                agreeCheckBox.setButtonDrawable(vd);
                vd.start();
            }
        });
    }

    /**
     * getFontMetricsInt(null) returns the font's default line height in pixels, and the difference
     * is added as extra spacing with a multiplier of 1. For example, a target of 66 px over a
     * default of 57 px adds 9 px. Equal values leave the view unchanged, and a smaller target
     * gives negative extra spacing.
     */
    private void setLineSpacingPx(TextView view, int destSpacingPx) {
        int defSpacingPx = view.getPaint().getFontMetricsInt(null);
        if (destSpacingPx != defSpacingPx) {
            view.setLineSpacing(destSpacingPx - defSpacingPx, 1.0f);
        }
    }

    /**
     * Only foldable devices are adjusted. On the normal screen, the privacy block fills the width
     * with 32 dp side margins and the scroll area is 328 dp tall. Otherwise the block is 264 dp
     * wide with 8 dp left padding, and the scroll area is 240 dp tall in landscape or 306 dp in
     * portrait.
     */
    private void adjustLayoutParams() {
        if (!FoldScreenUtils.isFoldableDevice()) {
            return;
        }

        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        ConstraintLayout.LayoutParams clp =
                (ConstraintLayout.LayoutParams) privacyLayout.getLayoutParams();

        ConstraintLayout.LayoutParams snb =
                (ConstraintLayout.LayoutParams) snoreSwitchBottom.getLayoutParams();

        if (FoldScreenUtils.isNormalScreen(this)) {
            clp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = DensityUtils.INSTANCE.dpToPx(this, 328);
            clp.setMargins(DensityUtils.INSTANCE.dpToPx(this, 32),
                    DensityUtils.INSTANCE.dpToPx(this, 50),
                    DensityUtils.INSTANCE.dpToPx(this, 32),
                    DensityUtils.INSTANCE.dpToPx(this, 16));
            snb.setMargins(0, DensityUtils.INSTANCE.dpToPx(this, 36), 0,
                    0);
        } else {
            clp.width = DensityUtils.INSTANCE.dpToPx(this, 264);
            clp.setMargins(0, DensityUtils.INSTANCE.dpToPx(context, 32), 0,
                    DensityUtils.INSTANCE.dpToPx(this, 16));
            privacyLayout.setPadding(DensityUtils.INSTANCE.dpToPx(this, 8),
                    0,
                    0, 0);
            snb.setMargins(0, DensityUtils.INSTANCE.dpToPx(this, 16), 0,
                    0);

            HealthLog.logDebug("SleepUserPrivacyActivity",
                    "setPrivacyLayoutParams: " + FoldScreenUtils.isLandscape(
                            this));
            if (FoldScreenUtils.isLandscape(this)) {
                lp.height = DensityUtils.INSTANCE.dpToPx(this, 240);
            } else {
                lp.height = DensityUtils.INSTANCE.dpToPx(this, 306);
            }
        }
        // The changed params are set back on each view so the new sizes take effect at the next
        // layout pass.
        privacyLayout.setLayoutParams(clp);
        scrollView.setLayoutParams(lp);
        snoreSwitchBottom.setLayoutParams(snb);
    }

    /**
     * Only the snore switch is handled; its state is saved on every change.
     */
    @Override
    public void onCheckedChanged(BbkMoveBoolButton bbkMoveBoolButton, boolean isChecked) {
        if (bbkMoveBoolButton == snoreSwitch.getSwitcherBtn()) {
            saveSnoreSound(isChecked);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (isHealthProcess) {
            overridePendingTransition(com.vivo.healthwidget.R.anim.alpha_fade_in, com.vivo.healthwidget.R.anim.alpha_fade_out);
        }
    }

    /**
     * If the checkbox is not ticked, only a toast is shown and nothing is stored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_sure) {

            if (!agreeCheckBox.isChecked()) {
                ToastUtils.showToast(this, R.string.agree_privacy);
            } else {
                // Stored before the detect service starts and the screen closes.
                SpUtils.getInstance(context).put("SP_SLEEP_PRIVACY_KEY", true);

                IntentHelper.startDetectService(context);
                reportPrivacyAgree(true);
                finish();
            }
        }
    }

    /**
     * Applies the fold-screen sizing again when a configuration change is delivered to this
     * activity.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutParams();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(com.vivo.healthwidget.R.layout.sleep_user_privacy_layout);
        context = this;

        titleBar = findViewById(com.vivo.healthwidget.R.id.title_bar);
        TitleBar.Builder builder = titleBar.new Builder();
        builder.setBackIcon(com.vivo.healthwidget.R.drawable.common_back_icon);
        builder.setBackClickListener((view -> onBackPressed()));
        builder.setMiddleTitleRes(R.string.user_privacy);
        builder.setMiddleBackground(com.vivo.healthwidget.R.drawable.bg_titlebar_center);
        builder.setReserved(1);
        builder.apply(true);

        // 22 dp is converted to pixels before it is compared with the font's line height.
        setLineSpacingPx(this.findViewById(R.id.permission_title), DensityUtils.INSTANCE.dpToPx(this, 22));

        TextView usingTitleView = this.findViewById(R.id.sleep_using_title);
        setLineSpacingPx(usingTitleView,DensityUtils.INSTANCE.dpToPx(this, 22));
        isBoldText = TypefaceUtils.verifyDefaultFont();
        if (isBoldText) {
            HanYiVarFontUtils.setTypeface(usingTitleView, 80);

        }

        TextView useDescView = this.findViewById(R.id.sleep_use_desp);

        setLineSpacingPx(useDescView, DensityUtils.INSTANCE.dpToPx(this, 22));
        // Without the default font, the usage text is shown plain, with no weight spans.
        if (!isBoldText) {
            useDescView.setText(getResources().getString(R.string.use_way));
        } else {
            useDescView.setText(buildWeightSpan());
        }

        // Unlike the settings screen, the listener is attached before the stored state is applied;
        // any callback from that setChecked writes back the value just read.
        snoreSwitch = findViewById(R.id.switch_save_snore_sound);
        snoreSwitch.getSwitcherBtn().setOnBBKCheckedChangeListener(this);
        // Saving defaults to off when the flag has never been stored.
        boolean isSaveSnoreSound = SpUtils.getInstance(context)
                .getBooleanWithDefault("SP_SLEEP_SAVE_SNORE_SOUND", false);
        snoreSwitch.getSwitcherBtn().setChecked(isSaveSnoreSound);

        agreeButton = findViewById(R.id.button_sure);
        HanYiVarFontUtils.setTypeface(agreeButton, 80);
        agreeButton.setOnClickListener(this);

        agreeCheckBox = findViewById(R.id.privacy_cb);
        setupAgreeCheckBox();

        privacyText = findViewById(R.id.permission_text);
        privacyText.setMovementMethodDefault();
        privacyText.setText(buildPrivacySpan());

        // Read after the switches and checkbox are set up, and before any click can run finish or
        // reportPrivacyAgree.
        isHealthProcess = getIntent().getBooleanExtra("isHealthProcess", false);

        privacyLayout = findViewById(R.id.privacy_layout);
        scrollView = findViewById(R.id.scroll_view);
        // Looked up by the same id as snoreSwitch, so it is that same switch view, and the
        // fold-screen margins apply to it.
        snoreSwitchBottom = findViewById(R.id.switch_save_snore_sound);

        // Must run after privacyLayout, scrollView and snoreSwitchBottom are assigned above, since
        // it reads their layout params.
        adjustLayoutParams();
    }
}
