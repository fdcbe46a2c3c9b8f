/*
 * Tests the sleep widget hosted on a test home screen: it seeds the health app's sleep table, adds
 * widgets to Home, sends the widget's broadcasts and taps its pager pages, then checks which page
 * types the pager holds, what they display, and which activities and monitoring-service commands
 * were started. services() drains the started-service queue and keeps only sleep-detect actions,
 * so a test calls it once to discard earlier commands before the tap it checks. runService feeds a
 * captured command into one SleepDetectService controller reused across calls, so start and stop
 * reach the same service. RxJava's io scheduler is replaced for each test and restored afterwards.
 */
package com.vivo.healthwidget.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.ServiceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.health.HealthApp;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.service.SleepDetectService;
import com.vivo.healthwidget.sleep.ui.active.SleepWidgetView;
import com.vivo.healthwidget.sleep.ui.widget.ColorPanelHelper;
import com.vivo.healthwidget.sleep.utils.SpUtils;

import host.Home;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vivo.app.themeicon.IThemeIconManager;

/** The sleep widget as the home screen hosts it: its pages, broadcasts, taps and what they start. */
@RunWith(RobolectricTestRunner.class)
public class SleepWidgetTest {
    /**
     * One hour in milliseconds, for night times set relative to now.
     */
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application that records started activities and services and holds the granted
     * permissions.
     */
    private final ShadowApplication phone = shadowOf(app);
    private Home home;
    /**
     * Null until the first runService call creates it; later commands reuse it.
     */
    private ServiceController<SleepDetectService> monitor;

    @Before
    public void setUp() {
        // The result query runs where it is subscribed, so a test sees it without waiting on a thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Resets the colour panel reached through getInstance to the non-simple state with zero
        // colours, since a previous test may have changed it.
        ColorPanelHelper.getInstance().setColors(false, 0, 0, 0, 0);
        // Each test starts without the sleep privacy agreement, so a tap on start opens the
        // privacy guide first.
        SpUtils.getInstance(app).put("SP_SLEEP_PRIVACY_KEY", false);
        // A phone has an Android id; the stored night carries it as its device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed0f5eed0f5eed");
        home = new Home();
    }

    @After
    public void tearDown() {
        // Undoes the scheduler override so other tests get RxJava's own io scheduler.
        RxJavaPlugins.reset();
    }

