/*
 * Click handler for a tile holder that opens the health install flow through
 * MarkWidgetUtil.gotoInstallHealth with the clicked view's context. It does not register itself as
 * the listener.
 */
package com.vivo.healthwidget.mark.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.healthwidget.mark.core.MarkWidgetUtil;
import com.vivo.healthwidget.utils.HealthLog;

public class HealthMarkEmptyHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{

    private static String TAG = "HealthMarkEmptyHolder";


    protected HealthMarkEmptyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View v) {
        HealthLog.logDebug(TAG, "空态点击");
        MarkWidgetUtil.gotoInstallHealth(v.getContext());
    }
}
