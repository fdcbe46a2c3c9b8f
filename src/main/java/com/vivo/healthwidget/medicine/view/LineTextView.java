/*
 * A TextView that draws lines around its text as the lineType attribute selects: a bottom line
 * under the text that can be struck through, a fixed strike line, or an underline at the bottom
 * edge. onMeasure and onLayout size the lines to the text bounds, centered in the view, and
 * rebuild the mark and unmark animator sets. changeDelete switches the struck state. It jumps to
 * the final colors, and when the state really changes it plays the set that grows or fades the
 * lines and shifts the text color through the public setters. setThemeColor swaps between the
 * attribute colors and a pair supplied by the caller.
 */
package com.vivo.healthwidget.medicine.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.utils.HealthLog;

public class LineTextView extends AppCompatTextView {
    private static final String TAG = "LineTextView";
    private static final String TYPE_BOTTOM_LINE = "bottom_line";
    private static final String TYPE_DEL_LINE = "del_line";
    private static final String TYPE_UNDER_LINE = "under_line";
    /**
     * Replaced by initAnimator on each layout; until the first layout these sets are empty, so
     * changeDelete starts nothing and only resetColor's immediate colors apply.
     */
    private AnimatorSet mMarkAnimatorSet = new AnimatorSet();
    private AnimatorSet mUnMarkAnimatorSet = new AnimatorSet();
    private int mDelLineColor;
    /**
     * Right end of the strike line as it grows; 0 means not yet positioned, which onLayout
     * replaces.
     */
    private int mDelLineTransX;
    /**
     * Text color the mark animation ends on; only setThemeColor assigns it.
     */
    private int mDelTextColor;
    private float mDelHeight;
    /**
     * Alpha byte of the lineColor and delLineColor attributes, the full-strength values the fades
     * start from.
     */
    private int mSetLineAlpha;
    private int mSetDelLineAlpha;
    private Paint mDelPaint;
    private Rect mRect;
    private int mSetTextColor;
    private int mTextColor;
    private int mWidth;
    private int mHeight;
    /**
     * Horizontal extent of the text bounds centered in the view, recomputed on each layout; every
     * line starts at mLineLeft.
     */
    private int mLineLeft;
    private int mLineRight;
    private int mLineTransX;
    private float mLineHeight;
    private Paint mLinePaint;
    private int mSetLineColor;
    /**
     * One of the three TYPE_ values, or null when the attribute is absent; null or any other value
     * draws no line.
     */
    private String mLineType;
    private int mSetDelLineColor;
    private boolean isDelete;
    /**
     * Struck state of the previous changeDelete call, used to tell a real change, which animates,
     * from a repeat, which only redraws.
     */
    private boolean mLastDelete;
    private boolean mIsSimpleMode;
    private int mForeColor;
    private int mMainColor;

    /**
     * Text whose bounds size the lines and the minimum width; only onLayout in under_line mode
     * replaces it with the real text, so the other types always measure these five characters.
     */
    private String mText = "00:00";


    public void changeDelete(boolean isDelete) {
        HealthLog.logDebug(TAG, "changeDelete: " + isDelete + ",last=" + this.mLastDelete+","+this.getText());
        this.isDelete = isDelete;
        if (!isDelete) {
            resetColor(false);
            // An unchanged state just redraws; a change from struck cancels any running set and
            // plays the unmark set, whose animators then overwrite resetColor's values frame by
            // frame from their own start values.
            if (!mLastDelete || this.mUnMarkAnimatorSet == null) {
                postInvalidate();
            } else {
                cancelAllAnimator();
                this.mUnMarkAnimatorSet.start();
            }
        } else {
            resetColor(true);
            if (mLastDelete || this.mMarkAnimatorSet == null) {
                postInvalidate();
            } else {
                cancelAllAnimator();
                this.mMarkAnimatorSet.start();
            }
        }
        this.mLastDelete = isDelete;
    }

    /**
     * Both sets drive the text color and the paint alphas, so the other set must stop before one
     * starts; cancel leaves values where they are, and the new set jumps to its own start values.
     */
    private void cancelAllAnimator() {
        AnimatorSet animatorSet = this.mMarkAnimatorSet;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        AnimatorSet animatorSet2 = this.mUnMarkAnimatorSet;
        if (animatorSet2 != null) {
            animatorSet2.cancel();
        }
    }


