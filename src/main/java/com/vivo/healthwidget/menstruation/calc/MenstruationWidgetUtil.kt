/*
 * Builds the menstruation widget's RemoteViews from a single layout and hands them to
 * AppWidgetManager. createRemoteView is the one builder both update paths use. refreshView passes
 * no process name and replaces the views of every widget of the MenstruationWidget provider.
 * updateAppWidget passes its process name through and updates only the given widget id.
 */
package com.vivo.healthwidget.menstruation.calc

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews

import com.vivo.healthwidget.R
import com.vivo.healthwidget.menstruation.MenstruationWidget
import com.vivo.healthwidget.utils.HealthLog

object MenstruationWidgetUtil {

    private const val TAG = "MenstruationWidgetUtil"

    @SuppressLint("RemoteViewLayout")
    fun createRemoteView(context: Context, processName: String?): RemoteViews {
        HealthLog.logDebug(TAG, "createRemoteView=== processName = $processName")
        //处理刷新界面的请求
        val remoteViews =
                RemoteViews(context.packageName, R.layout.menstruation_widget_layout)
        // When a name is given, RemoteViews calls the reloadProcessName method on widget_view with
        // it as the views are applied. A null name skips that call, which is always the case on
        // the refreshView path.
        if (processName != null) {
            remoteViews.setString(R.id.widget_view, "reloadProcessName", processName)
        }
        return remoteViews
    }

    @SuppressLint("RemoteViewLayout")
    fun refreshView(context: Context) {
        HealthLog.logDebug(TAG, "refreshView")
        val remoteViews = createRemoteView(context, null)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context, MenstruationWidget::class.java)
        appWidgetManager.updateAppWidget(componentName, remoteViews)
    }

    @SuppressLint("RemoteViewLayout")
    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, processName: String?) {
        HealthLog.logDebug(TAG, "updateAppWidget___appWidgetId====$appWidgetId")
        // Construct the RemoteViews object
        appWidgetManager.updateAppWidget(appWidgetId, createRemoteView(context, processName))
    }
}
