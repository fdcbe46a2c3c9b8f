/*
 * Checks how SleepColumnFactory turns one SleepDailyPartBean into chart columns, and how
 * MonitorResultView writes a duration and a day. Beans are built from fixed epoch milliseconds, so
 * column times can be compared exactly. The label helper reads three TextViews from an inflated
 * sleep_result layout and counts hidden ones as empty. A hidden hours or minutes field therefore
 * shows up as a missing number in the expected strings.
 */
package com.vivo.healthwidget.sleep.ui.widget.result;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.bean.SleepDailyPartBean;
import com.vivo.healthwidget.sleep.bean.SnoreTimeRegin;
import com.vivo.healthwidget.sleep.bean.TimeRegin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The result page's rules: which columns a night or a nap gives, and how its duration and day read. */
@RunWith(RobolectricTestRunner.class)
public class SleepResultRulesTest {
    private static final long HOUR = 3600_000L;
    /**
     * A fixed instant, so the column tests do not depend on the clock.
     */
    private static final long T0 = 1_700_000_000_000L;

    /**
     * Only enter, exit and nap total are set, so every stage list keeps the bean's default.
     */
    private static SleepDailyPartBean sleep(long enter, long exit, long napTotal) {
        SleepDailyPartBean bean = new SleepDailyPartBean();
        bean.setEnterTime(enter);
        bean.setExitTime(exit);
        bean.setNapTotal(napTotal);
        return bean;
    }

    /**
     * The bean setters take lists, so a single region is wrapped in one.
     */
    private static List<TimeRegin> span(long from, long to) {
        List<TimeRegin> list = new ArrayList<>();
        list.add(new TimeRegin(from, to));
        return list;
    }

    @Test
    public void aNapOrAShortEmptyNightIsOneNapColumnAcrossTheChart() {
        // A bean with a nonzero nap total must come out as one nap column. So must a night of
        // exactly 3 hours with no nap and no stages.
        for (SleepDailyPartBean nap : new SleepDailyPartBean[]{sleep(T0, T0 + 5 * HOUR, 1), sleep(T0, T0 + 3 * HOUR, 0)}) {
            List<SleepChartView.SleepColumn> columns = SleepColumnFactory.INSTANCE.buildColumns(nap);
            assertEquals(1, columns.size());
            SleepDurationInfo info = columns.get(0).getRealData();
            assertEquals(SleepChartView.TYPE_NAP_SLEEP, columns.get(0).getType());
            assertEquals(nap.getEnterTime(), info.getTotalStartTime());
            assertEquals(nap.getExitTime(), info.getEndTime());
            // The nap column's own duration equals its total, so it fills the whole chart.
            assertEquals(info.getTotalDuration(), info.getDuration(), 0f);
        }
        // One millisecond past 3 hours, with no nap total and no stages, gives no columns at all,
        // so 3 hours is the inclusive limit.
        assertEquals(0, SleepColumnFactory.INSTANCE.buildColumns(sleep(T0, T0 + 3 * HOUR + 1, 0)).size());
    }

