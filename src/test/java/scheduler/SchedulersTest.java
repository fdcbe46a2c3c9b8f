/*
 * Tests that the scheduler taken from the hooks is RxJava's computation scheduler until a
 * computation handler in RxJavaPlugins replaces it. They also test how ImmediateScheduler's worker
 * behaves. It runs each task on the calling thread and waits out any delay first. Tasks scheduled
 * from inside a running task are queued until that task ends. Disposal drops the queue.
 */
package scheduler;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Test;
import scheduler.hooks.Schedulers;
import scheduler.immediate.ImmediateScheduler;

public class SchedulersTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> ran = new ArrayList<>();

    @After
    public void resetHooks() {
        // RxJavaPlugins handlers are global, so the handler set by the first test would otherwise
        // leak into later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void getSchedulerIsTheComputationSchedulerAfterTheHook() throws Exception {
        Scheduler computation = Schedulers.getScheduler();
        assertTrue(computation instanceof ComputationScheduler);
        CountDownLatch done = new CountDownLatch(1);
        computation.scheduleDirect(done::countDown);
        // The latch opens only if the task really ran on the computation scheduler; await gives
        // false after five seconds.
        assertTrue(done.await(5, java.util.concurrent.TimeUnit.SECONDS));

        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> ImmediateScheduler.getInstance());
        assertSame(ImmediateScheduler.getInstance(), Schedulers.getScheduler());
    }

    @Test
    public void immediateRunsOnTheCallingThreadAfterTheDelayAndDisposalDropsTheQueue() {
        Thread caller = Thread.currentThread();
        Scheduler.Worker worker = ImmediateScheduler.getInstance().createWorker();
        long start = System.currentTimeMillis();
        worker.schedule(() -> ran.add("delayed " + (Thread.currentThread() == caller)), 60, MILLISECONDS);
        // schedule returns only after the delay has passed and the task has run on this thread.
        assertTrue(System.currentTimeMillis() - start >= 60);
        assertEquals(Arrays.asList("delayed true"), ran);

        worker.schedule(() -> {
            worker.schedule(() -> ran.add("queued"));
            worker.schedule(() -> ran.add("queued later"), 10, MILLISECONDS);
            // Disposing here drops both tasks just queued, and the schedule after disposal runs
            // nothing, so the list stays unchanged.
            worker.dispose();
        });
        worker.schedule(() -> ran.add("after disposal"));
        assertEquals(Arrays.asList("delayed true"), ran);
    }

    @Test
    public void queuedTasksRunInOrderOfDueTimeThenOfScheduling() {
        Scheduler.Worker worker = ImmediateScheduler.getInstance().createWorker();
        worker.schedule(() -> {
            worker.schedule(() -> ran.add("in 500 ms"), 500, MILLISECONDS);
            worker.schedule(() -> ran.add("now 1"));
            worker.schedule(() -> ran.add("in 20 ms"), 20, MILLISECONDS);
            worker.schedule(() -> ran.add("now 2"));
            ran.add("outer");
        });
        // "outer" comes first because nested tasks wait for the running one. Then come the two due
        // now, in the order they were scheduled, then 20 ms, then 500 ms.
        assertEquals(Arrays.asList("outer", "now 1", "now 2", "in 20 ms", "in 500 ms"), ran);
    }
}
