/*
 * Sets up the process at startup: it logs the context attach, then in onCreate initialises the SDK
 * and the medicine alarm manager with the application, in that order.
 */
package com.vivo.healthwidget;

import android.app.Application;
import android.content.Context;

import com.vivo.assistant.vcorentsdk.core.SdkInitializer;
import com.vivo.healthwidget.medicine.helper.MedicineAlarmManager;
import com.vivo.healthwidget.utils.HealthLog;

public class WidgetApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        HealthLog.logDebug("MedicineApplication", "attachBaseContext: context=" + base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HealthLog.logDebug("MedicineApplication", "onCreate0: ");
        // Application.onCreate runs before any activity, service or receiver of this process is
        // created, so those components can rely on both being initialised.
        SdkInitializer.init(this);

        MedicineAlarmManager.INSTANCE.init(this);
    }
}
