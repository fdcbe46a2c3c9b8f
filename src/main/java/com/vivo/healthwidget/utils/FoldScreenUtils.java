/*
 * Screen helpers: fixDensity rewrites densityDpi in the Resources configuration in place, and the
 * other methods read display rotation, orientation, and whether a foldable device uses the long
 * screen layout. isNormalScreen depends on isFoldableDevice, so a device that is not foldable
 * always counts as normal.
 */
package com.vivo.healthwidget.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FtDeviceInfo;

public class FoldScreenUtils {


    // 440 dpi devices are forced to 480 dpi; any other overridden density is reset to the stable one (640 on 1440px screens)
    public static void fixDensity(Context context) {

        if (context != null && context.getResources() != null) {
            Configuration configuration = context.getResources().getConfiguration();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // DENSITY_DEVICE_STABLE is a static field read through the instance. A stable density
            // of 440 dpi is raised to 480 whatever the current density is.
            if ( displayMetrics.DENSITY_DEVICE_STABLE == 440) {
                configuration.densityDpi = 480;
                context.getResources().updateConfiguration(configuration, displayMetrics);
            } else if (displayMetrics.densityDpi != displayMetrics.DENSITY_DEVICE_STABLE) {
                // Runs only when the current density differs from the stable one. A 1440x3200
                // screen has a shorter side of 1440 and is set to 640; any other size goes back to
                // the stable density.
                if (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) == 1440) {
                    configuration.densityDpi = 640;
                } else {
                    configuration.densityDpi = displayMetrics.DENSITY_DEVICE_STABLE;
                }
                context.getResources().updateConfiguration(configuration, displayMetrics);
            }
        }
    }
    public static int getDisplayRotation(Activity activity) {
        if (activity != null) {
            return activity.getWindowManager().getDefaultDisplay().getRotation();
        }
        // Returns 0 when activity is null, which is the same value as Surface.ROTATION_0.
        return 0;
    }

    public static boolean isNormalScreen(Context context) {
        if (!isFoldableDevice() || context == null
                || context.getResources() == null) {
            return true;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES;
    }


    public static boolean isFoldableDevice() {
        try {
            // Any exception from the device-info call counts as not foldable.
            return TextUtils.equals(FtDeviceInfo.getDeviceType(), "foldable");
        } catch (Exception e) {
            HealthLog.logDebug("FoldScreenUtils", "isFoldableDevice: " + e.getMessage());
            return false;
        }
    }

    public static boolean isLandscape(Context context) {
        // Unlike isNormalScreen, this has no null check, so context and its resources must be
        // non-null.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
