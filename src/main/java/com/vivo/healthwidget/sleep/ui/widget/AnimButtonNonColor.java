/*
 * Scales a button down while it is pressed and springs it back on release. onTouchEvent starts the
 * prebuilt down animation on ACTION_DOWN and builds a fresh release animation on ACTION_UP or
 * ACTION_CANCEL. Either runs only for an enabled button, and only when the ROM version check
 * passed or setAllowAnim(true) was called. The down animation writes its current scale into
 * x_scale and y_scale, and the release starts from those values, so a quick tap springs back from
 * a partial press. The down animation is built in onLayout, so a press before the first layout
 * does not shrink the button.
 */
package com.vivo.healthwidget.sleep.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import com.vivo.widget.common.R;

import java.lang.reflect.Method;

public class AnimButtonNonColor extends AppCompatButton {

    /**
     * The static values are shared by every instance, and each styled inflation overwrites them for
     * all buttons. The end scales belong to each button, as its own width decides them.
     */
    private static float BEGIN_SCALE = 1.0f;//动画开始时x，y轴的值
    private float end_x_scale;//按下时x轴结束的值
    private float end_y_scale;//按下时y轴结束的值

    private static PathInterpolator upPathInterpolator;
    private static PathInterpolator downPathInterpolator;

    private static int down_duration;//按下时的时间
    private static int up_duration;//放开时的时间

    private AnimatorSet upAnimatorSet;
    private AnimatorSet downAnimatorSet;

    /**
     * Written only by the down animation's update listeners; do_up_anim reads them as the
     * release's starting scale.
     */
    private float x_scale, y_scale;// 当前按钮x，y轴方向上的值

    private boolean isOS11style;
    private int displayHeight, displayWidth; //手机的高宽
    /**
     * onLayout compares the button's width against this share of the screen width to choose the
     * deeper 0.85 press scale for narrower buttons.
     */
    private float ratio = 0.67f;//按钮占手机的宽的比值

    /**
     * Turns the press animation on even when the ROM version check leaves isOS11style false.
     */
    private boolean allowAnim = false;

