/*
 * A Scheduler that runs work on the calling thread: scheduleDirect runs a task at once, or after
 * blocking the caller for the delay. Each worker keeps a priority queue of TimedRunnable ordered
 * by execution time, then by sequence number. The first enqueue drains the queue; schedule calls
 * made meanwhile, whether nested inside a running task or from other threads, only add entries
 * that the same loop picks up. Delayed worker tasks are wrapped in DelayedRunnable, which sleeps
 * until its time when polled. Disposing the worker stops further tasks, and disposing a returned
 * handle removes a task still in the queue.
 */
package scheduler.immediate;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImmediateScheduler extends Scheduler {

    /**
     * One shared instance; the constructor is package-private, so outside code goes through
     * getInstance.
     */
    private static final ImmediateScheduler INSTANCE = new ImmediateScheduler();

    ImmediateScheduler() {

    }

    public static ImmediateScheduler getInstance() {
        return INSTANCE;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new TrampolineWorker();
    }

    @Override
    public Disposable scheduleDirect(Runnable run) {
        // The task has already finished when EmptyDisposable is returned, so there is nothing left
        // to cancel.
        run.run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        try {
            // Blocks the caller for the whole delay; a zero or negative delay makes TimeUnit.sleep
            // return at once.
            unit.sleep(delay);
            run.run();
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the exception and reports it to the global
            // error handler; the task is never run.
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(e);
        }
        return EmptyDisposable.INSTANCE;
    }

    /**
     * createWorker returns a new one per call, each with its own queue, counters and disposed
     * flag.
     */
    static final class TrampolineWorker extends Scheduler.Worker implements Disposable {
        final PriorityBlockingQueue<TimedRunnable> queue;

        /**
         * Counts pending drain requests; only the caller that moves it from 0 to 1 runs the drain
         * loop.
         */
        private final AtomicInteger wip;

        /**
         * Supplies rising sequence numbers that break ties between equal execTime values, keeping
         * such tasks first in, first out.
         */
        final AtomicInteger counter;

        volatile boolean disposed;

        TrampolineWorker() {
            this.queue = new PriorityBlockingQueue<TimedRunnable>();
            this.wip = new AtomicInteger();
            this.counter = new AtomicInteger();
        }

        @Override
        public Disposable schedule(Runnable action) {
            // Stamped with the current time, so it sorts ahead of any delayed task due later.
            return enqueue(action, now(TimeUnit.MILLISECONDS));
        }

        @Override
        public Disposable schedule(Runnable action, long delayTime, TimeUnit unit) {
            // Example: now = 1000 ms and a 2 s delay give execTime 3000; the wrapper sleeps off
            // whatever remains of that when it is polled.
            long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delayTime);
            return enqueue(new DelayedRunnable(action, this, execTime), execTime);
        }

        Disposable enqueue(Runnable action, long execTime) {
            // After dispose, new work is dropped and the caller gets a handle that does nothing.
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }
            final TimedRunnable timed = new TimedRunnable(action, execTime, counter.incrementAndGet());
            queue.add(timed);
            // Only the first caller drains the queue; nested calls just enqueue their task.
            if (wip.getAndIncrement() == 0) {
                // missed counts the requests this loop has accounted for. When the queue is empty,
                // the loop subtracts them from wip; a nonzero result means other calls arrived
                // meanwhile, so it polls again and no task is stranded.
                int missed = 1;
                for (; ; ) {
                    // A polled DelayedRunnable sleeps on this thread, so tasks added meanwhile
                    // wait until it returns, even immediate ones.
                    TimedRunnable polled = queue.poll();
                    if (polled == null) {
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            // The draining caller gets EmptyDisposable, because its own task was
                            // already polled and run or skipped before the queue emptied.
                            return EmptyDisposable.INSTANCE;
                        }
                    } else {
                        // A cancelled handle or a disposed worker means the task is removed from
                        // the queue without running.
                        if (!polled.disposed && !disposed) {
                            polled.task.run();
                        }
                    }
                }
            }

            // Callers that did not drain get a handle that flags the task and removes it from the
            // queue; once polled, only the flag matters.
            return Disposables.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    timed.disposed = true;
                    queue.remove(timed);
                }
            });

        }

        @Override
        public void dispose() {
            // Blocks later enqueues; the drain loop drops the tasks already queued.
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

    }

    /**
     * Defers the wait for a delayed task until it is polled on the draining thread, and checks
     * disposal both before and after sleeping.
     */
    static final class DelayedRunnable implements Runnable {
        private final Runnable task;

        private final TrampolineWorker worker;

        private final long execTime;

        DelayedRunnable(Runnable task, TrampolineWorker worker, long execTime) {
            this.task = task;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            if (worker.disposed) {
                return;
            }

            // Time is read again at run time; if execTime is 3000 and earlier tasks kept the loop
            // busy until 3500, the task runs without sleeping.
            long now = worker.now(TimeUnit.MILLISECONDS);
            if (execTime > now) {

                long delay = execTime - now;
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        RxJavaPlugins.onError(e);
                        // An interrupted sleep drops the task instead of running it early.
                        return;
                    }
                }
            }

            // A dispose that happens during the sleep still cancels the task.
            if (!worker.disposed) {
                task.run();
            }
        }
    }

    /**
     * Queue entry holding the task, its due time, a tie-breaking sequence number and the cancel
     * flag set by enqueue's handle.
     */
    static final class TimedRunnable implements Comparable<TimedRunnable> {
        final long execTime;

        final Runnable task;

        final int count;

        /**
         * Volatile because the cancel handle may set it from a thread other than the one draining.
         */
        volatile boolean disposed;

        TimedRunnable(Runnable task, Long execTime, int count) {
            this.task = task;
            this.execTime = execTime;
            this.count = count;
        }

        @Override
        public int compareTo(TimedRunnable o) {
            // Two tasks both due at 3000 with counts 4 and 7 compare equal on time, so count 4
            // sorts first.
            int result = ObjectHelper.compare(execTime, o.execTime);
            if (result == 0) {
                return ObjectHelper.compare(count, o.count);
            }
            return result;
        }
    }


}
