/*
 * Builds the RemoteViews for the noise card and pushes them to the widget host. Each builder
 * inflates the same layout, reads the stored permission state and asks the custom view
 * widget_perform_noise to run one named method with that state: reloadView, resetService or
 * startService. refreshView, resetView and startServiceView send their views to every placed
 * NoiseWidget at once. updateWidget targets a single id and also forwards the host's process name.
 */
package com.vivo.healthwidget.noise.decibel

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import com.vivo.healthwidget.R
import com.vivo.healthwidget.noise.NoiseWidget
import com.vivo.healthwidget.noise.logic.NoiseSharedPreferencesHelper
import com.vivo.healthwidget.utils.HealthLog

object NoiseWidgetUtil {
    /**
     * 刷新UI
     */
    @SuppressLint("RemoteViewLayout")
    fun buildRefreshViews(context: Context, processName: String?): RemoteViews{
        // Construct the RemoteViews object, text
        val layoutId = R.layout.noise_card_layout
        val views = RemoteViews(context.packageName, layoutId)
        // 刷新激活状态
        val permissionState  = NoiseSharedPreferencesHelper.getPermissionState(context)
        HealthLog.logDebug("NoiseWidgetUtil", "times= $permissionState")
        // RemoteViews calls the method with this name on the view inside the host process, so the
        // name must match an int-taking method that the view class exposes to RemoteViews.
        views.setInt(R.id.widget_perform_noise,"reloadView", permissionState)

        // refreshView passes null here, so a broadcast-driven refresh queues only the reload call
        // and sends no process name.
        if (processName != null) {
            views.setString(R.id.widget_perform_noise, "reloadProcessName", processName)
        }
        return views
    }

    @SuppressLint("RemoteViewLayout")
    fun buildResetViews(context: Context): RemoteViews{
        // Construct the RemoteViews object, text
        val layoutId = R.layout.noise_card_layout
        val views = RemoteViews(context.packageName, layoutId)
        // 刷新激活状态
        val permissionState  = NoiseSharedPreferencesHelper.getPermissionState(context)
        HealthLog.logDebug("NoiseWidgetUtil", "times= $permissionState")
        // This uses the same layout and state as the refresh build, but tells the view to run
        // resetService; NoiseService sends it when the recorder fails to start.
        views.setInt(R.id.widget_perform_noise,"resetService", permissionState)
        return views
    }

    @SuppressLint("RemoteViewLayout")
    fun buildStartViews(context: Context): RemoteViews{
        // Construct the RemoteViews object, text
        val layoutId = R.layout.noise_card_layout
        val views = RemoteViews(context.packageName, layoutId)
        // 刷新激活状态
        val permissionState  = NoiseSharedPreferencesHelper.getPermissionState(context)
        HealthLog.logDebug("NoiseWidgetUtil", "times= $permissionState")
        views.setInt(R.id.widget_perform_noise,"startService", permissionState)
        return views
    }

    @SuppressLint("RemoteViewLayout")
    fun refreshView(context: Context){
        HealthLog.logDebug("NoiseWidgetUtil", "refreshView")
        val views = buildRefreshViews(context,null)
        // Instruct the widget manager to update the widget
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // An update by ComponentName replaces the views of every instance of this provider, not
        // just one id.
        val componentName = ComponentName(context, NoiseWidget::class.java)
        appWidgetManager.updateAppWidget(componentName, views)
    }

    @SuppressLint("RemoteViewLayout")
    fun resetView(context: Context){
        HealthLog.logDebug("NoiseWidgetUtil", "refreshView")
        val views = buildResetViews(context)
        // Instruct the widget manager to update the widget
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context, NoiseWidget::class.java)
        appWidgetManager.updateAppWidget(componentName, views)
    }

    @SuppressLint("RemoteViewLayout")
    fun startServiceView(context: Context){
        HealthLog.logDebug("NoiseWidgetUtil", "startServiceView")
        val views = buildStartViews(context)
        // Instruct the widget manager to update the widget
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context, NoiseWidget::class.java)
        appWidgetManager.updateAppWidget(componentName, views)
    }


    @SuppressLint("RemoteViewLayout")
    fun updateWidget(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int,
        processName: String?
    ) {
        // NoiseWidget.onUpdate calls this once per id, so each instance gets its own views
        // carrying that id's process name.
        appWidgetManager.updateAppWidget(appWidgetId, buildRefreshViews(context,processName))
    }

}
