/*
 * A FrameLayout that shows either a MonitorStopView or a MonitorResultView from one inflated
 * layout. changeToResultView and changeToStopView flip each child's setShow flag and visibility,
 * with optional animation only toward the result view. Clicks on either child reach onClick and go
 * to the single listener stored by the overridden setOnClickListener. Tags and colors are passed
 * down to both children.
 */
package com.vivo.healthwidget.sleep.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews

import com.vivo.healthwidget.R
import com.vivo.healthwidget.sleep.ui.widget.result.MonitorResultView
import com.vivo.healthwidget.sleep.ui.widget.result.SleepChartView
import com.vivo.healthwidget.utils.DensityUtils
import com.vivo.healthwidget.utils.HealthLog

@RemoteViews.RemoteView
class StopResultStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle), View.OnClickListener {
    private val stopView: MonitorStopView
    private val resultView: MonitorResultView
    /**
     * Receives the child clicks; null until setOnClickListener is called, and while null, clicks
     * are dropped.
     */
    private var listener: OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.stop_result_state_view, this)
        stopView = findViewById(R.id.stopView)
        resultView = findViewById(R.id.resultView)
        stopView.setOnClickListener(this)
        resultView.setOnClickListener(this)
        setColor()
    }

    /**
     * Animated: the stop view animates out and the result view animates in. Not animated:
     * visibility flips at once, and the result view's alpha is reset to 1 so a view left faded
     * shows fully.
     */
    fun changeToResultView(withAnim: Boolean) {
        HealthLog.logInfo(TAG, "changeToResultView, isAttachedToWindow: ${isAttachedToWindow} ")
        stopView.setShow(false)
        resultView.setShow(true)
        if (withAnim) {
            stopView.animDismiss()
            resultView.animShow()
        } else {
            stopView.visibility=GONE
            resultView.alpha = 1f
            resultView.visibility=VISIBLE
        }
    }

    /**
     * Always switches instantly; the stop view's alpha is reset to 1 in case an earlier dismiss
     * animation left it faded.
     */
    fun changeToStopView() {
        HealthLog.logInfo(TAG, "changeToStopView, isAttachedToWindow: ${isAttachedToWindow} ")
        stopView.setShow(true)
        resultView.setShow(false)
        stopView.alpha =1f
        stopView.visibility = VISIBLE
        resultView.visibility=GONE
    }

    /**
     * Passes the data straight to the result view, which handles a null chart list.
     */
    fun inflateResultData(chartData: List<SleepChartView.SleepColumn>?, timestamp: Long, duration: Long) {
        resultView.inflateData(chartData, timestamp, duration)
    }

    /**
     * Only the two children register this listener. The clicked view is forwarded to the outer
     * listener, and other views are ignored.
     */
    override fun onClick(v: View?) {
        HealthLog.logInfo(
            TAG,
            "StopResultStateView onClick, stopView visibility: ${stopView.visibility} , alpha: ${stopView.alpha} ; resultView visibility: ${resultView.visibility}, alpha: ${resultView.alpha}"
        )
        listener?.let {
            if (v == stopView) {
                it.onClick(stopView)
            } else if (v == resultView) {
                it.onClick(resultView)
            }
        }
    }

    /**
     * Each child applies its own colors through its setColor.
     */
    fun setColor() {
        HealthLog.logError(TAG, "StopResultStateView setColor-----------")
        GradientDrawable().apply {
            cornerRadius = DensityUtils.dpToPx(getContext(), 2f)
            setColor(ColorPanelHelper.getInstance().getGrayColor())
        }
        stopView.setColor()
        resultView.setColor()
    }

    /**
     * Stores the listener instead of passing it to super, so clicks reach it only through the
     * children.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        listener = l
    }

    /**
     * The tag is pushed to both children rather than stored on this view.
     */
    override fun setTag(tag: Any?) {
        stopView.setTag(tag)
        resultView.setTag(tag)
    }

    companion object {
        const val TAG = "StopResultStateView"
    }
}
