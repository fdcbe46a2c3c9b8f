/*
 * Sets a color's alpha byte from a fraction, scaled to 0..255 and clamped.
 */
package com.vivo.healthwidget.utils

object ColorUtils {

    fun withAlpha(alpha: Float, color: Int): Int {
        val alphaInt = (alpha * 255).toInt().coerceAtLeast(0).coerceAtMost(255)
        return (alphaInt shl 24) + (color and 0x00FFFFFF)
    }

}
