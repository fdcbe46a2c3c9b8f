/*
 * Drives WidgetDialog through its numbered types using Intent extras. Each test checks the text
 * shown and what the buttons start: activities, services, broadcasts or toasts, as recorded by
 * Robolectric's application shadow. The io scheduler runs on trampoline, and the main looper is
 * idled after each click, so background work ends before the asserts. The consent tests install
 * the health app and ConsentStore first, and tearDown resets RxJava and removes the health app.
 */
package com.vivo.healthwidget.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.vivo.abe.ConsentStore;
import com.vivo.health.HealthApp;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.ui.activity.SleepUserPrivacyActivity;

import host.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class WidgetDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        HealthApp.uninstall(app);
    }

    /**
     * from_type is always 1. WIDGET_ID is added only when given, so the dialog can also be tested
     * with no such extra.
     */
    private WidgetDialog open(int type, int widgetType, int operateType, Integer widgetId) {
        Intent intent = new Intent(app, WidgetDialog.class).putExtra("type", type)
                .putExtra("widget_type", widgetType).putExtra("operate_type", operateType).putExtra("from_type", 1);
        if (widgetId != null) {
            intent.putExtra("WIDGET_ID", widgetId);
        }
        return Robolectric.buildActivity(WidgetDialog.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next recorded activity start off the shadow, so each call uses one up. It returns
     * null if nothing was started.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void installPromptWithoutAnApkShowsNotInstalled() {
        // Type 2 with no health app installed: confirming can only show the not-installed toast
        // and close the dialog.
        WidgetDialog dialog = open(2, 0, 0, null);
        assertEquals(app.getString(0x7f0f0030), text(dialog, R.id.content));
        assertEquals(app.getString(0x7f0f0029), text(dialog, R.id.confirm));
        click(dialog, R.id.confirm);
        assertEquals(app.getString(R.string.not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void permissionTipsOpenTheAppDetailsAndARefusalOpensTheRetrieveDialog() {
        WidgetDialog dialog = open(6, 0, 0, null);
        // The message is formatted with this app's name.
        assertEquals(app.getString(0x7f0f003a, app.getString(R.string.app_name)), text(dialog, R.id.content));
        click(dialog, R.id.confirm);
        Intent settings = started();
        // Confirming opens the system details page for this app's own package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.vivo.healthwidget", settings.getDataString());

        // Creating WidgetPermissionDialog requests RECORD_AUDIO right away.
        WidgetPermissionDialog permission = Robolectric.buildActivity(WidgetPermissionDialog.class).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        // A denial under request code 1 must start a WidgetDialog of type 13.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent retrieve = started();
        assertEquals(WidgetDialog.class.getName(), retrieve.getComponent().getClassName());
        assertEquals(13, retrieve.getIntExtra("type", 0));
    }

    @Test
    public void privacyConsentLinksTheDocumentsAndTheGrantExplanation() {
        // Type 12 is the consent prompt. Widget type 2 with operation 5 is also the first routing
        // case below.
        WidgetDialog dialog = open(12, 2, 5, null);
        Spanned content = (Spanned) ((TextView) dialog.findViewById(R.id.content)).getText();
        assertTrue(content.toString().startsWith(app.getString(0x7f0f003c, app.getString(0x7f0f0044), app.getString(0x7f0f0047))));
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        // There are four links. The first covers the second format argument of the message, and
        // the last covers the grant explanation.
        assertEquals(4, links.length);
        assertEquals(app.getString(0x7f0f0047), content.subSequence(content.getSpanStart(links[0]), content.getSpanEnd(links[0])).toString());
        assertEquals(app.getString(0x7f0f00cd), content.subSequence(content.getSpanStart(links[3]), content.getSpanEnd(links[3])).toString());
        // The second link opens a page whose data ends up containing privacy.html. The fourth link
        // opens WidgetExplainDialog.
        links[1].onClick(dialog.findViewById(R.id.content));
        assertTrue(started().getDataString().contains("privacy.html"));
        links[3].onClick(dialog.findViewById(R.id.content));
        assertEquals(WidgetExplainDialog.class.getName(), started().getComponent().getClassName());
    }

    /**
     * Confirms the consent dialog with the health app and ConsentStore installed. Returns the
     * activity it started, or null when none was started.
     */
    private Intent agree(int widgetType, int operateType, Integer widgetId) {
        HealthApp.install(app);
        ConsentStore.install(app);
        WidgetDialog dialog = open(12, widgetType, operateType, widgetId);
        click(dialog, R.id.confirm);
        assertTrue(dialog.isFinishing());
        return started();
    }

    @Test
    public void consentGrantsPrivacyAndWritesBothRecords() {
        assertEquals("sporthealth://health-h5.example/openApp?to=medicineAdd&param_page_from=launcher",
                agree(2, 5, null).getDataString());
        // Agreeing also sets the health app's privacy value to 1.
        assertEquals(1, AppUtil.getHealthPrivacyInt(app));
        try (Cursor rows = ConsentStore.rows(app)) {
            assertEquals(2, rows.getCount());
            // The expected version and type pairs, in row order. Every row is for this package,
            // with agree and path both 1.
            int[][] expected = {{20211017, 20900}, {20211224, 28800}};
            for (int[] record : expected) {
                rows.moveToNext();
                assertEquals("com.vivo.healthwidget", rows.getString(rows.getColumnIndexOrThrow("package_name")));
                assertEquals(record[0], rows.getInt(rows.getColumnIndexOrThrow("version")));
                assertEquals(record[1], rows.getInt(rows.getColumnIndexOrThrow("type")));
                assertEquals(1, rows.getInt(rows.getColumnIndexOrThrow("agree")));
                assertEquals(1, rows.getInt(rows.getColumnIndexOrThrow("path")));
            }
        }
    }

    @Test
    public void consentRoutesOnByWidgetAndOperation() {
        // Each pair of widget type and operation gets its own deep link target.
        assertEquals("sporthealth://health-h5.example/openApp?to=medicineRecord&param_page_from=launcher",
                agree(2, 6, null).getDataString());
        assertEquals("sporthealth://health-h5.example/openApp?to=noiseList&from=launcher",
                agree(3, 2, null).getDataString());
        assertEquals("sporthealth://health-h5.example/openApp?to=menstruationSetting&from=launcher",
                agree(4, 3, null).getDataString());
        // A widget id, when given, is appended to the link as param_widget_id.
        assertTrue(agree(1, 9, 5).getDataString().endsWith("to=markDetail&param_page_from=launcher&param_widget_id=5"));
        // Operation 7 starts no activity, with or without an id. The last broadcast, from the call
        // with id 5, is the do-mark action with IS_REVOKE 1 and that id.
        assertNull(agree(1, 7, null));
        assertNull(agree(1, 7, 5));
        Intent doMark = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.vivo.healthwidget.mark.domark", doMark.getAction());
        assertEquals(1, doMark.getIntExtra("IS_REVOKE", -1));
        assertEquals(5, doMark.getIntExtra("WIDGET_ID", 0));
    }

    @Test
    public void monitoringPromptsContinueRestartOrStopTheSleepService() {
        // For type 11, confirm sends the start action with start_user_type 1 and cancel sends it
        // with 2.
        click(open(11, 0, 0, null), R.id.confirm);
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals("com.vivo.healthwidget.sleepdetect.start", resume.getAction());
        assertEquals(1, resume.getIntExtra("start_user_type", 0));
        click(open(11, 0, 0, null), R.id.cancel);
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("start_user_type", 0));

        // The getter's default of true makes a missing need_jump_sleep extra fail, so false has to
        // be sent explicitly.
        click(open(10, 0, 0, null), R.id.cancel);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.vivo.healthwidget.sleepdetect.stop", stop.getAction());
        assertFalse(stop.getBooleanExtra("need_jump_sleep", true));

        // Type 9 confirm opens SleepUserPrivacyActivity.
        click(open(9, 0, 0, null), R.id.confirm);
        assertEquals(SleepUserPrivacyActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void tipsShowTheirTextWithOneClosingButton() {
        // Type 7 takes its message from the tips extra and is given no other extras.
        Intent intent = new Intent(app, WidgetDialog.class).putExtra("type", 7).putExtra("tips", "请靠近手机");
        WidgetDialog dialog = Robolectric.buildActivity(WidgetDialog.class, intent).setup().get();
        assertEquals("请靠近手机", text(dialog, R.id.content));
        // The confirm button is hidden, so extra is the button that closes the dialog.
        assertFalse(dialog.findViewById(R.id.confirm).isShown());
        click(dialog, R.id.extra);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void overlayDialogRestartsMonitoringAndCloses() {
        Home.phoneServices();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 11);
        // Built from a Bundle rather than an Intent. For type 11 its secondary button acts like
        // WidgetDialog's cancel: it sends start_user_type 2, then dismisses the dialog.
        WidgetAlertDialog dialog = new WidgetAlertDialog(app, bundle);
        dialog.show();
        assertEquals(app.getString(0x7f0f00e1), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.secondary_button).performClick();
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("start_user_type", 0));
        assertFalse(dialog.isShowing());
    }
}
