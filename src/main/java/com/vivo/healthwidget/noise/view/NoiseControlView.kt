/*
 * Draws a circular progress indicator in three layers: a filled centre disc, a full background
 * ring, and a foreground arc covering the fraction `distance` of a circle path. That circle path
 * is rebuilt in onSizeChanged. Callers set the palette with setSimpleColor and push progress
 * through onProgress. They finish with stop, which either fills the ring at once or runs 250 ms
 * colour fades whose end or cancel listeners then fill it. The colour fields are shared state that
 * onDraw reads on every frame, so the setters only change fields and call invalidate.
 */
package com.vivo.healthwidget.noise.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.vivo.healthwidget.R
import com.vivo.healthwidget.utils.DensityUtils
import com.vivo.healthwidget.utils.HealthLog

/**
 * Marking the class as a RemoteView lets RemoteViews layouts, such as app widgets, inflate it.
 */
@RemoteViews.RemoteView
class NoiseControlView @JvmOverloads constructor(
    private val mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(mContext, attrs, defStyle) {

    companion object {
        const val TAG = "NoiseControlView"
        /**
         * -90 degrees is the top of the circle, and the negative sweep below runs counterclockwise
         * just short of a full turn.
         */
        private const val START_ANGLE = -90.0f
        private const val SWEEP_ANGLE = -359.9f
    }

    /**
     * The ring is drawn on a rectangle inset by this margin. The stroke is centred on that edge,
     * so half of STROKE_WIDTH reaches outward and still stays inside the view.
     */
    private val RECT_MARGIN: Float = DensityUtils.dpToPx(context, 7f)
    private val STROKE_WIDTH: Float = DensityUtils.dpToPx(context, 3f)
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * outerCirclePath holds the full clockwise circle and is rebuilt only on size changes. mPath
     * is reset and reused on each draw to hold the visible segment.
     */
    private var mPathMeasure: PathMeasure = PathMeasure()
    private var outerCirclePath: Path = Path()
    private var mPath = Path()

    private var mCircleApRatio = 1.0f
    private val redColor: Int =  ContextCompat.getColor(context, R.color.widget_red_noise_control_color)
    private val grayColor: Int = ContextCompat.getColor(context, R.color.widget_noise_large_bg)
    private val runColor: Int= ContextCompat.getColor(context, R.color.widget_run_noise_large_circle_color)


    /**
     * Palette inputs come from setSimpleColor, and the resource colours are the defaults.
     * circleColor fills the disc, circleBgColor strokes the background ring, and changeColor
     * strokes the progress arc.
     */
    private var simpleMainColor = redColor
    private var simpleAdditionColor = grayColor
    private var changeColor = redColor
    private var foreColor = redColor
    private var additionColor = redColor

    private var circleColor = redColor
    private var simpleRunColor = runColor
    private var circleBgColor = runColor
    private var mStopCircleValueAnimator: ValueAnimator? = null
    private var mColorShadowAnimator: ValueAnimator? = null
    private var outerCircleBGPath = Path()
    /**
     * This is the fraction of the circle the progress arc covers. For example, 0.25 draws the
     * quarter from the top clockwise to the right side.
     */
    private var distance = 0.0f

    /**
     * Fades the progress arc from simpleMainColor to simpleAdditionColor over 250 ms. When it ends
     * or is cancelled, distance goes to 1, so the whole ring shows.
     */
    private fun colorShadowAnimator() {
        // The ArgbEvaluator set below makes the int animation blend each colour channel
        // separately. Without it, the packed ints would be interpolated as plain numbers.
        mColorShadowAnimator = ValueAnimator.ofInt(simpleMainColor, simpleAdditionColor)
        mColorShadowAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                changeColor = animation.animatedValue as Int
                invalidate()
            }
        })
        mColorShadowAnimator?.duration = 250
        mColorShadowAnimator?.setEvaluator(ArgbEvaluator())
        mColorShadowAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                HealthLog.logDebug(TAG, "initStopCircleAnimator_onEnd")
                mCircleApRatio = 1.0f
                distance = 1.0f
                invalidate()
            }

            override fun onAnimationCancel(animation: Animator) {
                HealthLog.logDebug(TAG, "initStopCircleAnimator_onCancel")
                mCircleApRatio = 1.0f
                distance = 1.0f
                invalidate()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        mColorShadowAnimator?.start()
    }

    /**
     * Reads the current width and height, so it only gives a real rectangle after layout. With a
     * 20 px margin, a 100x100 view yields the box from (20,20) to (80,80).
     */
    private fun getOutRect(): RectF {
        return RectF(RECT_MARGIN, RECT_MARGIN,
            width.toFloat() - RECT_MARGIN, height.toFloat() - RECT_MARGIN)
    }

    private var mCircleValueAnimator: ValueAnimator? = null
    /**
     * Fades the arc from simpleAdditionColor to simpleRunColor over 250 ms. Like
     * colorShadowAnimator, it sets distance to 1 on end or cancel so that the whole ring shows.
     */
    private fun initCircleAnimator() {
        mCircleValueAnimator = ValueAnimator.ofInt(simpleAdditionColor, simpleRunColor)
        mCircleValueAnimator?.addUpdateListener { valueAnimator ->
            changeColor = valueAnimator.animatedValue as Int
            invalidate()
        }
        mCircleValueAnimator?.duration = 250
        mCircleValueAnimator?.setEvaluator(ArgbEvaluator())
        mCircleValueAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                HealthLog.logDebug(TAG, "initStopCircleAnimator_onEnd")
                mCircleApRatio = 1.0f
                distance = 1.0f
                invalidate()
            }

            override fun onAnimationCancel(animation: Animator) {
                HealthLog.logDebug(TAG, "initStopCircleAnimator_onCancel")
                mCircleApRatio = 1.0f
                distance = 1.0f
                invalidate()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        mCircleValueAnimator?.start()
    }

    private fun initCirclePath() {
        outerCirclePath.reset()
        // The path starts at 270 degrees, the top, and sweeps clockwise. PathMeasure distance 0 is
        // therefore the top, and progress grows clockwise.
        outerCirclePath.addArc(getOutRect(), 270.0f, 359.9f)
    }

    private fun initStopCircleAnimator() {
        // Animates mCircleApRatio from 0.3 to 1.0 over 250 ms and logs each value.
        mStopCircleValueAnimator = ValueAnimator.ofFloat(0.3f, 1.0f).setDuration(250)
        mStopCircleValueAnimator?.addUpdateListener(object : AnimatorListenerAdapter(),
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                mCircleApRatio = (animation?.animatedValue as Float)
                HealthLog.logDebug(TAG, "initStopCircleAnimator===" + mCircleApRatio)
            }
        })
        mStopCircleValueAnimator?.start()
    }

    /**
     * All three layers share one Paint, so colour, style and stroke width are set before each one.
     * Later layers paint over earlier ones.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        mPaint.color = circleColor
        mPaint.style = Paint.Style.FILL
        if (canvas != null) {
            // `width /2.toFloat()` divides by the float 2, so the centre is not truncated. The
            // disc radius is a seventh of the width, so a 140 px view gets a 20 px disc.
            canvas.drawCircle(width /2.toFloat(), height /2.toFloat(), width.toFloat() / 7, mPaint)
        }

        mPaint.color = circleBgColor
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = STROKE_WIDTH
        outerCircleBGPath.reset()
        // The background ring is rebuilt from the current size on every frame. It starts at the
        // same top point as the arc but runs the other way.
        outerCircleBGPath.addArc(getOutRect(), START_ANGLE, SWEEP_ANGLE)
        if (canvas != null) {
            canvas.drawPath(outerCircleBGPath, mPaint)
        }

        mPaint.color = changeColor
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = STROKE_WIDTH
        mPath.reset()
        mPathMeasure.setPath(outerCirclePath, false)
        // Copies the part of the circle from 0 to distance times its length into mPath, starting
        // with a moveTo. For example, a length of 300 and a distance of 0.5 copy 0 to 150, which
        // is the right half. Before the first size change the path is empty, so nothing is drawn.
        mPathMeasure.getSegment(0f, distance* mPathMeasure.length, mPath, true)

        if (canvas != null) {
            canvas.drawPath(mPath, mPaint)
        }
    }

    /**
     * The arc rectangle depends on the view size, so the measured circle path must be rebuilt
     * here.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initCirclePath()
    }

    /**
     * Switches to the running palette: the disc takes the main colour, the arc the fore colour and
     * the ring the run colour. The arc then covers `ratio` of the circle.
     */
    fun onProgress(ratio: Float) {
        distance = ratio
        circleColor = simpleMainColor
        changeColor = foreColor
        circleBgColor = simpleRunColor
        invalidate()
    }

    /**
     * When isSimple is false, every argument is ignored and the resource colours are used: red
     * main and fore, gray addition, and the run colour. The displayed colours are reset, and the
     * arc shows the addition colour rather than the fore colour. distance is left unchanged.
     */
    fun setSimpleColor(isSimple: Boolean, mainColor: Int, foreColor: Int, additionColor: Int) {
        simpleMainColor = if (isSimple) mainColor else redColor
        simpleAdditionColor = if (isSimple) additionColor else grayColor
        this.foreColor = if (isSimple) foreColor else redColor
        this.additionColor = if (isSimple) additionColor else redColor
        simpleRunColor = if (isSimple) additionColor else runColor
        circleBgColor = simpleRunColor
        circleColor = simpleMainColor
        changeColor = simpleAdditionColor

        invalidate()
    }

    fun start() {
        HealthLog.logDebug(TAG, "start")
    }

    fun startCircle() {
        HealthLog.logDebug(TAG, "startCircle")
        // Rebuilds the circle path from the current size without invalidating, so the next draw
        // picks it up.
        initCirclePath()
    }

    /**
     * Sets the stopped palette: the disc takes foreColor, and the arc and ring both take
     * simpleAdditionColor. With isAnimator true, colorShadowAnimator fades the arc from the main
     * colour, and distance becomes 1 only when that fade ends or is cancelled. Otherwise the full
     * ring is drawn at once.
     */
    fun stop(isAnimator: Boolean) {
        changeColor = simpleAdditionColor
        circleColor = foreColor
        circleBgColor = changeColor
        HealthLog.logDebug(TAG, "stop")
        if (isAnimator) {
            initStopCircleAnimator()
            colorShadowAnimator()
        } else {
            mCircleApRatio = 1.0f
            distance = 1.0f
            invalidate()
        }
    }


}
