/*
 * Draws sleep stages as bars along a horizontal time axis, in a view marked for use inside
 * RemoteViews. inflateColumnData stores SleepColumn items, refreshColumnBounds maps each one's
 * times to pixel bounds inside the padded draw area, and draw paints them over the view's own
 * content. onSizeChanged resets that area and recomputes the bounds, since columns set before the
 * first layout are measured against an empty area.
 */
package com.vivo.healthwidget.sleep.ui.widget.result

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.RemoteViews
import com.vivo.healthwidget.R
import com.vivo.healthwidget.sleep.ui.widget.ColorPanelHelper
import com.vivo.healthwidget.utils.DensityUtils

@RemoteViews.RemoteView
class SleepChartView(context:Context, attributeSet: AttributeSet?):View(context, attributeSet) {

    /**
     * Type codes stored in ChartColumn.type; they pick each bar's color, height and shape.
     */
    companion object {
        const val TYPE_LIGHT_SLEEP = 0  // 浅睡眠
        const val TYPE_DEEP_SLEEP = 1  // 深睡眠
        const val TYPE_EYE_MOVE_SLEEP = 2  // 眼动睡眠
        const val TYPE_AWAKE_SLEEP = 3  // 清醒睡眠
        const val TYPE_APNEA_SLEEP = 4 // 打鼾
        const val TYPE_NAP_SLEEP = 5 // 午睡时间
    }

    class SleepColumn(
        bounds: Rect,
        realData: SleepDurationInfo,
        type: Int,
    ): ChartColumn<SleepDurationInfo>(bounds, realData, type)

    // 数据匹配后，每个item对应的BOUND
    private val columnSet = mutableListOf<SleepColumn>()

    // 去掉padding后的绘制区域
    private val chartDrawBound = Rect()

    private fun drawColumnChart(canvas: Canvas) {
        columnSet.forEach {
            it ?: return@forEach
            val color = getColorByType(it.type)
            // Snore markers use a tinted vector tag and other types a filled rectangle; a new
            // drawable is made for each column on every draw.
            val drawable = if (it.type == TYPE_APNEA_SLEEP) {
                TintedVectorDrawable(context, color)
            } else {
                SolidColorDrawable(color)
            }
            drawable.bounds = it.bounds
            drawable.draw(canvas)
        }
    }

    /**
     * Awake and any unknown type share the sky-blue color.
     */
    private fun getColorByType(type: Int): Int {
        return when (type) {
            TYPE_LIGHT_SLEEP -> ColorPanelHelper.getInstance().lightBlueColor
            TYPE_DEEP_SLEEP -> ColorPanelHelper.getInstance().cornflowerColor
            TYPE_EYE_MOVE_SLEEP -> ColorPanelHelper.getInstance().blueColor
            TYPE_AWAKE_SLEEP -> ColorPanelHelper.getInstance().skyBlueColor
            TYPE_NAP_SLEEP -> ColorPanelHelper.getInstance().tealColor
            TYPE_APNEA_SLEEP -> ColorPanelHelper.getInstance().pinkColor
            else -> ColorPanelHelper.getInstance().skyBlueColor // default
        }
    }

    private fun refreshColumnBounds() {
        columnSet.forEach { next ->
            next ?: return@forEach
            val sleepDur = next.realData
            // Start is the segment's offset into the span, scaled to the area width: with left 10
            // and width 300, a segment starting 2 h into an 8 h span gives 10 + 300 × 2 / 8 = 85.
            // The product is taken in Long before the Float division.
            val start = chartDrawBound.left + chartDrawBound.width() * // start
                    (sleepDur.startTime - sleepDur.totalStartTime) / sleepDur.totalDuration
            // Bars rise from the bottom by a dimension resource; nap takes the deep-sleep height,
            // unlisted types take the light-sleep height, and snore tops sit on the bottom line.
            val top = when (next.type) {
                TYPE_AWAKE_SLEEP -> {
                    // 清醒阶段与浅睡高度相同
                    chartDrawBound.bottom - resources.getDimension(R.dimen.sleep_light_sleep_column_height)
                }
                TYPE_APNEA_SLEEP -> {
                    // 打鼾
                    chartDrawBound.bottom.toFloat()
                }
                else -> {
                    chartDrawBound.bottom - resources.getDimension(
                        when (next.type) {
                            TYPE_DEEP_SLEEP -> R.dimen.sleep_deep_sleep_column_height
                            TYPE_EYE_MOVE_SLEEP -> R.dimen.sleep_eye_move_sleep_column_height
                            TYPE_NAP_SLEEP -> R.dimen.sleep_deep_sleep_column_height
                            TYPE_LIGHT_SLEEP -> R.dimen.sleep_light_sleep_column_height
                            else -> R.dimen.sleep_light_sleep_column_height
                        }
                    )
                }
            }
            // Snore tags are a fixed 6 dp square below the baseline and ignore duration; other
            // bars span their duration, e.g. 1 h of an 8 h span over 300 px is 37.5 px.
            val end = if (next.type == TYPE_APNEA_SLEEP) {
                start + DensityUtils.dpToPx(context, 6f)
            } else {
                start + chartDrawBound.width() * // end
                        sleepDur.duration / sleepDur.totalDuration
            }
            val bottom = if (next.type == TYPE_APNEA_SLEEP) {
                chartDrawBound.bottom + DensityUtils.dpToPx(context, 6f)
            } else {
                chartDrawBound.bottom.toFloat()
            }
            // toInt truncates, so 85.9 becomes 85, and neighboring bars may meet or leave a
            // one-pixel gap.
            next.bounds = Rect(
                start.toInt(),
                top.toInt(),
                end.toInt(),
                bottom.toInt()
            )
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawColumnChart(canvas)
    }

    fun inflateColumnData(columnData: List<SleepColumn>) {
        columnSet.clear()
        columnSet.addAll(columnData)
        refreshColumnBounds()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        chartDrawBound.set(
            paddingLeft,
            paddingTop,
            width - paddingRight,
            height - paddingBottom
        )
        refreshColumnBounds()
    }
}
