/*
 * Parameter set for JavaNativeUtil.getSleepCurve: per-stage means, random spreads, transition
 * windows, spindle settings and a sample resolution, all public doubles a caller may overwrite
 * after construction.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

class SleepCurveParamSettings {
    public double awakeMean;
    public double awakeRandomMax = 0.0d;
    public double deepSleepMean;
    public double deepSleepRandomMax;
    public double deepToLightSleepRandomMax;
    public double deepToLightSleepRandomMin;
    public double lightSleepMean;
    public double lightSleepRandomMax;
    public double lightToDeepSleepRandomMax;
    public double lightToDeepSleepRandomMin;
    public double remMean;
    public double remMeanRandomMax;
    /**
     * Only this field keeps its initialiser value through construction, since the constructor
     * never touches it.
     */
    public double samplerResolution = 60.0d;
    public double spindleRandomMax;
    public double spindleSpan;

    public SleepCurveParamSettings() {
        // Field initialisers run before this body, so awakeRandomMax reads 0.0 and
        // spindleRandomMax ends up 0.0.
        this.lightSleepRandomMax = 0.1d;
        this.deepSleepRandomMax = 0.1d;
        this.remMeanRandomMax = 0.075d;
        this.spindleRandomMax = this.awakeRandomMax;
        this.spindleSpan = 20.0d;
        // The four means rise in order: deep 0.15, light 0.6, REM 0.825, awake 1.0.
        this.lightSleepMean = 0.6d;
        this.deepSleepMean = 0.15d;
        this.awakeMean = 1.0d;
        this.remMean = 0.825d;
        // Both transition windows use the same bounds, 2700 to 3300, which gives a width of 600
        // around a midpoint of 3000.
        this.deepToLightSleepRandomMin = 2700.0d;
        this.deepToLightSleepRandomMax = 3300.0d;
        this.lightToDeepSleepRandomMin = 2700.0d;
        this.lightToDeepSleepRandomMax = 3300.0d;
    }
}
