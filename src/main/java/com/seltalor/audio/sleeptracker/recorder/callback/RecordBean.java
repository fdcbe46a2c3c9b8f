/*
 * Mutable record of one recording session: the all-night clip, an SDK sleep timestamp, start and
 * stop times as longs, and voice clips, all package-private with zero or null defaults. fromJson
 * and toJson pass through the dispatcher, and SleepRecordManager.getCacheRecordBean returns this
 * type.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

class RecordBean {
    SleepTrackerAudioClip allNightAudioClip = null;
    double sdkSleepTs = 0.0d;
    long startRecordTime = 0;
    long stopRecordTime = 0;
    SleepTrackerAudioClip[] outVoiceClips = null;

    RecordBean() {
    }

    static RecordBean fromJson(String jsonStr) {
        return (RecordBean) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15902, null, jsonStr);
    }

    String toJson() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15901, this, null);
    }
}
