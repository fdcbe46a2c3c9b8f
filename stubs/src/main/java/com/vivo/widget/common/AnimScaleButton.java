package com.vivo.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the phone's vendor widget {@code com.vivo.widget.common.AnimScaleButton}: a text button (the
 * vendor one also scales while pressed; this one is a plain TextView).
 */
public class AnimScaleButton extends TextView {
    public AnimScaleButton(Context context) {
        super(context);
    }

    public AnimScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
