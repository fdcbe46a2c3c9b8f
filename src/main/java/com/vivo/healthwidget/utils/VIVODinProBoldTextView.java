/*
 * A TextView that applies a bold font from the app's assets. Every constructor chains down to the
 * four-argument one, which sets the font after the superclass has built the view.
 */
package com.vivo.healthwidget.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint({"AppCompatCustomView"})
public class VIVODinProBoldTextView extends TextView {
    public VIVODinProBoldTextView(Context context) {
        this(context, null);
    }

    private void applyCustomFont(Context context) {
        Typeface customFont = TypefaceUtils.getAssetTypeface(context, "font/D-DIN-Bold.otf");
        setTypeface(customFont);
    }

    public VIVODinProBoldTextView(Context context, AttributeSet attrs) {
        // Uses the platform's default text view style when the view is inflated without an
        // explicit style.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public VIVODinProBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VIVODinProBoldTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyCustomFont(context);
    }
}
