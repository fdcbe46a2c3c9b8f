/*
 * Declares the callbacks a mark screen implements: MarkObserver calls the four observer refresh
 * methods when its watched content URIs change, and the remaining methods pass mark lists, colour
 * styles, privacy codes, errors and per-holder UI updates.
 */
package com.vivo.healthwidget.mark.core;

import com.vivo.healthwidget.mark.adapter.HealthViewHolder;
import com.vivo.healthwidget.mark.markbean.HealthMarkBean;

import java.util.List;

public interface MarkListener {

    void updateMarkData(List<HealthMarkBean> healthDataList);

    void updateMarkTargetData(List<HealthMarkBean> healthDataList);

    /**
     * Called when the mark_record URI changes; the next three methods answer mark_sort,
     * mark_target and the skin URI.
     */
    void observerRefresh();

    void observerSortRefresh();

    void observerTargetRefresh();

    void observerSkinRefresh();

    void updateHealthBackColor(int colorStyle);

    void updateHealthSkinColor(int colorStyle);

    void errorQueryMarkNum(boolean isUndo, HealthMarkBean healthMark);

    void getPrivacy(int privacy);

    void markUpdateUI(HealthViewHolder healthViewHolder, HealthMarkBean data, boolean isUndo);

    void showErrorForPrivacy(int errorCode, HealthViewHolder healthViewHolder, int isRevoke);

    void showOnActive(final List<HealthMarkBean> widgetIdList, final boolean isActive);

    void doPrivacyMark(int code, int isRevoke);

    void setClickDoMark();

    void notifyData(int skinType, int flag);

    void gotoDetail(int widgetId, int privacy);
}
