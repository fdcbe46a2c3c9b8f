/*
 * A begin and end time held as floats; SnoreStruct wraps one per clip, while SleepStage stores its
 * own times as doubles.
 */
package com.seltalor.audio.sleeptracker;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

public class TsStruct {

    public float beginTs;

    public float endTs;

    @Override
    public String toString() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15911, this, null);
    }
}
