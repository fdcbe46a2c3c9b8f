/*
 * Draws a sleep-monitoring toggle as a custom View: a ring, a shape that morphs between a circle
 * and a rounded square, their overlap in a darker color, and two centered labels that crossfade.
 * All geometry is derived in onSizeChanged from the shorter side of the view and copied into the
 * draw* fields that onDraw reads. The ValueAnimators built in initAnimator write those same fields
 * and call invalidate on each frame. change2Stop, change2Start and changeState flip
 * monitoringViewFlag and either play the animator sets or, when the view is not shown, jump
 * straight to the final values. Animators capture their start and end values when built, so
 * onSizeChanged rebuilds them after every size change and setColor rebuilds them with the current
 * sizes.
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
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.RemoteViews
import com.vivo.healthwidget.R
import com.vivo.healthwidget.utils.DensityUtils
import com.vivo.healthwidget.utils.HanYiVarFontUtils
import com.vivo.healthwidget.utils.HealthLog

/**
 * Describe:
 * 说明：自定义开始、结束状态的View
 */
@RemoteViews.RemoteView
class StartEndStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    // 开始监测状态（true）/停止监测状态（false）
    private var monitoringViewFlag: Boolean = false

    // 圆环颜色
    private var startRingColor: Int = Color.parseColor("#FF6B6BE1")
    /**
     * Fill of the region where the shape overlaps the ring, drawn over both by paintOverlap; like
     * the other hex defaults here it is replaced by setColor, which runs from init.
     */
    private var overlapRingColor: Int = Color.parseColor("#FF3D3D9F")
    /**
     * Fill-style paint for the ring path that drawGraphics builds by subtracting the inner circle
     * from the outer one.
     */
    private val paintRing by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    // 矩形、圆颜色
    private var startCircleColor: Int = Color.parseColor("#FF6F88FC")
    /**
     * Starts equal to the default ring color; setColor replaces it with the panel primary color,
     * the color the shape reaches in the stop state.
     */
    private var endCircleColor: Int = startRingColor
    private val paintRound by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    /**
     * Paints the shape-ring intersection; only its color is set, so it keeps the default fill
     * style.
     */
    private val paintOverlap by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    // 文字提示
    private var startMonitorTextColor: Int = 0
    /**
     * Stays 0 until initDimension sets it to 12dp, so the textSize that setColor applies during
     * init is 0 until the first size change.
     */
    private var startMonitorTextSize: Float = 0f
    /**
     * Shared by both labels; drawStartMonitorText changes its alpha before copying it into each
     * TextPaint.
     */
    private val paintText by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    // 动画Set
    private var animatorRingSet: AnimatorSet = AnimatorSet()
    /**
     * Plays the second half of the start-to-stop shape morph, delayed so it begins as
     * animatorRingSet's shape animators end.
     */
    private var animatorRoundSet: AnimatorSet = AnimatorSet()
    /**
     * Stop-to-start set, reversing both ring and shape in one phase.
     */
    private var animatorRound2CircleSet: AnimatorSet = AnimatorSet()
    /**
     * Holds a single alpha animator, played forward for start-to-stop and reversed for
     * stop-to-start.
     */
    private var animatorTextSet: AnimatorSet = AnimatorSet()

    // 圆环参数范围
    private var startRingRadius = 0f; private var endRingRadius = 0f
    /**
     * Ring center in the not-monitoring state, offset to the right of the view center; the end
     * center sits on the horizontal center.
     */
    private val startRingPointLocation: FloatArray = FloatArray(2) // 0 -> x,1 -> y
    private val endRingPointLocation: FloatArray = FloatArray(2) // 0 -> x,1 -> y
    /**
     * Ring thickness; the inner edge radius is the outer radius minus this.
     */
    private var ringStrokeWidth = 0f

    // 矩形、圆 参数范围
    private var startRoundRectRadius = 0f; private var middleRoundRectRadius = 0f; private var endRoundRectRadius = 0f
    /**
     * Start and middle corner radii equal their half-side radii, so the shape is a full circle in
     * those phases; only the end corner is smaller, giving a rounded square.
     */
    private var startRoundRectCornerRadius = 0f; private var middleRoundRectCornerRadius = 0f; private var endRoundRectCornerRadius = 0f
    /**
     * Shape center in the not-monitoring state, left of and below the ring center.
     */
    private val startCirclePointLocation: FloatArray = FloatArray(2) // 0 -> x,1 -> y
    private val endCirclePointLocation: FloatArray = FloatArray(2) // 0 -> x,1 -> y

    // 文字提示
    private val startMonitorText: String = this.resources.getString(R.string.sleep_start_monitor)
    private val endMonitorText: String = this.resources.getString(R.string.sleep_stop_detect)
    /**
     * Top-left origin where both labels are laid out; x also fixes the layout width as width minus
     * twice x.
     */
    private val startMonitorTextLocation: FloatArray = FloatArray(2) // 0 -> x,1 -> y
    /**
     * Label alphas; every place that sets them keeps the pair summing to ALPHA_MAX.
     */
    private var startMonitorTextAlpha: Int = ALPHA_MAX
    private var endMonitorTextAlpha: Int = 0

    // 圆环实时参数
    private var drawRingRadius = 0f
    private val drawRingPointLocation: FloatArray = FloatArray(2) // 0 -> x,1 -> y

    // 矩形、圆 实时参数
    private var drawRoundRectRadius = 0f
    private var drawRoundRectCornerRadius = 0f
    private val drawCirclePointLocation: FloatArray = FloatArray(2) // 0 -> x,1 -> y
    private var drawRingColor: Int = endCircleColor
    /**
     * Current shape fill, written by the color animators and by setColor.
     */
    private var drawCircleColor: Int = startCircleColor
    private var drawOverlapRingColor :Int = overlapRingColor

    companion object {
        const val TAG = "StartEndStateView"
        /**
         * Ring move and grow for start-to-stop; it outlasts the 186 ms first shape phase but ends
         * before the second phase finishes at 419 ms.
         */
        const val ANIM_START_STOP_RING_DURATION = 353L
        const val ANIM_START_MIDDLE_DURATION = 186L
        /**
         * Second shape phase; 186 + 233 gives the 419 ms end of the start-to-stop morph.
         */
        const val ANIM_MIDDLE_STOP_DURATION = 233L
        const val ANIM_STOP_START_DURATION = 373L
        const val ANIM_TEXT_ALPHA_DURATION = 255L

        /**
         * Full opacity for Paint.alpha.
         */
        const val ALPHA_MAX = 255
    }

    /**
     * Cubic Bezier easing curves from (0,0) to (1,1) with the listed control points; each phase
     * picks its own.
     */
    private val ringPathInterpolator = PathInterpolator(0.25f, 0.08f, 0.25f, 1f)
    private val startMiddlePathInterpolator = PathInterpolator(0.57f, 0.73f, 0.77f, 1f)
    /**
     * Used only by the second start-to-stop phase built in initAnimator.
     */
    private val middleEndPathInterpolator = PathInterpolator(0.19f, 0.34f, 0.3f, 1f)
    private val stop2StartPathInterpolator = PathInterpolator(0.22f, 0.11f, 0.25f, 1f)
    private val textPathInterpolator = PathInterpolator(0.33f, 0.07f, 0.67f, 1f)

    init {
        // Runs while width and height are still 0, so the animators built here hold zero geometry
        // until onSizeChanged rebuilds them.
        setColor()
    }

    /**
     * Draws three layers in order: the ring, the shape on top, then the shape-ring intersection,
     * so the covered part of the ring shows in the overlap color instead of being hidden. All
     * inputs are draw* fields, so each frame shows whatever the animators last wrote.
     */
    private fun drawGraphics(canvas: Canvas?) {
        // 矩形、圆、圆环抠图
        val ovalPath = Path()
        ovalPath.addCircle(drawRingPointLocation[0], drawRingPointLocation[1], drawRingRadius, Path.Direction.CCW)
        val ovalPathAfter = Path()
        ovalPathAfter.addCircle(drawRingPointLocation[0], drawRingPointLocation[1], drawRingRadius - ringStrokeWidth, Path.Direction.CCW)
        // With outer radius 44 and stroke 8, the DIFFERENCE leaves an annulus from radius 36 to
        // 44.
        ovalPath.op(ovalPathAfter, Path.Op.DIFFERENCE)

        // 利用差集的方式减去画圆环多出来的部分
        canvas?.drawPath(ovalPath, paintRing)

        // 绘制矩形圆角矩形
        paintRound.color = drawCircleColor
        val roundRectPath = Path()
        // Square of side 2 × drawRoundRectRadius around the shape center; with a corner radius
        // equal to the half side it draws as a circle.
        val rectF = RectF(
            drawCirclePointLocation[0] - drawRoundRectRadius,
            drawCirclePointLocation[1] - drawRoundRectRadius,
            drawCirclePointLocation[0] + drawRoundRectRadius,
            drawCirclePointLocation[1] + drawRoundRectRadius
        )
        roundRectPath.addRoundRect(rectF, drawRoundRectCornerRadius, drawRoundRectCornerRadius, Path.Direction.CCW)
        canvas?.drawPath(roundRectPath, paintRound)

        // 绘制矩形圆角矩形与圆环的相交部分
        val intersection = Path(roundRectPath)
        // Intersects a copy, since Path.op changes the path it is called on and roundRectPath is
        // already drawn.
        intersection.op(ovalPath, Path.Op.INTERSECT)
        canvas?.drawPath(intersection, paintOverlap)
    }

    /**
     * Lays out both labels at the same origin and draws them on top of each other; only their
     * alphas differ, so the pair crossfades as the alphas swap. StaticLayout wraps and centers
     * each label inside width minus twice the left offset, e.g. a 284 px view with x = 100 gives
     * an 84 px box.
     */
    private fun drawStartMonitorText(canvas: Canvas?) {
        canvas?.save()

        // 判断是先设置paintText存在差异
        paintText.alpha = startMonitorTextAlpha
        val startMonitorTextWidth = width - startMonitorTextLocation[0] *2
        val startMonitorTextStatic = StaticLayout(startMonitorText, TextPaint(paintText),startMonitorTextWidth.toInt(),
            Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true)
        paintText.alpha = endMonitorTextAlpha
        val endMonitorTextWidth = width - startMonitorTextLocation[0] *2
        val endMonitorTextStatic = StaticLayout(endMonitorText, TextPaint(paintText),endMonitorTextWidth.toInt(),
            Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true)
        // Translates once so both layouts draw from the label origin; save and restore keep the
        // translation out of later drawing.
        canvas?.translate(startMonitorTextLocation[0], startMonitorTextLocation[1])

        startMonitorTextStatic.draw(canvas)

        endMonitorTextStatic.draw(canvas)
        canvas?.restore()
    }

    /**
     * First phase of start-to-stop: over 186 ms the circle shrinks to the middle radius (still a
     * circle, since its corner equals its radius), moves onto the end center and blends its color
     * from start to end through ArgbEvaluator. The values are read when this runs, so it must
     * follow initDimension.
     */
    private fun getStartMiddleAnimatorList(): List<Animator> {
        val animatorsList = ArrayList<Animator>()
        val roundRadius = ValueAnimator.ofFloat(startRoundRectRadius, middleRoundRectRadius)
        roundRadius.setDuration(ANIM_START_MIDDLE_DURATION)
        roundRadius.setInterpolator(startMiddlePathInterpolator)
        roundRadius.addUpdateListener { animation ->
            drawRoundRectRadius = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(roundRadius)
        val roundCornerRadius = ValueAnimator.ofFloat(startRoundRectCornerRadius, middleRoundRectCornerRadius)
        roundCornerRadius.setDuration(ANIM_START_MIDDLE_DURATION)
        roundCornerRadius.setInterpolator(startMiddlePathInterpolator)
        roundCornerRadius.addUpdateListener { animation ->
            drawRoundRectCornerRadius = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(roundCornerRadius)
        // Moves straight to the end center; there is no separate middle position.
        val roundLocationX = ValueAnimator.ofFloat(startCirclePointLocation[0], endCirclePointLocation[0])
        roundLocationX.setDuration(ANIM_START_MIDDLE_DURATION)
        roundLocationX.setInterpolator(startMiddlePathInterpolator)
        roundLocationX.addUpdateListener { animation ->
            drawCirclePointLocation[0] = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(roundLocationX)
        val roundLocationY = ValueAnimator.ofFloat(startCirclePointLocation[1], endCirclePointLocation[1])
        roundLocationY.setDuration(ANIM_START_MIDDLE_DURATION)
        roundLocationY.setInterpolator(startMiddlePathInterpolator)
        roundLocationY.addUpdateListener { animation ->
            drawCirclePointLocation[1] = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(roundLocationY)
        val roundColor = ValueAnimator.ofInt(startCircleColor, endCircleColor)
        roundColor.setDuration(ANIM_START_MIDDLE_DURATION)
        roundColor.setInterpolator(startMiddlePathInterpolator)
        roundColor.setEvaluator(ArgbEvaluator())
        roundColor.addUpdateListener { animation ->
            drawCircleColor = animation.animatedValue as Int
            invalidate()
        }
        animatorsList.add(roundColor)
        return animatorsList
    }

    private fun getMiddleStopAnimatorList(): List<Animator> {
        val animatorsList = ArrayList<Animator>()
        val roundRadius = ValueAnimator.ofFloat(middleRoundRectRadius, endRoundRectRadius)
        roundRadius.setDuration(ANIM_MIDDLE_STOP_DURATION)
        roundRadius.setInterpolator(startMiddlePathInterpolator)
        roundRadius.addUpdateListener { animation ->
            drawRoundRectRadius = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(roundRadius)
        val roundCornerRadius = ValueAnimator.ofFloat(middleRoundRectCornerRadius, endRoundRectCornerRadius)
        roundCornerRadius.setDuration(ANIM_MIDDLE_STOP_DURATION)
        roundCornerRadius.setInterpolator(startMiddlePathInterpolator)
        roundCornerRadius.addUpdateListener { animation ->
            drawRoundRectCornerRadius = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(roundCornerRadius)
        return animatorsList
    }

    /**
     * Moves the ring from its start center to its end center and grows it from start to end
     * radius, all over 353 ms with the same easing, so radius and position stay in step.
     */
    private fun getRingAnimatorList(): List<Animator> {
        val animatorsList = ArrayList<Animator>()
        val ringRadius = ValueAnimator.ofFloat(startRingRadius, endRingRadius)
        ringRadius.setDuration(ANIM_START_STOP_RING_DURATION)
        ringRadius.setInterpolator(ringPathInterpolator)
        ringRadius.addUpdateListener { animation ->
            drawRingRadius = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(ringRadius)
        val ringLocationX = ValueAnimator.ofFloat(startRingPointLocation[0], endRingPointLocation[0])
        ringLocationX.setDuration(ANIM_START_STOP_RING_DURATION)
        ringLocationX.setInterpolator(ringPathInterpolator)
        ringLocationX.addUpdateListener { animation ->
            drawRingPointLocation[0] = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(ringLocationX)
        val ringLocationY = ValueAnimator.ofFloat(startRingPointLocation[1], endRingPointLocation[1])
        ringLocationY.setDuration(ANIM_START_STOP_RING_DURATION)
        ringLocationY.setInterpolator(ringPathInterpolator)
        ringLocationY.addUpdateListener { animation ->
            drawRingPointLocation[1] = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(ringLocationY)
        return animatorsList
    }

    /**
     * Reverses the whole shape morph in one 373 ms phase, from the end rounded square straight
     * back to the large start circle without passing through the small middle circle; color goes
     * from end to start.
     */
    private fun getRound2CircleAnimatorList(): List<Animator> {
        val animatorsList = ArrayList<Animator>()
        val roundRadius = ValueAnimator.ofFloat(endRoundRectRadius, startRoundRectRadius)
        roundRadius.setDuration(ANIM_STOP_START_DURATION)
        roundRadius.setInterpolator(stop2StartPathInterpolator)
        roundRadius.addUpdateListener { animation ->
            drawRoundRectRadius = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(roundRadius)
        val roundCornerRadius = ValueAnimator.ofFloat(endRoundRectCornerRadius, startRoundRectCornerRadius)
        roundCornerRadius.setDuration(ANIM_STOP_START_DURATION)
        roundCornerRadius.setInterpolator(stop2StartPathInterpolator)
        roundCornerRadius.addUpdateListener { animation ->
            drawRoundRectCornerRadius = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(roundCornerRadius)
        val roundLocationX = ValueAnimator.ofFloat(endCirclePointLocation[0], startCirclePointLocation[0])
        roundLocationX.setDuration(ANIM_STOP_START_DURATION)
        roundLocationX.setInterpolator(stop2StartPathInterpolator)
        roundLocationX.addUpdateListener { animation ->
            drawCirclePointLocation[0] = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(roundLocationX)
        val roundLocationY = ValueAnimator.ofFloat(endCirclePointLocation[1], startCirclePointLocation[1])
        roundLocationY.setDuration(ANIM_STOP_START_DURATION)
        roundLocationY.setInterpolator(stop2StartPathInterpolator)
        roundLocationY.addUpdateListener { animation ->
            drawCirclePointLocation[1] = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(roundLocationY)
        val roundColor = ValueAnimator.ofInt(endCircleColor, startCircleColor)
        roundColor.setDuration(ANIM_STOP_START_DURATION)
        roundColor.setInterpolator(stop2StartPathInterpolator)
        roundColor.setEvaluator(ArgbEvaluator())
        roundColor.addUpdateListener { animation ->
            drawCircleColor = animation.animatedValue as Int
            invalidate()
        }
        animatorsList.add(roundColor)
        return animatorsList
    }

    /**
     * Ring counterpart of the reverse morph, using the same 373 ms and easing so ring and shape
     * finish together.
     */
    private fun getRingReverseAnimatorList(): List<Animator> {
        val animatorsList = ArrayList<Animator>()
        val ringRadius = ValueAnimator.ofFloat(endRingRadius, startRingRadius)
        ringRadius.setDuration(ANIM_STOP_START_DURATION)
        ringRadius.setInterpolator(stop2StartPathInterpolator)
        ringRadius.addUpdateListener { animation ->
            drawRingRadius = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(ringRadius)
        val ringLocationX = ValueAnimator.ofFloat(endRingPointLocation[0], startRingPointLocation[0])
        ringLocationX.setDuration(ANIM_STOP_START_DURATION)
        ringLocationX.setInterpolator(stop2StartPathInterpolator)
        ringLocationX.addUpdateListener { animation ->
            drawRingPointLocation[0] = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(ringLocationX)
        val ringLocationY = ValueAnimator.ofFloat(endRingPointLocation[1], startRingPointLocation[1])
        ringLocationY.setDuration(ANIM_STOP_START_DURATION)
        ringLocationY.setInterpolator(stop2StartPathInterpolator)
        ringLocationY.addUpdateListener { animation ->
            drawRingPointLocation[1] = animation.animatedValue as Float
            invalidate()
        }
        animatorsList.add(ringLocationY)
        return animatorsList
    }

    /**
     * Rebuilds all four sets from the current start, middle and end values. Every listener writes
     * the shared draw* fields, so the callers cancel the opposite direction before starting one.
     */
    private fun initAnimator() {
        HealthLog.logDebug(TAG, "----initAnimator---------" + animatorRingSet.isStarted + "----" + animatorRingSet.isRunning)
        // Running sets are stopped before they are replaced, so no animator keeps writing old
        // values into the draw fields.
        animatorRingSet.cancel()
        animatorRoundSet.cancel()
        animatorRound2CircleSet.cancel()
        animatorTextSet.cancel()
        // A set keeps every animator it was given, so each rebuild fills new ones.
        animatorRingSet = AnimatorSet()
        animatorRoundSet = AnimatorSet()
        animatorRound2CircleSet = AnimatorSet()
        animatorTextSet = AnimatorSet()

        // ------------------------------------开始监测文字及遮挡同时消失------------------------------------
        val textAlpha = ValueAnimator.ofInt(ALPHA_MAX, 0)
        textAlpha.setDuration(ANIM_TEXT_ALPHA_DURATION)
        textAlpha.setInterpolator(textPathInterpolator)
        textAlpha.addUpdateListener { animation ->
            startMonitorTextAlpha = animation.animatedValue as Int
            endMonitorTextAlpha = ALPHA_MAX - startMonitorTextAlpha
            invalidate()
        }
        animatorTextSet.playTogether(textAlpha)

        // ------------------------------------Start->Stop------------------------------------
        animatorRingSet.playTogether(getRingAnimatorList() + getStartMiddleAnimatorList())

        // Second phase, started by play().after(186) to follow the first: the shape grows from the
        // middle to the end radius while the corner stays small, e.g. with viewBase 284 the radius
        // goes 6 to 17.6 and the corner 6 to 7.
        val ringMiddle2EndRadius = ValueAnimator.ofFloat(middleRoundRectRadius, endRoundRectRadius)
        ringMiddle2EndRadius.setDuration(ANIM_MIDDLE_STOP_DURATION)
        ringMiddle2EndRadius.setInterpolator(middleEndPathInterpolator)
        ringMiddle2EndRadius.addUpdateListener { animation ->
            drawRoundRectRadius = animation.animatedValue as Float
            invalidate()
        }
        val ringMiddle2EndCornerRadius = ValueAnimator.ofFloat(middleRoundRectCornerRadius, endRoundRectCornerRadius)
        ringMiddle2EndCornerRadius.setDuration(ANIM_MIDDLE_STOP_DURATION)
        ringMiddle2EndCornerRadius.setInterpolator(middleEndPathInterpolator)
        ringMiddle2EndCornerRadius.addUpdateListener { animation ->
            drawRoundRectCornerRadius = animation.animatedValue as Float
            invalidate()
        }
        // 186-419ms
        animatorRoundSet.play(ringMiddle2EndRadius).with(ringMiddle2EndCornerRadius).after(ANIM_START_MIDDLE_DURATION)

        // ------------------------------------Stop->Start------------------------------------
        // 0-373ms
        animatorRound2CircleSet.playTogether(getRound2CircleAnimatorList() + getRingReverseAnimatorList())
    }

    /**
     * Scales every size from viewBase, the shorter of width and height, so the figure keeps its
     * proportions in non-square views; horizontal positions are offsets from width / 2. With 284 ×
     * 300: viewBase 284, stroke 8, ring radius 38 to 44, ring center (152, 122) to (142, 128),
     * shape center (124, 132) to (142, 128), shape radius 29 to 6 to 17.6.
     */
    private fun initDimension() {
        HealthLog.logDebug(TAG, "initDimension")
        val viewBase = if (height >= width) width.toFloat() else height.toFloat()

        // ------------------------------------ringDimen------------------------------------
        ringStrokeWidth = viewBase * 0.028169014f
        startRingPointLocation[0] = width / 2f + viewBase * 0.03521127f
        startRingPointLocation[1] = viewBase * 0.42957747f
        endRingPointLocation[0] = width / 2f
        endRingPointLocation[1] = viewBase * 0.45070422f
        startRingRadius = viewBase * 0.13380282f
        endRingRadius = viewBase * 0.15492958f

        // ------------------------------------roundRectDimen------------------------------------
        startCirclePointLocation[0] = width / 2f - viewBase * 0.06338028f
        startCirclePointLocation[1] = viewBase * 0.46478873f
        endCirclePointLocation[0] = width / 2f
        // The shape ends on the ring's end center, so both finish concentric.
        endCirclePointLocation[1] = endRingPointLocation[1]
        startRoundRectRadius = viewBase * 0.10211267f
        middleRoundRectRadius = viewBase * 0.021126760f
        endRoundRectRadius = viewBase * 0.061971832f
        startRoundRectCornerRadius = startRoundRectRadius
        middleRoundRectCornerRadius = middleRoundRectRadius
        endRoundRectCornerRadius = viewBase * 0.024647888f

        // ------------------------------------textDimen------------------------------------
        startMonitorTextSize = DensityUtils.dpToPx(context, 12.0f)
        // The size must be on the paint before measureText, or the width would use the previous
        // size.
        paintText.textSize = startMonitorTextSize
        val startMonitorTextWidth = paintText.measureText(startMonitorText)
        // width / 2 is integer division here; subtracting half the one-line text width centers the
        // label.
        startMonitorTextLocation[0] = (width / 2 - (startMonitorTextWidth / 2)).toFloat() // 水平居中
        startMonitorTextLocation[1] = viewBase * 0.66197180f // 计算x、y

        // If the one-line text is wider than the view, x becomes 10dp, giving a layout width of
        // width minus 20dp in which StaticLayout wraps the label.
        if (startMonitorTextWidth > width) {
            startMonitorTextLocation[0] = DensityUtils.dpToPx(context, 10.0f)
        }
    }

    /**
     * Puts every draw field at its stop-state value without animating; used when the view is
     * hidden and after a resize, so the figure matches monitoringViewFlag.
     */
    private fun initEndDrawDimension() {
        HealthLog.logDebug(TAG, "initEndDrawDimension")
        drawRingRadius = endRingRadius
        drawRingPointLocation[0] = endRingPointLocation[0]
        drawRingPointLocation[1] = endRingPointLocation[1]

        drawRoundRectRadius = endRoundRectRadius
        drawRoundRectCornerRadius = endRoundRectCornerRadius
        drawCircleColor = endCircleColor
        drawCirclePointLocation[0] = endCirclePointLocation[0]
        drawCirclePointLocation[1] = endCirclePointLocation[1]
        startMonitorTextAlpha = 0
        endMonitorTextAlpha = ALPHA_MAX
    }

    /**
     * Start-state counterpart of initEndDrawDimension, with the start label fully opaque.
     */
    private fun initStartDrawDimension() {
        HealthLog.logDebug(TAG, "initStartDrawDimension")
        drawRingRadius = startRingRadius
        drawRingPointLocation[0] = startRingPointLocation[0]
        drawRingPointLocation[1] = startRingPointLocation[1]

        drawRoundRectRadius = startRoundRectRadius
        drawRoundRectCornerRadius = startRoundRectCornerRadius
        drawCircleColor = startCircleColor
        drawCirclePointLocation[0] = startCirclePointLocation[0]
        drawCirclePointLocation[1] = startCirclePointLocation[1]
        startMonitorTextAlpha = ALPHA_MAX
        endMonitorTextAlpha = 0
    }

    /**
     * Moves to the not-monitoring look. It acts only when currently monitoring, so repeated calls
     * do nothing, and the flag is cleared either way. When shown, it cancels the forward sets and
     * plays the reverse ones, which begin from the stop-state values; when hidden, it jumps to the
     * start values and posts a redraw.
     */
    fun change2Start() {
        HealthLog.logDebug(TAG, "change2Start $monitoringViewFlag $this")
        if (monitoringViewFlag) {
            if (isShown) {
                animatorRingSet.cancel()
                animatorRoundSet.cancel()
                animatorRound2CircleSet.start()
                // reverse() runs the text animator from its end, so the start label fades back in.
                animatorTextSet.reverse()
            } else {
                initStartDrawDimension()
                postInvalidate()
            }
        }
        monitoringViewFlag = false
    }

    /**
     * Mirror of change2Start: acts only when not monitoring, animates when shown, otherwise jumps
     * to the stop values, and sets the flag either way.
     */
    fun change2Stop() {
        HealthLog.logDebug(TAG, "change2Stop $monitoringViewFlag $this")
        if (!monitoringViewFlag) {
            if (isShown) {
                animatorRound2CircleSet.cancel()
                animatorRingSet.start()
                // Started alongside animatorRingSet; its own 186 ms delay lines it up with the end
                // of the first shape phase.
                animatorRoundSet.start()
                animatorTextSet.start()
            } else {
                initEndDrawDimension()
                postInvalidate()
            }
        }
        monitoringViewFlag = true
    }

    /**
     * Toggles between the two looks, always animating with no isShown check; it picks the
     * direction from the flag before flipping it.
     */
    fun changeState() {
        HealthLog.logDebug(TAG, "change2End--------------------------------")
        if (!monitoringViewFlag) {
            animatorRound2CircleSet.cancel()
            animatorRingSet.start()
            animatorRoundSet.start()
            animatorTextSet.start()
        } else {
            animatorRingSet.cancel()
            animatorRoundSet.cancel()
            animatorRound2CircleSet.start()
            animatorTextSet.reverse()
        }
        monitoringViewFlag = !monitoringViewFlag
    }

    /**
     * Shapes first, labels on top.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawGraphics(canvas)
        drawStartMonitorText(canvas)
    }

    /**
     * Order matters: sizes first, then draw values from the current flag, then animators, since
     * the animators copy the sizes when built. The rebuild cancels any running animation, leaving
     * the figure at the flag's final state.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        HealthLog.logDebug(TAG, "onSizeChanged width:$width height:$height $monitoringViewFlag $this")
        initDimension()
        if (!monitoringViewFlag) {
            initStartDrawDimension()
        } else {
            initEndDrawDimension()
        }
        initAnimator()
    }

    /**
     * Reloads colors from ColorPanelHelper, reapplies them to the paints, then rebuilds the
     * animators so the color animators use the new start and end colors; calling it cancels any
     * running animation. drawCircleColor follows the flag so a resting shape shows the right color
     * at once.
     */
    fun setColor() {
        HealthLog.logDebug(TAG, "setColor $monitoringViewFlag $this")
        startCircleColor = ColorPanelHelper.getInstance().getLinkColor()
        endCircleColor = ColorPanelHelper.getInstance().getPrimaryColor()
        startRingColor = ColorPanelHelper.getInstance().getPrimaryColor()
        overlapRingColor = ColorPanelHelper.getInstance().getDeepBlueColor()
        startMonitorTextColor = ColorPanelHelper.getInstance().getTitleColor()

        paintRing.style = Paint.Style.FILL
        paintRing.color = startRingColor
        paintOverlap.color = overlapRingColor

        drawCircleColor = if (monitoringViewFlag) endCircleColor else startCircleColor

        paintText.style = Paint.Style.FILL
        paintText.color = startMonitorTextColor
        paintText.textSize = startMonitorTextSize
        // The typeface is set on paintText, so each TextPaint copy in drawStartMonitorText
        // inherits it.
        paintText.typeface = HanYiVarFontUtils.getTypeface(70)

        initAnimator()
        invalidate()
    }
}