    private void init() {

        this.mRect = new Rect();
        initLinePaint();
        initDelPaint();
    }

    /**
     * Property names are resolved by reflection to setDelLineTransX, setLineAlpha, setTextColor,
     * setDelLineAlpha and setLineTransX; renaming those setters silently stops the animation.
     * Start and end values are copied now from mLineLeft, mLineRight and the color fields, so this
     * must run after onLayout computes them, and color changes reach the animations only at the
     * next layout. Each layout builds new sets, so the animators of an earlier layout don't play.
     */
    private void initAnimator() {
        this.mMarkAnimatorSet = new AnimatorSet();
        this.mUnMarkAnimatorSet = new AnimatorSet();


        ObjectAnimator delLineGrow = ObjectAnimator.ofInt(this, "DelLineTransX",
                new int[]{this.mLineLeft, this.mLineRight});
        delLineGrow.setDuration(350);


        ObjectAnimator lineFade = ObjectAnimator.ofInt(this, "LineAlpha",
                new int[]{this.mSetLineAlpha, 0});
        lineFade.setDuration(250);


        HealthLog.logDebug(TAG, "initAnimator  mDelColor: " + mSetTextColor + "," + mDelTextColor);
        ObjectAnimator textToDelColor = ObjectAnimator.ofObject(this, "TextColor", new EqualStepArgbEvaluator(),
                new Object[]{Integer.valueOf(this.mTextColor), Integer.valueOf(this.mDelTextColor)});
        textToDelColor.setDuration(250);
        // playTogether starts all three at once; the set ends with the 350 ms line growth, after
        // the fade and the color change finish at 250 ms.
        this.mMarkAnimatorSet.playTogether(delLineGrow, lineFade, textToDelColor);


        ObjectAnimator delLineFade = ObjectAnimator.ofInt(this, "DelLineAlpha",
                new int[]{this.mSetDelLineAlpha, 0});
        delLineFade.setDuration(300);


        ObjectAnimator lineGrow = ObjectAnimator.ofInt(this, "LineTransX",
                new int[]{this.mLineLeft, this.mLineRight});
        lineGrow.setDuration(300);
        ObjectAnimator textToPlainColor = ObjectAnimator.ofObject(this, "TextColor", new EqualStepArgbEvaluator(),
                new Object[]{Integer.valueOf(this.mDelTextColor), Integer.valueOf(this.mTextColor)});
        textToPlainColor.setDuration(300);
        this.mUnMarkAnimatorSet.playTogether(delLineFade, lineGrow, textToPlainColor);


    }

    private void initDelPaint() {
        this.mDelLineColor = this.mSetDelLineColor;
        Paint paint = new Paint();
        this.mDelPaint = paint;
        paint.setAntiAlias(true);
        this.mDelPaint.setStyle(Paint.Style.FILL);
        this.mDelPaint.setColor(this.mDelLineColor);
        this.mDelPaint.setStrokeWidth(this.mDelHeight);
        this.mDelPaint.setAlpha(this.mSetDelLineAlpha);
    }

    private void initLinePaint() {
        Paint paint = new Paint();
        this.mLinePaint = paint;
        paint.setAntiAlias(true);
        this.mLinePaint.setStyle(Paint.Style.FILL);
        this.mLinePaint.setColor(this.mSetLineColor);
        this.mLinePaint.setStrokeWidth(this.mLineHeight);
        this.mLinePaint.setAlpha(this.mSetLineAlpha);
    }

