/*
 * Pairs a time span with a clip path; TrackerReport keeps separate lists of these for snore clips
 * and suspected apnea clips.
 */
package com.seltalor.audio.sleeptracker;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

public class SnoreStruct {

    public TsStruct ts;

    public String clipPath;

    /**
     * Leaves ts and clipPath null, so ts must be assigned before its times are read.
     */
    public SnoreStruct() {

    }

    public SnoreStruct(float beginTs, float endTs, String clipPath) {
        // Each call allocates its own TsStruct for the given float times.
        ts = new TsStruct();
        ts.beginTs = beginTs;
        ts.endTs = endTs;

        this.clipPath = clipPath;
    }

    @Override
    public String toString() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15913, this, null);
    }
}