    public AnimButtonNonColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimStyle(context, attrs);
    }

    public AnimButtonNonColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimStyle(context, attrs);
    }

    /**
     * Skips initAnimStyle, so isOS11style stays false and this instance animates only after
     * setAllowAnim(true).
     */
    public AnimButtonNonColor(Context context) {
        super(context);
    }

    /*自定义属性*/
    private void initAnimStyle(Context context, AttributeSet attributeSet) {
        final int DEFAULT_STYLE_INDEX = 0;
        // With defStyleAttr 0, only the explicit attributes and DefaultAnimButtonStyle supply
        // values; the literal defaults below apply when neither sets them.
        TypedArray typedArray = context.obtainStyledAttributes(
                attributeSet, R.styleable.AnimButton,
                DEFAULT_STYLE_INDEX, R.style.DefaultAnimButtonStyle
        );
        end_x_scale = typedArray.getFloat(R.styleable.AnimButton_end_x_scale, 0.95f);
        end_y_scale = typedArray.getFloat(R.styleable.AnimButton_end_y_scale, 0.95f);
        // The referenced resource must load as a PathInterpolator; any other interpolator type
        // throws ClassCastException here.
        upPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, typedArray.getResourceId(R.styleable.AnimButton_pathInterpolator_up, R.interpolator.path_ios_s_type_up));
        downPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, typedArray.getResourceId(R.styleable.AnimButton_pathInterpolator_down, R.interpolator.path_ios_s_type_down));
        up_duration = typedArray.getInteger(R.styleable.AnimButton_up_duration, 250);
        down_duration = typedArray.getInteger(R.styleable.AnimButton_down_duration, 300);
        typedArray.recycle();
        // Stays 12 when the reflective lookup fails, so the animation is on wherever that class or
        // method is absent.
        float romVersion = 12.0f;
        try {
            Class ftBuild = Class.forName("android.os.FtBuild");
            Method getVersion = ftBuild.getMethod("getRomVersion");
            // The method is static, hence the null receiver; a return value that is not a Float
            // fails the cast and is caught below, which leaves 12.
            romVersion = (float) getVersion.invoke(null);
        } catch (Exception e) {
        }
        if (romVersion >= 12.0f) {
            isOS11style = true;
        }
        // The screen size is read once, at inflation; onLayout compares the button width against
        // it.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;     // 屏幕宽（像素，如：320px）
        displayHeight = dm.heightPixels;   //屏幕高（像素，如：533px）
    }

    /**
     * 初始化按下缩小动画
     */
    private void initDownAnimatorSet() {
        // Always runs from BEGIN_SCALE and not from the current scale, so a repeated press
        // restarts the shrink from full size.
        ObjectAnimator downScaleAnimatorX = ObjectAnimator.ofFloat(this, "scaleX",
                new float[]{BEGIN_SCALE, end_x_scale});
        ObjectAnimator downScaleAnimatorY = ObjectAnimator.ofFloat(this, "scaleY",
                new float[]{BEGIN_SCALE, end_y_scale});
        downAnimatorSet = new AnimatorSet();
        downAnimatorSet.setDuration(down_duration);
        downAnimatorSet.setInterpolator(downPathInterpolator);
        downAnimatorSet.playTogether(downScaleAnimatorX, downScaleAnimatorY);
        // Recording each frame's value lets a release that cancels this set midway spring back
        // from where the shrink stopped.
        downScaleAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                x_scale = (float) animation.getAnimatedValue();
            }
        });
        downScaleAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                y_scale = (float) animation.getAnimatedValue();
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void do_down_anim() {
        // Null until the first onLayout builds the set, so presses before layout do nothing here.
        if (downAnimatorSet != null) {
            // A release still running would drive the scale against this press.
            if (upAnimatorSet != null) {
                upAnimatorSet.cancel();
            }
            // Cancel followed by start restarts the shrink from BEGIN_SCALE.
            downAnimatorSet.cancel();
            downAnimatorSet.start();
        }
    }

    /**
     * 弹性放开动画的实现（从当前位置开始动画）
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void do_up_anim() {
        if (downAnimatorSet != null) {
            // Cancelling freezes x_scale and y_scale at the scale reached, and these become the
            // release's start values.
            downAnimatorSet.cancel();
        }
        ObjectAnimator upScaleAnimatorX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{x_scale, BEGIN_SCALE});
        ObjectAnimator upScaleAnimatorY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{y_scale, BEGIN_SCALE});
        upAnimatorSet = new AnimatorSet();
        // The duration scales with x_scale relative to the end scale. With 250 ms and an end of
        // 0.95, a full press at 0.95 takes 250 ms, and a release at 0.97 takes 250·0.97/0.95 ≈ 255
        // ms after int truncation.
        upAnimatorSet.setDuration((int) (up_duration * x_scale / end_x_scale));
        upAnimatorSet.setInterpolator(upPathInterpolator);
        upAnimatorSet.playTogether(upScaleAnimatorX, upScaleAnimatorY);
        upAnimatorSet.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout. On a 1080 px wide screen the limit is 723.6 px, so a 700 px button
        // switches to 0.85, and nothing here sets the styled values back afterwards.
        if (this.getWidth() < (displayWidth * ratio)) {
            end_x_scale = end_y_scale = 0.85f;
        }
        // Rebuilt after each layout so the down set uses the end scales just chosen.
        initDownAnimatorSet();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared whole, so the pointer-index actions of multi-touch fall to default
        // and start no animation.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() && (isOS11style || allowAnim)) {
                    do_down_anim();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (isEnabled() && (isOS11style || allowAnim)) {
                    do_up_anim();
                }
            }
            break;
            default:
                break;
        }
        // Always passes the event on, so the base button's press and click handling stay as they
        // are.
        return super.onTouchEvent(event);
    }

    public void setAllowAnim(boolean allowAnim) {
        this.allowAnim = allowAnim;
    }
}
