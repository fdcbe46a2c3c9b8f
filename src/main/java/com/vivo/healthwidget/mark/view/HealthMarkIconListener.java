/*
 * Passes theme icon color changes from the platform IconColorListener to the given
 * HealthMarkRecyclerView's onColorChanged, with every argument unchanged, and does nothing when
 * the view is null.
 */
package com.vivo.healthwidget.mark.view;

import vivo.app.themeicon.IconColorListener;

public class HealthMarkIconListener extends IconColorListener {

    private HealthMarkRecyclerView recyclerView;

    public HealthMarkIconListener(HealthMarkRecyclerView view) {
        this.recyclerView = view;
    }

    @Override
    public void onIconColorChanged(int mode, int backColor, int foreColor,
            int mainColor, boolean isBackColorBright, boolean isMonoStyle) {
        if (this.recyclerView != null) {
            this.recyclerView.onColorChanged(mode, backColor, foreColor, mainColor,
                    isBackColorBright, isMonoStyle);
        }
    }
}
