/*
 * Holds one sleep-monitoring record as a mutable bean: identity, device, start and end times,
 * score, insight and feedback values, per-stage totals alongside TimeRegin lists for light, deep,
 * REM and awake periods, breathing figures, and SnoreTimeRegin lists for snore and apnoea events.
 * Fields are protected, so subclasses can read and write them directly without the setters. The
 * no-argument constructor leaves numbers at zero, strings and lists null, isUploaded false and
 * watchGeneration at 1, while the full constructor sets every field from its arguments. Nothing
 * ties a stage total to its list, so whoever fills the bean must keep them in step.
 */
package com.vivo.healthwidget.sleep.bean;

import java.util.List;

/**
 * 睡眠监测Bean类
 */
public class SleepBean {
    /**
     * uuid
     */
    protected String uuid;
    /**
     * 配对的手表生成的sn
     */
    protected String deviceId;
    /**
     * 进入睡眠的起始时间
     */
    protected long enterTime;
    /**
     * 睡眠监测的结束时间
     */
    protected long exitTime;
    /**
     * 睡眠分数
     */
    protected int score;
    /**
     * 睡眠洞察内容
     */
    protected int insight;
    /**
     * 睡眠洞察反馈
     */
    protected int feedback;
    /**
     * 睡眠进入身体资源阈值
     */
    protected int enterBodyResources;
    /**
     * 睡眠退出身体资源阈值
     */
    protected int exitBodyResources;
    /**
     * 睡眠阶段：浅睡时长
     */
    protected int lightSleepTime;
    /**
     * 睡眠阶段：浅睡时长列表
     */
    protected List<TimeRegin> lightSleepList;
    /**
     * 睡眠阶段：深睡时长
     */
    protected int deepSleepTime;
    /**
     * 睡眠阶段：深睡时长列表
     */
    protected List<TimeRegin> deepSleepList;
    /**
     * 睡眠阶段：REM睡眠时长
     */
    protected int remSleepTime;
    /**
     * 睡眠阶段：REM睡眠时长列表
     */
    protected List<TimeRegin> remSleepList;
    /**
     * 睡眠阶段：醒来时长
     */
    protected int awakeSleepTime;
    /**
     * 睡眠阶段：醒来时长列表
     */
    protected List<TimeRegin> awakeSleepList;
    /**
     * 睡眠呼吸质量
     */
    protected int sleepBreathingQuality;
    /**
     * 深睡连续性
     */
    protected int deepSleepContinuity;
    /**
     * 睡眠呼吸次数
     */
    protected int sleepBreathingTimes;
    /**
     * 手表的代数，默认为1
     */
    protected int watchGeneration = 1;
    /**
     * 是否已上传云端
     */
    protected boolean isUploaded;
    /**
     * 睡眠打鼾的时间列表
     */
    protected List<SnoreTimeRegin> snoreSleepList;
    /**
     * 睡眠呼吸暂停可能事件的时间列表
     */
    protected List<SnoreTimeRegin> apnoeaSleepList;
    /**
     * 睡眠呼吸暂停风险等级
     */
    protected int breathBreakingRiskLevel;
    /**
     * 每小时呼吸暂停事件次数
     */
    protected int breathBreakingPerHour;
    /**
     * 睡眠打鼾时长
     */
    protected int snoreDuration;

    /**
     * 默认构造函数
     */
    public SleepBean() {
    }

