/*
 * Keeps today's medicine reminders in a queue ordered by trigger time, and holds at most one send
 * alarm, one hide alarm and one midnight reset alarm. setTodayRecords stores the list.
 * scheduleTodayAlarms queues only unmarked plans active now whose reminder is still ahead.
 * scheduleNextAlarm pops the earliest entry into the send alarm, or sets tomorrow's reset alarm
 * when the queue is empty. Every alarm is a broadcast to MedicineWidget, which calls back into
 * this object and MedicineNtManager. init must run before any scheduling, because the context and
 * AlarmManager are late-initialised.
 */
package com.vivo.healthwidget.medicine.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vivo.healthwidget.medicine.bean.MedicineRecord
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.healthwidget.utils.WidgetClassNames
import java.util.ArrayList
import java.util.TreeMap

object MedicineAlarmManager {
    private const val TAG = "MedicineAlarmManager"

    private lateinit var mContext: Context
    private lateinit var mAlarmManager: AlarmManager

    private var mZeroAlarmIntent: PendingIntent? = null
    private var mSendIntent: PendingIntent? = null
    private var mHideIntent: PendingIntent? = null

    /**
     * Last records received, kept so scheduleTodayAlarms can rebuild the queue without new data.
     */
    private var mTodayRecords: ArrayList<MedicineRecord>? = null
    /**
     * Plan whose send alarm is currently armed. It is cleared by cancelSendAlarm and when the
     * queue runs out.
     */
    private var mRecordToBeShown: MedicineRecord? = null
    /**
     * Keyed by reminder millis, so iteration yields the earliest entry first. Two plans with the
     * same reminder time share a key, and the later put replaces the earlier one.
     */
    private val mAlarmQueue: TreeMap<Long, MedicineRecord>

    init {
        mAlarmQueue = TreeMap()
    }

    private fun cancelAlarm(intent: PendingIntent?) {
        if (intent != null) mAlarmManager.cancel(intent)
    }

    /**
     * The time extra is the same millis the alarm is set for, and MedicineWidget compares it with
     * now. The plan travels inside a nested Bundle. Request code 0 with FLAG_UPDATE_CURRENT makes
     * each new send intent update the previous one's extras rather than add a second.
     */
    private fun createSendIntent(plan: MedicineRecord?): PendingIntent? {
        if (plan == null) return null
        val intent = Intent(ACTION_SEND_NOTIFICATION)
            .setComponent(ComponentName(PKG_NAME, WidgetClassNames.medicineWidgetName))
        intent.putExtra("data_medicine_alarm_time", ReminderTimeUtils.toMillis(plan.remindTime))
        val bundle = Bundle()
        bundle.putParcelable("data_medicine_plan", plan)
        intent.putExtra("bundle_medicine_plan", bundle)
        HealthLog.logDebug(TAG, "setAlarm11: ${intent.getLongExtra("data_medicine_alarm_time", 0)}")
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Before arming, any notification already shown for this plan is hidden and the previous send
     * alarm is cancelled, so only one send alarm exists.
     */
    private fun setAlarm(medicine: MedicineRecord) {
        HealthLog.logDebug(TAG, "setAlarm: $medicine")
        MedicineNtManager.hideShownNotification(mContext, medicine.localId)
        cancelAlarm(mSendIntent)
        mSendIntent = createSendIntent(medicine)
        if (mSendIntent != null) {
            mAlarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                ReminderTimeUtils.toMillis(medicine.remindTime), mSendIntent
            )
        }
        mRecordToBeShown = medicine
    }

