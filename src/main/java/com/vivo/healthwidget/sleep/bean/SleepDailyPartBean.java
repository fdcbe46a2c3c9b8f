/*
 * Carries one day's sleep summary on top of the fields inherited from SleepBean: a date string, a
 * timestamp and several duration totals, each read and written through plain accessors with no
 * checks or derived values. Nothing here ties the parts to the totals, so whoever fills the bean
 * decides whether the deep, light, awake and rapid-eye-movement durations add up to totalDuration
 * or nightSleepTotal. toString prints the inherited record first and the daily fields after it,
 * and is the one place the two layers meet.
 */
package com.vivo.healthwidget.sleep.bean;

public class SleepDailyPartBean extends SleepBean {

    /**
     * Kept exactly as given: no format is parsed or enforced, and it stays null if setDate is
     * never called.
     */
    private String date;
    private long timestamp;
    private long totalDuration;
    /**
     * Held separately from totalDuration, so the two can differ; nothing here computes one from
     * the other.
     */
    private long charViewTotalDuration;
    private long nightSleepTotal;
    private long deepSleepDuration;
    private long lightSleepDuration;
    private long awakeDuration;
    private long rapidEyeMovementDuration;
    /**
     * Every long field starts at 0 until set, so an unfilled bean reads as zero duration rather
     * than as missing.
     */
    private long napTotal;

    public long getAwakeDuration() {
        return awakeDuration;
    }

    public long getCharViewTotalDuration() {
        return charViewTotalDuration;
    }

    public String getDate() {
        return date;
    }

    public long getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public long getLightSleepDuration() {
        return lightSleepDuration;
    }

    public long getNapTotal() {
        return napTotal;
    }

    public long getNightSleepTotal() {
        return nightSleepTotal;
    }

    public long getRapidEyeMovementDuration() {
        return rapidEyeMovementDuration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * Setters store the value as passed; negative values are accepted unchanged.
     */
    public void setAwakeDuration(long awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public void setCharViewTotalDuration(long charViewTotalDuration) {
        this.charViewTotalDuration = charViewTotalDuration;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeepSleepDuration(long deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public void setLightSleepDuration(long lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public void setNapTotal(long napTotal) {
        this.napTotal = napTotal;
    }

    public void setNightSleepTotal(long nightSleepTotal) {
        this.nightSleepTotal = nightSleepTotal;
    }

    public void setRapidEyeMovementDuration(long rapidEyeMovementDuration) {
        this.rapidEyeMovementDuration = rapidEyeMovementDuration;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Override
    public String toString() {
        // Reads the SleepBean fields directly, so they must stay visible to subclasses. String
        // concatenation turns a null date into date='null' and a null list into the text null
        // rather than throwing.
        return "SleepDailyPartBean{" +
                "uuid='" + uuid + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", enterTime=" + enterTime +
                ", exitTime=" + exitTime +
                ", score=" + score +
                ", insight=" + insight +
                ", feedback=" + feedback +
                ", enterBodyResources=" + enterBodyResources +
                ", exitBodyResources=" + exitBodyResources +
                ", lightSleepTime=" + lightSleepTime +
                ", lightSleepList=" + lightSleepList +
                ", deepSleepTime=" + deepSleepTime +
                ", deepSleepList=" + deepSleepList +
                ", remSleepTime=" + remSleepTime +
                ", remSleepList=" + remSleepList +
                ", awakeSleepTime=" + awakeSleepTime +
                ", awakeSleepList=" + awakeSleepList +
                ", sleepBreathingQuality=" + sleepBreathingQuality +
                ", deepSleepContinuity=" + deepSleepContinuity +
                ", sleepBreathingTimes=" + sleepBreathingTimes +
                ", watchGeneration=" + watchGeneration +
                ", isUploaded=" + isUploaded +
                ", snoreSleepList=" + snoreSleepList +
                ", apnoeaSleepList=" + apnoeaSleepList +
                ", breathBreakingRiskLevel=" + breathBreakingRiskLevel +
                ", breathBreakingPerHour=" + breathBreakingPerHour +
                ", snoreDuration=" + snoreDuration +
                ", date='" + date + '\'' +
                ", timestamp=" + timestamp +
                ", totalDuration=" + totalDuration +
                ", charViewTotalDuration=" + charViewTotalDuration +
                ", nightSleepTotal=" + nightSleepTotal +
                ", deepSleepDuration=" + deepSleepDuration +
                ", lightSleepDuration=" + lightSleepDuration +
                ", awakeDuration=" + awakeDuration +
                ", rapidEyeMovementDuration=" + rapidEyeMovementDuration +
                ", napTotal=" + napTotal +
                '}';
    }
}
