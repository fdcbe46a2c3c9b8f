/*
 * Watches the menstruation settings URI and passes each change to a listener that can be replaced.
 * Register and unregister share a flag guarded by a lock, so repeated calls of either are ignored
 * and the observer is added at most once.
 */
package com.vivo.healthwidget.menstruation.helper

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.vivo.healthwidget.utils.HealthLog
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class MenstruationContentObserverHelper(private val mContext: Context) {

    private var isRegistered = false

    private val lock = ReentrantLock()

    var listener: ((selfChange: Boolean) -> Unit)? = null

    /**
     * Changes arrive through a main-looper Handler. The listener is read at that moment, so it can
     * be set or swapped after registration.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            HealthLog.logDebug("MenstruationContentObserverHelper", "onChange")
            listener?.let {
                it(selfChange)
            }
        }

    }


    fun registerObserver() {
        lock.withLock {
            HealthLog.logDebug("MenstruationContentObserverHelper", "registerObserver_isRegister=$isRegistered")
            if (isRegistered) {
                return
            }
            isRegistered = true
            // notifyForDescendants is false, so only changes reported on this exact URI fire the
            // observer.
            mContext.contentResolver.registerContentObserver(
                Uri.parse("content://com.vivo.health.widget.provider/menstruation_setting"),
                false,
                observer
            )
        }
    }

    fun unregisterObserver() {
        lock.withLock {
            HealthLog.logDebug("MenstruationContentObserverHelper", "unRegisterObserver_isRegister=$isRegistered")
            if (!isRegistered) {
                return
            }
            // The flag is cleared before unregistering. A failing unregister is only logged, and
            // the helper can still register again afterwards.
            isRegistered = false
            try {
                mContext.contentResolver.unregisterContentObserver(observer)
            } catch (e: Exception) {
                HealthLog.logDebug("NoiseContentObserverHelper", "unRegisterObserver_e:$e")
            }
        }
    }

}
