/*
 * Opens the stop-monitoring screen and the microphone permission dialog directly, then checks the
 * service intents they start and the screens they open. The monitoring screen formats the start
 * time from its extras and stays open after stop until a result broadcast arrives. The permission
 * dialog finishes on either answer: granting starts detection, and denying opens a WidgetDialog.
 */
package com.vivo.healthwidget.sleep.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.utils.WidgetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** The monitoring screen and the microphone request, as the widget and the service open them. */
@RunWith(RobolectricTestRunner.class)
public class SleepMonitorScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMonitoringScreenStopsWithAnalysisAndClosesOnTheResult() {
        // Today at 23:05 in the default time zone, with the current seconds kept, so the label
        // must read 23:05 whatever the seconds are.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 23);
        start.set(Calendar.MINUTE, 5);
        Intent open = new Intent(app, SleepStopMonitorActivity.class)
                .putExtra("START_TIME", start.getTimeInMillis())
                .putExtra("CURRENT_TIME", start.getTimeInMillis() + 60_000);
        SleepStopMonitorActivity screen = Robolectric.buildActivity(SleepStopMonitorActivity.class, open).setup().get();

        assertEquals("23:05", ((TextView) screen.findViewById(R.id.tv_start_any_time)).getText().toString());
        // Opening the screen starts the service with a state extra of 2. Consuming that intent
        // here makes the stop intent the next one.
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("state", -1));

        screen.findViewById(R.id.button_stop).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.vivo.healthwidget.sleepdetect.stop", stop.getAction());
        assertEquals("3", stop.getStringExtra("analysis_from"));
        assertTrue(stop.getBooleanExtra("need_jump_sleep", false));
        // Pressing stop alone does not close the screen.
        assertFalse(screen.isFinishing());

        app.sendBroadcast(new Intent("com.vivo.healthwidget.SLEEP_MONITOR_RESULT"));
        // The result receiver runs on the main looper, so the broadcast takes effect only after
        // idling.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    private static void answer(SleepPermissionDialog dialog, int result) {
        // Passes request code 1 with a single RECORD_AUDIO result. The dialog must finish for
        // either outcome.
        dialog.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{result});
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void thePermissionRequestStartsMonitoringOrExplains() {
        SleepPermissionDialog granted = Robolectric.buildActivity(SleepPermissionDialog.class).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
        answer(granted, PackageManager.PERMISSION_GRANTED);
        assertEquals("com.vivo.healthwidget.sleepdetect.start", shadowOf(app).getNextStartedService().getAction());

        answer(Robolectric.buildActivity(SleepPermissionDialog.class).setup().get(), PackageManager.PERMISSION_DENIED);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetDialog.class.getName(), dialog.getComponent().getClassName());
        // A denial opens the explanation dialog with type 6.
        assertEquals(6, dialog.getIntExtra("type", -1));
    }
}
