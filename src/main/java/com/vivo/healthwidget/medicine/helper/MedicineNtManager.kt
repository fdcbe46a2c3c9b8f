/*
 * Shows and removes the medicine reminder notification, choosing between an atomic notification
 * sent through VCoreNtSender and a normal notification. sendNotification is the entry point when a
 * send alarm fires. It clears the previous reminder's alarms and notification, posts the new one,
 * and arms the one-hour hide alarm and the next send alarm through MedicineAlarmManager. Last, it
 * records the plan id in SharedPreferences. hideCurrentNotification and cancelNotificationByIds
 * consult that saved id, so a cancel removes a notification only when it belongs to the last plan
 * sent.
 */
package com.vivo.healthwidget.medicine.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.vivo.assistant.vcorentsdk.entity.CapsuleElement
import com.vivo.assistant.vcorentsdk.entity.NewLockScreen
import com.vivo.assistant.vcorentsdk.entity.VCoreNtVTO
import com.vivo.assistant.vcorentsdk.template.ContentTemp01
import com.vivo.healthwidget.R
import com.vivo.healthwidget.medicine.bean.MedicineRecord
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.vipc.databus.request.Response

object MedicineNtManager {
    private const val TAG = "MedicineNtManager"

    private fun buildCapsuleElement(context: Context, medicineRecord: MedicineRecord): CapsuleElement {
        // The capsule time is 10000 ms past the reminder. Example: a reminder resolving to
        // 08:00:00 gives 08:00:10.
        val time: Long = ReminderTimeUtils.toMillis(medicineRecord.remindTime) + 10000
        val capsuleElement = CapsuleElement()
        capsuleElement.setType(-1)
        capsuleElement.setTitle(medicineRecord.remindTime)
        capsuleElement.setColor(Color.BLACK)
        capsuleElement.setIcon(Icon.createWithResource(context, R.drawable.ic_capsule))
        capsuleElement.setTimeMillis(time)
        capsuleElement.setPendingIntent(buildClickIntent(context))
        return capsuleElement
    }

