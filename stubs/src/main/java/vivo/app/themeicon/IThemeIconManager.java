/*
 * Pairs the theme-icon method set, each declared to throw RemoteException, with a Stub base class
 * that registers itself under a fixed descriptor and resolves a binder to that interface only
 * through a local lookup.
 */
package vivo.app.themeicon;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the phone's vendor framework binder interface {@code vivo.app.themeicon.IThemeIconManager}
 * of the {@code theme_icon_service}. The service runs in the same process here, so {@link Stub#asInterface}
 * hands back the local object.
 */
public interface IThemeIconManager extends IInterface {
    int getIconBackColor() throws RemoteException;

    int getIconColorMode() throws RemoteException;

    int getIconColorPreMode() throws RemoteException;

    int getIconForeColor() throws RemoteException;

    boolean getIconIsBackColorBright() throws RemoteException;

    boolean getIconIsMonoStyle() throws RemoteException;

    int getIconMainColor() throws RemoteException;

    int getMaskType(String packageName) throws RemoteException;

    int getSystemColorMode() throws RemoteException;

    int getSystemColorPreMode() throws RemoteException;

    int getSystemFillet() throws RemoteException;

    int getSystemFilletLevel() throws RemoteException;

    int getSystemFontSize() throws RemoteException;

    int getSystemPrimaryColor() throws RemoteException;

    int getSystemSecondaryColor() throws RemoteException;

    int getSystemShadow() throws RemoteException;

    List<String> getThemeCustomFilletList() throws RemoteException;

    List<String> getThemeCustomPrimaryColorList() throws RemoteException;

    List<String> getThemeCustomSecondaryColorList() throws RemoteException;

    String getThemePath() throws RemoteException;

    boolean isInThemeCustomFillet(String packageName) throws RemoteException;

    boolean isInThemeCustomFontSize(String packageName) throws RemoteException;

    boolean isInThemeCustomPrimaryColor(String packageName) throws RemoteException;

    boolean isInThemeCustomSecondaryColor(String packageName) throws RemoteException;

    boolean isInThemeCustomShadow(String packageName) throws RemoteException;

    boolean isMaskToastString(String packageName) throws RemoteException;

    boolean pickColorForIcon(Bitmap srcBitmap) throws RemoteException;

    boolean pickColorForSystem(Bitmap srcBitmap) throws RemoteException;

    boolean registerIconColorChangeListener(IconColorListener callback) throws RemoteException;

    boolean registerSystemColorChangeListener(SystemColorListener callback) throws RemoteException;

    boolean registerSystemFilletChangeListener(SystemFilletListener callback) throws RemoteException;

    boolean registerSystemFontSizeChangeListener(SystemFontSizeListener callback) throws RemoteException;

    boolean registerSystemShadowChangeListener(SystemShadowListener callback) throws RemoteException;

    boolean setColorForIcon(int backColor, int foreColor, int mainColor, boolean isBackColorBright, boolean isMonoStyle) throws RemoteException;

    boolean setColorForSystem(int primaryColor, int secondaryColor) throws RemoteException;

    boolean setColorModeForIcon(int mode) throws RemoteException;

    boolean setColorModeForSystem(int mode) throws RemoteException;

    boolean setFilletForSystem(int primaryFillet, int secondaryFillet) throws RemoteException;

    boolean setFontSizeForSystem(int fontSize) throws RemoteException;

    boolean setShadowForSystem(int shadow) throws RemoteException;

    boolean unregisterIconColorChangeListener(IconColorListener callback) throws RemoteException;

    boolean unregisterSystemColorChangeListener(SystemColorListener callback) throws RemoteException;

    boolean unregisterSystemFilletChangeListener(SystemFilletListener callback) throws RemoteException;

    boolean unregisterSystemFontSizeChangeListener(SystemFontSizeListener callback) throws RemoteException;

    boolean unregisterSystemShadowChangeListener(SystemShadowListener callback) throws RemoteException;

    /**
     * This Stub has no onTransact override, so an incoming transaction gets Binder's default
     * handling and reaches none of these methods, unlike an AIDL-generated Stub, which unpacks the
     * call and dispatches it.
     */
    abstract class Stub extends Binder implements IThemeIconManager {
        private static final String DESCRIPTOR = "vivo.app.themeicon.IThemeIconManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IThemeIconManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder with no local interface under the descriptor gives null here, unlike an
            // AIDL-generated Stub, which wraps such a binder in a proxy that makes the calls
            // across processes.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IThemeIconManager ? (IThemeIconManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
