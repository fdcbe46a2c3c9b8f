package com.vivo.common.utils;

import android.util.Log;

/**
 * Stand-in for the phone's vendor framework log class {@code com.vivo.common.utils.VLog}: the static
 * overloads the app calls, written to {@link android.util.Log}.
 */
public final class VLog {
    private VLog() {
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }
}
