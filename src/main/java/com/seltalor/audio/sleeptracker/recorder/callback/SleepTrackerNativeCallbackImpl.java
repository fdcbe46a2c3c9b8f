/*
 * Implements the callback contract by storing the manager and the app-facing SleepTrackerCallback
 * given at construction. Each callback then forwards itself and its arguments to its own
 * dispatcher key.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;
import com.seltalor.audio.sleeptracker.TrackerReport;

class SleepTrackerNativeCallbackImpl implements SleepTrackerNativeCallback {
    /**
     * Both fields start null and are overwritten in the constructor. The constructor does no null
     * check, so a null manager or callback is kept as given.
     */
    private SleepTrackerManager sleepTrackerManager = null;
    private SleepTrackerCallback sleepTrackerCallback = null;

    public SleepTrackerNativeCallbackImpl(SleepTrackerManager manager, SleepTrackerCallback callback) {
        sleepTrackerManager = manager;
        sleepTrackerCallback = callback;
    }

    @Override
    public void sleepTrackerAllNightReport(String jsonStr) {
        // The whole-night and backup report callbacks both take JSON text, but their keys, -15950
        // and -15949, differ, so the two kinds of report go to separate entries.
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15950, this, jsonStr);
    }

    @Override
    public void sleepTrackerBackupReport(String jsonStr) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15949, this, jsonStr);
    }

    @Override
    public void sleepTrackerClipForShowToUser(SleepTrackerAudioClip[] allNightInVoiceClips, SleepTrackerAudioClip[] allNightSnoreClips, SleepTrackerAudioClip[] backupReportClips) {
        // The three clip arrays are passed on as the same references and in the same order that
        // the interface declares them.
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15952, this, allNightInVoiceClips,
                allNightSnoreClips, backupReportClips);
    }

    @Override
    public void sleepTrackerNewAudioFileFinished(SleepTrackerAudioClip clip) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15951, this, clip);
    }

    @Override
    public void sleepTrackerTestFinished(float record_time) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15946, this, record_time);
    }

    @Override
    public void trackerReportFinished(TrackerReport report) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15945, this, report);
    }
}
