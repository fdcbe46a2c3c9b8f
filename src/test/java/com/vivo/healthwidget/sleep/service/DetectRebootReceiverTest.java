package com.vivo.healthwidget.sleep.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.vivo.healthwidget.sleep.utils.IntentHelper;
import com.vivo.healthwidget.sleep.utils.SleepPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Arrays;

/** After a reboot, an unfinished session continues when its backup, or its start, is recent enough. */
@RunWith(RobolectricTestRunner.class)
public class DetectRebootReceiverTest {
    private static final long MINUTE = 60_000;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Boots the phone and waits for the receiver's background work; returns the service it started. */
    private Intent boot(long waitMillis) throws InterruptedException {
        shadowOf(app).clearStartedServices();
        new DetectRebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = null;
        for (long waited = 0; started == null && waited < waitMillis; waited += 20) {
            Thread.sleep(20);
            started = shadowOf(app).peekNextStartedService();
        }
        return started;
    }

    @Test
    public void resumesARecentSessionAfterAReboot() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ServiceController<SleepDetectService> before = Robolectric.buildService(SleepDetectService.class).create();
        IntentHelper.startDetectService(app);
        before.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        String uuid = SleepPreferences.INSTANCE.getDetectUuid(app);
        long start = SleepPreferences.INSTANCE.getLastDetectTime(app, -1);
        before.destroy();

        Intent resume = boot(5000);
        assertEquals(IntentHelper.StartType.BY_REBOOT, resume.getIntExtra("start_type", 0));
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(SleepDetectService.class, resume).create().startCommand(0, 1);
        assertEquals(uuid, SleepPreferences.INSTANCE.getDetectUuid(app));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.vivo.healthwidget.SLEEP_START_MONITOR".equals(sent.getAction())) {
                assertEquals(start, sent.getLongExtra("START_TIME", -1));
                return;
            }
        }
        fail("monitoring did not resume");
    }

    @Test
    public void resumesWithinTheThreeWindowsOnly() throws Exception {
        String uuid = "night";
        SleepPreferences.INSTANCE.setDetectUuid(app, uuid);
        File backup = new File(app.getExternalFilesDir("sleep_sdk/" + uuid + "/"), "recordBackup/record.txt");
        backup.getParentFile().mkdirs();
        backup.createNewFile();
        // silent-reboot uuid, backup age, session start age (minutes), resumed
        Object[][] cases = {
                {uuid, 16, 60, true}, {"other", 16, 60, false}, {"other", 10, 60, true},
                {"other", 60, 10, true}, {uuid, 60, 60, false}};
        for (Object[] c : cases) {
            long now = System.currentTimeMillis();
            SleepPreferences.INSTANCE.setSilentRebootUuid(app, (String) c[0]);
            backup.setLastModified(now - (Integer) c[1] * MINUTE);
            SleepPreferences.INSTANCE.setLastDetectTime(app, now - (Integer) c[2] * MINUTE);
            Intent started = boot((Boolean) c[3] ? 5000 : 500);
            assertEquals(Arrays.toString(c), c[3], started != null);
        }
        backup.delete();
        SleepPreferences.INSTANCE.setLastDetectTime(app, System.currentTimeMillis());
        assertNull("a stopped session is released", boot(500));
    }
}
