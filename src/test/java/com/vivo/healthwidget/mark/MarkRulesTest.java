/*
 * Checks the check-in rules by calling MarkProviderHelper, MarkWidgetUtil and HealthMarkAdapter
 * directly, with rows written straight into the stubbed health app's mark_target and mark_record
 * tables. A proxy MarkListener turns every callback into text in the shared calls buffer. check
 * and mark each clear the buffer, make one call, let Home.idle run posted work and hand back a
 * string such as "doPrivacyMark 2 1" to compare whole. setUp moves RxJava's io scheduler onto the
 * trampoline so background queries finish inside the call. tearDown uninstalls the app and clears
 * the RxJava hooks so no state reaches the next test.
 */
package com.vivo.healthwidget.mark;

import static com.vivo.healthwidget.mark.MarkWidgetTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.health.HealthApp;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.mark.adapter.HealthMarkAdapter;
import com.vivo.healthwidget.mark.adapter.HealthViewHolder;
import com.vivo.healthwidget.mark.core.MarkListener;
import com.vivo.healthwidget.mark.core.MarkProviderHelper;
import com.vivo.healthwidget.mark.core.MarkWidgetUtil;
import com.vivo.healthwidget.mark.markbean.HealthMarkBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import host.Home;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The rules the check-ins rest on: the privacy check's outcomes, today's count and the target. */
@RunWith(RobolectricTestRunner.class)
public class MarkRulesTest {
    /**
     * One day in milliseconds, used to stamp records on yesterday so they fall outside today's
     * count.
     */
    private static final long DAY = 24 * 3600_000L;
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the proxy and emptied at the start of check and mark, so each returns only the
     * calls its own step caused.
     */
    private final StringBuilder calls = new StringBuilder();
    /** A listener that writes down each call it gets and the ints or the bean it is given. */
    private final MarkListener listener = (MarkListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{MarkListener.class}, (proxy, method, args) -> {
                // A space goes before every entry but the first, giving "a 1 b" with no leading
                // blank.
                calls.append(calls.length() == 0 ? "" : " ").append(method.getName());
                // Reflection passes null args for a method without parameters, so the loop then
                // has nothing to walk.
                for (Object arg : args == null ? new Object[0] : args) {
                    // Only Integer, Boolean and HealthMarkBean arguments are written; the view
                    // holder and anything else are left out, so the strings stay comparable.
                    if (arg instanceof Integer || arg instanceof Boolean) {
                        calls.append(' ').append(arg);
                    } else if (arg instanceof HealthMarkBean) {
                        HealthMarkBean bean = (HealthMarkBean) arg;
                        // A bean shows as current/target; one check-in against a target of 8 reads
                        // "1/8".
                        calls.append(' ').append(bean.getCurrentTimes()).append('/').append(bean.getTargetTimes());
                    }
                }
                return null;
            });

    @Before
    public void setUp() {
        // With the trampoline, work subscribed on the io scheduler runs on the calling thread, so
        // its listener call is in the buffer before the assertion.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Home.phoneServices();
    }

    @After
    public void tearDown() {
        HealthApp.uninstall(context);
        RxJavaPlugins.reset();
    }

    @Test
    public void checkPrivacyMarkOutcomes() {
        // The same refusal comes before the app is installed and after installing it without
        // privacy.
        assertEquals("showErrorForPrivacy -1 1", check(1, 1));
        HealthApp.install(context);
        assertEquals("showErrorForPrivacy -1 1", check(1, 1));

        HealthApp.setPrivacy(context, true);
        target(3, 1);
        target(1, 8);
        // Today's counts: type 3 is 1 against target 1, type 1 is 1 against 8, type 7 is two undos
        // (0 - 2 = -2), and type 5 has no rows.
        record(3, now(), 1);
        record(1, now(), 1);
        record(7, now(), 0);
        record(7, now(), 0);
        // Check-in (1): the target reached, below it, or no target; a negative count asks privacy again.
        assertEquals("doPrivacyMark 1 1", check(3, 1));
        assertEquals("doPrivacyMark 2 1", check(1, 1));
        assertEquals("doPrivacyMark 2 1", check(5, 1));
        assertEquals("getPrivacy 1", check(7, 1));
        // Undo (0): something to undo, or nothing.
        assertEquals("doPrivacyMark 3 0", check(1, 0));
        assertEquals("doPrivacyMark 4 0", check(5, 0));
    }

