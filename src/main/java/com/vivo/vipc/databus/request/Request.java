/*
 * Builds one request to another app's bus provider and runs it on the bus's io thread. obtain
 * fixes the package and schema, and the chained setters fill in the rest. Either form of Call then
 * runs send, which acquires the provider client, packs the extras, reads the reply and closes the
 * client. A missing provider, a null reply or an exception during the call comes back as an error
 * Response.
 */
package com.vivo.vipc.databus.request;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.internal.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * A request to another app's bus provider (authority {@code <package>.databus}, path the storage):
 * {@code call("request", storage, {schema, action, body, bundle, whiteList, packageName})}, which
 * replies {@code {success, data}}.
 */
public final class Request {
    private static final String TAG = "Request";

    private final String pkg;
    private final String schema;
    private String storage;
    private int action;
    private String body;
    private Bundle bundle;
    private ArrayList<String> whiteList;

    private Request(String pkg, String schema) {
        this.pkg = pkg;
        this.schema = schema;
    }

    public static Request obtain(String pkg, String schema) {
        return new Request(pkg, schema);
    }

    public Request storage(String storage) {
        this.storage = storage;
        return this;
    }

    public Request action(int action) {
        this.action = action;
        return this;
    }

    public Request body(StringBody body) {
        this.body = body.content;
        return this;
    }

    public Request bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Request whiteList(List<String> whiteList) {
        // The list is copied into an ArrayList because putStringArrayList needs that type. A null
        // list throws here.
        this.whiteList = new ArrayList<>(whiteList);
        return this;
    }

    /**
     * Both methods return the same kind of Call. Whether the request is sync or async depends on
     * calling await or onSubscribe on it.
     */
    public Call syncCall() {
        return new Call();
    }

    public Call asyncCall() {
        return new Call();
    }

    Response send() {
        Uri uri = BusUtil.getUriWithUserID(pkg + ".databus", storage);
        ContentProviderClient client = BusConfig.getApplicationContext().getContentResolver()
                .acquireUnstableContentProviderClient(uri);
        if (client == null) {
            return Response.obtainError("no bus provider for " + pkg);
        }
        try {
            Bundle extras = new Bundle();
            extras.putString("schema", schema);
            extras.putInt("action", action);
            extras.putString("body", body);
            extras.putBundle("bundle", bundle);
            extras.putStringArrayList("whiteList", whiteList);
            extras.putString("packageName", BusUtil.pkgName());
            Bundle reply = client.call("request", storage, extras);
            if (reply == null) {
                return Response.obtainError("no reply from " + pkg);
            }
            // A reply without success reads as false, and one without data reads as null.
            return new Response(reply.getBoolean("success"), reply.getString("data"));
        } catch (Exception e) {
            LogUtils.e(TAG, "send " + schema + " to " + pkg, e);
            return Response.obtainError(e.getMessage());
        } finally {
            // Closed after every acquired client, on the error returns as well.
            client.close();
        }
    }

    /** Runs the request on the bus's io thread. */
    public final class Call {
        /** Waits at most this long for the reply; throws on a time-out. */
        public Response await(long timeoutMillis) throws Exception {
            // Each await builds a new task, so every call sends the request again.
            FutureTask<Response> task = new FutureTask<>(Request.this::send);
            BusConfig.getScheduler().io().execute(task);
            // A time-out does not cancel the task: send still runs, and its reply goes unused.
            return task.get(timeoutMillis, TimeUnit.MILLISECONDS);
        }

        public void onSubscribe(Subscriber subscriber) {
            // The subscriber is called on the io thread, not on the caller's thread.
            BusConfig.getScheduler().io().execute(() -> subscriber.onResponse(send()));
        }
    }
}
