package com.vivo.healthwidget.noise.decibel

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.vivo.healthwidget.utils.HealthLog
import kotlin.math.abs
import kotlin.math.max

/**
 * Reads the microphone as 16-bit mono PCM. getAmplitude gives the peak sample (0..32768) of the audio
 * that arrived since the previous call, as MediaRecorder.getMaxAmplitude does, so 20·log10 of it is
 * the level that NoiseService works from.
 */
class DecibelDetector {
    private var audioRecord: AudioRecord? = null
    private var buffer = ShortArray(0)

    /**
     * The caller checks RECORD_AUDIO first. Returns false when the microphone can't be opened or
     * started; a second call while recording keeps the open recorder.
     */
    @SuppressLint("MissingPermission")
    fun startRecording(): Boolean {
        if (audioRecord != null) {
            return true
        }
        return try {
            val minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
            if (minSize <= 0) {
                return false
            }
            // Room for two ticks (100 ms each) of audio between reads.
            val size = max(minSize, SAMPLE_RATE / 5 * 2)
            val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, size)
            if (record.state == AudioRecord.STATE_INITIALIZED) {
                record.startRecording()
            }
            if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                record.release()
                return false
            }
            buffer = ShortArray(size / 2)
            audioRecord = record
            true
        } catch (e: Exception) {
            HealthLog.logError(TAG, "startRecording: $e")
            false
        }
    }

    fun stopRecording() {
        val record = audioRecord ?: return
        audioRecord = null
        try {
            record.stop()
        } catch (e: IllegalStateException) {
            HealthLog.logError(TAG, "stopRecording: $e")
        } finally {
            record.release()
        }
    }

    /** 0 when not recording or when nothing has arrived; the read never waits for audio. */
    fun getAmplitude(): Int {
        val record = audioRecord ?: return 0
        val read = record.read(buffer, 0, buffer.size, AudioRecord.READ_NON_BLOCKING)
        var peak = 0
        for (i in 0 until read) {
            peak = max(peak, abs(buffer[i].toInt()))
        }
        return peak
    }

    companion object {
        private const val TAG = "DecibelDetector"
        private const val SAMPLE_RATE = 44100
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
    }
}
