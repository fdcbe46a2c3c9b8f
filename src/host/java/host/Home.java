package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.ServiceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.common.widget.BBKAnimWidgetBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import vivo.app.themeicon.IThemeIconManager;
import vivo.app.themeicon.ThemeIconService;

/**
 * The phone's home screen, as the launcher drives a widget: it binds the widget with the options that carry
 * {@code runInPackageName}, sends the provider its broadcasts, hosts the applied RemoteViews in a window and
 * calls the views through {@link BBKAnimWidgetBase}. No more than that.
 */
public final class Home {
    public static final String LAUNCHER = "com.bbk.launcher2";
    private static Home current;

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final LinearLayout screen;
    private final Map<Integer, FrameLayout> cells = new HashMap<>();
    private final int cellSize;
    private int nextId = 1;

    public Home() {
        phoneServices();
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new LinearLayout(window);
        screen.setOrientation(LinearLayout.VERTICAL);
        window.setContentView(screen);
        cellSize = Math.round(146 * context.getResources().getDisplayMetrics().density);
        current = this;
    }

    /** The vendor framework's system services, as the phone registers them (once a process). */
    public static void phoneServices() {
        if (ServiceManager.getService("theme_icon_service") == null) {
            ShadowServiceManager.addBinderService("theme_icon_service", IThemeIconManager.class, new ThemeIconService());
        }
    }

    /** Adds a widget of this provider as the launcher does; returns its id. */
    public int addWidget(Class<? extends AppWidgetProvider> provider) {
        ComponentName component = new ComponentName(context, provider);
        boolean first = manager.getAppWidgetIds(component).length == 0;
        int id = nextId++;
        Bundle options = new Bundle();
        options.putString("runInPackageName", LAUNCHER);
        manager.bindAppWidgetIdIfAllowed(id, component, options);
        FrameLayout cell = new FrameLayout(context);
        screen.addView(cell, new LinearLayout.LayoutParams(cellSize, cellSize));
        cells.put(id, cell);
        if (first) {
            send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(component));
        }
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        onActive(id);
        return id;
    }

    /** Sends a broadcast as the system does and lets the main thread run it. */
    public void send(Intent intent) {
        if (intent.getComponent() == null) {
            context.sendBroadcast(intent);
        }
        // The phone hands an explicit broadcast to the named receiver alone; Robolectric would also hand it
        // to every receiver whose filter takes the action (another widget's APPWIDGET_UPDATE, say).
        for (ShadowApplication.Wrapper receiver : shadowOf((Application) context).getRegisteredReceivers()) {
            if (intent.getComponent() != null
                    && receiver.broadcastReceiver.getClass().getName().equals(intent.getComponent().getClassName())) {
                receiver.broadcastReceiver.onReceive(receiver.context, intent);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the work the app hands to background threads finish: runs the main thread until it is idle and no
     * worker of the app's pools (coroutines, RxJava, executors) is running, at most 10 s.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !workerRunning() ? quiet + 1 : 0;
        }
        idle();
    }

    private static boolean workerRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getState() == Thread.State.RUNNABLE
                    && thread.getName().matches("(DefaultDispatcher-worker|Rx|pool-).*")) {
                return true;
            }
        }
        return false;
    }

    /** The hosted view of this widget (the applied RemoteViews). */
    public View view(int id) {
        FrameLayout cell = cells.get(id);
        return cell == null || cell.getChildCount() == 0 ? null : cell.getChildAt(0);
    }

    /** The widget's page becomes visible: the launcher calls onActive on its animated views. */
    public void onActive(int id) {
        for (BBKAnimWidgetBase widget : animViews(view(id))) {
            widget.onActive(0, 0);
        }
        idle();
    }

    public void onInactive(int id) {
        for (BBKAnimWidgetBase widget : animViews(view(id))) {
            widget.onInactive(0);
        }
        idle();
    }

    /** The deep-shortcut JSON the launcher asks the widget for. */
    public String deepShortcuts(int id) {
        for (BBKAnimWidgetBase widget : animViews(view(id))) {
            String data = widget.getWidgetDeepShortcutsData();
            if (data != null && !data.isEmpty()) {
                return data;
            }
        }
        return "";
    }

    static void onUpdated(int id, View view) {
        FrameLayout cell = current == null ? null : current.cells.get(id);
        if (cell == null || view == null || current.view(id) == view) {
            return;
        }
        cell.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        cell.addView(view, new FrameLayout.LayoutParams(current.cellSize, current.cellSize));
    }

    private static java.util.List<BBKAnimWidgetBase> animViews(View view) {
        java.util.List<BBKAnimWidgetBase> found = new java.util.ArrayList<>();
        collect(view, found);
        return found;
    }

    private static void collect(View view, java.util.List<BBKAnimWidgetBase> found) {
        if (view instanceof BBKAnimWidgetBase) {
            found.add((BBKAnimWidgetBase) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** What a view shows, one line a visible view: its class, its id and its text. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append('#').append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                out.append('#').append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view.getContentDescription() != null) {
            out.append(" [").append(view.getContentDescription()).append(']');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Draws the view at its size (or the given size when it has none) into a PNG file. */
    public static File savePng(View view, File file, int width, int height) throws IOException {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        view.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public int cellSize() {
        return cellSize;
    }
}
