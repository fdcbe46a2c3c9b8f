package vivo.app.themeicon;

/**
 * Stand-in for the phone's vendor framework callback type {@code vivo.app.themeicon.SystemColorListener}, which
 * the theme-icon manager registers; the app uses it as a type only.
 */
public abstract class SystemColorListener {
}
