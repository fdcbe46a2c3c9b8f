/*
 * Pairs one chart bar's pixel bounds with its source data and type code.
 */
package com.vivo.healthwidget.sleep.ui.widget.result

import android.graphics.Rect

open class ChartColumn<RealData>(
    var bounds: Rect,
    val realData: RealData,
    val type: Int,
)
