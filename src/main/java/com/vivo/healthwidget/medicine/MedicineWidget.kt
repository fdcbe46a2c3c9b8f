/*
 * Receives the medicine widget's broadcasts and routes them to the alarm and notification helpers.
 * On update it pushes a RemoteViews into the container view, carrying a bundle with the widget id
 * and the host package name. Alarm broadcasts built by MedicineAlarmManager come back here. A send
 * action shows a reminder only if it fires on the same day and within the recent window; otherwise
 * it requests fresh data and rebuilds today's queue. Refresh, cancel, hide and reset actions hand
 * their extras to MedicineAlarmManager and MedicineNtManager. Removing the last widget hides the
 * current notification and cancels the stored alarms.
 */
package com.vivo.healthwidget.medicine

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import com.vivo.healthwidget.R
import com.vivo.healthwidget.medicine.bean.MedicineRecord
import com.vivo.healthwidget.medicine.helper.MedicineAlarmManager
import com.vivo.healthwidget.medicine.helper.MedicineNtManager
import com.vivo.healthwidget.medicine.helper.ReminderTimeUtils
import com.vivo.healthwidget.medicine.helper.WidgetUtil
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.healthwidget.utils.WorkAnalysisUtils
import kotlin.math.abs

class MedicineWidget : AppWidgetProvider() {

