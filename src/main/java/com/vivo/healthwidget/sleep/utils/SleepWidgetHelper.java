/*
 * Sends sleep-widget requests either as an overlay dialog drawn over other apps or as broadcasts
 * limited to the app's own package. toActivity makes that choice for showPermissionPrompt,
 * sendSleepTime and showTips: it takes the overlay path only when overlay permission is granted
 * and the type is 2, 4, 5 or 6. The overlay path builds the dialog on the main thread and stores
 * it in dialogRef, which isDialogShowing reads later. The monitor methods skip the choice and
 * always broadcast.
 */
package com.vivo.healthwidget.sleep.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.WidgetAlertDialog;

import java.lang.ref.WeakReference;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SleepWidgetHelper {
    /**
     * Replaced on the main thread each time an overlay dialog is shown, so it tracks only the
     * latest one. The weak reference lets a dismissed dialog be collected, after which get()
     * returns null.
     */
    public WeakReference<WidgetAlertDialog> dialogRef = null;

    /**
     * Class initialisation runs once, on the first getInstance call, so every caller shares the
     * same instance.
     */
    private static class InstanceHolder {
        public static final SleepWidgetHelper INSTANCE = new SleepWidgetHelper();
    }

    public static final SleepWidgetHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SleepWidgetHelper() {}

    public void showPermissionPrompt(Context context) {
        toActivity(context, null, 4);
    }

    public void sendSleepTime(Context context, long startTime, long endTime) {
        Bundle bundle = new Bundle();
        bundle.putLong("START_TIME", startTime);
        bundle.putLong("END_TIME", endTime);
        toActivity(context, bundle, 3);
    }

    public void showTips(Context context, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("TIPS_STR", text);
        toActivity(context, bundle, 2);
    }

    /**
     * Example: showTips with overlay permission shows a dialog for type 2. Without the permission
     * it sends a broadcast carrying ACTIVITY_TYPE 2 and the TIPS_STR extra. Type 3 from
     * sendSleepTime is not in the overlay set, so it always broadcasts.
     */
    public void toActivity(Context context, Bundle bundle, int type) {
        boolean canDrawOverlays = Settings.canDrawOverlays(context);
        // these types can be shown directly as an overlay dialog
        boolean show = type == 4
                || type == 2
                || type == 5
                || type == 6;

        HealthLog.logInfo("SleepWidgetHelper", "toActivity, has system alert permission: " +
                canDrawOverlays + ", type is: " + type);

        if (canDrawOverlays && show) {
            showSystemDialog(context, bundle, type);
        } else {
            Intent intent = new Intent("com.vivo.healthwidget.START_ACTIVITY");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ACTIVITY_TYPE", type);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Maps the request type to the dialog's own type code: 2 becomes 7 and also carries the tips
     * text, 4 becomes 9, 5 becomes 10 and 6 becomes 11. Any other type leaves data empty.
     */
    private void showSystemDialog(Context context, Bundle bundle, int type) {
        HealthLog.logInfo("SleepWidgetHelper", "showSystemDialog------------------" + type);
        // The dialog is built on the main thread whatever thread the caller is on, so dialogRef
        // changes only after this method has returned.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            Bundle data = new Bundle();
            if (type == 2) {
                data.putInt("type", 7);
                data.putString("tips", bundle.getString("TIPS_STR"));
            } else if (type == 4) {
                data.putInt("type", 9);
            } else if (type == 5) {
                data.putInt("type", 10);
            } else if (type == 6) {
                data.putInt("type", 11);
            }
            WidgetAlertDialog dialog = new WidgetAlertDialog(context, data);
            // The overlay window type lets the dialog appear from a non-activity context. It
            // depends on the overlay permission that toActivity checked.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            dialog.show();
            dialogRef = new WeakReference<>(dialog);
        });
    }

    public void sendStartMonitor(Context context, long startTime) {
        Intent intent = new Intent("com.vivo.healthwidget.SLEEP_START_MONITOR");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("START_TIME", startTime);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendSleepMonitorRefresh(Context context, long startTime, long currentTime) {
        Intent intent = new Intent("com.vivo.healthwidget.SLEEP_MONITORING_REFRESH");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("START_TIME", startTime);
        intent.putExtra("CURRENT_TIME", currentTime);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendMonitorResult(Context context, boolean isOpen) {
        Intent intent = new Intent("com.vivo.healthwidget.SLEEP_MONITOR_RESULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("JUMP_HEALTH_SLEEP_DETAIL", isOpen);
        context.sendBroadcast(intent);
    }

    /**
     * True only when the latest dialog still exists, reports the given type and is showing. An
     * older dialog of that type is no longer referenced, so it is not found.
     */
    public boolean isDialogShowing(int type) {
        if (dialogRef != null) {
            WidgetAlertDialog dialog = dialogRef.get();
            if (dialog != null && dialog.getDialogType() == type) {
                boolean isShowing = dialog.isShowing();
                HealthLog.logDebug("SleepWidgetHelper", "isDialogShowing: " + isShowing);
                return isShowing;
            }
        }
        return false;
    }
}