    /**
     * 构造函数
     *
     * @param uuid uuid
     * @param deviceId deviceId
     * @param enterTime enterTime
     * @param exitTime exitTime
     * @param score score
     * @param insight insight
     * @param feedback feedback
     * @param enterBodyResources enterBodyResources
     * @param exitBodyResources exitBodyResources
     * @param lightSleepTime lightSleepTime
     * @param lightSleepList lightSleepList
     * @param deepSleepTime deepSleepTime
     * @param deepSleepList deepSleepList
     * @param remSleepTime remSleepTime
     * @param remSleepList remSleepList
     * @param awakeSleepTime awakeSleepTime
     * @param awakeSleepList awakeSleepList
     * @param sleepBreathingQuality sleepBreathingQuality
     * @param deepSleepContinuity deepSleepContinuity
     * @param sleepBreathingTimes sleepBreathingTimes
     * @param watchGeneration watchGeneration
     * @param isUploaded isUploaded
     * @param snoreSleepList snoreSleepList
     * @param apnoeaSleepList apnoeaSleepList
     * @param breathBreakingRiskLevel breathBreakingRiskLevel
     * @param breathBreakingPerHour breathBreakingPerHour
     * @param snoreDuration snoreDuration
     */
    public SleepBean(String uuid,
                      String deviceId,
                      long enterTime,
                      long exitTime,
                      int score,
                      int insight,
                      int feedback,
                      int enterBodyResources,
                      int exitBodyResources,
                      int lightSleepTime,
                      List<TimeRegin> lightSleepList,
                      int deepSleepTime,
                      List<TimeRegin> deepSleepList,
                      int remSleepTime,
                      List<TimeRegin> remSleepList,
                      int awakeSleepTime,
                      List<TimeRegin> awakeSleepList,
                      int sleepBreathingQuality,
                      int deepSleepContinuity,
                      int sleepBreathingTimes,
                      int watchGeneration,
                      boolean isUploaded,
                      List<SnoreTimeRegin> snoreSleepList,
                      List<SnoreTimeRegin> apnoeaSleepList,
                      int breathBreakingRiskLevel,
                      int breathBreakingPerHour,
                      int snoreDuration) {
        // Arguments are assigned one-to-one in declaration order; no value is checked or derived.
        this.uuid = uuid;
        this.deviceId = deviceId;
        this.enterTime = enterTime;
        // No ordering is enforced, so an exitTime earlier than enterTime is stored as given.
        this.exitTime = exitTime;
        this.score = score;
        this.insight = insight;
        this.feedback = feedback;
        this.enterBodyResources = enterBodyResources;
        this.exitBodyResources = exitBodyResources;
        this.lightSleepTime = lightSleepTime;
        // Like every list argument here, the reference is kept rather than copied, so the caller
        // and this bean share the same list.
        this.lightSleepList = lightSleepList;
        this.deepSleepTime = deepSleepTime;
        this.deepSleepList = deepSleepList;
        this.remSleepTime = remSleepTime;
        this.remSleepList = remSleepList;
        this.awakeSleepTime = awakeSleepTime;
        this.awakeSleepList = awakeSleepList;
        this.sleepBreathingQuality = sleepBreathingQuality;
        this.deepSleepContinuity = deepSleepContinuity;
        this.sleepBreathingTimes = sleepBreathingTimes;
        // Replaces the field default of 1 with the argument, so passing 0 stores 0 rather than
        // falling back to 1.
        this.watchGeneration = watchGeneration;
        this.isUploaded = isUploaded;
        // Snore and apnoea lists use SnoreTimeRegin, unlike the stage lists, which use TimeRegin.
        this.snoreSleepList = snoreSleepList;
        this.apnoeaSleepList = apnoeaSleepList;
        // Both breathing figures are ints here, whereas BreathQualityBean keeps the level as
        // OsahsRiskLevel and the per-hour rate as a float; a rate of 2.7 must be rounded or cut to
        // fit.
        this.breathBreakingRiskLevel = breathBreakingRiskLevel;
        this.breathBreakingPerHour = breathBreakingPerHour;
        this.snoreDuration = snoreDuration;
    }

    /**
     * Returns the stored reference itself, which is null on a bean built with the no-argument
     * constructor and never given a list.
     */
    public List<SnoreTimeRegin> getApnoeaSleepList() {
        return apnoeaSleepList;
    }

    public List<TimeRegin> getAwakeSleepList() {
        return awakeSleepList;
    }

    /**
     * Read independently of the awake list; the two can disagree if only one was set.
     */
    public int getAwakeSleepTime() {
        return awakeSleepTime;
    }

    /**
     * Holds a whole number, so any fraction was dropped before it got here.
     */
    public int getBreathBreakingPerHour() {
        return breathBreakingPerHour;
    }

    public int getBreathBreakingRiskLevel() {
        return breathBreakingRiskLevel;
    }

    public int getDeepSleepContinuity() {
        return deepSleepContinuity;
    }

    /**
     * Same sharing rule as the other list getters: changes made through this reference change the
     * bean.
     */
    public List<TimeRegin> getDeepSleepList() {
        return deepSleepList;
    }