    /**
     * The fixed request code 1 with FLAG_UPDATE_CURRENT makes every call return the same
     * PendingIntent for this deep link.
     */
    private fun buildClickIntent(context: Context): PendingIntent {
        val roomId = "medicineTask"
        val param = "param_page_from=launcher"
        val url = "sporthealth://h5.health.example/openApp?to=$roomId&$param"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun buildContentTemp(context: Context, title: String): ContentTemp01 {
        val builder = ContentTemp01.ContentTemp01Builder()
        builder.setIcon(Icon.createWithResource(context, R.drawable.ic_icon_medicine_little))
        builder.setTitle(context.getResources().getString(R.string.medicine_notify_atomic))
        builder.setContent(title)
        builder.setImage(Icon.createWithResource(context, R.drawable.ic_icon_medicine_large_66))
        return builder.build()
    }

    /* 获取前一个吃药提醒的id */
    private fun getSavedPlanId(context: Context): String? {
        val sp = context.getSharedPreferences(MEDICINE_NOTIFICATION_PREFERENCE, Context.MODE_PRIVATE)
        // Reads the id that savePlanId writes at the end of sendNotification.
        return sp.getString(PREFER_MEDICINE_ID, "")
    }

    private fun buildDeleteVto(planId: String): VCoreNtVTO {
        // "medicine_" + planId matches the id buildNtVto posts under, so this VTO addresses that
        // plan's atomic notification. The builder's third argument is 1 here and 0 in buildNtVto.
        val id = "medicine_$planId"
        val builder = VCoreNtVTO.Builder(id, "health_widget", 1)
        return builder.build()
    }

    private fun buildLockScreen(context: Context, medicineRecord: MedicineRecord): NewLockScreen {
        val lockScreen = NewLockScreen()
        lockScreen.setIcon(Icon.createWithResource(context, R.drawable.ic_icon_medicine_little))
        lockScreen.setTitle(medicineRecord.remindTime)
        lockScreen.setSubtitle(context.getResources().getString(R.string.medicine_notify_atomic))
        lockScreen.setBackgroundColor(context.getColor(R.color.health_white))
        lockScreen.setStyle(-1)
        lockScreen.setHighlighted(true)
        return lockScreen
    }

    private fun buildReportInfo(medicineRecord: MedicineRecord): Bundle {
        // The same report string is attached for click, exposure and scroll removal. Plans differ
        // in it only by localId.
        val report = "server:familycarelocal&server_info:inf_name:吃药提醒#status:#id:medicine_" +
                medicineRecord.localId
        val bundle = Bundle()
        bundle.putString("clickReport", report)
        bundle.putString("exposureReport", report)
        bundle.putString("scrollRemoveReport", report)
        return bundle
    }

    private fun buildNtVto(context: Context, medicineRecord: MedicineRecord): VCoreNtVTO {
        // The SDK timeout is one hour after the reminder time. The hide alarm set in
        // sendNotification fires one hour after sending.
        val timeout = ReminderTimeUtils.toMillis(medicineRecord.remindTime) + AlarmManager.INTERVAL_HOUR
        HealthLog.logDebug(TAG, "getVCoreNTVTO: 超时时间  $timeout")
        val builder =
            VCoreNtVTO.Builder("medicine_" + medicineRecord.localId, "health_widget", 0)
        builder.setPriority(5)
        builder.setTimeout(timeout)
        builder.setBgColor(Color.WHITE)
        // 通知中心 | 状态栏 | 锁屏 | 息屏
        builder.setLocations(4369)
        builder.setDismissable(true)
        builder.setSupportClickDisappear(true)
        builder.setSilent(false)
        builder.setClickIntent(buildClickIntent(context))
        builder.setContentTemp(buildContentTemp(context, medicineRecord.remindTime))
        builder.setTempType(1)
        builder.setCapsule(buildCapsuleElement(context, medicineRecord))
        builder.setLockScreen(buildLockScreen(context, medicineRecord))
        builder.setExtras(buildReportInfo(medicineRecord))
        return builder.build()
    }

    private fun sendNormalNotification(context: Context, plan: MedicineRecord) {
        HealthLog.logDebug(TAG, "senNormalNotification: 发送普通通知")
        try {
            // localId.toInt() throws for a non-numeric id. The catch then logs the message, and no
            // normal notification is shown.
            NotificationUtils.showNotification(
                context, plan.localId.toInt(), context.resources.getString(R.string.time_remind_take_medicine),
                "", buildClickIntent(context)
            )
        } catch (exception: Exception) {
            HealthLog.logDebug(TAG, "senNormalNotification: error message=${exception.message}")
        }
    }

    private fun sendAtomicNotification(context: Context, plan: MedicineRecord) {
        HealthLog.logDebug(TAG, "sendAtomicNotification: 发送原子通知")
        // The response code is only logged, by NtResultCallback.
        com.vivo.assistant.vcorentsdk.sender.VCoreNtSender.sendToAssistant(context, buildNtVto(context, plan), NtResultCallback())
    }

    private fun savePlanId(context: Context, planId: String) {
        val sp: SharedPreferences = context.getSharedPreferences(MEDICINE_NOTIFICATION_PREFERENCE, Context.MODE_PRIVATE)
        sp.edit().putString(PREFER_MEDICINE_ID, planId).apply()
    }

    fun cancelNotificationByIds(context: Context, cancelIds: ArrayList<String>?) {
        HealthLog.logDebug(TAG, "cancelNotificationByIds: 取消原子通知 planId=$cancelIds")
        if (cancelIds == null) return
        // Only ids equal to the saved id are hidden, since sendNotification hides the previous
        // plan's notification before posting a new one. Other ids are skipped here.
        val curId = getSavedPlanId(context)
        for (id in cancelIds) {
            if (TextUtils.equals(id, curId)) {
                hideShownNotification(context, id)
            }
        }
    }

    fun hideCurrentNotification(context: Context) {
        val curPlanId = getSavedPlanId(context)
        HealthLog.logDebug(TAG, "cancelNotification: 隐藏当前原子通知  curPlanId=$curPlanId")
        if (curPlanId != null) {
            hideShownNotification(context, curPlanId)
        }
    }

    /**
     * Removes both kinds of notification for the id, since which kind was posted is not recorded.
     * If the SDK call throws, the normal notification is not cancelled, and the error is only
     * logged.
     */
    fun hideShownNotification(context: Context, planId: String) {
        HealthLog.logDebug(TAG, "hideNotificationHasShown: 隐藏原子通知 plan=$planId")
        try {
            com.vivo.assistant.vcorentsdk.sender.VCoreNtSender.sendToAssistant(context, buildDeleteVto(planId), null)
            NotificationUtils.cancelNotification(context, planId.toInt())
        } catch (exception: Exception) {
            HealthLog.logDebug(TAG, "hideNotificationHasShown: error message=${exception.message}")
        }
    }

    /**
     * 发送吃药通知
     *
     * @param plan MedicineRecord 最近一个吃药记录
     */
    fun sendNotification(context: Context, plan: MedicineRecord) {
        /** 取消上一个提醒的闹钟 */
        MedicineAlarmManager.cancelHideAlarm()
        // cancelSendAlarm also clears mRecordToBeShown, so the scheduleNextAlarm below arms the
        // next queued plan rather than this one.
        MedicineAlarmManager.cancelSendAlarm()
        /** 获取上一个计划id，隐藏上一个通知 */
        hideCurrentNotification(context)

        // 是否支持原子通知
        val isSupport = com.vivo.assistant.vcorentsdk.support.SupportManager.isVCoreNtEnabled(1)
        HealthLog.logDebug(TAG, "senNotification: 是否支持原子通知: $isSupport")
        if (isSupport) {
            sendAtomicNotification(context, plan)
        } else {
            sendNormalNotification(context, plan)
        }
        /** 1小时后隐藏当前plan的通知 */
        MedicineAlarmManager.scheduleHideNotification(plan)
        /** 设置下一个闹钟 */
        MedicineAlarmManager.scheduleNextAlarm()
        /** 保存当前的planId  到preference, 清除闹钟时会先检查preference的id */
        savePlanId(context, plan.localId)
    }

    /**
     * Receives the transfer result for atomic sends only; delete requests pass a null callback.
     */
    internal class NtResultCallback : com.vivo.assistant.vcorentsdk.sender.TransferCallback.Stub() {
        override fun onResponse(rspCode: Int, response: Response?) {
            HealthLog.logDebug(TAG, "onResult: $rspCode")
        }
    }

    /**
     * Preference file and key holding the id of the last plan whose notification was sent.
     */
    private const val MEDICINE_NOTIFICATION_PREFERENCE = "MEDICINE_NOTIFY"

    private const val PREFER_MEDICINE_ID = "key_plan_id"

}
