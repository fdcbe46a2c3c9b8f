package com.vivo.vipc.databus;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * The data bus's set-up: the application context it reaches providers through, and the thread its
 * blocking calls run on.
 */
public final class BusConfig {
    private static volatile Context applicationContext;
    private static final Scheduler SCHEDULER = new Scheduler();

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Scheduler getScheduler() {
        return SCHEDULER;
    }

    public static final class Scheduler {
        /** RxJava's io threads. */
        public Executor io() {
            return command -> io.reactivex.schedulers.Schedulers.io().scheduleDirect(command);
        }
    }
}
