package b.b.b;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import com.vivo.healthwidget.R;

/**
 * Drawables kept as the items of a style (attributes R.styleable.drawableItems, item n being
 * drawableItem n): a(...) gives an animated vector, b(...) a plain one.
 */
public class a {

    public static AnimatedVectorDrawable a(Context context, int styleId, int index) {
        return (AnimatedVectorDrawable) item(context, styleId, index);
    }

    public static VectorDrawable b(Context context, int styleId, int index) {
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
