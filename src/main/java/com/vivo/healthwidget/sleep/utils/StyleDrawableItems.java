package com.vivo.healthwidget.sleep.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import com.vivo.healthwidget.R;

/**
 * Drawables kept as the items of a style (attributes R.styleable.drawableItems, item n being
 * drawableItem n): getAnimatedVector(...) gives an animated vector, getVector(...) a plain one.
 */
public class StyleDrawableItems {

    public static AnimatedVectorDrawable getAnimatedVector(Context context, int styleId, int index) {
        return (AnimatedVectorDrawable) item(context, styleId, index);
    }

    public static VectorDrawable getVector(Context context, int styleId, int index) {
        return (VectorDrawable) item(context, styleId, index);
    }

    private static Drawable item(Context context, int styleId, int index) {
        TypedArray items = context.obtainStyledAttributes(styleId, R.styleable.drawableItems);
        try {
            return items.getDrawable(index);
        } finally {
            items.recycle();
        }
    }
}
