package vivo.app.themeicon;

/**
 * Stand-in for the phone's vendor framework callback {@code vivo.app.themeicon.IconColorListener}: the
 * theme-icon service calls it when the icon colours or the colour mode change.
 */
public abstract class IconColorListener {
    public abstract void onIconColorChanged(int mode, int backColor, int foreColor, int mainColor,
            boolean isBackColorBright, boolean isMonoStyle);
}
