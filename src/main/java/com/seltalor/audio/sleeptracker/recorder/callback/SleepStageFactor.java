/*
 * Pairs one event (apnea, light gyroscope movement or dream talk) with a timestamp; getSleepCurve
 * takes arrays of it.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

class SleepStageFactor {
    public SLEEP_STAGE_FACTOR event;
    public double timestamp;

    public enum SLEEP_STAGE_FACTOR {
        /**
         * The codes 0, 1 and 2 follow declaration order, so each one equals its constant's
         * ordinal().
         */
        APNEA(0),
        GYROSCOPE_LIGHT_MOVEMENT(1),
        DREAM_TALK(2);
        
        private int value;

        private SLEEP_STAGE_FACTOR(int _value) {
            this.value = _value;
        }

        public int value() {
            return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.I(-15982, this, null);
        }
    }

    public SleepStageFactor(SLEEP_STAGE_FACTOR event, double timestamp) {
        this.event = event;
        this.timestamp = timestamp;
    }
}
