/*
 * App widget provider for the health check-in card. onUpdate gives each widget id fresh views,
 * hands the widget id and host package to the root layout through a reflective "refreshCreate"
 * call, and reports a card result. onReceive first lets the base class dispatch standard widget
 * broadcasts, then handles the check-in action by forwarding its Intent through "doMarkPrivacy",
 * and handles screen-capture start and finish by toggling "longShot". For the custom actions, the
 * views are pushed to every instance of this provider at once.
 */
package com.vivo.healthwidget.mark;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.mark.core.MarkProviderHelper;
import com.vivo.healthwidget.utils.AppUtil;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.WorkAnalysisUtils;

/**
 * Implementation of App Widget functionality.
 */
public class HealthMarkWidget extends AppWidgetProvider {
    private static String logTag = "HealthMarkWidget";

    /**
     * Each call returns a new RemoteViews for the card layout, so every update carries only the
     * single call set on it.
     */
    public RemoteViews buildRemoteViews(Context context) {
        // Construct the RemoteViews object
        return new RemoteViews(context.getPackageName(), R.layout.healthmark_new_widget);
    }

    /**
     * Only the count and the first deleted id are logged; nothing is cleaned up per widget.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        // 某个/某些widget被删除，还有遗留
        HealthLog.logDebug(logTag, "某个/某些widget被删除，还有遗留,appWidgetIds=" + appWidgetIds.length + ",被删除的为：" + appWidgetIds[0]);
    }

    @Override
    public void onDisabled(Context context) {
        //  最后一个widget被删除
        HealthLog.logDebug(logTag, "最后一个widget被删除");

    }

    /**
     * Called when the first instance of this provider is placed; default targets are inserted only
     * if the health app version check passes.
     */
    @Override
    public void onEnabled(Context context) {
        HealthLog.logDebug(logTag, "首次安装,context=" + context + ",tid=" + Thread.currentThread().getName());
        if (AppUtil.isHealthVersionAtLeast30000(context)) {
            MarkProviderHelper.insertDefaultTargets(context);
        }


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns standard widget broadcasts into onUpdate, onDeleted, onEnabled and
        // onDisabled; the custom actions below are handled afterwards.
        super.onReceive(context, intent);
        HealthLog.logDebug(logTag, "onReceive: " + intent.getAction() + ",code============" + this.hashCode() + ",intent.getAction()=" + intent.getAction());
        if (intent != null) {

            if ("com.vivo.healthwidget.mark.domark".equals(intent.getAction())) {
                HealthLog.logDebug(logTag, "onReceive: 打卡操作");
                RemoteViews remoteViews =buildRemoteViews(context);
                // RemoteViews invokes the named method on the root view with the received Intent,
                // so its extras reach that view unchanged.
                remoteViews.setIntent(R.id.health_mark_widget_rl, "doMarkPrivacy", intent);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Updating by ComponentName instead of by id applies these views to all instances
                // of this widget.
                ComponentName provider = new ComponentName(context, HealthMarkWidget.class);
                appWidgetManager.updateAppWidget(provider, remoteViews);


            } else if ("vivo.smartshot.screencapture.start".equals(intent.getAction())) {
                RemoteViews remoteViews = buildRemoteViews(context);
                // Set true while a screen capture runs and set back to false by the finish branch
                // below.
                remoteViews.setBoolean(R.id.health_mark_widget_rl, "longShot", true);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName provider = new ComponentName(context, HealthMarkWidget.class);
                appWidgetManager.updateAppWidget(provider, remoteViews);

            } else if ("vivo.smartshot.screencapture.finish".equals(intent.getAction())) {
                RemoteViews remoteViews = buildRemoteViews(context);
                remoteViews.setBoolean(R.id.health_mark_widget_rl, "longShot", false);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName provider = new ComponentName(context, HealthMarkWidget.class);
                appWidgetManager.updateAppWidget(provider, remoteViews);

            }

        }
    }

    /**
     * Reused for every id in one onUpdate pass; its extras are overwritten for each widget after
     * that widget's views have been handed to updateAppWidget.
     */
    private Intent updateIntent;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        for (int appWidgetId : appWidgetIds) {
            // The host stores the package name in the widget options; if it is absent, the string
            // is null and is passed on as null.
            Bundle extras = appWidgetManager.getAppWidgetOptions(appWidgetId);
            String runInPackageName = extras.getString("runInPackageName");
            HealthLog.logDebug(logTag, "新创建一个组件,appWidgetIds=" + appWidgetId + ",s=" + runInPackageName);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.healthmark_new_widget);
            if (updateIntent == null) {
                updateIntent = new Intent();
            }
            updateIntent.putExtra("widgetId", appWidgetId);
            updateIntent.putExtra("runInPackageName", runInPackageName);

            views.setIntent(R.id.health_mark_widget_rl, "refreshCreate", updateIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);

            HealthLog.logDebug(logTag, "onUpdate,刷新数据,s=" + runInPackageName + ",appWidgetId=" + appWidgetId + ",views.hashCode() = " + views.hashCode());

            // The result depends only on the id's sign: id 12 reports "1", while 0 or a negative
            // id reports "2".
            if (appWidgetId > 0) {
                WorkAnalysisUtils.reportCardResult(context, "13", "1", runInPackageName);
            } else {
                WorkAnalysisUtils.reportCardResult(context, "13", "2", runInPackageName);
            }


        }
        // Logs only the first id of the batch.
        HealthLog.logDebug(logTag, "appWidgetIds=" + appWidgetIds[0]);

    }

}