    /**
     * The widget id and the package name read from the widget options reach the container view
     * through one setBundle call, under the keys "widgetId" and "packageName", rather than through
     * separate view setters.
     */
    private fun updateWidget(context: Context, manager: AppWidgetManager, appWidgetId: Int, packageName: String?) {
        HealthLog.logDebug(TAG, "updateAppWidget: $appWidgetId,packageName=$packageName, hashCode=${hashCode()}")
        val views = RemoteViews(context.packageName, R.layout.widget_medicine)
        val bundle = Bundle()
        bundle.putInt("widgetId", appWidgetId)
        bundle.putString("packageName", packageName)

        views.setBundle(R.id.container_view, SET_BUNDLE, bundle)
        manager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Runs when the last instance is removed. The saved plan's notification is hidden first, then
     * the send, reset and hide alarms held by MedicineAlarmManager are cancelled, so none of them
     * broadcasts again.
     */
    override fun onDisabled(context: Context) {
        HealthLog.logDebug(TAG, "onDisabled: 移除组件")
        MedicineNtManager.hideCurrentNotification(context)
        MedicineAlarmManager.destroy()
    }

    override fun onEnabled(context: Context) {
        HealthLog.logDebug(TAG, "onEnabled: ")
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive runs first so the standard widget actions still reach onUpdate,
        // onEnabled and onDisabled; the custom actions below are then matched on top.
        super.onReceive(context, intent)
        when (intent.action) {
            ACTION_SEND_NOTIFICATION -> {
                val bundle = intent.getBundleExtra("bundle_medicine_plan")
                val notifyTime = intent.getLongExtra("data_medicine_alarm_time", 0L)
                val plan = bundle?.getParcelable<MedicineRecord>("data_medicine_plan")
                HealthLog.logDebug(
                    TAG, "onReceive: 时间到, 发送原子通知  提醒时间=$notifyTime  " +
                            "isSameDay=${ReminderTimeUtils.isSameDay(notifyTime, System.currentTimeMillis())} ${plan.toString()} "
                )

                // A missing plan ends the broadcast here, so no next send alarm is armed from this
                // delivery.
                if (plan == null) return
                /** 跟当前时间不是同一天, 说明数据不是最新的，重现获取数据 */
                if (!ReminderTimeUtils.isSameDay(notifyTime, System.currentTimeMillis())) {
                    // Both steps run. requestData asks for new records, while scheduleTodayAlarms
                    // rebuilds the queue from the records currently held, so an alarm is in place
                    // meanwhile.
                    WidgetUtil.requestData(context)
                    MedicineAlarmManager.scheduleTodayAlarms()
                    return
                }
                // A late delivery outside the window is dropped without showing anything or arming
                // the next alarm.
                if (isRecent(notifyTime)) {
                    MedicineNtManager.sendNotification(context, plan)
                }
            }
            ACTION_HIDE_NOTIFICATION -> {
                val plan = intent.getParcelableExtra<MedicineRecord>("data_medicine_plan")
                HealthLog.logDebug(TAG, "onReceive: 隐藏吃药通知 $plan")
                if (plan == null) return
                // The hide alarm carries the whole plan, but only its localId is used to remove
                // the notification.
                MedicineNtManager.hideShownNotification(context, plan.localId)
            }
            ACTION_REFRESH_ALARM -> {
                val records = intent.getParcelableArrayListExtra<MedicineRecord>("data_medicine_plan_list")
                HealthLog.logDebug(TAG, "onReceive: 刷新数据:$records")
                // Replacing the records clears the queue and cancels any pending send alarm before
                // the new list is scheduled.
                MedicineAlarmManager.setTodayRecords(records)
            }
            ACTION_CANCEL_NOTIFICATION -> {
                val planIds = intent.getStringArrayListExtra("data_medicine_plan_id")
                HealthLog.logDebug(TAG, "onReceive: 取消 planIds=$planIds")
                // Notifications are removed before the queue is touched. cancelPendingForPlanIds
                // then drops the cancelled plans and re-queues a pending plan that survives, so
                // the scheduleNextAlarm below arms it again.
                MedicineNtManager.cancelNotificationByIds(context, planIds)
                MedicineAlarmManager.cancelPendingForPlanIds(planIds)
                // v 重新设置闹钟，取消一个后有可能闹钟为空，就会设置明天的任务
                MedicineAlarmManager.scheduleNextAlarm()
            }
            ACTION_RESET_TASK -> {
                HealthLog.logDebug(TAG, "onReceive: 凌晨重新获取数据")
                // Only requests data here. Alarms are rebuilt only when records come in through
                // ACTION_REFRESH_ALARM.
                WidgetUtil.requestData(context)
            }
        }
    }

    // 提醒时间与当前时间相差不超过10分钟
    private fun isRecent(time: Long): Boolean {
        // Example: for a reminder at 08:00, arrival at 08:09 differs by 540000 ms and passes.
        // Arrival at 08:11 differs by 660000 ms and fails. The abs makes an early delivery count
        // the same way.
        return abs(System.currentTimeMillis() - time) <= 600000L
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        HealthLog.logDebug(TAG, "onUpdate: size: ${appWidgetIds.size}")
        for (appWidgetId in appWidgetIds) {
            val packageName = appWidgetManager.getAppWidgetOptions(appWidgetId).getString("runInPackageName")
            updateWidget(context, appWidgetManager, appWidgetId, packageName)
            // Every id gets its view pushed and a card report. Positive ids report "1" as the
            // third argument, and all others report "2".
            if (appWidgetId > 0) {
                WorkAnalysisUtils.reportCardResult(context, "20", "1", packageName)
            } else {
                WorkAnalysisUtils.reportCardResult(context, "20", "2", packageName)
            }
        }
    }

    companion object {
        private const val TAG = "MedicineWidget"

        /**
         * These strings must match the actions MedicineAlarmManager puts on its PendingIntents.
         * Those broadcasts are addressed to this component and then dispatched by action.
         */
        private const val ACTION_CANCEL_NOTIFICATION =
            "com.vivo.healthwidget.medicine.cancel.notification"
        private const val ACTION_HIDE_NOTIFICATION =
            "com.vivo.healthwidget.medicine.hide.notification"
        private const val ACTION_RESET_TASK = "com.vivo.healthwidget.medicine.reset.task"
        private const val ACTION_REFRESH_ALARM = "com.vivo.healthwidget.medicine.refresh.alarm"
        private const val ACTION_SEND_NOTIFICATION =
            "com.vivo.healthwidget.medicine.send.notification"

        private const val SET_BUNDLE = "setBundle"
    }
}
