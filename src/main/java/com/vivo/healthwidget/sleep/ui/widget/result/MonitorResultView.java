/*
 * Shows the result of a sleep monitoring run: a duration in hours and minutes, the day it belongs
 * to, and a chart. Construction inflates the layout, binds the child views and colors them from
 * the shared palette, so the palette should be set first, and setColor must be called again after
 * it changes. inflateData fills the duration and date text and hands the columns to the chart.
 * animShow fades the view in only while setShow(true) is in effect, and the two timestamp helpers
 * map a time to local midnights.
 */
package com.vivo.healthwidget.sleep.ui.widget.result;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.ui.widget.ColorPanelHelper;
import com.vivo.healthwidget.utils.DensityUtils;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 显示睡眠曲线图以及监测结果数据（睡眠时长、日期）
 */

@RemoteViews.RemoteView
public class MonitorResultView extends LinearLayout {

	private static final String TAG = "MonitorResultView";

	private Context mContext;           // 上下文对象

	private TextView mSleepMonthDay;  // 用于展示监测睡眠日期
	private TextView mSleepDurationHours;  // 睡眠小时
	private TextView mSleepDurationHoursUnit;  // 睡眠小时后面带的单位：小时
	private TextView mSleepDurationMinute;  // 睡眠分钟
	private TextView mSleepDurationMinuteUnit;  // 睡眠分钟后面带的单位：分钟
	private SleepChartView mChartView;  // 睡眠曲线图

	private boolean mShowFlag = false;        // 记录当前视图是否显示，只有显示时才执行入场动画


	public MonitorResultView(Context context) {
		this(context, null);
	}

	public MonitorResultView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MonitorResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		HealthLog.logError(TAG, "result view init");
		mContext = context;
		// Inflating with this view as root attaches the layout's children here, and the
		// findViewById calls in initView rely on that.
		LayoutInflater.from(mContext).inflate(R.layout.sleep_monitor_result_view_layout, this);

