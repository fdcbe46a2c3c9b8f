/*
 * Pairs an audio file path with the time span it covers, held in its own SleepTrackerTimeStamp;
 * fromJson and toJson pass through the dispatcher.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

class SleepTrackerAudioClip {
    public String filepath = "";
    /**
     * Each instance gets its own timestamp object before either constructor body runs, so both
     * constructors write beginTs and endTs into it with no null check.
     */
    public SleepTrackerTimeStamp ts = new SleepTrackerTimeStamp(0.0d, 0.0d);

    static SleepTrackerAudioClip fromJson(String jsonStr) {
        return (SleepTrackerAudioClip) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15978, null, jsonStr);
    }

    String toJson() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15977, this, null);
    }

    public SleepTrackerAudioClip(String _filepath, double _beginTs, double _endTs) {
        this.filepath = _filepath;
        this.ts.beginTs = _beginTs;
        this.ts.endTs = _endTs;
    }

    /**
     * Sets only the time span and leaves filepath at its initial value.
     */
    public SleepTrackerAudioClip(double _beginTs, double _endTs) {
        this.ts.beginTs = _beginTs;
        this.ts.endTs = _endTs;
    }
}
