package com.vivo.healthwidget.utils;

public class DoubleClickAvoidUtil {
    private static long lastClickTime;

    /**
     * True when called within 1000 ms of the last accepted click. The state is static and shared
     * by every caller.
     */
    public static boolean isDoubleClick() {
        return isClickWithin(1000);
    }

    // The last click time is only updated when the click is accepted
    public static boolean isClickWithin(long specificTime) {
        long nowTime = System.currentTimeMillis();
        long timeSpacing = nowTime - lastClickTime;
        // A spacing of zero or less, whether from the same millisecond or a clock moved back, is
        // accepted as a new click.
        if (0 < timeSpacing && timeSpacing < specificTime) {
            HealthLog.logDebug("DoubleClickAvoidUtil", "快速点击了！！！");
            return true;
        }
        lastClickTime = nowTime;
        return false;
    }

}
