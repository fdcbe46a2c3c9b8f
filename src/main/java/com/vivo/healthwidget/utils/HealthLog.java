/*
 * A thin wrapper over VLog with one method per log level, plus Throwable variants for debug and
 * error. Every tag gets a common prefix.
 */
package com.vivo.healthwidget.utils;

import vivo.util.VLog;

public class HealthLog {
    /**
     * For example, tag "AppUtil" is logged as "HealthWidget-AppUtil".
     */
    private static String tagPrefix = "HealthWidget-";

    public static void logDebug(String tag, String logMsg) {
        VLog.d(tagPrefix + tag, logMsg);
    }

    public static void logDebugWithThrowable(String tag, String logMsg, Throwable throwable) {
        VLog.d(tagPrefix + tag, logMsg, throwable);
    }

    public static void logError(String tag, String logMsg) {
        VLog.e(tagPrefix + tag, logMsg);
    }

    public static void logErrorWithThrowable(String tag, String logMsg, Throwable throwable) {
        VLog.e(tagPrefix + tag, logMsg, throwable);
    }

    public static void logInfo(String tag, String logMsg) {
        VLog.i(tagPrefix + tag, logMsg);
    }

    public static void logWarn(String tag, String logMsg) {
        VLog.w(tagPrefix + tag, logMsg);
    }
}
