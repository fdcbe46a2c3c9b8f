/*
 * Holds a start and end timestamp plus an optional customer id. Long.MAX_VALUE in either time
 * marks it as unset, which verifyData detects, while getDuration and toString work from the raw
 * values.
 */
package com.vivo.healthwidget.sleep.bean;

import com.vivo.healthwidget.sleep.ui.widget.result.SleepDurationInfo;
import com.vivo.healthwidget.sleep.utils.SleepExtensions;

/**
 * 表示一个时间段
 */
public class TimeRegin {
    /**
     * Long.MAX_VALUE is the unset marker that verifyData checks, and the no-argument constructor
     * relies on it.
     */
    public long enterTime = Long.MAX_VALUE;
    public long exitTime = Long.MAX_VALUE;
    private long customerId;

    public TimeRegin(long enterTime, long exitTime) {
        this.enterTime = enterTime;
        this.exitTime = exitTime;
    }

    public TimeRegin(long enterTime, long exitTime, long customerId) {
        this.enterTime = enterTime;
        this.exitTime = exitTime;
        this.customerId = customerId;
    }

    public TimeRegin() {
    }

    /**
     * Only the two times are passed on; the other two arguments are fixed at 0 and customerId is
     * dropped.
     */
    public SleepDurationInfo convertToSleepDurationInfo() {
        return new SleepDurationInfo(enterTime, exitTime, 0L, 0L);
    }

    public long getCustomerId() {
        return customerId;
    }

    /**
     * Plain subtraction with no validation: enter 1000 and exit 4000 give 3000, and with both
     * times unset the result is 0.
     */
    public long getDuration() {
        return exitTime - enterTime;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public long getExitTime() {
        return exitTime;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }

    @Override
    public String toString() {
        return "{" +
                SleepExtensions.formatTimestamp(enterTime) +
                "," + SleepExtensions.formatTimestamp(exitTime) +
                '}';
    }

    public boolean verifyData() {
        return enterTime != Long.MAX_VALUE && exitTime != Long.MAX_VALUE;
    }
}
