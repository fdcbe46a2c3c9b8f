package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.common.widget.BBKAnimWidgetBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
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
    /** The peak sample of a room where people talk: 1000, that is 60 dB. */
    public static final int TALKING_ROOM = 1000;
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

    /**
     * The vendor framework's system services and resources, as the phone has them (once a process), the phone's
     * clock at the real time (Robolectric's starts in 1970, while the app's own code reads the machine's), and
     * the phone's ANDROID_ID, which Robolectric leaves unset.
     */
    public static void phoneServices() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5f3a9c21d7e04b68");
        // The vendor framework's resources (package 0x03: the overlay dialog's theme), as the phone loads them.
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(Home.class.getResource("/vendor-framework-res.apk").getPath());
        if (ServiceManager.getService("theme_icon_service") == null) {
            ShadowServiceManager.addBinderService("theme_icon_service", IThemeIconManager.class, new ThemeIconService());
        }
        // A bindService to one of the app's services creates it and hands its onBind binder over, as the phone does.
        System.setProperty("robolectric.bindRealServices", "true");
        roomSound(TALKING_ROOM);
    }

    /**
     * What the phone's microphone hears: a 441 Hz tone of this peak (16-bit samples; 0 is silence), read by
     * every AudioRecord.
     */
    public static void roomSound(int peak) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int sample;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample = (sample + 1) % 100) {
                    audio[offset + i] = (short) Math.round(peak * Math.sin(2 * Math.PI * sample / 100));
                }
                return size;
            }
        });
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
        drawFrame();
        onActive(id);
        settle();
        return id;
    }

    /**
     * Sends a broadcast as the system does and lets the main thread run it. An explicit one reaches its
     * component alone (Robolectric also hands it to every receiver whose filter has the action).
     */
    public void send(Intent intent) {
        if (intent.getComponent() == null) {
            context.sendBroadcast(intent);
        } else {
            try {
                ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor()
                        .newInstance()).onReceive(context, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no receiver " + intent.getComponent(), e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the app's background work has handed it all its results: kotlinx-coroutines'
     * workers have nothing queued, no coroutine or Rx worker is running, and the main thread then stays idle
     * for 100 ms (5 s at most).
     */
    public static void settle() {
        long deadline = System.nanoTime() + 5_000_000_000L;
        long quietSince = System.nanoTime();
        while (System.nanoTime() - quietSince < 100_000_000L && System.nanoTime() < deadline) {
            if (!(coroutinesIdle() && shadowOf(Looper.getMainLooper()).isIdle())) {
                idle();
                quietSince = System.nanoTime();
            } else if (workerRunning()) {
                quietSince = System.nanoTime();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The phone's renderer draws the screen (Robolectric's window has no surface to draw on). */
    public void drawFrame() {
        if (screen.getWidth() > 0 && screen.getHeight() > 0) {
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** kotlinx-coroutines' shared worker pool, by its own state report: no task queued, running or holding a CPU. */
    private static boolean coroutinesIdle() {
        try {
            Class<?> scheduler = Class.forName("kotlinx.coroutines.scheduling.DefaultScheduler");
            java.lang.reflect.Field pool = scheduler.getSuperclass().getDeclaredField("coroutineScheduler");
            pool.setAccessible(true);
            String state = String.valueOf(pool.get(scheduler.getField("INSTANCE").get(null)));
            return state.contains("CPU = 0, blocking = 0,") && state.contains("queue size = 0, global blocking queue size = 0,")
                    && state.contains("blocking tasks = 0, CPUs acquired = 0}");
        } catch (ReflectiveOperationException notLoaded) {
            return true;
        }
    }

    private static boolean workerRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ((name.startsWith("DefaultDispatcher-worker") || name.startsWith("Rx"))
                    && thread.getState() == Thread.State.RUNNABLE) {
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
        settle();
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
