/*
 * Turns broadcasts into updates for a home-screen sleep widget. onReceive stores the Context, lets
 * the base class run the standard lifecycle callbacks, then matches the intent action against five
 * custom actions and sends each to a private handler. Each handler builds a fresh RemoteViews from
 * one layout. It asks the host to call a named method on the view fl_widget_summary_monitoring,
 * with a value from the intent or a fixed flag, and the update goes to every instance of this
 * provider. onUpdate instead pushes each instance's id and host package name to that view and
 * reports one card result per id.
 */
package com.vivo.healthwidget.sleep;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.utils.IntentHelper;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.WorkAnalysisUtils;

/**
 * AppWidgetProvider 是一个便利类，用于处理AppWidget广播事件
 */
public class SleepWidget extends AppWidgetProvider {
    private static final String TAG = "SleepWidget";
    /**
     * Set at the start of every onReceive and read by createRemoteViews, so building views before
     * any broadcast has arrived would dereference null.
     */
    private Context mContext;

    /**
     * Wires the forwarded intent as the click action of the monitoring view, then sends a second
     * update that clears the invoke-empty flag. A null intent only logs an error, and no update is
     * sent.
     */
    private void sendMonitorJump(Context context, AppWidgetManager appWidgetManager, Intent intent) {
        HealthLog.logInfo(TAG, "receive monitor jump action , sleep widget jump monitor result");
        if (intent == null) {
            HealthLog.logError(TAG, "receive monitor jump action , intent is null");
            return;
        }
        HealthLog.logInfo(TAG, "receive monitor jump action , sleep widget jump monitoring");
        RemoteViews remoteViews = createRemoteViews();
        // RemoteViews resolves "startActivity" by name on the view's class when the host applies
        // it, so that class must expose a method of that name taking an Intent.
        remoteViews.setIntent(R.id.fl_widget_summary_monitoring, "startActivity", intent);
        appWidgetManager.updateAppWidget(new ComponentName(context, SleepWidget.class), remoteViews);
        // Runs after the intent update so the flag reset reaches the host last.
        resetInvokeEmptyMethod(context, appWidgetManager);
    }

    /**
     * Unlike the other intent handlers, this one still updates when the intent is null; the view
     * then receives false.
     */
    private void refreshMonitorResult(Context context, AppWidgetManager appWidgetManager, Intent intent) {
        HealthLog.logInfo(TAG, "receive monitor result action , sleep widget refresh monitor result");
        RemoteViews remoteViews = createRemoteViews();
        boolean result = false;
        if (intent != null) {
            // A missing extra also gives false, so the view cannot tell "absent" from an explicit
            // false.
            result = intent.getBooleanExtra("JUMP_HEALTH_SLEEP_DETAIL", false);
        }
        remoteViews.setBoolean(R.id.fl_widget_summary_monitoring, "changeToMonitorResult", result);
        appWidgetManager.updateAppWidget(new ComponentName(context, SleepWidget.class), remoteViews);
    }

    /**
     * Passes every extra of the broadcast through to the view's refreshMonitoring method as one
     * Bundle.
     */
    private void refreshMonitoring(Context context, AppWidgetManager appWidgetManager, Intent intent) {
        if (intent == null) {
            HealthLog.logError(TAG, "receive monitor refresh action , intent is null");
            return;
        }
        HealthLog.logInfo(TAG, "receive monitor refresh action , sleep widget refresh monitoring");
        // Substitutes an empty Bundle so the view method never receives null, even when the
        // broadcast carried no extras.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        RemoteViews remoteViews = createRemoteViews();
        remoteViews.setBundle(R.id.fl_widget_summary_monitoring, "refreshMonitoring", bundle);
        appWidgetManager.updateAppWidget(new ComponentName(context, SleepWidget.class), remoteViews);
    }

    /**
     * Carries no data from the intent; the view's refreshResult method is always invoked with
     * true.
     */
    private void refreshResult(Context context, AppWidgetManager appWidgetManager, Intent intent) {
        HealthLog.logInfo(TAG, "receive refresh result action , sleep widget refresh result");
        RemoteViews remoteViews = createRemoteViews();
        remoteViews.setBoolean(R.id.fl_widget_summary_monitoring, "refreshResult", true);
        appWidgetManager.updateAppWidget(new ComponentName(context, SleepWidget.class), remoteViews);
    }

    /**
     * Forwards the monitoring start time to the view's startMonitor method; a null intent logs an
     * error and sends nothing.
     */
    private void startMonitor(Context context, AppWidgetManager appWidgetManager, Intent intent) {
        if (intent == null) {
            HealthLog.logError(TAG, "receive start action , intent is null");
            return;
        }
        // Falls back to -1 when START_TIME is absent, so the view must treat -1 as "no start
        // time".
        long startTime = intent.getLongExtra("START_TIME", -1L);
        HealthLog.logInfo(TAG, "receive start action , sleep widget startMonitor, startTime : " + startTime);
        RemoteViews remoteViews = createRemoteViews();
        remoteViews.setLong(R.id.fl_widget_summary_monitoring, "startMonitor", startTime);
        appWidgetManager.updateAppWidget(new ComponentName(context, SleepWidget.class), remoteViews);
    }

