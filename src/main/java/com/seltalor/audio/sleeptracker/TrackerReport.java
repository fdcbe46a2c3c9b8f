/*
 * Holds one night's tracking result: score, timestamps, durations, sleep stages, snore and
 * suspected apnea clip lists, and apnea statistics. Each method has no Java body and hands this
 * object and its single argument to the native dispatcher under its own id. The public fields keep
 * Java defaults (zero or null) until something assigns them. The private helpers take an already
 * parsed JSONObject, while initFromJsonStr takes the raw string.
 */
package com.seltalor.audio.sleeptracker;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerReport {
    public int score;

    /**
     * 睡眠阶段列表
     */
    public ArrayList<SleepStage> sleepStageList;

    /**
     * 总睡眠时长
     */
    public float sleepDuration;

    /**
     * 总打鼾时长
     */
    public float snoreDuration;

    /**
     * 开始记录时间
     */
    public Date startRecordTime;

    /**
     * 入睡时间
     */
    public Date startSleepTime;

    /**
     * 醒来时间
     */
    public Date wakeTime;

    /**
     * 打鼾片段列表
     */
    public ArrayList<SnoreStruct> snoreShowList;
    /**
     * 疑似呼吸暂停片段
     */
    public ArrayList<SnoreStruct> osahsShowList;

    /**
     * 呼吸暂停次数
     */
    public int osahsCount;

    /**
     * Null until assigned.
     */
    public OsahsRiskLevel osahsRiskLevel;

    /**
     * A float, so the hourly rate can be fractional, unlike the integer osahsCount.
     */
    public float osahsCountPerHour;

    public void initFromJsonStr(String jsonStr) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15909, this, jsonStr);
    }

    public void parseRiskLevelAndOsahsCountPerHour() {
        // Passes no argument and works only from this object's current state.
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15912, this, null);
    }

    private void parseOtherParams(JSONObject data) throws JSONException {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15915, this, data);
    }

    private void parseSnoreShowList(JSONObject data) throws JSONException {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15910, this, data);
    }

    private void parseOsahsShowList(JSONObject data) throws JSONException {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15916, this, data);
    }

}