		initView();
	}

	private void initView() {
		mChartView = findViewById(R.id.chartView);
		mSleepDurationHours = findViewById(R.id.sleep_duration_hours);
		setTextViewDinBoldTypeface(mSleepDurationHours);
		mSleepDurationHoursUnit = findViewById(R.id.sleep_duration_hours_unit);
		mSleepDurationMinute = findViewById(R.id.sleep_duration_minute);
		setTextViewDinBoldTypeface(mSleepDurationMinute);
		mSleepDurationMinuteUnit = findViewById(R.id.sleep_duration_minute_unit);

		mSleepMonthDay = findViewById(R.id.sleep_month_day);
		// The date stays hidden until setTime has a value to show.
		mSleepMonthDay.setVisibility(View.GONE);

		// setColor needs every text view above already bound, so it comes last.
		setColor();
	}

	private void setTextViewDinBoldTypeface(TextView textView) {
		Typeface dinBoldAssetTypeface = TypefaceUtils.getAssetTypeface(getContext(), "font/D-DIN-Bold.otf");
		// If the font asset cannot be loaded, the text view keeps the typeface from its layout.
		if (dinBoldAssetTypeface == null) {
			return;
		}
		textView.setTypeface(dinBoldAssetTypeface);
	}

	// 设置睡眠时长与日期显示
	private void setTime(long timestamp, long duration) {

		// 时间戳与时长都为0时不更新
		if (timestamp == 0 && duration == 0) {
			return;
		}

		// The duration in milliseconds is rounded to whole minutes before it is split: 5,430,000
		// ms is 90.5 minutes, which rounds to 91 and shows as 1 hour 31 minutes, while anything
		// under 30,000 ms rounds to 0 and hides both parts.
		int sleepDurationMin = Math.round((float) duration / 1000 / 60);
		int hours = sleepDurationMin / 60;
		int minute = sleepDurationMin % 60;
		HealthLog.logDebug(TAG, "set monitor resultView timestamp: " + timestamp +
				", duration: " + duration + ", hours: " + hours + ", minute: " + minute);

		// A zero part hides both its number and its unit, so exactly 2 hours shows only "2" with
		// the hours unit.
		if (hours == 0) {
			mSleepDurationHours.setVisibility(View.GONE);
			mSleepDurationHoursUnit.setVisibility(View.GONE);
		} else {
			mSleepDurationHours.setVisibility(View.VISIBLE);
			mSleepDurationHoursUnit.setVisibility(View.VISIBLE);
			mSleepDurationHours.setText(String.valueOf(hours));
		}

		if (minute == 0) {
			mSleepDurationMinute.setVisibility(View.GONE);
			mSleepDurationMinuteUnit.setVisibility(View.GONE);
		} else {
			mSleepDurationMinute.setVisibility(View.VISIBLE);
			mSleepDurationMinuteUnit.setVisibility(View.VISIBLE);
			mSleepDurationMinute.setText(String.valueOf(minute));
		}

		// Today's date is read before the same Calendar is moved to the timestamp, because the
		// comparisons below need both.
		Calendar currentCalendar = Calendar.getInstance();
		int currentYear = currentCalendar.get(Calendar.YEAR);
		// Calendar.MONTH starts at 0, hence the +1 for display and comparison.
		int currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
		int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

		currentCalendar.setTimeInMillis(timestamp);
		int year = currentCalendar.get(Calendar.YEAR);
		int month = currentCalendar.get(Calendar.MONTH) + 1;
		int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
		// The timestamp is yesterday's when the day after it is today, across a month or year end too.
		currentCalendar.add(Calendar.DAY_OF_MONTH, 1);

		String monthDayStr;
		if (currentYear == year &&
				currentMonth == month &&
				currentDay == day) {
			monthDayStr = mContext.getResources().getString(R.string.sleep_today);
		} else if (currentYear == currentCalendar.get(Calendar.YEAR) &&
				currentMonth == currentCalendar.get(Calendar.MONTH) + 1 &&
				currentDay == currentCalendar.get(Calendar.DAY_OF_MONTH)) {
			monthDayStr = mContext.getResources().getString(R.string.sleep_yesterday);
		} else {
			// Other days show month/day, with the year in front only when it differs from the
			// current year.
			if (currentYear == year) {
				monthDayStr = "" + month + "/" + day;
			} else {
				monthDayStr = year + "/" + month + "/" + day;
			}
		}

		mSleepMonthDay.setText(monthDayStr);
		mSleepMonthDay.setVisibility(View.VISIBLE);
	}

	// 入场动画
	public void animShow() {
		// The fade is posted, and the show flag is checked when the runnable runs, so a
		// setShow(false) before then cancels it.
		post(() -> {
			if (!mShowFlag) {
				HealthLog.logError(TAG, "post animShow runnable, but view not show");
				return;
			}
			HealthLog.logError(TAG, "post animShow runnable");
			// Alpha is zeroed before the view becomes visible so it does not flash at full
			// opacity; the fade then waits 167 ms and lasts 183 ms.
			setAlpha(0F);
			setVisibility(View.VISIBLE);
			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F);
			alphaAnim.setStartDelay(167);
			alphaAnim.setDuration(183);
			alphaAnim.start();
			alphaAnim.addListener(new AnimShowListener(this));
		});
	}

	// 按18点划分某一个时间戳所属的区间，18点之后归入次日
	public long getRangeTimestamp(long orgStamp) {
		// Days run from 18:00 to 18:00, so a time after 18:00 is pushed 24 hours forward before
		// midnight is taken. At 20:00, that day's midnight plus 18 hours is 18:00, and 20:00 is
		// later, so 24 hours are added and the result is the next day's midnight. At 10:00, or at
		// exactly 18:00 because the test is strict, the result stays that day's midnight.
		long rangeBefore18 = (long) 18 * 3600 * 1000;
		long rangeAfter18 = (long) 24 * 3600 * 1000;

		long originStartStamp = getStartTimestamp(orgStamp);
		long nowRangeStartStamp = originStartStamp + rangeBefore18;
		if (orgStamp > nowRangeStartStamp) {
			nowRangeStartStamp += rangeAfter18;
		}
		// Taking midnight again after adding a fixed 24 hours keeps the result on a midnight, even
		// on days that are not 24 hours long.
		nowRangeStartStamp = getStartTimestamp(nowRangeStartStamp);

		return nowRangeStartStamp;
	}

	// 根据时间戳获取当天零点时的时间戳
	public long getStartTimestamp(long timeStamp) {
		// Uses the device's default time zone, so the same instant can map to different midnights
		// in different zones.
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(timeStamp);
		currentTime.set(Calendar.HOUR_OF_DAY, 0);
		currentTime.set(Calendar.MINUTE, 0);
		currentTime.set(Calendar.SECOND, 0);
		currentTime.set(Calendar.MILLISECOND, 0);

		return currentTime.getTimeInMillis();
	}

	/**
	 * 更新数据
	 */
	public void inflateData(List<SleepChartView.SleepColumn> dataList, long timestamp, long duration) {
		HealthLog.logError(TAG, "result view ---- inflateData" + dataList);
		// 更新时间
		setTime(timestamp, duration);

		// 更新图表数据
		if (dataList == null) {
			// A null list becomes an empty one so the chart always receives a list, and the date
			// and duration are still updated.
			dataList = new ArrayList<>();
		}
		mChartView.inflateColumnData(dataList);
	}

	/**
	 * 设置颜色
	 */
	public void setColor() {
		HealthLog.logError(TAG, "setColor ----mSleepDurationHours-- " + ColorPanelHelper.getInstance().getDarkTextColor());
		// Colors are read from the palette when this runs, so they reflect only what setColors
		// stored before the call.
		mSleepDurationHours.setTextColor(ColorPanelHelper.getInstance().getDarkTextColor());
		mSleepDurationHoursUnit.setTextColor(ColorPanelHelper.getInstance().getDarkTextColor());
		mSleepDurationMinute.setTextColor(ColorPanelHelper.getInstance().getDarkTextColor());
		mSleepDurationMinuteUnit.setTextColor(ColorPanelHelper.getInstance().getDarkTextColor());
		mSleepMonthDay.setTextColor(ColorPanelHelper.getInstance().getMainColor());
		GradientDrawable gradientDrawable = new GradientDrawable();   // 创建drawable
		gradientDrawable.setCornerRadius(DensityUtils.INSTANCE.dpToPx(mContext, 1)); // 设置圆角弧度
		gradientDrawable.setColor(ColorPanelHelper.getInstance().getLightGrayColor());
		mSleepMonthDay.setBackground(gradientDrawable);

		// Asks the chart to redraw along with the recolored text.
		mChartView.invalidate();
	}

	/**
	 * 记录当前显示状态
	 */
	public void setShow(boolean state) {
		// Only the flag is stored; animShow reads it when its posted task runs.
		mShowFlag = state;
	}

}
