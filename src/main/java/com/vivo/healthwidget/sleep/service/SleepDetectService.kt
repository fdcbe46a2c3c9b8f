package com.vivo.healthwidget.sleep.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.seltalor.audio.sleeptracker.TrackerReport
import com.seltalor.audio.sleeptracker.recorder.callback.BackupReportCallback
import com.seltalor.audio.sleeptracker.recorder.callback.SleepTrackerCallback
import com.seltalor.audio.sleeptracker.recorder.callback.SleepTrackerManager
import com.vivo.healthwidget.R
import com.vivo.healthwidget.sleep.bean.AudioData
import com.vivo.healthwidget.sleep.ui.activity.SleepStopMonitorActivity
import com.vivo.healthwidget.sleep.utils.IntentHelper
import com.vivo.healthwidget.sleep.utils.SleepPreferences
import com.vivo.healthwidget.sleep.utils.SleepWidgetHelper
import com.vivo.healthwidget.sleep.utils.getSleepSdkPath
import com.vivo.healthwidget.sleep.utils.isBatterySufficient
import com.vivo.healthwidget.sleep.utils.toSleepBean
import com.vivo.healthwidget.utils.HealthLog
import java.io.File
import java.util.UUID

/**
 * 睡眠监测服务: runs one night's monitoring in the foreground through the sleep SDK. IntentHelper's
 * start, refresh and stop intents drive it; SleepWidgetHelper tells the widget and the monitoring
 * screen what happens, and the night's report is stored in the health app. A session's uuid and start
 * time (detect_uuid, last_detect_time) outlive it, for DetectRebootReceiver and for a later start that
 * finds it unfinished.
 */
class SleepDetectService : Service(), SleepTrackerCallback, BackupReportCallback {
    private val helper = SleepWidgetHelper.getInstance()
    private var detectUuid: String? = null

    /** -1 while no session is running. */
    private var startTime = -1L
    private var jumpToResult = false

    val appContext: Context
        get() = applicationContext

    override fun onBind(intent: Intent?): IBinder = AudioServiceStub(this)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        HealthLog.logDebug(TAG, "onStartCommand: $intent monitoring since $startTime")
        when (intent?.action) {
            "com.vivo.healthwidget.sleepdetect.start" -> start(
                intent.getIntExtra("start_user_type", IntentHelper.UserType.DEFAULT),
                intent.getIntExtra("start_type", IntentHelper.StartType.DEFAULT)
            )
            "com.vivo.healthwidget.sleepdetect.refresh" -> refresh(intent.getIntExtra("state", -1))
            "com.vivo.healthwidget.sleepdetect.stop" -> stop(intent.getBooleanExtra("need_jump_sleep", false))
        }
        return START_NOT_STICKY
    }

    /**
     * An unfinished session (its backup still there) continues after a reboot or when the user chose
     * to continue it; when the user chose a new one, its backup report is stored first; otherwise the
     * user is asked which (prompt type 6). Once monitoring, the user is asked to let it run in the
     * background (the power prompt) and, on a low battery, to charge.
     */
    private fun start(userType: Int, startType: Int) {
        if (startTime != -1L) {
            helper.sendSleepTime(this, startTime, System.currentTimeMillis())
            return
        }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            IntentHelper.openPermissionDialog(this)
            stopSelf()
            return
        }
        startForeground()
        val manager = SleepTrackerManager.getInstance()
        val lastUuid = SleepPreferences.getDetectUuid(this)
        var resume = false
        if (!lastUuid.isNullOrBlank()) {
            manager.initSleepTrackerManager(this, lastUuid.getSleepSdkPath(this))
            if (manager.isContinueEnabled()) {
                detectUuid = lastUuid
                when {
                    startType == IntentHelper.StartType.BY_REBOOT || userType == IntentHelper.UserType.CONTINUE_DETECT -> resume = true
                    userType == IntentHelper.UserType.NEW_DETECT -> manager.getBackupReport(false, this)
                    else -> {
                        helper.toActivity(this, null, 6)
                        finish()
                        return
                    }
                }
            }
        }
        val now = System.currentTimeMillis()
        if (resume) {
            startTime = SleepPreferences.getLastDetectTime(this, now)
        } else {
            val uuid = UUID.randomUUID().toString()
            detectUuid = uuid
            startTime = now
            SleepPreferences.setDetectUuid(this, uuid)
            SleepPreferences.setLastDetectTime(this, now)
            manager.initSleepTrackerManager(this, uuid.getSleepSdkPath(this))
        }
        if (!manager.start(this, !resume, this)) {
            HealthLog.logError(TAG, "the sleep SDK did not start")
            finish()
            return
        }
        if (!getSystemService(PowerManager::class.java).isIgnoringBatteryOptimizations(packageName)) {
            helper.showPermissionPrompt(this)
        }
        if (!isBatterySufficient(this)) {
            helper.showTips(this, getString(R.string.sleep_low_battery_tips))
        }
        helper.sendStartMonitor(this, startTime)
    }

    /** state is what the caller shows: 2 is monitoring, which ends there when no session runs. */
    private fun refresh(state: Int) {
        if (startTime != -1L) {
            helper.sendSleepMonitorRefresh(this, startTime, System.currentTimeMillis())
            return
        }
        if (state == 2) {
            helper.sendMonitorResult(this, false)
        }
        stopSelf()
    }

    private fun stop(needJumpSleep: Boolean) {
        jumpToResult = needJumpSleep
        if (startTime == -1L || !SleepTrackerManager.getInstance().stop(this, true)) {
            helper.sendMonitorResult(this, false)
            finish()
        }
    }

    override fun trackerReportFinished(report: TrackerReport) {
        save(report)
        helper.sendMonitorResult(this, jumpToResult)
        finish()
    }

    override fun backupReportFinished(report: TrackerReport) {
        save(report)
    }

    private fun save(report: TrackerReport) {
        HealthLog.logInfo(TAG, "save the report of $detectUuid")
        ModelSupplier.instance().insertSleepBean(this, report.toSleepBean(this, detectUuid))
    }

    private fun finish() {
        startTime = -1L
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /** The clips asked for that are on this phone, each with its file's Uri. */
    fun getAudioDataList(parseList: List<AudioData>?): List<AudioData>? {
        return parseList?.filter { File(it.path ?: "").isFile }?.onEach { it.uri = Uri.fromFile(File(it.path)) }
    }

    /** The notification opens the monitoring screen. */
    private fun startForeground() {
        val channel = NotificationChannel(CHANNEL_ID, getString(R.string.sleep_notification_title), NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        val open = Intent(this, SleepStopMonitorActivity::class.java)
            .putExtra("from", "notification")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.sleep_stop_icon)
            .setContentTitle(getString(R.string.sleep_notification_title))
            .setContentText(getString(R.string.sleep_notification_content))
            .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        private const val TAG = "SleepDetectService"
        private const val CHANNEL_ID = "SLEEP_DETECT_CHANNEL_ID"
        private const val NOTIFICATION_ID = 10002
    }
}
