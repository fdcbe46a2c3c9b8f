/*
 * A FrameLayout that inflates a SleepWidgetView plus two handler containers and moves a handler
 * vertically as the widget's list scrolls. In init it registers itself with the SleepWidgetView
 * for simple-mode, page-selected, state-change and scroll callbacks. Scroll deltas add up in
 * recyclerViewScrollTotalDy and are scaled into a top margin measured from
 * currentShowHandlerMarginTop. When scrolling goes idle, the total resets and the current margin
 * becomes the new base. State callbacks fade the handler in or out through alpha ObjectAnimators,
 * and page selection pins it to the bottom or the top.
 */
package com.vivo.healthwidget.sleep.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews

import androidx.recyclerview.widget.RecyclerView

import com.vivo.healthwidget.R
import com.vivo.healthwidget.sleep.ui.active.SleepStateListener
import com.vivo.healthwidget.sleep.ui.active.SleepWidgetView
import com.vivo.healthwidget.utils.HealthLog

import kotlin.math.roundToInt

/**
 * Receives SleepWidgetView callbacks for sleep-state changes, page selection and simple-mode
 * changes, and handles all three in this class.
 */
@RemoteViews.RemoteView
class SleepRootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle), SleepStateListener,
    SleepWidgetView.PageSelectedCallback,
    SleepWidgetView.SimpleModeChangedCallback {
    private val sleepWidgetView: SleepWidgetView
    private val handlerFirstContainerView: View
    private val handlerFirstView: View

    private val handlerSecondContainerView: View
    private val handlerSecondView: View

    /**
     * Sum of dy since the last idle scroll state. Each scroll gesture is therefore measured from
     * the handler's resting margin.
     */
    private var recyclerViewScrollTotalDy: Int = 0

    // 记录当前view 相对 顶部的位置
    private var currentShowHandlerMarginTop: Int = 0

    // 当前显示的handler
    private val currentShowHandler: View

    // The running fade-out of the handler, which a show cancels.
    private var handlerDismissAnimator: Animator? = null

    /**
     * The order matters: the layout is inflated before any findViewById lookup, and the colors are
     * applied before the callbacks are registered.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.sleep_root_view, this)
        sleepWidgetView = findViewById(R.id.fl_widget_summary_monitoring)
        handlerFirstContainerView = findViewById(R.id.handerFirstContainer)
        handlerFirstView = findViewById(R.id.handerFirst)
        handlerSecondContainerView = findViewById(R.id.handerSecondContainer)
        handlerSecondView = findViewById(R.id.handerSecond)
        // Only the first container is ever the moving handler; the second is only recolored or
        // hidden.
        currentShowHandler = handlerFirstContainerView
        // Colors the handlers and the root background once at construction, which needs the
        // inflated handler views above.
        onSimpleModeChanged()
        sleepWidgetView.registerOnSimpleModeChangedCallback(this)
        sleepWidgetView.registerOnPageSelectedCallback(this)
        sleepWidgetView.addStateChangeCallback(this)
        sleepWidgetView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                // On idle the accumulated dy is cleared and the handler's actual margin is stored
                // as the base for the next gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerViewScrollTotalDy = 0
                    currentShowHandler?.let {
                        currentShowHandlerMarginTop =
                            (it.layoutParams as LayoutParams).topMargin
                        HealthLog.logDebug(
                            TAG,
                            "onScrollStateChanged SCROLL_STATE_IDLE, topMargin: $currentShowHandlerMarginTop currentShowHandler alpha:${currentShowHandler.alpha}"
                        )
                    }
                    HealthLog.logInfo(
                        TAG,
                        "onScrollStateChanged down:${sleepWidgetView.canScrollVertically(1)} up:${
                            sleepWidgetView.canScrollVertically(
                                -1
                            )
                        }"
                    )
                    // 滑到底部或顶部时通知页面切换
                    if (!sleepWidgetView.canScrollVertically(1)) {
                        sleepWidgetView.notifyPageSelected(1)
                    }
                    if (!sleepWidgetView.canScrollVertically(-1)) {
                        sleepWidgetView.notifyPageSelected(0)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll frame, so the handler follows the list continuously rather
                // than only at idle.
                setHandlerLocation(dy)
            }
        })
    }

    /**
     * Pins the handler to the bottom (margin = view height minus handler height, e.g. 600 - 40 =
     * 560) or to the top (margin 0). While this view is unmeasured (height 0), the work is posted
     * so it runs after layout, when height is known.
     */
    private fun changeCurrentHandler(showInBottom: Boolean = true) {
        HealthLog.logDebug(
            TAG,
            "changeCurrentHandler --post--setHandlerMarginTop------$showInBottom $height ${currentShowHandler?.height} $currentShowHandler "
        )
        if (height != 0) {
            setHandlerMarginTop(if (showInBottom) height - (currentShowHandler?.height ?: 0) else 0)
        } else {
            post {
                try {
                    val top = height - (currentShowHandler?.height ?: 0)
                    HealthLog.logDebug(
                        TAG,
                        "changeCurrentHandler --post--setHandlerMarginTop------$height ${currentShowHandler?.height} $top"
                    )
                    setHandlerMarginTop(if (!showInBottom) 0 else top)
                } catch (e: Exception) {
                    HealthLog.logErrorWithThrowable(TAG, "changeCurrentHandler err", e)
                }
            }
        }
    }

    /**
     * Without animation, alpha drops to 0 at once. Otherwise the fade starts from 1 and the
     * animator is stored so handlerShow can cancel it.
     */
    private fun handlerDismiss(
        view: View,
        withAnim: Boolean = true,
        duration: Long = DURATION,
        delay: Long = 0
    ) {
        if (!withAnim) {
            view.alpha = 0f
            return
        }
        view.alpha = 1f
        handlerDismissAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).apply {
            setDuration(duration)
            startDelay = delay
            start()
            addUpdateListener {
            }
        }
    }

    /**
     * The pending fade-out is cancelled first so two animators do not both drive the same alpha.
     */
    private fun handlerShow(
        view: View,
        withAnim: Boolean = true,
        duration: Long = DURATION,
        delay: Long = 0
    ) {
        handlerDismissAnimator?.cancel()
        if (!withAnim) {
            view.alpha = 1f
            return
        }
        view.alpha = 0f
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
            setDuration(duration)
            startDelay = delay
            start()
            HealthLog.logDebug(TAG, "handlerShow")
            addListener(HandlerShowAnimatorListener())
        }
    }

    /**
     * Only logs animation events; it has no effect on layout or alpha.
     */
    class HandlerShowAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            HealthLog.logDebug(TAG, "handlerShow, onAnimationStart")
        }

        override fun onAnimationEnd(animation: Animator) {
            HealthLog.logDebug(TAG, "handlerShow, onAnimationEnd")
        }

        override fun onAnimationCancel(animation: Animator) {
            HealthLog.logDebug(TAG, "handlerShow, onAnimationCancel")
        }

        override fun onAnimationRepeat(animation: Animator) {
            HealthLog.logDebug(TAG, "handlerShow, onAnimationRepeat")
        }
    }

    /**
     * Maps accumulated scroll proportionally onto the handler's free travel (offsetTop). Example:
     * height 600, handler 40 gives offsetTop 560; with base 560 and total dy 300, newTop = 560 -
     * round(300*560/600) = 280. Scrolling down therefore moves the handler up.
     */
    private fun setHandlerLocation(dy: Int) {
        var viewHeight: Int = height
        var selfHandlerHeight = handlerFirstContainerView.height
        var offsetTop = viewHeight - selfHandlerHeight
        if (currentShowHandler == null || viewHeight == 0) {
            HealthLog.logDebug(
                TAG,
                "setHandlerLocation, but currentShowHandler is null ? : ${currentShowHandler == null}  or viewHeight: $viewHeight"
            )
            return
        }
        // Accumulated before computing, so newTop always reflects the whole gesture rather than
        // one frame.
        recyclerViewScrollTotalDy += dy

        val newTop =
            currentShowHandlerMarginTop - ((recyclerViewScrollTotalDy * 1f * offsetTop) / viewHeight).roundToInt()

        (currentShowHandler.layoutParams as LayoutParams).apply {
            // Clamps to [0, offsetTop]. The second check is equivalent to newTop > offsetTop, i.e.
            // the handler would pass the bottom edge.
            topMargin = if (newTop < 0) {
                0
            } else if ((newTop + selfHandlerHeight > viewHeight)) {
                offsetTop
            } else {
                newTop
            }
            // Reassigning layoutParams is what requests a relayout with the new margin.
            currentShowHandler.layoutParams = this
        }
    }

    /**
     * Also updates the base margin, so later scroll offsets start from the pinned position. Any
     * exception is logged and swallowed.
     */
    private fun setHandlerMarginTop(top: Int) {
        try {
            HealthLog.logDebug(TAG, "setHandlerMarginTop $top")
            (currentShowHandler.layoutParams as LayoutParams).apply {
                topMargin = top
                currentShowHandler.layoutParams = this
                currentShowHandlerMarginTop = top
            }
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable(TAG, "setHandlerMarginTop err", e)
        }
    }

    /**
     * Shows the handler pinned at the top, fading it in when it is hidden or fading out.
     */
    override fun anyToMonitoring() {
        HealthLog.logError(TAG, "SleepRootView anyToMonitoring, currentShowHandler is null? : ${currentShowHandler == null}")
        // The handler is re-shown only when hidden or fading out, so a visible handler does not
        // flash back to alpha 0.
        if (currentShowHandler.alpha == 0f || handlerDismissAnimator?.isStarted == true) {
            changeCurrentHandler(false)
            handlerShow(currentShowHandler)
        }
    }

    /**
     * Same as anyToMonitoring: when the handler is hidden or fading out, it is pinned to the top
     * and faded in.
     */
    override fun anyToResultStart() {
        HealthLog.logError(TAG, "anyToResultStart, current handler is null: ${currentShowHandler == null} ${currentShowHandler?.alpha} ")
        currentShowHandler?.let {
                if (it.alpha == 0f || handlerDismissAnimator?.isStarted == true) {
                    changeCurrentHandler(false)
                    handlerShow(it)
                }
        }
    }

    /**
     * Fades out only when the view is on screen and the handler is visible; otherwise alpha is set
     * to 0 directly with no animation.
     */
    override fun anyToStart() {
        HealthLog.logError(TAG, "anyToStart ${isShown()} ${currentShowHandler.alpha}")
        if (isShown() && currentShowHandler.alpha != 0f) {
            currentShowHandler?.let {
                handlerDismiss(it)
            }
        } else {
            currentShowHandler.alpha = 0f
        }
    }

    /**
     * Hides both containers instantly, without animation.
     */
    override fun anyToUninstall() {
        handlerFirstContainerView.alpha = 0f
        handlerSecondContainerView.alpha = 0f
    }


    /**
     * Position 0 pins the handler to the bottom and position 1 to the top; other positions are
     * ignored.
     */
    override fun onPageSelected(position: Int) {
        HealthLog.logDebug(TAG, "onPageSelected $position")
        when (position) {
            0 -> {
                changeCurrentHandler()
            }

            1 -> {
                changeCurrentHandler(false)
            }
        }
    }

    /**
     * The casts require both handler backgrounds and this view's background to be
     * GradientDrawables, or this throws.
     */
    override fun onSimpleModeChanged() {
        HealthLog.logError(TAG, "SleepRootView onSimpleModeChanged ")
        (handlerFirstView.background as GradientDrawable).apply {
            setColor(ColorPanelHelper.getInstance().getGrayColor())
            handlerFirstView.background = this
        }
        (handlerSecondView.background as GradientDrawable).apply {
            setColor(ColorPanelHelper.getInstance().getGrayColor())
            handlerSecondView.background = this
        }
        (background as GradientDrawable).apply {
            setColor(ColorPanelHelper.getInstance().getBackgroundColor())
        }

    }

    companion object {
        const val TAG = "SleepRootView"
        /**
         * Default fade length in milliseconds for both handlerShow and handlerDismiss.
         */
        const val DURATION = 183L
    }
}
