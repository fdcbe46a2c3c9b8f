/*
 * Drives the sleep detection service the way its callers do. Each test builds an intent with
 * IntentHelper, and runStartedService delivers it to one shared ServiceController. Session state
 * in SleepPreferences and the sleep table therefore carries over from one command to the next.
 * Results are read from the broadcasts the service sends, which lastBroadcast searches newest
 * first, and from the rows that HealthApp.rows returns. A lost service is imitated by building a
 * fresh controller while the preferences persist. The last test reaches the bound interface two
 * ways: through a raw Parcel transaction and through its local object.
 */
package com.vivo.healthwidget.sleep.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.vivo.health.HealthApp;
import com.vivo.healthwidget.sleep.bean.AudioData;
import com.vivo.healthwidget.sleep.ui.activity.SleepPermissionDialog;
import com.vivo.healthwidget.sleep.utils.IntentHelper;
import com.vivo.healthwidget.sleep.utils.SleepPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Monitoring as the widget and the screens drive it: IntentHelper's intents run through the service. */
@RunWith(RobolectricTestRunner.class)
public class SleepDetectServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds and creates this when it constructs the test instance, so before setUp runs.
     * Tests reassign it to imitate a killed service, and every later command reaches only the new
     * instance.
     */
    private ServiceController<SleepDetectService> service = Robolectric.buildService(SleepDetectService.class).create();

    @Before
    public void setUp() {
        HealthApp.install(app);
        // Runs before every test, so each command finds the microphone granted and a device id
        // set. promptsReachTheUser revokes the grant itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone");
    }

    /** Runs the intent that the app last started through the service. */
    private void runStartedService() {
        // Consumes one pending started-service intent per call, so each call must pair with one
        // earlier IntentHelper call. With nothing pending, the result is null and getComponent
        // throws.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SleepDetectService.class.getName(), intent.getComponent().getClassName());
        // Every command goes through the same controller with flags 0 and a fixed start id of 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks backwards so that when several broadcasts share an action, the newest one wins. It
        // returns null when none matches, which promptsReachTheUser relies on.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private long startMonitoring() {
        IntentHelper.startDetectService(app);
        runStartedService();
        // A value of -1 means the start broadcast lacked the extra. If no start broadcast was sent
        // at all, the call throws a NullPointerException.
        return lastBroadcast("com.vivo.healthwidget.SLEEP_START_MONITOR").getLongExtra("START_TIME", -1);
    }

    @Test
    public void startRecordsTheSessionAndTellsTheWidget() {
        long start = startMonitoring();

        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // The stored id is the one a later stop writes as the row UUID, as
        // stopStoresTheNightAndSendsTheResult checks.
        assertNotNull(SleepPreferences.INSTANCE.getDetectUuid(app));
        assertEquals(start, SleepPreferences.INSTANCE.getLastDetectTime(app, -1));
    }

    @Test
    public void refreshAnswersWithTheStartAndTheCurrentTime() {
        long start = startMonitoring();
        IntentHelper.refreshMonitorService(app, 2);
        runStartedService();

        Intent refresh = lastBroadcast("com.vivo.healthwidget.SLEEP_MONITORING_REFRESH");
        assertEquals(start, refresh.getLongExtra("START_TIME", -1));
        // Both times come from the same clock within one test, so CURRENT_TIME only has to be no
        // earlier than the start.
        assertTrue(refresh.getLongExtra("CURRENT_TIME", -1) >= start);
    }

    @Test
    public void stopStoresTheNightAndSendsTheResult() {
        long start = startMonitoring();
        IntentHelper.stopMonitorWithAnalysis(app, true, true, "3");
        runStartedService();

        try (Cursor rows = HealthApp.rows(app, "sleep")) {
            assertTrue(rows.moveToLast());
            assertEquals(SleepPreferences.INSTANCE.getDetectUuid(app), rows.getString(rows.getColumnIndexOrThrow("UUID")));
            // ENTER_TIME may differ from the broadcast start by up to one second.
            assertEquals(start, rows.getLong(rows.getColumnIndexOrThrow("ENTER_TIME")), 1000);
        }
        assertTrue(lastBroadcast("com.vivo.healthwidget.SLEEP_MONITOR_RESULT").getBooleanExtra("JUMP_HEALTH_SLEEP_DETAIL", false));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopWithoutASessionOnlyEndsTheMonitoringViews() {
        // With no startMonitoring call, no session exists, and the stop leaves the sleep table
        // empty.
        IntentHelper.stopMonitorWithAnalysis(app, true, true, "3");
        runStartedService();

        try (Cursor rows = HealthApp.rows(app, "sleep")) {
            assertEquals(0, rows.getCount());
        }
        // The default of true makes this fail if the extra is missing, so the result must
        // explicitly carry false.
        assertFalse(lastBroadcast("com.vivo.healthwidget.SLEEP_MONITOR_RESULT").getBooleanExtra("JUMP_HEALTH_SLEEP_DETAIL", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void promptsReachTheUser() {
        // With the microphone denied, starting opens the permission dialog instead of monitoring,
        // and no start broadcast goes out.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        IntentHelper.startDetectService(app);
        runStartedService();
        assertEquals(SleepPermissionDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(lastBroadcast("com.vivo.healthwidget.SLEEP_START_MONITOR"));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A sticky battery broadcast reporting level 20 of 100, unplugged, is left for the service
        // to read when it starts. With it in place, starting sends START_ACTIVITY types 4 and then
        // 2.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        long start = startMonitoring();
        List<Integer> types = new ArrayList<>();
        // Collects the type of every START_ACTIVITY sent so far, in send order. The denied start
        // above sent none, because the list must hold exactly two.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.vivo.healthwidget.START_ACTIVITY".equals(sent.getAction())) {
                types.add(sent.getIntExtra("ACTIVITY_TYPE", -1));
            }
        }
        assertEquals(Arrays.asList(4, 2), types);

        // Starting again while a session runs sends START_ACTIVITY type 3 carrying the running
        // session's start time.
        IntentHelper.startDetectService(app);
        runStartedService();
        Intent history = lastBroadcast("com.vivo.healthwidget.START_ACTIVITY");
        assertEquals(3, history.getIntExtra("ACTIVITY_TYPE", -1));
        assertEquals(start, history.getLongExtra("START_TIME", -1));
    }

    @Test
    public void anUnfinishedSessionContinuesOrIsStoredAsTheUserChooses() throws Exception {
        long start = startMonitoring();
        String uuid = SleepPreferences.INSTANCE.getDetectUuid(app);
        // A fresh controller imitates a killed service. The preferences still hold the session id,
        // so a plain start answers with START_ACTIVITY type 6.
        service = Robolectric.buildService(SleepDetectService.class).create();
        IntentHelper.startDetectService(app);
        runStartedService();
        assertEquals(6, lastBroadcast("com.vivo.healthwidget.START_ACTIVITY").getIntExtra("ACTIVITY_TYPE", -1));

        // Cleared so that the start broadcast read next can only come from the continue command,
        // not from the first start.
        shadowOf(app).clearBroadcastIntents();
        IntentHelper.startDetectServiceWithType(app, IntentHelper.UserType.CONTINUE_DETECT, IntentHelper.StartType.DEFAULT);
        runStartedService();
        // Continuing keeps the original start time and session id.
        assertEquals(start, lastBroadcast("com.vivo.healthwidget.SLEEP_START_MONITOR").getLongExtra("START_TIME", -1));
        assertEquals(uuid, SleepPreferences.INSTANCE.getDetectUuid(app));

        // The night went on for 2 hours, backed up every 10 minutes, before the service was lost.
        long enter = DetectRebootReceiverTest.age(app, 2 * 3600_000L);
        // Advances the emulated clock by the same two hours and runs work due on the main looper
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        service = Robolectric.buildService(SleepDetectService.class).create();
        // A new detection stores the unfinished night under its old id, with an exit time within a
        // minute of enter plus two hours. It then takes a new id.
        IntentHelper.startDetectServiceWithType(app, IntentHelper.UserType.NEW_DETECT, IntentHelper.StartType.DEFAULT);
        runStartedService();
        try (Cursor rows = HealthApp.rows(app, "sleep")) {
            assertTrue(rows.moveToLast());
            assertEquals(uuid, rows.getString(rows.getColumnIndexOrThrow("UUID")));
            assertEquals(2 * 3600_000L, rows.getLong(rows.getColumnIndexOrThrow("EXIT_TIME")) - enter, 60_000);
        }
        assertNotEquals(uuid, SleepPreferences.INSTANCE.getDetectUuid(app));
    }

    @Test
    public void theAudioServiceAnswersWhetherARecordHasSnores() throws Exception {
        // The clip sits under sleep_sdk/night/audioClips/snoreClips in the external files
        // directory. The record id "night-int" finds it and "other" does not.
        File dir = new File(app.getExternalFilesDir("sleep_sdk"), "night/audioClips/snoreClips");
        assertTrue(dir.mkdirs() && new File(dir, "1.aac").createNewFile());
        IBinder binder = service.get().onBind(new Intent());

        assertTrue(isSnoreExisted(binder, "night-int"));
        assertFalse(isSnoreExisted(binder, "other"));
        // In process, queryLocalInterface returns the service's own object, so getAudioDataList
        // can be called directly.
        AudioServiceAidl local = (AudioServiceAidl) binder.queryLocalInterface("com.vivo.healthwidget.sleep.service.AudioServiceAidl");
        // Of the two entries, only the one whose file exists comes back, carrying a file Uri built
        // from its path.
        List<AudioData> clips = local.getAudioDataList(Arrays.asList(
                new AudioData(0, new File(dir, "1.aac").getPath(), null, true, 0),
                new AudioData(0, new File(dir, "gone.aac").getPath(), null, true, 0)));
        assertEquals(1, clips.size());
        assertEquals(Uri.fromFile(new File(dir, "1.aac")), clips.get(0).getUri());
    }

    private static boolean isSnoreExisted(IBinder binder, String uuid) throws Exception {
        // Builds the call by hand, as an AIDL proxy would: the interface token, then the string
        // argument, sent as transaction code 2.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.vivo.healthwidget.sleep.service.AudioServiceAidl");
        data.writeString(uuid);
        binder.transact(2, data, reply, 0);
        // The reply is rewound before reading. readException throws if the service reported an
        // error, and the int after it is 1 for true.
        reply.setDataPosition(0);
        reply.readException();
        return reply.readInt() == 1;
    }
}
