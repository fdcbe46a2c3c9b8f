/*
 * Draws a row of vertical bars with round caps, one per item model, each in that model's colour.
 * Each bar's height is its heightRatio of the usable height, and it is centred vertically.
 * loadData and loadLineWidth replace the state and redraw.
 */
package com.vivo.healthwidget.noise.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.vivo.healthwidget.R
import com.vivo.healthwidget.noise.model.NoiseIconItemModel
import java.util.ArrayList

class NoiseIconView @JvmOverloads constructor(
    private val mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(mContext, attrs, defStyle) {

    companion object{
        const val TAG = "NoiseControlView"
    }

    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * The list is kept by reference, so later changes the caller makes to it appear on the next
     * draw.
     */
    private var mDataArray: ArrayList<NoiseIconItemModel> = ArrayList()

    private var mLineWidth:Float = 15.0f


    fun loadData(dataArray: ArrayList<NoiseIconItemModel>) {
        mDataArray = dataArray
        invalidate()
    }

    fun loadLineWidth(lineWidth: Float) {
        mLineWidth = lineWidth
        invalidate()
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        mPaint.strokeWidth = mLineWidth
        mPaint.style = Paint.Style.FILL
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.color = ContextCompat.getColor(mContext, R.color.widget_aqiIconBgColor)

        // An empty list draws nothing, which also keeps the slot width below from being divided by
        // zero.
        if(mDataArray.size == 0) {
            return
        }

        // Slot width is the width minus two line widths, split evenly. For example, width 200,
        // line width 15 and 5 items give a slot of 34.
        val w = (width - (mLineWidth * 2)) / mDataArray.size

        for(( i, data) in mDataArray.withIndex()) {
            mPaint.color = data.color
            val maxHeight = height - mLineWidth * 2
            val drawHeight = maxHeight * data.heightRatio
            val start = mLineWidth + (maxHeight -drawHeight) /2
            val end = start + drawHeight

            if (canvas != null) {
                // The x position is the slot start plus two line widths. With the numbers above,
                // the first bar sits at 30 and the second at 64.
                canvas.drawLine(
                    i * w + mLineWidth * 2,
                    start,
                    i * w + mLineWidth * 2,
                    end,
                    mPaint
                )
            }
        }

    }

}