    /**
     * 设置设置为明天零点发送重置数据的广播闹钟
     */
    private fun setDailyResetAlarm() {
        // Cancelling first keeps a single midnight broadcast pending.
        cancelAlarm(mZeroAlarmIntent)
        val intent = Intent(ACTION_RESET_TASK)
            .setComponent(ComponentName(PKG_NAME, WidgetClassNames.medicineWidgetName))
        mZeroAlarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        mAlarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            ReminderTimeUtils.tomorrowZeroMillis(), mZeroAlarmIntent
        )
        HealthLog.logDebug(TAG, "setZeroAlarm: 设置明天凌晨广播  ${ReminderTimeUtils.tomorrowZeroMillis()}")
    }

    /**
     * 隐藏的闹钟取消
     */
    fun cancelHideAlarm() {
        cancelAlarm(mHideIntent)
    }

    /**
     * 发送的闹钟取消
     */
    fun cancelSendAlarm() {
        cancelAlarm(mSendIntent)
        mRecordToBeShown = null
    }

    /**
     * 待发送的计划在取消列表中时，取消其发送闹钟
     */
    fun cancelPendingForPlanIds(cancelIds: ArrayList<String>?) {
        HealthLog.logDebug(TAG, "cancelPendingIntentToBeShown: $cancelIds  mRecordToBeShown=$mRecordToBeShown")
        if (cancelIds == null) return
        // The ticked doses leave the queue; a pending plan that stays is queued again, so that the
        // caller's scheduleNextAlarm sets it back instead of the one after it.
        mAlarmQueue.values.removeAll { it.localId in cancelIds }
        val plan = mRecordToBeShown
        if (plan != null) {
            // Only the alarm is cancelled; mRecordToBeShown stays set, so its id is still
            // available for the re-queue check below.
            for (id in cancelIds) {
                if (id == plan.localId) {
                    cancelAlarm(mSendIntent)
                }
            }
            // Example: the queue holds plan B at 09:00, plan A is pending at 08:00, and the ids
            // are [B]. B leaves the queue, A is put back under its 08:00 key, and
            // scheduleNextAlarm re-arms A.
            if (plan.localId !in cancelIds) mAlarmQueue[ReminderTimeUtils.toMillis(plan.remindTime)] = plan
        }
    }

    /**
     * 设置下一个闹钟
     */
    fun scheduleNextAlarm() {
        HealthLog.logDebug(TAG, "getNextAlarm: $mAlarmQueue")
        // The TreeMap's first entry is the earliest reminder. It is removed after being armed, so
        // the next call moves on.
        val iterator: MutableIterator<MutableMap.MutableEntry<Long, MedicineRecord>> = mAlarmQueue.entries.iterator()
        if (iterator.hasNext()) {
            HealthLog.logDebug(TAG, "getNextAlarm: 设置下一个闹钟")
            setAlarm(iterator.next().value)
            iterator.remove()
        } else {
            HealthLog.logDebug(TAG, "getNextAlarm: 没有任务了, 设置明天的")
            // An empty queue means nothing is left for today, so the midnight reset is the only
            // alarm set.
            setDailyResetAlarm()
            mRecordToBeShown = null
        }
    }

    /**
     * 初始化当前的上下文
     */
    fun init(context: Context) {
        HealthLog.logDebug(TAG, "init: ")
        mContext = context
        mAlarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    /**
     * Cancels all three alarms but leaves the queue and records in place.
     */
    fun destroy() {
        HealthLog.logDebug(TAG, "onDestory")
        cancelAlarm(mSendIntent)
        cancelAlarm(mZeroAlarmIntent)
        cancelAlarm(mHideIntent)
    }

    /**
     * 把最新的药幅通知设置为闹钟
     */
    fun scheduleTodayAlarms() {
        // Clearing the queue and the pending send alarm before refilling means repeated calls end
        // with one send alarm, not several.
        mAlarmQueue.clear()
        cancelSendAlarm()
        val records = mTodayRecords
        if (records != null) {
            val now = ReminderTimeUtils.currentTime()
            for (medicine in records) {
                if (medicine.isMark || medicine.startTime > now || medicine.endTime < now) continue
                val time = ReminderTimeUtils.toMillis(medicine.remindTime)
                HealthLog.logDebug(TAG, "setTodayMedicineTask: 提醒时间  $time   ${System.currentTimeMillis()}")
                // Reminders already past are not queued. If none remain, scheduleNextAlarm falls
                // back to the midnight reset.
                if (time > System.currentTimeMillis()) {
                    mAlarmQueue[time] = medicine
                    HealthLog.logDebug(TAG, "setTodayMedicineTask: k=$time   v=$medicine")
                }
            }
        }
        scheduleNextAlarm()
    }

    /**
     * 1小时之后隐藏通知
     *
     * @param medicine 记录信息
     */
    fun scheduleHideNotification(medicine: MedicineRecord?) {
        cancelHideAlarm()
        // The hour is counted from now, the moment the notification is sent, not from the reminder
        // time.
        val triggerAtTime = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR
        val intent = Intent(ACTION_HIDE_NOTIFICATION)
            .setComponent(ComponentName(PKG_NAME, WidgetClassNames.medicineWidgetName))
        // The plan goes in as a direct parcelable extra, which MedicineWidget reads with
        // getParcelableExtra, unlike the send intent's nested bundle.
        intent.putExtra("data_medicine_plan", medicine)
        mHideIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, mHideIntent)
        HealthLog.logDebug(TAG, "cancelNotificationAfterOneHour: 1小时后取消普通通知  $triggerAtTime  plan=$medicine")
    }

    /**
     * 把最新的数据设置到闹钟列表中
     */
    fun setTodayRecords(records: ArrayList<MedicineRecord>?) {
        // The list reference is stored as given, and rescheduling happens at once.
        mTodayRecords = records
        HealthLog.logDebug(TAG, "setTodayMedicineTask: $records")
        scheduleTodayAlarms()
    }

    /**
     * The package and these actions must match MedicineWidget's component and constants for the
     * broadcasts to reach it.
     */
    private const val PKG_NAME = "com.vivo.healthwidget"

    private const val ACTION_HIDE_NOTIFICATION =
        "com.vivo.healthwidget.medicine.hide.notification"
    private const val ACTION_RESET_TASK = "com.vivo.healthwidget.medicine.reset.task"
    private const val ACTION_SEND_NOTIFICATION =
        "com.vivo.healthwidget.medicine.send.notification"

}
