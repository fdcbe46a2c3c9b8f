package com.seltalor.audio.sleeptracker.recorder.callback;

import com.seltalor.audio.sleeptracker.TrackerReport;

/**
 * Receives the report that SleepTrackerManager.getBackupReport builds from an unfinished session's
 * backup.
 */
public interface BackupReportCallback {
    void backupReportFinished(TrackerReport report);
}
