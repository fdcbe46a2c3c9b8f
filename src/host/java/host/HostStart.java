package host;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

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

/**
 * The start (not a test): the phone hosts the app. It starts the app from its manifest, installs the
 * stand-in health app, adds every widget the manifest declares as the home screen does, and prints what each
 * one shows, with a PNG of it under target/host/. With -Dopen=<activity class> it opens that screen instead.
 * Run by: mvn -B -q -Pstart process-test-classes [-Dopen=...]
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
        String open = System.getProperty("host.open", "");
        Home.phoneServices();
        if (!open.isEmpty()) {
            Class<? extends Activity> screen = Class.forName(open).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
            Home.idle();
            View content = activity.getWindow().getDecorView();
            System.out.println("== " + open + "\n" + Home.describe(content));
            System.out.println("saved " + Home.savePng(content, new File(out, screen.getSimpleName() + ".png"), 1080, 2340));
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
            Home.settle();
            View view = home.view(id);
            System.out.println("== " + name + " (widget " + id + ")\n" + Home.describe(view));
            if (view != null) {
                System.out.println("saved " + Home.savePng(view, new File(out, provider.getSimpleName() + ".png"),
                        home.cellSize(), home.cellSize()));
            }
        }
        System.out.println("== analytics kept by the stand-in sink: " + EventTransferProxy.events());
    }
}
