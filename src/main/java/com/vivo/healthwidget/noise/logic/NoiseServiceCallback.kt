/*
 * A binder stub that receives service events over AIDL and forwards each one to an optional
 * lambda; an event whose lambda is unset is dropped. For a caller in another process these methods
 * run on a binder thread, so lambdas that touch views must switch threads themselves.
 */
package com.vivo.healthwidget.noise.logic

class NoiseServiceCallback : NoiseServiceAidlListener.Stub() {
    var startCallback: (() -> Unit)? = null
    var valueCallback: ((dB: Int) -> Unit)? = null
    var progressCallback: ((progress: Float) -> Unit)? = null
    var finishCallback: ((result: Int) -> Unit)? = null

    override fun onValueChange(db: Int) {
        valueCallback?.invoke(db)
    }

    override fun onProgress(progress: Float) {
        progressCallback?.invoke(progress)
    }


    override fun onStart() {
        startCallback?.invoke()
    }

    override fun onFinish(result: Int) {
        finishCallback?.invoke(result)
    }
}
