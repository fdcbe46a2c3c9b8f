/*
 * Forwards theme icon and system styling queries and updates to a binder service registered as
 * "theme_icon_service". Callers get the single instance from getInstance, which reads two debug
 * system properties once and resolves the service. Every public method then resolves the service
 * again through getTheIconService, which caches the binder interface in a static volatile field
 * and repeats the lookup while it is still null. Each forwarding method catches any exception from
 * the remote call, logs it and returns a fixed fallback: -1 for ints, null for lists and the theme
 * path, false for most booleans, and true for isMaskToastString.
 */
package app.themeicon;

import android.compat.annotation.UnsupportedAppUsage;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.vivo.common.utils.VLog;

import java.util.List;

import vivo.app.themeicon.AbsThemeIconManager;
import vivo.app.themeicon.IThemeIconManager;
import vivo.app.themeicon.IconColorListener;
import vivo.app.themeicon.SystemColorListener;
import vivo.app.themeicon.SystemFilletListener;
import vivo.app.themeicon.SystemFontSizeListener;
import vivo.app.themeicon.SystemShadowListener;

public class ThemeIconManagerImpl extends AbsThemeIconManager {
    /**
     * Volatile so that a thread reading a non-null value in the unlocked check of getInstance also
     * sees the fields the constructor wrote.
     */
    private static volatile ThemeIconManagerImpl instance;
    /**
     * Static and shared by every caller; it stays null until a ServiceManager lookup returns a
     * binder, and nothing in this class clears it afterwards.
     */
    private static volatile IThemeIconManager themeIconService;
    // Debug switches: plain logging, or logging with a stack trace
    private final boolean debugLogOn;
    private final boolean debugTraceOn;

    /**
     * Runs once per process because getInstance creates one object, so the debug flags keep the
     * property values read here; later property changes are not seen.
     */
    private ThemeIconManagerImpl() {
        // The second argument makes an unset or unparsable property read as false, leaving logging
        // off by default.
        debugLogOn = SystemProperties.getBoolean("persist.sys.debug.themeCustom", false);
        debugTraceOn = SystemProperties.getBoolean("persist.sys.debug.themeCustom.trace", false);
        // Warms the static cache early; if the service is not registered yet this stores null and
        // each later call simply tries the lookup again.
        themeIconService = getTheIconService();
    }

    /**
     * Joins methodName and parameter with no separator, so callers pass parameter with a leading
     * ", " to read as "method, name = value". When both flags are on, the plain branch wins and no
     * stack trace is logged; the trace variant only runs with debugLogOn false and debugTraceOn
     * true.
     */
    private void log(String methodName, String parameter) {
        if (debugLogOn) {
            VLog.i("ThemeIconManager", methodName + parameter);
        } else if (debugTraceOn) {
            // The RuntimeException is never thrown; it only captures the current call stack so the
            // log line shows who invoked the setter or register method.
            VLog.i("ThemeIconManager", methodName + parameter, new RuntimeException().fillInStackTrace());
        }
    }

