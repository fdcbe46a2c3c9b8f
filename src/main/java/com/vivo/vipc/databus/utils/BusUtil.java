package com.vivo.vipc.databus.utils;

import android.net.Uri;

import com.vivo.vipc.databus.BusConfig;

public final class BusUtil {

    /** The bus provider's uri for the calling user (who needs no id in it): content://authority/path. */
    public static Uri getUriWithUserID(String authority, String path) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(path).build();
    }

    public static String pkgName() {
        return BusConfig.getApplicationContext().getPackageName();
    }
}
