/*
 * Runs the medicine widget in Home against the stubbed health app: plans and taken records go into
 * its medicine_plan and medicine_record tables. The widget is then checked through a text
 * description of its views, the alarms it sets, the notifications it posts and the activities it
 * starts. setUp shifts the default time zone so local time reads 12:xx, installs the app with
 * privacy and reinitialises the assistant SDK with the assistant absent. Alarms are picked by the
 * end of their intent action and fired through the shadow alarm manager, then Home.settle lets the
 * widget's receiver and its posted work finish. at, millis and dayStart all read the shifted zone,
 * so their times match what the widget computes.
 */
package com.vivo.healthwidget.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.assistant.AssistantApp;
import com.vivo.assistant.vcorentsdk.core.SdkInitializer;
import com.vivo.assistant.vcorentsdk.support.SupportManager;
import com.vivo.health.HealthApp;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.medicine.bean.MedicineRecord;
import com.vivo.healthwidget.medicine.view.LineTextView;
import com.vivo.healthwidget.utils.WidgetDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.themeicon.ThemeIconManagerImpl;
import host.Home;

@RunWith(RobolectricTestRunner.class)
public class MedicineWidgetTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;
    /**
     * The plan table's URI, whose observers the midnight case removes.
     */
    private static final Uri PLANS = Uri.parse("content://com.vivo.health.widget.provider/medicine_plan");
    private static final String LINK = "sporthealth://health-h5.example/openApp?to=";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The zone before setUp shifts it, put back in zoneBack.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private Home home;
    /**
     * The id show() gets from Home, used by row, count and active.
     */
    private int widget;

    @Before
    public void atNoonWithTheHealthApp() throws Exception {
        // Local time near noon, so that doses some minutes before or after now fall on today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // UTC hour 3 gives "GMT+9" and UTC hour 20 gives "GMT-8", both 12 locally; doses up to an
        // hour either side then stay on today.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", 12 - utcHour)));
        HealthApp.install(app);
        HealthApp.setPrivacy(app, true);
        // Assistant absent, so reminders go to the system notification manager.
        assistant(false);
        home = new Home();
    }

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
        // One case sets an RxJava io handler; reset clears it.
        RxJavaPlugins.reset();
    }

    @Test
    public void todaysDosesShowWithTheirTimesAndTakenOnesStruckThrough() {
        // Plan "1" at 08:00 is already taken today; plan "2" at 20:30 is not.
        taken(plan("1", "08:00"));
        plan("2", "20:30");
        show();
        assertEquals(2, count("#tv_medicine_time"));
        // Two plans leave room for one add row below them.
        assertEquals(1, count("#layout_add"));
        assertEquals("08:00", time(0).getText().toString());
        // The taken dose is drawn in the passed colour, the other in the default text colour.
        assertEquals(app.getColor(R.color.medicine_date_text_passed), time(0).getCurrentTextColor());
        assertEquals("20:30", time(1).getText().toString());
        assertEquals(app.getColor(R.color.new_default_text_color), time(1).getCurrentTextColor());
    }

    @Test
    public void tickingADoseRecordsItAndHidesItsReminderAndTickingAgainUndoesIt() {
        long plan = plan("1", at(5));
        show();
        alarms.fireAlarm(alarm("send.notification"));
        Home.settle();
        // In these cases the notification id is 1000 plus the plan's local id, so plan "1" reminds
        // as 1001.
        assertNotNull(notifications.getNotification(1001));

        // Tapping the row writes a medicine_record keyed by the plan's row id and removes the
        // reminder.
        tap(row(0).findViewById(R.id.layout_medicine));
        try (Cursor records = HealthApp.rows(app, "medicine_record")) {
            assertTrue(records.moveToFirst());
            assertEquals(plan, records.getLong(records.getColumnIndex("PLAN_KEY")));
        }
        assertNull(notifications.getNotification(1001));
        // Tapping the check box of a taken dose deletes its record.
        tap(row(0).findViewById(R.id.cb_medicine_mark));
        try (Cursor records = HealthApp.rows(app, "medicine_record")) {
            assertEquals(0, records.getCount());
        }
    }

    @Test
    public void aDoseLaidOutAgainKeepsOneStrikeAnimation() throws Exception {
        plan("1", at(5));
        show();
        TextView time = time(0);
        for (int i = 1; i <= 3; i++) {
            // Each layout widens the view by one more pixel, so every pass changes its bounds.
            time.layout(time.getLeft(), time.getTop(), time.getRight() + i, time.getBottom());
        }
        Field strike = LineTextView.class.getDeclaredField("mMarkAnimatorSet");
        strike.setAccessible(true);
        // Read by reflection, the field still holds one set, with three child animations after
        // three layouts.
        assertEquals(3, ((AnimatorSet) strike.get(time)).getChildAnimations().size());
    }

    @Test
    public void withoutPrivacyATapAsksForIt() {
        HealthApp.setPrivacy(app, false);
        plan("1", at(5));
        show();
        // Without privacy no dose times are shown.
        assertEquals(0, count("#tv_medicine_time"));
        tap(row(0));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetDialog.class.getName(), dialog.getComponent().getClassName());
        // The same dialog type the mark widget's consent uses, with this widget's own
        // operate_type.
        assertEquals(12, dialog.getIntExtra("type", 0));
        assertEquals(5, dialog.getIntExtra("operate_type", 0));
    }

    @Test
    public void theNextDoseIsRemindedAndTheReminderHiddenAnHourLater() {
        String time = at(5);
        plan("3", time);
        show();
        ShadowAlarmManager.ScheduledAlarm send = alarm("send.notification");
        // The send alarm is set for the reminder time today; a plan at "12:35" fires at 12:35 in
        // the shifted zone.
        assertEquals(millis(time), send.triggerAtTime);
        alarms.fireAlarm(send);
        Home.settle();
        Notification reminder = notifications.getNotification(1003);
        assertEquals(app.getString(R.string.time_remind_take_medicine), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("sporthealth://h5.health.example/openApp?to=medicineTask&param_page_from=launcher",
                shadowOf(reminder.contentIntent).getSavedIntent().getDataString());

        // Firing the hide alarm removes the reminder.
        alarms.fireAlarm(alarm("hide.notification"));
        Home.settle();
        assertNull(notifications.getNotification(1003));
    }

    @Test
    public void withTheAssistantTheReminderGoesToItsAtomicNotification() throws Exception {
        // The SDK's sending thread runs its work at once.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        assistant(true);
        plan("4", at(5));
        show();
        alarms.fireAlarm(alarm("send.notification"));
        Home.settle();
        // With the assistant installed and the SDK reinitialised, the reminder is shown by it
        // under "medicine_4" and no notification 1004 is posted.
        assertNotNull(AssistantApp.shown().get("medicine_4"));
        assertNull(notifications.getNotification(1004));
    }

    @Test
    public void tickingADoseOffCancelsItsReminderAndKeepsTheOthers() {
        String first = at(5);
        String last = at(15);
        plan("1", first);
        plan("2", at(10));
        plan("3", last);
        show();
        // Doses at +5, +10 and +15 minutes are rows 0, 1 and 2; ticking +10 leaves the alarm on
        // +5, and ticking +5 moves it to +15, skipping the taken +10.
        tap(row(1).findViewById(R.id.layout_medicine));
        assertEquals(millis(first), alarm("send.notification").triggerAtTime);
        tap(row(0).findViewById(R.id.layout_medicine));
        assertEquals(millis(last), alarm("send.notification").triggerAtTime);
    }

    @Test
    public void atMidnightTheWidgetReadsTheListAgain() {
        plan("1", at(-60));
        show();
        ShadowAlarmManager.ScheduledAlarm reset = alarm("reset.task");
        // The reset alarm is set for the start of tomorrow.
        assertEquals(dayStart() + DAY, reset.triggerAtTime);
        // The list changes with the date, and nothing tells the widget: only the reset reads it.
        for (ContentObserver observer : shadowOf(app.getContentResolver()).getContentObservers(PLANS)) {
            // With the plan table's observers gone, only the reset alarm can bring in the plan
            // added next.
            app.getContentResolver().unregisterContentObserver(observer);
        }
        plan("2", at(-30));
        alarms.fireAlarm(reset);
        Home.settle();
        // After the reset both doses are listed.
        assertEquals(2, count("#tv_medicine_time"));
    }

    @Test
    public void theRowsOpenTheHealthApp() {
        plan("1", at(30));
        show();
        // With one plan, row 1 is the add row and opens the add page; row 0 opens the record page.
        tap(row(1));
        assertEquals(LINK + "medicineAdd&param_page_from=launcher", shadowOf(app).getNextStartedActivity().getDataString());
        tap(row(0));
        assertEquals(LINK + "medicineRecord&param_page_from=launcher", shadowOf(app).getNextStartedActivity().getDataString());

        HealthApp.uninstall(app);
        // After uninstalling, onActive rebuilds the rows, and a tap starts WidgetDialog with type
        // 1.
        home.onActive(widget);
        Home.settle();
        tap(row(0));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals(1, dialog.getIntExtra("type", 0));
    }

    @Test
    public void removingTheWidgetHidesTheReminderAndCancelsTheAlarms() {
        plan("1", at(5));
        plan("2", at(30));
        show();
        alarms.fireAlarm(alarm("send.notification"));
        Home.settle();
        assertNotNull(notifications.getNotification(1001));
        // ACTION_APPWIDGET_DISABLED sent to the widget's component: the shown reminder goes and no
        // alarm is left.
        home.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, MedicineWidget.class)));
        assertNull(notifications.getNotification(1001));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aNewPlanShowsAtOnceAndTheThemeRecoloursTheList() {
        show();
        plan("1", at(30));
        // The insert and Home.settle alone bring the plan in, as the widget observes the plan
        // table.
        Home.settle();
        assertEquals(1, count("#tv_medicine_time"));

        ThemeIconManagerImpl theme = ThemeIconManagerImpl.getInstance();
        try {
            theme.setColorModeForIcon(1);
            Home.settle();
            assertEquals(theme.getIconForeColor(), time(0).getCurrentTextColor());
            assertEquals(theme.getIconBackColor(), ((GradientDrawable) home.view(widget).getBackground()).getColor().getDefaultColor());
        } finally {
            // The singleton's mode goes back to 0 even when an assertion fails, so later tests
            // keep the default colours.
            theme.setColorModeForIcon(0);
        }
    }

    @Test
    public void theLauncherGetsTheShortcutToThePlanList() throws Exception {
        show();
        JSONObject shortcut = new JSONArray(new JSONObject(home.deepShortcuts(widget)).getString("shortcut")).getJSONObject(0);
        assertEquals("com.vivo.health/com.vivo.health.widget.medicine.activity.MedicinePlanListActivity", shortcut.getString("component"));
        assertEquals(app.getString(R.string.widget_shortcut_edit), shortcut.getString("title"));
        // value "launcher" marks where the plan list was opened from.
        assertEquals("launcher", shortcut.getString("value"));
        HealthApp.setPrivacy(app, false);
        // Without privacy the shortcut is gone at once, with no onActive in between.
        assertEquals("", home.deepShortcuts(widget));
    }

    @Test
    public void theRowsFollowTheHealthAppAndItsPlans() {
        HealthApp.uninstall(app);
        show();
        // Without the app three placeholder rows show; with these install arguments still three.
        assertEquals(3, count("CompoundSVGView#layout_medicine"));
        HealthApp.install(app, 29999, 1);
        active();
        assertEquals(3, count("CompoundSVGView#layout_medicine"));

        HealthApp.install(app);
        HealthApp.setPrivacy(app, true);
        active();
        assertEquals(1, count("#tv_add \"" + app.getString(R.string.medicine_add_plan)));
        // A plan starting tomorrow has no dose today, so the no-task tip replaces the add prompt.
        plan("1", "08:00", dayStart() + DAY);
        Home.settle();
        assertEquals(1, count("#tv_tip \"" + app.getString(R.string.medicine_no_task)));
        plan("2", "08:00");
        plan("3", "12:00");
        plan("4", "20:00");
        Home.settle();
        assertEquals(3, count("#tv_medicine_time"));
        // Three doses today fill the list and leave no add row.
        assertEquals(0, count("#layout_add"));
    }

    @Test
    public void onlyTodaysUntakenDosesStillToComeGetAReminder() {
        String toCome = at(5);
        ArrayList<MedicineRecord> today = new ArrayList<>();
        // Plan 1 is taken, plan 2 starts tomorrow, plan 3 was five minutes ago and plan 4 is five
        // minutes ahead: only plan 4 qualifies.
        today.add(record("1", at(20), dayStart() - DAY, true));
        today.add(record("2", at(25), dayStart() + DAY, false));
        today.add(record("3", at(-5), dayStart() - DAY, false));
        today.add(record("4", toCome, dayStart() - DAY, false));
        // The refresh.alarm intent hands the widget this list directly, without the plan table.
        home.send(toWidget("refresh.alarm").putParcelableArrayListExtra("data_medicine_plan_list", today));
        assertEquals(millis(toCome), alarm("send.notification").triggerAtTime);
        alarms.fireAlarm(alarm("send.notification"));
        Home.idle();
        // After the only qualifying reminder fires, the reset alarm is still set and no send alarm
        // is left.
        assertNotNull(alarm("reset.task"));
        for (ShadowAlarmManager.ScheduledAlarm left : alarms.getScheduledAlarms()) {
            assertFalse(action(left).endsWith("send.notification"));
        }
    }

    @Test
    public void aReminderIsSentOnlyWithinTenMinutesOfItsTime() {
        int[] late = {-9, 9, -11, 11};
        for (int i = 0; i < late.length; i++) {
            // alarmTime = now - late × 60 000, so -9 puts the dose 9 minutes ahead and 9 puts it 9
            // minutes back; case i uses local id i and notification id 1000 + i.
            send(record(String.valueOf(i), at(0), dayStart() - DAY, false), System.currentTimeMillis() - late[i] * 60_000L);
            // Only the ±9 cases get a notification; ±11 gets none.
            assertEquals("sent " + late[i] + " min late", Math.abs(late[i]) < 10, notifications.getNotification(1000 + i) != null);
        }
    }

    /** A plan the health app's screens wrote: a dose at this time each day, from that start to the day after tomorrow. */
    private long plan(String localId, String remindTime, long start) {
        ContentValues plan = new ContentValues();
        plan.put("LOCAL_ID", localId);
        plan.put("SERVER_ID", "");
        plan.put("START_TIME", start);
        // dayStart() + 2 * DAY is the start of the day after tomorrow, so the plan covers today
        // and tomorrow.
        plan.put("END_TIME", dayStart() + 2 * DAY);
        plan.put("REMIND_TIME", remindTime);
        // The new row's id, parsed from the URI the insert returns; records point at it through
        // PLAN_KEY.
        return ContentUris.parseId(HealthApp.insert(app, "medicine_plan", plan));
    }

    private long plan(String localId, String remindTime) {
        // Starts yesterday, so a dose falls on today.
        return plan(localId, remindTime, dayStart() - DAY);
    }

    private void taken(long plan) {
        ContentValues record = new ContentValues();
        record.put("PLAN_KEY", plan);
        // _id from the clock gives each record its own key.
        record.put("_id", System.currentTimeMillis());
        HealthApp.insert(app, "medicine_record", record);
    }

    private static MedicineRecord record(String localId, String remindTime, long start, boolean taken) {
        // taken sets two of the fields: the 1L or 0L one and the last boolean.
        return new MedicineRecord(localId, "", remindTime, start, dayStart() + 2 * DAY, 1L, false, false,
                taken ? 1L : 0L, 1L, false, taken);
    }

    private void send(MedicineRecord plan, long alarmTime) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data_medicine_plan", plan);
        // The plan travels in a Bundle inside the intent, with the time the alarm was meant for.
        home.send(toWidget("send.notification").putExtra("data_medicine_alarm_time", alarmTime)
                .putExtra("bundle_medicine_plan", bundle));
    }

    private Intent toWidget(String action) {
        // The explicit component delivers the action to MedicineWidget alone.
        return new Intent("com.vivo.healthwidget.medicine." + action).setComponent(new ComponentName(app, MedicineWidget.class));
    }

    /** The assistant installed (it then takes the reminders) or not, as the SDK reads it at the app's start. */
    private void assistant(boolean installed) throws Exception {
        if (installed) {
            AssistantApp.install(app);
        } else {
            AssistantApp.uninstall(app);
        }
        // The SDK keeps a static initialized flag; clearing it makes SdkInitializer.init read
        // again whether the assistant is installed.
        Field initialized = SupportManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        SdkInitializer.init(app);
        // Home.idle lets the init's posted work finish.
        Home.idle();
    }

    private void show() {
        widget = home.addWidget(MedicineWidget.class);
        Home.settle();
    }

    private void active() {
        home.onActive(widget);
        Home.settle();
    }

    /** A tap, then the time its animations take. */
    private void tap(View view) {
        view.performClick();
        Home.settle();
        // After settling, one second of main-looper time runs the animations, and the second
        // settle runs what they post when done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Home.settle();
    }

    private View row(int index) {
        return ((ViewGroup) home.view(widget)).getChildAt(index);
    }

    private TextView time(int row) {
        return row(row).findViewById(R.id.tv_medicine_time);
    }

    private int count(String shown) {
        // split takes a regex, and -1 keeps trailing empty pieces, so pieces minus one is the
        // number of matches; "a#x b#x" split on "#x" gives 3 pieces, count 2.
        return Home.describe(home.view(widget)).split(shown, -1).length - 1;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The first scheduled alarm whose intent action ends with the name; otherwise an
            // AssertionError lists them all.
            if (action(alarm).endsWith(action)) {
                return alarm;
            }
        }
        throw new AssertionError("no " + action + " alarm in " + alarms.getScheduledAlarms());
    }

    private static String action(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The action comes from the intent saved in the alarm's PendingIntent.
        return shadowOf(alarm.operation).getSavedIntent().getAction();
    }

    private static String at(int minutesFromNow) {
        // Local HH:mm; at 12:20, at(5) gives "12:25".
        return LocalTime.now().plusMinutes(minutesFromNow).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    private static long millis(String time) {
        // Today's date at that clock time in the default zone.
        return LocalDate.now().atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long dayStart() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
