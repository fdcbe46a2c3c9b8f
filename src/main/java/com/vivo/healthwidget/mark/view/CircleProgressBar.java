/*
 * Draws a ring in one color with an arc in a second color on top, starting at the top and sweeping
 * clockwise by mAngle degrees. Callers set the arc directly through setProgress or through one of
 * the animated setters. The animated setters step an integer from the previous mark count to p,
 * each count scaled by 50, and turn it into an angle on every frame. When an animation reaches its
 * target it sets isDrawFinish, and the next onDraw calls the stored MarkListener, notifies the
 * ProgressFinishListener and clears the flag.
 */
package com.vivo.healthwidget.mark.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.mark.core.MarkListener;
import com.vivo.healthwidget.utils.HealthLog;

public class CircleProgressBar extends View {

    private final String TAG = "CircleProgressBar";
    private Paint mPaint;
    private int inRoundColor;
    private int progressBarColor;
    /**
     * Sweep of the progress arc in degrees, written by setProgress and the animation listeners and
     * read by onDraw.
     */
    private float mAngle;
    private float mLastAngle;
    /**
     * Stroke width in pixels, also used as the margin taken off the radius.
     */
    private int roundWidth;
    private ProgressFinishListener mListen;
    private final Context mContext;
    private static final int MAX_PROGRESS = 100;//最大进度
    private MarkListener mHealthMark;
    /**
     * Read by onDraw, which clears it only when mHealthMark is set, so one raise gives one pass of
     * finish callbacks.
     */
    private boolean isDrawFinish = false;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(attrs);
    }

    @TargetApi(21)
    public CircleProgressBar(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init(attrs);
    }

    /**
     * Raising the flag makes the next onDraw run the finish callbacks, provided an earlier
     * animated call stored a MarkListener.
     */
    public void blockCircleProgressShowing() {
        isDrawFinish = true;
    }

    public int getInRoundColor() {
        return inRoundColor;
    }

    public int getProgressAllColor() {
        return progressBarColor;
    }

    /**
     * Reads ring color, sweep color and ring width from the CircleProgressBar styleable, falling
     * back to the green color, colorPrimary and 20 px.
     */
    public void init(AttributeSet attrs) {
        mPaint = new Paint();
        TypedArray obtainStyledAttributes = mContext.obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBar);
        int defaultInRoundColor = getResources().getColor(R.color.default_motion_green_color);
        inRoundColor = obtainStyledAttributes.getColor(R.styleable.CircleProgressBar_ringColor, defaultInRoundColor);
        int defaultProgressBarColor = getResources().getColor(R.color.colorPrimary);
        progressBarColor = obtainStyledAttributes.getColor(R.styleable.CircleProgressBar_sweepColor, defaultProgressBarColor);
        roundWidth = obtainStyledAttributes.getDimensionPixelOffset(R.styleable.CircleProgressBar_ringWidth, 20);
        // The TypedArray has to be recycled once every attribute has been read.
        obtainStyledAttributes.recycle();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画圆
        int center = getWidth() / 2;// 获取圆心坐标
        // With width 200 and roundWidth 20: center 100, radius 100 - 10 - 20 = 70, so the stroke's
        // outer edge sits at 80, one full stroke width inside the edge. Both center coordinates
        // come from the width.
        int radius = center - roundWidth / 2 - roundWidth;// 圆环的半径
        mPaint.setColor(inRoundColor); // 设置圆环颜色
        mPaint.setStrokeWidth(roundWidth);// 设置圆环宽度
        mPaint.setStyle(Paint.Style.STROKE);// 设置空心
        mPaint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, mPaint);
        canvas.drawCircle(center, center, radius, mPaint);
        //画进度圆弧
        mPaint.setColor(this.progressBarColor);
        // Bounding box of the same circle, so the arc lies exactly on the ring.
        RectF oval = new RectF(center - radius, center - radius, center
                + radius, center + radius);
        // Starts at -90 degrees, the top, and sweeps mAngle clockwise without lines to the center.
        canvas.drawArc(oval, -90, mAngle, false, mPaint);
        // This runs after the arc is drawn, so the final frame is on screen before the callbacks
        // fire.
        if (mHealthMark != null && isDrawFinish) {
            mHealthMark.setClickDoMark();
            isDrawFinish = false;
            if (null != mListen) {
                HealthLog.logDebug(TAG, "progressFinish,onDraw");
                mListen.onProgressFinished();
            }
        }
    }

    public void releaseListen() {
        if (mListen != null) {
            mListen = null;
        }
    }

    /**
     * The previous count is p - 1, or p + 1 when a mark is revoked. Scaling by 50 gives the int
     * animator steps in between. For example, p = 3 with a total of 5 runs from 100 to 150 and
     * ends at 150 * 360 / 250 = 216 degrees.
     */
    public void setAnimProgress(final int p, final int numMarksTotal, MarkListener healthMark,
            boolean isRevoke) {
        mHealthMark = healthMark;
        int lastP = p - 1;
        if (isRevoke) {
            lastP = p + 1;
        }
        ValueAnimator progressAnimator = ValueAnimator.ofInt(lastP * 50, p * 50);
        HealthLog.logDebug(TAG, "setAnimProgress,lastP = " + (lastP * 50) + ",p =" + p);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animationValue = (int) animation.getAnimatedValue();
                // A zero total would divide by zero, so such frames are skipped and the finish
                // flag is never raised.
                if (numMarksTotal != 0) {
                    mAngle = (animationValue * 360) / (numMarksTotal * 50);
                    // Only the exact end value counts as done. The redraw below lets onDraw act on
                    // the flag.
                    if (animationValue == p * 50) {
                        isDrawFinish = true;
                    }
                    // postInvalidate can be called off the UI thread.
                    postInvalidate();
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(progressAnimator);
        // The set's duration applies to each animator it holds.
        set.setDuration(400L);
        set.start();
    }
    
    /**
     * Same animation as setAnimProgress, but mHealthMark is left as is, so the finish callbacks
     * need a listener from an earlier call.
     */
    public void setAnimProgressBindView(final int p,final int numMarksTotal,boolean isRevoke){
          int lastP = (p - 1)*50;
          if(isRevoke){
              lastP = (p+1)*50;
          }
          ValueAnimator progressAnimator = ValueAnimator.ofInt(lastP, (p*50));
          HealthLog.logDebug(TAG, "setAnimProgressBindView,lastP = " + lastP + ",p =" + (p * 50)+",isRevoke="+isRevoke);
          progressAnimator.setInterpolator(new DecelerateInterpolator());
          progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
              @Override
              public void onAnimationUpdate(ValueAnimator animation) {
                  int animationValue = (int) animation.getAnimatedValue();
                  if (numMarksTotal != 0) {
                      mAngle = (animationValue*360)/(numMarksTotal*50);
                      if(animationValue == p*50){
                          isDrawFinish = true;
                      }
                      postInvalidate();
                  }
              }
          });

          AnimatorSet set = new AnimatorSet();
          set.play(progressAnimator);
          set.setDuration(400);
          set.start();
    }

    /**
     * Runs the arc animation, then fades the view out and shrinks it to 30%. Each child gets 400
     * ms, about 800 ms in all.
     */
    public void setAnimProgressEnd(final int p, final int numMarksTotal, MarkListener healthMark,
            boolean isRevoke) {
        mHealthMark = healthMark;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.3f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.3f);
        //透明度
        alphaAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        //缩小至0.3
        scaleXAnimator.setInterpolator(new PathInterpolator(0.13f, -0.22f, 0.35f, 1f));
        //缩小至0.3
        scaleYAnimator.setInterpolator(new PathInterpolator(0.13f, -0.22f, 0.35f, 1f));

        int lastP = p - 1;
        if (isRevoke) {
            lastP = p + 1;
        }
        ValueAnimator progressAnimator = ValueAnimator.ofInt(lastP * 50, p * 50);
        HealthLog.logDebug(TAG, "setAnimProgress,lastP = " + (lastP * 50) + ",p =" + p);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animationValue = (int) animation.getAnimatedValue();
                if (numMarksTotal != 0) {
                    mAngle = (animationValue * 360) / (numMarksTotal * 50);
                    if (animationValue == p * 50) {
                        isDrawFinish = true;
                    }
                    postInvalidate();
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(progressAnimator);
        // after(progressAnimator) delays the fade and scale until the arc animation ends.
        set.play(scaleXAnimator).with(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator).after(progressAnimator);
        set.setDuration(400L);
        set.start();
    }

    /**
     * Redraws so the new ring color shows at once.
     */
    public void setInRoundColor(int inRoundColor) {
        this.inRoundColor = inRoundColor;
        postInvalidate();
    }

    /**
     * Sets the angle without animation as a share of numMarksTotal, so 2 of 4 gives 180 degrees.
     * Progress above MAX_PROGRESS gives a full ring. With a zero total and progress at most 100,
     * the old angle stays but the view still redraws.
     */
    public void setProgress(int progress, int numMarksTotal) {
        //传回的进度有可能是大于100
        if (progress > MAX_PROGRESS) {
            mAngle = 360;
        } else if (numMarksTotal != 0) {
            mAngle = (progress * 360) / numMarksTotal;
        }
        postInvalidate();
    }

    public void setProgressAllColor(int progressBarColor) {
        this.progressBarColor = progressBarColor;
        postInvalidate();
    }

    public void setProgressFinishListen(ProgressFinishListener listen) {
        mListen = listen;
    }

    /**
     * Fired from onDraw when a finished animation's frame is drawn while a MarkListener is set.
     */
    interface ProgressFinishListener {

        void onProgressFinished();
    }
}
