/*
 * Draws a circular 12-hour monitoring dial. It shows a grey ring and an inner clock face, a
 * progress arc that begins at the monitoring start time, a round thumb marking that start, four
 * tick marks, and the elapsed time as text in the centre. setStartTime turns a start timestamp
 * into a thumb angle measured from that day's midnight or noon. It then calls setEndTimestamp with
 * the current time, which converts the elapsed milliseconds into a sweep angle plus a flag for
 * runs longer than 12 hours. onSizeChanged sizes every element from the shorter side of the view,
 * and onDraw paints the layers in a fixed order so later layers cover earlier ones.
 */
package com.vivo.healthwidget.sleep.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.RemoteViews

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.vivo.healthwidget.R
import com.vivo.healthwidget.utils.HanYiVarFontUtils
import com.vivo.healthwidget.utils.HealthLog

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.math.cos
import kotlin.math.sin

/**
 * Marks the class so that RemoteViews layout inflation accepts it inside a widget layout.
 */
@RemoteViews.RemoteView
class MonitoringStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    private val pathInterpolator = PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f)

    //颜色值
    private var progressColor: Int = Color.parseColor("#FF6B6BE1")
    /**
     * Fixed red that setColor never changes, used for the full circle drawn once the elapsed time
     * passes 12 hours.
     */
    private val secondProgressColor = Color.parseColor("#FFFF0000")
    private var monitoringGrayBgColor: Int = Color.parseColor("#FFF1F1F5")
    /**
     * Stays 0 only until the constructor's setColor call replaces it with the palette text colour.
     */
    private var monitoringClockTimeTextColor = 0
    private var monitoringClockScaleColor: Int = Color.parseColor("#FFC9CAD3")
    /**
     * Remains null if VectorDrawableCompat.create returns null, in which case drawThumb paints
     * only the plain circle.
     */
    private var thumbDrawable: Drawable? = null

    //数值
    private val monitoringCirclePointLocation = FloatArray(2)
    /**
     * This and the other size fields are set only in initDimension, so they stay 0 until the first
     * onSizeChanged.
     */
    private var monitoringProgressRadius = 0f
    private var monitoringClockRadius = 0f
    private var monitoringClockTimeTextSize = 0f

    //数值：clock scale
    private var monitoringClockScaleHeight = 0f
    private var monitoringClockScaleWidth = 0f

    //数值：thumb and ring
    private var thumbStartAngleDegrees = 0f
    private var ringStrokeWidth = 0f
    private var thumbWidth = 0f
    /**
     * Inset of the thumb icon from each side of the thumb circle.
     */
    private var thumbContentSpacing = 0f


    //数值：progress
    private val mClockRange = 12 * 60 * 60 * 1000L//表盘一圈对应的时长
    /**
     * Degrees of the progress arc, from 0 to 360, drawn clockwise from the thumb.
     */
    private var mProgressSweepAngle = 0f //进度对应的扇形角度
    private var mProgressTime = 0L //进度时长
    private var mStartTimestamp = 0L
    /**
     * Midnight of the start day, plus 12 hours when the start falls in the afternoon; the thumb
     * angle is measured from this instant.
     */
    private var mBaseTimestamp = 0L
    private var mHasSecondProgressFlag = false
    private var mStartTimePMFlag = false


    /**
     * One Paint is shared by every draw step, and attributes carry over between them (strokeCap,
     * typeface, textSize), so each step must set every attribute it relies on.
     */
    private val paint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    init {
        setColor()

    }

    private fun drawClockScale(canvas: Canvas?) {
        //表盘刻度
        canvas?.apply {
            paint.apply {
                style = Paint.Style.STROKE
                strokeCap = Paint.Cap.ROUND
                color = monitoringClockScaleColor
                strokeWidth = monitoringClockScaleWidth
            }

            // The loop rotates the canvas by 6 degrees 60 times, a full turn, and restore() undoes
            // the rotation afterwards.
            save()
            var i = 0
            while (true) {
                var locationY = monitoringCirclePointLocation[1] + monitoringClockRadius
                // i is tested before it is incremented, so ticks are drawn at i = 0, 15, 30 and
                // 45, which puts four ticks at 6, 9, 12 and 3 o'clock. Each tick runs outward from
                // the clock face edge by monitoringClockScaleHeight.
                if (i++ % 15 == 0) {
                    drawLine(
                        monitoringCirclePointLocation[0],
                        locationY,
                        monitoringCirclePointLocation[0], monitoringCirclePointLocation[1] + monitoringClockRadius + monitoringClockScaleHeight, paint
                    )
                }
                rotate(6F, monitoringCirclePointLocation[0], monitoringCirclePointLocation[1])
                if (i > 59) {
                    break
                }
            }
            restore()
        }
    }

    private fun drawClockTimeText(canvas: Canvas?) {
        //表盘显示时间
        paint.apply {
            style = Paint.Style.FILL
            color = monitoringClockTimeTextColor
            typeface = HanYiVarFontUtils.getTypeface(65)
            this.textSize = monitoringClockTimeTextSize
        }

        val timeStr = getTimeText()
        var measureTextWidth = paint.measureText(timeStr)
        // Centres the text horizontally by subtracting half its measured width.
        val x = monitoringCirclePointLocation[0] - measureTextWidth / 2
        // The baseline sits half a text size below the centre, shifted up by a fixed 10 pixels.
        val y = monitoringCirclePointLocation[1] + monitoringClockTimeTextSize / 2 - 10
        canvas?.drawText(timeStr, x, y, paint)
    }

    private fun drawGraphics(canvas: Canvas?) {
        //灰色背景
        paint.apply {
            style = Paint.Style.FILL
            color = monitoringGrayBgColor
        }

        val outsideRingPath = Path().apply {
            addCircle(
                monitoringCirclePointLocation[0],
                monitoringCirclePointLocation[1],
                monitoringProgressRadius,
                Path.Direction.CCW
            )
        }

        val minorRingPath = Path().apply {
            addCircle(
                monitoringCirclePointLocation[0],
                monitoringCirclePointLocation[1],
                monitoringProgressRadius - ringStrokeWidth,
                Path.Direction.CCW
            )
        }
        //运算得到环形区域
        outsideRingPath.op(minorRingPath, Path.Op.DIFFERENCE)

        canvas?.drawPath(outsideRingPath, paint)

        //表盘的灰色背景
        paint.apply {
            color = monitoringGrayBgColor
        }

        val clockPath = Path().apply {
            addCircle(
                monitoringCirclePointLocation[0],
                monitoringCirclePointLocation[1],
                monitoringClockRadius,
                Path.Direction.CCW
            )
        }
        canvas?.drawPath(clockPath, paint)
    }

    private fun drawProgress(canvas: Canvas?) {
        //绘制进度
        val progressRingInnerEdgesRadius = monitoringProgressRadius - ringStrokeWidth / 2
        //如果时间进度超过12小时，额外绘制一个红色的整圈
        if (mHasSecondProgressFlag) {
            // The red full circle is drawn before the arc, so the arc for the remainder beyond 12
            // hours shows on top of it.
            paint.apply {
                color = secondProgressColor
                style = Paint.Style.STROKE
                strokeWidth = ringStrokeWidth
            }

            canvas?.drawCircle(
                monitoringCirclePointLocation[0],
                monitoringCirclePointLocation[1],
                progressRingInnerEdgesRadius,
                paint
            )
        }

        paint.apply {
            color = progressColor
            style = Paint.Style.STROKE
            strokeWidth = ringStrokeWidth
            strokeCap = Paint.Cap.ROUND
        }

        val ovalLeft = monitoringCirclePointLocation[0] - progressRingInnerEdgesRadius
        val ovalTop = monitoringCirclePointLocation[1] - progressRingInnerEdgesRadius
        val ovalRight = monitoringCirclePointLocation[0] + progressRingInnerEdgesRadius
        val ovalBottom = monitoringCirclePointLocation[1] + progressRingInnerEdgesRadius

        // thumbStartAngleDegrees counts clockwise from 12 o'clock, while drawArc counts from 3
        // o'clock. -(360 - θ + 90) equals θ - 90 modulo 360. For example, θ = 90 gives -360, which
        // is 3 o'clock.
        canvas?.drawArc(
            ovalLeft,
            ovalTop,
            ovalRight,
            ovalBottom,
            -(360 - thumbStartAngleDegrees + 90),
            mProgressSweepAngle,
            false,
            paint
        )
    }

    private fun drawThumb(canvas: Canvas?) {
        //绘制滑块和表盘图标
        paint.apply {
            style = Paint.Style.FILL
            color = progressColor
        }

        // The thumb sits on the centre line of the ring, the same radius the arc uses, so it caps
        // the start of the arc.
        val thumbPositionInnerRadius = monitoringProgressRadius - ringStrokeWidth / 2
        val lx: Float
        val ly: Float
        // Each branch computes cx + r·sin θ and cy − r·cos θ quadrant by quadrant, with θ
        // clockwise from 12 o'clock. For example, θ = 135 uses cos 45 and sin 45, which places the
        // thumb at the lower right.
        if (thumbStartAngleDegrees < 90) {
            lx = monitoringCirclePointLocation[0] + thumbPositionInnerRadius * sin(
                Math.toRadians(thumbStartAngleDegrees.toDouble())
            ).toFloat()
            ly = monitoringCirclePointLocation[1] - thumbPositionInnerRadius * cos(
                Math.toRadians(thumbStartAngleDegrees.toDouble())
            ).toFloat()
        } else if (thumbStartAngleDegrees == 90F) {
            lx = monitoringCirclePointLocation[0] + thumbPositionInnerRadius
            ly = monitoringCirclePointLocation[1]
        } else if (thumbStartAngleDegrees > 90 && thumbStartAngleDegrees < 180) {
            lx = monitoringCirclePointLocation[0] + thumbPositionInnerRadius * cos(
                Math.toRadians((thumbStartAngleDegrees - 90).toDouble())
            ).toFloat()
            ly = monitoringCirclePointLocation[1] + thumbPositionInnerRadius * sin(
                Math.toRadians((thumbStartAngleDegrees - 90).toDouble())
            ).toFloat()
        } else if (thumbStartAngleDegrees == 180F) {
            lx = monitoringCirclePointLocation[0]
            ly = monitoringCirclePointLocation[1] + thumbPositionInnerRadius
        } else if (thumbStartAngleDegrees > 180 && thumbStartAngleDegrees < 270) {
            lx = monitoringCirclePointLocation[0] - thumbPositionInnerRadius * cos(
                Math.toRadians((270 - thumbStartAngleDegrees).toDouble())
            ).toFloat()
            ly = monitoringCirclePointLocation[1] + thumbPositionInnerRadius * sin(
                Math.toRadians((270 - thumbStartAngleDegrees).toDouble())
            ).toFloat()
        } else if (thumbStartAngleDegrees == 270f) {
            lx = monitoringCirclePointLocation[0] - thumbPositionInnerRadius
            ly = monitoringCirclePointLocation[1]
        } else if (thumbStartAngleDegrees > 270 && thumbStartAngleDegrees < 360) {
            lx = monitoringCirclePointLocation[0] - thumbPositionInnerRadius * sin(
                Math.toRadians((360 - thumbStartAngleDegrees).toDouble())
            ).toFloat()
            ly = monitoringCirclePointLocation[1] - thumbPositionInnerRadius * cos(
                Math.toRadians((360 - thumbStartAngleDegrees).toDouble())
            ).toFloat()
        } else {
            // Reached for angles of 360 or more, which puts the thumb at 12 o'clock.
            lx = monitoringCirclePointLocation[0]
            ly = monitoringCirclePointLocation[1] - thumbPositionInnerRadius
        }

        canvas?.drawCircle(lx, ly, thumbWidth / 2, paint)

        // Shrinks the icon inside the thumb circle. For example, thumbWidth 35 with spacing 7.5
        // gives bounds about 20 px square.
        thumbDrawable?.let { drawable ->
            drawable.setBounds(
                ((lx - thumbWidth / 2) + thumbContentSpacing).toInt(),
                ((ly - thumbWidth / 2) + thumbContentSpacing).toInt(),
                ((lx + thumbWidth / 2) - thumbContentSpacing).toInt(),
                ((ly + thumbWidth / 2) - thumbContentSpacing).toInt()
            )
            canvas?.let {
                drawable.draw(it)
            }
        }
    }

    private fun getTimeText(): String {
        // Hours are total hours, not wrapped at 12. For example, 5,400,000 ms gives hours 1 and
        // min 30, so the text reads "1h30min". Under an hour the "h" part is omitted, as in
        // "45min".
        val hours = mProgressTime / (60 * 60 * 1000)
        val min = (mProgressTime % (60 * 60 * 1000)) / (60 * 1000)
        HealthLog.logError(TAG, "hours: $hours, min: $min")
        return StringBuilder().run {
            if (hours != 0L) {
                append(hours)
                append("h")
            }
            append(min)
            append("min")
        }.toString()
    }

    private fun initDimension() {
        //只用宽和高中较小的那个值
        HealthLog.logError(TAG, "initDimension--------------------------------")
        // All sizes scale from the shorter side so that the dial fits a non-square view.
        val minValue = if (height < width) height.toFloat() else width.toFloat()

        //各尺寸按与较小边长的比例计算
        ringStrokeWidth = minValue * (10f / 355)
        // The dial is centred horizontally, but its centre y is a fixed fraction of the shorter
        // side, not height / 2. For example, a 355 × 355 view gives ring stroke 10, centre y 165,
        // ring radius 135, face radius 100, tick length 7.5 and width 2.5, and text size 35.
        monitoringCirclePointLocation[0] = width / 2f
        monitoringCirclePointLocation[1] = minValue * (33f / 71)
        monitoringProgressRadius = minValue * (27f / 71)
        monitoringClockRadius = minValue * (20f / 71)
        monitoringClockScaleHeight = minValue * (3f / 142)
        monitoringClockScaleWidth = minValue * (1f / 142)
        monitoringClockTimeTextSize = minValue * (7f / 71)
        // The thumb diameter matches the text size, and the icon inset matches the tick length.
        thumbWidth = monitoringClockTimeTextSize
        thumbContentSpacing = monitoringClockScaleHeight
    }

    private fun setThumbDrawable() {
        // The drawable is created again on every setColor call and tinted with the palette's back
        // colour.
        val tintColor = ColorPanelHelper.getInstance().backColor
        thumbDrawable = VectorDrawableCompat.create(
            resources,
            R.drawable.chart_thumb,
            context.theme
        )?.also { drawable ->
            drawable.setTint(tintColor)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Order matters: backgrounds first, then the arc over the ring, the thumb over the arc's
        // start, the ticks over the face edge, and the text last.
        drawGraphics(canvas)
        drawProgress(canvas)
        drawThumb(canvas)
        drawClockScale(canvas)
        drawClockTimeText(canvas)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        HealthLog.logError(TAG, "startMonitorStateView  onSizeChanged ----width is $width, height is $height")
        // Dimensions are recomputed only here, so a size change always rescales the whole dial.
        initDimension()
    }

    /**
     * 设置颜色
     */
    fun setColor() {
        HealthLog.logError(TAG, "StartMonitoringStateView setColor")
        monitoringGrayBgColor = ColorPanelHelper.getInstance().panelBackgroundColor
        progressColor = ColorPanelHelper.getInstance().accentColor
        monitoringClockTimeTextColor = ColorPanelHelper.getInstance().textColor
        monitoringClockScaleColor = ColorPanelHelper.getInstance().borderColor
        setThumbDrawable()
        invalidate()
    }

    /**
     * 设置结束监测时间
     */
    fun setEndTimestamp(endTimestamp: Long) {
        // An end time earlier than the start is ignored, and the previous progress is kept.
        if (endTimestamp < mStartTimestamp) {
            return
        }

        mProgressTime = endTimestamp - mStartTimestamp
        // Up to 12 hours the sweep is proportional, so 3 hours gives 90 degrees. Exactly 12 hours
        // gives a full 360-degree arc with no red circle.
        if (mProgressTime <= mClockRange) {
            mProgressSweepAngle = (360 * mProgressTime / (mClockRange * 1.0f))
            mHasSecondProgressFlag = false
        } else if (mProgressTime > mClockRange) {
            // Past 12 hours only the remainder is swept. For example, 15 hours gives 90 degrees
            // over the red circle. Beyond 24 hours there is still only one red circle.
            mHasSecondProgressFlag = true
            mProgressSweepAngle = (360 * (mProgressTime % mClockRange) / (mClockRange * 1.0f))
        }
        HealthLog.logInfo(TAG, "startTime: $mStartTimestamp, current mProgressSweepAngle: $mProgressSweepAngle, progress: $mProgressTime")
        // postInvalidate allows this to be called from a thread other than the UI thread.
        postInvalidate()
    }

    /**
     * 设置开始监测时间
     */
    fun setStartTime(startTimestamp: Long) {
        try {
            mStartTimestamp = startTimestamp
            // Calendar and SimpleDateFormat both use the default time zone, so the parsed date is
            // local midnight of the start day.
            var calendar = Calendar.getInstance()
            calendar.setTimeInMillis(mStartTimestamp)
            mStartTimePMFlag = calendar.get(Calendar.AM_PM) == Calendar.PM
            val startTime = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val baseDate = sdf.parse(startTime)
            mBaseTimestamp = baseDate.time + (if (mStartTimePMFlag) mClockRange else 0L)
            // Offset from the base as a fraction of 12 hours, times 360. For example, a 14:30
            // start has a noon base, a 2.5-hour offset and a 75-degree thumb.
            thumbStartAngleDegrees = (mStartTimestamp - mBaseTimestamp) / (mClockRange * 1.0f) * 360
            HealthLog.logError(TAG, "baseDate : $baseDate, startTime: $startTime, baseTimestamp: $mBaseTimestamp, startAngleDegress: $thumbStartAngleDegrees")
            // A zero start leaves the previous progress untouched. Any other start immediately
            // measures progress up to the current time.
            if (startTimestamp != 0L) {
                setEndTimestamp(System.currentTimeMillis())
            }
        } catch (e: ParseException) {
            // On a parse failure, mStartTimestamp and mStartTimePMFlag keep their new values,
            // while the base and the thumb angle keep their old ones.
            HealthLog.logError(TAG, "parse startTime failed, startTimestamp" + startTimestamp + " exception: " + e.message)
        }
        postInvalidate()
    }

    companion object {
        const val TAG = "StartMonitoringStateView"

        const val ANIM_ALPHA_DURATION = 183L
        const val ANIM_DECOR_DELAY = 100L
        const val ANIM_DURATION = 333L
        const val ANIM_DURATION_POINT = 150L
        const val ALPHA_MAX = 255
    }
}
