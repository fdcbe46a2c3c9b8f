/*
 * Tracks whether one installed package's manifest metadata advertises a high enough code, and
 * reports changes. init stores the listener, reads the value once, then registers a package
 * broadcast receiver. When that one package is added, replaced or removed, the value is re-read,
 * and onSupportChanged runs only if the result flipped. isSupported returns the cached flag.
 */
package com.vivo.assistant.vcorentsdk.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vipc.internal.utils.LogUtils;

class JoviVersionSupport {
    private static volatile boolean supported = false;
    private static SupportListener listener;
    /**
     * Filters on action and package name first, so installs of other apps never trigger the
     * metadata lookup.
     */
    private static BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            final Uri data = intent.getData();
            // Package broadcasts carry the name as the scheme-specific part of a package: URI.
            // Without data the name falls back to empty, which then fails the package check below.
            final String packageName = (data != null ? data.getSchemeSpecificPart() : "");
            LogUtils.d("JoviVersionSupport", String.format("action:%s, packageName:%s",action, packageName));

            if (!TextUtils.equals(packageName, "com.vivo.assistant")) {
                return;
            }

            switch (action) {
                case "android.intent.action.PACKAGE_ADDED":
                case "android.intent.action.PACKAGE_REPLACED":
                // Removal goes through the same lookup: it then throws, and the catch turns the
                // result into false.
                case "android.intent.action.PACKAGE_REMOVED":
                    LogUtils.d("JoviVersionSupport", "onReceive original=" + supported);
                    boolean currentVal = querySupportVersion(context);
                    if (currentVal != supported) {
                        supported = currentVal;
                        if(listener != null) {
                            listener.onSupportChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static void init(Context context, SupportListener listener) {
        JoviVersionSupport.listener = listener;
        // Reading before registering sets the baseline that later broadcasts compare against.
        supported = querySupportVersion(context);
        registerPackageReceiver(context);
    }

    public static boolean isSupported() {
        LogUtils.d("JoviVersionSupport", "isSupport2_0:" + supported);
        return supported;
    }

    private static void registerPackageReceiver(@NonNull Context context) {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Without the package data scheme the filter would not match these broadcasts, whose data
        // is a package: URI.
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);
    }

    private static boolean querySupportVersion(Context context) {
        try {
            // A missing package, missing metaData or absent key all end as false: getInt returns 0
            // for an absent key, and the other two throw into the catch. For example, a value of 1
            // gives false, and 2 or 3 gives true.
            int value = context.getPackageManager().getApplicationInfo(
                    "com.vivo.assistant", PackageManager.GET_META_DATA)
                    .metaData.getInt("vivo.assistant.support.vcorent.code");
            LogUtils.d("JoviVersionSupport", "queryVersionSupport value=" + value);
            return value >= 2;
        } catch (Exception e) {
            LogUtils.e("JoviVersionSupport", "queryVersionSupport exception=" + e.getMessage());
            return false;
        }
    }
}
