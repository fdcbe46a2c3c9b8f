/*
 * Home-screen widget provider for the noise card. It logs lifecycle events, redraws every placed
 * card when a broadcast carries a true BROADCASE_REFRESH extra, and on each update builds one card
 * per widget id through NoiseWidgetUtil and reports the result.
 */
package com.vivo.healthwidget.noise

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import com.vivo.healthwidget.noise.decibel.NoiseWidgetUtil
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.healthwidget.utils.WorkAnalysisUtils

/**
 * Implementation of Noise AppWidget functionality.
 */
class NoiseWidget : AppWidgetProvider() {

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        HealthLog.logDebug("NoiseWidget","onEnabled")
    }


    /**
     * 广播接收
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        HealthLog.logDebug("NoiseWidget","onReceive_intent= $intent")
        // super.onReceive has already dispatched the standard widget actions to onUpdate and the
        // other callbacks; past this point only the custom refresh extra is handled.
        intent?:return
        val isRefresh = intent.getBooleanExtra("BROADCASE_REFRESH", false)
        if(isRefresh && context != null){
            NoiseWidgetUtil.refreshView(context)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        HealthLog.logDebug("NoiseWidget", "onUpdate_context$context")
        for (appWidgetId in appWidgetIds) {
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // The host may not supply this option, in which case null reaches updateWidget and the
            // card gets no process-name call.
            val processName = options.getString("runInPackageName")

            // There may be multiple widgets active, so update all of them
            NoiseWidgetUtil.updateWidget(context, appWidgetManager, appWidgetId, processName)

            HealthLog.logDebug("NoiseWidget", "onUpdate_context-appWidgetIds====$appWidgetId")
            // Positive ids report status "1"; zero or negative ids report "2".
            if (appWidgetId > 0) {
                WorkAnalysisUtils.reportCardResult(context, "16", "1", processName)
            } else {
                WorkAnalysisUtils.reportCardResult(context, "16", "2", processName)
            }
        }
    }

    override fun onDisabled(context: Context) {
    }
}
