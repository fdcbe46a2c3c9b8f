/*
 * A Lottie view for the medicine card that recolors named layers of its animation. It shrinks on
 * touch down and grows back on release or cancel. Both scale animations are loaded from resources
 * during measure, played by onTouchEvent and cancelled when the view leaves its window. Every
 * touch is still passed on to LottieAnimationView, so its own click handling keeps working.
 */
package com.vivo.healthwidget.medicine.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.widget.RemoteViews
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.vivo.healthwidget.R
import com.vivo.healthwidget.utils.HealthLog

/**
 * The RemoteView annotation lets this class be inflated inside RemoteViews layouts such as app
 * widgets.
 */
@RemoteViews.RemoteView
class MedicineAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    private var zoomInAnimator: ScaleAnimation? = null
    private var zoomOutAnimator: ScaleAnimation? = null


    /**
     * Called from onMeasure, so both animators are loaded again on each measure pass and stay null
     * until the first one.
     */
    private fun initAnimator() {
        zoomInAnimator =
            AnimationUtils.loadAnimation(context, R.anim.medicine_click_zoom_in) as ScaleAnimation
        zoomOutAnimator =
            AnimationUtils.loadAnimation(context, R.anim.medicine_click_zoom_out) as ScaleAnimation
    }

    /**
     * Each callback returns a fixed color for its layer path, so the new colors show from the next
     * drawn frame. The view's background must be a GradientDrawable or the cast throws.
     */
    fun changeMedicineColor(topColor : Int, bottomColor : Int, checkColor : Int, bgColor : Int){
        addValueCallback(KeyPath("形状结合 2", "形状结合", "medicineTop"), LottieProperty.COLOR){
            topColor
        }

        addValueCallback(KeyPath("color2", "形状结合", "medicineBottom"), LottieProperty.COLOR){
            bottomColor
        }

        // bottomColor is applied to this second path as well, so both layers draw in the same
        // color.
        addValueCallback(KeyPath("color", "medicineBottom"), LottieProperty.COLOR){
            bottomColor
        }

        addValueCallback(KeyPath("路径 2", "路径 2", "check"), LottieProperty.STROKE_COLOR){
            checkColor
        }

        (background as GradientDrawable).setColor(bgColor)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        zoomInAnimator?.run {
            cancel()
        }

        zoomOutAnimator?.run {
            cancel()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        initAnimator()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        HealthLog.logDebug("MedicineAnimationView", "onTouchEvent: ${event.action}")

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startAnimation(zoomInAnimator)
            }

            // The zoom-in is cancelled first, so the zoom-out is what the view ends on, also when
            // a parent takes the gesture over.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                zoomInAnimator?.run {
                    cancel()
                }
                startAnimation(zoomOutAnimator)
            }

            else -> {
            }
        }

        return super.onTouchEvent(event)
    }


}
