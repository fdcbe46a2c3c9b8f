/*
 * Entry point of the sleep tracker. It holds sensor handles, a native utility, report and audio
 * clip state, and recording times, and it exposes start, stop, test, backup and lifecycle calls.
 * Every method body forwards its receiver and arguments to the dispatcher under its own negative
 * key. It uses V for void results, Z for boolean results and L for object results, which are then
 * cast. Static methods pass null as the receiver, and methods with no arguments pass a single null
 * argument.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

import java.util.Date;

// 各方法的实现由加固SDK在运行时按编号分发
public class SleepTrackerManager {
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener sleepSensorListener;
    /**
     * Starts at 0, so until it is updated it holds no real reading. SensorEvent timestamps are
     * also in nanoseconds.
     */
    private long gyroLastChangedTimestampNanos = 0;
    /**
     * 500,000,000 ns is 0.5 s. The value fits in an int because the int limit is about 2.1
     * billion.
     */
    private final int sensorChangedIntervalNanos = 500000000;

    /**
     * Starts null. getInstance never reads this field in Java; it returns whatever the dispatcher
     * gives back.
     */
    private static SleepTrackerManager instance = null;

    /**
     * Static, so the dispatcher gets null as the receiver. A result of any other type would throw
     * ClassCastException at the cast, while null passes the cast unchanged.
     */
    public static SleepTrackerManager getInstance() {
        return (SleepTrackerManager) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15969,
                null, null);
    }

    public void switchLog(boolean on) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15987, this, on);
    }

    private String createNextTempReportPath() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15970, this, null);
    }

    private String[] getTempReportDirList() {
        return (String[]) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15972, this,
                null);
    }

    /**
     * 将assets/raw中的模型文件拷贝到私有目录
     */
    private boolean copyModelFileFromAssetRawToPrivateDir(Context context, String modelName) {
        return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.Z(-15975, this, context,
                modelName);
    }

    private boolean initSensors(Context context) {
        return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.Z(-15971, this, context);
    }

    private void releaseSensors() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15998, this, null);
    }

    /**
     * 启动陀螺仪监测
     */
    private void startMonitorGyro() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15997, this, null);
    }

    /**
     * 停止陀螺仪监测
     */
    private void stopMonitorGyro() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-16000, this, null);
    }

    /**
     * Final and created once per manager, so every call on the same manager shares one native
     * utility.
     */
    final JavaNativeUtil trackerUtil = new JavaNativeUtil();
    /**
     * Starts as empty strings rather than null, so reading these before any report or gyro data
     * arrives gives "" and not null.
     */
    String backupReport = "";
    String gyroRecordStr = "";
    /**
     * Both start null, so code that reads them must handle the case where no clip exists yet.
     */
    SleepTrackerAudioClip allNightAudioClip = null;
    SleepTrackerAudioClip[] outVoiceClips = null;
    /**
     * The Date fields and the test paths are null until they are assigned.
     */
    Date startRecordTime;
    Date stopRecordTime;
    String testAACPath;
    String gyroFilePath;

    public void initSleepTrackerManager(Context context, String appName) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15993, this, context, appName);
    }

    public void readyToReboot() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15995, this, null);
    }

    public boolean isContinueEnabled() {
        return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.Z(-15996, this, null);
    }

    /**
     * Paired with stop, which takes the same isFromUser flag. Both return the dispatcher's boolean
     * result unchanged.
     */
    public boolean start(Context context, boolean isFromUser, SleepTrackerCallback sleepTrackCallback) {
        return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.Z(-15991, this, context,
                isFromUser, sleepTrackCallback);
    }

    public void releaseSleepTrackerManager() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15990, this, null);
    }

    public void setKeepBackupDirs(boolean enable) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15992, this, enable);
    }

    /**
     * Returns nothing, so a backup report reaches the caller only through backupReportCallback.
     */
    public void getBackupReport(final boolean allNightAac, final BackupReportCallback backupReportCallback) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15999, this, allNightAac,
                backupReportCallback);
    }

    public Date getLastBackupDate() {
        return (Date) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15994, this, null);
    }

    void sdkLogD(String content) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15989, this, content);
    }

    /**
     * Takes an audio path and a gyro file path where start takes isFromUser. The matching stopTest
     * is package-private and takes a double duration.
     */
    public boolean startTest(Context context, SleepTrackerCallback sleepTrackCallback, String testAACPath, String gyroFilePath) {
        return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.Z(-15986, this, context,
                sleepTrackCallback, testAACPath, gyroFilePath);
    }

    void stopTest(double duration) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15988, this, duration);
    }

    public boolean stop(Context context, boolean isFromUser) {
        return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.Z(-15985, this, context,
                isFromUser);
    }
}
