/*
 * Helpers that position text views inside a RelativeLayout and measure the pixel bounds that a
 * string's glyphs cover when drawn with a TextView's paint.
 */
package com.vivo.healthwidget.noise.decibel

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

object TextLayoutUtil {
    // 调整文本块的位置
    fun setMargins(view: View, leftMargin: Int, topMargin: Int) {
        val layoutParams = ViewGroup.MarginLayoutParams(view.layoutParams)
        layoutParams.setMarginStart(leftMargin)
        layoutParams.topMargin = topMargin
        // Only the size and margins carry over into the new RelativeLayout params, so any relative
        // rules the view had are dropped.
        val relativeLayoutParams = RelativeLayout.LayoutParams(layoutParams)
        view.layoutParams = relativeLayoutParams
    }

    /*获取文本的高度*/
    fun getTextHeight(targetView: TextView, text: String): Int {
        val textBounds = Rect()
        targetView.paint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds.height()
    }

    fun getTextWidth(targetView: TextView, text: String): Int {
        val textBounds = Rect()
        targetView.paint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds.width()
    }
}
