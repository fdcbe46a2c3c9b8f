/*
 * Draws a sleep widget's start state and its monitoring clock on a Canvas, and animates from one
 * to the other. onSizeChanged works out every start and monitoring size from the smaller side of
 * the view. setColor loads colours from ColorPanelHelper, and both of them rebuild an AnimatorSet
 * whose animators write the draw* fields that onDraw reads. changeToMonitoringView starts that set
 * after layout; changeToStartView snaps the draw* fields back and rebuilds the set. setStartTime
 * fixes the thumb angle on a 12-hour dial, and setEndTimestamp turns elapsed time into the
 * progress arc and the hours/minutes label.
 */
package com.vivo.healthwidget.sleep.ui.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.RemoteViews
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.vivo.healthwidget.R
import com.vivo.healthwidget.utils.DensityUtils
import com.vivo.healthwidget.utils.HanYiVarFontUtils
import com.vivo.healthwidget.utils.HealthLog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.sin

/**
 * 开始监测/监测中状态的view
 */
@RemoteViews.RemoteView
class StartMonitoringStateView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Durations are in milliseconds. Radii and colours run for ANIM_DURATION, centres move for
     * ANIM_DURATION_POINT and fades run for ANIM_ALPHA_DURATION, so the centres arrive well before
     * the sizes finish.
     */
    companion object {
        const val TAG = "StartMonitoringStateView"

        /**
         * Full Paint alpha, used as the visible end of both fade animators.
         */
        const val ALPHA_MAX = 255
        const val ANIM_DURATION = 333L
        const val ANIM_DURATION_POINT = 150L
        const val ANIM_ALPHA_DURATION = 183L

        /**
         * Delays the fade-in of the thumb, scale ticks and time text, so that fade ends at 100 +
         * 183 = 283 ms, still inside the 333 ms size animation.
         */
        const val ANIM_DECOR_DELAY = 100L
    }

    /**
     * 切换到监测界面的动画集合
     */
    private var animatorSet = AnimatorSet()

    /**
     * 插值器是控制属性变化的速度
     */
    private val pathInterpolator = PathInterpolator(0.25f, 0.1f, 0.25f, 1f)

    /**
     * 用yyyy-MM-dd格式解析出来的时间戳
     */
    private var mBaseTimestamp: Long = 0

    /**
     * 入睡时间显示Pm标识 true-下午,false-上午
     */
    private var mStartTimePMFlag = false

    /**
     * 绘制 监测view的 滑块、时钟刻度、时钟文字 的标识，动画开始时置为true
     */
    private var drawMonitoringFlag: Boolean = false

    /**
     * 绘制进度条的标识，动画结束后置为true，动画开始时置为false
     */
    private var drawMonitoringProgressFlag: Boolean = false

    /**
     * 开始监测的时间戳
     */
    private var mStartTimestamp: Long = 0

    /**
     * 已监测的时长（毫秒）
     */
    private var mProgressTime: Long = 0

    /**
     * 已监测时长超过一圈的标识
     */
    private var mHasSecondProgressFlag: Boolean = false

    /**
     * 进度条的扫过角度
     */
    private var mProgressSweepAngle: Float = 0f

    /**
     * 整个时钟时间范围，12h
     */
    private val mClockRange: Long = 43200000L

    /**
     * 画笔
     */
    private val paint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    /**
     * 进度条颜色
     */
    private var progressColor = Color.parseColor("#FF6B6BE1")

    /**
     * 第二圈进度条颜色
     */
    private val secondProgressColor = Color.parseColor("#FFFF0000")

    /**
     * 圆环和时钟重叠颜色
     */
    private var overlapRingColor = Color.parseColor("#FF3D3D9F")

    /**
     * 圆环初始化半径
     */
    private var startRingRadius: Float = 0f

    /**
     * 圆环初始化圆心位置
     */
    private val startRingPointLocation = FloatArray(2)

    /**
     * 初始化圆环颜色
     */
    private var startRingColor = progressColor

    /**
     * 圆形背景的初始化半径
     */
    private var startCircleRadius: Float = 0f

    /**
     * 圆形背景的初始化位置
     */
    private val startCirclePointLocation = FloatArray(2)

    /**
     * 圆形背景的初始化颜色
     */
    private var startCircleColor = Color.parseColor("#FF6F88FC")

    /**
     * 监测后的背景色
     */
    private var monitoringGrayBgColor = Color.parseColor("#FFF1F1F5")

    /**
     * 手动监测view后圆环圆心位置
     */
    private val monitoringCirclePointLocation = FloatArray(2)

    /**
     * 监测view后的圆环半径
     */
    private var monitoringProgressRadius: Float = 0f

    /**
     * 手动监测view后的圆形半径
     */
    private var monitoringClockRadius: Float = 0f

    /**
     * 时钟刻度线颜色
     */
    private var monitoringClockScaleColor = Color.parseColor("#FFC9CAD3")

    /**
     * 时钟刻度线的高度
     */
    private var monitoringClockScaleHeight: Float = 0f

    /**
     * 时钟刻度线的宽度
     */
    private var monitoringClockScaleWidth: Float = 0f

    /**
     * 时钟刻度线的透明度
     */
    private var monitoringClockScaleAlpha: Int = 0

    /**
     * 监测界面时钟时间字体大小
     */
    private var monitoringClockTimeTextSize: Float = 0f

    /**
     * 监测界面时钟时间字体颜色
     */
    private var monitoringClockTimeTextColor: Int = 0

    /**
     * 开始监测文案
     */
    private val startMonitorText: String = resources.getString(R.string.sleep_start_monitor)

    /**
     * 要绘制的圆环颜色
     */
    private var drawRingColor = progressColor

    /**
     * 要绘制的重叠区域颜色
     */
    private var drawOverlapRingColor = overlapRingColor

    /**
     * 要绘制的圆环半径
     */
    private var drawRingRadius: Float = 0f

    /**
     * 要绘制的圆环的圆心位置
     */
    private val drawRingPointLocation = FloatArray(2)

    /**
     * 要绘制的圆形半径
     */
    private var drawCircleRadius: Float = 0f

    /**
     * 要绘制的圆形的圆心位置
     */
    private val drawCirclePointLocation = FloatArray(2)

    /**
     * 要绘制的圆形颜色
     */
    private var drawCircleColor = startCircleColor

    /**
     * 圆环上滑块的起始角度，=（[mStartTimestamp] - [mBaseTimestamp]）/ [mClockRange] * 360
     */
    private var thumbStartAngleDegrees: Float = 0f

    /**
     * 圆环线条的宽度
     */
    private var ringStrokeWidth: Float = 0f

    /**
     * 开始监测文案的绘制位置
     */
    private val startMonitorTextLocation = FloatArray(2)

    /**
     * 开始监测文案字体大小
     */
    private var startMonitorTextSize = 0f
    /**
     * 开始监测文案字体颜色
     */
    private var startMonitorTextColor = 0

    /**
     * 开始监测文案透明度 0-255
     */
    private var startMonitorTextAlpha = 255

    /**
     * thumb的宽高
     */
    private var thumbWidth = 0f

    /**
     * thumb的内间距
     */
    private var thumbContentSpacing = 0f

    /**
     * thumb的透明度，控制渐显效果
     */
    private var thumbAlpha = 0

    /**
     * thumb的绘制Drawable
     */
    private var thumbDrawable: Drawable? = null

    /**
     * setColor runs here, before the initializers of properties declared below this block. Any
     * field it writes must be declared above it, or a later initializer overwrites the value.
     * monitoringViewFlag is only read here and is still false.
     */
    init {
        // The listener drives the two draw flags: start shows the thumb, scale and time text, and
        // end adds the progress arc. initAnimator copies it onto each new set, so every rebuilt
        // set keeps it.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator?) {}

            // Runs when the set finishes, and also after cancel() or end() on a started set, as
            // Android does. So end() in changeToMonitoringView makes the arc appear at once.
            override fun onAnimationEnd(animator: Animator?) {
                drawMonitoringProgressFlag = true
                HealthLog.logError(TAG, "onAnimationEnd ------------")
            }

            override fun onAnimationCancel(animator: Animator?) {
                HealthLog.logError(TAG, "onAnimationCancel ------------")

            }

            // Each start hides the progress arc again, so the arc is drawn at the monitoring
            // centre only once the ring has finished moving there.
            override fun onAnimationStart(animator: Animator?) {
                drawMonitoringFlag = true
                drawMonitoringProgressFlag = false
                HealthLog.logError(TAG, "onAnimationStart ------------")
            }

        })
        // The animators built by this call hold zero sizes until onSizeChanged computes dimensions
        // and rebuilds them.
        setColor()
    }

    /**
     * 绘制刻度线
     */
    private fun drawClockScale(canvas: Canvas?) {
        // The paint is shared with every other draw method, so style, cap, colour, alpha and width
        // are all set here before use. Colour comes before alpha because setting a colour also
        // replaces the alpha.
        canvas?.let {
            paint.apply {
                this.style = Paint.Style.STROKE
                this.strokeCap = Paint.Cap.ROUND
                color = monitoringClockScaleColor
                alpha = monitoringClockScaleAlpha
                strokeWidth = monitoringClockScaleWidth
            }
            // save/restore undoes the sixty 6-degree rotations, 360 degrees in total, so later
            // draws use an unrotated canvas.
            canvas.save()
            var index = 0
            do {
                // A tick is drawn only when the index before the increment is 0, 15, 30 or 45.
                // That gives four ticks 90 degrees apart, starting at the bottom of the clock and
                // pointing outward from its edge.
                if (index++ % 15 == 0) {
                    canvas.drawLine(
                            drawCirclePointLocation[0],
                            drawCirclePointLocation[1] + drawCircleRadius,
                            drawCirclePointLocation[0],
                            drawCirclePointLocation[1] + drawCircleRadius + monitoringClockScaleHeight,
                            paint
                    )
                }
                // The rotation happens on every pass, drawn or not, so the fifteen skipped steps
                // add up to exactly 90 degrees between ticks.
                canvas.rotate(6f, drawCirclePointLocation[0], drawCirclePointLocation[1])
            } while (index <= 59)
            canvas.restore()
        }
    }

    /**
     * 监控界面的 时钟上面的文字 的透明度
     */
    private var monitoringClockTimeTextAlpha: Int = 0

    /**
     * 绘制监控界面的 时钟上面的文字 XXhXXmin
     */
    private fun drawClockTimeText(canvas: Canvas?) {
        // Colour is set before alpha because Paint's colour setter also replaces alpha. The fade
        // animators change only monitoringClockTimeTextAlpha.
        paint.apply {
            style = Paint.Style.FILL
            color = monitoringClockTimeTextColor
            typeface = HanYiVarFontUtils.getTypeface(65)
            textSize = monitoringClockTimeTextSize
            alpha = monitoringClockTimeTextAlpha
        }
        val timeText = getTimeText()
        val textWidth = paint.measureText(timeText)
        // The label is centred horizontally on the clock centre by subtracting half its measured
        // width. Its baseline sits half a text size below the centre, raised by a fixed 10 px.
        val startX = drawCirclePointLocation[0] - textWidth / 2
        val startY = drawCirclePointLocation[1] + monitoringClockTimeTextSize / 2 - 10
        canvas?.drawText(timeText, startX, startY, paint)
    }

    /**
     * 绘制圆环和时钟界面
     */
    private fun drawGraphics(canvas: Canvas?) {
        // The ring is a filled annulus, the outer circle minus an inner circle one stroke width
        // smaller. It is built with Path.op so that the same path can later be intersected with
        // the background circle.
        paint.style = Paint.Style.FILL
        paint.color = drawRingColor
        val ringPath = Path()
        //绘制圆环
        ringPath.addCircle(
                drawRingPointLocation[0],
                drawRingPointLocation[1],
                drawRingRadius,
                Path.Direction.CCW
        )
        //绘制圆环的内边界
        val spacePath = Path()
        spacePath.addCircle(
                drawRingPointLocation[0],
                drawRingPointLocation[1],
                drawRingRadius - ringStrokeWidth,
                Path.Direction.CCW
        )

        // 圆环绘制
        ringPath.op(spacePath, Path.Op.DIFFERENCE)
        canvas?.drawPath(ringPath, paint)

        // 背景圆绘制
        paint.color = drawCircleColor
        // The background circle is drawn over the ring. Then the area where the two overlap is
        // filled again in drawOverlapRingColor, so the overlap shows its own colour.
        val circlePath = Path()
        circlePath.addCircle(
                drawCirclePointLocation[0],
                drawCirclePointLocation[1],
                drawCircleRadius,
                Path.Direction.CCW
        )
        canvas?.drawPath(circlePath, paint)

        // 叠加部分绘制
        paint.color = drawOverlapRingColor
        // Path(circlePath) copies the circle, so op() changes the copy and circlePath stays as
        // drawn. INTERSECT keeps only the area inside both the circle and the annulus.
        val overlapPath = Path(circlePath)
        overlapPath.op(ringPath, Path.Op.INTERSECT)
        canvas?.drawPath(overlapPath, paint)
    }

    /**
     * 绘制监测进度条
     */
    private fun drawProgress(canvas: Canvas?) {
        //画笔居中调整
        val arcRadius = drawRingRadius - ringStrokeWidth / 2
        //超过一圈时先绘制整圈
        if (mHasSecondProgressFlag) {
            // Beyond 12 hours, a full circle in secondProgressColor is drawn first and the
            // remainder arc from setEndTimestamp is laid on top. arcRadius sits mid-stroke, so the
            // stroke covers exactly the ring band.
            paint.color = secondProgressColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = ringStrokeWidth
            canvas?.drawCircle(
                    monitoringCirclePointLocation[0],
                    monitoringCirclePointLocation[1],
                    arcRadius,
                    paint
            )
        }
        // Round caps make each end of the arc extend half a stroke width past its angle.
        paint.apply {
            color = progressColor
            style = Paint.Style.STROKE
            strokeWidth = ringStrokeWidth
            strokeCap = Paint.Cap.ROUND
        }

        // Canvas angles start at 3 o'clock and grow clockwise, while thumbStartAngleDegrees starts
        // at 12 o'clock. -(360 - θ + 90) is θ - 450, the same direction as θ - 90. For θ = 75 that
        // is -375, 15 degrees above 3 o'clock, which is where drawThumb places the thumb.
        canvas?.drawArc(
                monitoringCirclePointLocation[0] - arcRadius, monitoringCirclePointLocation[1] - arcRadius,
                monitoringCirclePointLocation[0] + arcRadius, monitoringCirclePointLocation[1] + arcRadius,
                -(360 - thumbStartAngleDegrees + 90),
                mProgressSweepAngle, false, paint
        )
    }

    /**
     * 绘制开始监测文案
     */
    private fun drawStartMonitorText(canvas: Canvas?) {
        // Alpha is applied after colour because the fade animator changes only
        // startMonitorTextAlpha.
        paint.apply {
            style = Paint.Style.FILL
            color = startMonitorTextColor
            textSize = startMonitorTextSize
            alpha = startMonitorTextAlpha
            typeface = HanYiVarFontUtils.getTypeface(70)
        }
        canvas?.save()
        // The layout width leaves startMonitorTextLocation[0] free on both sides. When the text
        // fits, that is about its measured width. When initDimension fell back to the 10 dp
        // margin, the StaticLayout wraps the text onto centred lines.
        val width = width - 2 * startMonitorTextLocation[0]
        val layoutStaticLayout = StaticLayout(
                startMonitorText, TextPaint(paint), width.toInt(),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, true
        )
        // StaticLayout draws from the origin, so the canvas is translated to the text position and
        // restored afterwards.
        canvas?.translate(startMonitorTextLocation[0],
                startMonitorTextLocation[1])
        layoutStaticLayout.draw(canvas)
        canvas?.restore()
    }

    /**
     * 绘制 旋转滑块
     */
    private fun drawThumb(canvas: Canvas?) {
        // The filled circle uses progressColor at thumbAlpha, and the vector icon is inset inside
        // it by thumbContentSpacing on each side.
        paint.apply {
            style = Paint.Style.FILL
            color = progressColor
            alpha = thumbAlpha
        }
        //画笔居中调整
        val arcRadius = drawRingRadius - ringStrokeWidth / 2
        val startX: Float
        var startY = 0f
        // Converts the clockwise-from-12 angle to a point on the ring's centre line, with one
        // branch per quadrant and exact branches at 90, 180 and 270. For θ = 75, the first branch
        // gives x = cx + r·sin 75° and y = cy − r·cos 75°. The else branch puts 360 or more at 12
        // o'clock.
        when {
            thumbStartAngleDegrees < 90f -> {
                startX = drawRingPointLocation[0] + arcRadius * sin(Math.toRadians(thumbStartAngleDegrees.toDouble())).toFloat()
                startY = drawRingPointLocation[1] - arcRadius * cos(Math.toRadians(thumbStartAngleDegrees.toDouble())).toFloat()
            }
            thumbStartAngleDegrees == 90f -> {
                startX = drawRingPointLocation[0] + arcRadius
                startY = drawRingPointLocation[1]
            }
            thumbStartAngleDegrees > 90f && thumbStartAngleDegrees < 180f -> {
                startX = drawRingPointLocation[0] + arcRadius * cos(Math.toRadians((thumbStartAngleDegrees - 90f).toDouble())).toFloat()
                startY = drawRingPointLocation[1] + arcRadius * sin(Math.toRadians((thumbStartAngleDegrees - 90f).toDouble())).toFloat()
            }
            thumbStartAngleDegrees == 180f -> {
                startX = drawRingPointLocation[0]
                startY = drawRingPointLocation[1] + arcRadius
            }
            thumbStartAngleDegrees > 180f && thumbStartAngleDegrees < 270f -> {
                startX = drawRingPointLocation[0] - arcRadius * cos(Math.toRadians((270f - thumbStartAngleDegrees).toDouble())).toFloat()
                startY = drawRingPointLocation[1] + arcRadius * sin(Math.toRadians((270f - thumbStartAngleDegrees).toDouble())).toFloat()
            }
            thumbStartAngleDegrees == 270f -> {
                startX = drawRingPointLocation[0] - arcRadius
                startY = drawRingPointLocation[1]
            }
            thumbStartAngleDegrees > 270f && thumbStartAngleDegrees < 360f -> {
                startX = drawRingPointLocation[0] - arcRadius * sin(Math.toRadians((360f - thumbStartAngleDegrees).toDouble())).toFloat()
                startY = drawRingPointLocation[1] - arcRadius * cos(Math.toRadians((360f - thumbStartAngleDegrees).toDouble())).toFloat()
            }
            else -> {
                startX = drawRingPointLocation[0]
                startY = drawRingPointLocation[1] - arcRadius
            }
        }
        // The circle's diameter is thumbWidth, centred on the computed point.
        canvas?.drawCircle(startX, startY, thumbWidth / 2, paint)
        // 设置Drawable的位置
        thumbDrawable?.apply {
            // The icon is given the same alpha as the circle behind it, so both fade in together.
            setAlpha(thumbAlpha)
            setBounds(
                (startX - thumbWidth / 2 + thumbContentSpacing).toInt(),
                (startY - thumbWidth / 2 + thumbContentSpacing).toInt(),
                (startX + thumbWidth / 2 - thumbContentSpacing).toInt(),
                (startY + thumbWidth / 2 - thumbContentSpacing).toInt()
                            )
            canvas?.let {
                draw(it)
            }
        }
    }

    /**
     * Builds the background circle's animators. The circle grows from startCircleRadius to
     * monitoringClockRadius, moves to the monitoring centre and turns to monitoringGrayBgColor,
     * while the start text fades out. Each listener writes one draw* field and invalidates, so
     * onDraw uses the value on the next frame.
     */
    private fun getClockAnimatorList(): List<Animator> {
        val result: MutableList<Animator> = mutableListOf()

        val ringAnimatorRadius: ValueAnimator = ValueAnimator.ofFloat(startCircleRadius, monitoringClockRadius)
        ringAnimatorRadius.duration = ANIM_DURATION
        ringAnimatorRadius.interpolator = pathInterpolator
        ringAnimatorRadius.addUpdateListener {
            // 自动执行渐变动画并动态计算当前时间的属性数值
            drawCircleRadius = it.animatedValue as Float
            invalidate()
        }
        result.add(ringAnimatorRadius)

        // 圆心位置
        val ringCircleAnimatorRadiusX: ValueAnimator = ValueAnimator.ofFloat(startCirclePointLocation[0],
                monitoringCirclePointLocation[0])
        // The centre moves in 150 ms while the radius keeps growing until 333 ms.
        ringCircleAnimatorRadiusX.duration = ANIM_DURATION_POINT
        ringCircleAnimatorRadiusX.interpolator = pathInterpolator
        ringCircleAnimatorRadiusX.addUpdateListener {
            // 自动执行渐变动画并动态计算当前时间的属性数值
            drawCirclePointLocation[0] = it.animatedValue as Float
            invalidate()
        }
        result.add(ringCircleAnimatorRadiusX)

        val ringCircleAnimatorRadiusY: ValueAnimator = ValueAnimator.ofFloat(startCirclePointLocation[1],
                monitoringCirclePointLocation[1])
        ringCircleAnimatorRadiusY.duration = ANIM_DURATION_POINT
        ringCircleAnimatorRadiusY.interpolator = pathInterpolator
        ringCircleAnimatorRadiusY.addUpdateListener {
            // 自动执行渐变动画并动态计算当前时间的属性数值
            drawCirclePointLocation[1] = it.animatedValue as Float
            invalidate()
        }
        result.add(ringCircleAnimatorRadiusY)

        // ArgbEvaluator blends the colour channel by channel. Without it, the packed colour ints
        // would be interpolated as plain numbers and pass through unrelated hues.
        val circleColorAnimator =
                ValueAnimator.ofInt(startCircleColor, monitoringGrayBgColor)
        circleColorAnimator.apply {
            duration = ANIM_DURATION
            interpolator = pathInterpolator
            setEvaluator(ArgbEvaluator())
        }.addUpdateListener {
            drawCircleColor = it.animatedValue as Int
            invalidate()
        }
        result.add(circleColorAnimator)

        // 开始监测文案渐隐
        val textAlphaAnimator = ValueAnimator.ofInt(ALPHA_MAX, 0)
        // No interpolator is set here, so the ValueAnimator default applies. At 183 ms the text is
        // gone well before the circle stops growing.
        textAlphaAnimator.apply {
            duration = ANIM_ALPHA_DURATION
        }.addUpdateListener {
            startMonitorTextAlpha = it.animatedValue as Int
            invalidate()
        }
        result.add(textAlphaAnimator)

        return result

    }

    /**
     * Builds the ring's animators. The radius goes from startRingRadius to
     * monitoringProgressRadius, the centre moves to the same monitoring centre as the circle, the
     * ring and overlap colours turn to the gray background, and the decor fades in after a delay.
     */
    private fun getRingAnimatorList(): List<Animator> {
        val result: MutableList<Animator> = mutableListOf()
        val ringAnimatorRadius: ValueAnimator = ValueAnimator.ofFloat(startRingRadius, monitoringProgressRadius)
        ringAnimatorRadius.duration = ANIM_DURATION
        ringAnimatorRadius.interpolator = pathInterpolator
        ringAnimatorRadius.addUpdateListener {
            // 自动执行渐变动画并动态计算当前时间的属性数值
            drawRingRadius = it.animatedValue as Float
            invalidate()
        }
        result.add(ringAnimatorRadius)

        // 圆心位置
        val ringCircleAnimatorRadiusX: ValueAnimator = ValueAnimator.ofFloat(startRingPointLocation[0],
                monitoringCirclePointLocation[0])
        ringCircleAnimatorRadiusX.duration = ANIM_DURATION_POINT
        ringCircleAnimatorRadiusX.interpolator = pathInterpolator
        ringCircleAnimatorRadiusX.addUpdateListener {
            // 自动执行渐变动画并动态计算当前时间的属性数值
            drawRingPointLocation[0] = it.animatedValue as Float
            invalidate()
        }
        result.add(ringCircleAnimatorRadiusX)

        val ringCircleAnimatorRadiusY: ValueAnimator = ValueAnimator.ofFloat(startRingPointLocation[1],
                monitoringCirclePointLocation[1])
        ringCircleAnimatorRadiusY.duration = ANIM_DURATION_POINT
        ringCircleAnimatorRadiusY.interpolator = pathInterpolator
        ringCircleAnimatorRadiusY.addUpdateListener {
            // 自动执行渐变动画并动态计算当前时间的属性数值
            drawRingPointLocation[1] = it.animatedValue as Float
            invalidate()
        }
        result.add(ringCircleAnimatorRadiusY)

        // 圆环颜色
        val ringColorAnimator: ValueAnimator =
                ValueAnimator.ofInt(startRingColor, monitoringGrayBgColor)
        ringColorAnimator.apply {
            duration = ANIM_DURATION
            interpolator = pathInterpolator
            setEvaluator(ArgbEvaluator())
        }.addUpdateListener {
            drawRingColor = it.animatedValue as Int
            invalidate()
        }
        result.add(ringColorAnimator)

        // 重叠区域颜色
        val overlapColorAnimator: ValueAnimator =
                ValueAnimator.ofInt(overlapRingColor, monitoringGrayBgColor)
        overlapColorAnimator.apply {
            duration = ANIM_DURATION
            interpolator = pathInterpolator
            setEvaluator(ArgbEvaluator())
        }.addUpdateListener {
            drawOverlapRingColor = it.animatedValue as Int
            invalidate()
        }
        result.add(overlapColorAnimator)

        // 出现滑块的属性动画
        val decorAlphaAnimator: ValueAnimator = ValueAnimator.ofInt(0, ALPHA_MAX)
        // startDelay keeps the thumb, ticks and time text invisible for the first 100 ms, while
        // the centres are still moving.
        decorAlphaAnimator.apply {
            duration = ANIM_ALPHA_DURATION
            startDelay = ANIM_DECOR_DELAY
        }.addUpdateListener {
            // One alpha value drives all three decor parts, so they always share the same opacity.
            thumbAlpha = it.animatedValue as Int
            monitoringClockScaleAlpha = thumbAlpha
            monitoringClockTimeTextAlpha = thumbAlpha
            invalidate()
        }
        result.add(decorAlphaAnimator)
        return result
    }

    /**
     * 已监测时长文案
     */
    private fun getTimeText(): String {
        // Splits elapsed milliseconds into whole hours and leftover minutes, dropping the seconds.
        // 5,400,000 ms gives 1 and 30, so "1h30min". 1,800,000 ms has no hours and gives "30min".
        // Past 12 hours the full count is still shown, such as "13h5min".
        val hours = mProgressTime / 3600000L
        val min = (mProgressTime % 3600000L) / 60000L
        HealthLog.logError(TAG, "hours: $hours, min: $min")
        return StringBuilder()
                .apply {
                    if (hours != 0L) {
                        append(hours).append("h")

                    }
                }
                .append(min).append("min")
                .toString()
    }

    private fun initAnimator() {
        HealthLog.logError(TAG, "----initAnimator---------" + animatorSet.isStarted + "----" + animatorSet.isRunning)
        // The animators capture their start and end values when they are built, so any change to
        // sizes or colours needs a rebuild. The running set is cancelled first, then replaced by a
        // new one that takes over its listener, since a set keeps every animator it was given.
        animatorSet.cancel()
        val listeners = animatorSet.listeners
        animatorSet = AnimatorSet()
        listeners?.forEach { animatorSet.addListener(it) }
        val list: MutableList<Animator> = mutableListOf()
        list.addAll(getRingAnimatorList())
        list.addAll(getClockAnimatorList())
        // playTogether starts every animator at once, and each then runs on its own duration and
        // start delay.
        animatorSet.playTogether(list)
    }

    /**
     * 根据view尺寸计算各绘制参数
     */
    private fun initDimension() {
        // Every size is a fraction of widgetSize, the smaller side, so the drawing stays round at
        // any aspect ratio. x positions are offsets from width / 2, so the drawing stays centred
        // in a view wider than it is tall.
        HealthLog.logError(TAG, "initDimension--------------------------------")

        val widgetSize =
                if (height >= width) width.toFloat() else height.toFloat()

        ringStrokeWidth = widgetSize * 0.028169014f
        /**
         * 圆环初始圆心位置
         */
        startRingPointLocation[0] = width / 2f + widgetSize * 0.03521127f
        startRingPointLocation[1] = widgetSize * 0.42957747f
        /**
         * 圆环初始半径
         */
        startRingRadius = widgetSize * 0.13380282f

        startCirclePointLocation[0] = width / 2f - widgetSize * 0.06338028f
        startCirclePointLocation[1] = widgetSize * 0.46478873f
        startCircleRadius = widgetSize * 0.10211267f
        startMonitorTextSize = DensityUtils.dpToPx(context, 12f)
        paint.textSize = startMonitorTextSize
        val measureText = paint.measureText(startMonitorText)
        startMonitorTextLocation[0] = (width / 2 - measureText / 2)
        startMonitorTextLocation[1] = DensityUtils.dpToPx(context, 94f)
        // If the text is wider than the whole view, the centred x would be negative. A fixed 10 dp
        // margin is used instead, and drawStartMonitorText wraps the text inside it.
        if (measureText > width) {
            startMonitorTextLocation[0] = DensityUtils.dpToPx(context, 10f)
        }

        // The monitoring centre is the horizontal middle at the start circle's height, and both
        // animator lists move towards it.
        monitoringCirclePointLocation[0] = width / 2f
        /**
         * 监测后圆心的y坐标与初始圆形背景相同
         */
        monitoringCirclePointLocation[1] = startCirclePointLocation[1]

        monitoringProgressRadius = widgetSize * 0.3802817f
        monitoringClockRadius = widgetSize * 0.28169015f
        monitoringClockScaleHeight = widgetSize * 0.02112676f
        monitoringClockScaleWidth = widgetSize * 0.0070422534f
        monitoringClockTimeTextSize = widgetSize * 0.09859155f
        // The thumb's diameter equals the time text size, and its icon inset equals the tick
        // height.
        thumbWidth = monitoringClockTimeTextSize
        thumbContentSpacing = monitoringClockScaleHeight

        /** -----------------类属性的初始化 -------------------------- */
        if (!monitoringViewFlag) {
            // 如果不是监测界面，就需要将圆环和圆置为初始状态
            drawRingPointLocation[0] = startRingPointLocation[0]
            drawRingPointLocation[1] = startRingPointLocation[1]
            drawRingRadius = startRingRadius

            drawCirclePointLocation[0] = startCirclePointLocation[0]
            drawCirclePointLocation[1] = startCirclePointLocation[1]
            drawCircleRadius = startCircleRadius
        }


    }

    /**
     * 是否是展示监测界面的View
     */
    private var monitoringViewFlag = false

    /**
     * 设置滑块图标及其颜色
     */
    private fun setThumbDrawable() {
        // The icon is recreated and tinted with ColorPanelHelper's backColor on each setColor
        // call.
        val thumbColor = ColorPanelHelper.getInstance().backColor
        thumbDrawable =
                VectorDrawableCompat.create(resources, R.drawable.widget_sleep_thumb, context.theme)
        thumbDrawable?.setTint(thumbColor)
    }

    /**
     * 切换到监测界面View；withAnimator为true时执行切换动画
     */
    fun changeToMonitoringView(withAnimator: Boolean = true) {
        // The flag is set at once, so setColor, initDimension and a later changeToStartView see
        // the monitoring state even before the posted start runs.
        HealthLog.logError(TAG, "changeToMonitoringView--------")
        monitoringViewFlag = true
        // The start is posted so it runs after pending layout, when the sizes and animators
        // from onSizeChanged exist. The flag is checked again in case changeToStartView ran in
        // between. With withAnimator false, the set is ended at once, so the drawing jumps to
        // the monitoring state.
        this@StartMonitoringStateView.post {
            HealthLog.logError(TAG, "post ----- changeToMonitoringView: $monitoringViewFlag")
            if (monitoringViewFlag) {
                animatorSet.start()
                if (!withAnimator) {
                    animatorSet.end()
                }
            }
        }
    }

    /**
     * 切换到开始监测界面
     */
    fun changeToStartView() {
        HealthLog.logError(TAG, "changeToStartView-------------")
        monitoringViewFlag = false


        // 处理重新回到开始界面属性相关的默认值
        drawRingPointLocation[0] = startRingPointLocation[0]
        drawRingPointLocation[1] = startRingPointLocation[1]
        drawRingRadius = startRingRadius
        drawRingColor = startRingColor

        drawCirclePointLocation[0] = startCirclePointLocation[0]
        drawCirclePointLocation[1] = startCirclePointLocation[1]
        drawCircleRadius = startCircleRadius
        drawCircleColor = startCircleColor
        drawOverlapRingColor = overlapRingColor


        startMonitorTextAlpha = ALPHA_MAX
        // With drawMonitoringFlag false, onDraw skips the thumb, ticks, time text and progress
        // arc, whatever the progress flag holds.
        drawMonitoringFlag = false
        thumbAlpha = 0
        monitoringClockScaleAlpha = 0

        invalidate()
        // initAnimator cancels any running set and builds a new one from the start values reset
        // above.
        initAnimator()
    }

    /**
     * Draw order sets the layering: ring and circle first, then the progress arc over the ring,
     * then thumb, ticks and time. The start text comes last and is still drawn in the monitoring
     * state, where its alpha has reached 0.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawGraphics(canvas)
        if (drawMonitoringFlag) {
            if (drawMonitoringProgressFlag) {
                drawProgress(canvas)
            }
            drawThumb(canvas)
            drawClockScale(canvas)
            drawClockTimeText(canvas)
        }
        drawStartMonitorText(canvas)
    }

    /**
     * 尺寸变化时动态处理
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        super.onSizeChanged(w, h, oldw, oldh)
        HealthLog.logError(TAG, "startMonitorStateView  onSizeChanged ----width is $width, height is $height")

        // initDimension must run before initAnimator, because the animators read the start and
        // monitoring values it computes.
        initDimension()
        /** ---------- 初始化动画 -------------- */
        initAnimator()
    }

    /**
     * 设置颜色
     */
    fun setColor() {
        // Each call reloads all colours. The draw* colours then jump straight to the gray end
        // state in monitoring mode, or to the start colours otherwise, with no animation.
        HealthLog.logError(TAG, "StartMonitoringStateView setColor")
        startCircleColor = ColorPanelHelper.getInstance().linkColor
        startRingColor = ColorPanelHelper.getInstance().primaryColor
        overlapRingColor = ColorPanelHelper.getInstance().deepBlueColor
        startMonitorTextColor = ColorPanelHelper.getInstance().titleColor
        monitoringGrayBgColor = ColorPanelHelper.getInstance().grayColor
        progressColor = ColorPanelHelper.getInstance().accentColor
        monitoringClockTimeTextColor = ColorPanelHelper.getInstance().textColor

        monitoringClockScaleColor = ColorPanelHelper.getInstance().borderColor

        setThumbDrawable()
        if (monitoringViewFlag) {
            drawRingColor = monitoringGrayBgColor
            drawCircleColor = monitoringGrayBgColor
            drawOverlapRingColor = monitoringGrayBgColor
        } else {
            drawRingColor = startRingColor
            drawCircleColor = startCircleColor
            drawOverlapRingColor = overlapRingColor
        }
        invalidate()
        // The set is rebuilt so its colour animators start and end at the newly loaded colours.
        initAnimator()
    }

    /**
     * 设置结束时间戳并计算进度
     */
    fun setEndTimestamp(endTimestamp: Long) {

        // An end before the start is ignored, and the previous progress stays as it was.
        if (endTimestamp < mStartTimestamp) {
            return
        }

        mProgressTime = endTimestamp - mStartTimestamp
        // Up to exactly 12 hours, the arc sweeps the elapsed share of 360 degrees: 3 h =
        // 10,800,000 ms gives 90 and 12 h gives 360. Past that, the second-lap flag is set and
        // only the remainder is swept, so 15 h leaves 3 h and again gives 90.
        if (mProgressTime <= mClockRange) {
            mProgressSweepAngle = (mProgressTime * 360 / (1.0f * mClockRange))
            mHasSecondProgressFlag = false
        } else if (mProgressTime > mClockRange) {
            mHasSecondProgressFlag = true
            // 去除整圈部分，进行绘制
            mProgressSweepAngle = ((mProgressTime % mClockRange) * 360 / (1.0f * mClockRange))
        }
        HealthLog.logInfo(TAG,
                "startTime: $mStartTimestamp, current mProgressSweepAngle: $mProgressSweepAngle, progress: $mProgressTime")
        // postInvalidate allows this to be called from a thread other than the UI thread.
        postInvalidate()
    }


    /**
     * 设置开始监测时间
     */
    fun setStartTime(startTimestamp: Long) {
        // The dial covers 12 hours, starting at midnight or noon of the start's local day. For a
        // start at 14:30, the PM flag is set, the base is that day's midnight plus 12 h, and the
        // 2.5 h difference gives 75 degrees.
        try {
            mStartTimestamp = startTimestamp
            // 获取数据的小时，若在12点之前，为上午；12点之后为下午
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = mStartTimestamp
            // 0表示AM，1表示PM
            mStartTimePMFlag = calendar.get(Calendar.AM_PM) == Calendar.PM

            // 当天的日期字符串
            val startTime = calendar.get(Calendar.YEAR).toString() + "-" + (calendar.get(
                    Calendar.MONTH) + 1) + "-" + calendar.get(
                    Calendar.DAY_OF_MONTH)
            // The date string has no zero padding, such as a month of 3. SimpleDateFormat's
            // default lenient parsing still reads it, giving local midnight in the default time
            // zone.
            val baseDate = SimpleDateFormat("yyyy-MM-dd").parse(startTime)
            // Adding mClockRange moves the base to noon for PM starts, so the difference below
            // always falls within one 12-hour dial.
            mBaseTimestamp = baseDate.time + (if (mStartTimePMFlag) mClockRange else 0)
            thumbStartAngleDegrees = ((mStartTimestamp - mBaseTimestamp) * 1.0f / (mClockRange * 1.0f)) * 360
            HealthLog.logError(TAG,
                    "baseDate : $baseDate, startTime: $startTime, baseTimestamp: $mBaseTimestamp, startAngleDegress: $thumbStartAngleDegrees")

            // A timestamp of 0 means monitoring has not started, so no progress is computed.
            // Otherwise progress is brought up to the current time.
            if (startTimestamp != 0L) {
                // 开始时间不为0说明已经开始监测，先绘制到当前的时间戳
                setEndTimestamp(System.currentTimeMillis())
            }

        } catch (e: ParseException) {
            // If parsing fails, mStartTimestamp and the PM flag already hold the new values while
            // the base and angle keep the old ones. The view is still redrawn.
            HealthLog.logError(TAG, "parse startTime failed, startTimestamp" + startTimestamp + " exception: " + e.message)
        }
        postInvalidate()
    }
}
