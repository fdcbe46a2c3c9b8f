/*
 * One labelled span of the night, with double begin and end times; TrackerReport keeps a list of
 * these.
 */
package com.seltalor.audio.sleeptracker;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

public class SleepStage
{

	public double beginTs;
    public double endTs;

    public Stage event;

    public enum Stage {

        AWAKE, LIGHTSLEEP, DEEPSLEEP

    }

    @Override
    public String toString() {
        // The null goes through as the varargs array itself, not as a one-element array.
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15914, this, null);
    }
}
