/*
 * Keeps a cached on/off flag for an assistant permission state and tells a listener when it flips.
 * init first seeds the flag synchronously from two system settings, then subscribes over the data
 * bus. Each response is resolved from its JSON payload, or, on an error retcode or a failed
 * response, by re-reading the settings. Every path writes the flag only when the value differs,
 * then calls the listener's state-change callback; isJoviStateOn just returns the cached flag.
 */
package com.vivo.assistant.vcorentsdk.support;

import android.content.Context;
import android.provider.Settings;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.databus.request.StringBody;
import com.vivo.vipc.internal.utils.LogUtils;

import org.json.JSONObject;

class JoviStateHelper {
    /**
     * Volatile so writes made on the bus callback thread are visible to callers of the getter;
     * stays false until init runs.
     */
    private static volatile boolean joviState = false;
    /**
     * Set by init and allowed to be null; every notify site checks it first.
     */
    private static SupportListener listener;

    public static boolean isJoviStateOn(){
        LogUtils.d("JoviStateHelper", "isJoviStateOn:" + joviState);
        return joviState;
    }

    public static void init(Context context, SupportListener listener) {
        JoviStateHelper.listener = listener;
        // Seeding before subscribing gives the getter a real value even if the bus never answers.
        joviState = queryJoviState(context);

        Request.obtain("com.vivo.assistant", "biz_permission").storage("mmkv")
                .action(2)
                .body(StringBody.create("{cmd: 110000}"))
                .asyncCall()
                .onSubscribe(new Subscriber() {
                    @Override
                    public void onResponse(Response response) {
                        boolean currentVal;
                        // A null or unsuccessful response goes to the outer else, which re-reads
                        // system settings instead of the payload.
                        if (response != null && response.isSuccess()) {
                            try {
                                String result = response.getStringData();
                                JSONObject jsonObject = new JSONObject(result);
                                // The payload must be a JSON object with an integer retcode, and
                                // for 200 its data field is itself a JSON string that is parsed a
                                // second time. Missing keys or bad JSON throw into the catch,
                                // which only logs and leaves the flag unchanged.
                                if (jsonObject.getInt("retcode") == 200) {
                                    String data = jsonObject.getString("data");
                                    // Only an exact value of 3 counts as on; any other number
                                    // counts as off.
                                    currentVal = new JSONObject(data).getInt("assistant_permission_switch") == 3;

                                    LogUtils.d("JoviStateHelper", "mJoviStateObserver onChange vipc original=" + joviState +
                                            ", currentVal=" + currentVal);

                                    // Comparing before writing keeps the listener from firing when
                                    // a response repeats the cached value.
                                    if (currentVal != joviState) {
                                        joviState = currentVal;
                                        if(JoviStateHelper.listener != null) {
                                            JoviStateHelper.listener.onJoviStateChanged();
                                        }
                                    }
                                } else {
                                    // Any retcode other than 200 falls back to the settings. The
                                    // application context comes from BusConfig because the context
                                    // given to init is not kept.
                                    currentVal = queryJoviState(BusConfig.getApplicationContext());
                                    LogUtils.d("JoviStateHelper", "mJoviStateObserver onChange vipc->setting original=" + joviState +
                                            ", currentVal=" + currentVal);
                                    if (currentVal != joviState) {
                                        joviState = currentVal;
                                        if(JoviStateHelper.listener != null) {
                                            JoviStateHelper.listener.onJoviStateChanged();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.e("JoviStateHelper", "onResponse Exception:" + e.getMessage());
                            }
                        } else {
                            currentVal = queryJoviState(BusConfig.getApplicationContext());
                            LogUtils.d("JoviStateHelper", "mJoviStateObserver onChange setting original=" + joviState +
                                        ", currentVal=" + currentVal);
                            if (currentVal != joviState) {
                                joviState = currentVal;
                                if(JoviStateHelper.listener != null) {
                                    JoviStateHelper.listener.onJoviStateChanged();
                                }
                            }
                        }
                    }
                });

        registerObserver(context);
    }

    private static boolean queryJoviState(Context context) {
        // Both settings must equal 1. The Secure key defaults to 0 and the System key to 1, so an
        // absent Secure key means off and an absent System key means on. For example, Secure 1
        // with no System key gives true, while no Secure key with System 1 gives false.
        int joviAuthorize = Settings.Secure.getInt(context.getContentResolver(), "vivo.assistant.jovi.switch", 0);
        int enable = Settings.System.getInt(context.getContentResolver(), "status_bar_ai_enable", 1);
        LogUtils.d("JoviStateHelper", "queryEnableState joviAuthorize=" + joviAuthorize + ", enable=" + enable);
        return (joviAuthorize == 1 && enable == 1);
    }

    private static void registerObserver(Context context) {
    }
}
