package com.baidu.protect.sdk;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

/**
 * Stand-in for the sleep SDK's protect native library (baiduprotect_sdk-...), which can't be had. Robolectric
 * installs it (robolectric.properties) as the shadow of the SDK's dispatch class, so that class loads without
 * the library and the calls the app makes on SleepTrackerManager run. It answers them from their input and
 * analyses no audio: the manager is one shared object; init names the session's directory; start writes the
 * session's backup (recordBackup/record.txt, holding the start time; its modification time is the backup
 * date), or on a continued start reads the start time back from it; while the session runs it writes that
 * backup again every SleepRecordManager.priorTime (10 minutes) on the main looper, the host's clock, until
 * stop, release or the next init; stop and getBackupReport hand the
 * caller's callback a report spanning the session's start to its stop (or to the backup date), with no
 * stages, snores or apnoeas. Every other call answers nothing (null, false, 0).
 */
@Implements(className = "com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791")
public class ProtectLibraryStandIn {
    private static final String PACKAGE = "com.seltalor.audio.sleeptracker.";
    private static Object manager;
    private static File backup;
    private static long startTime;
    private static Object callback;
    private static final Runnable BACKUP = ProtectLibraryStandIn::backUp;
    private static Handler handler;

    @Implementation
    protected static Object L(int id, Object thiz, Object... args) throws Exception {
        switch (id) {
            case -15969: // SleepTrackerManager.getInstance()
                if (manager == null) {
                    manager = type("recorder.callback.SleepTrackerManager").getConstructor().newInstance();
                }
                return manager;
            case -15994: // getLastBackupDate()
                return backup != null && backup.exists() ? new Date(backup.lastModified()) : null;
            default:
                return null;
        }
    }

    @Implementation
    protected static boolean Z(int id, Object thiz, Object... args) throws Exception {
        switch (id) {
            case -15996: // isContinueEnabled()
                return backup != null && backup.exists();
            case -15991: // start(context, isFromUser, callback)
                if (backup == null) {
                    return false;
                }
                boolean continued = !(Boolean) args[1] && backup.exists();
                startTime = continued ? backedUpStart() : System.currentTimeMillis();
                callback = args[2];
                backup.getParentFile().mkdirs();
                Files.writeString(backup.toPath(), Long.toString(startTime));
                handler().postDelayed(BACKUP, priorTime());
                return true;
            case -15985: // stop(context, isFromUser)
                if (startTime == 0) {
                    return false;
                }
                Object report = report(startTime, System.currentTimeMillis());
                handler().removeCallbacks(BACKUP);
                backup.delete();
                startTime = 0;
                answer(callback, "SleepTrackerCallback", "trackerReportFinished", report);
                return true;
            default:
                return false;
        }
    }

    @Implementation
    protected static void V(int id, Object thiz, Object... args) throws Exception {
        switch (id) {
            case -15993: // initSleepTrackerManager(context, directory)
                handler().removeCallbacks(BACKUP);
                backup = new File((String) args[1], "recordBackup/record.txt");
                startTime = 0;
                break;
            case -15990: // releaseSleepTrackerManager()
                handler().removeCallbacks(BACKUP);
                backup = null;
                startTime = 0;
                break;
            case -15999: // getBackupReport(allNightAac, callback)
                Object report = report(backedUpStart(), backup.lastModified());
                answer(args[1], "BackupReportCallback", "backupReportFinished", report);
                break;
            default:
                break;
        }
    }

    private static Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static long priorTime() throws ReflectiveOperationException {
        Field field = type("recorder.callback.SleepRecordManager").getDeclaredField("priorTime");
        field.setAccessible(true);
        return field.getLong(null);
    }

    /** The session's periodic backup: its content again, so that the file's date is this backup's. */
    private static void backUp() {
        if (backup == null || !backup.exists()) {
            return;
        }
        try {
            Files.write(backup.toPath(), Files.readAllBytes(backup.toPath()));
            handler().postDelayed(BACKUP, priorTime());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long backedUpStart() throws IOException {
        return Long.parseLong(Files.readString(backup.toPath()).trim());
    }

    private static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(PACKAGE + name, true, ProtectLibraryStandIn.class.getClassLoader());
    }

    /** A TrackerReport of the span from start to end, in epoch milliseconds. */
    private static Object report(long start, long end) throws Exception {
        Class<?> type = type("TrackerReport");
        Object report = type.getConstructor().newInstance();
        set(report, "startRecordTime", new Date(start));
        set(report, "startSleepTime", new Date(start));
        set(report, "wakeTime", new Date(end));
        set(report, "sleepDuration", (end - start) / 1000f);
        set(report, "sleepStageList", new ArrayList<>());
        set(report, "snoreShowList", new ArrayList<>());
        set(report, "osahsShowList", new ArrayList<>());
        set(report, "osahsRiskLevel", type("OsahsRiskLevel").getEnumConstants()[0]);
        return report;
    }

    private static void answer(Object callback, String type, String method, Object report) throws Exception {
        type("recorder.callback." + type).getMethod(method, report.getClass()).invoke(callback, report);
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getField(name);
        field.set(target, value);
    }
}
