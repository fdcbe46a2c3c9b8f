package com.vivo.healthwidget.utils

import android.content.Context

object DensityUtils {

    /**
     * Java callers take whole pixels, through INSTANCE or as a static method; Kotlin callers call
     * dpToPx below, which gives the same value as a Float.
     */
    @JvmStatic
    @JvmName("dpToPx")
    fun dpToPxInt(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 rounds to nearest instead of truncating: 10dp at density 2.75 is 27.5, giving
        // 28.
        return (dp * density + 0.5f).toInt()
    }

    @JvmName("dpToPxFloat")
    fun dpToPx(context: Context, dp: Float): Float = dpToPxInt(context, dp).toFloat()

    fun spToPx(context: Context, sp: Float): Int {
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        return (sp * scaledDensity + 0.5f).toInt()
    }

}
