/*
 * Puts a Service into the foreground with a notification whose title and text come from string
 * resources. startForeground creates the notification channel, builds a notification on the same
 * channel id and posts it under id 10001. stopForeground takes the service out of the foreground
 * and removes that notification. The channel id string appears in both builder methods, so both
 * must change together.
 */
package com.vivo.healthwidget.noise.logic

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.vivo.healthwidget.R
import com.vivo.healthwidget.utils.HealthLog

class NoiseNotificationHelper(private val context: Context) {
    /**
     * Builds with the passed context, which startForeground supplies as the service, not with the
     * context field.
     */
    private fun createNotification(context: Context): NotificationCompat.Builder {
        HealthLog.logDebug(TAG, "createNotification")
        val bundle = Bundle()
        bundle.putInt("vivo.summaryIconRes", 2131492866)
        // PRIORITY_HIGH only takes effect below API 26. From API 26 on, the channel's
        // IMPORTANCE_MIN governs.
        return NotificationCompat.Builder(context, "NOISE_NAME_CHANNEL_ID")
            .setSmallIcon(R.drawable.ic_notify)
            .setExtras(bundle)
            .setContentTitle(context.resources.getString(R.string.noise_notification_title))
            .setContentText(context.resources.getString(R.string.noise_notification_content))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
    }

    private fun createNotificationChannel() {
        HealthLog.logDebug(TAG, "createNotificationChannel")
        val name = context.resources.getString(R.string.noise_notification_title)
        val desc = context.resources.getString(R.string.noise_notification_content)
        // This runs on every startForeground. Recreating a channel that already exists only
        // updates its name and description, not its importance.
        val channel = NotificationChannel(
            "NOISE_NAME_CHANNEL_ID", name,
            NotificationManager.IMPORTANCE_MIN
        )
        channel.description = desc
        // The safe cast gives null instead of throwing, and the channel is then not created.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.createNotificationChannel(channel)
    }

    fun stopForeground(service: Service) {
        HealthLog.logDebug(TAG, "onStopForeground")
        // Passing true removes the notification along with leaving the foreground state.
        service.stopForeground(true)
    }

    fun startForeground(service: Service) {
        HealthLog.logDebug(TAG, "onStartForeground_VERSION_CODES:${Build.VERSION.SDK_INT}")
        createNotificationChannel()
        // From API 30, a foreground service needs the microphone type to keep microphone access,
        // and that type must also be declared for the service in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            service.startForeground(10001, createNotification(service).build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        } else {
            service.startForeground(10001, createNotification(service).build())
        }
    }

    companion object {
        private const val TAG = "NoiseNotificationHelper"
    }
}
