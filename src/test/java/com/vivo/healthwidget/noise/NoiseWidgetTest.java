/*
 * Exercises the noise widget on a test home screen: each test seeds the health app's noise_record
 * table, adds the widget to Home, then drives taps, theme changes and simulated time, and reads
 * back the shown text, colours and stored rows. Setup installs the health app with privacy agreed,
 * one 48 dB reading and the microphone permission, so each test starts from that state and takes
 * parts of it away. Time moves only through pass, which idles the main looper and then lets Home
 * settle. latest reads the newest stored reading to check what a measurement saved.
 */
package com.vivo.healthwidget.noise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vivo.abe.ConsentStore;
import com.vivo.health.HealthApp;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.noise.view.NoiseScaleView;
import com.vivo.healthwidget.utils.WidgetDialog;
import com.vivo.healthwidget.utils.WidgetPermissionDialog;

import app.themeicon.ThemeIconManagerImpl;

import host.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The noise widget's jobs, as the home screen hosts it. */
@RunWith(RobolectricTestRunner.class)
public class NoiseWidgetTest {
    /**
     * Robolectric's application for the running test; the health app, permissions and started
     * activities are all changed and read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Home home;

    @Before
    public void phone() {
        // Animations off (the phone's developer setting): time passes only when a test lets it, where running
        // animations would advance it frame by frame.
        ValueAnimator.setDurationScale(0f);
        // The health app with privacy agreed and one 48 dB reading is the baseline the tests check
        // against, e.g. latest() still returning 48 when no measurement ran.
        HealthApp.install(app);
        HealthApp.setPrivacy(app, true);
        record(48);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A fresh Home per test, created after the data and permission are in place so widgets
        // added to it see them.
        home = new Home();
        // The theme service lives as long as the process: earlier tests may have left its icons in simple mode.
        ThemeIconManagerImpl.getInstance().setColorModeForIcon(0);
    }

    @After
    public void animationsOn() {
        // The animator scale is static, so setUp's zero would otherwise carry into later tests in
        // the same process.
        ValueAnimator.setDurationScale(1f);
    }

    private void record(int db) {
        ContentValues values = new ContentValues();
        values.put("_id", System.currentTimeMillis());
        // The reading goes in the D_B column, the one latest() and the widget read back.
        values.put("D_B", db);
        HealthApp.insert(app, "noise_record", values);
    }

    private View widget(int id, int viewId) {
        return home.view(id).findViewById(viewId);
    }

    private String shown(int id) {
        return ((TextView) widget(id, R.id.noise_value)).getText().toString();
    }

    private static void pass(long millis) {
        // Runs every main-looper task due within millis, then lets Home settle so the widget view
        // reflects what those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Home.settle();
    }

    @Test
    public void showsTheLastReading() {
        int id = home.addWidget(NoiseWidget.class);
        pass(1000);
        assertEquals("48", shown(id));
        assertEquals(View.VISIBLE, widget(id, R.id.noise_unit).getVisibility());
        NoiseScaleView scale = (NoiseScaleView) widget(id, R.id.noise_scale);
        // The scale's pointer for 48 dB lies at the card's horizontal centre within one pixel: the
        // view's x plus the point's offset inside it.
        assertEquals(home.view(id).getWidth() / 2f, scale.getX() + scale.getPointX(48), 1f);

        record(85);
        pass(1000);
        assertEquals("85", shown(id));
        // A reading of 85 turns the value red.
        assertEquals(ContextCompat.getColor(app, R.color.vigour_red), ((TextView) widget(id, R.id.noise_value)).getCurrentTextColor());

        // With privacy withdrawn, onActive makes the widget show 0 in place of the stored 85.
        HealthApp.setPrivacy(app, false);
        home.onActive(id);
        Home.settle();
        assertEquals("0", shown(id));

        // Without the health app the value becomes -- and the unit is hidden.
        HealthApp.uninstall(app);
        home.onActive(id);
        Home.settle();
        assertEquals("--", shown(id));
        assertEquals(View.GONE, widget(id, R.id.noise_unit).getVisibility());
    }

    @Test
    public void measuresTheRoomAndStoresTheAverage() {
        int id = home.addWidget(NoiseWidget.class);
        // Simulated room sound; at this level the widget shows 60 while measuring.
        Home.roomSound(1000);
        widget(id, R.id.noise_start).performClick();
        Home.settle();
        pass(3000);
        // Three seconds in, the live value already reads 60 but nothing is stored yet: the newest
        // row is still setUp's 48.
        assertEquals("60", shown(id));
        assertEquals(48, latest());
        pass(7500);
        // By 10.5 s after the tap the measurement has stored 60 as the newest row.
        assertEquals(60, latest());
        assertEquals("60", shown(id));

        // A second tap stops early; the average so far is kept.
        Home.roomSound(100);
        widget(id, R.id.noise_start).performClick();
        Home.settle();
        pass(2000);
        widget(id, R.id.noise_start).performClick();
        Home.settle();
        // Two seconds at level 100, then the stop tap: the stored and shown value is 40.
        pass(1000);
        assertEquals(40, latest());
        assertEquals("40", shown(id));
    }

    @Test
    @Config(qualifiers = "ar")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rightToLeftTheScaleIsDrawnWhole() {
        int id = home.addWidget(NoiseWidget.class);
        pass(1000);
        // The band beyond 0 dB (its middle row at 20 dp) is half the card wide, in this direction as in the other.
        View scale = widget(id, R.id.noise_scale);
        // Draws the scale into an ARGB bitmap; the native graphics mode gives it real pixels to
        // read.
        Bitmap drawn = Bitmap.createBitmap(scale.getWidth(), scale.getHeight(), Bitmap.Config.ARGB_8888);
        scale.draw(new Canvas(drawn));
        // 20 dp converted to pixels with the screen density, e.g. 40 px at density 2.
        int row = Math.round(20 * app.getResources().getDisplayMetrics().density);
        int band = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            // Only exact colour matches count, so a blended edge pixel is missed; the assertion
            // allows one pixel either way.
            if (drawn.getPixel(x, row) == ContextCompat.getColor(app, R.color.nw_noise_log_scale_color)) {
                band++;
            }
        }
        assertEquals(home.view(id).getWidth() / 2, band, 1);
    }

    @Test
    public void withoutTheMicrophoneItAsksForIt() {
        // Revokes the permission setUp granted, so the tap has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        int id = home.addWidget(NoiseWidget.class);
        widget(id, R.id.noise_start).performClick();
        Home.settle();
        assertEquals(WidgetPermissionDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        pass(11_000);
        // The tap started no measurement: 11 s later the newest row is still 48.
        assertEquals(48, latest());
    }

    @Test
    public void withoutPrivacyItAsksForConsentFirst() {
        HealthApp.setPrivacy(app, false);
        int id = home.addWidget(NoiseWidget.class);
        // Without privacy the value reads 0 even before any tap.
        assertEquals("0", shown(id));
        widget(id, R.id.noise_start).performClick();
        Home.settle();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetDialog.class.getName(), dialog.getComponent().getClassName());
        // The three extras are joined into one string so a single assertion checks them all.
        assertEquals("12 3 1", dialog.getIntExtra("type", 0) + " " + dialog.getIntExtra("widget_type", 0) + " "
                + dialog.getIntExtra("operate_type", 0));
        // A tap on the card also opens the consent dialog, with operate_type 2 in place of the
        // start button's 1.
        widget(id, R.id.noise_content_view).performClick();
        Home.settle();
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("operate_type", 0));

        // The user agrees: the measurement follows.
        ConsentStore.install(app);
        // Confirming in the dialog built from the intent the widget sent lets the measurement run,
        // and 60 is stored.
        Robolectric.buildActivity(WidgetDialog.class, dialog).setup().get().findViewById(R.id.confirm).performClick();
        Home.settle();
        pass(11_000);
        assertEquals(60, latest());
    }

    @Test
    public void aTapOnTheCardOpensTheNoiseList() {
        int id = home.addWidget(NoiseWidget.class);
        widget(id, R.id.noise_content_view).performClick();
        Home.settle();
        assertEquals("sporthealth://health.example/openApp?to=noiseList&from=launcher",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Without the health app the same tap opens the dialog of type 3.
        HealthApp.uninstall(app);
        widget(id, R.id.noise_content_view).performClick();
        Home.settle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetDialog.class.getName(), install.getComponent().getClassName());
        assertEquals(3, install.getIntExtra("type", 0));
    }

    @Test
    public void simpleModeTakesTheThemeIconColours() {
        int id = home.addWidget(NoiseWidget.class);
        ThemeIconManagerImpl theme = ThemeIconManagerImpl.getInstance();
        // In mode 1 the card takes the first colour as its background and the second as the
        // value's text colour.
        theme.setColorModeForIcon(1);
        theme.setColorForIcon(0xFF202060, 0xFFFFE080, 0xFF80FFE0, false, false);
        Home.settle();
        assertEquals(0xFF202060, ((ColorDrawable) widget(id, R.id.noise_content_view).getBackground()).getColor());
        assertEquals(0xFFFFE080, ((TextView) widget(id, R.id.noise_value)).getCurrentTextColor());

        theme.setColorModeForIcon(0);
        // Back in mode 0 the background returns to white even though the same colours are sent
        // again.
        theme.setColorForIcon(0xFF202060, 0xFFFFE080, 0xFF80FFE0, false, false);
        Home.settle();
        assertEquals(Color.WHITE, ((ColorDrawable) widget(id, R.id.noise_content_view).getBackground()).getColor());
    }

    private int latest() {
        // The cursor is closed by try-with-resources; setUp's row means the table is never empty
        // here, so moveToLast always finds a row.
        try (Cursor rows = HealthApp.rows(app, "noise_record")) {
            rows.moveToLast();
            return rows.getInt(rows.getColumnIndexOrThrow("D_B"));
        }
    }
}
