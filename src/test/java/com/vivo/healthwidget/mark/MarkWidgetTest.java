/*
 * Drives the mark widget end to end: Home hosts HealthMarkWidget, the stubbed health app and
 * ConsentStore supply its data, and touches go in through the hosted view's dispatchTouchEvent.
 * Outcomes are read back from the health app's tables, the grid's tile views, logged
 * EventTransferProxy events, toasts and started activities. setUp makes RxJava's io work and
 * Lottie's loading run inline. tearDown undoes both, uninstalls the app and sets the theme icon
 * colour mode back to 0, since ThemeIconManagerImpl is a singleton that outlives each test. Every
 * tap and swipe passes through gesture, which keeps gestures at least 1.1 s apart.
 */
package com.vivo.healthwidget.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;
import com.robinhood.ticker.TickerView;
import com.vivo.abe.ConsentStore;
import com.vivo.health.HealthApp;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.mark.view.HealthMarkRecyclerView;
import com.vivo.healthwidget.utils.WidgetDialog;
import com.vivo.vcode.transbaseproxy.EventTransferProxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.themeicon.ThemeIconManagerImpl;
import host.Home;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

/**
 * The mark widget's jobs, from the home screen: added, shown, checked in and undone, opened, refreshed. At a
 * phone's density, as the grid's spacing and its tiles' touch areas are in pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MarkWidgetTest {
    /**
     * Static, since JUnit makes a new instance for each test: the spacing then also holds from one
     * test's last gesture to the next test's first.
     */
    private static long lastGesture;
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The executor Lottie had before setUp, kept so tearDown can put it back.
     */
    private Executor lottieLoader;
    private Home home;

    @Before
    public void setUp() {
        // The widget's background work runs in order, and Lottie loads its files at once.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        lottieLoader = LottieTask.EXECUTOR;
        // Runnable::run makes each LottieTask run on the thread that queued it.
        LottieTask.EXECUTOR = Runnable::run;
        home = new Home();
    }

    @After
    public void tearDown() {
        // The app's last check-in may have come after the last gesture (the one consent finishes).
        lastGesture = System.currentTimeMillis();
        HealthApp.uninstall(context);
        // The theme test leaves colour mode 1 on the shared singleton; 0 here keeps the other
        // tests on the widget's own colours.
        ThemeIconManagerImpl.getInstance().setColorModeForIcon(0);
        LottieTask.EXECUTOR = lottieLoader;
        RxJavaPlugins.reset();
    }

    @Test
    public void firstWidgetInsertsTheDefaultTargets() {
        HealthApp.install(context);
        home.addWidget(HealthMarkWidget.class);
        try (Cursor targets = HealthApp.rows(context, "mark_target")) {
            // One default target per item: type 1 aims at 8, type 2 at 2, each other type at 1.
            assertEquals(16, targets.getCount());
            while (targets.moveToNext()) {
                int type = targets.getInt(targets.getColumnIndexOrThrow("TYPE"));
                assertEquals(type == 1 ? 8 : type == 2 ? 2 : 1, targets.getInt(targets.getColumnIndexOrThrow("TIMES")));
            }
            targets.moveToFirst();
            // The first row carries the item's display name in ITEM.
            assertEquals("喝水", targets.getString(targets.getColumnIndexOrThrow("ITEM")));
        }
    }

    @Test
    public void updateShowsTheWidgetsTilesWithTodaysCountsAndRings() {
        // Tiles chosen in order 2, 3, 5, 1; type 2 and type 3 each have one check-in today.
        grantedWithTiles(2, 3, 5, 1);
        record(2, System.currentTimeMillis(), 1);
        record(3, System.currentTimeMillis(), 1);
        int id = home.addWidget(HealthMarkWidget.class);
        assertEquals("刷牙 早睡 吃早餐 喝水", names(id));
        // The last event logged is the one for showing the grid, with the tile names joined by
        // commas in tile order.
        EventTransferProxy.Event shown = EventTransferProxy.events().get(EventTransferProxy.events().size() - 1);
        assertEquals("A706|10002 刷牙,早睡,吃早餐,喝水", shown.eventId + " " + shown.params.get("name"));
        assertEquals("1 1 0 0", counts(id));
        // Type 2: 1 of 2, a partial ring; type 3: 1 of 1, the done ring; type 5: nothing yet, no ring.
        assertEquals(View.VISIBLE, tile(id, 0).findViewById(R.id.circle_progress).getVisibility());
        assertEquals(View.VISIBLE, tile(id, 1).findViewById(R.id.progress_view).getVisibility());
        assertEquals(View.GONE, tile(id, 1).findViewById(R.id.circle_progress).getVisibility());
        assertEquals(View.GONE, tile(id, 2).findViewById(R.id.circle_progress).getVisibility());
    }

    @Test
    public void placeholderTilesWithoutTheHealthAppOrItsPrivacy() {
        int id = home.addWidget(HealthMarkWidget.class);
        // With no health app each tile shows its hint in place of a count.
        assertEquals(View.VISIBLE, tile(id, 0).findViewById(R.id.mark_hint).getVisibility());
        assertEquals(View.GONE, tile(id, 0).findViewById(R.id.mark_num).getVisibility());

        HealthApp.install(context);
        // Installed but without privacy, the widget shows the default four items and zero counts,
        // even with a check-in on record for type 1.
        record(1, System.currentTimeMillis(), 1);
        home.onActive(id);
        assertEquals(View.GONE, tile(id, 0).findViewById(R.id.mark_hint).getVisibility());
        assertEquals("喝水 刷牙 早睡 早起", names(id));
        assertEquals("0 0 0 0", counts(id));
    }

    @Test
    public void swipeUpChecksInAndSwipeDownUndoes() {
        grantedWithTiles(1, 2, 3, 4);
        int id = home.addWidget(HealthMarkWidget.class);
        // 300 px up from a tile's middle is a check-in; the same distance down is an undo.
        swipe(id, 0, -300);
        assertEquals("1:1", records(1));
        assertEquals("1 0 0 0", counts(id));
        assertEquals(View.VISIBLE, tile(id, 0).findViewById(R.id.circle_progress).getVisibility());

        swipe(id, 0, 300);
        // An undo is a second row with IS_REVOKE 0; the first row stays, and today's count is the
        // difference.
        assertEquals("1:1 1:0", records(1));
        assertEquals("0 0 0 0", counts(id));
    }

    @Test
    public void tapReachesTheTargetThenRefusesMoreAndUndoNeedsACheckIn() {
        grantedWithTiles(3, 4, 1, 2);
        int id = home.addWidget(HealthMarkWidget.class);
        // Type 3's default target is 1, so one tap reaches it and the toast names the item.
        tap(id, 0);
        assertEquals("3:1", records(3));
        assertEquals("早睡：今日目标已完成", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tile(id, 0).findViewById(R.id.progress_view).getVisibility());

        // Once the target is reached, another tap writes nothing and only shows a toast.
        tap(id, 0);
        assertEquals("3:1", records(3));
        assertEquals(context.getString(0x7f0f0066), ShadowToast.getTextOfLatestToast());

        // Type 4 has no check-in today, so an undo on it writes nothing.
        swipe(id, 1, 300);
        assertEquals("", records(4));
        assertEquals(context.getString(0x7f0f00fa), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkingAnItemInAgainReportsAllDoneOnce() {
        grantedWithTiles(3, 4, 5, 6);
        int id = home.addWidget(HealthMarkWidget.class);
        int before = allDoneReports();
        // Tiles are tapped from the last to the first; types 3 to 6 each have a default target of
        // 1, so the fourth tap completes all four and one all-done event is logged.
        for (int i = 3; i >= 0; i--) {
            tap(id, i);
        }
        assertEquals(before + 1, allDoneReports());
        // Undoing type 3 and checking it in again completes the set a second time, and a second
        // report follows.
        swipe(id, 0, 300);
        tap(id, 0);
        assertEquals("3:1 3:0 3:1", records(3));
        assertEquals(before + 2, allDoneReports());
    }

    @Test
    public void checkInWithoutPrivacyAsksConsentThenWritesIt() {
        HealthApp.install(context);
        ConsentStore.install(context);
        // Another widget whose privacy dialog stays unanswered: the consent given in this one isn't its.
        int other = home.addWidget(HealthMarkWidget.class);
        int id = home.addWidget(HealthMarkWidget.class);
        // The other widget's swipe on its second tile (type 2) opens a dialog that is read off and
        // never answered.
        swipe(other, 1, -300);
        shadowOf(context).getNextStartedActivity();
        swipe(id, 0, -300);
        Intent dialog = shadowOf(context).getNextStartedActivity();
        assertEquals(WidgetDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals(12, dialog.getIntExtra("type", 0));
        assertEquals(7, dialog.getIntExtra("operate_type", 0));
        // The dialog carries the widget id, so its confirm completes only this widget's check-in.
        assertEquals(id, dialog.getIntExtra("WIDGET_ID", 0));
        assertEquals("", records(1));

        // Clicking confirm in the real dialog activity lets the widget finish the pending
        // check-in; Home.settle runs the work that follows.
        Robolectric.buildActivity(WidgetDialog.class, dialog).setup().get().findViewById(R.id.confirm).performClick();
        Home.settle();
        assertEquals("1:1", records(1));
        // The other widget's pending type 2 check-in stays unwritten.
        assertEquals("", records(2));
        assertEquals("1", count(id, 0));
    }

    @Test
    public void tapBesideTheTilesOpensTheDetailOrTheInstallPrompt() {
        int id = home.addWidget(HealthMarkWidget.class);
        // y = 10 px is near the top of the grid, above where tap aims, so this touch opens a
        // screen instead of checking in.
        tapAt(id, center(tile(id, 0)), 10);
        Intent install = shadowOf(context).getNextStartedActivity();
        assertEquals(WidgetDialog.class.getName(), install.getComponent().getClassName());
        // Without the health app, the touch starts WidgetDialog with type 2, the install prompt.
        assertEquals(2, install.getIntExtra("type", 0));

        grantedWithTiles(1, 2, 3, 4);
        // With the app installed and tiles chosen, the same touch opens the health app's detail
        // page by deep link carrying this widget's id.
        home.onActive(id);
        tapAt(id, center(tile(id, 0)), 10);
        assertEquals("sporthealth://app.example/openApp?to=markDetail&param_page_from=launcher&param_widget_id=" + id,
                shadowOf(context).getNextStartedActivity().getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void healthAppChangesRedrawTheGrid() {
        grantedWithTiles(1, 2, 3, 4);
        int id = home.addWidget(HealthMarkWidget.class);
        // The record is written after the widget is shown and Home.idle alone brings the new
        // count, so the widget follows changes to the health app's tables.
        record(2, System.currentTimeMillis(), 1);
        Home.idle();
        assertEquals("0 1 0 0", counts(id));

        ContentValues target = new ContentValues();
        target.put("TYPE", 2);
        target.put("TIMES", 1);
        target.put("ITEM", "刷牙");
        // A target of 1 for type 2 makes its existing check-in reach the target, and the done view
        // appears without any touch.
        HealthApp.insert(context, "mark_target", target);
        Home.idle();
        assertEquals(View.VISIBLE, tile(id, 1).findViewById(R.id.progress_view).getVisibility());

        // Index 0 sorts before the rows at 1 to 4, putting type 16 first and pushing type 4 out of
        // the four tiles.
        sort(id, 16, 0);
        Home.idle();
        assertEquals("记账 喝水 刷牙 早睡", names(id));

        // Each of the 16 names shows whole, on one line, in its tile at the widget's smallest size: this
        // widget shows 16, 1, 2 and 3, three more widgets the other twelve.
        for (int widget = id; widget <= id + 3; widget++) {
            for (int i = 0; widget > id && i < 4; i++) {
                // Widget id + k gets types 4k to 4k + 3 at indexes 1 to 4 before it is added:
                // types 4 to 7, then 8 to 11, then 12 to 15.
                sort(widget, 4 * (widget - id) + i, i + 1);
            }
            // Checks that Home hands out consecutive ids, which the sort rows written just above
            // rely on.
            assertEquals(widget, widget == id ? id : home.addWidget(HealthMarkWidget.class));
            for (int i = 0; i < 4; i++) {
                TextView name = tile(widget, i).findViewById(R.id.mark_name);
                assertEquals(name.getText().toString(), 1, name.getLayout().getLineCount());
                // Native graphics gives real text metrics, so measureText is the name's drawn
                // width; it must fit in the view, and the view in its tile.
                assertTrue(name.getPaint().measureText(name.getText().toString()) <= name.getWidth());
                assertTrue(name.getWidth() <= tile(widget, i).getWidth());
            }
        }
    }

    @Test
    public void skinsRecolourTheGridInTheHealthApp() {
        grantedWithTiles(1, 2, 3, 4);
        int id = home.addWidget(HealthMarkWidget.class);
        Bundle options = new Bundle();
        // runInPackageName set to the health app's package, then an update broadcast so the widget
        // reads the option.
        options.putString("runInPackageName", "com.vivo.health");
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, options);
        home.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, HealthMarkWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        ContentValues skin = new ContentValues();
        skin.put("skinType", 3);
        // A skinpeeler row with skinType 3 changes the skin; the widget observes it and recolours
        // the tile background and count.
        HealthApp.insert(context, "skinpeeler", skin);
        Home.idle();
        assertEquals(context.getColor(0x7f050059), ((ColorDrawable) tile(id, 0).getBackground()).getColor());
        assertEquals(context.getColor(0x7f050056), ((TickerView) tile(id, 0).findViewById(R.id.mark_num)).getTextColor());
    }

    @Test
    public void themeIconColoursRecolourTheGridInSimpleMode() {
        grantedWithTiles(1, 2, 3, 4);
        int id = home.addWidget(HealthMarkWidget.class);
        // Once colour mode 1 turns theme colours on, the first colour goes to the tile background
        // and the second to the count.
        ThemeIconManagerImpl.getInstance().setColorForIcon(0xFF203040, 0xFFF0E0D0, 0xFFFF8800, false, false);
        ThemeIconManagerImpl.getInstance().setColorModeForIcon(1);
        Home.idle();
        assertEquals(0xFF203040, ((ColorDrawable) tile(id, 0).getBackground()).getColor());
        assertEquals(0xFFF0E0D0, ((TickerView) tile(id, 0).findViewById(R.id.mark_num)).getTextColor());

        // The launcher rebuilds its page: the widget's view is detached and attached again.
        ViewGroup cell = (ViewGroup) home.view(id).getParent();
        View widget = home.view(id);
        // After removing and adding back the view, a new theme colour still reaches the tile, so
        // the widget keeps listening once attached again.
        cell.removeView(widget);
        cell.addView(widget);
        ThemeIconManagerImpl.getInstance().setColorForIcon(0xFF402010, 0xFFD0E0F0, 0xFF0088FF, false, false);
        Home.idle();
        assertEquals(0xFF402010, ((ColorDrawable) tile(id, 0).getBackground()).getColor());
    }

    @Test
    public void longScreenshotStopsTouches() {
        grantedWithTiles(1, 2, 3, 4);
        int id = home.addWidget(HealthMarkWidget.class);
        // Between the long screenshot's start and finish broadcasts, a swipe writes nothing.
        home.send(new Intent("vivo.smartshot.screencapture.start"));
        swipe(id, 0, -300);
        assertEquals("", records(1));

        home.send(new Intent("vivo.smartshot.screencapture.finish"));
        swipe(id, 0, -300);
        assertEquals("1:1", records(1));
    }

    @Test
    public void deepShortcutOnlyWithPrivacy() throws Exception {
        HealthApp.install(context);
        int id = home.addWidget(HealthMarkWidget.class);
        // Without privacy the widget offers no shortcut and the launcher gets an empty string.
        assertEquals("", home.deepShortcuts(id));

        HealthApp.setPrivacy(context, true);
        home.onActive(id);
        // With privacy and onActive, the shortcut JSON holds one entry whose id is the widget id
        // and whose value ties the edit screen to this widget.
        JSONObject shortcut = new JSONArray(new JSONObject(home.deepShortcuts(id)).getString("shortcut")).getJSONObject(0);
        assertEquals(String.valueOf(id), shortcut.getString("id"));
        assertEquals("com.vivo.health/com.vivo.health.widget.mark.activity.HealthMarkEditActivity",
                shortcut.getString("component"));
        assertEquals(context.getString(0x7f0f003e), shortcut.getString("title"));
        assertEquals("launcher&" + id, shortcut.getString("value"));
    }

    /** The health app with privacy granted, and the widget's four check-ins picked in its edit screen. */
    private void grantedWithTiles(int... types) {
        HealthApp.install(context);
        HealthApp.setPrivacy(context, true);
        for (int i = 0; i < types.length; i++) {
            // Rows go under widget id 1 with indexes from 1, so types[0] becomes the first tile of
            // the first widget added.
            sort(1, types[i], i + 1);
        }
    }

    private void sort(int widgetId, int type, int index) {
        ContentValues row = new ContentValues();
        row.put("WIDGET_ID", widgetId);
        row.put("TYPE", type);
        row.put("INDEX", index);
        row.put("STAMP_TIME", System.currentTimeMillis());
        row.put("CREATE_TIME", System.currentTimeMillis());
        HealthApp.insert(context, "mark_sort", row);
    }

    /** A mark_record row as the widget writes it (IS_REVOKE 1 adds one, 0 takes one away). */
    static void record(int type, long stamp, int isRevoke) {
        ContentValues row = new ContentValues();
        row.put("TYPE", type);
        row.put("RECORD_STAMP", stamp);
        row.put("IS_REVOKE", isRevoke);
        row.put("SYNC_STATE", -1);
        HealthApp.insert(RuntimeEnvironment.getApplication(), "mark_record", row);
    }

    private static int allDoneReports() {
        int reports = 0;
        for (EventTransferProxy.Event event : EventTransferProxy.events()) {
            // Counts every all-done report in the log; callers compare before and after, as
            // earlier tests may have logged some.
            reports += "A706|10008".equals(event.eventId) ? 1 : 0;
        }
        return reports;
    }

    /** The mark_record rows of a type, as TYPE:IS_REVOKE. */
    private String records(int type) {
        StringBuilder out = new StringBuilder();
        try (Cursor rows = HealthApp.rows(context, "mark_record")) {
            while (rows.moveToNext()) {
                if (rows.getInt(rows.getColumnIndexOrThrow("TYPE")) == type) {
                    // Rows come in cursor order, so a check-in then an undo reads "1:1 1:0".
                    out.append(out.length() == 0 ? "" : " ").append(type).append(':')
                            .append(rows.getInt(rows.getColumnIndexOrThrow("IS_REVOKE")));
                }
            }
        }
        return out.toString();
    }

    private HealthMarkRecyclerView grid(int id) {
        return home.view(id).findViewById(R.id.health_mark_widget_rl);
    }

    private View tile(int id, int index) {
        // The grid's child at index is tile index while all four are laid out.
        return grid(id).getChildAt(index);
    }

    private String count(int id, int index) {
        return ((TickerView) tile(id, index).findViewById(R.id.mark_num)).getText();
    }

    /** The four tiles' counts. */
    private String counts(int id) {
        return texts(id, R.id.mark_num);
    }

    /** The four tiles' names. */
    private String names(int id) {
        return texts(id, R.id.mark_name);
    }

    private String texts(int id, int viewId) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            View view = tile(id, i).findViewById(viewId);
            // mark_num is a TickerView, not a TextView, so it needs its own getText branch.
            out.append(i == 0 ? "" : " ").append(view instanceof TickerView ? ((TickerView) view).getText()
                    : ((TextView) view).getText());
        }
        return out.toString();
    }

    private static float center(View tile) {
        // Horizontal middle of the tile, in its parent's coordinates.
        return tile.getLeft() + tile.getWidth() / 2f;
    }

    /** A vertical fling from the middle of a tile (negative: upward). */
    private void swipe(int id, int index, float dy) {
        View tile = tile(id, index);
        float y = tile.getTop() + tile.getHeight() / 2f;
        gesture(id, center(tile), y, center(tile), y + dy);
    }

    /** A tap inside a tile's check-in area. */
    private void tap(int id, int index) {
        View tile = tile(id, index);
        tapAt(id, center(tile), tile.getTop() + tile.getHeight() / 2f);
    }

    private void tapAt(int id, float x, float y) {
        gesture(id, x, y, x, y);
    }

    /** Touches as the phone delivers them to the hosted widget; check-ins closer than 1 s apart are ignored. */
    private void gesture(int id, float x0, float y0, float x1, float y1) {
        // Last gesture at t and now t + 300 ms gives a wait of 800 ms; 1100 leaves 100 ms over the
        // 1 s the widget needs between check-ins.
        long wait = lastGesture + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // Restores the interrupted flag the catch cleared; the gesture still goes ahead.
                Thread.currentThread().interrupt();
            }
        }
        View root = home.view(id);
        long down = SystemClock.uptimeMillis();
        // Down, a move halfway and up, 20 ms apart and sharing one down time, make one gesture;
        // for a tap all three are at one point.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x1, y1, 0));
        // Home.idle runs what the gesture posted before the result is read.
        Home.idle();
        // Stamped after idling, so the next wait counts from when this gesture's work finished.
        lastGesture = System.currentTimeMillis();
    }
}
