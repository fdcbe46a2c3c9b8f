/*
 * Wraps any item view in a RecyclerView holder without extra fields.
 */
package com.vivo.healthwidget.sleep.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AnyViewHolder extends RecyclerView.ViewHolder {
    public AnyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
