/*
 * Robolectric tests that place MenstruationWidget instances in a Home test host and check what
 * they show and do. Each test sets up the health app first (installed, with or without consent,
 * with or without a cycle row), then adds widgets and reads the outcome: the ring's private view
 * model read by reflection, pixel colours from a rendered bitmap, the activity a tap starts, or
 * the JSON of the widget's deep shortcuts. Both `periodStarted` and `tap` settle the host after
 * acting, so assertions see the widget's reaction rather than its old state.
 */
package com.vivo.healthwidget.menstruation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vivo.abe.ConsentStore;
import com.vivo.health.HealthApp;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.menstruation.calc.CircleMathUtil;
import com.vivo.healthwidget.menstruation.model.MenstruationCircleViewModel;
import com.vivo.healthwidget.menstruation.view.MenstruationCircleView;
import com.vivo.healthwidget.menstruation.view.MenstruationRootView;
import com.vivo.healthwidget.utils.AppUtil;
import com.vivo.healthwidget.utils.DensityUtils;
import com.vivo.healthwidget.utils.WidgetDialog;

import host.Home;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;

import app.themeicon.ThemeIconManagerImpl;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenstruationWidgetTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so every test gets an empty Home with
     * no widgets carried over.
     */
    private final Home home = new Home();

    /** The settings screen of the health app: the last period began this many days ago. */
    private void periodStarted(int daysAgo) {
        ContentValues row = new ContentValues();
        // Local midnight `daysAgo` days back, in the device's zone, so the calendar-day count
        // matches: `periodStarted(11)` makes today day 12 of the cycle.
        row.put("periodStart", LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        row.put("auntFloDays", 5);
        row.put("cycleDays", 28);
        HealthApp.insert(context, "menstruation_setting", row);
        // Lets the widget pick up the new row before the caller reads the ring.
        Home.settle();
    }

    /**
     * Tests call this before `addWidget` so the widget sees the app and its consent flag when it
     * is first placed.
     */
    private void healthApp(boolean privacy) {
        HealthApp.install(context);
        HealthApp.setPrivacy(context, privacy);
    }

    private MenstruationCircleView ring(int id) {
        return home.view(id).findViewById(R.id.content_view);
    }

    /**
     * `getDeclaredField` only looks at the runtime class itself, not its superclasses, so the
     * field must be declared directly there or a NoSuchFieldException is thrown.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static MenstruationCircleViewModel model(MenstruationCircleView ring) throws ReflectiveOperationException {
        return (MenstruationCircleViewModel) field(ring, "viewModel");
    }

    /**
     * Robolectric's queue of started activities is consumed here, and the result is null if the
     * tap started nothing.
     */
    private Intent tap(int id) {
        ring(id).performClick();
        Home.settle();
        return shadowOf(context).getNextStartedActivity();
    }

    /** The colour the ring shows at this angle, on its centre line. */
    private int colourAt(View view, float angle) {
        // Draws the whole view into a fresh bitmap on every call, so the colour reflects the model
        // loaded at that moment.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The ring's centre line sits at 43dp in a 142dp square, scaled to the real size; the dp
        // factors cancel, so a 300px square gives 43 × 300 / 142 ≈ 90.85px.
        float radius = DensityUtils.INSTANCE.dpToPx(context, 43f) * Math.min(view.getWidth(), view.getHeight())
                / DensityUtils.INSTANCE.dpToPx(context, 142f);
        // As the ring math test shows, -90° points straight up and 0° to the right; the point is
        // rounded to the nearest pixel.
        return bitmap.getPixel(Math.round(CircleMathUtil.INSTANCE.getPointX(view.getWidth() / 2f, radius, angle)),
                Math.round(CircleMathUtil.INSTANCE.getPointY(view.getHeight() / 2f, radius, angle)));
    }

    private int colour(int id) {
        return ContextCompat.getColor(context, id);
    }

    @Test
    public void placingPushesTheRingAndTheRefreshUpdatesEveryWidget() throws Exception {
        int first = home.addWidget(MenstruationWidget.class);
        int second = home.addWidget(MenstruationWidget.class);
        assertTrue(home.view(first) instanceof MenstruationRootView);
        assertEquals(R.id.widget_view, home.view(first).getId());
        assertEquals(Home.LAUNCHER, field(home.view(first), "processName"));

        View[] before = {home.view(first), home.view(second)};
        ((ShadowAppWidgetManager) shadowOf(AppWidgetManager.getInstance(context))).setAlwaysRecreateViewsDuringUpdate(true);
        home.send(new Intent(context, MenstruationWidget.class).putExtra("BROADCASE_REFRESH", true));
        assertNotSame(before[0], home.view(first));
        assertNotSame(before[1], home.view(second));
        assertTrue(ring(first) != null && ring(second) != null);
    }

    @Test
    public void theRingShowsTheHealthAppsCycleAndFollowsItsChanges() throws Exception {
        healthApp(true);
        int id = home.addWidget(MenstruationWidget.class);
        // With consent but no cycle row the ring stays in its setting state, while the view still
        // records that the app is installed.
        assertTrue(model(ring(id)).getSetting());
        assertEquals(true, field(ring(id), "isInstall"));

        // day 12 of 28: the window (from day 10, 10 days) is on its 3rd day, ovulation on day 15
        periodStarted(11);
        MenstruationCircleViewModel ring = model(ring(id));
        assertFalse(ring.getSetting());
        assertEquals(3, ring.getDayType());
        assertEquals(3, ring.getDayOfValue());
        // The dot at today's angle takes the mid-days colour of the window phase (day type 3).
        assertEquals(colour(R.color.menstruation_mid_days), colourAt(ring(id), ring.getCurrentDayAngle()));
        assertEquals(colour(R.color.menstruation_ovulatory_day), colourAt(ring(id), ring.getOvulatoryDayAngle()));
    }

    @Test
    public void withoutConsentOrTheHealthAppTheRingIsEmpty() throws Exception {
        healthApp(false);
        periodStarted(3);
        int id = home.addWidget(MenstruationWidget.class);
        // Even with a cycle row present, missing consent leaves the default model and no deep
        // shortcuts.
        assertEquals(new MenstruationCircleViewModel(), model(ring(id)));
        assertEquals("", home.deepShortcuts(id));

        HealthApp.uninstall(context);
        // The widget rechecks installation when it becomes active again, which is what flips the
        // flag here.
        home.onActive(id);
        assertEquals(false, field(ring(id), "isInstall"));
    }

    @Test
    public void eachPhaseHasItsColour() throws Exception {
        MenstruationCircleView view = new MenstruationCircleView(context);
        // A standalone view needs an explicit measure and layout, or `colourAt` would try to build
        // a bitmap with zero width and height.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        // Indexed by day type minus one; types 2 and 4 share the cycle-days colour.
        int[] expected = {R.color.menstruation_text, R.color.menstruation_cycle_days, R.color.menstruation_mid_days,
                R.color.menstruation_cycle_days};
        for (int type = 1; type <= 4; type++) {
            // Only the day type changes between rounds, so the dot stays at the default model's
            // current-day angle and the same pixel is checked each time.
            MenstruationCircleViewModel ring = new MenstruationCircleViewModel();
            ring.setSetting(false);
            ring.setDayType(type);
            view.loadData(true, ring);
            assertEquals("type " + type, colour(expected[type - 1]), colourAt(view, ring.getCurrentDayAngle()));
        }
    }

    @Test
    public void tappingOpensTheSettingOrTheDetailPage() {
        healthApp(true);
        int id = home.addWidget(MenstruationWidget.class);
        assertEquals("sporthealth://app.example/openApp?to=menstruationSetting&from=launcher", tap(id).getDataString());
        periodStarted(1);
        // A single inserted row is enough to switch the tap target from the setting page to the
        // detail page.
        assertEquals("sporthealth://app.example/openApp?to=menstruationDetail&from=launcher", tap(id).getDataString());
    }

    @Test
    public void tappingWithoutConsentAsksForItAndThenOpensTheSettingPage() {
        healthApp(false);
        ConsentStore.install(context);
        int id = home.addWidget(MenstruationWidget.class);
        Intent dialog = tap(id);
        // Without consent the tap opens the dialog rather than the health app; the three extras
        // pick the dialog's kind and purpose.
        assertEquals(WidgetDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals(12, dialog.getIntExtra("type", 0));
        assertEquals(4, dialog.getIntExtra("widget_type", 0));
        assertEquals(3, dialog.getIntExtra("operate_type", 0));

        // Work on RxJava's io scheduler now runs inline on the calling thread, so the confirm
        // click finishes before the assertions; the finally block restores the schedulers for
        // later tests.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            Robolectric.buildActivity(WidgetDialog.class, dialog).setup().get().findViewById(R.id.confirm).performClick();
            Home.idle();
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals("sporthealth://health-h5.example/openApp?to=menstruationSetting&from=launcher",
                shadowOf(context).getNextStartedActivity().getDataString());
        // Confirming also stores consent, read back here as 1.
        assertEquals(1, AppUtil.getHealthPrivacyInt(context));
    }

    @Test
    public void tappingWithoutTheHealthAppOffersToInstallIt() {
        // No `healthApp` call, so the app is not installed and the dialog is of type 4.
        int id = home.addWidget(MenstruationWidget.class);
        Intent dialog = tap(id);
        assertEquals(WidgetDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals(4, dialog.getIntExtra("type", 0));
    }

    @Test
    public void simpleModeTakesTheIconColours() {
        ThemeIconManagerImpl icons = ThemeIconManagerImpl.getInstance();
        icons.setColorModeForIcon(1);
        try {
            icons.setColorForIcon(0xFF203040, 0xFFE0F0A0, 0xFF40A0E0, false, false);
            int id = home.addWidget(MenstruationWidget.class);
            // In icon colour mode 1, the first colour becomes the widget background and the third
            // becomes the ring's base at 225°.
            assertEquals(0xFF203040, ((ColorDrawable) home.view(id).getBackground()).getColor());
            // the ring's base, between the ovulation arc's end (180°) and the period arc's start (270°)
            assertEquals(0xFF40A0E0, colourAt(ring(id), 225f));

            icons.setColorForIcon(0xFF102010, 0xFFFFFFFF, 0xFFA04020, false, false);
            // New icon colours reach an already placed widget once the host settles.
            Home.settle();
            assertEquals(0xFF102010, ((ColorDrawable) home.view(id).getBackground()).getColor());
            assertEquals(0xFFA04020, colourAt(ring(id), 225f));
        } finally {
            // The icon manager comes from `getInstance` and keeps its mode across tests, so it is
            // put back to 0 even if an assertion fails.
            icons.setColorModeForIcon(0);
        }
    }

    @Test
    public void deepShortcutOpensTheHealthAppsSettings() throws Exception {
        healthApp(true);
        int id = home.addWidget(MenstruationWidget.class);
        // The `shortcut` value is itself a JSON array encoded as a string, hence the second parse.
        JSONObject shortcut = new JSONArray(new JSONObject(home.deepShortcuts(id)).getString("shortcut")).getJSONObject(0);
        assertEquals("com.vivo.health/com.vivo.health.widget.menstruation.activity.MenstruationSettingActivity",
                shortcut.getString("component"));
        assertEquals(context.getString(R.string.menstruation_setting_desc_2), shortcut.getString("title"));
        assertEquals("launcher", shortcut.getString("value"));
    }
}
