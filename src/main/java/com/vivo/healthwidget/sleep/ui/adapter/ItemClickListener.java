/*
 * Receives a clicked item view together with its view type.
 */
package com.vivo.healthwidget.sleep.ui.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int viewType);

}
