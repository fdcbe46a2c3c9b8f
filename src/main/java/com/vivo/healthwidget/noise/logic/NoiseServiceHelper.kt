package com.vivo.healthwidget.noise.logic

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.vivo.healthwidget.utils.HealthLog

/**
 * Binds to the widget's own NoiseService and keeps local state in step with the remote one. The
 * remote side identifies this client by serviceListener.hashCode(), so add, remove and start must
 * all pass the same key.
 */
class NoiseServiceHelper(
    private val context: Context,
    private val serviceListener: NoiseServiceAidlListener,
) {

    private var noiseService: NoiseServiceAidl? = null
    /* 是否与Service建立连接 */
    val isBound: Boolean
        get() = mBound
    private var mBound = false
    /* 已调用 bindService 且尚未 unbindService（断开或死亡后连接仍注册着） */
    private var bindRequested = false
    /* model是否解绑远程视图 */
    private var remoteViewRemoved = false
    /* model是否在检测，录音是否在执行 */
    private var detecting = false

    var isStartAfterConnect = false  //连接后是否直接开始执行监测

    var disconnectCallback: (() -> Unit)? = null

    /**
     * Returns false when noiseService is null or its binder is known dead. In that case it also
     * clears mBound, so the next bindNoiseService() binds again.
     */
    private fun isServiceAlive() : Boolean {
        // 没有 Binder 时也视为可用，只有 Binder 明确已死亡才算不可用
        if (noiseService != null && (noiseService?.asBinder()?.isBinderAlive != false)) {
            return true
        } else {
            HealthLog.logDebug(TAG, "removeServiceListener_isBinderAlive")
            mBound = false
            return false
        }
    }

    /**
     * mBound is cleared before rebinding, because bindNoiseService() does nothing while it is
     * still true. A set detecting flag is kept in isStartAfterConnect so that onServiceConnected
     * restarts detection, and then it is reset.
     */
    private val deathRecipient = IBinder.DeathRecipient {
        HealthLog.logError(TAG, "DeathRecipient_serviceListener==${serviceListener}-----isRemoveRemoteView==${remoteViewRemoved}")
        // Skipped once unbindNoiseService() has set remoteViewRemoved, so a death during teardown
        // does not rebind.
        if (serviceListener != null && !remoteViewRemoved) {// Service 死亡后重新绑定，并记录连接后是否需要继续检测
            mBound = false
            bindNoiseService()
            // onServiceDisconnected may have run first and kept the flag: it is not cleared here.
            isStartAfterConnect = isStartAfterConnect || detecting
            detecting = false
            disconnectCallback?.invoke()
            HealthLog.logError(TAG, "DeathRecipient_isConnection2Start==${isStartAfterConnect}")
        }
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(
            className: ComponentName, service: IBinder
        ) {
            // mBound is set before the null check, so a null interface still counts as bound.
            mBound = true
            noiseService = NoiseServiceAidl.Stub.asInterface(service)
            HealthLog.logError(TAG, "onServiceConnected————noiseService==${noiseService}")
            if (noiseService == null) return
            // 注册回调
            registerServiceListener()
            try {
                service.linkToDeath(deathRecipient, 0)
            } catch (e: Exception) {
                HealthLog.logError(TAG, "linkToDeath")
                e.printStackTrace()
            }
            if (isStartAfterConnect) {  //再次连接service后开始执行检测
                // The flag is cleared first, so a later reconnect does not start detection again.
                isStartAfterConnect = false
                startDetecting()
            }
        }

        override fun onServiceDisconnected(
            className: ComponentName
        ) {
            HealthLog.logError(TAG, "onServiceDisconnected")
            // Kept for the reconnect, whichever of this and the death recipient runs first.
            isStartAfterConnect = isStartAfterConnect || detecting
            disconnectCallback?.invoke()
            mBound = false
            detecting = false
        }
    }

    private fun unregisterServiceListener() {
        HealthLog.logDebug(TAG, "removeServiceListener===${serviceListener}")
        detecting = false
        if (serviceListener == null) return
        try {
            if (isServiceAlive().not()) {
                HealthLog.logDebug(TAG, "removeServiceListener_isBinderAlive")
                return
            }
            noiseService?.removeServiceListener(serviceListener.hashCode())
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "removeServiceListener$e")
            e.printStackTrace()
        }
    }

    fun registerServiceListener() {
        try {
            if (isServiceAlive().not()) {
                HealthLog.logDebug(TAG, "addServiceListener_isBinderAlive")
                return
            }
            HealthLog.logDebug(TAG, "addServiceListener_serviceListener===${serviceListener}")
            noiseService?.addServiceListener(serviceListener, serviceListener.hashCode())
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "addServiceListener$e")
            e.printStackTrace()
        }
    }

    /**
     * mBound only becomes true in onServiceConnected, so calls made before the connection arrives
     * each call bindService again. Resetting remoteViewRemoved re-enables rebinding after death.
     */
    fun bindNoiseService() {
        HealthLog.logDebug(TAG, "bindService_mBound:$mBound")
        if (mBound.not()) {
            remoteViewRemoved = false
            HealthLog.logDebug(TAG, "bindService_Intent")
            try {
                val intent = Intent()
                // 建立Service连接
                intent.setComponent(
                    ComponentName(
                        "com.vivo.healthwidget", "com.vivo.healthwidget.noise.logic.NoiseService"
                    )
                )
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                bindRequested = true
            } catch (e: Exception) {
                HealthLog.logDebug(TAG, "bindService=$e")
            }
        }
    }

    /**
     * Returns false when the service is unavailable and null when the remote call throws, so
     * callers must handle three states.
     */
    fun queryRecordPermissionState(): Boolean? {
        try {
            if (isServiceAlive().not()) {
                HealthLog.logDebug(TAG, "recordPermissionState_isBinderAlive")
                return false
            }
            return noiseService?.recordPermissionState()
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "recordPermissionState$e")
            e.printStackTrace()
        }
        return null
    }

    fun markFirstUsed() {
        try {
            if (isServiceAlive().not()) {
                HealthLog.logDebug(TAG, "setFirstUsed_isBinderAlive")
                return
            }
            noiseService?.setFirstUsed()
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "setFirstUsed$e")
            e.printStackTrace()
        }
    }

    fun startDetecting() {
        HealthLog.logDebug(TAG, "startDetector:$detecting")
        HealthLog.logDebug(TAG, "startDetector_serviceListener=:$serviceListener")
        if (isServiceAlive().not()) {
            HealthLog.logDebug(TAG, "startDetector_isBinderAlive")
            return
        }
        // detecting is set before the remote call and cleared again if the call throws. Repeat
        // calls are ignored until a stop or a disconnect.
        if (detecting) return
        detecting = true
        try {
            noiseService?.startDetector(serviceListener.hashCode())
        } catch (e: Exception) {
            detecting = false
            HealthLog.logDebug(TAG, "startDetector$e")
            e.printStackTrace()
        }
    }

    fun stopRecording() {
        HealthLog.logDebug(TAG, "stopRecording:$detecting")
        if (isServiceAlive().not()) {
            HealthLog.logDebug(TAG, "stopRecording_isBinderAlive")
            return
        }
        detecting = false
        try {
            noiseService?.stopRecording()
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "stopRecording$e")
            e.printStackTrace()
        }
    }

    fun unbindNoiseService() {
        HealthLog.logDebug(TAG, "unBindService:$mBound")
        // A binding stays registered after a disconnect or a death (mBound false), so it is
        // released too.
        if (bindRequested) {
            // This is set before unregistering, so a binder death from here on does not trigger a
            // rebind. The listener is removed while the binder can still be reached. mBound stays
            // true if unbindService throws; the death recipient is unlinked after it.
            remoteViewRemoved = true
            unregisterServiceListener()
            try {
                context.unbindService(serviceConnection)
                mBound = false
                bindRequested = false
                noiseService?.asBinder()?.unlinkToDeath(deathRecipient, 0)
            } catch (e: Exception) {
                HealthLog.logDebug(TAG, "unBindService$e")
            }
        }
    }

    companion object {
        private const val TAG: String = "NoiseServiceHelper"
    }
}