    /**
     * Builds a JSON array from pairs of times and takes an even count of bounds, e.g. stages(10,
     * 20, 30, 40) gives two objects, 10 to 20 and 30 to 40.
     */
    private static String stages(long... bounds) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < bounds.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"enterTime\":").append(bounds[i])
                    .append(",\"exitTime\":").append(bounds[i + 1]).append('}');
        }
        return json.append(']').toString();
    }

    /** A night the health app recorded: light, deep and REM sleep between enter and exit. */
    private void night(long enter, long exit) {
        ContentValues row = new ContentValues();
        row.put("ENTER_TIME", enter);
        row.put("EXIT_TIME", exit);
        // Integer division splits the span into three equal stages, e.g. 8 h gives 160 minutes
        // each; REM runs to exit, so any remainder milliseconds go to it.
        long third = (exit - enter) / 3;
        row.put("LIGHT_SLEEP_LIST", stages(enter, enter + third));
        row.put("DEEP_SLEEP_LIST", stages(enter + third, enter + 2 * third));
        row.put("REM_SLEEP_LIST", stages(enter + 2 * third, exit));
        HealthApp.insert(app, "sleep", row);
    }

    private SleepWidgetView pager(int id) {
        return home.view(id).findViewById(R.id.fl_widget_summary_monitoring);
    }

    /** The pager's pages: -1 uninstalled, 3 result, 4 start or stop, 5 monitoring clock. */
    private List<Integer> pages(int id) {
        RecyclerView.Adapter<?> adapter = pager(id).getAdapter();
        List<Integer> types = new ArrayList<>();
        // One view type per adapter position, in order.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /** The page at this position, scrolled to and laid out as the launcher shows it. */
    public static View page(Home home, int id, int position) {
        SleepWidgetView pager = home.view(id).findViewById(R.id.fl_widget_summary_monitoring);
        // Scrolls first, then measures and lays out the whole card as one cell square, since the
        // layout manager only has views for laid-out positions; without the layout
        // findViewByPosition could return null.
        pager.scrollToPosition(position);
        View root = home.view(id);
        int size = View.MeasureSpec.makeMeasureSpec(home.cellSize(), View.MeasureSpec.EXACTLY);
        root.measure(size, size);
        root.layout(0, 0, home.cellSize(), home.cellSize());
        return pager.getLayoutManager().findViewByPosition(position);
    }

    private void tap(int id, int position) {
        // Clearing first means getNextStartedActivity afterwards returns only what this tap
        // opened, or null.
        phone.clearNextStartedActivities();
        page(home, id, position).performClick();
        Home.idle();
    }

    /** What the widget asked the monitoring service to do since the last call. */
    private List<Intent> services() {
        List<Intent> started = new ArrayList<>();
        // The whole queue is drained, so intents other than sleep-detect ones are dropped as well,
        // and a second call straight after returns an empty list.
        for (Intent next; (next = phone.getNextStartedService()) != null; ) {
            // String.valueOf turns a null action into "null", so the prefix check never throws.
            if (String.valueOf(next.getAction()).startsWith("com.vivo.healthwidget.sleepdetect.")) {
                started.add(next);
            }
        }
        return started;
    }

    /** The phone runs the monitoring service with what the widget sent it, one service across commands. */
    private void runService(Intent command) {
        // The first command creates the service; later ones reuse that controller with the new
        // intent, so state set by start is still there when stop arrives.
        monitor = monitor == null ? Robolectric.buildService(SleepDetectService.class, command).create()
                : monitor.withIntent(command);
        monitor.startCommand(0, 1);
        Home.settle();
    }

    private static String componentOf(Intent intent) {
        // Class name relative to the package, e.g. .utils.WidgetDialog; null when there is no
        // intent or it has no component.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    private void send(String action, Intent extras) {
        // Prefixes the action and limits the intent to this package before Home delivers it; the
        // passed intent is changed in place.
        home.send(extras.setAction("com.vivo.healthwidget." + action).setPackage(app.getPackageName()));
    }

    @Test
    public void eachHealthAppAndDataCaseChoosesItsPage() {
        int missing = home.addWidget(SleepWidget.class);
        assertEquals(List.of(-1), pages(missing));
        // Without the health app there is a single -1 page, and its tap opens the dialog of type
        // 8.
        tap(missing, 0);
        Intent install = phone.getNextStartedActivity();
        assertEquals(".utils.WidgetDialog", componentOf(install));
        assertEquals(8, install.getIntExtra("type", 0));

        // With the health app installed using these two values the page is still -1, but its tap
        // opens nothing.
        HealthApp.install(app, 20000, 1);
        int old = home.addWidget(SleepWidget.class);
        assertEquals(List.of(-1), pages(old));
        tap(old, 0);
        assertNull(phone.getNextStartedActivity());

        HealthApp.uninstall(app);
        // A default install with no sleep rows gives only the start page.
        HealthApp.install(app);
        int empty = home.addWidget(SleepWidget.class);
        assertEquals(List.of(4), pages(empty));

        // A row whose enter and exit are both 0 is not taken as a night: the pages stay the same.
        ContentValues zeroTimes = new ContentValues();
        zeroTimes.put("ENTER_TIME", 0L);
        zeroTimes.put("EXIT_TIME", 0L);
        HealthApp.insert(app, "sleep", zeroTimes);
        home.onActive(empty);
        assertEquals(List.of(4), pages(empty));

        long now = System.currentTimeMillis();
        // An 8-hour night ending now puts the result page ahead of the start page.
        night(now - 8 * HOUR, now);
        home.onActive(empty);
        assertEquals(List.of(3, 4), pages(empty));
    }

    @Test
    public void theResultShowsLastNightsChartDurationAndDay() {
        HealthApp.install(app);
        long now = System.currentTimeMillis();
        // A night of 7 h 31 min ending now is shown as 7 and 31, labelled today.
        night(now - 7 * HOUR - 31 * 60_000L, now);
        int id = home.addWidget(SleepWidget.class);

        View result = page(home, id, 0);
        assertEquals("7", ((TextView) result.findViewById(R.id.sleep_duration_hours)).getText().toString());
        assertEquals("31", ((TextView) result.findViewById(R.id.sleep_duration_minute)).getText().toString());
        assertEquals(app.getString(R.string.sleep_today), ((TextView) result.findViewById(R.id.sleep_month_day)).getText().toString());
        // describe gives a text of the view tree, in which the chart view with id chartView must
        // appear.
        assertTrue(Home.describe(result).contains("SleepChartView#chartView"));

        tap(id, 0);
        Intent detail = phone.getNextStartedActivity();
        // The detail link carries the night's exit time, here now, as MEASURE_TIME.
        assertEquals("sporthealth://app.example/openApp?to=sleepDetail&from=launcher&MEASURE_TIME=" + now,
                detail.getDataString());

        // No totals: the span less the awake time; a nap's total, or a day's night and nap totals added up.
        ContentValues untotalled = new ContentValues();
        untotalled.put("ENTER_TIME", now - 2 * HOUR);
        untotalled.put("EXIT_TIME", now);
        HealthApp.insert(app, "sleep", untotalled);
        send("SLEEP_RESULT_REFRESH", new Intent());
        // The 2-hour row without stages or totals shows "2 ": the hours field only, the minutes
        // hidden.
        assertEquals("2 ", durationOf(page(home, id, 0)));
        // A copy of that row starting an hour ago with 30 minutes of light sleep shows " 30",
        // hours hidden.
        ContentValues nap = new ContentValues(untotalled);
        nap.put("ENTER_TIME", now - HOUR);
        nap.put("LIGHT_SLEEP_LIST", stages(now - HOUR, now - HOUR / 2));
        HealthApp.insert(app, "sleep", nap);
        send("SLEEP_RESULT_REFRESH", new Intent());
        assertEquals(" 30", durationOf(page(home, id, 0)));
        // Writes the total straight into the health app's database file; its 6 h plus the row's 30
        // minutes then show as "6 30".
        try (SQLiteDatabase health = SQLiteDatabase.openDatabase(app.getDatabasePath("com.vivo.health.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            health.execSQL("UPDATE sleep SET NIGHT_SLEEP_TOTAL = ? WHERE ENTER_TIME = ?", new Object[]{6 * HOUR, now - HOUR});
        }
        send("SLEEP_RESULT_REFRESH", new Intent());
        assertEquals("6 30", durationOf(page(home, id, 0)));
    }

    private static String durationOf(View result) {
        // An invisible field counts as empty, e.g. hidden hours and minutes 30 give " 30".
        String[] parts = new String[2];
        int[] ids = {R.id.sleep_duration_hours, R.id.sleep_duration_minute};
        for (int i = 0; i < 2; i++) {
            TextView text = result.findViewById(ids[i]);
            parts[i] = text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
        }
        return parts[0] + " " + parts[1];
    }

    @Test
    public void aTapOnStartOpensThePrivacyGuideThenThePermissionThenMonitors() {
        HealthApp.install(app);
        int id = home.addWidget(SleepWidget.class);

        // The first tap, privacy not yet agreed, opens the privacy guide.
        tap(id, 0);
        assertEquals(".sleep.ui.activity.SleepUserPrivacyActivity", componentOf(phone.getNextStartedActivity()));

        SpUtils.getInstance(app).put("SP_SLEEP_PRIVACY_KEY", true);
        // With privacy agreed but no microphone permission the permission dialog opens.
        tap(id, 0);
        assertEquals(".sleep.ui.activity.SleepPermissionDialog", componentOf(phone.getNextStartedActivity()));

        phone.grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Discards the commands sent while the widget attached, so get(0) below is the tap's
        // command.
        services();
        tap(id, 0);
        // With both in place no activity opens; a start command goes to the service.
        assertNull(phone.getNextStartedActivity());
        Intent start = services().get(0);
        assertEquals("com.vivo.healthwidget.sleepdetect.start", start.getAction());
        runService(start);
        // Once the service has run the start, the clock page comes ahead of start/stop.
        assertEquals(List.of(5, 4), pages(id));
    }

    @Test
    public void monitoringShowsTheClockAndAsksTheServiceForRefreshes() {
        HealthApp.install(app);
        int id = home.addWidget(SleepWidget.class);
        List<Intent> refreshes = services();
        assertEquals(2, refreshes.size()); // on attach, then on onActive
        assertEquals("com.vivo.healthwidget.sleepdetect.refresh", refreshes.get(1).getAction());

        long start = System.currentTimeMillis() - HOUR;
        // A start broadcast from an hour ago brings the clock page.
        send("SLEEP_START_MONITOR", new Intent().putExtra("START_TIME", start));
        assertEquals(List.of(5, 4), pages(id));
        send("SLEEP_MONITORING_REFRESH", new Intent().putExtra("CURRENT_TIME", start + 2 * HOUR));

        // After 60 s of looper time the widget has sent exactly one command, with state 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        refreshes = services();
        assertEquals(1, refreshes.size());
        assertEquals(2, refreshes.get(0).getIntExtra("state", -1));
        // The service starts a new session: its timeout is armed again.
        send("SLEEP_START_MONITOR", new Intent().putExtra("START_TIME", start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Another 60 s after the new start gives one more command.
        assertEquals(1, services().size());

        // onActive also sends a state 2 command and keeps the clock page.
        home.onActive(id);
        assertEquals(2, services().get(0).getIntExtra("state", -1));
        assertEquals(List.of(5, 4), pages(id));

        tap(id, 0);
        // The clock tap opens the stop screen with the session's start and the current time from
        // the last refresh broadcast.
        Intent clock = phone.getNextStartedActivity();
        assertEquals(".sleep.ui.activity.SleepStopMonitorActivity", componentOf(clock));
        assertEquals(start, clock.getLongExtra("START_TIME", 0));
        assertEquals(start + 2 * HOUR, clock.getLongExtra("CURRENT_TIME", 0));
    }

    @Test
    public void stopAsksForAnalysisAndTheResultBroadcastShowsAndOpensIt() {
        HealthApp.install(app);
        SpUtils.getInstance(app).put("SP_SLEEP_PRIVACY_KEY", true);
        phone.grantPermissions(Manifest.permission.RECORD_AUDIO);
        int id = home.addWidget(SleepWidget.class);
        services();
        tap(id, 0);
        // Starts monitoring through the controller the stop will use.
        runService(services().get(0));

        // Position 1 is the start/stop page, behind the clock.
        tap(id, 1);
        Intent stop = services().get(0);
        assertEquals("com.vivo.healthwidget.sleepdetect.stop", stop.getAction());
        assertTrue(stop.getBooleanExtra("need_check_time", false));
        assertEquals("1", stop.getStringExtra("analysis_from"));
        // Running the stop stores one sleep row, and the pager switches from the clock to the
        // result page.
        runService(stop);
        assertEquals(1, HealthApp.rows(app, "sleep").getCount());
        assertEquals(List.of(3, 4), pages(id));

        phone.clearNextStartedActivities();
        // A result broadcast asking for the detail opens it without changing the pages.
        send("SLEEP_MONITOR_RESULT", new Intent().putExtra("JUMP_HEALTH_SLEEP_DETAIL", true));
        assertTrue(phone.getNextStartedActivity().getDataString().contains("to=sleepDetail"));
        assertEquals(List.of(3, 4), pages(id));
    }

    @Test
    public void startActivityOpensTheScreenItsTypeNames() {
        HealthApp.install(app);
        home.addWidget(SleepWidget.class);
        // Expected screen for each ACTIVITY_TYPE from 0 to 6, indexed by type.
        String[] screens = {".sleep.ui.activity.SleepUserPrivacyActivity", ".sleep.ui.activity.SleepWebActivity",
                ".utils.WidgetDialog", ".sleep.ui.activity.SleepStopMonitorActivity", ".utils.WidgetDialog",
                ".utils.WidgetDialog", ".utils.WidgetDialog"};
        // 0 also matches an intent with no type extra, since it is the default getIntExtra is
        // given.
        int[] dialogTypes = {0, 0, 7, 0, 9, 10, 11};
        for (int type = 0; type < screens.length; type++) {
            phone.clearNextStartedActivities();
            send("START_ACTIVITY", new Intent().putExtra("ACTIVITY_TYPE", type).putExtra("TIPS_STR", "tip")
                    .putExtra("START_TIME", 5L));
            Intent opened = phone.getNextStartedActivity();
            assertEquals(screens[type], componentOf(opened));
            assertEquals(dialogTypes[type], opened.getIntExtra("type", 0));
        }
    }

    @Test
    public void resultRefreshShortcutsSimpleColoursAndDisabling() throws Exception {
        // Reaches the theme service through ServiceManager's binder.
        IThemeIconManager theme = IThemeIconManager.Stub.asInterface(ServiceManager.getService("theme_icon_service"));
        // Colours first, then mode 1, so by the time the widget is added its background is the
        // first colour.
        theme.setColorForIcon(0xFF102030, 0xFFF0F0F0, 0xFF808080, false, false);
        theme.setColorModeForIcon(1);
        HealthApp.install(app);
        int id = home.addWidget(SleepWidget.class);
        Home.idle();
        GradientDrawable background = (GradientDrawable) home.view(id).getBackground();
        assertEquals(0xFF102030, background.getColor().getDefaultColor());
        // Back to mode 0 so the later steps run with default colours.
        theme.setColorModeForIcon(0);

        long now = System.currentTimeMillis();
        night(now - 8 * HOUR, now);
        send("SLEEP_RESULT_REFRESH", new Intent());
        assertEquals(List.of(3, 4), pages(id));

        String shortcuts = home.deepShortcuts(id);
        assertTrue(shortcuts, shortcuts.contains("com.vivo.healthwidget.sleep.ui.activity.SleepSettingActivity"));
        // The value sits inside a JSON string in the shortcut text, hence the escaped quotes
        // before Home.LAUNCHER.
        assertTrue(shortcuts, shortcuts.contains("\\\"value\\\":\\\"" + Home.LAUNCHER));

        services();
        // Disabling this provider's widgets makes the widget send the stop command.
        home.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app, SleepWidget.class)));
        assertEquals("com.vivo.healthwidget.sleepdetect.stop", services().get(0).getAction());
    }
}
