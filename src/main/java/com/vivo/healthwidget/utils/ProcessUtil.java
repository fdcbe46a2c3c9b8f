/*
 * Finds and caches the current process name, trying up to three sources in turn: the Application
 * API, the hidden ActivityThread method through reflection, and the running-process list from
 * ActivityManager. Each source catches and logs its own failure and returns null, so
 * getProcessName moves on to the next source.
 */
package com.vivo.healthwidget.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtil {
    /**
     * A shared cache. Only a non-empty name short-circuits later calls, so a null or empty result
     * makes every call try all sources again.
     */
    private static String processName;

    // Cached; tries Application, then ActivityThread via reflection, then ActivityManager
    @Nullable
    public static String getProcessName(@NonNull Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        processName = getProcessNameByApplication();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        processName = getProcessNameByActivityThread();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = getProcessNameByActivityManager(context);
        return processName;
    }

    public static String getProcessNameByActivityManager(@NonNull Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Matches this process's pid against the running processes. It returns null if nothing
            // matches or the list is null.
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
            if (mActivityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo myProcess : processes) {
                        if (myProcess.pid == pid) {
                            return myProcess.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            HealthLog.logErrorWithThrowable("ProcessUtil", "getCurrentProcessNameByActivityManager: ", e);
        }
        return null;
    }


    public static String getProcessNameByActivityThread() {
        String processName = null;
        try {
            // Loads the class without initialising it and looks up its static currentProcessName
            // method. invoke(null) works because that method is static.
            @SuppressLint("PrivateApi") final Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader()).getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            final Object invoke = declaredMethod.invoke(null);
            // instanceof also rejects a null result, which leaves processName null.
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Exception e) {
            HealthLog.logErrorWithThrowable("ProcessUtil", "getCurrentProcessNameByActivityThread: ", e);
        }
        return processName;
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static String getProcessNameByApplication() {
        String processName = null;
        try {
            // Application.getProcessName exists from API 28 (P). Older builds return null here and
            // fall through to the next source.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            }
        } catch (Exception e) {
            HealthLog.logErrorWithThrowable("ProcessUtil", "getCurrentProcessNameByApplication: ", e);
        }
        return processName;
    }
}