    /**
     * Set separately from the deep-sleep list, with no recomputation from its entries.
     */
    public int getDeepSleepTime() {
        return deepSleepTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getEnterBodyResources() {
        return enterBodyResources;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public int getExitBodyResources() {
        return exitBodyResources;
    }

    /**
     * May be earlier than getEnterTime, since neither the constructor nor the setters compare the
     * two.
     */
    public long getExitTime() {
        return exitTime;
    }

    public int getFeedback() {
        return feedback;
    }

    public int getInsight() {
        return insight;
    }

    /**
     * The accessor pair is getIsUploaded and setIsUploaded, so JavaBeans-style tools see a
     * property named isUploaded.
     */
    public boolean getIsUploaded() {
        return isUploaded;
    }

    public List<TimeRegin> getLightSleepList() {
        return lightSleepList;
    }

    public int getLightSleepTime() {
        return lightSleepTime;
    }

    public List<TimeRegin> getRemSleepList() {
        return remSleepList;
    }

    public int getRemSleepTime() {
        return remSleepTime;
    }

    public int getScore() {
        return score;
    }

    public int getSleepBreathingQuality() {
        return sleepBreathingQuality;
    }

    public int getSleepBreathingTimes() {
        return sleepBreathingTimes;
    }

    public int getSnoreDuration() {
        return snoreDuration;
    }

    public List<SnoreTimeRegin> getSnoreSleepList() {
        return snoreSleepList;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns 1 on a bean built with the no-argument constructor until a setter or the full
     * constructor changes it.
     */
    public int getWatchGeneration() {
        return watchGeneration;
    }

    /**
     * Stores the caller's reference; a null argument clears the list.
     */
    public void setApnoeaSleepList(List<SnoreTimeRegin> apnoeaSleepList) {
        this.apnoeaSleepList = apnoeaSleepList;
    }

    public void setAwakeSleepList(List<TimeRegin> awakeSleepList) {
        this.awakeSleepList = awakeSleepList;
    }

    public void setAwakeSleepTime(int awakeSleepTime) {
        this.awakeSleepTime = awakeSleepTime;
    }

    public void setBreathBreakingPerHour(int breathBreakingPerHour) {
        this.breathBreakingPerHour = breathBreakingPerHour;
    }

    public void setBreathBreakingRiskLevel(int breathBreakingRiskLevel) {
        this.breathBreakingRiskLevel = breathBreakingRiskLevel;
    }

    public void setDeepSleepContinuity(int deepSleepContinuity) {
        this.deepSleepContinuity = deepSleepContinuity;
    }

    /**
     * Updating the list leaves deepSleepTime untouched, so a caller changing one must set the
     * other itself.
     */
    public void setDeepSleepList(List<TimeRegin> deepSleepList) {
        this.deepSleepList = deepSleepList;
    }

    public void setDeepSleepTime(int deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnterBodyResources(int enterBodyResources) {
        this.enterBodyResources = enterBodyResources;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public void setExitBodyResources(int exitBodyResources) {
        this.exitBodyResources = exitBodyResources;
    }

    /**
     * Accepts any value, including one before enterTime.
     */
    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public void setInsight(int insight) {
        this.insight = insight;
    }

    /**
     * Only this setter or the full constructor changes the flag after creation, apart from
     * subclasses writing the protected field directly.
     */
    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public void setLightSleepList(List<TimeRegin> lightSleepList) {
        this.lightSleepList = lightSleepList;
    }

    /**
     * Updating the total leaves lightSleepList as it was.
     */
    public void setLightSleepTime(int lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    public void setRemSleepList(List<TimeRegin> remSleepList) {
        this.remSleepList = remSleepList;
    }

    public void setRemSleepTime(int remSleepTime) {
        this.remSleepTime = remSleepTime;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSleepBreathingQuality(int sleepBreathingQuality) {
        this.sleepBreathingQuality = sleepBreathingQuality;
    }

    public void setSleepBreathingTimes(int sleepBreathingTimes) {
        this.sleepBreathingTimes = sleepBreathingTimes;
    }

    public void setSnoreDuration(int snoreDuration) {
        this.snoreDuration = snoreDuration;
    }

    /**
     * Takes a SnoreTimeRegin list, unlike the stage setters, which take TimeRegin lists.
     */
    public void setSnoreSleepList(List<SnoreTimeRegin> snoreSleepList) {
        this.snoreSleepList = snoreSleepList;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Any int is accepted; the default of 1 applies only when this is never called after the
     * no-argument constructor.
     */
    public void setWatchGeneration(int watchGeneration) {
        this.watchGeneration = watchGeneration;
    }

    @Override
    public String toString() {
        // The log label reads WatchSleepBean, not the class name, so searches in logs should use
        // that label. Lists print through their own toString and null fields print as "null".
        return "WatchSleepBean{"
                + "uuid='" + uuid + '\''
                + ", deviceId='" + deviceId + '\''
                + ", enterTime=" + enterTime
                + ", exitTime=" + exitTime
                + ", score=" + score
                + ", insight=" + insight
                + ", feedback=" + feedback
                + ", enterBodyResources=" + enterBodyResources
                + ", exitBodyResources=" + exitBodyResources
                + ", lightSleepTime=" + lightSleepTime
                + ", lightSleepList=" + lightSleepList
                + ", deepSleepTime=" + deepSleepTime
                + ", deepSleepList=" + deepSleepList
                + ", remSleepTime=" + remSleepTime
                + ", remSleepList=" + remSleepList
                + ", awakeSleepTime=" + awakeSleepTime
                + ", awakeSleepList=" + awakeSleepList
                + ", sleepBreathingQuality=" + sleepBreathingQuality
                + ", deepSleepContinuity=" + deepSleepContinuity
                + ", sleepBreathingTimes=" + sleepBreathingTimes
                + ", watchGeneration=" + watchGeneration
                + ", isUploaded=" + isUploaded
                + ", snoreSleepList=" + snoreSleepList
                + ", apnoeaSleepList=" + apnoeaSleepList
                + ", breathBreakingRiskLevel=" + breathBreakingRiskLevel
                + ", breathBreakingPerHour=" + breathBreakingPerHour
                + ", snoreDuration=" + snoreDuration
                + '}';
    }
}