    /**
     * Double-checked locking: the unlocked null test keeps the common path free of the monitor,
     * and locking happens only while the instance is still missing.
     */
    @UnsupportedAppUsage
    public static ThemeIconManagerImpl getInstance() {
        if (instance == null) {
            synchronized (ThemeIconManagerImpl.class) {
                // The second test inside the lock stops a thread that waited on the monitor from
                // building a second instance after another thread already created one.
                if (instance == null) {
                    instance = new ThemeIconManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Locks on the same class monitor as getInstance. If ServiceManager has no binder under the
     * name, this returns null without caching anything, so the next call looks again. Once a proxy
     * is cached it is reused as is, and a remote failure then shows up as an exception inside each
     * caller's try block.
     */
    private static IThemeIconManager getTheIconService() {
        if (themeIconService == null) {
            synchronized (ThemeIconManagerImpl.class) {
                if (themeIconService == null) {
                    // The lookup runs inside the lock, so concurrent first callers wait for one
                    // lookup instead of each querying ServiceManager.
                    IBinder binder = ServiceManager.getService("theme_icon_service");
                    if (binder != null) {
                        // Standard AIDL conversion: yields the local object when the service lives
                        // in this process, otherwise a proxy that sends each call across binder.
                        themeIconService = IThemeIconManager.Stub.asInterface(binder);
                    }
                }
            }
        }
        return themeIconService;
    }

    /**
     * Returns the service's value, or -1 when the service is missing or the call throws. As a
     * packed ARGB int, -1 is also opaque white, so the fallback cannot be told apart from that
     * colour by value alone.
     */
    @Override
    @UnsupportedAppUsage
    public int getIconBackColor() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                // Catching Exception covers both RemoteException from binder and any runtime
                // exception from the service or proxy, so no failure reaches the caller.
                return service.getIconBackColor();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getIconBackColor exception", e);
            }
        }
        return -1;
    }

    /**
     * Same resolve, call and fallback shape as getIconBackColor, with -1 returned when the service
     * is absent or throws.
     */
    @Override
    @UnsupportedAppUsage
    public int getIconColorMode() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getIconColorMode();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getIconColorMode exception", e);
            }
        }
        return -1;
    }

    /**
     * Returns -1 on a missing service or remote failure; the value otherwise comes straight from
     * the service with no local check.
     */
    @Override
    @UnsupportedAppUsage
    public int getIconColorPreMode() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getIconColorPreMode();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getIconColorPreMode exception", e);
            }
        }
        return -1;
    }

    /**
     * Fallback -1 here is likewise the same int as opaque white, so the two cases share one value.
     */
    @Override
    @UnsupportedAppUsage
    public int getIconForeColor() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getIconForeColor();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getIconForeColor exception", e);
            }
        }
        return -1;
    }

    /**
     * Returns false on failure, which callers receive as if the back colour were reported not
     * bright.
     */
    @Override
    @UnsupportedAppUsage
    public boolean getIconIsBackColorBright() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getIconIsBackColorBright();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getIconIsBackColorBright exception", e);
            }
        }
        return false;
    }

    /**
     * A false fallback reads the same as a service answer of "not mono style".
     */
    @Override
    @UnsupportedAppUsage
    public boolean getIconIsMonoStyle() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getIconIsMonoStyle();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getIconIsMonoStyle exception", e);
            }
        }
        return false;
    }

    /**
     * Forwards unchanged; -1 when the service is missing or throws.
     */
    @Override
    @UnsupportedAppUsage
    public int getIconMainColor() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getIconMainColor();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getIconMainColor exception", e);
            }
        }
        return -1;
    }

    /**
     * packageName is forwarded unchecked, including null, and any resulting exception is caught.
     * The explicit return in the catch gives -1, the same value as the fall-through path.
     */
    @Override
    public int getMaskType(String packageName) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getMaskType(packageName);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getMaskType exception", e);
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns -1 when the service is unavailable or the call fails, otherwise the service's value
     * unchanged.
     */
    @Override
    @UnsupportedAppUsage
    public int getSystemColorMode() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getSystemColorMode();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getSystemColorMode exception", e);
            }
        }
        return -1;
    }

    /**
     * Same fallback as getSystemColorMode: -1 on a missing service or an exception.
     */
    @Override
    @UnsupportedAppUsage
    public int getSystemColorPreMode() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getSystemColorPreMode();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getSystemColorPreMode exception", e);
            }
        }
        return -1;
    }

    /**
     * Fallback -1; this class does not check the range of the value the service returns.
     */
    @Override
    @UnsupportedAppUsage
    public int getSystemFillet() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getSystemFillet();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getSystemFillet exception", e);
            }
        }
        return -1;
    }

    /**
     * Returns -1 when the service is absent or the call throws.
     */
    @Override
    @UnsupportedAppUsage
    public int getSystemFilletLevel() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getSystemFilletLevel();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getSystemFilletLevel exception", e);
            }
        }
        return -1;
    }

    /**
     * A -1 fallback here reaches the caller as a font size value, so callers that use it directly
     * should check for it first.
     */
    @Override
    @UnsupportedAppUsage
    public int getSystemFontSize() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getSystemFontSize();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getSystemFontSize exception", e);
            }
        }
        return -1;
    }

    /**
     * -1 on failure, which as a colour int equals opaque white.
     */
    @Override
    @UnsupportedAppUsage
    public int getSystemPrimaryColor() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getSystemPrimaryColor();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getSystemPrimaryColor exception", e);
            }
        }
        return -1;
    }

    /**
     * Same shape and -1 fallback as getSystemPrimaryColor.
     */
    @Override
    @UnsupportedAppUsage
    public int getSystemSecondaryColor() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getSystemSecondaryColor();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getSystemSecondaryColor exception", e);
            }
        }
        return -1;
    }

    /**
     * Returns -1 when no service is found or the call throws.
     */
    @Override
    @UnsupportedAppUsage
    public int getSystemShadow() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getSystemShadow();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getSystemShadow exception", e);
            }
        }
        return -1;
    }

    /**
     * Returns null both when the service is missing and when the call throws, so callers must
     * null-check before iterating.
     */
    @Override
    @UnsupportedAppUsage
    public List<String> getThemeCustomFilletList() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getThemeCustomFilletList();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getThemeCustomFilletList exception", e);
            }
        }
        return null;
    }

    /**
     * Null fallback on a missing service or remote failure, as with the fillet list.
     */
    @Override
    @UnsupportedAppUsage
    public List<String> getThemeCustomPrimaryColorList() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getThemeCustomPrimaryColorList();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getThemeCustomPrimaryColorList exception", e);
            }
        }
        return null;
    }

    /**
     * Null fallback on failure; the list otherwise comes from the service unchanged.
     */
    @Override
    @UnsupportedAppUsage
    public List<String> getThemeCustomSecondaryColorList() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getThemeCustomSecondaryColorList();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getThemeCustomSecondaryColorList exception", e);
            }
        }
        return null;
    }

    /**
     * packageless query; the explicit null in the catch matches the fall-through null returned
     * when no service is found.
     */
    @Override
    public String getThemePath() {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.getThemePath();
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "getThemePath exception", e);
                return null;
            }
        }
        return null;
    }

    /**
     * A false fallback makes the package read as not covered by the custom fillet setting whenever
     * the service is unavailable.
     */
    @Override
    @UnsupportedAppUsage
    public boolean isInThemeCustomFillet(String packageName) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.isInThemeCustomFillet(packageName);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "isInThemeCustomFillet exception", e);
            }
        }
        return false;
    }

    /**
     * Same false fallback, so a lookup failure looks like "not in the custom font size set".
     */
    @Override
    @UnsupportedAppUsage
    public boolean isInThemeCustomFontSize(String packageName) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.isInThemeCustomFontSize(packageName);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "isInThemeCustomFontSize exception", e);
            }
        }
        return false;
    }

    /**
     * False when the service is missing or the call throws.
     */
    @Override
    @UnsupportedAppUsage
    public boolean isInThemeCustomPrimaryColor(String packageName) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.isInThemeCustomPrimaryColor(packageName);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "isInThemeCustomPrimaryColor exception", e);
            }
        }
        return false;
    }

    /**
     * Mirrors isInThemeCustomPrimaryColor, returning false on any failure.
     */
    @Override
    @UnsupportedAppUsage
    public boolean isInThemeCustomSecondaryColor(String packageName) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.isInThemeCustomSecondaryColor(packageName);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "isInThemeCustomSecondaryColor exception", e);
            }
        }
        return false;
    }

    /**
     * False on a missing service or an exception; packageName is not checked locally.
     */
    @Override
    @UnsupportedAppUsage
    public boolean isInThemeCustomShadow(String packageName) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.isInThemeCustomShadow(packageName);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "isInThemeCustomShadow exception", e);
            }
        }
        return false;
    }

    /**
     * Unlike the other boolean queries, both failure paths return true, so with no service every
     * package is answered as masked.
     */
    @Override
    public boolean isMaskToastString(String packageName) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                return service.isMaskToastString(packageName);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "isInToastWhiteAppList exception", e);
                return true;
            }
        }
        return true;
    }

    /**
     * The service is resolved before the bitmap is checked, so a lookup can happen even for a null
     * bitmap, which still returns false. The argument is logged before the remote call, so it
     * appears in the log even when the call then fails.
     */
    @Override
    @UnsupportedAppUsage
    public boolean pickColorForIcon(Bitmap srcBitmap) {
        IThemeIconManager service = getTheIconService();
        if (srcBitmap == null || service == null) {
            return false;
        }
        try {
            log("pickColorForIcon", ", srcBitmap = " + srcBitmap);
            // The bitmap is parcelled across binder; one too large for a binder transaction makes
            // the call throw, which the catch turns into false.
            return service.pickColorForIcon(srcBitmap);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "pickColorForIcon exception", e);
            return false;
        }
    }

    @Override
    @UnsupportedAppUsage
    public boolean pickColorForSystem(Bitmap srcBitmap) {
        IThemeIconManager service = getTheIconService();
        if (srcBitmap == null || service == null) {
            return false;
        }
        try {
            log("pickColorForSystem", ", srcBitmap = " + srcBitmap);
            return service.pickColorForSystem(srcBitmap);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "pickColorForSystem exception", e);
            return false;
        }
    }

    /**
     * Returns the service's answer, or false when callback is null, the service is absent or the
     * call throws; the callback is logged only after both null checks pass.
     */
    @Override
    @UnsupportedAppUsage
    public boolean registerIconColorChangeListener(IconColorListener callback) {
        IThemeIconManager service = getTheIconService();
        if (callback == null || service == null) {
            return false;
        }
        try {
            log("registerIconColorChangeListener", ", callback = " + callback);
            return service.registerIconColorChangeListener(callback);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "registerIconColorChangeListener exception", e);
            return false;
        }
    }

    /**
     * Same guard, log and fallback pattern as registerIconColorChangeListener, for system colour
     * listeners.
     */
    @Override
    @UnsupportedAppUsage
    public boolean registerSystemColorChangeListener(SystemColorListener callback) {
        IThemeIconManager service = getTheIconService();
        if (callback == null || service == null) {
            return false;
        }
        try {
            log("registerSystemColorChangeListener", ", callback = " + callback);
            return service.registerSystemColorChangeListener(callback);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "registerSystemColorChangeListener exception", e);
            return false;
        }
    }

    /**
     * False for a null callback, a missing service or a remote failure.
     */
    @Override
    @UnsupportedAppUsage
    public boolean registerSystemFilletChangeListener(SystemFilletListener callback) {
        IThemeIconManager service = getTheIconService();
        if (callback == null || service == null) {
            return false;
        }
        try {
            log("registerSystemFilletChangeListener", ", callback = " + callback);
            return service.registerSystemFilletChangeListener(callback);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "registerSystemFilletChangeListener exception", e);
            return false;
        }
    }

    /**
     * Same guard order: null callback or service returns false before anything is logged.
     */
    @Override
    @UnsupportedAppUsage
    public boolean registerSystemFontSizeChangeListener(SystemFontSizeListener callback) {
        IThemeIconManager service = getTheIconService();
        if (callback == null || service == null) {
            return false;
        }
        try {
            log("registerSystemFontSizeChangeListener", ", callback = " + callback);
            return service.registerSystemFontSizeChangeListener(callback);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "registerSystemFontSizeChangeListener exception", e);
            return false;
        }
    }

    /**
     * Returns false on any failure path; otherwise whatever the service reports.
     */
    @Override
    @UnsupportedAppUsage
    public boolean registerSystemShadowChangeListener(SystemShadowListener callback) {
        IThemeIconManager service = getTheIconService();
        if (callback == null || service == null) {
            return false;
        }
        try {
            log("registerSystemShadowChangeListener", ", callback = " + callback);
            return service.registerSystemShadowChangeListener(callback);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "registerSystemShadowChangeListener exception", e);
            return false;
        }
    }

    /**
     * No local range checks on the five values; they are logged in one line and forwarded
     * unchanged. Unlike the bitmap and listener methods, the argument check and the failure
     * fallback share one final return of false.
     */
    @Override
    @UnsupportedAppUsage
    public boolean setColorForIcon(int backColor, int foreColor, int mainColor, boolean isBackColorBright, boolean isMonoStyle) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                log("setColorForIcon", ", backColor = " + backColor + ", foreColor = " + foreColor + ", mainColor = " + mainColor + ", isBackColorBright = " + isBackColorBright + ", isMonoStyle = " + isMonoStyle);
                return service.setColorForIcon(backColor, foreColor, mainColor, isBackColorBright, isMonoStyle);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "setColorForIcon exception", e);
            }
        }
        return false;
    }

    /**
     * Both colours pass through unchanged; false when the service is missing or throws.
     */
    @Override
    @UnsupportedAppUsage
    public boolean setColorForSystem(int primaryColor, int secondaryColor) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                log("setColorForSystem", ", primaryColor = " + primaryColor + ", secondaryColor = " + secondaryColor);
                return service.setColorForSystem(primaryColor, secondaryColor);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "setColorForSystem exception", e);
            }
        }
        return false;
    }

    /**
     * The mode is forwarded without validation; false on failure.
     */
    @Override
    @UnsupportedAppUsage
    public boolean setColorModeForIcon(int mode) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                log("setColorModeForIcon", ", mode = " + mode);
                return service.setColorModeForIcon(mode);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "setColorModeForIcon exception", e);
            }
        }
        return false;
    }

    /**
     * Same shape as setColorModeForIcon, for the system colour mode.
     */
    @Override
    @UnsupportedAppUsage
    public boolean setColorModeForSystem(int mode) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                log("setColorModeForSystem", ", mode = " + mode);
                return service.setColorModeForSystem(mode);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "setColorModeForSystem exception", e);
            }
        }
        return false;
    }

    /**
     * Both values are forwarded in the order received; false when the service is missing or the
     * call throws.
     */
    @Override
    @UnsupportedAppUsage
    public boolean setFilletForSystem(int primaryFillet, int secondaryFillet) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                log("setFilletForSystem", ", level = " + primaryFillet + ", fillet = " + secondaryFillet);
                return service.setFilletForSystem(primaryFillet, secondaryFillet);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "setFilletForSystem exception", e);
            }
        }
        return false;
    }

    /**
     * fontSize is sent without checks; the service's result is returned, or false on failure.
     */
    @Override
    @UnsupportedAppUsage
    public boolean setFontSizeForSystem(int fontSize) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                log("setFontSizeForSystem", ", fontSize = " + fontSize);
                return service.setFontSizeForSystem(fontSize);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "setFontSizeForSystem exception", e);
            }
        }
        return false;
    }

    /**
     * Returns false on a missing service or an exception, otherwise the service's result.
     */
    @Override
    @UnsupportedAppUsage
    public boolean setShadowForSystem(int shadow) {
        IThemeIconManager service = getTheIconService();
        if (service != null) {
            try {
                log("setShadowForSystem", ", shadow = " + shadow);
                return service.setShadowForSystem(shadow);
            } catch (Exception e) {
                VLog.e("ThemeIconManager", "setShadowForSystem exception", e);
            }
        }
        return false;
    }

    /**
     * Reverse of registerIconColorChangeListener with the same guards: false for a null callback,
     * missing service or remote failure.
     */
    @Override
    @UnsupportedAppUsage
    public boolean unregisterIconColorChangeListener(IconColorListener callback) {
        IThemeIconManager service = getTheIconService();
        if (callback == null || service == null) {
            return false;
        }
        try {
            log("unregisterIconColorChangeListener", ", callback = " + callback);
            return service.unregisterIconColorChangeListener(callback);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "unregisterIconColorChangeListener exception", e);
            return false;
        }
    }

    /**
     * Same guard, log and fallback pattern, for system colour listeners.
     */
    @Override
    @UnsupportedAppUsage
    public boolean unregisterSystemColorChangeListener(SystemColorListener callback) {
        IThemeIconManager service = getTheIconService();
        if (callback == null || service == null) {
            return false;
        }
        try {
            log("unregisterSystemColorChangeListener", ", callback = " + callback);
            return service.unregisterSystemColorChangeListener(callback);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "unregisterSystemColorChangeListener exception", e);
            return false;
        }
    }

    /**
     * False on a null callback, an absent service or an exception.
     */
    @Override
    @UnsupportedAppUsage
    public boolean unregisterSystemFilletChangeListener(SystemFilletListener callback) {
        IThemeIconManager service = getTheIconService();
        if (callback == null || service == null) {
            return false;
        }
        try {
            log("unregisterSystemFilletChangeListener", ", callback = " + callback);
            return service.unregisterSystemFilletChangeListener(callback);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "unregisterSystemFilletChangeListener exception", e);
            return false;
        }
    }

    /**
     * Mirrors registerSystemFontSizeChangeListener, returning false on any failure path.
     */
    @Override
    @UnsupportedAppUsage
    public boolean unregisterSystemFontSizeChangeListener(SystemFontSizeListener callback) {
        IThemeIconManager service = getTheIconService();
        if (callback == null || service == null) {
            return false;
        }
        try {
            log("unregisterSystemFontSizeChangeListener", ", callback = " + callback);
            return service.unregisterSystemFontSizeChangeListener(callback);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "unregisterSystemFontSizeChangeListener exception", e);
            return false;
        }
    }

    /**
     * Same guard order as the other unregister methods: null checks first, then logging, then the
     * remote call.
     */
    @Override
    @UnsupportedAppUsage
    public boolean unregisterSystemShadowChangeListener(SystemShadowListener callback) {
        IThemeIconManager service = getTheIconService();
        if (callback == null || service == null) {
            return false;
        }
        try {
            log("unregisterSystemShadowChangeListener", ", callback = " + callback);
            return service.unregisterSystemShadowChangeListener(callback);
        } catch (Exception e) {
            VLog.e("ThemeIconManager", "unregisterSystemShadowChangeListener exception", e);
            return false;
        }
    }
}
