/*
 * Keeps a process-wide instance in the static mManager field, reached through getInstance, and a
 * Timer field with an inner RecordTask that can be scheduled on it. The names of the gyro, record
 * and report backup files are fixed constants. getCacheGyroStr, getCacheRecordBean and
 * getCacheBackupReport return a String, a RecordBean and a String. Every method body, including
 * RecordTask.run and access$100, forwards to the dispatcher under its own key.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

import java.util.Timer;
import java.util.TimerTask;

class SleepRecordManager {
    private static final String FILE_BACKUP_GYRO = "gyro.txt";
    private static final String FILE_BACKUP_RECORD = "record.txt";
    private static final String FILE_BACKUP_REPORT = "report.txt";
    private static final String TAG = "SleepRecordManager";
    private static SleepRecordManager mManager;
    /**
     * Public, static and non-final, so an assignment from anywhere changes it for the whole
     * process.
     */
    public static long priorTime = 600000;
    /**
     * Starts null. A java.util.Timer runs its scheduled tasks one after another on its single
     * background thread, and it cannot be reused after it has been cancelled.
     */
    private Timer mTimer = null;

    /**
     * A TimerTask instance can be scheduled only once, and scheduling it again throws
     * IllegalStateException, so each new scheduling needs a fresh RecordTask.
     */
    private class RecordTask extends TimerTask {
        private RecordTask() {
        }

        public void run() {
            A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15904, this, null);
        }
    }

    /**
     * Private, so instances can only be created inside this class, for example by getInstance.
     */
    private SleepRecordManager() {
    }

    // Accessor kept under its fixed name for callers that resolve it by name.
    static void access$100(SleepRecordManager manager) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15903, null, manager);
    }

    public static SleepRecordManager getInstance() {
        return (SleepRecordManager) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15898, null, null);
    }

    private void recordData() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15897, this, null);
    }

    public void deleteBackupCacheFile() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15900, this, null);
    }

    public String getCacheBackupReport() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15899, this, null);
    }

    public String getCacheGyroStr() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15894, this, null);
    }

    public RecordBean getCacheRecordBean() {
        return (RecordBean) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15893, this, null);
    }

    public void initBackupDir() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15896, this, null);
    }

    public void onRecordOnceImmediately() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15895, this, null);
    }

    public void onStartRecord() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15890, this, null);
    }

    public void onStopRecord() {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15889, this, null);
    }
}
