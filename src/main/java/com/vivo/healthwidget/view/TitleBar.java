/*
 * Provides a title bar that inflates its own layout only when its context is an Activity, and
 * exposes its child views through public fields and getters. The inner Builder collects settings
 * through setters, and apply then pushes them onto this bar's views. A full apply first resets the
 * bar to a blank state; after that, each setting is applied only if it was given a positive
 * resource id or non-empty text. Because Builder is an inner class, it can only be created from a
 * TitleBar instance, and it writes straight into that instance's views.
 */
package com.vivo.healthwidget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.TypefaceUtils;

/**
 * 通用Titlebar，支持定制各种样式，必须引用在Activity中
 */
public class TitleBar extends RelativeLayout {

    private static final String TAG = "TitleBar";
    private Activity mActivity;
    /**
     * title背景
     */
    private View mTitleRoot;
    /**
     * 返回箭头
     */
    public ImageView mBackImg;
    /**
     * 左标题
     */
    public TextView mLeftTitle;
    /**
     * 中间标题
     */
    public TextView mMiddleTitle;
    /**
     * 右标题
     */
    public TextView mRightTitle;
    /**
     * 右图标
     */
    public ImageView mRightImg;

    public View mDivider;

    public View llLeft;

    private Context mContext;

    /**
     * 右侧第二图标
     */
    public ImageView mRightSubImg;

    /**
     * Holds the last value passed to showDivider. It starts false, so calling showDivider(false)
     * before any showDivider(true) changes nothing.
     */
    private boolean mShowDivider = false;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, with null attrs and a style of 0; the attributes are
     * passed only to the superclass.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    /**
     * When the context is not an Activity, nothing is inflated and every view field stays null, so
     * the getters return null and apply or showDivider cannot run. The check below covers six of
     * the views; the sub icon, the divider and llLeft are not checked.
     */
    private void initViews() {
        if (getContext() instanceof Activity) {
            mActivity = (Activity) getContext();
            inflateViewsFromLocal();
            if (mTitleRoot == null || mBackImg == null || mLeftTitle == null || mMiddleTitle == null
                    || mRightTitle == null || mRightImg == null) {
                HealthLog.logError(TAG, "View 初始化失败");
            }
        }
    }

