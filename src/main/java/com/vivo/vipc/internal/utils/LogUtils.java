/*
 * Passes the tag, the message and an optional throwable straight to android.util.Log at debug or
 * error level.
 */
package com.vivo.vipc.internal.utils;

import android.util.Log;

public final class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
