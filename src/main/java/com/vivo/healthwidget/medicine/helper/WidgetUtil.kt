/*
 * Sends update signals for the medicine widget. requestData pushes a partial RemoteViews update to
 * every MedicineWidget instance. The other two helpers send explicit broadcasts to the component
 * named by WidgetClassNames.medicineWidgetName: cancelNotification sends one plan id as a list,
 * and refreshAlarm sends the plan list.
 */
package com.vivo.healthwidget.medicine.helper

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.vivo.healthwidget.R
import com.vivo.healthwidget.medicine.MedicineWidget
import com.vivo.healthwidget.medicine.bean.MedicineRecord
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.healthwidget.utils.WidgetClassNames

object WidgetUtil {

    private const val TAG = "WidgetUtil"

    /**
     * 通过 RemoteViews 触发小组件请求“今日用药”数据
     */
    fun requestData(context: Context) {
        HealthLog.logDebug(TAG, "requestData: ")
        val views = RemoteViews(context.packageName, R.layout.widget_medicine)
        // RemoteViews calls "requestTodayMedicine" with true on the list that each MedicineWidget
        // shows; a partial update, so the host keeps each widget's own views and only adds the call.
        views.setBoolean(R.id.container_view, "requestTodayMedicine", true)
        val manager = AppWidgetManager.getInstance(context)
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(ComponentName(context, MedicineWidget::class.java)), views)
    }

    fun cancelNotification(context: Context, id: String) {
        val taskIds = ArrayList<String>()
        // The extra is sent as a list, so a single id is wrapped in one.
        taskIds.add(id)
        val intent = Intent("com.vivo.healthwidget.medicine.cancel.notification")
        // An explicit component delivers the intent only to that receiver.
        intent.component = ComponentName("com.vivo.healthwidget",WidgetClassNames.medicineWidgetName)
        intent.putExtra("data_medicine_plan_id", taskIds)
        context.sendBroadcast(intent)
    }

    fun refreshAlarm(context: Context,list:ArrayList<MedicineRecord>?) {
        val intent = Intent("com.vivo.healthwidget.medicine.refresh.alarm")
        intent.component = ComponentName("com.vivo.healthwidget",WidgetClassNames.medicineWidgetName)
        // A null list is stored as a null extra rather than skipped.
        intent.putParcelableArrayListExtra("data_medicine_plan_list", list)
        context.sendBroadcast(intent)
    }
}
