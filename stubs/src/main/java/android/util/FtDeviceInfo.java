package android.util;

import android.os.SystemProperties;

/**
 * Stand-in for the phone's vendor device info {@code android.util.FtDeviceInfo} (not in android-all). The
 * device type comes from the system property {@code ro.vivo.device.type} (default "phone"; a foldable
 * reports "foldable"), so a host or test can change it with {@code SystemProperties.set}.
 */
public final class FtDeviceInfo {
    private FtDeviceInfo() {
    }

    public static String getDeviceType() {
        return SystemProperties.get("ro.vivo.device.type", "phone");
    }
}
