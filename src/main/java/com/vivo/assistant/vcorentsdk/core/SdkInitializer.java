package com.vivo.assistant.vcorentsdk.core;

import android.content.Context;

import com.vivo.assistant.vcorentsdk.support.SupportManager;
import com.vivo.vipc.databus.BusConfig;

/**
 * Sets the SDK up at the application's start: the data bus gets the application context, and
 * SupportManager reads whether the assistant can show atomic notifications.
 */
public final class SdkInitializer {

    public static void init(Context context) {
        BusConfig.init(context);
        SupportManager.init(null);
    }
}
