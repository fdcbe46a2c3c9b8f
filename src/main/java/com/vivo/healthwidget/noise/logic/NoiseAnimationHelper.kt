/*
 * Runs property animations on a caller-supplied View: two fade-ins of different lengths, and a
 * three-stage shrink, grow and settle sequence that animates scale and alpha together. Each
 * started animator or set is kept in a field. A later call of the same kind cancels the one still
 * in that field before starting again, and cancelAnimations stops every one of them. endCallback
 * fires when the first stage ends, while the view sits at scale 0 and alpha 0, not when the whole
 * sequence ends.
 */
package com.vivo.healthwidget.noise.logic

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.PathInterpolator
import com.vivo.healthwidget.utils.HealthLog

class NoiseAnimationHelper {
    private var quickFadeInAnimator: ObjectAnimator? = null
    private var fadeInAnimator: ObjectAnimator? = null
    private var valueSet: AnimatorSet? = null
    private var alphaSet: AnimatorSet? = null
    /**
     * Called from the first stage's scaleY listener. Android also calls onAnimationEnd after a
     * cancel, so cancelling valueSet during the first stage still fires this callback.
     */
    var endCallback: (() -> Unit)? = null
    private var startCallback: (() -> Unit)? = null

    /**
     * Each field is cancelled and then cleared, so a second call finds nothing to cancel. Fields
     * that are already null are skipped by the safe calls.
     */
    fun cancelAnimations() {
        alphaSet?.cancel()
        alphaSet = null

        valueSet?.cancel()
        valueSet = null

        fadeInAnimator?.cancel()
        fadeInAnimator = null

        quickFadeInAnimator?.cancel()
        quickFadeInAnimator = null
    }

    fun alphaAnimation(targetView: View) {
        HealthLog.logDebug(TAG, "alphaAnimation")
        // Cancel the previous fade first, so two animators never drive alpha at the same time.
        fadeInAnimator?.cancel()
        fadeInAnimator = null
        // Always starts from alpha 0, whatever the current alpha is, so a visible view blinks to
        // transparent before it fades in over 250 ms.
        val viewAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f).apply {
            duration = 250L
        }
        viewAlpha.start()
        fadeInAnimator = viewAlpha
    }

    /**
     * Works like alphaAnimation but lasts 150 ms and has its own field. It does not cancel a
     * running 250 ms fade, and both may write alpha together.
     */
    fun quickAlphaAnimation(targetView: View) {
        HealthLog.logDebug(TAG, "alphaAnimation")
        quickFadeInAnimator?.cancel()
        quickFadeInAnimator = null
        val viewAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f).apply {
            duration = 150L
        }
        viewAlpha.start()
        quickFadeInAnimator = viewAlpha
    }

    fun valueAnimation(targetView: View) {
        HealthLog.logDebug(TAG, "valueAnimation")
        startCallback?.invoke()

        // Stage 1 runs for 200 ms. It shrinks the view from scale 1 to 0 while alpha goes from 1
        // to 0.
        val viewScaleXBig = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, 0f)
        val viewScaleYBig = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, 0f)
        viewScaleXBig.duration = 200L
        viewScaleYBig.duration = 200L
        val scaleBigInterpolator = PathInterpolator(0.06f, 0f, 0.43f, 1f)
        viewScaleXBig.interpolator = scaleBigInterpolator
        viewScaleYBig.interpolator = scaleBigInterpolator

        val viewAlphaToTransparent1 = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0f).apply {
            duration = 200L
        }

        // The listener is on scaleY only, so endCallback fires once per run and not twice.
        viewScaleYBig.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = Unit

            override fun onAnimationEnd(animation: Animator) {
                HealthLog.logDebug(TAG, "valueAnimation_doOnEnd")
                endCallback?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationRepeat(animation: Animator) = Unit
        })

        // Stage 2 grows the view from 0 to 1.1, overshooting its normal size, over 250 ms. In the
        // same stage alpha goes from 0 back to 1 over 200 ms.
        val viewScaleXSmall = ObjectAnimator.ofFloat(targetView, "scaleX", 0f, 1.1f)
        val viewScaleYSmall = ObjectAnimator.ofFloat(targetView, "scaleY", 0f, 1.1f)
        val scaleSmallInterpolator = PathInterpolator(0.08f, 0.03f, 0.07f, 1f)
        viewScaleXSmall.interpolator = scaleSmallInterpolator
        viewScaleYSmall.interpolator = scaleSmallInterpolator
        viewScaleXSmall.duration = 250L
        viewScaleYSmall.duration = 250L
        // Stage 3 settles the scale from 1.1 back to 1 over 367 ms.
        val viewScaleXReduceTo1 = ObjectAnimator.ofFloat(targetView, "scaleX", 1.1f, 1f)
        val viewScaleYReduceTo1 = ObjectAnimator.ofFloat(targetView, "scaleY", 1.1f, 1f)
        val scaleNormalInterpolator = PathInterpolator(0.05f, 0.1f, 0.38f, 1f)
        viewScaleXReduceTo1.interpolator = scaleNormalInterpolator
        viewScaleYReduceTo1.interpolator = scaleNormalInterpolator

        val viewAlphaToOpaque = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f).apply {
            duration = 200L
            interpolator = PathInterpolator(0.33f, 0f, 0.38f, 1f)
        }
        viewScaleXReduceTo1.duration = 367L
        viewScaleYReduceTo1.duration = 367L

        // Cancel any running sequence, so a repeated call doesn't leave two sets fighting over
        // scale and alpha.
        valueSet?.cancel()
        valueSet = null
        valueSet = AnimatorSet()
        valueSet?.let {
            // play() looks up the same node for the same animator. Grouping with with() and then
            // ordering only the scaleX animators with before() orders the whole stages. Stage 1
            // runs 0–200 ms, stage 2 runs 200–450 ms and stage 3 runs 450–817 ms.
            val builder = it.play(viewScaleXBig)
            builder.with(viewScaleYBig)
            builder.with(viewAlphaToTransparent1)

            val builder2 = it.play(viewScaleXSmall)
            builder2.with(viewScaleYSmall)
            builder2.with(viewAlphaToOpaque)

            it.play(viewScaleXReduceTo1).with(viewScaleYReduceTo1)

            val builder3 = it.play(viewScaleXBig)
            builder3.before(viewScaleXSmall)

            it.play(viewScaleXSmall).before(viewScaleXReduceTo1)

            it.start()
        }

    }

    companion object {
        private const val TAG = "NoiseAnimationHelper"
    }
}