    /**
     * Unlike the action handlers, this updates each id separately, so every instance learns its
     * own id and host package.
     */
    private void pushWidgetInfo(AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = createRemoteViews();
            // getString yields null when the host never set this option, and that null is stored
            // in the bundle as is.
            String runInPackageName = appWidgetManager.getAppWidgetOptions(appWidgetId).getString(
                    "runInPackageName");
            Bundle widgetInfoBundle = new Bundle();
            widgetInfoBundle.putInt("widgetId", appWidgetId);
            widgetInfoBundle.putString("runInPackageName", runInPackageName);
            remoteViews.setBundle(R.id.fl_widget_summary_monitoring, "setWidgetInfo", widgetInfoBundle);
            // Targets a single instance by id rather than every instance of the provider.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Sends false to the view's updateInvokeEmptyMethod.
     */
    private void resetInvokeEmptyMethod(Context context, AppWidgetManager appWidgetManager) {
        RemoteViews remoteViews = createRemoteViews();
        remoteViews.setBoolean(R.id.fl_widget_summary_monitoring, "updateInvokeEmptyMethod", false);
        appWidgetManager.updateAppWidget(new ComponentName(context, SleepWidget.class), remoteViews);
    }

    /**
     * 创建RemoteViews对象
     */
    @SuppressLint("RemoteViewLayout")
    public RemoteViews createRemoteViews() {
        // Every update starts from this layout with only the one method call added, so each
        // broadcast sends a small delta rather than a complete widget state.
        return new RemoteViews(mContext.getPackageName(), R.layout.layout_sleep_appwidget);
    }

    /**
     * AppWidget支持的布局上发生改变时，调用此方法-----提供最佳布局数据。
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        HealthLog.logInfo(TAG, "SleepWidget onAppWidgetOptionsChanged ---");
    }

    /**
     * 每删除一个AppWidget实例调用一次
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        HealthLog.logInfo(TAG, "SleepWidget onDeleted------");
    }

    /**
     * 删除最后AppWidget后，此方法被调用。
     * 这可以是清理临时存储等。
     */
    @Override
    public void onDisabled(Context context) {
        HealthLog.logDebug(TAG, "SleepWidget onDisabled-------");
        // Runs once the last instance is removed; the actual handling is left to IntentHelper.
        IntentHelper.handleWidgetDisabled(context);
    }

    /**第一个AppWidget实例被创建时调用。
     */
    @Override
    public void onEnabled(Context context) {
        HealthLog.logDebug(TAG, "SleepWidget onEnabled--------");

    }

    /**接受广播；根据 action , 创建不同的 RemoteViews ，实现更新不同的 view
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Must come before super.onReceive, because the base class dispatches onUpdate and the
        // other callbacks from there, and those build RemoteViews through mContext.
        mContext = context;
        super.onReceive(context, intent);
        String action = intent.getAction();
        HealthLog.logInfo(TAG, "SleepWidget onReceive------action: " + action);
        // Comparison is written constant-first, so a null action matches nothing and falls through
        // without an exception; any action not listed is ignored after the base class has handled
        // it.
        if ("com.vivo.healthwidget.SLEEP_START_MONITOR".equals(action)) {
            startMonitor(context, AppWidgetManager.getInstance(context), intent);
        } else if ("com.vivo.healthwidget.SLEEP_MONITORING_REFRESH".equals(action)) {
            refreshMonitoring(context, AppWidgetManager.getInstance(context), intent);
        } else if ("com.vivo.healthwidget.SLEEP_MONITOR_RESULT".equals(action)) {
            refreshMonitorResult(context, AppWidgetManager.getInstance(context), intent);
        } else if ("com.vivo.healthwidget.START_ACTIVITY".equals(action)) {
            sendMonitorJump(context, AppWidgetManager.getInstance(context), intent);
        } else if ("com.vivo.healthwidget.SLEEP_RESULT_REFRESH".equals(action)) {
            refreshResult(context, AppWidgetManager.getInstance(context), intent);
        }
    }

    /**
     * 恢复后端备份数据时调用。用于设备之间迁移负载时重新分配widget ID。
     * 重写此方法以使用给定的旧ID和新ID影响新的widget性能。
     */
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        HealthLog.logInfo(TAG, "SleepWidget onRestored---------");
    }

    /**
     * 更新所有widget时调用widget生命周期中最重要的一个回调。
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        HealthLog.logInfo(TAG, "SleepWidget onUpadate widgetIds size is: " + appWidgetIds.length);
        for (int appWidgetId : appWidgetIds) {
            // Read per id; the host stores it as a widget option, and it is null when absent.
            String runInPackageName = appWidgetManager
                    .getAppWidgetOptions(appWidgetId)
                    .getString("runInPackageName");
            pushWidgetInfo(appWidgetManager, appWidgetIds);
            // Positive ids report status "1" and all others "2", so id 7 sends "1" while id 0 or
            // -3 sends "2"; the host package read above goes along with it.
            if (appWidgetId > 0) {
                WorkAnalysisUtils
                        .reportCardResult(context,
                                "22",
                                "1",
                                runInPackageName);
            } else {
                WorkAnalysisUtils.reportCardResult(context,
                        "22",
                        "2",
                        runInPackageName);
            }
        }
    }
}
