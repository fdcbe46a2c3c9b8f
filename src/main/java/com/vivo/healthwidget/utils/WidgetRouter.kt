/*
 * Opens pages of the health app through deep-link URIs passed to AppUtil.jumpToUri, choosing the
 * URI by whether AppUtil.isRunningInHealth reports that the code runs inside the health app. The
 * medicine routes always tag the origin through param_page_from, set to health or to launcher. The
 * menstruation and noise routes add from=launcher only when running outside and send no origin
 * otherwise. The context serves only that host check, while the view is what jumpToUri receives.
 */
package com.vivo.healthwidget.utils

import android.content.Context
import android.view.View

object WidgetRouter {

    fun toMedicineAdd(context: Context, view: View) {
        HealthLog.logDebug("WidgetRouter", "toMenstruationSetting")
        // The two branches differ only in the param_page_from value; the target page is the same.
        if (AppUtil.isRunningInHealth(context)) {
            AppUtil.jumpToUri(view, "sporthealth://health-h5.example/openApp?to=medicineAdd&param_page_from=health")
        } else {
            AppUtil.jumpToUri(view, "sporthealth://health-h5.example/openApp?to=medicineAdd&param_page_from=launcher")
        }
    }

    fun toMedicineRecord(context: Context, view: View) {
        HealthLog.logDebug("WidgetRouter", "toMenstruationSetting")
        if (AppUtil.isRunningInHealth(context)) {
            AppUtil.jumpToUri(view, "sporthealth://health-h5.example/openApp?to=medicineRecord&param_page_from=health")
        } else {
            AppUtil.jumpToUri(view, "sporthealth://health-h5.example/openApp?to=medicineRecord&param_page_from=launcher")
        }
    }

    fun toMenstruationDetail(context: Context, view: View) {
        HealthLog.logDebug("WidgetRouter", "toMenstruationDetail")
        // Inside the health app no origin parameter is sent; outside it, from=launcher is
        // appended.
        if (AppUtil.isRunningInHealth(context)) {
            AppUtil.jumpToUri(view, "sporthealth://health-h5.example/openApp?to=menstruationDetail")
        } else {
            AppUtil.jumpToUri(view, "sporthealth://health-h5.example/openApp?to=menstruationDetail&from=launcher")
        }
    }

    fun toMenstruationSetting(context: Context, view: View) {
        HealthLog.logDebug("WidgetRouter", "toMenstruationSetting")
        if (AppUtil.isRunningInHealth(context)) {
            AppUtil.jumpToUri(view, "sporthealth://health-h5.example/openApp?to=menstruationSetting")
        } else {
            AppUtil.jumpToUri(view, "sporthealth://health-h5.example/openApp?to=menstruationSetting&from=launcher")
        }
    }

    fun toNoiseList(context: Context, view: View) {
        HealthLog.logDebug("WidgetRouter", "toNoiseList")
        if (AppUtil.isRunningInHealth(context)) {
            AppUtil.jumpToUri(view, "sporthealth://health-h5.example/openApp?to=noiseList")
        } else {
            AppUtil.jumpToUri(view, "sporthealth://health-h5.example/openApp?to=noiseList&from=launcher")
        }
    }

}
