package com.vivo.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the assistant app {@code com.vivo.assistant} as the data bus reaches it: its package,
 * with the meta-data {@code vivo.assistant.support.vcorent.code}, and its bus provider (authority
 * {@code com.vivo.assistant.databus}), which answers the notification SDK's requests from the state
 * below: {@code biz_permission} (its permission switch, 3 = on), {@code biz_schema_assistant_vcorent_switch}
 * (the switch last changed, a superx_* key in Settings.System) and {@code biz_schema_assistant_vcorent}
 * (shows an atomic notification on action 0, removes it on action 1). The host and the tests set that
 * state.
 */
public final class AssistantApp {
    public static final String PACKAGE = "com.vivo.assistant";
    public static final String AUTHORITY = PACKAGE + ".databus";

    private static volatile int permission;
    private static volatile String changedSwitch = "superx_notification_selector";
    private static final Map<String, Parcelable> shown = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Installs the current assistant (vcorent code 2) with its permission on. */
    public static void install(Context context) {
        install(context, 2);
    }

    /** Installs (or replaces) the assistant with this vcorent code, as the package installer does. */
    public static void install(Context context, int vcorentCode) {
        boolean replacing = ShadowContentResolver.getProvider(Uri.parse("content://" + AUTHORITY)) != null;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("vivo.assistant.support.vcorent.code", vcorentCode);
        shadowOf(context.getPackageManager()).installPackage(info);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = BusProvider.class.getName();
        Robolectric.buildContentProvider(BusProvider.class).create(provider);
        shown.clear();
        setPermission(true);
        broadcast(context, replacing ? Intent.ACTION_PACKAGE_REPLACED : Intent.ACTION_PACKAGE_ADDED);
    }

    public static void uninstall(Context context) {
        shadowOf(context.getPackageManager()).removePackage(PACKAGE);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, null);
        shown.clear();
        broadcast(context, Intent.ACTION_PACKAGE_REMOVED);
    }

    /** The assistant's permission switch (its answer to biz_permission). */
    public static void setPermission(boolean on) {
        permission = on ? 3 : 0;
    }

    /** Turns one of the assistant's superx_* switches on or off. */
    public static void setSwitch(Context context, String key, boolean on) {
        Settings.System.putInt(context.getContentResolver(), key, on ? 1 : 0);
        changedSwitch = key;
    }

    /** The atomic notifications shown, by id (the entities as they were sent). */
    public static Map<String, Parcelable> shown() {
        synchronized (shown) {
            return new LinkedHashMap<>(shown);
        }
    }

    private static void broadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action, Uri.fromParts("package", PACKAGE, null)));
    }

    /** The assistant's bus provider: call("request", storage, {schema, action, bundle, ...}). */
    public static class BusProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            String schema = extras.getString("schema");
            try {
                switch (schema) {
                    case "biz_permission":
                        return reply(true, new JSONObject().put("retcode", 200).put("data",
                                new JSONObject().put("assistant_permission_switch", permission).toString()));
                    case "biz_schema_assistant_vcorent_switch":
                        return reply(true, new JSONObject().put("switchName", changedSwitch).put("switchState",
                                Settings.System.getInt(getContext().getContentResolver(), changedSwitch, 1) == 1));
                    case "biz_schema_assistant_vcorent":
                        return notify(extras.getBundle("bundle").getParcelable("data"));
                    default:
                        return reply(false, "unknown schema " + schema);
                }
            } catch (JSONException e) {
                return reply(false, e.getMessage());
            }
        }

        /** Reads the entity's id and action from its parcel (version, id, businessKey, action, ...). */
        private static Bundle notify(Parcelable entity) {
            Parcel parcel = Parcel.obtain();
            try {
                entity.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                parcel.readInt();
                String id = parcel.readString();
                parcel.readString();
                int action = parcel.readInt();
                if (action == 0) {
                    shown.put(id, entity);
                } else if (action == 1) {
                    shown.remove(id);
                } else {
                    return reply(false, "unknown action " + action);
                }
                return reply(true, id);
            } finally {
                parcel.recycle();
            }
        }

        private static Bundle reply(boolean success, Object data) {
            Bundle reply = new Bundle();
            reply.putBoolean("success", success);
            reply.putString("data", String.valueOf(data));
            return reply;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
