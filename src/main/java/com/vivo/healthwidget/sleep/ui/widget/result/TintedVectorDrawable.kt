package com.vivo.healthwidget.sleep.ui.widget.result

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.vivo.healthwidget.R

class TintedVectorDrawable(context: Context, color: Int) : Drawable() {

    /**
     * This paint is never drawn with; it only holds the alpha and color filter that getOpacity
     * reads and draw hands to the vector.
     */
    val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    /**
     * Created once on first draw with the tint applied. create may return null, and then draw
     * paints nothing.
     */
    val vectorDrawable by lazy {
        val drawable = VectorDrawableCompat.create(
            context.resources,
            R.drawable.sleep_apnea_tag,
            context.theme
        )
        // 必须加null安全
        drawable?.setTint(color)
        drawable
    }

    override fun draw(canvas: Canvas) {
        vectorDrawable ?: return
        // Copies this drawable's bounds on each draw so the vector follows the rect the chart
        // assigns.
        vectorDrawable!!.bounds = bounds
        vectorDrawable!!.alpha = paint.alpha
        vectorDrawable!!.colorFilter = paint.colorFilter
        vectorDrawable!!.draw(canvas)
    }

    // The vector has transparent parts, so even at full alpha it is not opaque.
    override fun getOpacity(): Int = when (paint.alpha) {
        0x00 -> PixelFormat.TRANSPARENT
        else -> PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }
}
