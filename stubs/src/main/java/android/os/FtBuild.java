package android.os;

/**
 * Stand-in for the phone's vendor build info {@code android.os.FtBuild} (not in android-all). Its answers
 * come from system properties, so a host or test can change them with {@code SystemProperties.set}:
 * {@code ro.vivo.os.name} (default "Funtouch"), {@code ro.vivo.os.version} (default "13.0") and
 * {@code ro.vivo.rom.version} (default 13.0).
 */
public final class FtBuild {
    private FtBuild() {
    }

    public static String getOsName() {
        return SystemProperties.get("ro.vivo.os.name", "Funtouch");
    }

    public static String getOsVersion() {
        return SystemProperties.get("ro.vivo.os.version", "13.0");
    }

    public static float getRomVersion() {
        try {
            return Float.parseFloat(SystemProperties.get("ro.vivo.rom.version", "13.0"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
