/*
 * Caches a master switch, five per-surface display switches and a per-app business switch, all
 * read from System settings, and decides from them whether a notification type may be shown. init
 * loads every value synchronously, then subscribes on the data bus. Each response names the
 * setting that changed; only that cached value is re-read, and when it differs the matching
 * listener callback fires. isVCoreNtOn maps the bits of a notify type onto the surface switches
 * and also requires the master and business switches. Every setting defaults to 1, so an absent
 * key reads as on.
 */
package com.vivo.assistant.vcorentsdk.support;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.databus.request.StringBody;
import com.vivo.vipc.internal.utils.LogUtils;

import org.json.JSONObject;

class VCoreNtSwitchSupport {
    /**
     * All flags start true, matching the setting default of 1, so before init everything reads as
     * enabled.
     */
    private static volatile boolean vcoreNtSwitchOn = true;
    private static volatile boolean displayOnDesktop = true;
    private static volatile boolean displayOnLockscreen = true;
    private static volatile boolean displayOnOs = true;
    private static volatile boolean displayOnStatusBar = true;
    private static volatile boolean displayOnGameBox = true;
    private static volatile boolean businessOn = true;
    /**
     * Shared with the bus callback; it may be null and is checked at each notify.
     */
    private static SupportListener listener;

    /**
     * add for vcorent switch
     */
    static String selectorKey = "superx_notification_selector";
    /**
     * Each display key has a bit that isVCoreNtOn tests and that is passed to
     * onDisplayStateChanged: desktop 65536, lockscreen 256, nightPearl 4096, status bar 16, game
     * box 1048576.
     */
    static String desktopKey = "superx_desktopscreen_notification";
    static String lockscreenKey = "superx_lockscreen_notification";
    static String nightPearlKey = "superx_nightpearl_notification";
    static String statusBarKey = "superx_statusbar_notification";
    static String gameBoxKey = "superx_gamebox_notification";
    /**
     * The suffix is this app's package name with dots turned into underscores, so package a.b.c
     * gives superx_notification_a_b_c.
     */
    static String businessKeyPrefix = "superx_notification_";