    private void inflateViewsFromLocal() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Attaching to this RelativeLayout makes view this bar itself, so each findViewById
        // searches the inflated children.
        View view = inflater.inflate(R.layout.view_titlebar, this, true);
        mTitleRoot = view.findViewById(R.id.title_root);
        mBackImg = view.findViewById(R.id.img_back);
        mLeftTitle = view.findViewById(R.id.txt_left);
        mMiddleTitle = view.findViewById(R.id.txt_center);
        mRightTitle = view.findViewById(R.id.txt_right);
        mRightImg = view.findViewById(R.id.img_right);
        mRightSubImg = view.findViewById(R.id.img_sub);
        mDivider = view.findViewById(R.id.view_divider);
        llLeft = view.findViewById(R.id.ll_left);
    }


    public ImageView getBackImg() {
        return mBackImg;
    }

    public TextView getLeftTitle() {
        return mLeftTitle;
    }

    public TextView getMiddleTitle() {
        return mMiddleTitle;
    }

    public ImageView getRightImg() {
        return mRightImg;
    }

    public ImageView getRightSubImage() {
        return mRightSubImg;
    }

    public TextView getRightText() {
        return mRightTitle;
    }

    public View getTitleRoot() {
        return mTitleRoot;
    }

    /**
     * The view is touched only when the requested state differs from the recorded one. Hiding uses
     * INVISIBLE, so the divider keeps its space in the layout.
     */
    public void showDivider(boolean show) {
        if (mShowDivider != show) {
            mDivider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mShowDivider = show;
        }
    }

    /**
     * Fields left at 0 or null mean "not set", because apply checks for a positive id or non-empty
     * text. The exceptions are rightTitleVisible (true) and dividerVisible (false), which apply
     * writes to the views on every call.
     */
    public class Builder {
        private String leftTitleText;
        private String middleTitleText;
        private String rightTitleText;
        private int titleBackgroundResId;
        private int backIconResId;
        private int rightIconResId;
        private int rightSubIconResId;
        private View.OnClickListener backClickListener;
        private View.OnClickListener rightIconClickListener;
        private View.OnClickListener rightSubIconClickListener;
        private View.OnClickListener rightTitleClickListener;
        private int leftTitleResId;
        private int middleTitleResId;
        private int rightTitleResId;
        private boolean rightTitleVisible = true;
        private boolean dividerVisible = false;
        private int titleBackgroundColor;
        private int middleAndRightTextColor;
        private int leftTextColor;
        private int rightTextColor;

        private int rightBackgroundResId;
        private int middleBackgroundResId;
        private int leftBackgroundResId;


        // ignores its argument
        public Builder setReserved(int flags) {
            return this;
        }

        //设置backIcon图标
        public Builder setBackIcon(int backIconResId) {
            this.backIconResId = backIconResId;
            return this;
        }

        //设置中间背景
        public Builder setMiddleBackground(int middleBackgroundResId) {
            this.middleBackgroundResId = middleBackgroundResId;
            return this;
        }

        //设置backIcon点击事件
        public Builder setBackClickListener(View.OnClickListener backClickListener) {
            this.backClickListener = backClickListener;
            return this;
        }

        /**
         * If a resource id and text are both set, apply uses the resource id for the middle title.
         */
        public Builder setMiddleTitleRes(int resId) {
            this.middleTitleResId = resId;
            return this;
        }

        public Builder setMiddleTitleText(String title) {
            this.middleTitleText = title;
            return this;
        }

        /**
         * 应用更新到titlebar上
         *
         * @param isFull true表示接受全量更新，原有标题文字将会被清除，false表示部分更新
         */
        public void apply(boolean isFull) {
            // The full reset clears text, backgrounds, typefaces, icons and click listeners. It
            // hides everything except the left title, and sets the divider to INVISIBLE. Text
            // colors and the left title's visibility are left as they were.
            if (isFull) {
                mLeftTitle.setText("");
                mMiddleTitle.setText("");
                mRightTitle.setText("");
                mLeftTitle.setBackground(null);
                mMiddleTitle.setBackground(null);
                mRightTitle.setBackground(null);
                mLeftTitle.setTypeface(null, Typeface.NORMAL);
                mMiddleTitle.setTypeface(null, Typeface.NORMAL);
                mRightTitle.setTypeface(null, Typeface.NORMAL);
                mBackImg.setImageDrawable(null);
                mRightImg.setImageDrawable(null);
                mRightSubImg.setImageDrawable(null);
                mTitleRoot.setBackground(null);
                mBackImg.setOnClickListener(null);
                mRightImg.setOnClickListener(null);
                mRightSubImg.setOnClickListener(null);
                mRightTitle.setOnClickListener(null);
                mLeftTitle.setOnClickListener(null);
                mBackImg.setVisibility(GONE);
                mRightImg.setVisibility(GONE);
                mRightSubImg.setVisibility(GONE);
                mMiddleTitle.setVisibility(GONE);
                mRightTitle.setVisibility(GONE);
                mDivider.setVisibility(INVISIBLE);
                // With no middle title, llLeft ends at bottom_view. The middle-title branch below
                // re-anchors it to txt_center. setLayoutParams is needed so the changed rule
                // triggers a new layout.
                LayoutParams layoutParams = (LayoutParams) llLeft.getLayoutParams();
                layoutParams.addRule(RelativeLayout.START_OF, R.id.bottom_view);
                llLeft.setLayoutParams(layoutParams);
            }
            // A positive resource id wins over text. This branch never changes the left title's
            // visibility.
            if (leftTitleResId > 0) {
                mLeftTitle.setText(leftTitleResId);
                TypefaceUtils.applyMonsterTypeface(mLeftTitle, 75);
            } else if (!TextUtils.isEmpty(leftTitleText)) {
                mLeftTitle.setText(leftTitleText);
                TypefaceUtils.applyMonsterTypeface(mLeftTitle, 75);
            }
            // A middle title is shown, and llLeft is anchored to end where txt_center starts, so
            // the left block stays clear of the centered title.
            if (middleTitleResId > 0) {
                mMiddleTitle.setText(middleTitleResId);
                mMiddleTitle.setVisibility(View.VISIBLE);
                TypefaceUtils.applyMonsterTypeface(mMiddleTitle, 75);
                LayoutParams layoutParams = (LayoutParams) llLeft.getLayoutParams();
                layoutParams.addRule(RelativeLayout.START_OF, R.id.txt_center);
                llLeft.setLayoutParams(layoutParams);
            } else if (!TextUtils.isEmpty(middleTitleText)) {
                mMiddleTitle.setText(middleTitleText);
                mMiddleTitle.setVisibility(View.VISIBLE);
                TypefaceUtils.applyMonsterTypeface(mMiddleTitle, 75);
                LayoutParams layoutParams = (LayoutParams) llLeft.getLayoutParams();
                layoutParams.addRule(RelativeLayout.START_OF, R.id.txt_center);
                llLeft.setLayoutParams(layoutParams);
            }
            if (rightTitleResId > 0) {
                mRightTitle.setVisibility(View.VISIBLE);
                mRightTitle.setText(rightTitleResId);
                TypefaceUtils.applyMonsterTypeface(mRightTitle, 75);
            }
            // Unlike the left and middle titles, the right title applies the resource id first and
            // the text second, so when both are set the text wins.
            if (!TextUtils.isEmpty(rightTitleText)) {
                mRightTitle.setText(rightTitleText);
                TypefaceUtils.applyMonsterTypeface(mRightTitle, 75);
            }
            // This overrides the visibility set in the resource-id branch. With the default of
            // true, the right title is shown after every apply, even if it has no text.
            mRightTitle.setVisibility(rightTitleVisible ? View.VISIBLE : View.GONE);
            mDivider.setVisibility(dividerVisible ? View.VISIBLE : View.INVISIBLE);
            // The back icon is tinted black. When backIconResId is 0, a partial apply leaves the
            // back image exactly as it was.
            if (backIconResId > 0) {
                mBackImg.setVisibility(View.VISIBLE);
                Drawable drawable = getResources().getDrawable(backIconResId);
                drawable.setTint(getResources().getColor(R.color.color_black));
                mBackImg.setImageDrawable(drawable);
            }

            // Unlike the back icon, the right icons are hidden whenever their id is 0, even in a
            // partial apply.
            if (rightIconResId > 0) {
                mRightImg.setVisibility(View.VISIBLE);
                Drawable drawable = getResources().getDrawable(rightIconResId);
                mRightImg.setImageDrawable(drawable);
            } else {
                mRightImg.setVisibility(GONE);
            }
            HealthLog.logDebug(TAG, "update: " + rightSubIconResId);
            if (rightSubIconResId > 0) {
                mRightSubImg.setVisibility(View.VISIBLE);
                Drawable drawable = getResources().getDrawable(rightSubIconResId);
                mRightSubImg.setImageDrawable(drawable);
            } else {
                mRightSubImg.setVisibility(GONE);
            }
            if (titleBackgroundResId > 0) {
                mTitleRoot.setBackgroundResource(titleBackgroundResId);
            }

            // The value is a color resource id resolved through getColor. Because it runs after
            // the background resource, it replaces that resource when both are set.
            if (titleBackgroundColor > 0) {
                mTitleRoot.setBackgroundColor(getResources().getColor(titleBackgroundColor));
            }
            if (middleAndRightTextColor > 0) {
                mMiddleTitle.setTextColor(getResources().getColor(middleAndRightTextColor));
                mRightTitle.setTextColor(getResources().getColor(middleAndRightTextColor));
            }
            if (leftTextColor > 0) {
                mLeftTitle.setTextColor(getResources().getColor(leftTextColor));
            }
            // This runs after the shared middle-and-right color, so it takes precedence for the
            // right title.
            if (rightTextColor > 0) {
                mRightTitle.setTextColor(getResources().getColor(rightTextColor));
            }
            if (backClickListener != null) {
                mBackImg.setOnClickListener(backClickListener);
                // When the back image is hidden, tapping the left title triggers the back listener
                // instead. For example, a full apply that sets no back icon routes back clicks to
                // the left title.
                if (mBackImg.getVisibility() != View.VISIBLE) {
                    mLeftTitle.setOnClickListener(backClickListener);
                }
            }
            if (rightIconClickListener != null) {
                mRightImg.setOnClickListener(rightIconClickListener);
            }
            if (rightSubIconClickListener != null) {
                mRightSubImg.setOnClickListener(rightSubIconClickListener);
            }
            if (rightTitleClickListener != null) {
                mRightTitle.setOnClickListener(rightTitleClickListener);
            }
            // This runs after the color settings above. Whenever the back or right icon is
            // visible, the left and right titles get the monster_orange_color resource regardless
            // of leftTextColor or rightTextColor.
            if (mRightImg.getVisibility() == View.VISIBLE || mBackImg.getVisibility() == View.VISIBLE) {
                mRightTitle.setTextColor(getResources().getColor(R.color.monster_orange_color));
                mLeftTitle.setTextColor(getResources().getColor(R.color.monster_orange_color));
            }
            // Backgrounds go only on titles that are visible by this point, after the visibility
            // changes above. The left title's visibility is never changed here, so its check
            // depends on the layout or an earlier state.
            if (rightBackgroundResId > 0) {
                if (mRightTitle.getVisibility() == View.VISIBLE) {
                    Drawable drawable = getResources().getDrawable(rightBackgroundResId);
                    mRightTitle.setBackground(drawable);
                }
            }

            if (middleBackgroundResId > 0) {
                if (mMiddleTitle.getVisibility() == View.VISIBLE) {
                    Drawable drawable = getResources().getDrawable(middleBackgroundResId);
                    mMiddleTitle.setBackground(drawable);
                }
            }

            if (leftBackgroundResId > 0) {
                if (mLeftTitle.getVisibility() == View.VISIBLE) {
                    Drawable drawable = getResources().getDrawable(leftBackgroundResId);
                    mLeftTitle.setBackground(drawable);
                }
            }
        }
    }
}
