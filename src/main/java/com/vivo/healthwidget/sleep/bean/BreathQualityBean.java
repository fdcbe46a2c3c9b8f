/*
 * Carries one sleep-breathing summary: a risk level of the library type OsahsRiskLevel, a per-hour
 * event rate as a float, snore duration, an event count, and two TimeRegin lists for snore and
 * event periods. It is a plain mutable holder; the constructors and setters store whatever they
 * are given, with no range or null checks.
 */
package com.vivo.healthwidget.sleep.bean;

import com.seltalor.audio.sleeptracker.OsahsRiskLevel;

import java.util.List;

/**
 * 睡眠呼吸质量
 */
public class BreathQualityBean {
   /**
    * Null until set.
    */
   private OsahsRiskLevel osahsRiskLevel;
    /**
     * 每小时疑似呼吸暂停次数
     */
    private float osahsCountPerHour;
    /**
     * Kept as an int, while the per-hour rate above is a float, so a rate such as 2.5 keeps its
     * fraction here.
     */
    private int snoreDuration;
    private int osahsCount;
    /**
     * Both lists hold TimeRegin entries; SleepBean keeps the same data as SnoreTimeRegin lists, so
     * moving values between the two beans needs a conversion.
     */
    private List<TimeRegin> snoreSleepList;
    private List<TimeRegin> osahsSleepList;

    /**
     * BreathQualityBean
     *
     */
    public BreathQualityBean() {

    }

    /**
     * Nothing ties this count to the size of the event list or to the per-hour rate; each is set
     * on its own.
     */
    public int getOsahsCount() {
        return osahsCount;
    }

    public float getOsahsCountPerHour() {
        return osahsCountPerHour;
    }

    public OsahsRiskLevel getOsahsRiskLevel() {
        return osahsRiskLevel;
    }

    public List<TimeRegin> getOsahsSleepList() {
        return osahsSleepList;
    }

    public int getSnoreDuration() {
        return snoreDuration;
    }

    public List<TimeRegin> getSnoreSleepList() {
        return snoreSleepList;
    }

    public void setOsahsCount(int osahsCount) {
        this.osahsCount = osahsCount;
    }

    public void setOsahsCountPerHour(float osahsCountPerHour) {
        this.osahsCountPerHour = osahsCountPerHour;
    }

    public void setOsahsRiskLevel(OsahsRiskLevel osahsRiskLevel) {
        this.osahsRiskLevel = osahsRiskLevel;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through this bean.
     */
    public void setOsahsSleepList(List<TimeRegin> osahsSleepList) {
        this.osahsSleepList = osahsSleepList;
    }

    public void setSnoreDuration(int snoreDuration) {
        this.snoreDuration = snoreDuration;
    }

    /**
     * Same reference rule as the event list.
     */
    public void setSnoreSleepList(List<TimeRegin> snoreSleepList) {
        this.snoreSleepList = snoreSleepList;
    }

    @Override
    public String toString() {
        // Lists are printed through their own toString and null fields print as "null", so a long
        // night can make one very long log line.
        return "BreathQualityBean{"
                + "osahsRiskLevel=" + osahsRiskLevel
                + ", osahsCountPerHour=" + osahsCountPerHour
                + ", snoreDuration=" + snoreDuration
                + ", osahsCount=" + osahsCount
                + ", snoreSleepList=" + snoreSleepList
                + ", osahsSleepList=" + osahsSleepList
                + '}';
    }

    /**
     * BreathQualityBean
     *
     * @param osahsRiskLevel osahsRiskLevel
     * @param osahsCountPerHour osahsCountPerHour
     * @param snoreDuration snoreDuration
     * @param osahsCount osahsCount
     * @param snoreSleepList snoreSleepList
     * @param osahsSleepList osahsSleepList
     */
    public BreathQualityBean(OsahsRiskLevel osahsRiskLevel, float osahsCountPerHour,
                             int snoreDuration, int osahsCount,
                             List<TimeRegin> snoreSleepList, List<TimeRegin> osahsSleepList) {
        // Each argument goes straight into its field; the two lists keep the caller's references.
        this.osahsRiskLevel = osahsRiskLevel;
        this.osahsCountPerHour = osahsCountPerHour;
        this.snoreDuration = snoreDuration;
        this.osahsCount = osahsCount;
        this.snoreSleepList = snoreSleepList;
        this.osahsSleepList = osahsSleepList;
    }
}
