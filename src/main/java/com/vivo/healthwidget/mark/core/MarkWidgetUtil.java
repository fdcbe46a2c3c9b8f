/*
 * Stateless static helpers for the mark widget: sending the do-mark broadcast, showing the install
 * dialog for the health app, opening a mark detail page and classifying how far a mark has
 * progressed.
 */
package com.vivo.healthwidget.mark.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vivo.healthwidget.utils.AppUtil;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.WidgetClassNames;
import com.vivo.healthwidget.utils.WidgetDialog;

public class MarkWidgetUtil {

    /**
     * Puts isRevoke and widgetId in the IS_REVOKE and WIDGET_ID extras, and the explicit component
     * sends the broadcast only to the mark widget class.
     */
    public static void sendDoMarkBroadcast(Context context, int isRevoke, int widgetId) {
        Intent doMarkIntent = new Intent("com.vivo.healthwidget.mark.domark");
        doMarkIntent.putExtra("IS_REVOKE", isRevoke);
        doMarkIntent.putExtra("WIDGET_ID", widgetId);

        doMarkIntent.setComponent(new ComponentName("com.vivo.healthwidget", WidgetClassNames.healthMarkWidgetName));
        context.sendBroadcast(doMarkIntent);
    }

    /**
     * 未安装跳转安装正式版健康的弹窗
     */
    public static void gotoInstallHealth(Context context) {
        HealthLog.logDebug("MarkWidgetUtil","gotoInstallHealth,context: " + context);
        if (AppUtil.isHealthInstalled(context)){
            return;
        }
        Intent installIntent = new Intent(context, WidgetDialog.class);
        installIntent.putExtra("type", 2);
        // NEW_TASK is needed because the context may not be an Activity.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }

    public static void openMarkDetail(Context mContext, int sportId, View view){
        // param_page_from is health when already running inside the health app, otherwise
        // launcher.
        if (AppUtil.isRunningInHealth(mContext)){
            AppUtil.jumpToSelectorlessUri("sporthealth://health-h5.example/openApp?to=markDetail&param_page_from=health&param_widget_id=" + sportId, view);
        } else {
            AppUtil.jumpToSelectorlessUri("sporthealth://health-h5.example/openApp?to=markDetail&param_page_from=launcher&param_widget_id=" + sportId, view);
        }
    }

    /**
     * Returns 0 when nothing is recorded, 1 once recordNum reaches aimNum, otherwise 2; for
     * example aim 3 with record 3 gives 1, aim 3 with record 1 gives 2, and record 0 gives 0 for
     * any aim.
     */
    public static int getMarkStatus(int aimNum, int recordNum) {
        if (recordNum > 0) {
            if (recordNum >= aimNum) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

}
