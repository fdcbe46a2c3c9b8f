/*
 * Acts as a short-lived permission screen. On creation it asks for microphone (RECORD_AUDIO)
 * access with request code 1. The result callback starts the sleep detect service through
 * IntentHelper when access is granted, or opens a follow-up dialog through
 * IntentHelper.openDialogType6 when it is not. The activity closes itself after any result, so it
 * does not stay on screen after the system prompt.
 */
package com.vivo.healthwidget.sleep.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.vivo.healthwidget.sleep.utils.IntentHelper;
import com.vivo.healthwidget.utils.HealthLog;

public class SleepPermissionDialog extends AppCompatActivity {

    /**
     * Uses the framework Activity.requestPermissions, whose answer comes back in
     * onRequestPermissionsResult with the same code 1.
     */
    private void requestRecordAudioPermission() {
        HealthLog.logDebug("SleepPermissionDialog", "tryToRequestPermission");
        requestPermissions(
                new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthLog.logDebug("SleepPermissionDialog", "onCreate: ");
        requestRecordAudioPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HealthLog.logDebug("SleepPermissionDialog",
                "onRequestPermissionsResult requestCode = " + requestCode);
        // A result for any code other than the 1 sent by requestRecordAudioPermission is ignored,
        // and the screen closes.
        if (requestCode != 1) {
            finish();
            return;
        }
        // An empty grantResults array, which the platform delivers when the request is
        // interrupted, is handled as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            IntentHelper.startDetectService(this);
        } else {
            HealthLog.logDebug("SleepPermissionDialog",
                    "onRequestPermissionsResult fail rationale:" + ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.RECORD_AUDIO));
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO);
            IntentHelper.openDialogType6(this);
        }
        finish();
    }
}
