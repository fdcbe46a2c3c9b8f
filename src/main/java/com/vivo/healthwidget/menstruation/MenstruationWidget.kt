/*
 * An app widget provider that refreshes the card when a broadcast carries the refresh flag. On
 * each update it redraws every given widget id and reports a result for each one.
 */
package com.vivo.healthwidget.menstruation

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import com.vivo.healthwidget.menstruation.calc.MenstruationWidgetUtil
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.healthwidget.utils.WorkAnalysisUtils

class MenstruationWidget : AppWidgetProvider() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // super.onReceive still dispatches the standard widget actions to onUpdate and the other
        // callbacks before the extra is checked.
        super.onReceive(context, intent)
        HealthLog.logError("MenstruationWidget", "onReceive_intent= $intent")
        if(intent == null){
            return
        }
        if(intent.getBooleanExtra("BROADCASE_REFRESH",false) && context != null){
            MenstruationWidgetUtil.refreshView(context)
        }
    }

    //这个方法是创建卡片的时候回调
    override fun onEnabled(context: Context) {

    }

    //这个方法是在所有卡片销毁的时候回调
    override fun onDisabled(context: Context) {

    }


    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            val bundle = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // The hosting package comes from the widget's options and may be null. It is passed to
            // both the update and the report.
            val packageName = bundle.getString("runInPackageName")
            // 直接更新 Widget 的内容
            MenstruationWidgetUtil.updateAppWidget(
                context,
                appWidgetManager,
                appWidgetId,
                packageName
            )
            // Ids above 0 report status "1". Any other id, including 0, reports "2".
            if (appWidgetId > 0) {
                WorkAnalysisUtils.reportCardResult(context, "15", "1", packageName)
            } else {
                WorkAnalysisUtils.reportCardResult(context, "15", "2", packageName)
            }
        }
    }
}
