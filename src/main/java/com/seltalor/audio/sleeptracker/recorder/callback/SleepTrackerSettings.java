/*
 * Mutable holder of tracker settings with defaults; audioFileDuration defaults to 60 * 60 = 3600.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

class SleepTrackerSettings {
    public int audioFileDuration = 60 * 60;
    public String audioDir = "";
    public int featureSliceCount = 5;
    public boolean readPcmTest = false;
    public String modelPath = "";
}
