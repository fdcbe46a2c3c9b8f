/*
 * Pairs a view type code with a highlight flag for one sleep widget entry. Both are fixed at
 * construction, and highlighted stays false with the one-argument constructor.
 */
package com.vivo.healthwidget.sleep.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SleepWidgetItem {
    /**
     * Has no members and only source retention, so it marks intent; no value range is checked at
     * compile time or at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SleepViewType {
    }
    @SleepViewType
    private int viewType;
    private boolean highlighted = false;

    public SleepWidgetItem(@SleepViewType int viewType) {
        this.viewType = viewType;
    }

    public SleepWidgetItem(@SleepViewType int viewType, boolean highlighted) {
        this.viewType = viewType;
        this.highlighted = highlighted;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
