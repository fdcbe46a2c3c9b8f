/*
 * Draws a fixed marker in one colour: a horizontal line across the full canvas at y 108, a
 * vertical line from the top down to it near the centre, and a dot near where they meet.
 * setSimpleColor chooses between the caller's colour and the resource default.
 */
package com.vivo.healthwidget.noise.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.vivo.healthwidget.R

@RemoteViews.RemoteView
class NoiseNormView @JvmOverloads constructor(
    private val mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(mContext, attrs, defStyle) {

    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val foreColor = ContextCompat.getColor(context, R.color.widget_aiCleanTextColor)
    private var simpleForeColor = foreColor

    companion object {
        /**
         * These are raw pixel values, not scaled by density.
         */
        private const val LINE_POINT_Y = 108.0f
        private const val LINE_RADIUS = 6.0f
        private const val LINE_WIDTH = 10.0f
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        mPaint.strokeWidth = LINE_WIDTH
        mPaint.style = Paint.Style.FILL
        mPaint.color = simpleForeColor

        if (canvas != null) {
            canvas.drawLine(
                0.0f,
                LINE_POINT_Y,
                canvas.width.toFloat(),
                LINE_POINT_Y,
                mPaint
            )

            canvas.drawLine(
                (canvas.width - LINE_WIDTH)/2.0f,
                0.0f,
                (canvas.width - LINE_WIDTH)/2.0f,
                LINE_POINT_Y,
                mPaint
            )

            canvas.drawCircle(
                canvas.width/2.0f -5,
                LINE_POINT_Y - (LINE_RADIUS/2.0f)+8,
                LINE_RADIUS,
                mPaint
            )
        }
    }

    /**
     * When isSimple is false, the colour argument is ignored and the resource colour is used.
     */
    fun setSimpleColor(isSimple: Boolean, foreColor: Int) {
        simpleForeColor = if (isSimple) foreColor else this.foreColor
        invalidate()
    }
}
