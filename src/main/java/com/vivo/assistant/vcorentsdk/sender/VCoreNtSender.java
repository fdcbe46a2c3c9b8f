/*
 * Sends a notification object to a fixed target package and authority over a request bus. An
 * object that fails the checks is reported straight back through the callback on the calling
 * thread. A valid object is sent on an io scheduler thread, with the callback attached inside the
 * object. The callback is called directly from here only when the send fails; success is only
 * logged.
 */
package com.vivo.assistant.vcorentsdk.sender;

import android.content.Context;
import android.os.Bundle;

import com.vivo.assistant.vcorentsdk.entity.VCoreNtVTO;
import com.vivo.assistant.vcorentsdk.sender.checker.VCoreNtChecker;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.internal.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class VCoreNtSender {

    private static final String TAG = "VCoreNtSender";

    /**
     * Sent as versionCode in every request bundle.
     */
    private static final int VERSION_CODE = 1004;

    public static void sendToAssistant(final Context context, final VCoreNtVTO vcoreNt, final TransferCallback.Stub transferCallback) {
        final String assistantPackageName = "com.vivo.assistant";
        final String assistantAuth = "biz_schema_assistant_vcorent";
        sendWithCheck(context, vcoreNt, assistantPackageName, assistantAuth, transferCallback);
    }

    private static void sendWithCheck(final Context context, final VCoreNtVTO vcoreNt, final String targetPackage,
                                      final String auth, final TransferCallback.Stub transferCallback) {
        final Response preResponse = checkParams(context, vcoreNt, targetPackage, auth);

        if (preResponse != null) {
            // With a null object there is no action to read, so -1 is reported.
            dispatchResult(vcoreNt == null ? -1 : vcoreNt.getAction(), preResponse, transferCallback);
            return;
        }
        BusConfig.getScheduler().io().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the io scheduler. The bundle says sync=false, but this call still blocks
                // its worker thread until a reply arrives or the wait ends.
                Response response = sendRequest(false, context.getPackageName(), vcoreNt, targetPackage, auth, transferCallback);
                if (response.isSuccess()) {
                    LogUtils.d(TAG, "send 2 assistant success");
                } else {
                    dispatchResult(vcoreNt.getAction(), response, transferCallback);
                    LogUtils.d(TAG, "send 2 assistant failed");
                }
            }
        });
    }

    /**
     * Returns null when everything passes. Otherwise it returns an error Response, which the
     * caller forwards instead of sending.
     */
    private static Response checkParams(Context context, VCoreNtVTO vcoreNt, String targetPackage, String auth) {
        if (context == null || targetPackage == null || auth == null) {
            return Response.obtainError("param is null");
        }
        if (!VCoreNtChecker.isValid(vcoreNt)) {
            return Response.obtainError("VCoreNtChecker failed");
        }
        return null;
    }

    private static Response sendRequest(boolean sync, String packageName, VCoreNtVTO vtoEntity, String pkg, String auth, TransferCallback.Stub callback) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("sync", sync);
        bundle.putString("packageName", packageName);
        bundle.putInt("versionCode", VERSION_CODE);
        // Modifies the caller's object: the callback binder goes into its extras before the object
        // is placed in the bundle.
        vtoEntity.attachTransferCallback(callback);
        bundle.putParcelable("data", vtoEntity);
        List<String> whiteList = new ArrayList<>();
        whiteList.add(pkg);
        try {
            // Waits up to 1000 ms for the reply. Any exception thrown while building or awaiting
            // the request becomes an error Response carrying the exception message.
            return Request.obtain(pkg, auth)//目标的包名与Auth
                    .action(1)
                    .storage("mmkv")
                    .bundle(bundle)//透传数据
                    .whiteList(whiteList)//设置白名单
                    .syncCall()//同步调用
                    .await(1000);
        } catch (Exception e) {
            LogUtils.e(TAG, "sendCoreNt exception: " + e);
            return Response.obtainError(e.getMessage());
        }
    }

    /**
     * Exceptions from the callback, such as a RemoteException, are logged and dropped. They never
     * reach the worker thread or the caller.
     */
    private static void dispatchResult(int action, Response response, TransferCallback callback) {
        LogUtils.d(TAG, "dealResult response=" + response);
        if (callback != null) {
            try {
                callback.onResponse(action, response);
            } catch (Exception e) {
                LogUtils.e(TAG, "dealResult failure: " + e.getMessage());
            }
        }
    }
}
