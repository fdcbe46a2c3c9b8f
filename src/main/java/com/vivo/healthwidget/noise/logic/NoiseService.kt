/*
 * Bound service that measures ambient noise for about ten seconds per session and reports to
 * remote listeners over AIDL. Clients register listeners; startDetector then runs beginRecording
 * on the main thread, which notifies start, launches a 100-tick timer, enters the foreground and
 * opens the detector. Each tick converts the amplitude to decibels, caches positive readings and
 * sends value and progress callbacks. After the last tick, or on stopRecording, endRecorderService
 * releases the detector, leaves the foreground, reports the session average and stores it if any
 * reading was taken.
 */
package com.vivo.healthwidget.noise.logic

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.vivo.healthwidget.noise.decibel.DecibelDetector
import com.vivo.healthwidget.noise.decibel.NoiseWidgetUtil
import com.vivo.healthwidget.utils.AppUtil
import com.vivo.healthwidget.utils.HealthLog
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.log10
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class NoiseService: Service() {
    /**
     * This is true while a session is open; beginRecording and endRecorderService test it so each
     * runs only once per session.
     */
    private var needRecording = false
    /**
     * Guards startJobTimer so at most one timer coroutine runs; it is cleared when the timer ends
     * or is cancelled.
     */
    private var timerStarted: Boolean = false
    private var timerJob: Job? = null

    private val binder = NoiseBinder();
    private val detector = DecibelDetector()
    private val foregroundNotificationHelper = NoiseNotificationHelper(this)
    private val mainScope = MainScope()
    /**
     * Keyed by the client's int key, so adding with an existing key replaces that listener. It is
     * concurrent because binder threads add and remove entries while the main thread iterates.
     */
    private val listenerMap = ConcurrentHashMap<Int, NoiseServiceAidlListener>()
    /**
     * Holds the positive readings of the current session; it is written and cleared only from
     * main-thread coroutines.
     */
    private val dbCacheList : MutableList<Int> = mutableListOf();

    // 计算原始分贝值
    private fun getValue(): Int {
        return try {
            val voiceValue: Int = detector.getAmplitude()
            val referenceVoiceValue = 1
            val ratio = voiceValue.toFloat() / referenceVoiceValue.toFloat()
            HealthLog.logDebug("NoiseService", "dbValue_ratio==========$ratio")
            // Decibels are relative to an amplitude of 1: an amplitude of 1000 gives 20 *
            // log10(1000) = 60 before adjustValue. Amplitudes of 0 or 1 yield no decibel value, so
            // the method returns 0.
            val db: Double? = if (ratio > 1.0f) {
                20 * log10(ratio.toDouble())
            } else {
                null
            }
            var value = 0
            if (db != null) {
                value = NoisePlatformHelper.adjustValue(this@NoiseService,db.toInt())
            }
            HealthLog.logDebug("NoiseService", "dbValue____value======$value")
            return value
        } catch (ex: Throwable) {
            HealthLog.logDebug("NoiseService", "getValue_e:$ex")
            ex.printStackTrace()
            // Any failure while reading the detector also yields 0, which the timer skips instead
            // of caching.
            0
        }

    }

    //通知记录结束
    private fun notifyFinished(){
        HealthLog.logDebug("NoiseService", "onFinishListener")
        // average() of an empty list is NaN, which toInt turns into 0, so the empty case is
        // replaced below by -1000 as a no-reading marker. For cached readings [50, 60, 70] the
        // average is 60.
        var avgValue = dbCacheList.average().toInt()
        if(dbCacheList.size == 0){
            avgValue = -1000
        }
        HealthLog.logDebug("NoiseService", "dbValueArray:$dbCacheList")
        HealthLog.logDebug("NoiseService", "average:$avgValue")
        for((key,listener) in listenerMap){
            // A listener whose binder reports itself as not alive is dropped, and
            // ConcurrentHashMap allows removal during iteration. A null binder does not count as
            // dead.
            var isDead = listener?.asBinder()?.isBinderAlive == false
            if (isDead) {
                listenerMap.remove(key)
                continue
            }
            try{
                // A failing client callback is logged, and the loop goes on to the remaining
                // listeners.
                listener.onFinish(avgValue)
            } catch (e: Exception) {
                e.printStackTrace()
                HealthLog.logDebug("NoiseService", "onFinishListener_e:=$e")
            }
        }
        // Only a real average is stored; a session with no positive readings notifies -1000 but
        // writes nothing.
        if(avgValue != -1000){
            mainScope.launch(Dispatchers.Main) {
                NoiseProviderHelper.insertValue(avgValue,this@NoiseService)
            }
        }
        // The list is cleared after use so the next session averages only its own readings.
        dbCacheList.clear()
    }

    // 通知过程
    private fun notifyProgress(progress: Float){
        HealthLog.logDebug("NoiseService", "onProgressListener =listenerMap==${listenerMap.size}  value ===$progress")
        for((key,listener) in listenerMap){
            var isDead = listener?.asBinder()?.isBinderAlive == false
            if (isDead) {
                listenerMap.remove(key)
                continue
            }
            try{
                listener.onProgress(progress)
            } catch (e: Exception) {
                e.printStackTrace()
                HealthLog.logDebug("NoiseService", "onProgressListener_e:=$e")
            }
        }
    }

    // 开启前台服务
    private fun startForegroundNotice(){
        HealthLog.logDebug("NoiseService", "onStartForeground")
        foregroundNotificationHelper.startForeground(this)
    }

    //通知开始
    private fun notifyStart(){
        HealthLog.logDebug("NoiseService", "onStartListener=====size====" + listenerMap.size)
        for((key,listener) in listenerMap){
            var isDead = listener?.asBinder()?.isBinderAlive == false
            if (isDead) {
                listenerMap.remove(key)
                continue
            }
            try{
                listener.onStart()
            } catch (e: Exception) {
                e.printStackTrace()
                HealthLog.logDebug("NoiseService", "onFinishListener_e:=$e")
            }
        }
    }

    // 关闭前台服务
    private fun stopForegroundNotice(){
        HealthLog.logDebug("NoiseService", "onStopForeground")
        foregroundNotificationHelper.stopForeground(this)
    }

    //通知数值变化
    private fun notifyValueChange(dbValue: Int){
        HealthLog.logDebug("NoiseService", "onValueChangeListener===listenerMap==${listenerMap.size}  value ===$dbValue")
        for((key,listener) in listenerMap){
            var isDead = listener?.asBinder()?.isBinderAlive == false
            if (isDead) {
                listenerMap.remove(key)
                continue
            }
            try{
                listener.onValueChange(dbValue)
            } catch (e: Exception) {
                e.printStackTrace()
                HealthLog.logDebug("NoiseService", "onValueChangeListener_e:=$e")
            }
        }
    }

    private fun startJobTimer(){
        // A second start while a timer runs is ignored, so ticks never double up.
        if(timerStarted){
            return
        }
        timerStarted = true
        timerJob = mainScope.launch(Dispatchers.Main) {
            HealthLog.logDebug("NoiseService", "mainScope.launch__start")
            var index = 0
            val time = 100L
            // 100 ticks aimed at 100 ms each make a session of about ten seconds; progress goes
            // 0.01, 0.02 and so on up to 1.0 on the last tick.
            while (index < 100){
                // Once the job is cancelled, each remaining pass only advances index and does no
                // sampling or notifying.
                if(!isActive){
                    index ++
                    continue
                }
                val currentTime = System.currentTimeMillis()
                val value = getValue()
                // Zero means no usable reading; it is neither cached nor sent, but progress still
                // advances.
                if(value > 0){
                    dbCacheList.add(value)
                    HealthLog.logDebug("NoiseService", "startJobTimer_db ========$value")
                    //数值变化
                    notifyValueChange(value)
                }

                // 进度
                val progress = (index + 1)/100f
                HealthLog.logDebug("NoiseService", "startJobTimer_ratio ========$progress")
                notifyProgress(progress)

                index ++
                // 计算延迟时间
                val elapsedTime = System.currentTimeMillis() - currentTime
                // Subtracting the sampling time keeps ticks about 100 ms apart: 30 ms of work
                // leaves a 70 ms delay, and work over 100 ms gives a non-positive delay, which
                // returns at once.
                val delayTime = time - elapsedTime
                delay(delayTime)
            }
            HealthLog.logDebug("NoiseService", "mainScope.onFinishListener")
            // This runs only after all ticks. The needRecording guard makes it a no-op if
            // stopRecording already ended the session. The flag is reset so the next session starts
            // a timer of its own.
            timerStarted = false
            endRecorderService()
        }
    }

    //开始
    private fun beginRecording(){
        HealthLog.logDebug("NoiseService", "startRecorderService_isServiceRecorder:" + needRecording)
        if(needRecording){
            return
        }
        needRecording = true
        // Listeners hear onStart before the detector opens, so a failed start below follows a
        // start callback and is never followed by a finish callback.
        notifyStart()
        // 开启定时器
        startJobTimer()
        startForegroundNotice()
        val isStartRecorder = detector.startRecording()
        // On failure every step started above is undone and the widget is told to reset; the
        // timer, only dispatched so far, is cancelled before its first tick.
        if(!isStartRecorder){
            cancelJobTimer()
            needRecording = false
            detector.stopRecording()
            stopForegroundNotice()
            NoiseWidgetUtil.resetView(this)
        }
        HealthLog.logDebug("NoiseService", "isStartRecorder:" + isStartRecorder)
    }

    private fun endRecorderService() {
        HealthLog.logDebug("NoiseService", "stopRecorderService_isServiceRecorder:" + needRecording)
        // This also makes the method a no-op after a failed start, because needRecording was
        // already cleared.
        if (!needRecording) {
            return
        }
        needRecording = false
        detector.stopRecording()
        //  关闭前台服务
        stopForegroundNotice()
        HealthLog.logDebug("NoiseService", "stopRecorderService ========End")
        notifyFinished()
    }

    private fun cancelJobTimer(){
        if(timerStarted){
            // Resetting timerStarted lets startJobTimer launch a fresh timer for the next session.
            timerJob?.cancel()
            timerStarted = false
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        HealthLog.logDebug("NoiseService", "onCreate")
        super.onCreate()
    }

    override fun onDestroy() {
        HealthLog.logDebug("NoiseService", "onDestroy")
        stopForegroundNotice()
        // A session still running ends with the service: the microphone is released.
        detector.stopRecording()
        // Cancelling the scope also drops a running timer and any pending insert of an average.
        mainScope.cancel()
        super.onDestroy()
    }

    inner class NoiseBinder : NoiseServiceAidl.Stub() {
        override fun addServiceListener(listener: NoiseServiceAidlListener?, key: Int) {
            HealthLog.logDebug("NoiseService", "addServiceListener=====$listener ===key==$key")
            if(listener != null){
                listenerMap[key] = listener
            }
        }

        override fun removeServiceListener(key: Int) {
            HealthLog.logDebug("NoiseService", "removeServiceListener===key==$key")
            listenerMap.remove(key)
        }

        /**
         * The value argument is not used. Starting always goes through the guard in
         * beginRecording, on the main thread, where the timer ticks.
         */
        override fun startDetector(value: Int) {
            HealthLog.logDebug("NoiseService", "startDetector")
            mainScope.launch { beginRecording() }
        }

        override fun stopRecording() {
            HealthLog.logDebug("NoiseService", "stopRecording")
            // On the main thread, between ticks. The timer is cancelled first so it cannot end the
            // session a second time.
            mainScope.launch {
                cancelJobTimer()
                endRecorderService()
            }
        }

        override fun recordPermissionState(): Boolean {
            // Unlike the start and stop calls, this answers the client synchronously without going
            // through mainScope.
            val permissionState = AudioPermissionHelper.hasRecordAudioPermission(this@NoiseService)
            HealthLog.logDebug("NoiseService", "recordPermissionState_state==$permissionState")
            return permissionState
        }

        override fun setFirstUsed() {
            HealthLog.logDebug("NoiseService", "setFirstUsed")
            NoiseSharedPreferencesHelper.setFirstUsed(this@NoiseService)
        }

        override fun recordPrivacy(): Boolean {
            val synPrivacy =
                AppUtil.syncPrivacy(this@NoiseService, "KEY_NOISE_WIDGET_PRIVACY")
            HealthLog.logDebug("NoiseService", "recordPrivacy_privacy==${synPrivacy}")
            return synPrivacy
        }
    }
}
