/*
 * Holds all icon and system settings in fields that start at fixed defaults and are read and
 * written under the object's lock. Both colour-mode setters move the current mode into the
 * pre-mode before storing the new one, so after modes 1 and then 2 the mode is 2 and the pre-mode
 * 1. setColorForIcon and setColorModeForIcon copy the icon fields under the lock, then call each
 * icon listener with that copy after releasing it. The system setters notify no one. Registering a
 * callback that is already present stores nothing and returns false. The four system listener
 * kinds share one list, which is only added to and removed from.
 */
package vivo.app.themeicon;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the phone's {@code theme_icon_service} (the host registers it under that name). It keeps the
 * colours, modes and sizes it is given, answers the getters from them, and calls the registered
 * {@link IconColorListener}s when the icon colours or the icon colour mode change. It picks no colours from
 * bitmaps, and no app is in a theme's custom lists.
 */
public class ThemeIconService extends IThemeIconManager.Stub {
    private final List<IconColorListener> iconColorListeners = new CopyOnWriteArrayList<>();
    private final List<Object> systemListeners = new CopyOnWriteArrayList<>();
    private int iconColorMode;
    private int iconColorPreMode;
    private int iconBackColor = 0xFFFFFFFF;
    private int iconForeColor = 0xFF000000;
    private int iconMainColor = 0xFF456FFF;
    private boolean iconIsBackColorBright = true;
    private boolean iconIsMonoStyle;
    private int systemColorMode;
    private int systemColorPreMode;
    private int systemPrimaryColor = 0xFF456FFF;
    private int systemSecondaryColor = 0xFF8AA4FF;
    private int systemFillet;
    private int systemFilletLevel;
    private int systemFontSize;
    private int systemShadow;

    @Override
    public synchronized int getIconBackColor() {
        return iconBackColor;
    }

    @Override
    public synchronized int getIconColorMode() {
        return iconColorMode;
    }

    @Override
    public synchronized int getIconColorPreMode() {
        return iconColorPreMode;
    }

    @Override
    public synchronized int getIconForeColor() {
        return iconForeColor;
    }

    @Override
    public synchronized boolean getIconIsBackColorBright() {
        return iconIsBackColorBright;
    }

    @Override
    public synchronized boolean getIconIsMonoStyle() {
        return iconIsMonoStyle;
    }

    @Override
    public synchronized int getIconMainColor() {
        return iconMainColor;
    }

    @Override
    public int getMaskType(String packageName) {
        return 0;
    }

    @Override
    public synchronized int getSystemColorMode() {
        return systemColorMode;
    }

    @Override
    public synchronized int getSystemColorPreMode() {
        return systemColorPreMode;
    }

    @Override
    public synchronized int getSystemFillet() {
        return systemFillet;
    }

    @Override
    public synchronized int getSystemFilletLevel() {
        return systemFilletLevel;
    }

    @Override
    public synchronized int getSystemFontSize() {
        return systemFontSize;
    }

    @Override
    public synchronized int getSystemPrimaryColor() {
        return systemPrimaryColor;
    }

    @Override
    public synchronized int getSystemSecondaryColor() {
        return systemSecondaryColor;
    }

    @Override
    public synchronized int getSystemShadow() {
        return systemShadow;
    }

    @Override
    public List<String> getThemeCustomFilletList() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getThemeCustomPrimaryColorList() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getThemeCustomSecondaryColorList() {
        return new ArrayList<>();
    }

    @Override
    public String getThemePath() {
        return "";
    }

    @Override
    public boolean isInThemeCustomFillet(String packageName) {
        return false;
    }

    @Override
    public boolean isInThemeCustomFontSize(String packageName) {
        return false;
    }

    @Override
    public boolean isInThemeCustomPrimaryColor(String packageName) {
        return false;
    }

    @Override
    public boolean isInThemeCustomSecondaryColor(String packageName) {
        return false;
    }

