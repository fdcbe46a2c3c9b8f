/*
 * Posts and cancels the widget's medicine reminder notifications. showNotification shifts the
 * caller's id by 1000, decodes a bundled large icon and hands off to postNotification.
 * postNotification takes one cached builder per channel from a static map, creating the channel
 * and the builder on first use. On API 26 and above it uses the platform Notification.Builder, and
 * below it the AndroidX compat builder; both are set up as auto-cancelling group summaries in one
 * group. cancelNotification must apply the same 1000 offset to remove what was posted.
 */
package com.vivo.healthwidget.medicine.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.utils.HealthLog;

import java.util.HashMap;

public class NotificationUtils {
    private static final String TAG = "e";
    public static String CHANNEL_ID = "channel_widget";
    private static String GROUP_KEY = "medicine";
    /**
     * Static, so one holder lives for the whole process and its builder is reused by every post;
     * whatever one post sets and a later post doesn't overwrite stays on the builder.
     */
    private static HashMap<String, BuilderHolder> builderCache = new HashMap();

    /**
     * Exactly one of the two builders is set, chosen by the SDK level when postNotification first
     * creates the holder.
     */
    public static class BuilderHolder {
        Notification.Builder builder;
        androidx.core.app.NotificationCompat.Builder compatBuilder;
    }

    // Notification ids are offset by 1000 from the caller's id.
    public static void cancelNotification(Context context, int id) {
        getNotificationManager(context).cancel(id + 1000);
    }

    /**
     * Runs only when the cache has no holder for CHANNEL_ID, so once per channel id per process;
     * creating a channel whose id already exists doesn't reset the settings the user has changed.
     */
    @RequiresApi(api = 26)
    private static void createNotificationChannel(Context context) {
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.widget_alerm_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setShowBadge(true);
        HealthLog.logDebug(TAG, "createNotificationChannel");
        getNotificationManager(context).createNotificationChannel(notificationChannel);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void showNotification(Context context, int id, String title, String text, PendingIntent pendingIntent) {
        // Sub text and action are passed as null, so these posts carry only title, text and icons.
        postNotification(context, pendingIntent, id + 1000, title, text, null, null, null, BitmapFactory.decodeResource(context.getResources(), R.drawable.medicine_notification_large));
    }

    private static void postNotification(Context context, PendingIntent pendingIntent, int notificationId, String title, String text, String subText, String actionTitle, PendingIntent actionIntent, Bitmap bitmap) {
        // Keyed by the public CHANNEL_ID field, so changing that field makes the next post build a
        // new holder and channel.
        BuilderHolder builderHolder = builderCache.get(CHANNEL_ID);
        HealthLog.logInfo(TAG, "NotificationUtils showNotification notificationId=" + notificationId);
        if (builderHolder == null) {
            builderHolder = new BuilderHolder();
            if (Build.VERSION.SDK_INT >= 26) {
                createNotificationChannel(context);
                builderHolder.builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builderHolder.compatBuilder = new androidx.core.app.NotificationCompat.Builder(context);
            }
        }
        Notification notification = null;
        // A holder built on API 26+ always has builder set, so this branch runs exactly when the
        // device is below 26 and compatBuilder is the one present.
        if (builderHolder.builder == null || Build.VERSION.SDK_INT < 26) {
            androidx.core.app.NotificationCompat.Builder builder = builderHolder.compatBuilder;
            if (builder != null) {
                builder.setContentTitle(title).setSmallIcon(R.mipmap.medicine_notification_compat).setGroupSummary(true).setGroup(GROUP_KEY).setOngoing(false).setShowWhen(true).setAutoCancel(true).setContentIntent(pendingIntent);
                if (bitmap != null) {
                    builderHolder.compatBuilder.setLargeIcon(bitmap);
                }
                if (!TextUtils.isEmpty(text)) {
                    builderHolder.compatBuilder.setContentText(text);
                }
                if (!TextUtils.isEmpty(subText)) {
                    builderHolder.compatBuilder.setSubText(subText);
                } else {
                    // Cleared explicitly because the builder is reused; otherwise a sub text from
                    // an earlier post would show again.
                    builderHolder.compatBuilder.setSubText(null);
                }
                if (actionIntent != null) {
                    builderHolder.compatBuilder.addAction(new androidx.core.app.NotificationCompat.Action(0, actionTitle, actionIntent));
                }
                notification = builderHolder.compatBuilder.build();
            }
        } else {
            // setWhen refreshes the timestamp, since a reused builder would otherwise keep the
            // time of an earlier post.
            builderHolder.builder.setContentTitle(title).setSmallIcon(R.drawable.medicine_notification_small).setGroupSummary(true).setGroup(GROUP_KEY).setOngoing(false).setShowWhen(true).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentIntent(pendingIntent);
            Bundle bundle = new Bundle();
            // The summary icon resource travels under a custom extras key; setExtras replaces the
            // builder's extras on each post.
            bundle.putInt("vivo.summaryIconRes", R.mipmap.medicine_notification_summary);
            builderHolder.builder.setExtras(bundle);
            if (bitmap != null) {
                builderHolder.builder.setLargeIcon(bitmap);
            }
            if (!TextUtils.isEmpty(text)) {
                builderHolder.builder.setContentText(text);
            }
            if (!TextUtils.isEmpty(subText)) {
                builderHolder.builder.setSubText(subText);
            } else {
                builderHolder.builder.setSubText(null);
            }
            if (actionIntent != null) {
                builderHolder.builder.setActions(new Notification.Action(0, actionTitle, actionIntent));
            }
            notification = builderHolder.builder.build();
        }
        if (notification != null) {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Posting again with the same id replaces the notification already shown under that id
            // instead of adding a second one.
            getNotificationManager(context).notify(notificationId, notification);
        }
        // Stores the holder created on the first call; on later calls it puts back the same
        // object.
        builderCache.put(CHANNEL_ID, builderHolder);
    }
}
