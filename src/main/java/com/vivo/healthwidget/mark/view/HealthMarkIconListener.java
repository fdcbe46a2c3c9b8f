package com.vivo.healthwidget.mark.view;

import vivo.app.themeicon.IconColorListener;

/**
 * Passes theme icon color changes on to the recycler view, and ignores them when no view was
 * given.
 */
public class HealthMarkIconListener extends IconColorListener {

    private HealthMarkRecyclerView recyclerView;

    public HealthMarkIconListener(HealthMarkRecyclerView view) {
        this.recyclerView = view;
    }

    @Override
    public void onIconColorChanged(int newColorLgt, int newColorMdm, int newColorDrk,
            int lastColorLgt, boolean isValid, boolean isNightMode) {
        if (this.recyclerView != null) {
            this.recyclerView.onColorChanged(newColorLgt, newColorMdm, newColorDrk, lastColorLgt,
                    isValid, isNightMode);
        }
    }
}
