/*
 * Sends an explicit broadcast to the widget receiver component asking it to refresh. Setting the
 * component delivers it only to that class in that package, and the receiver must check the extra
 * key spelled exactly as BROADCASE_REFRESH.
 */
package com.vivo.healthwidget.noise.logic

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.vivo.healthwidget.utils.HealthLog

object NoiseReceiverHelper {
    private const val TAG = "NoiseReceiverHelper"

    fun sendRefreshBroadcast(context: Context) {
        HealthLog.logDebug(TAG, "sendReceiver")
        val broadcast = Intent("com.vivo.health.widget.noise")
        broadcast.component = ComponentName("com.vivo.healthwidget", "com.vivo.healthwidget.noise.NoiseWidget")
        broadcast.putExtra("BROADCASE_REFRESH", true)
        context.sendBroadcast(broadcast)
    }
}