    @Test
    public void aNightGivesItsStagesInTimeOrderOverTheWholeSpanWithAnApneaTagPerSnoringHour() {
        SleepDailyPartBean night = sleep(T0, T0 + 8 * HOUR, 0);
        // Only seven of the eight hours count as sleep, yet the four stages below still cover all
        // eight hours back to back.
        night.setNightSleepTotal(7 * HOUR);
        night.setLightSleepList(span(T0, T0 + HOUR));
        night.setDeepSleepList(span(T0 + HOUR, T0 + 3 * HOUR));
        night.setRemSleepList(span(T0 + 3 * HOUR, T0 + 7 * HOUR));
        night.setAwakeSleepList(span(T0 + 7 * HOUR, T0 + 8 * HOUR));
        List<SnoreTimeRegin> snores = new ArrayList<>();
        snores.add(new SnoreTimeRegin(T0, T0 + 1000, "")); // one in the first hour, none in the second
        for (int minute = 0; minute < 6; minute++) { // six in the third hour: tagged
            snores.add(new SnoreTimeRegin(T0 + 2 * HOUR + minute * 60_000L, T0 + 2 * HOUR + minute * 60_000L + 1000, ""));
        }
        for (int minute = 0; minute < 5; minute++) { // five in the fifth: not
            snores.add(new SnoreTimeRegin(T0 + 4 * HOUR + minute * 60_000L, T0 + 4 * HOUR + minute * 60_000L + 1000, ""));
        }
        night.setSnoreSleepList(snores);

        // The apnea column comes third, between deep and REM. Its start, 2.5 hours in, falls
        // between deep's start at 1 hour and REM's start at 3 hours, so the columns are ordered by
        // start time.
        List<SleepChartView.SleepColumn> columns = SleepColumnFactory.INSTANCE.buildColumns(night);
        int[] types = {SleepChartView.TYPE_LIGHT_SLEEP, SleepChartView.TYPE_DEEP_SLEEP, SleepChartView.TYPE_APNEA_SLEEP,
                SleepChartView.TYPE_EYE_MOVE_SLEEP, SleepChartView.TYPE_AWAKE_SLEEP};
        assertEquals(types.length, columns.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], columns.get(i).getType());
            assertEquals(T0, columns.get(i).getRealData().getTotalStartTime());
            // Every column has the whole night span as its total range, whatever its own start.
            assertEquals(T0 + 8 * HOUR, columns.get(i).getRealData().getTotalEndTime());
        }
        // The tag starts half an hour into the snoring hour, not at the first snore exactly 2
        // hours in.
        assertEquals(T0 + 2 * HOUR + 30 * 60_000L, columns.get(2).getRealData().getStartTime());

        // The night's own records stay as they were, so building it again gives the same chart.
        assertEquals(12, night.getSnoreSleepList().size());
        List<SleepChartView.SleepColumn> again = SleepColumnFactory.INSTANCE.buildColumns(night);
        assertEquals(types.length, again.size());
        assertEquals(T0 + 8 * HOUR, again.get(2).getRealData().getTotalEndTime());
    }

    /**
     * A hidden TextView reads as "", so a label such as "8hm" means the minute field was hidden.
     */
    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /**
     * The first argument is passed as null. The result joins hours, minutes and day as "<h>h<m>m
     * <day>".
     */
    private static String label(MonitorResultView view, long timestamp, long duration) {
        view.inflateData(null, timestamp, duration);
        return text(view, R.id.sleep_duration_hours) + "h" + text(view, R.id.sleep_duration_minute) + "m "
                + text(view, R.id.sleep_month_day);
    }

    @Test
    public void theDurationRoundsToMinutesAndTheDayReadsTodayYesterdayOrTheDate() {
        // Inflated without a parent, so no activity is needed.
        MonitorResultView view = (MonitorResultView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.sleep_result, null);
        // The expected today and yesterday labels come from the real clock, because the day text
        // is judged against the current date.
        long now = System.currentTimeMillis();
        String todayLabel = RuntimeEnvironment.getApplication().getString(R.string.sleep_today);
        // 27,030,000 ms is 7 h 30 min 30 s, and the half minute rounds up to 31.
        assertEquals("7h31m " + todayLabel, label(view, now, 27_030_000L));
        // A whole number of hours hides the minute field instead of showing 0.
        assertEquals("8hm " + todayLabel, label(view, now, 8 * HOUR));
        // Under an hour, the hour field is hidden instead.
        assertEquals("h45m " + todayLabel, label(view, now, 45 * 60_000L));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = RuntimeEnvironment.getApplication().getString(R.string.sleep_yesterday);
        assertEquals("1hm " + yesterday, label(view, day.getTimeInMillis(), HOUR));

        // This is 401 days before today, which needs the numeric year/month/day form. It has no
        // zero padding, and Calendar counts months from 0, hence the +1.
        day.add(Calendar.DAY_OF_MONTH, -400);
        assertEquals("1hm " + day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/"
                + day.get(Calendar.DAY_OF_MONTH), label(view, day.getTimeInMillis(), HOUR));
    }
}
