/*
 * Bridges Java and the native tracker-lib library, which the static block loads when the class is
 * initialised. The native declarations cover setting up and tearing down a manager from
 * SleepTrackerSettings and an Android Context, starting and stopping tracking and tests, feeding
 * sensor samples, clipping and re-levelling audio files by path, and reading back sleep times,
 * stages, curves and reports. The non-native methods are named for tracker events: snore, noise,
 * voice and OSAHS detections, finished clips and reports, noise levels and debug states. Each
 * passes this and its arguments to the imported dispatcher under its own fixed key.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import android.content.Context;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;
import com.seltalor.audio.sleeptracker.TrackerReport;

import java.util.Date;

class JavaNativeUtil {
    private static final String TAG = "JavaNativeUtil";
    /**
     * No Java body in this class assigns this field directly; setSleepTrackerCallback passes its
     * argument to the dispatcher together with this.
     */
    private SleepTrackerNativeCallback callback;

    public native int adjustAudioFileVolume(String srcPath, String dstPath, float volume);

    public native int calculateScoreWithSnore(double firstValue, double secondValue, int firstCount, int secondCount);

    /**
     * Takes the same arguments as clipSubfilesFromFileSyn, but returns void, whereas the
     * synchronous variant returns an int.
     */
    public native void clipSubfilesFromFileAsyn(String srcPath, double[] timestamps, String dstPath);

    public native int clipSubfilesFromFileSyn(String srcPath, double[] timestamps, String dstPath);

    public native boolean deinitManager();

    public native String filtReport(String report, double beginTs, double endTs);

    public native double getAudioSdkSleepTs();

    public native double getAwakeTime();

    public native TrackerReport getBackUpRpt(String path, boolean flag);

    public native String getEncodedFilePath();

    public native Date getLastestBckTS(String path);

    public native double[] getMaxMinClipDuration();

    public native double[] getMaxMinDreamTalkClipDuration();

    /**
     * settings supplies the means, random spreads, transition windows and samplerResolution
     * defined in SleepCurveParamSettings, and each factor pairs an APNEA, GYROSCOPE_LIGHT_MOVEMENT
     * or DREAM_TALK event with its own timestamp.
     */
    public native double[] getSleepCurve(SleepCurveParamSettings settings, double[] timestamps, SleepStageFactor[] factors);

    public native double getSleepTime();

    public native double[] getVIVOFallAsleepTimestamp(double timestamp);

    /**
     * Each returned element carries a stage that its constructor has already reduced to AWAKE,
     * LIGHTSLEEP or DEEPSLEEP, with unknown codes becoming AWAKE.
     */
    public native SleepStageInside[] getVIVOSleepStage();

    public native double getVIVOSleepTime();

    public native double[] getWakeUpTimeList();

    public native short[] getWaveShapeData(String path);

    public native boolean initManager(SleepTrackerSettings settings, Context context);

    /**
     * result is an int array, and Java passes arrays by reference, so the dispatcher can write
     * values into it as well as return the boolean.
     */
    public boolean isNewSoundDetectd(String path, int[] result) {
        return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.Z(-15929, this, path, result);
    }

    /**
     * The parameter is this package's own SensorEvent with x, y, z and ts doubles, not
     * android.hardware.SensorEvent, which is not imported here.
     */
    public native void onSensroChanged(SensorEvent sensorEvent);

    public native void sdkLogD(String log);

    public native void setBgAudioFlag(boolean flag);

    public native void setKeepBackupDirsFlag(boolean flag);

    public native void setLogFlag(boolean flag);

    public native boolean startTest(String path);

    public native boolean startTrack();

    public native void stopTest(double timestamp);

    public native boolean stopTrack(boolean flag);

    static {
        // This runs once, during class initialisation, before any native method can be reached. If
        // tracker-lib cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the
        // class fails to initialise.
        System.loadLibrary("tracker-lib");
    }

    public void setSleepTrackerCallback(SleepTrackerNativeCallback cb) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15932, this, cb);
    }

    /**
     * Receives the report as a JSON string, unlike trackerReportFinished, which takes a
     * TrackerReport object.
     */
    public void sleepTrackerAllNightReport(String reportJson) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15931, this, reportJson);
    }

    public void sleepTrackerBackupReport(String reportJson) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15926, this, reportJson);
    }

    public void sleepTrackerClipAndMfccForUploadFinish(SleepTrackerAudioClip clip, MfccMatrix[] mfccMatrixs) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15925, this, clip, mfccMatrixs);
    }

    public void sleepTrackerClipFilesFinished(String[] audioClipPathList) {
        // The array is wrapped in a one-element Object[] so that a variable-length Object
        // parameter list gets it as a single argument. Otherwise Java would spread the String
        // array into separate arguments.
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15928, this, new Object[]{audioClipPathList});
    }

    /**
     * This overload takes a source file name with snore and OSAHS timestamp arrays. The overload
     * below takes prepared clip arrays instead, and adds a third list for voice.
     */
    public void sleepTrackerClipForShowToUser(String srcFileName, SleepTrackerTimeStamp[] snoreList, SleepTrackerTimeStamp[] osahsList) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15927, this, srcFileName, snoreList, osahsList);
    }

    public void sleepTrackerClipForShowToUser(SleepTrackerAudioClip[] snoreList, SleepTrackerAudioClip[] osahsList, SleepTrackerAudioClip[] voiceList) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15922, this, snoreList, osahsList, voiceList);
    }

    public void sleepTrackerClipForUploadFinished(SleepTrackerAudioClip clip) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15921, this, clip);
    }

    /**
     * Both debug methods pair an int with a float ts, while most other events carry timestamps as
     * SleepTrackerTimeStamp.
     */
    public void sleepTrackerDebugEventStateChanged(int eventState, float ts) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15924, this, eventState, ts);
    }

    public void sleepTrackerDebugOvertime(int dur, float ts) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15923, this, dur, ts);
    }

    /**
     * This is the single-event form, with a type and a score. The overload below takes an array of
     * SleepNoiseEvent, wrapped in an Object[] for the same reason as the array passed above.
     */
    public void sleepTrackerDetectedNoise(SleepTrackerTimeStamp timeStamp, int noiseType, int noiseScore) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15886, this, timeStamp, noiseType, noiseScore);
    }

    public void sleepTrackerDetectedNoise(SleepNoiseEvent[] noise) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15885, this, new Object[]{noise});
    }

    /**
     * Reports a whole list of OSAHS timestamps at once, with an int scale and a float average
     * time, and has no single-event overload.
     */
    public void sleepTrackerDetectedOsahs(SleepTrackerTimeStamp[] tsList, int scale, float averageTime) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15888, this, tsList, scale, averageTime);
    }

    /**
     * The single-snore form carries two extra ints, absStart and absLast. The array form below
     * takes SleepSnoreEvent elements.
     */
    public void sleepTrackerDetectedSnore(SleepTrackerTimeStamp timeStamp, int snoreType, int absStart, int absLast) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15887, this, timeStamp, snoreType, absStart, absLast);
    }

    public void sleepTrackerDetectedSnore(SleepSnoreEvent[] snoreList) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15882, this, new Object[]{snoreList});
    }

    public void sleepTrackerDetectedVoice(SleepTrackerTimeStamp timeStamp, int voiceType, int voiceScore) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15881, this, timeStamp, voiceType, voiceScore);
    }

    public void sleepTrackerDetectedVoice(SleepVoiceEvent[] voices) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15884, this, new Object[]{voices});
    }

    /**
     * Both readings arrive together as floats, so a caller gets the calibrated and uncalibrated dB
     * values from the same call.
     */
    public void sleepTrackerEnvironmentNoiseDB(float environmentNoiseDB, float environmentNoiseUncalibratedDB) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15883, this, environmentNoiseDB, environmentNoiseUncalibratedDB);
    }

    public void sleepTrackerFallAsleepTimestamp(float fallAsleepTimestamp) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15878, this, fallAsleepTimestamp);
    }

    public void sleepTrackerNewAudioFileFinished(SleepTrackerAudioClip clip) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15877, this, clip);
    }

    public void sleepTrackerSoundCaptureStarted() {
        // With no arguments of its own, it passes null in the slot where the other methods put
        // their first argument.
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15880, this, null);
    }

    public void sleepTrackerSoundDataForDraw(float[] rawData) {
        // A float[] is not an Object[], so the wrapping here only keeps the call in the same
        // single-argument form as the other array events.
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15879, this, new Object[]{rawData});
    }

    public void sleepTrackerStatistics(SleepTrackerStatistics statistics) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15874, this, statistics);
    }

    public void sleepTrackerTestFinished(float testResult) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15873, this, testResult);
    }

    public void sleepTrackerWaveShapeData(int dataLength) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15876, this, dataLength);
    }

    /**
     * Receives a built TrackerReport object, whereas the all-night and backup report methods above
     * receive JSON strings.
     */
    public void trackerReportFinished(TrackerReport report) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15875, this, report);
    }
}
