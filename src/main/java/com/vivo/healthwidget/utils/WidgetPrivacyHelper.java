/*
 * Decides whether the widget's privacy dialog should be shown, and launches it. Where the caller
 * comes from is read from the current process name, and the version comes from the health app's
 * sensitive_version meta-data. shouldShowPrivacy requires a nonzero version and the launcher
 * origin. Both start methods open WidgetDialog in a new task with type 12 and the given widget and
 * operation types, and the second also passes the app widget id.
 */
package com.vivo.healthwidget.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WidgetPrivacyHelper {
    // 1:桌面，2:健康app
    public static Integer getFromType(Context context) {
        // A null process name counts as the launcher, so only the exact health app process name
        // yields 2.
        String processName = AppUtil.getProcessName(context);
        if (processName != null && processName.equals("com.vivo.health")) {
            return 2;
        }

        // 默认都作为是桌面弹出
        return 1;
    }

    public static Integer getHealthAppVersion(Context context) {
        // Stays 0 when the health app is not installed or declares no meta-data; Bundle.getInt
        // also gives 0 when sensitive_version is absent.
        Integer value = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo("com.vivo.health", PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            value = bundle == null ? 0 : bundle.getInt("sensitive_version");
            HealthLog.logDebug("WidgetPrivacyHelper", "getVersionFromHealthApp_value===" + value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            HealthLog.logDebug("WidgetPrivacyHelper", "getVersionFromHealthApp_e" + e);
        }
        HealthLog.logDebug("WidgetPrivacyHelper", "getVersionFromHealthApp_value===" + value);
        return value;
    }

    public static Boolean shouldShowPrivacy(Context context) {
        // Example: version 3 in the launcher gives true; version 3 inside the health app process
        // gives false, and version 0 gives false from either origin.
        return getHealthAppVersion(context) != 0 && getFromType(context) == 1;
    }

    public static void startPrivacyDialog(Context context, Integer widgetType, Integer operateType) {
        HealthLog.logDebug("WidgetPrivacyHelper", "toPrivacy_widgetType==" + widgetType);
        try {
            Intent iToPrivacy = new Intent(context, WidgetDialog.class);
            iToPrivacy.putExtra("type", 12);
            iToPrivacy.putExtra("widget_type", widgetType);

            iToPrivacy.putExtra("operate_type", operateType);
            iToPrivacy.putExtra("from_type", getFromType(context));

            // NEW_TASK is needed because the context may be a widget or service rather than an
            // Activity, and Android rejects starting an activity from such a context without this
            // flag.
            iToPrivacy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(iToPrivacy);
        } catch (Exception e) {
            e.printStackTrace();
            HealthLog.logDebug("WidgetPrivacyHelper", "toPrivacy_e" + e);
        }
    }

    /**
     * Unlike startPrivacyDialog, this method has no try block, so a failure from startActivity
     * reaches the caller.
     */
    public static void startPrivacyDialogWithId(Context context, Integer widgetType, Integer operateType, Integer appWidgetId) {
        HealthLog.logDebug("WidgetPrivacyHelper", "toPrivacy_widgetType==" + widgetType);

        Intent iToPrivacy = new Intent(context, WidgetDialog.class);
        iToPrivacy.putExtra("type", 12);
        iToPrivacy.putExtra("widget_type", widgetType);

        iToPrivacy.putExtra("operate_type", operateType);
        iToPrivacy.putExtra("WIDGET_ID", appWidgetId);
        iToPrivacy.putExtra("from_type", getFromType(context));

        iToPrivacy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(iToPrivacy);
    }
}
