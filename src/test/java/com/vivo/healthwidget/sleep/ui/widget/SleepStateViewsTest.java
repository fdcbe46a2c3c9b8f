/*
 * Draws the sleep widget's figures in a Robolectric activity with native graphics and reads the
 * alpha of one pixel to tell whether a shape covers that spot. Each view is attached at a fixed
 * 600 by 600 size. The main looper is then moved forward so any animation reaches its end before
 * the view is drawn to a bitmap. The shared colour panel gets fixed values before each activity is
 * built.
 */
package com.vivo.healthwidget.sleep.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The sleep figures' state changes, drawn as the screen shows them once their animations have run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SleepStateViewsTest {
    private static final int SIZE = 600;
    private Activity activity;

    @Before
    public void setUp() {
        // ColorPanelHelper is one shared instance, so fixing its values here gives every test the
        // same starting colours.
        ColorPanelHelper.getInstance().setColors(false, 0, 0, 0, 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The exact SIZE by SIZE layout makes the fractional coordinates below land on the same pixels
     * each time. Settling afterwards finishes any animation started when the view is attached.
     */
    private <V extends View> V show(V view) {
        activity.setContentView(view, new FrameLayout.LayoutParams(SIZE, SIZE));
        settle();
        return view;
    }

    /**
     * Runs the paused main looper through one second of fake time, so posted animation frames
     * shorter than that have finished before the next pixel check.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Draws into a fresh transparent bitmap, so an alpha of zero means nothing was painted there.
     * x and y are fractions of SIZE; for example, 262/600 rounds back to column 262.
     */
    private static int alphaAt(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(Math.round(x * SIZE), Math.round(y * SIZE)));
    }

    @Test
    public void changeStateTurnsTheStartFigureIntoTheStopFigureAndBack() {
        StartEndStateView view = show(new StartEndStateView(activity));
        // Inside the start circle, in the stop figure's ring hole beside its square.
        float x = 262f / SIZE;
        float y = 320f / SIZE;
        assertNotEquals(0, alphaAt(view, x, y));

        // Settling after the flip lets the transition end, so the sample reads the finished stop
        // figure and its hole rather than a frame partway through.
        view.changeState();
        settle();
        assertEquals(0, alphaAt(view, x, y));

        // A second call must bring the start figure back, so the toggle works both ways.
        view.changeState();
        settle();
        assertNotEquals(0, alphaAt(view, x, y));
    }

    @Test
    public void monitoringWithoutAnimationShowsTheClockAtOnce() {
        StartMonitoringStateView view = show(new StartMonitoringStateView(activity));
        // The clock's tick at six o'clock, below the start figure.
        float x = 0.5f;
        // The extra 0.01 of the height moves the sample point 6 pixels below the sum of the two
        // fractions.
        float y = 0.46478873f + 0.28169015f + 0.01f;
        assertEquals(0, alphaAt(view, x, y));

        view.changeToMonitoringView(false);
        // Only idle() is used here and no fake time passes, so the clock has to be drawn at once,
        // with no animation.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, alphaAt(view, x, y));
    }
}
