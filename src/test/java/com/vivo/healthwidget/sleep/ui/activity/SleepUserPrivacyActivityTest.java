/*
 * Exercises the sleep privacy screen: the back button, the authorization link tapped through real
 * touch events, the snore switch, the animated agree box, and the sure button. The sure button
 * only shows a toast until the box is ticked. Once ticked, it stores agreement, starts detection
 * and writes a consent record from a worker. A system property switches the layout to its foldable
 * sizes, and the after hook resets it to phone.
 */
package com.vivo.healthwidget.sleep.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.vivo.abe.ConsentStore;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.utils.SpUtils;
import com.vivo.healthwidget.view.SwitcherItemTwoLineContents;
import com.vivo.healthwidget.view.textview.LinkSpan;
import com.vivo.healthwidget.view.textview.SpanTouchFixTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SleepUserPrivacyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SpUtils prefs;
    private SleepUserPrivacyActivity activity;

    @Before
    public void clearStoredChoices() {
        // Removes the snore and privacy keys so each test starts with nothing agreed or saved.
        prefs = SpUtils.getInstance(app);
        prefs.remove("SP_SLEEP_SAVE_SNORE_SOUND");
        prefs.remove("SP_SLEEP_PRIVACY_KEY");
    }

    @After
    public void unfold() {
        // A test may set the device type to foldable. Resetting it after each test keeps later
        // screens on the phone layout.
        SystemProperties.set("ro.vivo.device.type", "phone");
    }

    private SleepUserPrivacyActivity open() {
        activity = Robolectric.buildActivity(SleepUserPrivacyActivity.class).setup().get();
        return activity;
    }

    private int dp(int dp) {
        // Converts dp to pixels with the screen density and rounds; at density 2.0, dp(264) is
        // 528.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    @Test
    public void backButtonClosesTheScreen() {
        open().findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheLinkOpensTheAuthorizationPage() {
        SpanTouchFixTextView text = open().findViewById(R.id.permission_text);
        Spanned spanned = (Spanned) text.getText();
        LinkSpan link = spanned.getSpans(0, spanned.length(), LinkSpan.class)[0];
        // Aims at the middle character of the first link span, so the tap lands inside the link.
        int middle = (spanned.getSpanStart(link) + spanned.getSpanEnd(link)) / 2;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(middle);
        // The layout gives offsets in text coordinates. Adding the total left and top padding
        // turns them into view coordinates, and y is the vertical centre of the line.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(middle);
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point 50 ms later reads as a tap on the span.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SleepWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://health-h5.example/doc/illustration/sleep-authorization.html", started.getStringExtra("url"));
    }

    @Test
    public void snoreSwitchIsStored() {
        SwitcherItemTwoLineContents snore = open().findViewById(R.id.switch_save_snore_sound);
        snore.getSwitcherBtn().performClick();
        assertTrue(prefs.getBoolean("SP_SLEEP_SAVE_SNORE_SOUND"));
        snore.getSwitcherBtn().performClick();
        assertFalse(prefs.getBooleanWithDefault("SP_SLEEP_SAVE_SNORE_SOUND", true));
    }

    @Test
    public void agreeBoxAnimates() {
        CheckBox box = open().findViewById(R.id.privacy_cb);
        box.performClick();
        // After the click, the button drawable is an animated vector drawable, and the draw below
        // starts it running.
        Drawable ticking = box.getButtonDrawable();
        box.draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888))); // the next frame starts it
        assertTrue(ticking instanceof AnimatedVectorDrawable && ((AnimatedVectorDrawable) ticking).isRunning());
        box.performClick();
        // A second click installs a different animated drawable instance rather than reusing the
        // running one.
        assertTrue(box.getButtonDrawable() instanceof AnimatedVectorDrawable && box.getButtonDrawable() != ticking);
    }

    @Test
    public void sureWithoutTheTickOnlyShowsAToast() {
        open().findViewById(R.id.button_sure).performClick();
        assertEquals(app.getString(R.string.agree_privacy), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(prefs.getBoolean("SP_SLEEP_PRIVACY_KEY"));
        // No start intent is queued, so detection never began.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void sureWithTheTickAgreesStartsDetectionAndRecordsConsent() throws Exception {
        // Installs the consent store so the record written on agreement can be read back.
        ConsentStore.install(app);
        open().findViewById(R.id.privacy_cb).performClick();
        activity.findViewById(R.id.button_sure).performClick();

        assertTrue(prefs.getBoolean("SP_SLEEP_PRIVACY_KEY"));
        assertEquals("com.vivo.healthwidget.sleepdetect.start", shadowOf(app).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
        try (Cursor record = awaitConsentRecord()) {
            // The record must show agreement, along with the fixed type and path values the screen
            // writes.
            assertEquals(1, record.getInt(record.getColumnIndexOrThrow("agree")));
            assertEquals(28700, record.getInt(record.getColumnIndexOrThrow("type")));
            assertEquals(2, record.getInt(record.getColumnIndexOrThrow("path")));
        }
    }

    /** The consent record is written on a worker: wait for it. */
    private Cursor awaitConsentRecord() throws InterruptedException {
        // Polls up to 100 times, 50 ms apart. The cursor it returns stays open on its last row for
        // the caller to close; empty cursors are closed before each retry.
        for (int i = 0; i < 100; i++) {
            Cursor rows = ConsentStore.rows(app);
            if (rows.moveToLast()) {
                return rows;
            }
            rows.close();
            Thread.sleep(50);
        }
        throw new AssertionError("no consent record");
    }

    @Test
    public void onAFoldableTheLayoutAdapts() {
        open();
        int phoneWidth = activity.findViewById(R.id.privacy_layout).getLayoutParams().width;
        // Set between the two openings because the sizes are taken when the screen is created. The
        // phone layout's width param is 0, while the foldable one is 264 dp wide with a 306 dp
        // scroll view.
        SystemProperties.set("ro.vivo.device.type", "foldable");
        open();
        assertEquals(dp(264), activity.findViewById(R.id.privacy_layout).getLayoutParams().width);
        assertEquals(dp(306), activity.findViewById(R.id.scroll_view).getLayoutParams().height);
        assertEquals(0, phoneWidth);
    }
}
