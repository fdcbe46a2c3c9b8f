/*
 * Declares the four card states a listener can be told to switch into: monitoring, result, start
 * and not-installed.
 */
package com.vivo.healthwidget.sleep.ui.active;

public interface SleepStateListener {
    /**
     * 切换到浅眠监测态
     */
    void anyToMonitoring();

    /**
     * 切换到结果态
     */
    void anyToResultStart();

    /**
     * 恢复到开始态
     */
    void anyToStart();

    /**
     * 切换到未安装态
     */
    void anyToUninstall();
}
