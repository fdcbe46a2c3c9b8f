/*
 * Begin and end of a time span as doubles. JSON conversion in both directions goes to dispatcher
 * keys.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

class SleepTrackerTimeStamp {
    public double beginTs;
    public double endTs;

    public SleepTrackerTimeStamp(double begin, double end) {
        beginTs = begin;
        endTs = end;
    }

    /**
     * Static, so null is passed as the receiver, and the result is cast to SleepTrackerTimeStamp.
     */
    static SleepTrackerTimeStamp fromJson(String jsonStr) {
        return (SleepTrackerTimeStamp) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15948,
                null, jsonStr);
    }

    String toJson() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15947, this, null);
    }
}
