/*
 * Static helpers for the widget process: finding the Activity behind a widget view, checking the
 * health app (installed, version range, bundled APK path), reading its privacy state through a
 * content provider call, checking the OS build, launching intents and dialogs, and opening system
 * settings. Privacy reads go through getHealthPrivacy, which syncPrivacy uses before it stores a
 * flag with setPrivacy. Both jump helpers call resetActivityTransition right after startActivity,
 * so the transition override applies to that launch. Most methods catch their own exceptions, log
 * them and fall back to a default such as false, -1 or null.
 */
package com.vivo.healthwidget.utils;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FtBuild;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.vivo.healthwidget.R;

import java.io.File;

public class AppUtil {

    /**
     * Returns the view's own context when it is an Activity. Otherwise it walks up the parents
     * and, at the first AppWidgetHostView ancestor, returns the context of that host's parent cast
     * to Activity. The view must be non-null. It returns null if a detached chain runs out of
     * parents before a host is found, or if the host has no parent.
     */
    public static Activity getActivityFromView(View view) {
        if (view.getContext() instanceof Activity) {
            return (Activity) view.getContext();
        }
        // Widgets are hosted inside an AppWidgetHostView; the host's parent carries the Activity context
        while (view != null && view.getParent() != null) {
            view = (View) view.getParent();
            if (view instanceof AppWidgetHostView) {
                View hostView = (View) view.getParent();
                if (hostView == null) return null;
                return (Activity) hostView.getContext();
            }
        }
        return null;
    }

    /**
     * Checks the first APK location, then the second. It returns an empty string when neither file
     * exists, which installHealthApk treats as not installed.
     */
    public static String getInstalledHealthApkPath() {
        String path = "";
        File fileCache = new File("/system/custom/app/ihealth/ihealth.apk");
        if (fileCache.exists()) {
            path = "/system/custom/app/ihealth/ihealth.apk";
        } else {
            File file = new File("/system/build-in-app/ihealth.apk");
            if (file.exists()) {
                path = "/system/build-in-app/ihealth.apk";
            }
        }
        return path ;
    }

    public static Boolean getHealthPrivacy(Context context) {
        try {
            final Uri URI = Uri.parse("content://com.vivo.health.widget.provider");
            // Calls the provider's "getPrivacyState" method with no argument or extras. A provider
            // that cannot be resolved throws, and the catch turns that into false.
            Bundle extras = context.getContentResolver().call(URI,"getPrivacyState", null, null);
            HealthLog.logDebug("AppUtil","getHealthPrivacy");
            if(extras != null) {
                // getBoolean gives false when "PRIVACY_STATE" is absent, so a Bundle without the
                // key reads as not private.
                Boolean isPrivacy =  extras.getBoolean("PRIVACY_STATE");
                HealthLog.logDebug("AppUtil","getHealthPrivacy==isPrivacy==" + isPrivacy);
                return isPrivacy.booleanValue();
            }
        } catch (Exception e) {
            HealthLog.logError("AppUtil","getHealthPrivacy error:" + e.getMessage());
        }
        return false;

    }

    public static int getHealthPrivacyInt(Context context) {
        // -1 means the state could not be read (the call threw or returned null). This keeps it
        // apart from 0 for false and 1 for true.
        int state = -1;
        try {
            final Uri URI = Uri.parse("content://com.vivo.health.widget.provider");
            Bundle extras = context.getContentResolver().call(URI,"getPrivacyState", null, null);
            HealthLog.logDebug("AppUtil","getHealthPrivacyInt");
            if(extras != null) {
                Boolean isPrivacy =  extras.getBoolean("PRIVACY_STATE");
                return isPrivacy.booleanValue() ? 1 : 0;
            }
        } catch (Exception e) {
            HealthLog.logError("AppUtil","getHealthPrivacy error:" + e.getMessage());
        }
        return state;

    }

    /**
     * Only a true state is stored: it writes true under key and returns true. A false or
     * unreadable state writes nothing and returns false.
     */
    public static boolean syncPrivacy(Context context,String key) {
        HealthLog.logDebug("AppUtil", "getPrivacy : bundle:" + key);
        try {
            Boolean isPrivacy = getHealthPrivacy(context);
            if (isPrivacy) {
                setPrivacy(context, key, true);
                HealthLog.logDebug("AppUtil", "getPrivacy: true");
                return true;
            }
        } catch (Exception e) {
            HealthLog.logError("AppUtil", "getPrivacy exception: " + e.getMessage());
        }
        return false;
    }

    public static String getProcessName(Context context) {
        return ProcessUtil.getProcessName(context);
    }

