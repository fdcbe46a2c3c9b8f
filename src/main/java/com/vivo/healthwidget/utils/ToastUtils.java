/*
 * Shows a long toast for a string resource and returns the Toast. A null context shows nothing and
 * returns null.
 */
package com.vivo.healthwidget.utils;

import android.content.Context;
import android.widget.Toast;

@Deprecated
public class ToastUtils {

    public static Toast showToast(Context context, int resourceId) {
        if (context != null) {
            Toast toast = Toast.makeText(context, resourceId, Toast.LENGTH_LONG);
            toast.show();
            return toast;
        }
        return null;
    }


}
