/*
 * A bottom-anchored dialog activity whose text, buttons and click actions are all chosen by the
 * integer type extra read in initData. onCreate sets the layout, finds the views, fills them for
 * that type and sizes the window, and onConfigurationChanged resizes it again. For privacy type
 * 12, buildPrivacyText composes clickable links. Agreeing starts two background jobs: one stores
 * privacy records, the other stores the consent state and then, on the main thread, routes by
 * widgetType and operateType before closing. Every other button press acts and finishes at once.
 */
package com.vivo.healthwidget.utils;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.mark.core.MarkWidgetUtil;
import com.vivo.healthwidget.noise.decibel.NoiseWidgetUtil;
import com.vivo.healthwidget.sleep.utils.HanYiVarTextWeightSpan;
import com.vivo.healthwidget.sleep.utils.IntentHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WidgetDialog extends AppCompatActivity implements View.OnClickListener {
    private TextView titleView;
    /**
     * type picks the content and the button actions. widgetType and operateType pick where
     * onAgreeDone routes. fromType goes into the stored privacy records. widgetId stays 0 unless
     * the WIDGET_ID extra is present.
     */
    private int type, widgetType, operateType, fromType, widgetId;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;
    private LinearLayout tipsLayout;
    private TextView extraButton;

    @Override
    public void finish() {
        super.finish();
        // Swaps in the dialog's exit animation. overridePendingTransition takes effect when called
        // right after finish(), so it must stay after the super call.
        overridePendingTransition(0, R.anim.widget_dialog_exit);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the activity handles a configuration change itself, the window is resized for the
        // new screen width, such as after folding or unfolding.
        adjustWindowSize();
    }

    /**
     * Link behaviour shared by the three URL spans. A click opens the URL through
     * AppUtil.jumpToUri, and the text is drawn in the link colour without an underline.
     */
    private ClickableSpan createLinkSpan(String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HealthLog.logDebug("WidgetDialog", "url==" + url);
                AppUtil.jumpToUri(widget, url);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getColor(R.color.widget_dialog_link));
                ds.setUnderlineText(false);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the opening animation, paired with the exit animation applied in finish.
        overridePendingTransition(R.anim.widget_dialog_enter, 0);
        super.onCreate(savedInstanceState);

        HealthLog.logDebug("WidgetDialog", "onCreate: " + type);
        setContentView(R.layout.widget_dialog);
        // Order matters: initData fills the views found by initViews, and adjustWindowSize
        // overrides the layout from initViews on foldable devices.
        initViews();
        initData();
        adjustWindowSize();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        adjustLineSpacing(contentView, DensityUtils.INSTANCE.dpToPx(this, 18.0F));
        cancelButton = findViewById(R.id.cancel);
        confirmButton = findViewById(R.id.confirm);
        tipsLayout = findViewById(R.id.tips_layout);
        extraButton = findViewById(R.id.extra);

        HanYiVarFontUtils.setTypeface(confirmButton, 70);

        extraButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Full width, content height and pinned to the bottom, so the activity appears as a sheet
        // rising from the screen edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
    }

    /**
     * Joins the opening text, '、', the privacy text, '、' and the sensitive-info text. On API 31+
     * it adds another '、' and the grant text, and it ends with '。'. Links are placed by character
     * offsets. Example: an opening text of length 10 ending in a 4-character agreement name, a
     * privacy text of 3 and a sensitive text of 5. The agreement link covers 6–10, the privacy
     * link 11–14 after the separator at 10, the sensitive link 15–20, and the stop sits at 20.
     */
    private SpannableStringBuilder buildPrivacyText() {
        String widgetName;
        switch (widgetType) {
            case 1:
                widgetName = getString(R.string.widget_dialog_privacy_mark);
                break;
            case 2:
                widgetName = getString(R.string.widget_dialog_privacy_medicine);
                break;
            case 3:
                widgetName = getString(R.string.widget_dialog_privacy_noise);
                break;
            case 4:
                widgetName = getString(R.string.widget_dialog_privacy_menstruation);
                break;
            // An unknown widgetType leaves the widget name blank in the opening sentence.
            default:
                widgetName = "";
                break;
        }

        String serviceAgreement = getString(R.string.widget_dialog_privacy_agreement);
        // The first link covers the last serviceAgreement.length() characters of this string, so the
        // format must end with its second argument.
        String openPrivacyCloud = getString(R.string.widget_dialog_privacy_open, widgetName, serviceAgreement);
        String privacyText = getString(R.string.widget_dialog_privacy_policy);
        String widgetText = getString(R.string.widget_dialog_privacy_sensitive);
        String privacyGrant = getString(R.string.widget_dialog_privacy_grant);

        int openPrivacyCloudLength = openPrivacyCloud.length();
        int serviceAgreementLength = serviceAgreement.length();

        int privacyTextLength = privacyText.length();
        int privacyTextStartIndex = openPrivacyCloudLength + 1;
        int widgetTextLength = widgetText.length();

        int widgetTextStartIndex = privacyTextStartIndex + privacyTextLength + 1;

        int privacyGrantLength = privacyGrant.length();

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Below API 31 the grant text and its span are left out entirely.
        if (Build.VERSION.SDK_INT < 31) {
            builder.append(openPrivacyCloud)
                    .append("、").append(privacyText)
                    .append("、").append(widgetText)
                    .append("。");
        } else {
            builder.append(openPrivacyCloud)
                    .append("、").append(privacyText)
                    .append("、").append(widgetText)
                    .append("、").append(privacyGrant)
                    .append("。");
        }

        String url = "sporthealth://docs.example/openApp?to=web&param_web_url=https://docs.example/doc/v3.0/agreement.html&param_openUrl=1";
        builder.setSpan(createLinkSpan(url), openPrivacyCloudLength - serviceAgreementLength, openPrivacyCloudLength, Spanned.SPAN_MARK_MARK);
        String privacyTextUrl = "sporthealth://docs.example/openApp?to=web&param_web_url=https://docs.example/doc/v3.0/privacy.html&param_openUrl=1";
        // The +1 skips the '、' after the opening text. SPAN_MARK_MARK only matters if text is
        // later inserted at a span boundary.
        builder.setSpan(createLinkSpan(privacyTextUrl), openPrivacyCloudLength + 1, openPrivacyCloudLength + privacyTextLength + 1, Spanned.SPAN_MARK_MARK);

        String widgetTextUrl = "sporthealth://docs.example/openApp?to=web&param_web_url=https://docs.example/doc/v3.0/sensitive-info.html&param_openUrl=1";
        builder.setSpan(createLinkSpan(widgetTextUrl), widgetTextStartIndex, widgetTextStartIndex + widgetTextLength, Spanned.SPAN_MARK_MARK);

        if (Build.VERSION.SDK_INT >= 31) {
            int totalLength = builder.toString().length();
            // the grant text sits right before the trailing full stop
            int privacyGrantStartIndex = totalLength - privacyGrantLength - 1;
            int privacyGrantEndIndex = totalLength - 1;
            // Continuing the example, a 2-character grant text makes the total 24. The span runs
            // 21–23, and the final '。' at 23 stays plain.
            builder.setSpan(createPrivacyLinkSpan(), privacyGrantStartIndex, privacyGrantEndIndex, Spanned.SPAN_MARK_MARK);
        }
        return builder;
    }

    /**
     * Unlike the URL spans, this span opens WidgetExplainDialog through showExplainDialog, with
     * the same link styling.
     */
    private ClickableSpan createPrivacyLinkSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showExplainDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.widget_dialog_link));
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Reads the type and routing extras, then fills the views for that type; type is 1 when the
     * extra is absent. Any exception is caught and logged, so the dialog still shows, possibly
     * with only some views filled.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        try {
            type = intent.getIntExtra("type", 1);
            widgetType = intent.getIntExtra("widget_type", 0);
            operateType = intent.getIntExtra("operate_type", 0);
            fromType = intent.getIntExtra("from_type", 0);
            // A missing extra leaves the field at 0 for a fresh activity. onAgreeDone acts for
            // widgetType 1 only when widgetId is positive.
            if (intent.hasExtra("WIDGET_ID")) {
                widgetId = intent.getIntExtra("WIDGET_ID", 0);
            }
            HealthLog.logDebug("WidgetDialog", "initData: " + type + ",widgetID=" + widgetId);
            // Types 1–4 and 8 are install prompts whose confirm installs the health app. Types 5,
            // 6 and 13 lead to app settings. Type 7 shows a tip with a single acknowledge button.
            // Types 9, 10 and 11 confirm through IntentHelper, and 12 is the privacy consent. Any
            // other value leaves the layout as inflated.
            switch (type) {
                case 1:
                    contentView.setText(R.string.widget_dialog_install_medicine);
                    confirmButton.setText(R.string.widget_dialog_install);
                    contentView.setGravity(Gravity.CENTER);
                    break;
                case 2:
                    contentView.setText(R.string.widget_dialog_install_mark);
                    confirmButton.setText(R.string.widget_dialog_install);
                    contentView.setGravity(Gravity.CENTER);
                    break;
                case 3:
                    contentView.setText(R.string.widget_dialog_install_noise);
                    confirmButton.setText(R.string.widget_dialog_install);
                    contentView.setGravity(Gravity.CENTER);
                    break;
                case 4:
                    contentView.setText(R.string.widget_dialog_install_menstruation);
                    confirmButton.setText(R.string.widget_dialog_install);
                    contentView.setGravity(Gravity.CENTER);
                    break;
                case 5:
                    titleView.setVisibility(View.VISIBLE);
                    contentView.setText(R.string.widget_dialog_noise_permission);
                    confirmButton.setText(R.string.widget_dialog_to_settings);
                    contentView.setGravity(Gravity.LEFT);
                    break;
                case 6:
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.widget_dialog_title);
                    contentView.setText(getTipsText());
                    confirmButton.setText(R.string.widget_dialog_to_settings);
                    contentView.setGravity(Gravity.LEFT);
                    break;
                case 7: {
                    String tips = intent.getStringExtra("tips");
                    contentView.setText(tips);
                    contentView.setGravity(Gravity.CENTER);
                    confirmButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    tipsLayout.setVisibility(View.VISIBLE);
                    extraButton.setText(R.string.widget_dialog_got_it);
                    break;
                }
                case 9:
                    // When verifyDefaultFont passes, the text carries the weighted spans from
                    // buildAgreementSpan; otherwise the same string is shown without them.
                    if (TypefaceUtils.verifyDefaultFont()) {
                        contentView.setText(buildAgreementSpan());
                    } else {
                        contentView.setText(getResources().getString(R.string.power_tips));
                    }
                    contentView.setGravity(Gravity.START);
                    confirmButton.setText(R.string.widget_dialog_view_guide);
                    break;
                case 8:
                    contentView.setText(R.string.widget_dialog_install_sleep);
                    confirmButton.setText(R.string.widget_dialog_install);
                    contentView.setGravity(Gravity.CENTER);
                    break;
                case 10:
                    contentView.setText(R.string.widget_dialog_monitor_running);
                    confirmButton.setText(R.string.widget_dialog_monitor_continue);
                    cancelButton.setText(R.string.widget_dialog_monitor_stop);
                    contentView.setGravity(Gravity.CENTER);
                    break;
                case 11:
                    contentView.setText(R.string.widget_dialog_monitor_interrupted);
                    confirmButton.setText(R.string.widget_dialog_monitor_resume);
                    cancelButton.setText(R.string.widget_dialog_monitor_restart);
                    contentView.setGravity(Gravity.CENTER);
                    break;
                case 12:
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.widget_dialog_title);
                    contentView.setText(buildPrivacyText());
                    // LinkMovementMethod makes the ClickableSpans respond to taps. The transparent
                    // highlight keeps a coloured box from covering a link while it is pressed.
                    contentView.setHighlightColor(getColor(android.R.color.transparent));
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    confirmButton.setText(R.string.widget_dialog_agree);
                    cancelButton.setText(R.string.widget_dialog_disagree);
                    contentView.setGravity(Gravity.CENTER);
                    break;
                case 13:
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.widget_dialog_permission_denied);
                    contentView.setText(getTipsText());
                    confirmButton.setText(R.string.widget_dialog_to_enable);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            HealthLog.logDebug("WidgetDialog", "initData_exception" + e);
        }

    }

    /**
     * Puts the app name into the permission tips format; used by types 6 and 13.
     */
    private String getTipsText() {
        return getString(R.string.widget_dialog_permission_tips, getString(R.string.app_name));
    }

    /**
     * Only foldable devices are resized; elsewhere the layout from initViews stands. When not on a
     * normal screen, the window takes half the display width, for example 1000 px of a 2000 px
     * screen, and its height is left unchanged.
     */
    private void adjustWindowSize() {
        if (!FoldScreenUtils.isFoldableDevice()) {
            return;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (FoldScreenUtils.isNormalScreen(this)) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = screenWidth / 2;
        }

        getWindow().setAttributes(lp);
    }

    /**
     * getFontMetricsInt(null) returns the font's natural line height, and the difference is added
     * as extra spacing per line. Example: a 54 px target and a 45 px font height add 9 px. A
     * smaller target gives a negative value that tightens the lines.
     */
    private void adjustLineSpacing(TextView textView, int targetLineHeight) {
        Paint paint = textView.getPaint();
        int defaultLineHeight = paint.getFontMetricsInt(null);

        if (targetLineHeight != defaultLineHeight) {
            textView.setLineSpacing(targetLineHeight - defaultLineHeight, 1F);
        }
    }

    @Override
    public void onClick(View view) {
        boolean isFinish = false;
        int id = view.getId();

        switch (id) {
            case R.id.confirm:
                switch (type) {
                    case 5:
                    case 6:
                    case 13:
                        isFinish = true;
                        AppUtil.openAppDetailsSettings(this);
                        break;
                    case 7:
                    case 10:
                        isFinish = true;
                        break;
                    case 9:
                        isFinish = true;
                        IntentHelper.openPrivacyActivity(view);
                        break;
                    case 12:
                        // Starts two background jobs with no ordering between them.
                        // updatePrivacyData gets false, so it does not finish the activity;
                        // clickAgree stores the consent state and then routes. If clickAgree
                        // fails, the dialog stays open.
                        updatePrivacyData(1, false);
                        clickAgree();
                        break;
                    case 11: {
                        IntentHelper.startDetectServiceWithType(this, 1, -1);
                        isFinish = true;
                        break;
                    }
                    // Install prompt types 1–4 and 8 land here, as do unlisted types.
                    default:
                        isFinish = true;
                        AppUtil.installHealthApk(this);
                        break;
                }

                if (isFinish) {
                    finish();
                }

                break;
            case R.id.cancel:
            case R.id.extra:
                switch (type) {
                    case 10:
                        IntentHelper.stopMonitorWithFlags(this, false, false);
                        break;
                    case 11: {
                        IntentHelper.startDetectServiceWithType(this, 2, -1);
                        break;
                    }
                }
                finish();
                break;
        }

    }

    /**
     * Runs agreePrivacy on an I/O thread, then switches to the main thread for onAgreeDone, which
     * starts activities and finishes this one. An exception thrown in subscribe reaches onError,
     * which only logs.
     */
    private void clickAgree() {
        HealthLog.logDebug("WidgetDialog", "clickAgree");
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                agreePrivacy();
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onComplete() {
                HealthLog.logDebug("WidgetDialog", "onComplete");
                onAgreeDone();
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Integer integer) {

            }

            @Override
            public void onError(Throwable e) {
                HealthLog.logDebug("WidgetDialog", "clickAgree——e====" + e);
            }
        });
    }

    /**
     * Routes by widgetType and then operateType. Example: widgetType 1 with operateType 7 and
     * widgetId 5 sends the mark broadcast with 1 for widget 5, and operateType 8 sends it with 0.
     * Unmatched combinations do nothing before the activity finishes.
     */
    private void onAgreeDone() {
        HealthLog.logDebug("WidgetDialog", "clickAgreeAfter==" + widgetType);
        switch (widgetType) {
            case 1: {
                if (widgetId > 0) {
                    if (operateType == 7) {
                        MarkWidgetUtil.sendDoMarkBroadcast(this, 1, widgetId);
                    } else if (operateType == 8) {
                        MarkWidgetUtil.sendDoMarkBroadcast(this, 0, widgetId);
                    } else if (operateType == 9) {
                        MarkWidgetUtil.openMarkDetail(this, widgetId, confirmButton);
                    }
                }
                break;
            }
            case 3:
                if (operateType == 1) {
                    NoiseWidgetUtil.INSTANCE.startServiceView(this);
                } else if (operateType == 2) {
                    WidgetRouter.INSTANCE.toNoiseList(this, confirmButton);
                }
                break;
            case 2:
                if (operateType == 5) {
                    WidgetRouter.INSTANCE.toMedicineAdd(this, confirmButton);
                } else if (operateType == 6) {
                    WidgetRouter.INSTANCE.toMedicineRecord(this, confirmButton);
                }
                break;
            case 4:
                if (operateType == 3) {
                    WidgetRouter.INSTANCE.toMenstruationSetting(this, confirmButton);
                } else if (operateType == 4) {
                    WidgetRouter.INSTANCE.toMenstruationDetail(this, confirmButton);
                }
                break;
            default:
                break;
        }
        HealthLog.logDebug("WidgetDialog", "clickAgreeAfter，finish");
        finish();
    }

    private void agreePrivacy() {
        HealthLog.logDebug("WidgetDialog", "setPrivacy");
        AppUtil.setHealthSensitiveState(this);
    }

    /**
     * This activity is not finished here, so it stays beneath the explanation screen.
     */
    public void showExplainDialog() {
        HealthLog.logDebug("WidgetDialog", "showExplainDialog");
        Intent explainIntent = new Intent(this, WidgetExplainDialog.class);
        explainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(explainIntent);
    }

    /**
     * The type parameter shadows the field; the confirm handler passes 1. Two privacy records are
     * inserted on an I/O thread, each with type, fromType and a fixed pair of numbers. If the
     * first insert throws, the second is skipped and onError logs it. The activity finishes
     * afterwards only when the flag is true.
     */
    private void updatePrivacyData(Integer type, Boolean isFinishAndUploadUsage) {
        HealthLog.logDebug("WidgetDialog", "updatePrivacyData----" + type + "----isFinish----" + isFinishAndUploadUsage);
        try {
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    WidgetPrivacyProviderHelper.insertPrivacyRecord(WidgetDialog.this, type, fromType, 20211017, 20900);
                    WidgetPrivacyProviderHelper.insertPrivacyRecord(WidgetDialog.this, type, fromType, 20211224, 28800);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
                @Override
                public void onComplete() {
                    HealthLog.logDebug("WidgetDialog", "updatePrivacyData_onComplete");
                    if (isFinishAndUploadUsage) {
                        finish();
                    }
                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(Integer integer) {

                }

                @Override
                public void onError(Throwable e) {
                    HealthLog.logDebug("WidgetDialog", "updatePrivacyData——onError====" + e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            HealthLog.logDebug("WidgetDialog", "updatePrivacyData——e====" + e);
        }
    }

    /**
     * Marks every occurrence of the bold substring with weight 80. The search resumes after each
     * match, so no characters are spanned twice.
     */
    private SpannableString buildAgreementSpan() {
        String privacyText = getResources().getString(R.string.power_tips);
        String bold = getResources().getString(R.string.power_tips_high_light);
        SpannableString spannableString = new SpannableString(privacyText);
        int start = 0;

        while (true) {
            start = privacyText.indexOf(bold, start);
            // Example: text "ab X cd X" with bold "X" marks 3–4 and 8–9, then indexOf returns -1
            // and the result is returned.
            if (start <= -1) {
                return spannableString;
            }

            spannableString.setSpan(new HanYiVarTextWeightSpan(80), start, bold.length() + start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start += bold.length();
        }
    }
}
