/*
 * A static sleep widget card that inflates its layout into itself and tints its parts from the
 * color panel. The constructor looks up two placeholder views and a chart container, then calls
 * setColor. setColor can be called again later to repaint with the panel's current colors.
 */
package com.vivo.healthwidget.sleep.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.RemoteViews
import com.vivo.healthwidget.R
import kotlin.jvm.JvmOverloads

/**
 * This annotation lets the view be used in a RemoteViews layout.
 */
@RemoteViews.RemoteView
class HealthNoInstallView : RelativeLayout {
    companion object {
        const val TAG = "HealthNoInstallView"
    }
    // 占位视图
    private val viewPlaceholder1: View
    private val viewPlaceholder2: View
    // 静态图表视图
    private val staticChartContainer: LinearLayout

    @JvmOverloads
    constructor(mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0): super(mContext, attrs, defStyle) {
        LayoutInflater.from(mContext).inflate(R.layout.sleep_widget_card_no_health, this)
        // 占位视图
        viewPlaceholder1 = findViewById(R.id.viewPlaceholder1)
        viewPlaceholder2 = findViewById(R.id.viewPlaceholder2)
        // 静态图表视图
        staticChartContainer = findViewById(R.id.staticChartContainer)
        setColor()
    }

    fun setColor() {
        viewPlaceholder1.setBackgroundColor(ColorPanelHelper.getInstance().getDarkTextColor())
        viewPlaceholder2.setBackgroundColor(ColorPanelHelper.getInstance().getDarkTextColor())
        // The chart container is walked child by child.
        val childCount = staticChartContainer.childCount
        for (i in 0 until childCount) {
            val view = staticChartContainer.getChildAt(i)
            // Each chart child's string tag picks its sleep stage color. A tag other than light,
            // awake or deep leaves that child's background unchanged.
            val tag = view.tag as String
            when (tag) {
                "light" -> view.setBackgroundColor(ColorPanelHelper.getInstance().getCornflowerColor())
                "awake" -> view.setBackgroundColor(ColorPanelHelper.getInstance().getLightBlueColor())
                "deep" -> view.setBackgroundColor(ColorPanelHelper.getInstance().getBlueColor())
            }
        }
    }
}
