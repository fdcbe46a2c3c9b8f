/*
 * Checks how the sleep monitor comes back after a reboot: a test sets the stored detect time,
 * detect uuid, silent-reboot uuid and the age of the sleep SDK's backup file, sends
 * ACTION_BOOT_COMPLETED, and waits for a service to be started. The receiver works in the
 * background, so boot polls the started-service queue with real sleeps rather than looper time.
 * One test runs the whole round from a widget tap through a reboot to a stored night; the other
 * walks a table of uuid and age cases.
 */
package com.vivo.healthwidget.sleep.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.vivo.health.HealthApp;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.SleepWidget;
import com.vivo.healthwidget.sleep.SleepWidgetTest;
import com.vivo.healthwidget.sleep.ui.active.SleepWidgetView;
import com.vivo.healthwidget.sleep.utils.IntentHelper;
import com.vivo.healthwidget.sleep.utils.SleepPreferences;
import com.vivo.healthwidget.sleep.utils.SpUtils;

import host.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** After a reboot, an unfinished session continues when its backup, or its start, is recent enough. */
@RunWith(RobolectricTestRunner.class)
public class DetectRebootReceiverTest {
    private static final long MINUTE = 60_000;
    private static final long HOUR = 60 * MINUTE;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Boots the phone and waits for the receiver's background work; returns the service it started. */
    private Intent boot(long waitMillis) throws InterruptedException {
        // Clears earlier services so only what this boot starts can be returned.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the broadcast on the main looper; the receiver's background work may still be
        // running after this.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        // Polls every 20 ms of wall time until a service appears or waitMillis runs out, then
        // returns null; peek leaves the intent queued.
        for (long waited = 0; started == null && waited < waitMillis; waited += 20) {
            Thread.sleep(20);
            started = shadowOf(app).peekNextStartedService();
        }
        return started;
    }

    /** Starts monitoring from the widget's page at this position, as the user taps it; returns the service. */
    private ServiceController<SleepDetectService> startFromWidget(Home home, int id, int position) {
        shadowOf(app).clearStartedServices();
        SleepWidgetTest.page(home, id, position).performClick();
        Home.idle();
        Intent start;
        // Skips started services until the sleep-detect start command.
        while (!"com.vivo.healthwidget.sleepdetect.start".equals((start = shadowOf(app).getNextStartedService()).getAction())) {
        }
        // Creates the service with that command and runs it once, flags 0 and start id 1.
        return Robolectric.buildService(SleepDetectService.class, start).create().startCommand(0, 1);
    }

    /** The sleep SDK's backup of the session with this uuid. */
    private static File backup(Application app, String uuid) {
        // getExternalFilesDir creates the sleep_sdk/uuid directory, so the file can be written
        // straight into it.
        return new File(app.getExternalFilesDir("sleep_sdk/" + uuid + "/"), "recordBackup/record.txt");
    }

    /** The running session as if it had begun this long ago, its backup as old (the machine's clock can't move). */
    static long age(Application app, long millis) throws IOException {
        // Moves the stored detect time back by millis, e.g. a start at T becomes T minus 3 h,
        // writes that start into the backup and sets the file's modified time to it, so both look
        // millis old.
        long start = SleepPreferences.INSTANCE.getLastDetectTime(app, -1) - millis;
        SleepPreferences.INSTANCE.setLastDetectTime(app, start);
        File backup = backup(app, SleepPreferences.INSTANCE.getDetectUuid(app));
        Files.writeString(backup.toPath(), Long.toString(start));
        backup.setLastModified(start);
        return start;
    }

