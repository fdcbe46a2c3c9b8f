/*
 * Installs default RxJava schedulers through RxJavaPlugins when this class is first initialized.
 * The new-thread, IO and computation schedulers come from holder classes, and the single-scheduler
 * slot gets the trampoline scheduler. getScheduler returns the stored computation scheduler after
 * any plugin hook has been applied. The static block also calls ImmediateScheduler.getInstance,
 * which forces that class to initialize at the same moment.
 */
package scheduler.hooks;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import scheduler.immediate.ImmediateScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class Schedulers {


    static final Scheduler COMPUTATION;

    static {
        // Each init call receives a Callable, so a holder class and its scheduler are created only
        // when RxJavaPlugins invokes it.
        RxJavaPlugins.initNewThreadScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
                return NewThreadHolder.DEFAULT;
            }
        });

        RxJavaPlugins.initIoScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
                return IoHolder.DEFAULT;
            }
        });

        // The computation result is the only one kept, as COMPUTATION, for getScheduler.
        COMPUTATION = RxJavaPlugins.initComputationScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
                return ComputationHolder.DEFAULT;
            }
        });

        ImmediateScheduler.getInstance();

        // The trampoline scheduler runs tasks one after another on the calling thread.
        RxJavaPlugins.initSingleScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
                return TrampolineHolder.DEFAULT;
            }
        });
    }

    public static Scheduler getScheduler() {
        // Routes the scheduler through the computation hook, so a handler set with
        // RxJavaPlugins.setComputationSchedulerHandler can replace it on each call.
        return RxJavaPlugins.onComputationScheduler(COMPUTATION);

    }


    static final class TrampolineHolder {
        /**
         * Holder classes delay construction until first access, and the JVM guarantees each
         * DEFAULT is built once even under concurrent access.
         */
        static final Scheduler DEFAULT = TrampolineScheduler.instance();
    }


    static final class ComputationHolder {
        static final Scheduler DEFAULT = new ComputationScheduler();
    }

    static final class IoHolder {
        static final Scheduler DEFAULT = new IoScheduler();
    }

    static final class NewThreadHolder {
        static final Scheduler DEFAULT = new NewThreadScheduler();
    }


}
