/*
 * Watches the noise_record content URI and, on each change notification, asks the widget to
 * refresh through NoiseReceiverHelper.sendRefreshBroadcast. isRegister keeps registerObserver and
 * unregisterObserver paired, so repeated calls neither register the same observer twice nor
 * unregister one that isn't registered.
 */
package com.vivo.healthwidget.noise.logic

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.vivo.healthwidget.utils.HealthLog

class NoiseContentObserverHelper(private val context: Context) {
    /**
     * The flag is set before the try. If registration throws, the helper still counts itself as
     * registered, and later registerObserver calls return early until unregisterObserver runs.
     */
    private var isRegister: Boolean = false //上次是否已经注册

    /**
     * The handler is bound to the main looper, so onChange runs on the main thread.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            HealthLog.logDebug(TAG, "onChange")
            context?.let {
                NoiseReceiverHelper.sendRefreshBroadcast(context)
            }
        }
    }

    //监听噪音记录的变化，变化时通知小组件刷新
    fun registerObserver() {
        HealthLog.logDebug(TAG, "registerObserver_isRegister=$isRegister")
        if (isRegister)
            return
        isRegister = true
        try {
            // With notifyForDescendants set to false, changes reported on child URIs below
            // noise_record do not trigger onChange.
            context.contentResolver.registerContentObserver(
                Uri.parse("content://com.vivo.health.widget.provider/noise_record"),
                false,
                observer)

        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "registerObserver_e:$e")
        }

    }

    fun unregisterObserver() {
        HealthLog.logDebug(TAG, "unRegisterObserver_isRegister=$isRegister")
        if (!isRegister)
            return
        isRegister = false
        try {
            context.contentResolver.unregisterContentObserver(observer)
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "unRegisterObserver_e:$e")
        }
    }

    companion object {
        private const val TAG = "NoiseContentObserverHelper"
    }
}
