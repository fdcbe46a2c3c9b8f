package scheduler.hooks;

import lib.rx.Scheduler;
import lib.rx.internal.schedulers.ComputationScheduler;
import scheduler.immediate.ImmediateScheduler;
import lib.rx.internal.schedulers.IoScheduler;
import lib.rx.internal.schedulers.NewThreadScheduler;
import lib.rx.internal.schedulers.SharedScheduler;
import lib.rx.plugins.RxHooks;

import java.util.concurrent.Callable;

public final class Schedulers {


    static final Scheduler COMPUTATION;

    static {
        // A nested class initializes on first access, so each scheduler is built only when its
        // callable first reads the holder field.
        RxHooks.initNewThreadScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
                return NewThreadHolder.DEFAULT;
            }
        });

        RxHooks.initIoScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
                return IoHolder.DEFAULT;
            }
        });

        COMPUTATION = RxHooks.initComputationScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
                return ComputationHolder.DEFAULT;
            }
        });

        // This call only initializes ImmediateScheduler and builds its INSTANCE at this point.
        ImmediateScheduler.getInstance();

        RxHooks.initTrampolineScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
                return TrampolineHolder.DEFAULT;
            }
        });
    }

    public static Scheduler getScheduler() {
        // Returns whatever the hook yields for COMPUTATION, not the field itself.
        return RxHooks.onComputationScheduler(COMPUTATION);

    }


    static final class TrampolineHolder {
        static final Scheduler DEFAULT = SharedScheduler.getInstance();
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