    public static void init(Context context, SupportListener listener) {
        VCoreNtSwitchSupport.listener = listener;
        vcoreNtSwitchOn = querySwitchState();
        // Settings are read through BusConfig's application context; the context argument is only
        // used by queryBusinessState for the package name.
        displayOnDesktop = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), desktopKey, 1) == 1;
        displayOnLockscreen = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), lockscreenKey, 1) == 1;
        displayOnOs = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), nightPearlKey, 1) == 1;
        displayOnStatusBar = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), statusBarKey, 1) == 1;
        displayOnGameBox = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), gameBoxKey, 1) == 1;
        LogUtils.d("VCoreNtSwitchSupport", "queryVCoreNtDisplayState isShowOnDs=" + displayOnDesktop +
                ", isShowOnLs=" + displayOnLockscreen + ", isShowOnOs=" + displayOnOs +
                ", isShowOnSb=" + displayOnStatusBar + ", isShowOnGb=" + displayOnGameBox);

        businessOn = queryBusinessState(context);
        LogUtils.d("VCoreNtSwitchSupport", "init isVCoreNtSwitchOn=" + vcoreNtSwitchOn +
                ", isVCoreNtBusinessOn=" + businessOn);

        // Unlike the permission-state subscription, a null or failed response is simply ignored
        // here, and the cached values stay as they were.
        Request.obtain("com.vivo.assistant", "biz_schema_assistant_vcorent_switch").storage("mmkv")
                .action(2)
                .body(StringBody.create("{cmd: 110000}"))
                .asyncCall()
                .onSubscribe(new Subscriber() {
                    @Override
                    public void onResponse(Response response) {
                        boolean currentVal;
                        if (response != null && response.isSuccess()) {
                            try {
                                String result = response.getStringData();
                                JSONObject jsonObject = new JSONObject(result);
                                // The response must carry switchName and switchState, or the call
                                // throws into the catch. switchState is only logged; each branch
                                // re-reads the value from settings, so the settings store decides
                                // the new state.
                                String switchName = jsonObject.getString("switchName");
                                boolean switchState = jsonObject.getBoolean("switchState");
                                LogUtils.d("VCoreNtSwitchSupport", "switchStateChange switchName=" + switchName +
                                        ", newState=" + switchState);
                                String packageName = BusConfig.getApplicationContext().getPackageName();
                                // replaceAll takes a regex, so the dot must be escaped; an
                                // unescaped dot would replace every character.
                                packageName = packageName.replaceAll("\\.", "_");
                                String businessKey = businessKeyPrefix + packageName;
                                // A selector change refreshes every display flag and the business
                                // flag without any callback. It fires onSwitchStateChanged only if
                                // the master flag itself flipped, so display or business changes
                                // picked up here are never reported separately.
                                if (TextUtils.equals(switchName, selectorKey)) {
                                    displayOnDesktop = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), desktopKey, 1) == 1;
                                    displayOnLockscreen = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), lockscreenKey, 1) == 1;
                                    displayOnOs = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), nightPearlKey, 1) == 1;
                                    displayOnStatusBar = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), statusBarKey, 1) == 1;
                                    displayOnGameBox = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), gameBoxKey, 1) == 1;
                                    businessOn = queryBusinessState(BusConfig.getApplicationContext());

                                    currentVal = querySwitchState();
                                    LogUtils.d("VCoreNtSwitchSupport", "mVCoreSwitchStateObserver currentVal=" + currentVal +
                                            ", isVCoreNtSwitchOn=" + vcoreNtSwitchOn);
                                    if (currentVal != vcoreNtSwitchOn) {
                                        vcoreNtSwitchOn = currentVal;

                                        if(VCoreNtSwitchSupport.listener != null) {
                                            VCoreNtSwitchSupport.listener.onSwitchStateChanged();
                                        }
                                    }
                                } else if (TextUtils.equals(switchName, desktopKey)) {
                                    currentVal = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), desktopKey, 1) == 1;
                                    LogUtils.d("VCoreNtSwitchSupport", "mVCoreDisplayDsObserver currentVal=" + currentVal + ", isShowOnDs=" + displayOnDesktop);
                                    if (currentVal != displayOnDesktop) {
                                        displayOnDesktop = currentVal;

                                        if(VCoreNtSwitchSupport.listener != null) {
                                            VCoreNtSwitchSupport.listener.onDisplayStateChanged(65536);
                                        }
                                    }
                                } else if (TextUtils.equals(switchName, lockscreenKey)) {
                                    currentVal = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), lockscreenKey, 1) == 1;
                                    LogUtils.d("VCoreNtSwitchSupport", "mVCoreDisplayLsObserver currentVal=" + currentVal + ", isShowOnLs=" + displayOnLockscreen);
                                    if (currentVal != displayOnLockscreen) {
                                        displayOnLockscreen = currentVal;

                                        if(VCoreNtSwitchSupport.listener != null) {
                                            VCoreNtSwitchSupport.listener.onDisplayStateChanged(256);
                                        }
                                    }
                                } else if (TextUtils.equals(switchName, nightPearlKey)) {
                                    currentVal = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), nightPearlKey, 1) == 1;
                                    LogUtils.d("VCoreNtSwitchSupport", "mVCoreDisplayOsObserver currentVal=" + currentVal + ", isShowOnOs=" + displayOnOs);
                                    if (currentVal != displayOnOs) {
                                        displayOnOs = currentVal;
                                        if(VCoreNtSwitchSupport.listener != null) {
                                            VCoreNtSwitchSupport.listener.onDisplayStateChanged(4096);
                                        }
                                    }
                                } else if (TextUtils.equals(switchName, statusBarKey)) {
                                    currentVal = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), statusBarKey, 1) == 1;
                                    LogUtils.d("VCoreNtSwitchSupport", "mVCoreDisplaySbObserver currentVal=" + currentVal + ", isShowOnSb=" + displayOnStatusBar);
                                    if (currentVal != displayOnStatusBar) {
                                        displayOnStatusBar = currentVal;
                                        if(VCoreNtSwitchSupport.listener != null) {
                                            VCoreNtSwitchSupport.listener.onDisplayStateChanged(16);
                                        }
                                    }
                                } else if (TextUtils.equals(switchName, gameBoxKey)) {
                                    currentVal = Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), gameBoxKey, 1) == 1;
                                    LogUtils.d("VCoreNtSwitchSupport", "mVCoreDisplayGbObserver currentVal=" + currentVal + ", isShowOnGb=" + displayOnGameBox);
                                    if (currentVal != displayOnGameBox) {
                                        displayOnGameBox = currentVal;
                                        if(VCoreNtSwitchSupport.listener != null) {
                                            VCoreNtSwitchSupport.listener.onDisplayStateChanged(1048576);
                                        }
                                    }
                                } else if (TextUtils.equals(switchName, businessKey)) {
                                    currentVal = queryBusinessState(BusConfig.getApplicationContext());
                                    LogUtils.d("VCoreNtSwitchSupport", "mVCoreBusinessStateObserver currentVal=" + currentVal +
                                            ", isVCoreNtBusinessOn=" + businessOn);
                                    if (currentVal != businessOn) {
                                        businessOn = currentVal;
                                        if(VCoreNtSwitchSupport.listener != null) {
                                            VCoreNtSwitchSupport.listener.onBusinessStateChanged();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.e("VCoreNtSwitchSupport", "onResponse Exception:" + e.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Each test reads one bit of notifyType, so one call can ask about several surfaces at once.
     * The result is true when at least one requested surface is allowed and both the master and
     * business flags are on. For example, 272 (16|256) with the status bar off and the lockscreen
     * on gives isDisplayOn true.
     */
    public static boolean isVCoreNtOn(int notifyType) {
        boolean statusBar = (16 == (notifyType & 16));
        boolean notifyCenter = (1 == (notifyType & 1));
        boolean lockscreen = (256 == (notifyType & 256));
        boolean lockscreenStatusBar = (268435456 == (notifyType & 268435456));
        boolean nightPearl = (4096 == (notifyType & 4096));
        boolean desktop = (65536 == (notifyType & 65536));
        boolean gameBox = (1048576 == (notifyType & 1048576));
        boolean burner = ((16777216 == (notifyType & 16777216)));
        LogUtils.d("VCoreNtSwitchSupport", "statusbar=" + statusBar
                + ", ntcenter=" + notifyCenter +
                ", lockscreen=" + lockscreen +
                ", lsStatusbar=" + lockscreenStatusBar +
                ", nightpearl=" + nightPearl +
                ", desktopscreen=" + desktop +
                ", gamebox=" + gameBox);

        // Starts false, so a notifyType with none of the checked bits set, such as 0, always
        // yields false.
        boolean isDisplayOn = false;
        // The status bar, notification center (bit 1) and lockscreen status bar (bit 268435456)
        // all share the one status bar switch.
        if (statusBar || notifyCenter || lockscreenStatusBar) {
            if(displayOnStatusBar) {
                isDisplayOn = true;
            }
        }

        if (desktop) {
            if(displayOnDesktop){
                isDisplayOn = true;
            }
        }
        if (lockscreen) {
            if (displayOnLockscreen) {
                isDisplayOn = true;
            }
        }
        if (nightPearl) {
            if (displayOnOs) {
                isDisplayOn = true;
            }
        }
        if (gameBox) {
            if (displayOnGameBox) {
                isDisplayOn = true;
            }
        }
        LogUtils.d("VCoreNtSwitchSupport", "isVCoreNtSwitchOn=" + vcoreNtSwitchOn +
                ", isDisplayOn=" + isDisplayOn + ", isVAtomNtBusinessOn=" + businessOn);
        return vcoreNtSwitchOn && isDisplayOn && businessOn;
    }

    private static boolean queryBusinessState(Context context) {
        String packageName = context.getPackageName();
        packageName = packageName.replaceAll("\\.", "_");
        String businessKey = businessKeyPrefix + packageName;
        // An absent key reads as 1, so an app whose business key was never written counts as on.
        return Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), businessKey, 1) == 1;
    }

    private static boolean querySwitchState(){
        // The master switch; the default of 1 means it is on while unset.
        return Settings.System.getInt(BusConfig.getApplicationContext().getContentResolver(), selectorKey, 1) == 1;
    }
}
