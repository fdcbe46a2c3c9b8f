/*
 * Draws a sleep-duration dial made of several parts: a ring with an arc that starts at the sleep
 * start time on a 12-hour face and sweeps the elapsed time, a dot at the start, an inner clock
 * face with ticks, the elapsed time as text, and an optional handle bar. setStartTime turns the
 * start timestamp into an angle within its half-day. setEndTimestamp turns the span from that
 * start into a sweep and flags a second lap past 12 hours so the ring changes color; both request
 * a redraw. setEndTimestamp reads mStartTimestamp, so setStartTime has to be called first. Sizes
 * come from dp defaults that layout attributes can override, and the minimum size derived from
 * them drives onMeasure.
 */
package com.vivo.healthwidget.sleep.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.utils.SettingUtils;
import com.vivo.healthwidget.utils.DensityUtils;
import com.vivo.healthwidget.utils.HanYiVarFontUtils;
import com.vivo.healthwidget.utils.HealthLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MonitoringView extends View implements HandleCallback {
    private static final String TAG = "SleepMonitoringView";
    private Context mContext;

    /***
     * 正常情况下，圆上的指针旋转一圈为12小时
     */
    private long mClockRange = 12 * 60 * 60 * 1000;

    /**
     * mPaint is shared by every drawing step, and each step sets only the color, style and widths
     * it needs, so the order of calls in onDraw decides what each step inherits from the one
     * before.
     */
    private Paint mPaint, mHandlePaint;

    @ColorInt
    private int mCircleBackgroundColor;
    @ColorInt
    private int mCircleProgressColor;
    @ColorInt
    private int mSecondProgressColor;      // 入睡时间超过12时，代表显示第二圈的颜色
    @Px
    private float mCircleRadius;
    @Px
    private float mCircleStrokeWidth;

    @ColorInt
    private int mClockColor;
    @ColorInt
    private int mTimeTextColor;
    @Px
    private int mTimeTextSize;

    @ColorInt
    private int mHandleColor;    //手势Handle颜色
    @Px
    private float mHandleHeight;    //Handle高度
    @Px
    private float mHandleWidth;     //Handle宽度
    @Px
    private float mHandleRound;     //Handle圆角
    @Px
    private float mHandleSideMargin;    //Handle距离底部间距

    /**
     * Major ticks are mClockScaleMax long and mClockScaleMaxWidth thick; minor ticks end
     * mClockScaleMin beyond the clock face.
     */
    @Px
    private float mClockRadius, mClockScaleMaxWidth, mClockScaleMax, mClockScaleMin, mClockScaleMinWidth;
    /**
     * Used only in the simple style, where it fixes the ring's distance from the top of the view.
     */
    @Px
    private float offsetTop;

    /**
     * The thumb circle's diameter, and the inset of the start icon inside that circle on each
     * side.
     */
    @Px
    private float mThumbWidth, mThumbContentSpacing;

    private Drawable mStartThumbDrawable;

    /***
     * 夜间模式flag
     */
    private boolean isDark;
    @ColorInt
    private int mDarkColor;    //夜间模式下的背景色

    /***
     * true时：样式简洁
     */
    private boolean mClockScaleStyleSimpleFlag = false;

    private boolean mHasHandleFlag = false;    // 默认不显示手势Handle

    /**
     * The mMinimum values are set once in init; the mView values are set in onMeasure and position
     * everything in onDraw.
     */
    private int mMinimumHeight;
    private int mMinimumWidth;
    private int mViewWidth;
    private int mViewHeight;

    private long mStartTimestamp;  // 入睡时间
    private long mBaseTimestamp;   // startTime当天零点时间（若为pm，则+12h）
    private long mProgressTime;    // （当前时间-开始时间）的值
    /**
     * Measured clockwise from 12 o'clock, from 0 up to below 360 for a start within its half-day.
     */
    private float mStartAngleDegrees;
    /**
     * At most 360; on a second lap it holds only the remainder past 12 hours.
     */
    private float mProgressSweepAngle;
    private boolean mStartTimePMFlag = false; // pm时，圆上时钟从空白到12点处于同一时刻

    // mProgressTime > mClockRange认为进行圆上指针进行到第二圈
    private boolean mHasSecondProgressFlag;

    public MonitoringView(Context context) {
        this(context, null);
    }

    public MonitoringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonitoringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Set first, since initHandle reads mContext.
        mContext = context;

        initHandle(mContext);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 默认
        mCircleRadius = DensityUtils.INSTANCE.dpToPx(mContext, 54);
        mCircleStrokeWidth = DensityUtils.INSTANCE.dpToPx(mContext, 4);
        mCircleBackgroundColor = 0xFFF1F1F5;
        mCircleProgressColor = 0xFF6B6BE1;
        mSecondProgressColor = 0xFFFF0000;

        mStartThumbDrawable = tintDrawable(context, ContextCompat.getDrawable(context, R.drawable.note_dot));
        mThumbWidth = DensityUtils.INSTANCE.dpToPx(context, 30);
        mThumbContentSpacing = DensityUtils.INSTANCE.dpToPx(context, 7);

        offsetTop = DensityUtils.INSTANCE.dpToPx(mContext, 10);

        mDarkColor = 0xFF181818; // 夜间模式背景色
        mClockColor = 0xFFF1F1F5;
        mClockRadius = DensityUtils.INSTANCE.dpToPx(mContext, 40F);
        mClockScaleMax = DensityUtils.INSTANCE.dpToPx(mContext, 6);
        mClockScaleMaxWidth = DensityUtils.INSTANCE.dpToPx(mContext, 2);
        mClockScaleMin = DensityUtils.INSTANCE.dpToPx(mContext, 4);
        mClockScaleMinWidth = DensityUtils.INSTANCE.dpToPx(mContext, 1);

        mTimeTextColor = 0xFF343434;
        mTimeTextSize = DensityUtils.INSTANCE.spToPx(mContext, 16);

        // Each getter below falls back to the value set above, so an attribute overrides only what
        // the layout actually supplies.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SleepMonitoringView);

        mCircleRadius = typedArray.getDimension(R.styleable.SleepMonitoringView_circleRadius, mCircleRadius);
        mCircleStrokeWidth = typedArray.getDimension(R.styleable.SleepMonitoringView_circleStrokeWidth, mCircleStrokeWidth);
        mClockRadius = typedArray.getDimension(R.styleable.SleepMonitoringView_clockRadius, mClockRadius);
        mTimeTextSize = typedArray.getDimensionPixelSize(R.styleable.SleepMonitoringView_timeTextSize, mTimeTextSize);

        mClockScaleStyleSimpleFlag = typedArray.getBoolean(R.styleable.SleepMonitoringView_clockScaleStyleSimple, false);
        // The simple style shrinks the major ticks and the thumb before the minimum size is
        // computed, so the thumb adds 15 dp there instead of 30 dp.
        if (mClockScaleStyleSimpleFlag) {
            mClockScaleMax = DensityUtils.INSTANCE.dpToPx(mContext, 3);
            mClockScaleMaxWidth = DensityUtils.INSTANCE.dpToPx(mContext, 1);
            mThumbWidth = DensityUtils.INSTANCE.dpToPx(context, 15);
            mThumbContentSpacing = DensityUtils.INSTANCE.dpToPx(context, 3);
        }

        mHasHandleFlag = typedArray.getBoolean(R.styleable.SleepMonitoringView_hasHandle, false);

        typedArray.recycle();


        // Each += truncates to int. The thumb sits on the circle and can stand out by half its
        // width on either side. For example, at density 3 with defaults: 2*(162+12)=348, plus 90,
        // gives 438 px.
        mMinimumHeight = 0;
        mMinimumHeight += 2 * (mCircleRadius + mCircleStrokeWidth);
        mMinimumHeight += mThumbWidth;

        mMinimumWidth = 0;
        mMinimumWidth += 2 * (mCircleRadius + mCircleStrokeWidth);
        mMinimumWidth += mThumbWidth;

        // Read only here, so a later night mode change does not reach an existing view.
        isDark = isDarkStyle(mContext);
    }

    private void initHandle(Context context) {
        mHandleHeight = DensityUtils.INSTANCE.dpToPx(mContext, 2);
        mHandleWidth = DensityUtils.INSTANCE.dpToPx(mContext, 16);
        // A corner radius of half the height makes both ends fully round.
        mHandleRound = mHandleHeight / 2;
        mHandleColor = ContextCompat.getColor(context, R.color.sleep_scroll_bar_handle_fg);
        mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandlePaint.setColor(mHandleColor);
        mHandleSideMargin = DensityUtils.INSTANCE.dpToPx(mContext, 7);
    }

    /** 判断是否为夜间模式
     */
    private boolean isDarkStyle(Context context) {
        return SettingUtils.isNightModeOn(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = measureWidth(mMinimumWidth, widthMeasureSpec);
        mViewHeight = measureHeight(mMinimumHeight, heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /**
     * EXACTLY takes the spec size, UNSPECIFIED takes the larger of the minimum and the spec size,
     * and AT_MOST takes the minimum as it is; measureHeight follows the same rules.
     */
    private int measureWidth(int minimumWidth, int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(minimumWidth, specSize);
                break;
            case MeasureSpec.AT_MOST:
                result = minimumWidth;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private int measureHeight(int minimumHeight, int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(minimumHeight, specSize);
                break;
            case MeasureSpec.AT_MOST:
                result = minimumHeight;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division truncates the center to a whole pixel; for example, a width of 439 px
        // gives 219.
        float startX = mViewWidth / 2;
        float startY = mViewHeight / 2;
        // The simple style anchors the dial to the top instead of the vertical center.
        if (mClockScaleStyleSimpleFlag) {
            // 从上而下: 控件top offest + 圆半径 + 圆边框宽度
            startY = offsetTop + mCircleRadius + mCircleStrokeWidth;
        }

        // 时钟背景刻度圆环
        mPaint.setStrokeWidth(mCircleStrokeWidth);
        if (isDark) {
            // Past 12 hours the whole ring takes the second-lap color, so the arc reads as the
            // current lap drawn over a full first one.
            mPaint.setColor(mHasSecondProgressFlag ? mSecondProgressColor : mDarkColor);
        } else {
            mPaint.setColor(mHasSecondProgressFlag ? mSecondProgressColor : mCircleBackgroundColor);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        // 时钟背景
        canvas.drawCircle(startX, startY, mCircleRadius, mPaint);

        // 时长进度入睡进度条
        mPaint.setColor(mCircleProgressColor);
        // Round caps extend each end of the arc by half the stroke width.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Canvas angles run clockwise from 3 o'clock. mStartAngleDegrees counts from 12 o'clock,
        // so a-450 is the same as a-90. For example, 90° (3 o'clock) maps to -360, which is 3
        // o'clock.
        canvas.drawArc(startX - mCircleRadius, startY - mCircleRadius, startX + mCircleRadius,
                startY + mCircleRadius, -(360 - mStartAngleDegrees + 90), mProgressSweepAngle, false, mPaint);

        //入睡点图标
        drawThumb(canvas, startX, startY);

        // 时钟
        drawClock(canvas, startX, startY);

        // 时间戳
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTimeTextColor);
        mPaint.setTextSize(mTimeTextSize);
        mPaint.setTypeface(HanYiVarFontUtils.getTypeface(65));
        String progressTimeTexts = getTimeText();
        float tw = mPaint.measureText(progressTimeTexts);
        // drawText positions the baseline, so adding half the text size puts the glyphs roughly
        // across the center; the measured width centers the text horizontally.
        canvas.drawText(progressTimeTexts, startX - tw / 2, startY + mTimeTextSize / 2 - 10, mPaint);

        //handle
        drawHandle(canvas);
    }

    private void drawHandle(Canvas canvas) {
        if(!mHasHandleFlag){
            return;
        }
        // The pill is centered horizontally with its bottom mHandleSideMargin above the view's
        // bottom. At density 3 in a 438 px view it spans 195 to 243 across and 411 to 417 down.
        canvas.drawRoundRect((mViewWidth - mHandleWidth) / 2, mViewHeight - mHandleSideMargin - mHandleHeight, (mViewWidth + mHandleWidth) / 2, mViewHeight - mHandleSideMargin, mHandleRound, mHandleRound, mHandlePaint);
    }

    /**
     * 入睡点
     */
    private void drawThumb(Canvas canvas, float startX, float startY) {
        mPaint.setColor(mCircleProgressColor);
        mPaint.setStyle(Paint.Style.FILL);
        float posX = startX;
        float posY = startY;

        // Each branch works out x = cx + r·sin(a) and y = cy − r·cos(a) for its quadrant. For
        // example, 135° gives r·cos45° to the right and r·sin45° down, and 180° lands straight
        // below the center.
        if (mStartAngleDegrees < 90) {
            // 0-90度
            posX += mCircleRadius * (float) Math.sin(Math.toRadians(mStartAngleDegrees));
            posY -= mCircleRadius * (float) Math.cos(Math.toRadians(mStartAngleDegrees));
        } else if (mStartAngleDegrees == 90) {
            posX += mCircleRadius;
        } else if (mStartAngleDegrees > 90 && mStartAngleDegrees < 180) {
            // 90-180度
            posX += mCircleRadius * (float) Math.cos(Math.toRadians(mStartAngleDegrees - 90));
            posY += mCircleRadius * (float) Math.sin(Math.toRadians(mStartAngleDegrees - 90));
        } else if (mStartAngleDegrees == 180) {
            posY += mCircleRadius;
        } else if (mStartAngleDegrees > 180 && mStartAngleDegrees < 270) {
            // 180-270度
            posX -= mCircleRadius * (float) Math.cos(Math.toRadians(270 - mStartAngleDegrees));
            posY += mCircleRadius * (float) Math.sin(Math.toRadians(270 - mStartAngleDegrees));
        } else if (mStartAngleDegrees == 270) {
            posX -= mCircleRadius;
        } else if (mStartAngleDegrees > 270 && mStartAngleDegrees < 360) {
            // 270-360度
            posX -= mCircleRadius * (float) Math.sin(Math.toRadians(360 - mStartAngleDegrees));
            posY -= mCircleRadius * (float) Math.cos(Math.toRadians(360 - mStartAngleDegrees));
        } else {
            // 其余角度按0度处理
            posY -= mCircleRadius;
        }
        // The thumb is centered on the ring's stroke line, with a radius of half the thumb width.
        canvas.drawCircle(posX, posY, mThumbWidth / 2, mPaint);

        // The icon is inset by the spacing on every side; at density 3 with the defaults, that
        // gives 90 − 2·21 = 48 px square, give or take int truncation.
        int left = (int) (posX - mThumbWidth / 2 + mThumbContentSpacing);
        int top = (int) (posY - mThumbWidth / 2 + mThumbContentSpacing);
        int right = (int) (posX + mThumbWidth / 2 - mThumbContentSpacing);
        int bottom = (int) (posY + mThumbWidth / 2 - mThumbContentSpacing);
        mStartThumbDrawable.setBounds(left, top, right, bottom);
        mStartThumbDrawable.draw(canvas);
    }

    /**
     * 绘制圆形时钟
     */
    private void drawClock(@NonNull Canvas canvas, float startX, float startY) {
        mPaint.setStyle(Paint.Style.FILL);
        if (isDark) {
            mPaint.setColor(mDarkColor);
        } else {
            mPaint.setColor(mClockColor);
        }
        canvas.drawCircle(startX, startY, mClockRadius, mPaint);
        // Save and restore undo the 120 rotations made in drawClockScale, so later drawing uses
        // the unrotated canvas.
        canvas.save();
        drawClockScale(canvas, startX, startY);
        canvas.restore();
    }

    /**
     * 绘制时钟刻度
     */
    private void drawClockScale(Canvas canvas, float startX, float startY) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFFC9CAD3);
        // 120 ticks 3° apart cover the full circle. Drawing starts straight below the center, so
        // the major ticks at i = 0, 30, 60 and 90 fall at the 6, 9, 12 and 3 positions.
        for (int i = 0; i < 120; i++) {
            if (i % 30 == 0) {
                if(isDark){
                    mPaint.setColor(0xFF3D3D3D);
                }
                mPaint.setStrokeWidth(mClockScaleMaxWidth);
                // Ticks run outward from the edge of the clock face.
                canvas.drawLine(startX, startY + mClockRadius, startX, startY + mClockRadius + mClockScaleMax, mPaint);
            } else {
                // The simple style draws only the four major ticks.
                if (!mClockScaleStyleSimpleFlag) {
                    if (isDark) {
                        mPaint.setColor(mDarkColor);
                    }
                    mPaint.setStrokeWidth(mClockScaleMinWidth);
                    // Minor ticks start 4 px beyond the face rather than at its edge, so they are
                    // shorter than mClockScaleMin.
                    canvas.drawLine(startX, startY + mClockRadius + 4.0F, startX,
                            startY + mClockRadius + mClockScaleMin, mPaint);
                }
            }
            // Rotating after each tick lets every tick be drawn with the same vertical line.
            canvas.rotate(3, startX, startY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /*** -------------------- public method ----------------------***/

    public void setStartTime(long startTimestamp) {
        try {
            mStartTimestamp = startTimestamp;
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(mStartTimestamp);
            // Afternoon starts are measured from noon and morning starts from midnight, which
            // keeps the angle within one 12-hour face.
            mStartTimePMFlag = mCalendar.get(Calendar.AM_PM) == Calendar.PM;
            String startTime = "" + mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.DAY_OF_MONTH);
            // Formatting the date and parsing it back in the default time zone gives that day's
            // midnight.
            Date baseDate = new SimpleDateFormat("yyyy-MM-dd").parse(startTime);
            mBaseTimestamp = baseDate.getTime() + (mStartTimePMFlag ? mClockRange : 0);
            // For example, a start at 23:30 is PM, so the base is noon and the angle is 11.5 h /
            // 12 h × 360 = 345°; a start at 01:00 gives 30°.
            mStartAngleDegrees = ((mStartTimestamp - mBaseTimestamp) / (mClockRange * 1.0f)) * 360;
            HealthLog.logError(TAG, "baseDate : " + baseDate + ", startTime: " + startTime + ", baseTimestamp: " + mBaseTimestamp + ", startAngleDegress: " + mStartAngleDegrees);
        } catch (ParseException e) {
            // By this point mStartTimestamp is already updated, but the base and the angle keep
            // their previous values.
            HealthLog.logError(TAG, "parse startTime failed, startTimestamp" + mStartTimestamp + " exception: " + e.getMessage());
        }
        postInvalidate();
    }

    public void setEndTimestamp(long endTimestamp) {
        // An end before the start leaves the previous progress in place.
        if (endTimestamp < mStartTimestamp) {
            return;
        }
        mProgressTime = endTimestamp - mStartTimestamp;
        if (mProgressTime <= mClockRange) {
            // Exactly 12 hours still counts as the first lap, with a full 360° sweep; 8 hours
            // gives 240°.
            mProgressSweepAngle = (mProgressTime * 360) / (mClockRange * 1.0f);
            mHasSecondProgressFlag = false;
        } else if (mProgressTime > mClockRange) {
            // 入睡时间已超过12小时，指针处于第二圈
            mHasSecondProgressFlag = true;
            // Only the part past 12 hours is swept: 13 h gives a 30° arc over the recolored ring,
            // and 24 h gives 0°.
            mProgressSweepAngle = ((mProgressTime % mClockRange) * 360) / (mClockRange * 1.0f);
        }
        HealthLog.logInfo(TAG, "startTime: " + mStartTimestamp + ", current mProgressSweepAngle: " + mProgressSweepAngle + ", progress: " + mProgressTime);
        postInvalidate();
    }

    /**
     * 返回时间text 如：6h20min
     */
    private String getTimeText() {
        // Whole hours and leftover minutes are shown and seconds are dropped, so 6 h 20 min 40 s
        // gives "6h20min", 20 min gives "20min" and 13 h 5 min gives "13h5min".
        long hours = mProgressTime / (3600 * 1000);
        long min = ((mProgressTime % (3600 * 1000)) / (60 * 1000));
        HealthLog.logError(TAG, "hours: " + hours + ", min: " + min);
        StringBuilder sb = new StringBuilder();
        if (hours != 0) {
            sb.append(hours).append("h");
        }
        sb.append(min).append("min");
        return sb.toString();
    }


    public Drawable tintDrawable(Context context, Drawable drawable) {
        // Wrapping lets DrawableCompat apply the color state list as the drawable's tint.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, ContextCompat.getColorStateList(context, R.color.thumb_stroke_tint));
        return wrappedDrawable;
    }

    @Override
    public void setHandle(boolean isHandle) {
        // Skips the redraw when the value has not changed.
        if(mHasHandleFlag == isHandle){
            return;
        }
        mHasHandleFlag = isHandle;
        postInvalidate();
    }
}
