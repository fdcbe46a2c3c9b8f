package host;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.vivo.abe.ConsentStore;
import com.vivo.health.HealthApp;
import com.vivo.vcode.transbaseproxy.EventTransferProxy;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The start (not a test): the phone hosts the app. It starts the app from its manifest, installs the
 * stand-in health app (with rows its own screens would have written, and the user's consent given there) and
 * the consent store, adds every widget the manifest declares as the home screen does, and prints what each
 * one shows, with a PNG of it under target/host/. With -Dopen=<activity class> it opens that screen instead, with
 * the extras -Dextras=name=value,... that the widget opening it would send.
 * Run by: mvn -B -q -Pstart process-test-classes [-Dopen=... [-Dextras=...]]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(HostStart.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File out = new File(System.getProperty("host.out", "target/host"));
        System.out.println("App started: " + context.getClass().getName());
        HealthApp.install(context);
        ConsentStore.install(context);
        useHealthApp(context);
        String open = System.getProperty("host.open", "");
        Home.phoneServices();
        if (!open.isEmpty()) {
            Class<? extends Activity> screen = Class.forName(open).asSubclass(Activity.class);
            // -Dextras=name=value,... are the extras the widget that opens the screen would send (whole numbers as int).
            String extras = System.getProperty("host.extras", "");
            Intent intent = new Intent(context, screen);
            for (String extra : extras.split(",")) {
                String[] pair = extra.split("=", 2);
                if (pair.length == 2) {
                    if (pair[1].matches("-?\\d+")) {
                        intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                    } else {
                        intent.putExtra(pair[0], pair[1]);
                    }
                }
            }
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            Home.idle();
            View content = activity.getWindow().getDecorView();
            System.out.println("== " + open + " " + extras + "\n" + Home.describe(content));
            String png = screen.getSimpleName() + (extras.isEmpty() ? "" : "-" + extras.replace(',', '-'));
            System.out.println("saved " + Home.savePng(content, new File(out, png + ".png"), 1080, 2340));
            return;
        }
        Home home = new Home();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            String name = receiver.activityInfo.name;
            Class<? extends AppWidgetProvider> provider;
            try {
                provider = Class.forName(name).asSubclass(AppWidgetProvider.class);
            } catch (ClassNotFoundException notBuilt) {
                System.out.println("== " + name + ": not in the build yet");
                continue;
            }
            int id = home.addWidget(provider);
            if (name.endsWith(".HealthMarkWidget")) {
                // The user picks the widget's check-ins in the health app's edit screen.
                for (int type = 1; type <= 16; type++) {
                    healthRow(context, "mark_sort", "WIDGET_ID", id, "TYPE", type, "INDEX", type,
                            "STAMP_TIME", System.currentTimeMillis(), "CREATE_TIME", System.currentTimeMillis());
                }
                Home.settle();
            }
            View view = home.view(id);
            System.out.println("== " + name + " (widget " + id + ")\n" + Home.describe(view));
            if (view != null) {
                System.out.println("saved " + Home.savePng(view, new File(out, provider.getSimpleName() + ".png"),
                        home.cellSize(), home.cellSize()));
            }
        }
        System.out.println("== analytics kept by the stand-in sink: " + EventTransferProxy.events());
    }

    /** What the user did in the health app's own screens before adding the widgets. */
    private static void useHealthApp(Context context) {
        long now = System.currentTimeMillis();
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long hour = 3600_000L;
        long day = 24 * hour;
        HealthApp.setPrivacy(context, true);
        healthRow(context, "mark_record", "TYPE", 1, "RECORD_STAMP", now, "IS_REVOKE", 1, "SYNC_STATE", -1);
        healthRow(context, "skinpeeler", "skinType", 1);
        healthRow(context, "medicine_plan", "_id", now - day, "LOCAL_ID", "1", "SERVER_ID", "", "START_TIME", midnight - 7 * day,
                "END_TIME", midnight + 30 * day, "REMIND_TIME", "08:00");
        healthRow(context, "medicine_plan", "_id", now - day + 1, "LOCAL_ID", "2", "SERVER_ID", "", "START_TIME",
                midnight - 7 * day, "END_TIME", midnight + 30 * day, "REMIND_TIME", "20:30");
        healthRow(context, "menstruation_setting", "periodStart", midnight - 12 * day, "auntFloDays", 5, "cycleDays", 28);
        healthRow(context, "noise_record", "_id", now - hour, "D_B", 48, "IS_SYNC", 0);
        long asleep = midnight - hour;
        healthRow(context, "sleep", "UUID", "last-night", "ENTER_TIME", asleep, "EXIT_TIME", asleep + 8 * hour,
                "LIGHT_SLEEP_LIST", spans(asleep, asleep + 2 * hour, asleep + 5 * hour, asleep + 6 * hour),
                "DEEP_SLEEP_LIST", spans(asleep + 2 * hour, asleep + 4 * hour),
                "REM_SLEEP_LIST", spans(asleep + 4 * hour, asleep + 5 * hour, asleep + 6 * hour, asleep + 7 * hour),
                "AWAKE_SLEEP_LIST", spans(asleep + 7 * hour, asleep + 8 * hour), "AWAKE_SLEEP_TIME", 1);
    }

    /** A row the health app's screens write: column, value, column, value, ... (SQLite keeps numbers as numbers). */
    private static void healthRow(Context context, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        HealthApp.insert(context, table, values);
    }

    /** A sleep stage list as the health app stores it: consecutive times, two a span. */
    private static String spans(long... times) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i + 1 < times.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"enterTime\":").append(times[i])
                    .append(",\"exitTime\":").append(times[i + 1]).append(",\"customerId\":0}");
        }
        return json.append(']').toString();
    }
}
