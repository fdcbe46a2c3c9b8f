/*
 * Reports an analytics event after tagging its parameters with a fresh random UUID. It picks
 * between a direct single-event call and the mark helper's transfer path based on the "state"
 * parameter.
 */
package com.vivo.healthwidget.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.healthwidget.mark.core.MarkProviderHelper;
import com.vivo.vcode.transbaseproxy.EventTransferProxy;

import java.util.HashMap;
import java.util.UUID;

public final class EventUtils {
    // Events with state "22" are reported directly; all others go through the mark helper
    public static void reportEvent(Context context, String eventId, HashMap<String, String> params) {
        if (TextUtils.isEmpty(eventId) || params == null) {
            return;
        }
        // Changes the caller's map and overwrites any existing "uuid", even when context is null
        // and nothing is sent.
        params.put("uuid",  UUID.randomUUID().toString());
        if (context != null) {
            if(params.containsKey("state") && "22".equals(params.get("state"))){
                EventTransferProxy.singleEvent("A706", eventId, System.currentTimeMillis(), 0,  params);
            }else{
                MarkProviderHelper.sendTransferEvent(context, eventId, params);
            }
        }
    }
}
