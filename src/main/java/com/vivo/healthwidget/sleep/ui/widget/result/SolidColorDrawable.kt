/*
 * Fills its bounds with one color; SleepChartView uses it for every bar except snore tags.
 */
package com.vivo.healthwidget.sleep.ui.widget.result

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class SolidColorDrawable(color: Int) : Drawable() {

    /**
     * Built on first use from the constructor color; setAlpha and setColorFilter change it in
     * place.
     */
    val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, paint)
    }

    /**
     * A color with partial alpha therefore reports translucent.
     */
    override fun getOpacity(): Int = when (paint.alpha) {
        0x00 -> PixelFormat.TRANSPARENT
        0xFF -> PixelFormat.OPAQUE
        else -> PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }
}
