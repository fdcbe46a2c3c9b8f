/*
 * A stop-monitoring card whose button only animates. The button is disabled and not clickable, and
 * touches anywhere on the view drive its press and release animations. animDismiss fades the view
 * out over 183 ms and then hides it, unless setShow(true) was called before its posted runnable
 * runs. setColor tints the round button background with the highlight color and the label with the
 * subtitle color.
 */
package com.vivo.healthwidget.sleep.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.vivo.healthwidget.R
import com.vivo.healthwidget.utils.HanYiVarFontUtils
import com.vivo.healthwidget.utils.HealthLog

/**
 * 停止睡眠监测页面
 */
@RemoteViews.RemoteView
class MonitorStopView: LinearLayout {
    private val stopButton: AnimButtonNonColor
    private val stopTextView: TextView
    /**
     * Set through setShow and read inside animDismiss's posted runnable, so the last value set
     * before that runnable runs decides whether the fade happens.
     */
    private var showFlag = false
    
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)
    /**
     * The two shorter constructors delegate here, so every path inflates the layout, finds the
     * views and applies the colors.
     */
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.sleep_widget_card_monitor_stop, this)
        stopButton = findViewById(R.id.btn_stop_monitor)
        stopButton.isEnabled = false
        stopButton.isClickable = false
        stopTextView = findViewById(R.id.tv_stop_monitor_text)
        HanYiVarFontUtils.setTypeface(stopTextView, 70)
        setColor()
    }

    fun animDismiss() {
        // Posting defers both the showFlag check and the animation until the view's message queue
        // runs the runnable.
        this.post {
            if (this.showFlag) {
                HealthLog.logError(TAG, "post animDissmis runnable, but view is show")
                return@post
            }
            HealthLog.logError(TAG, "post animDissmis runnable")
            val alphaAnimation = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
            alphaAnimation.duration = 183
            alphaAnimation.start()
            alphaAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    HealthLog.logInfo(TAG, "animDismiss start")
                }

                override fun onAnimationEnd(animation: Animator?) {
                    HealthLog.logInfo(TAG, "animDismiss end")
                    // After the fade, the view becomes GONE and its alpha is reset to 1, so it is
                    // fully opaque when shown again.
                    this@MonitorStopView.visibility = View.GONE
                    this@MonitorStopView.alpha = 1f
                }
            })
        }

    }
    
    /**
     * Press and release animations follow touches on the whole view. Returning the superclass
     * result keeps the normal touch handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                stopButton.do_down_anim()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopButton.do_up_anim()
            }
        }
        return super.onTouchEvent(event)
    }

    fun setColor() {
        val highlightColor = ColorPanelHelper.getInstance().getHighlightColor()
        // A new tinted drawable is created on each call. If create returns null, the button
        // background is set to null.
        var vectorDrawableCompat = VectorDrawableCompat.create(this.resources, R.drawable.sleep_widget_btn_round_bg, this.context.theme)
        vectorDrawableCompat?.setTint(highlightColor)
        stopButton.setBackground(vectorDrawableCompat)
        stopTextView.setTextColor(ColorPanelHelper.getInstance().getSubtitleColor())
    }

    fun setShow(flag: Boolean) {
        showFlag = flag
    }

    companion object {
        private const val TAG = "MonitorStopView"
    }
}