    @Override
    public boolean isInThemeCustomShadow(String packageName) {
        return false;
    }

    @Override
    public boolean isMaskToastString(String packageName) {
        return false;
    }

    @Override
    public boolean pickColorForIcon(Bitmap srcBitmap) {
        return false;
    }

    @Override
    public boolean pickColorForSystem(Bitmap srcBitmap) {
        return false;
    }

    @Override
    public boolean registerIconColorChangeListener(IconColorListener callback) {
        return !iconColorListeners.contains(callback) && iconColorListeners.add(callback);
    }

    @Override
    public boolean registerSystemColorChangeListener(SystemColorListener callback) {
        return registerSystem(callback);
    }

    @Override
    public boolean registerSystemFilletChangeListener(SystemFilletListener callback) {
        return registerSystem(callback);
    }

    @Override
    public boolean registerSystemFontSizeChangeListener(SystemFontSizeListener callback) {
        return registerSystem(callback);
    }

    @Override
    public boolean registerSystemShadowChangeListener(SystemShadowListener callback) {
        return registerSystem(callback);
    }

    @Override
    public boolean setColorForIcon(int backColor, int foreColor, int mainColor, boolean isBackColorBright,
            boolean isMonoStyle) {
        synchronized (this) {
            iconBackColor = backColor;
            iconForeColor = foreColor;
            iconMainColor = mainColor;
            iconIsBackColorBright = isBackColorBright;
            iconIsMonoStyle = isMonoStyle;
        }
        notifyIconColor();
        return true;
    }

    @Override
    public synchronized boolean setColorForSystem(int primaryColor, int secondaryColor) {
        systemPrimaryColor = primaryColor;
        systemSecondaryColor = secondaryColor;
        return true;
    }

    @Override
    public boolean setColorModeForIcon(int mode) {
        synchronized (this) {
            iconColorPreMode = iconColorMode;
            iconColorMode = mode;
        }
        notifyIconColor();
        return true;
    }

    @Override
    public synchronized boolean setColorModeForSystem(int mode) {
        systemColorPreMode = systemColorMode;
        systemColorMode = mode;
        return true;
    }

    @Override
    public synchronized boolean setFilletForSystem(int primaryFillet, int secondaryFillet) {
        systemFilletLevel = primaryFillet;
        systemFillet = secondaryFillet;
        return true;
    }

    @Override
    public synchronized boolean setFontSizeForSystem(int fontSize) {
        systemFontSize = fontSize;
        return true;
    }

    @Override
    public synchronized boolean setShadowForSystem(int shadow) {
        systemShadow = shadow;
        return true;
    }

    @Override
    public boolean unregisterIconColorChangeListener(IconColorListener callback) {
        return iconColorListeners.remove(callback);
    }

    @Override
    public boolean unregisterSystemColorChangeListener(SystemColorListener callback) {
        return systemListeners.remove(callback);
    }

    @Override
    public boolean unregisterSystemFilletChangeListener(SystemFilletListener callback) {
        return systemListeners.remove(callback);
    }

    @Override
    public boolean unregisterSystemFontSizeChangeListener(SystemFontSizeListener callback) {
        return systemListeners.remove(callback);
    }

    @Override
    public boolean unregisterSystemShadowChangeListener(SystemShadowListener callback) {
        return systemListeners.remove(callback);
    }

    private boolean registerSystem(Object callback) {
        return !systemListeners.contains(callback) && systemListeners.add(callback);
    }

    private void notifyIconColor() {
        int mode;
        int back;
        int fore;
        int main;
        boolean bright;
        boolean mono;
        synchronized (this) {
            mode = iconColorMode;
            back = iconBackColor;
            fore = iconForeColor;
            main = iconMainColor;
            bright = iconIsBackColorBright;
            mono = iconIsMonoStyle;
        }
        for (IconColorListener listener : iconColorListeners) {
            listener.onIconColorChanged(mode, back, fore, main, bright, mono);
        }
    }
}
