/*
 * Holds one segment's own start and end in milliseconds and the chart span it is drawn against,
 * with both lengths derived from them.
 */
package com.vivo.healthwidget.sleep.ui.widget.result

import androidx.annotation.Keep

@Keep
data class SleepDurationInfo(
    /**
     * 原始时间信息，相对固定
     */
    var startTime: Long,
    var endTime: Long,

    /**
     * 拉伸后的持续时间信息。画图时使用
     */
    var totalStartTime: Long = 0,
    var totalEndTime: Long = 0,
) {

    val duration: Long
        get() {
            return endTime - startTime
        }

    /**
     * Float so the chart's division keeps fractions.
     */
    val totalDuration: Float
        get() {
            return (totalEndTime - totalStartTime).toFloat()
        }


}
