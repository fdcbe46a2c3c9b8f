/*
 * Checks the sleep settings screen through its two switches, stored in SpUtils under the save and
 * auto-clear keys. It also checks the confirm dialog that turning saving on raises when existing
 * recordings are over the limit. recordings builds that state from three large sparse night
 * folders; confirming deletes the older ones, and cancelling turns auto-clear off. The last tests
 * open the authorization page and read the source report sent on opening, which arrives from a
 * worker and is polled for.
 */
package com.vivo.healthwidget.sleep.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.vivo.health.HealthApp;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.ui.dialog.SleepAutoClearSnoreSoundConfirmDialog;
import com.vivo.healthwidget.sleep.utils.SpUtils;
import com.vivo.healthwidget.view.BbkMoveBoolButton;
import com.vivo.healthwidget.view.SwitcherItemTwoLineContents;
import com.vivo.vcode.transbaseproxy.EventTransferProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepSettingActivityTest {
    private static final String SAVE = "SP_SLEEP_SAVE_SNORE_SOUND";
    private static final String AUTO_CLEAR = "SP_SLEEP_AUTO_CLEAR_SNORE_SOUND";

    private final Application app = RuntimeEnvironment.getApplication();
    private SpUtils prefs;
    private SleepSettingActivity activity;

    @Before
    public void clearStoredSwitches() {
        // Both keys are removed so every switch starts unset. getBooleanWithDefault(key, true)
        // then reads true for an unset key, which the tests use to tell unset-or-true apart from a
        // stored false.
        prefs = SpUtils.getInstance(app);
        prefs.remove(SAVE);
        prefs.remove(AUTO_CLEAR);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(SleepSettingActivity.class, intent).setup().get();
    }

    private void open() {
        open(new Intent(app, SleepSettingActivity.class));
    }

    private BbkMoveBoolButton switchOf(int id) {
        // Each row wraps its toggle. Clicks go to the inner button, and that is what stores the
        // change.
        return ((SwitcherItemTwoLineContents) activity.findViewById(id)).getSwitcherBtn();
    }

    /** Three nights of recordings, 60 MB each (sparse), night0 the oldest. */
    public static File recordings(File dir) throws Exception {
        for (int i = 0; i < 3; i++) {
            File night = new File(dir, "night" + i);
            night.mkdirs();
            try (RandomAccessFile audio = new RandomAccessFile(new File(night, "audio"), "rw")) {
                // setLength extends the file to 60 << 20 = 62,914,560 bytes without writing data,
                // so the three nights total 180 MiB on paper.
                audio.setLength(60L << 20);
            }
            // Times step one day (86,400,000 ms) from a fixed base, so night0 is the oldest and
            // night2 the newest regardless of creation order.
            night.setLastModified(1_000_000_000_000L + i * 86_400_000L);
        }
        return dir;
    }

    @Test
    public void switchesAreStored() {
        open();
        View autoClear = activity.findViewById(R.id.switch_save_auto_clear_snore_sound);
        // Auto-clear stays hidden until saving is on.
        assertEquals(View.GONE, autoClear.getVisibility());

        switchOf(R.id.switch_save_snore_sound).performClick();
        assertTrue(prefs.getBoolean(SAVE));
        // With no recordings present, turning saving on stores auto-clear as on too.
        assertTrue(prefs.getBoolean(AUTO_CLEAR));
        assertEquals(View.VISIBLE, autoClear.getVisibility());

        switchOf(R.id.switch_save_auto_clear_snore_sound).performClick();
        assertFalse(prefs.getBooleanWithDefault(AUTO_CLEAR, true));

        switchOf(R.id.switch_save_snore_sound).performClick();
        assertFalse(prefs.getBoolean(SAVE));
        assertTrue("turning saving off forgets auto-clear", prefs.getBooleanWithDefault(AUTO_CLEAR, true));
        assertEquals(View.GONE, autoClear.getVisibility());
    }

    @Test
    public void reopeningShowsTheStoredStates() {
        prefs.put(SAVE, true);
        prefs.put(AUTO_CLEAR, false);
        open();
        assertTrue(switchOf(R.id.switch_save_snore_sound).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_save_auto_clear_snore_sound).getVisibility());
        assertFalse(switchOf(R.id.switch_save_auto_clear_snore_sound).isChecked());
        assertFalse("showing the stored states stores nothing", prefs.getBooleanWithDefault(AUTO_CLEAR, true));
    }

    private Dialog savingOnShowsTheConfirmDialog() {
        open();
        switchOf(R.id.switch_save_snore_sound).performClick();
        // getLatestDialog returns the last dialog shown. The helper asserts that it is the confirm
        // dialog and is still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SleepAutoClearSnoreSoundConfirmDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void overTheLimitConfirmTrimsTheRecordingsAndKeepsAutoClear() throws Exception {
        File dir = recordings(app.getExternalFilesDir("sleep_sdk"));
        Dialog dialog = savingOnShowsTheConfirmDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean(AUTO_CLEAR));
        assertTrue(switchOf(R.id.switch_save_auto_clear_snore_sound).isChecked());
        // Only the newest folder, night2, survives; night0 and night1 are removed.
        assertArrayEquals(new String[] {"night2"}, dir.list());
    }

    @Test
    public void overTheLimitCancelTurnsAutoClearOff() throws Exception {
        File dir = recordings(app.getExternalFilesDir("sleep_sdk"));
        Dialog dialog = savingOnShowsTheConfirmDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBooleanWithDefault(AUTO_CLEAR, true));
        assertFalse(switchOf(R.id.switch_save_auto_clear_snore_sound).isChecked());
        // Cancelling deletes nothing.
        assertEquals(3, dir.list().length);

        // Turning saving off and then on again raises a second confirm dialog, so two dialogs have
        // been shown in all.
        switchOf(R.id.switch_save_snore_sound).performClick();
        switchOf(R.id.switch_save_snore_sound).performClick();
        assertEquals("saving on again asks once", 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void authorizationLinkOpensTheWebPage() {
        open();
        activity.findViewById(R.id.auth_content).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SleepWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://health-h5.example/doc/illustration/sleep-authorization.html", started.getStringExtra("url"));
    }

    @Test
    public void sourceReportReadsTheValueExtra() throws Exception {
        HealthApp.install(app);
        // Reports go out only with the user's consent in the health app.
        HealthApp.setPrivacy(app, true);
        // A launcher package in the value extra reports from "2"; opening without the extra
        // reports "1".
        Intent shortcut = new Intent(app, SleepSettingActivity.class).putExtra("value", "com.bbk.launcher2");
        assertEquals("2", sourceReportOnOpening(shortcut));
        assertEquals("1", sourceReportOnOpening(new Intent(app, SleepSettingActivity.class)));
    }

    private static List<EventTransferProxy.Event> sourceReports() {
        List<EventTransferProxy.Event> events = EventTransferProxy.events();
        // Keeps only the source report events, matched by their event id.
        events.removeIf(e -> !"A706|10012".equals(e.eventId));
        return events;
    }

    /** The "from" of the source report that opening sends (it goes out on a worker). */
    private String sourceReportOnOpening(Intent intent) throws InterruptedException {
        int before = sourceReports().size();
        open(intent);
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
        // round. The report at index before is the first one this opening produced.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<EventTransferProxy.Event> reports = sourceReports();
            if (reports.size() > before) {
                return reports.get(before).params.get("from");
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no source report");
    }
}
