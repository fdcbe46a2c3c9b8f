/*
 * One sleep-stage span from beginTs to endTs, built from an int stage code; getVIVOSleepStage
 * returns arrays of it.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

class SleepStageInside {
    public double beginTs;
    public double endTs;
    public SLEEP_STAGE event;

    public enum SLEEP_STAGE {
        AWAKE(0),
        LIGHTSLEEP(1),
        DEEPSLEEP(2);
        
        private int value;

        private SLEEP_STAGE(int _value) {
            this.value = _value;
        }

        public int value() {
            return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.I(-15983, this, null);
        }
    }

    public SleepStageInside(int stage, double bTs, double eTs) {
        // Maps 0, 1 and 2 to AWAKE, LIGHTSLEEP and DEEPSLEEP.
        switch (stage) {
            case 0:
                this.event = SLEEP_STAGE.AWAKE;
                break;
            case 1:
                this.event = SLEEP_STAGE.LIGHTSLEEP;
                break;
            case 2:
                this.event = SLEEP_STAGE.DEEPSLEEP;
                break;
            // Any other code, for example -1 or 3, also becomes AWAKE, so afterwards an unknown
            // code cannot be told apart from a real 0.
            default:
                this.event = SLEEP_STAGE.AWAKE;
                break;
        }
        // The bounds are stored as given, with no check that bTs is less than eTs.
        this.beginTs = bTs;
        this.endTs = eTs;
    }
}
