/*
 * In-progress screen shown while sleep monitoring runs. It shows the start time as HH:mm, passes
 * the start and current timestamps to MonitoringView, and offers a stop button. Timestamps come
 * first from the launch intent extras and later from broadcasts handled by the inner
 * MonitorReceiver. The receiver updates the same views through setStartTime and setProgressTime,
 * and closes the screen when a monitoring-result broadcast arrives. The receiver is registered in
 * onCreate and unregistered in onDestroy, and each resume calls
 * IntentHelper.refreshMonitorService. On foldable devices the stop button's margins are adjusted
 * at creation and on configuration changes.
 */
package com.vivo.healthwidget.sleep.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.vivo.healthwidget.BaseActivity;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.ui.widget.MonitoringView;
import com.vivo.healthwidget.sleep.utils.IntentHelper;
import com.vivo.healthwidget.sleep.utils.SettingUtils;
import com.vivo.healthwidget.utils.DensityUtils;
import com.vivo.healthwidget.utils.FoldScreenUtils;
import com.vivo.healthwidget.utils.HanYiVarFontUtils;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.WorkAnalysisUtils;
import com.vivo.healthwidget.view.TitleBar;
import com.vivo.widget.common.AnimScaleButton;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 进行中页面
 */
public class SleepStopMonitorActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private AnimScaleButton stopButton;

    /**
     * Non-null once registered; registerMonitorReceiver checks it so the receiver is not
     * registered twice.
     */
    private MonitorReceiver monitorReceiver;

    /**
     * -1 means no start time yet; the same value marks a missing timestamp extra in both the
     * launch intent and broadcasts.
     */
    private long startTime = -1;
    private MonitoringView monitoringView;
    private View leftDivider;
    private View rightDivider;
    private Context context;

    /**
     * Read from the launch intent; it selects the fade transition in finish and the analytics
     * source in onCreate.
     */
    private boolean isHealthProcess;

    /**
     * Analytics entry source: 3 when opened from a notification, 2 when isHealthProcess is set,
     * otherwise 1.
     */
    private String fromSource;

    /**
     * Pads single digits for clock display, e.g. 7 becomes 07 while 12 stays 12.
     */
    private String addZero(int num) {
        if (num < 10) {
            return "0" + num;
        }
        return String.valueOf(num);
    }

    private boolean isDarkMode(Context context) {
        return SettingUtils.isNightModeOn(context);
    }

    /**
     * Listens only for the refresh and result actions.
     */
    private void registerMonitorReceiver() {
        if (monitorReceiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MonitorReceiver.ACTION_MONITORING_REFRESH);
        intentFilter.addAction(MonitorReceiver.ACTION_MONITOR_RESULT);

        monitorReceiver = new MonitorReceiver(this);
        registerReceiver(monitorReceiver, intentFilter);
    }

    /**
     * Only foldable devices get adjusted margins: 96 dp above the button on the normal screen, 60
     * dp in the other screen mode, and 48 dp below in both. The dp values are converted to pixels
     * through DensityUtils.
     */
    private void updateButtonMargin() {
        if (!FoldScreenUtils.isFoldableDevice()) {
            return;
        }
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) stopButton.getLayoutParams();
        if (FoldScreenUtils.isNormalScreen(this)) {
            ll.setMargins(0, DensityUtils.INSTANCE.dpToPx(context, 96), 0,
                    DensityUtils.INSTANCE.dpToPx(context, 48));
        } else {
            ll.setMargins(0, DensityUtils.INSTANCE.dpToPx(context, 60), 0,
                    DensityUtils.INSTANCE.dpToPx(context, 48));
        }
        stopButton.setLayoutParams(ll);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * here the exception is logged instead of propagated.
     */
    private void unregisterMonitorReceiver() {
        if (monitorReceiver == null) {
            return;
        }

        try {
            unregisterReceiver(monitorReceiver);
        } catch (Exception e) {
            HealthLog.logError("SleepStopMonitorActivity", "monitoring receive maybe already unregister, do not unregister again");
        }
    }

    /**
     * The fade animations replace the default close transition only when the screen was launched
     * with isHealthProcess; overridePendingTransition must follow super.finish to apply to this
     * exit.
     */
    @Override
    public void finish() {
        super.finish();
        if (isHealthProcess) {
            overridePendingTransition(com.vivo.healthwidget.R.anim.alpha_fade_in, com.vivo.healthwidget.R.anim.alpha_fade_out);
        }
    }

    /**
     * Tints the stop icon with the sleep_stop_icon_color state list from resources before placing
     * it in the image view.
     */
    public void tintStopIcon() {
        ImageView iconOne = findViewById(R.id.iv_stop);
        Drawable drawableOne = ContextCompat.getDrawable(this, R.drawable.sleep_stop_icon);
        Drawable wrapDrawableOne = DrawableCompat.wrap(drawableOne);
        ColorStateList colorOne = ContextCompat.getColorStateList(this, R.color.sleep_stop_icon_color);
        DrawableCompat.setTintList(wrapDrawableOne, colorOne);
        iconOne.setImageDrawable(drawableOne);
    }

    /**
     * Forwards the current monitoring timestamp to MonitoringView as its end timestamp.
     */
    public void setProgressTime(long timestamp) {
        monitoringView.setEndTimestamp(timestamp);
    }

    /**
     * Stores the start time, passes it to MonitoringView and writes the clock text. For example, a
     * timestamp at 23:05 local time shows as 23:05, and one at 6:04 shows as 06:04.
     */
    public void setStartTime(long current) {
        startTime = current;
        monitoringView.setStartTime(current);

        // Calendar.getInstance uses the device's default time zone, so the hour shown is local
        // time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        TextView startMinutesTV = findViewById(R.id.tv_start_any_time);
        HanYiVarFontUtils.setTypeface(startMinutesTV, 80);
        startMinutesTV.setText(
                this.addZero(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + this.addZero(calendar.get(
                        Calendar.MINUTE)));
    }

    @Override
    public void onClick(View v) {
        // Stopping is handed to IntentHelper with source code 3; the activity does not finish
        // itself here.
        if (v.getId() == R.id.button_stop) {
            IntentHelper.stopMonitorWithAnalysis(this, true, true, "3");
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateButtonMargin();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.sleep_monitoring_layout);
        context = this;

        titleBar = findViewById(com.vivo.healthwidget.R.id.title_bar);
        TitleBar.Builder builder = titleBar.new Builder();
        builder.setBackIcon(com.vivo.healthwidget.R.drawable.common_back_icon);
        builder.setBackClickListener((view -> onBackPressed()));
        builder.setMiddleTitleRes(R.string.start_measure_into_sleep);
        builder.setMiddleBackground(com.vivo.healthwidget.R.drawable.bg_titlebar_center);
        builder.setReserved(1);
        builder.apply(true);

        leftDivider = findViewById(R.id.left_divider);
        rightDivider = findViewById(R.id.right_divider);

        // The divider color is chosen once, at creation, from the night-mode setting.
        if (isDarkMode(this)) {
            leftDivider.setBackgroundColor(getColor(R.color.sleep_divider_dark));
            rightDivider.setBackgroundColor(getColor(R.color.sleep_divider_dark));
        } else {
            leftDivider.setBackgroundColor(getColor(R.color.sleep_divider));
            rightDivider.setBackgroundColor(getColor(R.color.sleep_divider));
        }

        monitoringView = findViewById(R.id.monitoring_view);

        // This local variable shadows the startTime field; the field is set only when setStartTime
        // runs.
        long startTime = getIntent().getLongExtra(MonitorReceiver.EXTRA_START_TIME, -1);
        if (startTime != -1) {
            setStartTime(startTime);
        }

        // Applied only when the extra is present, so a missing value leaves MonitoringView at its
        // own default.
        long progressTime = getIntent().getLongExtra(MonitorReceiver.EXTRA_CURRENT_TIME, -1);
        if (progressTime != -1) {
            setProgressTime(progressTime);
        }
        HealthLog.logInfo("SleepStopMonitorActivity", "intent extra , startTime: " + startTime + ", progressTime: " + progressTime);

        // Registered after monitoringView is found, since refresh broadcasts write to it through
        // setStartTime and setProgressTime.
        registerMonitorReceiver();
        stopButton = findViewById(R.id.button_stop);
        HanYiVarFontUtils.setTypeface(stopButton, 80);
        stopButton.setOnClickListener(this);
        tintStopIcon();

        // Must be read before fromSource is worked out below, and before finish can run.
        isHealthProcess = getIntent().getBooleanExtra("isHealthProcess", false);

        // Runs after stopButton is assigned, because it reads that view's layout params.
        updateButtonMargin();

        String fromType = getIntent().getStringExtra("from");
        if ("notification".equals(fromType)) {
            fromSource = "3";
        } else {
            fromSource = isHealthProcess ? "2" : "1";
        }
        WorkAnalysisUtils.reportEntry(context, fromSource);
    }

    @Override
    protected void onDestroy() {
        unregisterMonitorReceiver();
        HealthLog.logDebug("SleepStopMonitorActivity", "onDestroy:");
        super.onDestroy();
    }

    /**
     * Called on every resume, including the first, before the superclass call.
     */
    @Override
    protected void onResume() {
        IntentHelper.refreshMonitorService(context, 2);
        super.onResume();
    }

    /**
     * Non-static inner class, so its finish call closes the enclosing activity, while refresh
     * updates go through the weak reference.
     */
    private class MonitorReceiver extends BroadcastReceiver {
        public static final String ACTION_MONITORING_REFRESH = "com.vivo.healthwidget.SLEEP_MONITORING_REFRESH";
        public static final String EXTRA_START_TIME = "START_TIME";
        public static final String EXTRA_CURRENT_TIME = "CURRENT_TIME";

        public static final String ACTION_MONITOR_RESULT = "com.vivo.healthwidget.SLEEP_MONITOR_RESULT";

        private WeakReference<SleepStopMonitorActivity> activityRef;

        public MonitorReceiver(SleepStopMonitorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SleepStopMonitorActivity activity = activityRef.get();
            // Refresh broadcasts are applied only while the referenced activity is still
            // reachable. Each timestamp extra is optional, and -1 marks it as missing.
            if (ACTION_MONITORING_REFRESH.equals(intent.getAction()) && activity != null) {
                long startTime = intent.getLongExtra(EXTRA_START_TIME, -1);
                if (startTime != -1) {
                    activity.setStartTime(startTime);
                }

                long progressTime = intent.getLongExtra(EXTRA_CURRENT_TIME, -1);
                if (progressTime != -1) {
                    activity.setProgressTime(progressTime);
                }
            } else if (ACTION_MONITOR_RESULT.equals(intent.getAction())) {
                // A monitoring-result broadcast closes the screen whatever extras it carries.
                finish();
            }
        }
    }
}
