/*
 * Holds the color and height scale of one icon bar.
 */
package com.vivo.healthwidget.noise.model

data class NoiseIconItemModel(
    val color:Int = 0xFF0000,//颜色
    // 图标柱子高度的系数，默认值为1.0
    val heightRatio: Float = 1.0F
)
