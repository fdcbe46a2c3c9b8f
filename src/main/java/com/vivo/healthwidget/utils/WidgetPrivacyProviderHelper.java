/*
 * Writes one consent record for the health widget package into a content provider. The record
 * holds the agree flag, entry path, feature version, type, current time in milliseconds and the
 * short time zone name. If the provider returns no row URI, the same values are inserted again
 * without the state and path columns. Any exception is logged and swallowed, so callers get no
 * result and no error.
 */
package com.vivo.healthwidget.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.TimeZone;

public class WidgetPrivacyProviderHelper {
    private static final Uri providerUri = Uri.parse("content://com.vivo.abe.user.conset.record.provider");

    private static String openIdKey = "openid";
    private static String stateKey = "state";
    private static String pathKey = "path";

    public static String getTimeZoneName() {
        TimeZone tz = TimeZone.getDefault();
        // Uses the standard-time short name of the default zone, with daylight saving ignored.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    public static void insertPrivacyRecord(Context context, Integer agree, Integer path, Integer version, Integer type) {
        ContentValues values = new ContentValues();
        values.put("package_name", "com.vivo.healthwidget");
        values.put("version", version);//相应功能的版本号
        values.put("timestamp", System.currentTimeMillis());
        values.put("type", type);
        values.put("timezone", getTimeZoneName());//时区
        values.put("agree", agree);
        values.put(stateKey, 1);
        values.put(pathKey, path);
        try {
            HealthLog.logDebug("WidgetPrivacyProviderHelper", "insertDate--contentValues===" + values);
            Uri temUri = context.getContentResolver().insert(providerUri, values);
            HealthLog.logDebug("WidgetPrivacyProviderHelper", "insertDate---temUri ==" + temUri);
            // A null URI is treated as a rejected insert. The retry keeps every column except the
            // three keys removed below, and its result is not checked.
            if (temUri == null) {
                values.remove(stateKey);
                values.remove(openIdKey);
                values.remove(pathKey);
                HealthLog.logDebug("WidgetPrivacyProviderHelper", "insertDate---temUri == null-contentValues===" + values);
                context.getContentResolver().insert(providerUri, values);
                HealthLog.logDebug("WidgetPrivacyProviderHelper", "insertDate---temUri == null-temUri===" + values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HealthLog.logDebug("WidgetPrivacyProviderHelper", "insertDate--e===" + e);
        }

    }
}
