/*
 * Holder of session timestamps; with no constructor, every double starts at 0.0 and wakeUpTimeList
 * at null.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

class SleepActionTimeStamp {
    public double startRecordTime;
    public double stopRecordTime;
    public double startFirstAsleep;
    public double firstAsleep;
    public double curSleepTimestamp;
    public double lastSleepTimestamp;
    public double getoffBedTime;
    public double[] wakeUpTimeList;
}