    @Test
    public void onlyTodaysRecordsCountAndUndoTakesOneAway() {
        HealthApp.install(context);
        record(1, now(), 1);
        record(1, now(), 1);
        record(1, now(), 0);
        record(1, now() - DAY, 1);
        record(1, now() - DAY, 1);
        record(2, now(), 1);
        // Type 1 today is two check-ins minus one undo = 1; yesterday's two rows and the type 2
        // row do not count.
        assertEquals(1, MarkProviderHelper.queryTodayMarkNum(context, 1));
    }

    @Test
    public void targetReachedAtOrAboveTheTargetWithDefaultsWhereNoneIsSet() {
        // With a target of 3, counts 0 and 2 give 0 and 2, and counts 3 and 5 give 1.
        assertEquals(0, MarkWidgetUtil.getMarkStatus(3, 0));
        assertEquals(2, MarkWidgetUtil.getMarkStatus(3, 2));
        assertEquals(1, MarkWidgetUtil.getMarkStatus(3, 3));
        assertEquals(1, MarkWidgetUtil.getMarkStatus(3, 5));

        HealthApp.install(context);
        HealthApp.setPrivacy(context, true);
        // No target rows: type 1 aims at 8, type 2 at 2, the others at 1.
        assertEquals("markUpdateUI 1/8 false", mark(1, 1));
        assertEquals("markUpdateUI 1/2 false", mark(2, 1));
        assertEquals("markUpdateUI 1/1 false", mark(9, 1));
        // Each mark call works on the same type 1 count, so this undo takes the check-in above
        // from 1 back to 0.
        assertEquals("markUpdateUI 0/8 true", mark(1, 0));
        // Nothing to undo: no row is written.
        assertTrue(mark(1, 0).startsWith("errorQueryMarkNum true"));
        try (Cursor rows = HealthApp.rows(context, "mark_record")) {
            // Four rows: the three check-ins and the one undo; the refused undo added none.
            assertEquals(4, rows.getCount());
        }
    }

    @Test
    public void defaultTargetsOnlyForAHealthAppNewEnough() {
        HealthApp.install(context, 29999, 1);
        // With these install arguments onEnabled writes no target rows, where the plain install in
        // MarkWidgetTest gets 16.
        new HealthMarkWidget().onEnabled(context);
        try (Cursor targets = HealthApp.rows(context, "mark_target")) {
            assertEquals(0, targets.getCount());
        }
    }

    @Test
    public void aReachedTileBindsBeforeTheWidgetHandsItsContext() {
        HealthMarkBean reached = new HealthMarkBean(3);
        reached.setTargetTimes(1);
        reached.setCurrentTimes(1);
        HealthMarkAdapter adapter = new HealthMarkAdapter(listener);
        // The adapter binds a reached 1/1 item with no widget context handed to it; the done view
        // being visible shows the bind ran through.
        adapter.updateAdapter(false, 0, 0, 0, true, true, new ArrayList<>(List.of(reached)), Home.LAUNCHER);
        RecyclerView.ViewHolder tile = adapter.onCreateViewHolder(new FrameLayout(context), 3);
        adapter.onBindViewHolder(tile, 0);
        assertEquals(View.VISIBLE, tile.itemView.findViewById(R.id.progress_view).getVisibility());
    }

    private String check(int type, int healthState) {
        calls.setLength(0);
        // healthState is 1 for a check-in and 0 for an undo, as the cases above use it; the holder
        // carries the item type.
        MarkProviderHelper.checkPrivacyMark(context, listener, holder(type), healthState);
        // Home.idle runs the work the helper posted, so its listener calls are logged before the
        // buffer is read.
        Home.idle();
        return calls.toString();
    }

    private String mark(int type, int isRevoke) {
        calls.setLength(0);
        HealthMarkBean bean = new HealthMarkBean(type);
        // isRevoke 1 writes a check-in and 0 an undo, as MarkWidgetTest.record documents.
        bean.setIsRevoke(isRevoke);
        bean.setRecordStamp(now());
        MarkProviderHelper.insertMarkTable(context, bean, listener, holder(type));
        Home.idle();
        return calls.toString();
    }

    private HealthViewHolder holder(int type) {
        HealthViewHolder holder = new HealthViewHolder(
                LayoutInflater.from(context).inflate(R.layout.app_mark_item, new FrameLayout(context), false));
        holder.setMarkType(type);
        return holder;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private void target(int type, int times) {
        // A mark_target row: the daily number of check-ins the type aims at.
        ContentValues row = new ContentValues();
        row.put("TYPE", type);
        row.put("TIMES", times);
        HealthApp.insert(context, "mark_target", row);
    }
}