    /**
     * An exact, case-sensitive match, so null gives false.
     */
    public static boolean isHealthPackage(String packageName) {
        return "com.vivo.health".equals(packageName);
    }
    public static boolean isHealthInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and the catch turns that into false. The returned info is not used.
                pm.getPackageInfo("com.vivo.health", 0);
                return true;
            }
        } catch (Exception e) {
            HealthLog.logError("AppUtil", "isLoveHealthInstalled: not install health,e=" + e);
        }
        return false;
    }

    public static boolean isRunningInHealth(Context context) {
        // Uses the process name cached by ProcessUtil, so this is true only when the current
        // process is named exactly like the health package.
        return TextUtils.equals(getProcessName(context), "com.vivo.health");
    }

    public static boolean isHealthVersionAtMost31005(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo packageInfo = pm.getPackageInfo("com.vivo.health", 0);
                HealthLog.logDebug("AppUtil", "isLoveHealthInstalled: " + packageInfo.versionCode);
                // Inclusive bound: versionCode 31005 gives true, 31006 gives false, and a missing
                // package gives false.
                return packageInfo.versionCode <= 31005;
            }
        } catch (Exception e) {
            HealthLog.logError("AppUtil", "isLoveHealthInstalled: not install health,e=" + e);
        }
        return false;
    }

    public static boolean isHealthVersionAtLeast30000(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo packageInfo = pm.getPackageInfo("com.vivo.health", 0);
                HealthLog.logDebug("AppUtil", "isLoveHealthInstalled: " + packageInfo.versionCode);
                // Inclusive bound: 30000 gives true and 29999 gives false. A missing package also
                // gives false, so both version checks are false when the app is absent.
                return packageInfo.versionCode >= 30000;
            }
        } catch (Exception e) {
            HealthLog.logError("AppUtil", "isLoveHealthInstalled: not install health,e=" + e);
        }
        return false;
    }

    public static Boolean isFuntouchOs13() {
        try {
            String osName = FtBuild.getOsName();
            String osVersion = android.os.FtBuild.getOsVersion();
            HealthLog.logDebug("AppUtil","isOs13: " + osName + "," + osVersion);
            // A null name or version means the OS info is unavailable, so the answer is false.
            if(osName == null || osVersion == null){
                return false;
            }
            // The version string is parsed as a float: "13.0" passes and "12.1" fails. A
            // non-numeric string throws NumberFormatException, and the catch turns that into
            // false.
            return "Funtouch".equals(osName) && Float.valueOf(osVersion) >= 13;
        } catch (Exception e) {
            HealthLog.logInfo("AppUtil","init os info error, " + e);
           return false;
        }
    }

    public static void jumpToUri(View view,String url) {
        HealthLog.logDebug("AppUtil", "jumpTo: " + url);
        try {
            // parseUri with flags 0 accepts both intent: URIs and plain URIs. A malformed string
            // throws URISyntaxException, which is logged below.
            Intent intent = Intent.parseUri(url, 0);
            // NEW_TASK is needed because the view's context may not be an Activity, and starting
            // an activity from such a context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            // Must follow startActivity, since overridePendingTransition applies to the launch
            // just started.
            resetActivityTransition(view);
        } catch (Exception e) {
            HealthLog.logError("AppUtil","jumpTo exception " + e.getMessage());
        }
    }

    public static void jumpToSelectorlessUri(String url, View view) {
        HealthLog.logDebug("AppUtil", "jumpTo: " + url);
        try {
            Intent intent = Intent.parseUri(url, 0);
            // Clearing the component and selector leaves only action, data and categories. The
            // system then resolves the target through intent filters instead of any explicit class
            // named in the URI.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            resetActivityTransition(view);
        } catch (Exception e) {
            HealthLog.logError("AppUtil", "jumpTo exception " + e.getMessage());
        }
    }

    public static void resetActivityTransition(View view) {
        try {
            Activity activity = getActivityFromView(view);
            if (activity != null) {
                // Looks up the framework's open-enter and open-exit animations by name in the
                // "android" package. getIdentifier yields 0 for a name it cannot find.
                activity.overridePendingTransition(activity.getResources().getIdentifier("activity_open_enter", "anim", "android"), activity.getResources().getIdentifier("activity_open_exit", "anim", "android"));
            }
        } catch (Exception exception) {
            HealthLog.logError("AppUtil", "resetActivityTransition exception " + exception.getMessage());
        }
    }

    public static void setHealthSensitiveState(Context context) {
        try {
            final Uri URI = Uri.parse("content://com.vivo.health.widget.provider");
            // Calls the provider's "setSensitiveState" method and ignores the returned Bundle.
            context.getContentResolver().call(URI,"setSensitiveState", null, null);
        } catch (Exception e) {
            HealthLog.logError("AppUtil","getHealthPrivacy error:" + e.getMessage());
        }
    }

    public static void setPrivacy(Context context, String key, boolean flag) {
        try {
            HealthLog.logDebug("AppUtil", "setPrivacy : key:" + key + "=" + flag);
            // Writes through the NoisePreferences singleton. A failure is logged and swallowed, so
            // callers cannot tell whether the flag was saved.
            NoisePreferences.INSTANCE.savePrivacy(context, key, flag);
        } catch (Exception e) {
            HealthLog.logError("AppUtil", "setPrivacySetting exception: " + e.getMessage());
        }
    }

    public static void showRetrieveDialog(Context context) {
        HealthLog.logDebug("AppUtil", "showRetrieveDialog");
        Intent intent = new Intent(context, WidgetDialog.class);
        // Passes type 13 to WidgetDialog, and NEW_TASK lets a non-Activity context start it.
        // Exceptions from startActivity are not caught here.
        intent.putExtra("type", 13);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installHealthApk(Context context) {
        String path = AppUtil.getInstalledHealthApkPath();
        HealthLog.logDebug("AppUtil", "toInstallApp: " + path);
        // An empty path shows the not-installed toast and returns before any intent is built.
        if(TextUtils.isEmpty(path)){
            Toast.makeText(context, R.string.not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The data is a file Uri for the bundled APK, typed with the MIME type that
            // MimeTypeMap gives for "apk".
            intent.setDataAndType(Uri.fromFile(new File(path)), android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            HealthLog.logError("AppUtil", "install exception: " + e.getMessage());
        }
    }

    public static void openAppDetailsSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On SDK 9 and above it opens the app-details screen for this package through a "package:"
        // URI. The else branch instead passes the package name as an extra to a settings class.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        } else {
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        // Not wrapped in a try, so an intent that cannot be resolved throws to the caller.
        context.startActivity(intent);
    }
}
