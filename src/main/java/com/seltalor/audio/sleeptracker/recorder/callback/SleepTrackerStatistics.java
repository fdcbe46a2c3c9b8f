/*
 * Plain value object for one night's tracker statistics. It has eleven int durations and counts
 * plus one float score, all public and mutable, and the constructor fills them all.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

class SleepTrackerStatistics {
    /**
     * 总时长
     */
    public int allNightDuration;

    /**
     * 安静时存储时长
     */
    public int quietDuration;
    /**
     * 普通时存储时长
     */
    public int lightDuration;
    /**
     * 大声时存储时长
     */
    public int loudDuration;
    /**
     * 传说时存储时长
     */
    public int epicDuration;
    /**
     * 总打呼噜时长
     */
    public int snoreDuration;
    /**
     * 安静时打呼噜时长
     */
    public int snoreQuietDuration;

    /**
     * 普通时打呼噜时长
     */
    public int snoreLightDuration;
    /**
     * 大声时打呼噜时长
     */
    public int snoreLoudDuration;
    /**
     * 传说时打呼噜时长
     */
    public int snoreEpicDuration;
    /**
     * 打鼾次数
     */
    public int snoreCount;
    /**
     * 平均打鼾程度
     */
    public float snoreScore;

    /**
     * Arguments are assigned by position. Eleven of them are int, so swapping two of them still
     * compiles but silently stores values in the wrong fields. Callers must follow the parameter
     * order exactly.
     */
    public SleepTrackerStatistics(int allNightDuration, int quietDuration, int lightDuration, int loudDuration,
                                  int epicDuration, int snoreDuration, int snoreQuietDuration, int snoreLightDuration,
                                  int snoreLoudDuration, int snoreEpicDuration, int snoreCount, float snoreScore) {
        this.allNightDuration = allNightDuration;
        this.quietDuration = quietDuration;
        this.lightDuration = lightDuration;
        this.loudDuration = loudDuration;
        this.epicDuration = epicDuration;
        this.snoreDuration = snoreDuration;
        this.snoreQuietDuration = snoreQuietDuration;
        this.snoreLightDuration = snoreLightDuration;
        this.snoreLoudDuration = snoreLoudDuration;
        this.snoreEpicDuration = snoreEpicDuration;
        this.snoreCount = snoreCount;
        this.snoreScore = snoreScore;
    }
}
