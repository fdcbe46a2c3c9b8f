/*
 * Requests the record-audio permission as soon as it opens and closes itself 400 ms after the
 * result arrives; a denial first calls AppUtil.showRetrieveDialog. The delay runs on handler, and
 * onDestroy clears its pending callbacks so no finish is posted to a destroyed activity.
 */
package com.vivo.healthwidget.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.healthwidget.R;

public class WidgetPermissionDialog extends AppCompatActivity {
    private Handler handler;

    private void finishDelayed() {
        handler.postDelayed(() -> finish(), 400);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_permission_dialog);
        requestRecordPermission();
        // finishDelayed uses this field. The permission result is delivered after onCreate
        // returns, so the field is set by then.
        handler = new Handler();
    }

    private void requestRecordPermission() {
        HealthLog.logDebug("WidgetPermissionDialog", "tryToRequestPermission");
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HealthLog.logDebug("WidgetPermissionDialog", "onRequestPermissionsResult requestCode = " + requestCode);
        if (requestCode != 1) {
            finishDelayed();
            return;
        }
        // An empty result array, as returned when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            HealthLog.logDebug("WidgetPermissionDialog", "onRequestPermissionsResult success");
        } else {
            HealthLog.logDebug("WidgetPermissionDialog", "onRequestPermissionsResult fail");
            AppUtil.showRetrieveDialog(this);
        }
        finishDelayed();
    }
}
