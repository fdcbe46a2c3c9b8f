/*
 * Draws a horizontal decibel ruler of 21 steps, with short ticks and a numeric label every fourth
 * step, above three colored bands that split at the 80 label, and maps decibel values to x
 * positions on that ruler. onMeasure reads the parent's width and sizes this view to the ruler
 * length plus that width, which leaves half a parent width of padding at each end. onDraw draws
 * from that offset and refills pointMap, which getPointX and getReversePointX interpolate. In RTL
 * layouts pointMap holds unpadded positions, and getReversePointX mirrors them. setSimpleColor
 * swaps the band and tick colors and redraws.
 */
package com.vivo.healthwidget.noise.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.vivo.healthwidget.R
import com.vivo.healthwidget.utils.DensityUtils
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.healthwidget.utils.LanguageUtils
import java.util.LinkedHashMap

/**
 * 功能描述：分贝点阵图
 */
@RemoteViews.RemoteView
class NoiseScaleView @JvmOverloads constructor(
        private val mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(mContext, attrs, defStyle) {

    // 宽
    private val LINE_WIDTH = 3.0f
    // 线高
    private val LINE_HEIGHT = DensityUtils.dpToPx(context, 7f)
    // 线间距
    private val LINE_INTERVAL = DensityUtils.dpToPx(context, 10f)
    // y 坐标
    private val LINE_Y = DensityUtils.dpToPx(context, 10f)
    // 格子高
    private val LINE_SCALE_HEIGHT = DensityUtils.dpToPx(context, 20f).toInt()
    // 分贝值 0 所在的点坐标
    private val LINE_ZERO_Y = DensityUtils.dpToPx(context, 40f)
    /**
     * Measured width of the parent, set in onMeasure and 0 before it. Half of it pads each end of
     * the ruler in onDraw.
     */
    private var superWidth = 0
    /**
     * Total view width from scaleWidth, which is the ruler length plus superWidth. The RTL bands
     * and getReversePointX subtract from it to mirror positions.
     */
    private var selfWidth = 0f
    /**
     * One paint is shared by ticks, labels and bands, and onDraw resets its stroke width and color
     * before each kind of drawing, so the order of the apply blocks matters. measureText with this
     * 27-pixel text size sets every label step.
     */
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        textSize = 27f
        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
    }
    // 主背景色
    private val mainColor = ContextCompat.getColor(context, R.color.nw_noise_simple_main_color)
    // 辅助背景色
    private val additionColor = ContextCompat.getColor(context, R.color.nw_noise_simple_addition_color)
    // 点阵颜色
    private val scaleColor = ContextCompat.getColor(mContext, R.color.nw_noise_log_scale_color)
    /**
     * Colors actually drawn. They start as the resource colors, and setSimpleColor replaces or
     * restores them.
     */
    private var simpleMainColor = mainColor
    private var simpleAdditionColor = additionColor
    private var simpleScaleColor = scaleColor
    private var lineColor = scaleColor
    // 记录每个格点对应的x坐标
    private val pointMap = LinkedHashMap<Int, Float>()

    /**
     * Property initializers and init blocks run in declaration order, so this must stay below
     * mPaint and pointMap, which initPointMap uses.
     */
    init {
        initPointMap()
    }

    /**
     * RectF objects are created on every draw; the paint keeps the light typeface it is created
     * with, so initPointMap and scaleWidth measure the labels as they are drawn.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        mPaint.apply {
            strokeWidth = LINE_WIDTH
            style = Paint.Style.FILL
            color = lineColor
        }
        // Label baselines sit 20 px below zeroY, and a label replaces the tick on every fourth
        // step.
        val lineWordSpace = 20
        val scaleLineSpace = 4
        // Starting at half the parent width puts step 0 that far from the view's left edge.
        var currentX = superWidth / 2f
        //0点所在线的Y坐标
        val zeroY = LINE_ZERO_Y
        //RTL 布局时刻度从大到小绘制
        if (LanguageUtils.isRtlLayout()){
            // RTL walks from 20 down to 0 while moving right, so the 200 label is leftmost. The
            // step widths equal the LTR ones, so the total length is the same.
            for (index in 20 downTo 0){
                if (index != 0 && index % scaleLineSpace == 0) {
                    val msg = "${index * 10}"
                    val textWidth = mPaint.measureText(msg)
                    // With the paint's default alignment, x is the label's left edge, so its
                    // center is currentX + textWidth / 2.
                    canvas?.drawText(msg, currentX, zeroY + lineWordSpace, mPaint)
                    // 字和数字间隔LINE_INTERVAL
                    currentX += (textWidth + LINE_INTERVAL)
                } else {
                    canvas?.drawLine(currentX, zeroY, currentX, zeroY+LINE_HEIGHT, mPaint)
                    // 格点和格点间隔LINE_INTERVAL
                    currentX += (LINE_WIDTH + LINE_INTERVAL)
                }
            }

            // Recomputes positions in ascending index order from 0, without the padding offset;
            // getReversePointX later mirrors them.
            var left = 0f
            for (index in 0..20) {
                if (index != 0 && index % scaleLineSpace == 0) {
                    val msg = "${index * 10}"
                    val textWidth = mPaint.measureText(msg)
                    pointMap[index] = left + textWidth / 2
                    // 字和数字间隔LINE_INTERVAL
                    left += (textWidth + LINE_INTERVAL)
                } else {
                    // 格点和格点间隔LINE_INTERVAL
                    pointMap[index] = left + LINE_WIDTH / 2
                    left += (LINE_WIDTH + LINE_INTERVAL)
                }
            }
        }else {
            for (index in 0..20) {
                if (index != 0 && index % scaleLineSpace == 0) {
                    val msg = "${index * 10}"
                    val textWidth = mPaint.measureText(msg)
                    // Stores the center of each label or tick including the padding, e.g. step 0
                    // maps to superWidth / 2 + 1.5.
                    pointMap[index] = currentX + textWidth / 2
                    canvas?.drawText(msg, currentX, zeroY + lineWordSpace, mPaint)
                    // 字和数字间隔LINE_INTERVAL
                    currentX += (textWidth + LINE_INTERVAL)
                } else {
                    pointMap[index] = currentX + LINE_WIDTH / 2
                    canvas?.drawLine(currentX, zeroY, currentX, zeroY + LINE_HEIGHT, mPaint)
                    // 格点和格点间隔LINE_INTERVAL
                    currentX += (LINE_WIDTH + LINE_INTERVAL)
                }
            }
        }

        //中间线对应的宽度
        currentX += (superWidth / 2f)

        // After the loop and the extra half width, currentX equals selfWidth when both were
        // computed with the same superWidth, so currentX - superWidth / 2 is the ruler's end.
        if (LanguageUtils.isRtlLayout()){
            //画主的颜色的扇区
            val xIndex:Float? = pointMap[8]
            if (xIndex != null) {

                mPaint.apply {
                    strokeWidth = 0f
                    color = simpleMainColor
                }

                // The right edge superWidth / 2 + (ruler length - xIndex) is the mirrored center
                // of the 80 label, so the main band spans the 200 to 80 part.
                var mainWidth = RectF(superWidth/2f,LINE_Y,selfWidth- xIndex - superWidth/2,LINE_Y + LINE_SCALE_HEIGHT)
                canvas?.drawRect(mainWidth, mPaint)

                //画辅助的颜色的扇区
                mPaint.apply {
                    color = simpleAdditionColor
                }

                // The addition band spans the mirrored 80 to 0 part, ending at the ruler's right
                // end.
                var additionalWidth = RectF(selfWidth- xIndex - superWidth/2,LINE_Y,currentX -(superWidth/2f),LINE_Y + LINE_SCALE_HEIGHT)
                canvas?.drawRect(additionalWidth, mPaint)
                mPaint.apply {
                    color = simpleScaleColor
                }
                //画点阵的扇形
                //开始绘制矩形
                var simpleWidth = RectF(currentX-superWidth/2f,LINE_Y,currentX,LINE_Y + LINE_SCALE_HEIGHT)
                // The scale-colored band fills the right padding, from the ruler's end to
                // currentX.
                canvas?.drawRect(simpleWidth, mPaint)
            }
        }else{
            val xIndex:Float? = pointMap[8]
            mPaint.apply {
                //画点阵的扇形
                strokeWidth = 0f
                color = simpleScaleColor
            }
            //开始绘制矩形
            var simpleWidth = RectF(0f,LINE_Y,superWidth/2f,LINE_Y + LINE_SCALE_HEIGHT)
            // In LTR the scale-colored band fills the left padding from 0 to superWidth / 2.
            canvas?.drawRect(simpleWidth, mPaint)

            mPaint.apply {
                color = simpleAdditionColor
            }
            //画辅助的颜色的扇区
            if (xIndex!=null){

                // Here xIndex already includes the padding offset, so the addition band runs from
                // step 0 to the center of the 80 label.
                var additionalWidth = RectF(superWidth/2f,LINE_Y,xIndex,LINE_Y + LINE_SCALE_HEIGHT)
                canvas?.drawRect(additionalWidth, mPaint)
                mPaint.apply {
                    color = simpleMainColor
                }

                //画主色调的扇区
                var mainWidth = RectF(xIndex,LINE_Y,currentX - superWidth/2f,LINE_Y + LINE_SCALE_HEIGHT)
                // The main band runs from the 80 label's center to the ruler's end.
                canvas?.drawRect(mainWidth, mPaint)
            }
        }
        HealthLog.logDebug(TAG, "onMeasure_scaleWidth:$superWidth")
        HealthLog.logDebug(
                TAG,
                "onMeasure_measuredWidth:$measuredWidth---measuredHeight===$measuredHeight"
        )
        HealthLog.logDebug(TAG, "onDraw:$pointMap")

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The parent must be a ViewGroup, or this cast throws. Its measuredWidth is read as it
        // stands when this child is measured.
        superWidth = (parent as ViewGroup).measuredWidth
        selfWidth = scaleWidth
        HealthLog.logDebug(
                TAG,
                "onMeasure_measuredWidth:$measuredWidth---measuredHeight===$measuredHeight"
        )
        HealthLog.logDebug(TAG, "onMeasure_scaleWidth:$selfWidth")

        // Keeps the height from super.onMeasure and replaces only the width.
        setMeasuredDimension(selfWidth.toInt(), measuredHeight)

    }

    /**
     * 点阵图自身的宽度
     */
    private val scaleWidth: Float
        get() {
            // 16 ticks and 5 labels give 16 * (3 + LINE_INTERVAL) + 5 * LINE_INTERVAL + label
            // widths, which is 48 + 21 * LINE_INTERVAL + label widths, before superWidth is added.
            var currentW = 0f
            // Every step that onDraw draws, from 0 to 20. Labels fall at 4, 8, 12, 16 and 20,
            // matching onDraw.
            for (index in 0..20) {
                currentW += if (index != 0 && index % 4 == 0) {
                    val msg = "${index * 10}"
                    val textWidth = mPaint.measureText(msg)
                    // 字和数字间隔LINE_INTERVAL
                    (textWidth + LINE_INTERVAL)
                } else {
                    // 格点和格点间隔LINE_INTERVAL
                    (LINE_WIDTH + LINE_INTERVAL)
                }
            }
            return currentW + superWidth
        }

    //计算每个格点的坐标
    private fun initPointMap() {
        val scaleLineSpace = 4
        // The 30f start differs from onDraw's superWidth / 2 offset, so these positions hold only
        // until the first draw overwrites them.
        val lineStartX = 30f
        var left = lineStartX
        for (index in 0..20) {
            if (index != 0 && index % scaleLineSpace == 0) {
                val msg = "${index * 10}"
                val textWidth = mPaint.measureText(msg)
                pointMap[index] = left + textWidth / 2
                // 字和数字间隔LINE_INTERVAL
                left += (textWidth + LINE_INTERVAL)
            } else {
                // 格点和格点间隔LINE_INTERVAL
                pointMap[index] = left + LINE_WIDTH / 2
                left += (LINE_WIDTH + LINE_INTERVAL)
            }
        }
        HealthLog.logDebug(TAG, "initPointMap:$pointMap")
    }

    /**
     * 根据分贝的值计算出曲线上对应的x坐标
     */
    fun getPointX(index: Int): Float {
        // The value is split into a step and a tenth within it, e.g. 85 gives step 8 and 5, which
        // is halfway between the 80 label's center and step 9.
        val pre = index / 10
        val after = index % 10
        // A step missing from pointMap counts as 0f.
        val preX = pointMap.get(pre)?:0f
        val afterX = pointMap.get(pre + 1)?:0f
        // 返回值未使用
        LanguageUtils.isRtlLayout()
        val currentX = preX + (afterX - preX) * after / 10f
        HealthLog.logDebug(TAG, "getPointX——index:$index----currentX:=$currentX")
        return currentX
    }

    //根据index获取从右向左的x坐标
    fun getReversePointX(index: Int): Float {
        val pre = index / 10
        val after = index % 10
        val preX = pointMap.get(pre)?:0f
        val afterX = pointMap.get(pre + 1)?:0f
        // 返回值未使用
        LanguageUtils.isRtlLayout()
        val px = preX + (afterX - preX) * after / 10f
        HealthLog.logDebug(TAG, "getPointX——index:$index----currentX:=$px")
        // Mirrors across the ruler as length - px, where the length is selfWidth - superWidth. The
        // result carries no padding offset.
        return selfWidth - superWidth - px
    }

    /**
     * 设置颜色
     * isSimple：为 true 时使用传入的颜色，否则使用原来的颜色
     */
    fun setSimpleColor(isSimple: Boolean, mainColor: Int, additionColor: Int) {
        // In simple mode, the addition and scale bands share additionColor, and the ticks and
        // labels take mainColor. Otherwise all four return to the resource colors.
        if (isSimple){
            simpleMainColor = mainColor
            simpleAdditionColor = additionColor
            simpleScaleColor = additionColor
            lineColor = mainColor
        }else{
            simpleMainColor = this.mainColor
            simpleAdditionColor  = this.additionColor
            simpleScaleColor = scaleColor
            lineColor = scaleColor
        }
        // Colors are read only in onDraw, so a redraw is requested for the change to show.
        invalidate()
    }

    companion object {
        const val TAG = "NoiseScaleView"
    }


}
