/*
 * Draws a round cycle widget: a ring with two coloured arcs whose angles come from the view model,
 * a marker dot, and in the centre either the day number with a unit or a setting prompt. Callers
 * push data through loadData, which animates the dot from the old angle to the new one over 250
 * ms. setSimpleColor switches between bitmap backgrounds with resource colours and a flat mode
 * that uses four caller-supplied colours. onDraw recomputes a scale ratio on each frame and runs
 * the layers in a fixed order, and the layers share mPaint, so a later step can rely on the stroke
 * settings an earlier step left on it.
 */
package com.vivo.healthwidget.menstruation.view

import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import com.vivo.healthwidget.R
import com.vivo.healthwidget.menstruation.calc.CircleMathUtil
import com.vivo.healthwidget.menstruation.model.MenstruationCircleViewModel
import com.vivo.healthwidget.utils.DensityUtils
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.healthwidget.utils.LanguageUtils
import com.vivo.healthwidget.utils.TypefaceUtils

import kotlin.math.min

/**
 * The annotation lets layouts inflated through RemoteViews, such as home-screen widgets, include
 * this view.
 */
@RemoteViews.RemoteView
class MenstruationCircleView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(mContext, attrs, defStyle) {

    private val settingString = context.resources.getString(R.string.menstruation_setting)
    private val startUnit = context.resources.getString(R.string.menstruation_value_start)
    /**
     * A var because onDrawValue rewrites it on every draw, either from the resource or with an
     * English ordinal suffix.
     */
    private var valueUnit = context.resources.getString(R.string.menstruation_value_unit)
    /**
     * Scale factor from view size to the 142dp design size, recomputed in onDraw; every radius and
     * stroke helper multiplies by it.
     */
    private var ratio = 1f
    /**
     * Chooses how onDrawSettingView draws: underlined prompt text when true, two short dashes when
     * false.
     */
    private var isInstall = false
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG) //画笔
    private val simplePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG) //精简模式画笔
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {//设置文字画笔
        color = ContextCompat.getColor(context, R.color.menstruation_text)
        style = Paint.Style.FILL
        textSize = DensityUtils.dpToPx(context, 12f)
        textAlign = Paint.Align.CENTER
        flags = TextPaint.ANTI_ALIAS_FLAG
        typeface = TypefaceUtils.getMonsterTypeface(70)
    }
    private val valueTextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {//日期数字画笔
        color = ContextCompat.getColor(context, R.color.menstruation_text)
        style = Paint.Style.FILL
        textSize = DensityUtils.dpToPx(context, 30f)
        textAlign = Paint.Align.CENTER
        typeface = TypefaceUtils.getAssetTypeface(context, "font/D-DIN-Bold.otf")
    }
    private val unitTextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {//单位文字画笔
        color = ContextCompat.getColor(context, R.color.menstruation_text)
        style = Paint.Style.FILL
        textSize = DensityUtils.dpToPx(context, 8f)
        textAlign = Paint.Align.LEFT
        typeface = TypefaceUtils.getMonsterTypeface(55)
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {//线条画笔
        color = ContextCompat.getColor(context, R.color.menstruation_text)
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = 10f
    }
    /**
     * Decoded once at construction and scaled into rects built from the view size on each draw.
     */
    private val outBgBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.menstruation_root_bg)//外层背景
    private val inBgBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.menstruation_root_in_bg)//内层背景

    private var viewModel = MenstruationCircleViewModel()
    /**
     * Angle the marker animation starts from; the dot's angle is currentDayAngle + diffDayAngle *
     * animatedValue.
     */
    private var currentDayAngle = 90f
    private var diffDayAngle = 0f
    private var circleValueAnimator: ValueAnimator? = null
    /**
     * Starts at 1 so that, before any animation has run, the dot sits at the end of the current
     * diff.
     */
    private var animatedValue = 1f
    private var isSimple = false
    /**
     * These four colours are only read in simple mode and stay 0 until setSimpleColor is called.
     */
    private var backColor = 0
    private var foreColor = 0
    private var mainColor = 0
    private var additionColor = 0

    init {
        initCircleAnimator()
    }

    fun animatorCancel() {
        circleValueAnimator?.cancel()
    }

    private fun animatorStart() {
        circleValueAnimator?.start()
    }

    /**
     * Starts the animation only when the day angle changes, from the stored model's angle to the
     * new one. Example: stored 90, new 150 gives currentDayAngle 90 and diffDayAngle 60, so the
     * dot sweeps 90 to 150.
     */
    fun loadData(isInstall: Boolean, viewModel: MenstruationCircleViewModel) {
        HealthLog.logDebug(TAG, "loadData==$isInstall")
        this.isInstall = isInstall
        // The stored model must still be the old one here, which is why the assignment comes after
        // this block.
        if (viewModel.currentDayAngle != this.viewModel.currentDayAngle) {
            this.currentDayAngle = this.viewModel.currentDayAngle
            this.diffDayAngle = viewModel.currentDayAngle - this.viewModel.currentDayAngle
            animatorStart()
        }
        this.viewModel = viewModel
        invalidate()
    }

    /**
     * 初始化屏幕点绕着圈动的动画
     */
    private fun initCircleAnimator() {
        // Runs 0 to 1 in 250 ms, and that fraction scales diffDayAngle in onDrawPointView.
        circleValueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(250)
        circleValueAnimator?.let {
            val animatorListener = CircleAnimatorListener()
            it.addUpdateListener(animatorListener)
        }
    }

    /**
     * Each animation frame stores the fraction and invalidates, so onDraw repaints the dot at the
     * interpolated angle.
     */
    private inner class CircleAnimatorListener : AnimatorListenerAdapter(),
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            animatedValue = animation?.animatedValue as Float
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Example: on a square view whose side is 284dp in pixels, ratio is 2, so the 43dp ring
        // radius becomes 86dp.
        ratio = min(width, height).toFloat() / DensityUtils.dpToPx(context, 142f)
        // Order matters: backgrounds first, then centre content, ring, arcs and points, with the
        // marker dot last so it sits on top.
        onDrawBg(canvas)
        onDrawSimpleBg(canvas)
        onDrawValue(canvas)
        onDrawSettingView(canvas)
        onDrawCycleDaysView(canvas)
        onDrawAuntFlowDaysView(canvas)
        onDrawOvulatoryView(canvas)
        onDrawOvulatoryDayView(canvas)
        onDrawPointView(canvas)
    }

    /**
     * In normal mode the outer bitmap fills a square of half-side 57dp*ratio and the inner one a
     * square of 40dp*ratio, both centred.
     */
    private fun onDrawBg(canvas: Canvas?) {
        if (isSimple) {
            return
        }
        canvas?.drawBitmap(outBgBitmap, null, getOutBgRect(), mPaint)
        canvas?.drawBitmap(inBgBitmap, null, getInBgRect(), mPaint)
    }

    private fun onDrawSimpleBg(canvas: Canvas?) {
        if (!isSimple) {
            return
        }
        simplePaint.color = additionColor
        simplePaint.style = Paint.Style.STROKE
        // The band is as wide as the ring stroke plus a tenth of the view width, centred on the
        // ring radius, so it shows beyond both ring edges.
        simplePaint.strokeWidth = getStrokeWidth() + width/10f
        canvas?.drawCircle(width / 2f, height / 2f, getRadius(), simplePaint)

        simplePaint.color = backColor
        simplePaint.style = Paint.Style.FILL
        // Filling to radius minus two thirds of the stroke covers the inner part of the band up to
        // one sixth of a stroke inside the ring's inner edge.
        canvas?.drawCircle(width / 2f, height / 2f, getRadius() - 2 * getStrokeWidth()/3, simplePaint)
    }

    /**
     * Leaves STROKE and this stroke width on mPaint, and the two arc steps after it reuse them.
     */
    private fun onDrawCycleDaysView(canvas: Canvas?) {
        val color = ContextCompat.getColor(context, R.color.menstruation_cycle_days)
        mPaint.color = if (isSimple) mainColor else color
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = getStrokeWidth()
        canvas?.drawCircle(width.toFloat() / 2f, height.toFloat() / 2f, getRadius(), mPaint)
    }

    private fun onDrawAuntFlowDaysView(canvas: Canvas?) {
        val color = ContextCompat.getColor(context, R.color.menstruation_text)
        mPaint.color = if (isSimple) foreColor else color
        // The round cap stays on mPaint, so the ovulatory arc gets rounded ends as well.
        mPaint.strokeCap = Paint.Cap.ROUND
        // The arc uses the same bounds as the ring, with no centre wedge, so it overlays a segment
        // of the ring.
        canvas?.drawArc(
            getRectF(),
            viewModel.auntFlowDaysStartAngle,
            viewModel.auntFlowDaysSweepAngle,
            false,
            mPaint
        )
    }

    private fun onDrawOvulatoryView(canvas: Canvas?) {
        val color = ContextCompat.getColor(context, R.color.menstruation_mid_days)
        mPaint.color = if (isSimple) foreColor else color
        canvas?.drawArc(
            getRectF(),
            viewModel.ovulatoryStartAngle,
            viewModel.ovulatorySweepAngle,
            false,
            mPaint
        )
    }

    /**
     * Hidden while the setting prompt is shown.
     */
    private fun onDrawPointView(canvas: Canvas?) {
        if (viewModel.setting) {
            return
        }
        val pointInsideColor = if (isSimple) {
            backColor
        } else {
            ContextCompat.getColor(context, R.color.menstruation_point_inside)
        }

        val pointBelowColor = when (viewModel.dayType) {
            1 -> ContextCompat.getColor(context, R.color.menstruation_text)
            2 -> ContextCompat.getColor(context, R.color.menstruation_cycle_days)
            3 -> ContextCompat.getColor(context, R.color.menstruation_mid_days)
            4 -> ContextCompat.getColor(context, R.color.menstruation_cycle_days)
            else -> ContextCompat.getColor(context, R.color.menstruation_text)
        }
        val pointColor = if (isSimple) foreColor else pointBelowColor
        // Example: currentDayAngle 90, diffDayAngle 60, animatedValue 0.5 gives 120.
        val dayAngle = (currentDayAngle + diffDayAngle * animatedValue).toDouble()

        val pointX = CircleMathUtil.getPointX(width / 2F, getRadius(), dayAngle)
        val pointY = CircleMathUtil.getPointY(height / 2F, getRadius(), dayAngle)

        mPaint.color = pointInsideColor
        mPaint.strokeWidth = 0f
        mPaint.style = Paint.Style.FILL
        // A filled disc as wide as the ring stroke covers the ring under the dot, then a 2dp*ratio
        // dot of the day colour is drawn in its centre.
        canvas?.drawCircle(pointX, pointY, getStrokeWidth() / 2, mPaint)

        mPaint.color = pointColor
        canvas?.drawCircle(pointX, pointY, getSmallestRadius(), mPaint)
    }

    /**
     * Draws a small dot only when the ovulatory day angle lies within start..start+sweep, ends
     * included. Example: start 200, sweep 40 accepts 200 to 240 and skips 250. A negative sweep
     * gives an empty range, so no dot is drawn.
     */
    private fun onDrawOvulatoryDayView(canvas: Canvas?) {
        if (viewModel.setting) {
            return
        }
        val startAngle: Float = viewModel.ovulatoryStartAngle
        val endAngle: Float = viewModel.ovulatoryStartAngle + viewModel.ovulatorySweepAngle
        val monitorAngle: Float = viewModel.ovulatoryDayAngle
        if (monitorAngle !in startAngle..endAngle) {
            return
        }
        val color = ContextCompat.getColor(context, R.color.menstruation_ovulatory_day)
        val pointColor = if (isSimple) mainColor else color
        val pointX = CircleMathUtil.getPointX(
            width.toFloat() / 2,
            getRadius(), viewModel.ovulatoryDayAngle.toDouble()
        )
        val pointY = CircleMathUtil.getPointY(
            height.toFloat() / 2,
            getRadius(), viewModel.ovulatoryDayAngle.toDouble()
        )
        mPaint.strokeWidth = 0f
        mPaint.style = Paint.Style.FILL
        mPaint.color = pointColor
        canvas?.drawCircle(pointX, pointY, getSmallestRadius(), mPaint)
    }

    /**
     * Draws the day number centred horizontally on the baseline from getValueTextY, with a smaller
     * unit placed 6 px right of its right edge and 6 px higher.
     */
    private fun onDrawValue(canvas: Canvas?) {
        if (viewModel.setting) {
            return
        }
        // Number and unit share this colour; simple mode replaces it with foreColor.
        var color = when (viewModel.dayType) {
            1 -> ContextCompat.getColor(context, R.color.menstruation_text)
            3 -> ContextCompat.getColor(context, R.color.menstruation_mid_days)
            else -> ContextCompat.getColor(context, R.color.menstruation_cycle_days)
        }
        if (isSimple) {
            color = foreColor
        }
        valueTextPaint.color = color
        unitTextPaint.color = color
        canvas?.drawText(
            "${viewModel.dayOfValue}",
            width.toFloat() / 2,
            getValueTextY(),
            valueTextPaint
        )

        val textWidth =
            CircleMathUtil.getTextWidth("${viewModel.dayOfValue}", valueTextPaint)
         // In the Chinese locale a prefix is drawn right-aligned just left of the number, 6px
         // apart. Other locales get only an English ordinal suffix (1st, 2nd, 3rd, 11th, 22nd).
         if (LanguageUtils.isChineseLocale(context)) {
             unitTextPaint.textAlign = Paint.Align.RIGHT
            canvas?.drawText(
                startUnit,
                width.toFloat() / 2 - textWidth/2 - 6,
                getValueTextY() - 6,
                unitTextPaint
            )
            // Reloaded here because a draw in another locale may have replaced the field with an
            // English suffix.
            valueUnit = context.resources.getString(R.string.menstruation_value_unit)
        }else {
             // The % 100 test comes first so that 11, 12 and 13 (and 111, 112, 113) get "th"
             // despite ending in 1, 2 or 3.
             valueUnit = when {
                 viewModel.dayOfValue % 100 in 11..13 -> "th"
                 viewModel.dayOfValue % 10 == 1 -> "st"
                 viewModel.dayOfValue % 10 == 2 -> "nd"
                 viewModel.dayOfValue % 10 == 3 -> "rd"
                 else -> "th"
             }
         }
        // Reset to LEFT because the Chinese branch switched this shared paint to RIGHT.
        unitTextPaint.textAlign = Paint.Align.LEFT
        canvas?.drawText(
            valueUnit,
            width.toFloat() / 2 + textWidth/2 + 6,
            getValueTextY() - 6,
            unitTextPaint
        )
    }

    /**
     * Shown only while the model is in setting state; otherwise onDrawValue and the points cover
     * the centre.
     */
    private fun onDrawSettingView(canvas: Canvas?) {
        HealthLog.logDebug(TAG, "onDrawSettingView==" + viewModel.setting)
        HealthLog.logDebug(TAG, "onDrawSettingView_isInstall==$isInstall===width===$width")
        if (!viewModel.setting) {
            return
        }
        var color = ContextCompat.getColor(context, R.color.menstruation_text)
        if (isSimple) {
            color = foreColor
        }
        linePaint.color = color
        textPaint.color = color
        var stringValue = settingString
        val maxLen = stringValue.length - 1
        var textWidth: Int = getSettingStringWidth()
        // Truncates when the full prompt is wider than 3/7 of the shorter side. A 10-character
        // string keeps 6 characters plus "..", since 10/2 > 4, and an 8-character one keeps 4. The
        // underline then shrinks to a quarter of the shorter side.
        if (textWidth > Math.min(width, height) * 3f / 7) {
            textWidth = Math.min(width, height) / 4
            val step = maxLen / 2
            val cutLen = if (settingString.length/2 > 4) {
                6
            }else {
                settingString.length/2
            }
            stringValue = settingString.substring(0, cutLen) + ".."
        }
        // When installed, the text baseline sits at the centre and an underline runs a third of a
        // stroke width below it, as wide as textWidth.
        if (isInstall) {
            canvas?.drawText(
                stringValue, 0, stringValue.length,
                width.toFloat() / 2, height.toFloat() / 2, textPaint
            )
            val dayAuraColor = ContextCompat.getColor(context, R.color.menstruation_text)
            val pointColor = if (isSimple) mainColor else dayAuraColor
            linePaint.color = pointColor
            canvas?.drawLine(width.toFloat() / 2 - textWidth/2,
                height.toFloat() / 2 + getStrokeWidth() / 3,
                width.toFloat() / 2 + textWidth/2,
                height.toFloat() / 2 + getStrokeWidth() / 3,
            linePaint)
        } else {
            // When not installed, two dashes run from 4 px either side of centre out to a tenth of
            // the width, leaving an 8 px gap.
            canvas?.drawLine(width.toFloat() / 2 - 4,
                height.toFloat() / 2 ,
                            width.toFloat() / 2 - width.toFloat()/10,
                height.toFloat() / 2 ,
                linePaint)
            canvas?.drawLine(width.toFloat() / 2 + 4, height.toFloat() / 2,
                            width.toFloat() / 2 + width.toFloat()/10,
                height.toFloat() / 2 ,
                linePaint)
        }
    }

    /**
     * Uses the tight glyph bounds of the full prompt, in pixels, at the current textPaint size.
     */
    private fun getSettingStringWidth(): Int {
        val bound = Rect()
        textPaint.getTextBounds(settingString,0,settingString.length,bound)
        return bound.right - bound.left
    }

    /**
     * Stores the simple-mode colours and sets the view background to backColor, or to white in
     * normal mode, then repaints.
     */
    fun setSimpleColor(
        isSimple: Boolean,
        backColor: Int,
        foreColor: Int,
        mainColor: Int,
        additionColor: Int
    ) {
        this.isSimple = isSimple
        this.backColor = backColor
        this.foreColor = foreColor
        this.mainColor = mainColor
        this.additionColor = additionColor
        if (isSimple) {
            setBackgroundColor(backColor)
        } else {
            setBackgroundColor(Color.WHITE)
        }
        invalidate()
    }

    /**
     * fontMetrics.top is negative, so (bottom - top) / 2 - bottom moves the baseline until the
     * font box is centred vertically. Example: top -30, bottom 8 gives 19 - 8 = 11, so the
     * baseline is at height/2 + 11, then 4 px higher.
     */
    private fun getValueTextY(): Float {
        val fontMetrics = valueTextPaint.fontMetrics
        val fontTotalHeight = fontMetrics.bottom - fontMetrics.top
        val offY = fontTotalHeight / 2 - fontMetrics.bottom
        return height / 2f + offY - 4
    }

    /**
     * Ring radius; the helpers below share this dp-times-ratio form for the background squares,
     * the stroke and the small dots.
     */
    private fun getRadius(): Float {
        return DensityUtils.dpToPx(context, 43f) * ratio
    }

    private fun getSmallRadius(): Float {
        return DensityUtils.dpToPx(context, 40f) * ratio
    }

    private fun getBigRadius(): Float {
        return DensityUtils.dpToPx(context, 57f) * ratio
    }

    private fun getStrokeWidth(): Float {
        return DensityUtils.dpToPx(context, 19f) * ratio
    }

    private fun getSmallestRadius(): Float {
        return DensityUtils.dpToPx(context, 2f) * ratio
    }

    /**
     * Square of side twice the ring radius centred in the view; (width - 2R) / 2 equals width/2 -
     * R.
     */
    private fun getRectF(): RectF {
        return RectF(
            (width - getRadius() * 2) / 2, (height - getRadius() * 2) / 2,
            width / 2f + getRadius(), height / 2f + getRadius()
        )
    }

    /**
     * Radii are truncated to whole pixels here because Rect takes ints, and drawBitmap scales each
     * bitmap to fill it.
     */
    private fun getOutBgRect(): Rect {
        return Rect(
            width / 2 - getBigRadius().toInt(), height / 2 - getBigRadius().toInt(),
            width / 2 + getBigRadius().toInt(), height / 2 + getBigRadius().toInt()
        )
    }

    private fun getInBgRect(): Rect {
        return Rect(
            width / 2 - getSmallRadius().toInt(), height / 2 - getSmallRadius().toInt(),
            width / 2 + getSmallRadius().toInt(), height / 2 + getSmallRadius().toInt()
        )
    }

    companion object {
        /**
         * Log tag passed to HealthLog by loadData and onDrawSettingView.
         */
        const val TAG: String = "MenstruationOutCircleView"
    }
}