    @Test
    public void aNightOfThreeHoursResumesAfterARebootUnlessItsBackupIsOld() throws Exception {
        HealthApp.install(app);
        SpUtils.getInstance(app).put("SP_SLEEP_PRIVACY_KEY", true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Home home = new Home();
        int id = home.addWidget(SleepWidget.class);
        // Destroying the service leaves the session started in preferences but not stopped.
        startFromWidget(home, id, 0).destroy();
        long start = age(app, 3 * HOUR);
        // The sleep SDK backs the session up every 10 minutes while it runs, then the phone restarts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));

        // The boot starts the service marked BY_REBOOT.
        Intent resume = boot(5000);
        assertEquals(IntentHelper.StartType.BY_REBOOT, resume.getIntExtra("start_type", 0));
        // A fresh home and widget, as after the restart, then the service runs the resume command.
        home = new Home();
        id = home.addWidget(SleepWidget.class);
        ServiceController<SleepDetectService> after = Robolectric.buildService(SleepDetectService.class, resume).create();
        after.startCommand(0, 1);
        Home.settle();
        SleepWidgetView pager = home.view(id).findViewById(R.id.fl_widget_summary_monitoring);
        // Position 0 is the clock page: monitoring has resumed.
        assertEquals(5, pager.getAdapter().getItemViewType(0));
        // The newest SLEEP_START_MONITOR broadcast; its START_TIME must be the aged start, not the
        // reboot time.
        Intent monitoring = shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> "com.vivo.healthwidget.SLEEP_START_MONITOR".equals(sent.getAction())).reduce((a, b) -> b).get();
        assertEquals(start, monitoring.getLongExtra("START_TIME", -1));
        shadowOf(app).clearStartedServices();
        IntentHelper.stopMonitor(app);
        // The stop command goes to the same controller with start id 2, ending the session and
        // storing the night.
        after.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Home.settle();
        try (Cursor night = HealthApp.rows(app, "sleep")) {
            assertTrue(night.moveToLast());
            assertEquals(start, night.getLong(night.getColumnIndexOrThrow("ENTER_TIME")));
            // The stored night runs from the aged start for 3 h, within a minute.
            assertEquals(3 * HOUR, night.getLong(night.getColumnIndexOrThrow("EXIT_TIME")) - start, MINUTE);
        }

        // Monitoring stopped by a process kill an hour before the phone restarts: its backup is too old.
        startFromWidget(home, id, 1);
        age(app, 3 * HOUR);
        // Backup last written an hour ago while the session began 3 h ago: boot starts nothing
        // within 500 ms.
        backup(app, SleepPreferences.INSTANCE.getDetectUuid(app)).setLastModified(System.currentTimeMillis() - HOUR);
        assertNull(boot(500));
    }

    @Test
    public void resumesWithinTheThreeWindowsOnly() throws Exception {
        String uuid = "night";
        SleepPreferences.INSTANCE.setDetectUuid(app, uuid);
        File backup = backup(app, uuid);
        // Only the backup's modified time changes across the cases below.
        backup.getParentFile().mkdirs();
        backup.createNewFile();
        // silent-reboot uuid, backup age, session start age (minutes), resumed
        Object[][] cases = {
                {uuid, 16, 60, true}, {"other", 16, 60, false}, {"other", 10, 60, true},
                {"other", 60, 10, true}, {uuid, 60, 60, false}};
        // Traced: matching uuid with a 16 min backup and 60 min start resumes; another uuid with
        // the same ages does not; another uuid resumes with a 10 min backup, or with a 10 min
        // start despite a 60 min backup; matching uuid with both at 60 min does not.
        for (Object[] c : cases) {
            long now = System.currentTimeMillis();
            SleepPreferences.INSTANCE.setSilentRebootUuid(app, (String) c[0]);
            backup.setLastModified(now - (Integer) c[1] * MINUTE);
            SleepPreferences.INSTANCE.setLastDetectTime(app, now - (Integer) c[2] * MINUTE);
            // Expected resumes wait up to 5 s; the others stop after 500 ms, showing only that
            // nothing started within it.
            Intent started = boot((Boolean) c[3] ? 5000 : 500);
            assertEquals(Arrays.toString(c), c[3], started != null);
        }
        // Without a backup and with the start just now, boot starts nothing.
        backup.delete();
        SleepPreferences.INSTANCE.setLastDetectTime(app, System.currentTimeMillis());
        assertNull("a stopped session is released", boot(500));
    }
}
