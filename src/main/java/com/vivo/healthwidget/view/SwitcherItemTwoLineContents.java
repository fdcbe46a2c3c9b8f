/*
 * Builds a settings row with a title, an optional second line and a toggle button, inflated from
 * one layout and configured from XML attributes. The toggle button holds the checked state: every
 * read or change goes through it, and callers can also take the button itself or attach a change
 * listener.
 */
package com.vivo.healthwidget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.healthwidget.R;

public class SwitcherItemTwoLineContents extends LinearLayout {

    private View mRootView;
    private TextView mTopTitle;
    private TextView mBottomTitle;
    private boolean mChecked;
    private BbkMoveBoolButton mSwitcherBtn;

    public SwitcherItemTwoLineContents(Context context) {
        super(context);
        initViews(context, null);
    }

    public SwitcherItemTwoLineContents(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SwitcherItemTwoLineContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * With attachToRoot true, the layout's children are added to this LinearLayout and the
     * returned view is this layout itself, so the lookups below search its own subtree.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.view_switch_item, this, true);
        mSwitcherBtn = mRootView.findViewById(R.id.switcher_button);
        mTopTitle = mRootView.findViewById(R.id.switcher_title);
        mBottomTitle = mRootView.findViewById(R.id.switcher_desc);
        // When the row is built from code, attrs is null and nothing is read: the titles keep the
        // layout's text, and the button keeps its own default state.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.twoLineSwitcher);
            String topTitle = typedArray.getString(R.styleable.twoLineSwitcher_switcherTopTitle);
            if (!TextUtils.isEmpty(topTitle)) {
                mTopTitle.setText(topTitle);
            }
            String bottomTitle = typedArray.getString(R.styleable.twoLineSwitcher_switcherBottomTitle);
            // A missing or empty bottom title hides the description with GONE, so the row
            // collapses to a single line.
            if (TextUtils.isEmpty(bottomTitle)) {
                mBottomTitle.setVisibility(GONE);
            } else {
                mBottomTitle.setVisibility(VISIBLE);
                mBottomTitle.setText(bottomTitle);
            }
            // A row that omits switcherChecked starts checked, because the default is true.
            boolean checked = typedArray.getBoolean(R.styleable.twoLineSwitcher_switcherChecked, true);
            mSwitcherBtn.setChecked(checked);
            // The TypedArray must be recycled once, after the last read, and must not be used
            // afterwards.
            typedArray.recycle();
        }
    }

    public BbkMoveBoolButton getSwitcherBtn() {
        return mSwitcherBtn;
    }

    public boolean isChecked() {
        return mSwitcherBtn.isChecked();
    }

    /**
     * A null listener is ignored, so this method cannot clear a listener that was set earlier.
     */
    public void setSwitcherStateUpdatedListener(BbkMoveBoolButton.CheckedChangeListener listener) {
        if (listener != null) {
            mSwitcherBtn.setOnBBKCheckedChangeListener(listener);
        }
    }

    public void switchBtn(boolean checked) {
        // Does nothing if the button was not found in the inflated layout.
        if (mSwitcherBtn != null) {
            mSwitcherBtn.setChecked(checked);
        }
    }

    /**
     * The state is read back after setting it, so the result is the new state; for example, an
     * unchecked switch returns true.
     */
    public boolean toggleState() {
        mSwitcherBtn.setChecked(!mSwitcherBtn.isChecked());
        return mSwitcherBtn.isChecked();
    }

}