    /**
     * Jumps straight to the end state of a mark (true) or unmark (false): the bottom line alpha
     * goes to 0 or back to its attribute alpha, and the text takes the struck or plain color of
     * the current mode.
     */
    private void resetColor(boolean struck) {
        if (struck) {
            this.mLinePaint.setAlpha(0);
            this.mDelPaint.setAlpha(this.mSetDelLineAlpha);
            setTextColor(this.mIsSimpleMode ? this.mMainColor : this.mDelLineColor);
        } else {
            this.mLinePaint.setAlpha(this.mSetLineAlpha);
            this.mDelPaint.setAlpha(0);
            setTextColor(this.mIsSimpleMode ? this.mForeColor : this.mSetTextColor);
        }
        this.mDelPaint.setColor(this.mIsSimpleMode ? this.mForeColor : this.mSetDelLineColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {


        if (!TextUtils.isEmpty(this.mLineType)) {
            String str = this.mLineType;
            // c picks the line type: a hash compare narrows the candidate and equals confirms it,
            // giving 0 for bottom_line, 1 for del_line and 2 for under_line; any other string
            // keeps 65535 and draws nothing.
            char c = 65535;
            int hashCode = str.hashCode();
            if (hashCode != -1783026437) {
                if (hashCode != -609193592) {
                    if (hashCode == 813937576 && str.equals(TYPE_DEL_LINE)) {
                        c = 1;
                    }
                } else if (str.equals(TYPE_BOTTOM_LINE)) {
                    c = 0;
                }
            } else if (str.equals(TYPE_UNDER_LINE)) {
                c = 2;
            }
            if (c == 0) {
                int width = this.mLineTransX;
                int height = this.mHeight;
                // y sits just below the vertically centered text: height 60, bounds height 30 and
                // line height 4 give (60+30)/2 + 1 = 46. The line runs from mLineLeft to
                // mLineTransX, so the unmark set grows it rightward.
                canvas.drawLine((float) this.mLineLeft, ((float) ((height + this.mRect.height()) / 2)) + (this.mLineHeight / 4.0f), (float) width, ((float) ((height + this.mRect.height()) / 2)) + (this.mLineHeight / 4.0f), this.mLinePaint);


                // Still drawn while the unmark set runs, so the strike line can fade out instead
                // of vanishing once isDelete turns false.
                if (this.isDelete || this.mUnMarkAnimatorSet.isRunning()) {
                    canvas.drawLine((float) this.mLineLeft, ((float) (this.mHeight / 2)) + this.mDelHeight, (float) this.mDelLineTransX, ((float) (this.mHeight / 2)) + this.mDelHeight, this.mDelPaint);
                }
            } else if (c == 1) {
                int height = this.mHeight;
                canvas.drawLine((float) this.mLineLeft, ((float) (height / 2)) + this.mDelHeight, (float) this.mLineRight, ((float) (height / 2)) + this.mDelHeight, this.mDelPaint);
            } else if (c == 2) {
                int height = this.mHeight;
                float lineHeight = this.mLineHeight;
                // Drawn one line height above the bottom edge: height 60 and line height 3 give y
                // 57.
                canvas.drawLine((float) this.mLineLeft, ((float) height) - lineHeight, (float) this.mLineRight, ((float) height) - lineHeight, this.mLinePaint);
            }

        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        this.mWidth = getWidth();
        this.mHeight = getHeight();

        if (TextUtils.equals(this.mLineType, TYPE_UNDER_LINE) && !TextUtils.isEmpty(getText())) {
            this.mText = getText().toString();
            TextPaint paint = getPaint();
            String str = this.mText;
            paint.getTextBounds(str, 0, str.length(), this.mRect);
        }
        // Example: width 200 and bounds width 80 give lines from 60 to 140.
        this.mLineLeft = (getWidth() - this.mRect.width()) / 2;
        this.mLineRight = (getWidth() + this.mRect.width()) / 2;

        // Set only while still 0, so later layouts keep the current line ends even if the width
        // changes.
        if (this.mDelLineTransX == 0) {
            this.mDelLineTransX = !this.isDelete ? this.mLineLeft : this.mLineRight;
        }
        if (this.mLineTransX == 0) {
            this.mLineTransX = this.mLineRight;
        }
        initAnimator();
        HealthLog.logDebug(TAG, "onLayout: isDelete=" + this.isDelete + ",mDelLineTransX=" + this.mDelLineTransX);
        HealthLog.logDebug(TAG, "onLayout: " + this.mWidth + "," + this.mHeight + "," + this.mLineLeft + "," + this.mLineRight + ",mRect:" + this.mRect.width() + "," + this.mRect.height()+","+"-------------------"+this.hashCode());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        TextPaint paint = getPaint();
        String str = this.mText;
        paint.getTextBounds(str, 0, str.length(), this.mRect);
        // Set before super.onMeasure so the measured width covers the text bounds unless the
        // parent limits the size.
        setMinWidth(this.mRect.width());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        HealthLog.logDebug(TAG, "onMeasure: " + this.mText + ",left: " + this.mRect.left + "," + this.mRect.top + "," + this.mRect.right + "," + this.mRect.bottom + ",wh:" + this.mRect.width() + "," + this.mRect.height()+","+ this.getText());
    }

    /**
     * Animator target for DelLineAlpha; it doesn't invalidate, and relies on the TransX animator
     * or text color change in the same set to trigger the redraw.
     */
    public void setDelLineAlpha(int i) {
        this.mDelPaint.setAlpha(i);
    }

    public void setDelLineTransX(int i) {
        this.mDelLineTransX = i;
        postInvalidate();
    }

    public void setLineAlpha(int i) {
        this.mLinePaint.setAlpha(i);
    }

    public void setLineTransX(int i) {
        this.mLineTransX = i;
        postInvalidate();
    }

    /**
     * In simple mode foreColor colors the plain text and the strike line, and mainColor the bottom
     * line and the struck text; otherwise the attribute colors return. colorArg is only logged.
     */
    public void setThemeColor(boolean isSimpleMode, int foreColor, int mainColor, int colorArg) {
        HealthLog.logDebug(TAG, "setThemeColor: " + isSimpleMode + ",color:" + foreColor + "," + mainColor + "," + colorArg);
        this.mIsSimpleMode = isSimpleMode;
        if (isSimpleMode) {
            this.mForeColor = foreColor;
            this.mMainColor = mainColor;
            this.mDelTextColor = mainColor;
            this.mTextColor = foreColor;
            setTextColor(foreColor);
            this.mLinePaint.setColor(mainColor);
            this.mDelPaint.setColor(foreColor);
            // setColor also sets the alpha: a struck item keeps its bottom line faded out.
            if (this.isDelete) {
                this.mLinePaint.setAlpha(0);
            }
            return;
        }
        this.mDelTextColor = this.mDelLineColor;
        this.mTextColor = this.mSetTextColor;
        setTextColor(this.mSetTextColor);
        this.mDelPaint.setColor(this.mSetDelLineColor);
        this.mLinePaint.setColor(this.mSetLineColor);
        if (this.isDelete) {
            this.mLinePaint.setAlpha(0);
        }
    }

    public LineTextView(@NonNull Context context) {
        this(context, (AttributeSet) null);
    }

    public LineTextView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LineTextView(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.LineTextView, i, 0);
        this.mLineType = obtainStyledAttributes.getString(R.styleable.LineTextView_lineType);
        this.mSetLineColor = obtainStyledAttributes.getColor(R.styleable.LineTextView_lineColor, Color.BLACK);
        this.mSetDelLineColor = obtainStyledAttributes.getColor(R.styleable.LineTextView_delLineColor, Color.LTGRAY);
        this.mLineHeight = (float) obtainStyledAttributes.getDimensionPixelSize(R.styleable.LineTextView_lineHeight, 3);
        this.mDelHeight = (float) obtainStyledAttributes.getDimensionPixelSize(R.styleable.LineTextView_delLineHeight, 3);
        // Alpha is the top byte of the color: 0x80FFFFFF gives 128.
        this.mSetLineAlpha = (this.mSetLineColor >> 24) & 255;
        this.mSetDelLineAlpha = (this.mSetDelLineColor >> 24) & 255;
        // Read after super applied the style, so it holds the textColor attribute or the theme
        // default; it is the plain color restored outside simple mode.
        this.mSetTextColor = getCurrentTextColor();
        HealthLog.logDebug(TAG, "LineTextView: alpha=" + this.mSetLineAlpha + "," + this.mSetDelLineAlpha + ",mLineType=" + this.mLineType);
        obtainStyledAttributes.recycle();

        init();
    }
}
