/*
 * Declares the theme-icon API (icon and system colours and modes, fillet, font size, shadow, theme
 * custom lists, colour picking and listener registration) as abstract methods with no bodies, so a
 * subclass supplies every behaviour.
 */
package vivo.app.themeicon;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Stand-in for the phone's vendor framework class {@code vivo.app.themeicon.AbsThemeIconManager}: the
 * theme-icon manager API an app's client implements over the {@code theme_icon_service} binder.
 */
public abstract class AbsThemeIconManager {
    public abstract int getIconBackColor();

    public abstract int getIconColorMode();

    public abstract int getIconColorPreMode();

    public abstract int getIconForeColor();

    public abstract boolean getIconIsBackColorBright();

    public abstract boolean getIconIsMonoStyle();

    public abstract int getIconMainColor();

    public abstract int getMaskType(String packageName);

    public abstract int getSystemColorMode();

    public abstract int getSystemColorPreMode();

    public abstract int getSystemFillet();

    public abstract int getSystemFilletLevel();

    public abstract int getSystemFontSize();

    public abstract int getSystemPrimaryColor();

    public abstract int getSystemSecondaryColor();

    public abstract int getSystemShadow();

    public abstract List<String> getThemeCustomFilletList();

    public abstract List<String> getThemeCustomPrimaryColorList();

    public abstract List<String> getThemeCustomSecondaryColorList();

    public abstract String getThemePath();

    public abstract boolean isInThemeCustomFillet(String packageName);

    public abstract boolean isInThemeCustomFontSize(String packageName);

    public abstract boolean isInThemeCustomPrimaryColor(String packageName);

    public abstract boolean isInThemeCustomSecondaryColor(String packageName);

    public abstract boolean isInThemeCustomShadow(String packageName);

    public abstract boolean isMaskToastString(String packageName);

    public abstract boolean pickColorForIcon(Bitmap srcBitmap);

    public abstract boolean pickColorForSystem(Bitmap srcBitmap);

    public abstract boolean registerIconColorChangeListener(IconColorListener callback);

    public abstract boolean registerSystemColorChangeListener(SystemColorListener callback);

    public abstract boolean registerSystemFilletChangeListener(SystemFilletListener callback);

    public abstract boolean registerSystemFontSizeChangeListener(SystemFontSizeListener callback);

    public abstract boolean registerSystemShadowChangeListener(SystemShadowListener callback);

    public abstract boolean setColorForIcon(int backColor, int foreColor, int mainColor, boolean isBackColorBright, boolean isMonoStyle);

    public abstract boolean setColorForSystem(int primaryColor, int secondaryColor);

    public abstract boolean setColorModeForIcon(int mode);

    public abstract boolean setColorModeForSystem(int mode);

    public abstract boolean setFilletForSystem(int primaryFillet, int secondaryFillet);

    public abstract boolean setFontSizeForSystem(int fontSize);

    public abstract boolean setShadowForSystem(int shadow);

    public abstract boolean unregisterIconColorChangeListener(IconColorListener callback);

    public abstract boolean unregisterSystemColorChangeListener(SystemColorListener callback);

    public abstract boolean unregisterSystemFilletChangeListener(SystemFilletListener callback);

    public abstract boolean unregisterSystemFontSizeChangeListener(SystemFontSizeListener callback);

    public abstract boolean unregisterSystemShadowChangeListener(SystemShadowListener callback);
}
