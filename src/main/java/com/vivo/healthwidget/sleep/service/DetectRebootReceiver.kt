/*
 * Decides after a reboot whether the sleep detection that was running before it should resume.
 * onReceive reacts only to boot completion and moves the work onto the IO dispatcher.
 * checkRebootContinue then reads the last detection uuid from preferences and initializes the
 * tracker manager on that uuid's directory. It restarts the detect service as a reboot start when
 * continuing is enabled and a recent timestamp is found; otherwise it releases the manager again.
 */
package com.vivo.healthwidget.sleep.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.seltalor.audio.sleeptracker.recorder.callback.SleepTrackerManager
import com.vivo.healthwidget.sleep.utils.IntentHelper
import com.vivo.healthwidget.sleep.utils.SleepPreferences
import com.vivo.healthwidget.sleep.utils.formatTimestamp
import com.vivo.healthwidget.sleep.utils.getSleepSdkPath
import com.vivo.healthwidget.utils.HealthLog
import java.util.Date
import kotlin.math.absoluteValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 重启后续跑
 */
class DetectRebootReceiver : BroadcastReceiver() {
    /**
     * Scope that onReceive uses to launch the reboot check off the main thread.
     */
    private val scope = MainScope()
    
    /**
     * 根据上次睡眠监测的uuid判断重启后是否续跑
     */
    private fun checkRebootContinue(context: Context) {
        // A null or blank uuid returns before the tracker manager is initialized, so nothing needs
        // releasing on that path.
        val lastUuid = SleepPreferences.getDetectUuid(context)
        HealthLog.logDebug("DetectRebootReceiver", "checkRebootContinue lastUuid: $lastUuid")
        if (lastUuid.isNullOrBlank())  {
            return
        }
        // The manager must be initialized on this directory before it can answer whether
        // continuing is enabled and when it last backed up.
        val dirPath = lastUuid.getSleepSdkPath(context)
        SleepTrackerManager.getInstance().initSleepTrackerManager(context, dirPath)
        val isContinueEnabled = SleepTrackerManager.getInstance().isContinueEnabled()
        if (isContinueEnabled) {
            val lastBackupDate: Date? = SleepTrackerManager.getInstance().getLastBackupDate()
            // A missing backup date becomes -1, and now minus -1 is far above both windows, so
            // only the preference time can then allow a resume.
            val lastBackupTime = lastBackupDate?.time ?: -1L
            val lastMonitorTime = SleepPreferences.getLastDetectTime(context, -1)
            val nowTimestamp = System.currentTimeMillis()
            HealthLog.logDebug("DetectRebootReceiver", "checkRebootContinue isContinueEnabled:$isContinueEnabled $lastMonitorTime ${formatTimestamp(lastMonitorTime)} $lastBackupTime $lastBackupDate ")
            val silentRebootUuid = SleepPreferences.getSilentRebootUuid(context)
            HealthLog.logDebug("DetectRebootReceiver", "checkRebootContinue silentRebootUuid:$silentRebootUuid $dirPath")
            /**
             * 符合条件
             * 1. silentRebootUuid所指向的备份文件在16.5分钟以内，可以续跑
             * 2. 备份文件在11分钟以内，可以续跑
             * 3. sp中备份时间在11分钟以内，可以续跑
             */
            if ((silentRebootUuid == lastUuid && (nowTimestamp - lastBackupTime).absoluteValue <= 1000 * 60 * 16.5)
                || (nowTimestamp - lastBackupTime).absoluteValue <= 1000 * 60 * 11
                || (nowTimestamp - lastMonitorTime).absoluteValue <= 1000 * 60 * 11
                ) {
                // The windows are 1000*60*16.5 = 990000 ms and 1000*60*11 = 660000 ms. For
                // example, a backup taken 13 minutes (780000 ms) ago resumes only when the silent
                // reboot uuid equals the last uuid. absoluteValue also accepts times that far in
                // the future.
                IntentHelper.startDetectServiceWithType(context, IntentHelper.UserType.DEFAULT, IntentHelper.StartType.BY_REBOOT)
            } else {
                SleepTrackerManager.getInstance().releaseSleepTrackerManager()
            }
        } else {
            // The manager stays initialized only for the session that resumes.
            SleepTrackerManager.getInstance().releaseSleepTrackerManager()
        }
    }

    /**
     * A null intent, or an action other than ACTION_BOOT_COMPLETED, is only logged.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        HealthLog.logDebug("DetectRebootReceiver", "onReceive:$intent")
        intent?.let {
            if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
                // Preference reads and tracker setup run on the IO dispatcher instead of the main
                // thread that calls onReceive; goAsync keeps the broadcast, and so the process,
                // alive until they finish.
                val pending = goAsync()
                scope.launch(Dispatchers.IO) {
                    try {
                        context?.applicationContext?.let { context -> checkRebootContinue(context) }
                    } finally {
                        // This runs even if the check throws, so the pending broadcast is always
                        // finished.
                        pending.finish()
                    }
                }
            }
        }
    }
    
}
