/*
 * Single entry point that initializes the three checks once with one listener and combines them
 * into one enable decision. init is synchronized and guarded by the initialized flag, so later
 * calls are ignored, including calls that pass a different listener.
 */
package com.vivo.assistant.vcorentsdk.support;

import android.content.Context;

import com.vivo.vipc.databus.BusConfig;

public class SupportManager {
    static volatile boolean initialized = false;

    public synchronized static void init(SupportListener listener) {
        if (initialized) {
            return;
        }

        initJoviVersion(BusConfig.getApplicationContext(), listener);
        initJoviState(BusConfig.getApplicationContext(), listener);
        initVCoreNtSwitch(BusConfig.getApplicationContext(), listener);
        // Set only after all three inits finish, so if one throws the flag stays false and a later
        // call retries all three.
        initialized = true;
    }

    private static void initJoviState(Context context, SupportListener listener) {
        JoviStateHelper.init(context, listener);
    }

    private static void initVCoreNtSwitch(Context context, SupportListener listener) {
        VCoreNtSwitchSupport.init(context, listener);
    }

    private static void initJoviVersion(Context context, SupportListener listener) {
        JoviVersionSupport.init(context, listener);
    }

    /**
     * All three checks must hold, and short-circuiting skips the per-type check and its logging
     * once one fails. Before init the first two flags are false, so the result is false.
     */
    public static boolean isVCoreNtEnabled(int notifyType) {
        return JoviVersionSupport.isSupported() && JoviStateHelper.isJoviStateOn()
                && VCoreNtSwitchSupport.isVCoreNtOn(notifyType);
    }
}
