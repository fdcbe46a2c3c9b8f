/*
 * Reports events through EventUtils and counts how many reach the list recorded by
 * EventTransferProxy. The io scheduler is swapped for trampoline, so the reporting work runs on
 * the calling thread. The main looper is then idled so any step posted back to it also ends before
 * counting. tearDown resets RxJava and removes the health app.
 */
package com.vivo.healthwidget.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.vivo.health.HealthApp;
import com.vivo.vcode.transbaseproxy.EventTransferProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class EventUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        HealthApp.uninstall(context);
    }

    /**
     * Returns only the events added by this one report, so events left in the shared list by
     * earlier calls do not count.
     */
    private int reported(String state) {
        int before = EventTransferProxy.events().size();
        HashMap<String, String> params = new HashMap<>();
        params.put("state", state);
        EventUtils.reportEvent(context, "A706|10007", params);
        shadowOf(Looper.getMainLooper()).idle();
        return EventTransferProxy.events().size() - before;
    }

    @Test
    public void state22IsReportedDirectlyAndOtherStatesOnlyWithTheHealthAppsPrivacy() {
        assertEquals(1, reported("22"));
        // The module id is the part of the event id before the bar, and a uuid parameter is added
        // to the caller's params.
        EventTransferProxy.Event event = EventTransferProxy.events().get(EventTransferProxy.events().size() - 1);
        assertEquals("A706", event.moduleId);
        assertEquals("A706|10007", event.eventId);
        assertTrue(event.params.containsKey("uuid"));

        // Any other state needs the health app's privacy flag. It is checked with no app, with the
        // app installed but the flag unset, and with the flag set.
        assertEquals(0, reported("1"));
        HealthApp.install(context);
        assertEquals(0, reported("1"));
        HealthApp.setPrivacy(context, true);
        assertEquals(1, reported("1"));
    }
}
