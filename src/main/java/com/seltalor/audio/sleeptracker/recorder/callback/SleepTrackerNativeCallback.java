/*
 * Callback contract for tracker results: whole-night and backup reports as JSON strings, clip
 * arrays for display, newly finished audio clips, test completion time and a TrackerReport object.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.seltalor.audio.sleeptracker.TrackerReport;

interface SleepTrackerNativeCallback {
    // 整晚报告
    void sleepTrackerAllNightReport(String jsonStr);

    // 中间备份报告
    void sleepTrackerBackupReport(String jsonStr);

    // 展示列表
    void sleepTrackerClipForShowToUser(SleepTrackerAudioClip[] allNightInVoiceClips, SleepTrackerAudioClip[] allNightSnoreClips, SleepTrackerAudioClip[] backupReportClips);

    // 新生成的分片
    void sleepTrackerNewAudioFileFinished(SleepTrackerAudioClip clip);

    void sleepTrackerTestFinished(float record_time);

    void trackerReportFinished(TrackerReport report);
}
