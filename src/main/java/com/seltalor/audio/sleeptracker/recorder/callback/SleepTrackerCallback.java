package com.seltalor.audio.sleeptracker.recorder.callback;

import com.seltalor.audio.sleeptracker.TrackerReport;

/**
 * The caller's side of a tracking session started by SleepTrackerManager.start: it receives the
 * whole night's report once the session has stopped.
 */
public interface SleepTrackerCallback {
    void trackerReportFinished(TrackerReport report);
}
