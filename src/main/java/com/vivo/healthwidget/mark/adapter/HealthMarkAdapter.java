/*
 * Drives a RecyclerView of exactly four marking tiles, each inflated from app_mark_item into a
 * HealthViewHolder. Callers push state through updateInstallState or updateAdapter. Each stores
 * the install, privacy, list, package and colour settings, derives mState through updateState and
 * redraws every tile. updateInstallState is the only call that supplies the Context, so colours
 * stay as inflated until it has run. onBindViewHolder sends each position either to bindMarkItem,
 * which shows counts and progress from mList, or to bindNoPrivacyItem, which shows placeholder
 * tiles from MarkProviderHelper's beans. Both end in refreshSkinColor or refreshPlainColor, which
 * choose skin, simple-mode or default colours and report the background to the MarkListener.
 */
package com.vivo.healthwidget.mark.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.mark.core.MarkColor;
import com.vivo.healthwidget.mark.core.MarkListener;
import com.vivo.healthwidget.mark.core.MarkProviderHelper;
import com.vivo.healthwidget.mark.core.MarkWidgetUtil;
import com.vivo.healthwidget.mark.markbean.HealthMarkBean;
import com.vivo.healthwidget.mark.view.CircleProgressBar;
import com.robinhood.ticker.TickerView;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.MarkUtils;

import java.util.ArrayList;

public final class HealthMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set only by updateInstallState. While it is null, every recolouring step and every done-ring
     * tint is skipped.
     */
    private Context mContext;

    /**
     * Told to re-enable marking clicks after each tile bound at status 0 or 1, and given the
     * chosen skin or background colour. When it is null, refreshSkinColor and refreshPlainColor do
     * nothing.
     */
    private MarkListener mIHealthMark;

    /**
     * Per-tile beans read by position in bindMarkItem and getMarkState. getItemCount is fixed at
     * 4, so a non-empty list is read at positions 0 to 3.
     */
    private ArrayList<HealthMarkBean> mList;

    /**
     * Together with mIsPrivacy, decides mState in updateState. When false, placeholder tiles show
     * only the hint text.
     */
    private boolean mIsInstall;

    private boolean mIsPrivacy;

    /**
     * Skin index. On the com.vivo.health host, values above 0 select MarkColor.values()[mSkinType
     * - 1], so 1 maps to the first constant. updateInstallState overwrites it from the first bean.
     */
    private int mSkinType;

    /**
     * Simple-mode colour for the label and the progress bar's inner round.
     */
    private int mMainColor;

    /**
     * Simple-mode tile background, also reported to the listener.
     */
    private int mBackColor;

    /**
     * Simple-mode colour for the count text, the progress arc, the finished ring and the
     * placeholder hint.
     */
    private int mForeColor;

    /**
     * Host package. com.vivo.health enables skins, com.bbk.launcher2 enables simple-mode colours,
     * and null turns off all recolouring.
     */
    private String mPackageName;

    /**
     * Has an effect only when mPackageName is com.bbk.launcher2 and no skin branch applies.
     */
    private boolean mIsSimpleMode = false;

    /**
     * Stays 0 until the first updateState, then becomes 2 (privacy or install missing) or 3 (both
     * present). Only 3 lets real counts be bound.
     */
    private int mState;

    /**
     * Selects CircleProgressBar.setProgress instead of setAnimProgress for partial progress. Set
     * by updateInstallState and cleared by setMarkList.
     */
    private boolean mUseProgressBar = false;

    /**
     * Stores only the listener. Until updateInstallState runs, mState is 0, so every tile binds as
     * a placeholder and, with no Context, keeps its inflated colours.
     */
    public HealthMarkAdapter(MarkListener listener) {
        this.mIHealthMark = listener;
    }

    @Override
    public long getItemId(int position) {
        HealthLog.logDebug("HealthMarkAdapter", "getItemId: position=" + position);
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HealthLog.logDebug("HealthMarkAdapter", "onCreateViewHolder,创建");
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_mark_item, parent, false);
        return new HealthViewHolder(mView);
    }

    @Override
    public int getItemViewType(int position) {
        // All four tiles report the same type, the current mState.
        return mState;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HealthViewHolder) {
            HealthLog.logDebug("HealthMarkAdapter", "onBindViewHolder,mState = " + mState);
            if (mState == 3) {
                HealthLog.logDebug("HealthMarkAdapter", "onBindViewHolder,正常渲染");
                if (mList != null && !mList.isEmpty() && mIsPrivacy && mIsInstall) {
                    bindMarkItem(((HealthViewHolder) holder), position);
                } else {
                    bindNoPrivacyItem(((HealthViewHolder) holder), position);
                }
            } else {
                // Also covers mState 0, before any update call has run.
                HealthLog.logDebug("HealthMarkAdapter", "onBindViewHolder,展示初始化");
                bindNoPrivacyItem(((HealthViewHolder) holder), position);
            }
        }
    }

    /**
     * Returns 0 for a null or empty list. Otherwise it returns the status
     * MarkWidgetUtil.getMarkStatus derives from the bean's target and current counts, which is the
     * same value bindMarkItem branches on.
     */
    public int getMarkState(int position) {
        if (mList == null || mList.isEmpty()) {
            return 0;
        }
        int mCurrentNums = mList.get(position).getCurrentTimes();
        return MarkWidgetUtil.getMarkStatus(mList.get(position).getTargetTimes(), mCurrentNums);
    }

    /**
     * Binds one tile from mList in this order: count text, label, icon animation, one of three
     * progress displays chosen by status, then colours. The values cached on the holder let a
     * reused holder skip reloading an unchanged Lottie file.
     */
    private void bindMarkItem(HealthViewHolder viewHolder, int position) {
        int mCurrentNums = mList.get(position).getCurrentTimes();
        int mTargetNums = mList.get(position).getTargetTimes();
        int mark_state = MarkWidgetUtil.getMarkStatus(mTargetNums, mCurrentNums);

        // An isRevoke of 0 scrolls the ticker digits down and, in the partial-progress branch,
        // passes isPositive true to setAnimProgress. Any other value scrolls up and passes false.
        if (mList.get(position).getIsRevoke() == 0) {
            viewHolder.getTvMarkTimes().setPreferredScrollingDirection(TickerView.ScrollingDirection.DOWN);
        } else {
            viewHolder.getTvMarkTimes().setPreferredScrollingDirection(TickerView.ScrollingDirection.UP);
        }
        if (viewHolder.getCurrentTimes() != mCurrentNums) {
            viewHolder.setCurrentTimes(mCurrentNums);
        }
        // The second argument false sets the text without animation, so the count jumps straight
        // to the new value.
        viewHolder.getTvMarkTimes().setText(String.valueOf(mCurrentNums), false);
        // markType must be set before bindName, which looks up the label by it.
        if (viewHolder.getMarkType() != (mList.get(position).getMarkType())) {
            viewHolder.setMarkType(mList.get(position).getMarkType());
        }
        bindName(viewHolder);
        if (viewHolder.getTargetTimes() != mTargetNums) {
            viewHolder.setTargetTimes(mTargetNums);
        }
        // A holder last bound as an uninstalled placeholder has its count hidden and its hint
        // shown. This flips them back.
        if (viewHolder.getTvMarkTimes().getVisibility() == View.GONE) {
            viewHolder.getTvMarkTimes().setVisibility(View.VISIBLE);
            viewHolder.getTvHint().setVisibility(View.GONE);
        }
        // The icon animation is reloaded only when the type differs from the one this holder last
        // loaded. A fresh holder holds -1, which forces the first load.
        if (viewHolder.getBoundMarkType() == -1 || viewHolder.getBoundMarkType() != mList.get(position).getMarkType()) {
            viewHolder.setBoundMarkType(mList.get(position).getMarkType());
            viewHolder.getMarkAnim().setAnimation(MarkUtils.getResourceId(mList.get(position).getMarkType()));
        }

        HealthLog.logDebug("HealthMarkAdapter", "onBindViewHolder,position=" + position +
                ",type=" + mList.get(position).getMarkType() +
                ",currentNums=" + mCurrentNums + ",targetNums=" + mTargetNums +
                ",viewHolder.getTvMarkTimes()=" + viewHolder.getTvMarkTimes() +
                ",viewHolder.getMarkView()=" + viewHolder.getMarkAnim());

        // Status 0 hides both the ring animation and the bar, then re-enables clicks.
        if (mark_state == 0) {
            HealthLog.logDebug("HealthMarkAdapter", "onBindViewHolder,未完成目标");
            viewHolder.resetProgressViews();
            if (mIHealthMark != null) {
                mIHealthMark.setClickDoMark();
            }

        } else if (mark_state == 1) {
            // Status 1 loads the ring animation once per holder (animRes remembers it) and jumps
            // it to its last frame with setProgress(1). getProgressAnim also hides the bar as a
            // side effect.
            HealthLog.logDebug("HealthMarkAdapter", "onBindViewHolder,完成目标");
            //渲染锁边 圈圈
            if (mSkinType == 3 && mPackageName != null && mPackageName.equals("com.vivo.health")) {
                // Skin 3 on com.vivo.health tints the finished ring with mark_done_ring_red. Every
                // other combination uses mark_done_ring in the branch below.
                if (viewHolder.getAnimRes() != R.raw.mark_progress_anim) {
                    viewHolder.setAnimRes(R.raw.mark_progress_anim);
                    viewHolder.getProgressAnim().setAnimation(R.raw.mark_progress_anim);
                    viewHolder.getProgressAnim().setProgress(1);
                }
                // This ring color is set again by refreshSkinColor at the end of the bind whenever
                // mIHealthMark, mContext and mPackageName are all non-null. Without mContext
                // (updateAdapter before updateInstallState) recoloring is skipped, as there.
                if (mContext != null) {
                    changeShapeColor(viewHolder.getProgressAnim(), mContext.getColor(R.color.mark_done_ring_red), 1);
                }
            } else {
                if (viewHolder.getAnimRes() != R.raw.mark_progress_anim) {
                    viewHolder.setAnimRes(R.raw.mark_progress_anim);
                    viewHolder.getProgressAnim().setAnimation(R.raw.mark_progress_anim);
                    viewHolder.getProgressAnim().setProgress(1);
                }
                if (mContext != null) {
                    changeShapeColor(viewHolder.getProgressAnim(), mContext.getColor(R.color.mark_done_ring), 1);
                }
            }
            if (mIHealthMark != null) {
                mIHealthMark.setClickDoMark();
            }
        } else {
            //进度条
            HealthLog.logDebug("HealthMarkAdapter", "onBindViewHolder,显示进度");

            // Any other status shows partial progress. getProgressAnimView is used here because,
            // unlike getProgressAnim, it does not change visibility, so the animation can be
            // hidden and the bar shown.
            if (viewHolder.getProgressAnimView().getVisibility() != View.GONE) {
                viewHolder.getProgressAnimView().setVisibility(View.GONE);
            }
            if (viewHolder.getProgressBar().getVisibility() != View.VISIBLE) {
                viewHolder.getProgressBar().setVisibility(View.VISIBLE);
            }

            HealthLog.logDebug("HealthMarkAdapter", "onBindViewHolder,显示进度,currentNums=" + mCurrentNums + ",targetNums=" + mTargetNums +
                    ",mList.get(position).getIsRevoke()=" + mList.get(position).getIsRevoke());
            // setAnimProgress does nothing when the target is 0, leaving the bar's previous
            // progress.
            if (mUseProgressBar) {
                viewHolder.getProgressBar().setProgress(mCurrentNums, mTargetNums);
            } else {
                viewHolder.setAnimProgress(mCurrentNums, mTargetNums, mList.get(position).getIsRevoke() == 0);
            }

        }

        // Runs for every status so the colours follow the current skin. Passing mark_state lets it
        // re-tint the finished ring when the status is 1.
        refreshSkinColor(viewHolder, mark_state);
    }

    /**
     * A count of 1 recolours the stroke at MarkUtils.checkStrokeKeyPath. Any other count recolours
     * the fill of key paths getKeyPath(1) through getKeyPath(count); a count of 18, for example,
     * registers 18 COLOR callbacks. Each callback returns the same colour for every frame, and
     * each call registers new callback instances.
     */
    private void changeShapeColor(LottieAnimationView progressAnim, int foreColor, int count) {

        int type = LottieProperty.STROKE_COLOR.intValue();
        if (count != 1) {
            type = LottieProperty.COLOR.intValue();
        }
        KeyPath keyPath = null;
        for (int i = 1; i <= count; i++) {
            if (count == 1) {
                keyPath = MarkUtils.checkStrokeKeyPath;
            } else {
                keyPath = MarkUtils.getKeyPath(i);
            }
            HealthLog.logDebug("HealthMarkAdapter", "changeShapeColor keyPath = " + keyPath);
            progressAnim.addValueCallback(keyPath, type, new SimpleLottieValueCallback<Integer>() {
                @Override
                public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                    return foreColor;
                }
            });
        }
    }

    /**
     * The tile's label: the name of its item (MarkUtils.resourceIds, types 1 to 16).
     */
    private static void bindName(HealthViewHolder holder) {
        // A markType of 1 reads index 0. A resource id of 0 clears the label instead of calling
        // getString.
        int name = MarkUtils.resourceIds.get(holder.getMarkType() - 1);
        holder.tvMarkLabel.setText(name == 0 ? "" : holder.itemView.getContext().getString(name));
    }

    /**
     * Binds a placeholder tile whose type comes from MarkProviderHelper's bean list by position,
     * not from mList, so it works before any data arrives. An uninstalled tile shows only the
     * hint; an installed one shows its label and a count of 0.
     */
    private void bindNoPrivacyItem(HealthViewHolder viewHolder, int position) {
        viewHolder.setMarkType(MarkProviderHelper.getMarkBeans().get(position).getMarkType());
        bindName(viewHolder);
        HealthLog.logDebug("HealthMarkAdapter", "noPrivacyHealthView,type=" + viewHolder.getMarkType()
                + ",position=" + position + ",mIsInstall=" + mIsInstall);
        // Both progress views are hidden whether or not the app is installed.
        viewHolder.resetProgressViews();
        if (!mIsInstall) {
            if (viewHolder.tvHint.getVisibility() == View.GONE) {
                viewHolder.tvHint.setVisibility(View.VISIBLE);
            }
            if (viewHolder.tvMarkTimes.getVisibility() == View.VISIBLE) {
                viewHolder.tvMarkTimes.setVisibility(View.GONE);
            }
            if (viewHolder.tvMarkLabel.getVisibility() == View.VISIBLE) {
                viewHolder.tvMarkLabel.setVisibility(View.GONE);
            }
        } else {
            if (viewHolder.tvHint.getVisibility() == View.VISIBLE) {
                viewHolder.tvHint.setVisibility(View.GONE);
            }
            if (viewHolder.tvMarkLabel.getVisibility() == View.GONE) {
                viewHolder.tvMarkLabel.setVisibility(View.VISIBLE);
            }
            if (viewHolder.tvMarkTimes.getVisibility() == View.GONE) {
                viewHolder.tvMarkTimes.setVisibility(View.VISIBLE);
                HealthLog.logDebug("HealthMarkAdapter", "onBindViewHolder,viewHolder.tvMarkTimes VISIBLE");
            }
            viewHolder.tvMarkTimes.setText("0");
        }
        if (viewHolder.getBoundMarkType() == -1 || viewHolder.getBoundMarkType() != MarkProviderHelper.getMarkBeans().get(position).getMarkType()) {
            viewHolder.setBoundMarkType(MarkProviderHelper.getMarkBeans().get(position).getMarkType());
            // Old animator listeners are removed before the new type's animation is loaded, so
            // none carry over from the previous type.
            viewHolder.getMarkAnim().removeAllAnimatorListeners();
            viewHolder.getMarkAnim().setAnimation(MarkUtils.getResourceId(MarkProviderHelper.getMarkBeans().get(position).getMarkType()));
        }

        // Uninstalled tiles get the plain palette. Installed ones use the skin logic with status
        // 0, so no finished ring is tinted.
        if (!mIsInstall) {
            refreshPlainColor(viewHolder);
        } else {
            refreshSkinColor(viewHolder, 0);
        }
    }

    /**
     * Does nothing unless the listener, Context and package are all set. It picks one of three
     * palettes: skin colours on com.vivo.health when mSkinType > 0, caller-given colours in simple
     * mode on com.bbk.launcher2, otherwise the defaults. Each colour is compared before it is set,
     * so unchanged views are left alone. The tile background is cast to ColorDrawable for that
     * comparison, so it has to be one.
     */
    private void refreshSkinColor(HealthViewHolder holder, int mark_state) {
        HealthLog.logDebug("HealthMarkAdapter", "refreshSkinColor,skinType=" + mSkinType + ",mContext=" + mContext + ",mPackageName="
                + mPackageName + ",mIHealthMark=" + mIHealthMark + ",mIsSimpleMode=" + mIsSimpleMode + ",progressState=" + mark_state);
        if (mIHealthMark != null && mContext != null && mPackageName != null) {
            HealthLog.logDebug("HealthMarkAdapter", "refreshSkinColor,换色");
            TickerView tvView = holder.getTvMarkTimes();
            TextView labelView = holder.getMarkLabel();
            CircleProgressBar progressBar = holder.getProgressBar();
            RelativeLayout layoutRoot = holder.getLayoutRoot();
            HealthLog.logDebug("HealthMarkAdapter", "refreshSkinColor,换肤2");
            if (mSkinType > 0 && mPackageName.equals("com.vivo.health")) {
                HealthLog.logDebug("HealthMarkAdapter", "refreshSkinColor,skinType=" + mSkinType);
                // mSkinType must lie between 1 and the number of MarkColor constants. For example,
                // 2 picks the second constant, whichever colour that names.
                MarkColor type = MarkColor.values()[mSkinType - 1];
                HealthLog.logDebug("HealthMarkAdapter", "refreshSkinColor,type=" + type + ",skinType=" + mSkinType);
                switch (type) {
                    case TYPE_YELLOW:
                        if (((ColorDrawable) layoutRoot.getBackground()).getColor() != mContext.getColor(R.color.mark_tile_yellow)) {
                            layoutRoot.setBackgroundColor(mContext.getColor(R.color.mark_tile_yellow));
                        }
                        if (tvView.getTextColor() != mContext.getColor(R.color.mark_text_yellow)) {
                            tvView.setTextColor(mContext.getColor(R.color.mark_text_yellow));
                        }
                        if (labelView.getCurrentTextColor() != mContext.getColor(R.color.mark_text_yellow)) {
                            labelView.setTextColor(mContext.getColor(R.color.mark_text_yellow));
                        }

                        if (progressBar.getProgressAllColor() != mContext.getColor(R.color.mark_ring_arc)) {
                            progressBar.setProgressAllColor(mContext.getColor(R.color.mark_ring_arc));
                        }
                        // The finished ring is re-tinted only at status 1, while the icon
                        // animation is tinted across 18 key paths in every case.
                        if (mark_state == 1) {
                            if (holder.getAnimRes() != R.raw.mark_progress_anim) {
                                holder.setAnimRes(R.raw.mark_progress_anim);
                                holder.getProgressAnim().setAnimation(R.raw.mark_progress_anim);
                                holder.getProgressAnim().setProgress(1);
                            }
                            changeShapeColor(holder.getProgressAnim(), mContext.getColor(R.color.mark_done_ring), 1);
                        }
                        changeShapeColor(holder.getMarkAnim(), mContext.getColor(R.color.mark_anim_yellow), 18);
                        break;
                    case TYPE_BLACK:
                        if (((ColorDrawable) layoutRoot.getBackground()).getColor() != mContext.getColor(R.color.mark_tile_black)) {
                            layoutRoot.setBackgroundColor(mContext.getColor(R.color.mark_tile_black));
                        }
                        if (tvView.getTextColor() != mContext.getColor(R.color.mark_text_black)) {
                            tvView.setTextColor(mContext.getColor(R.color.mark_text_black));
                        }
                        if (labelView.getCurrentTextColor() != mContext.getColor(R.color.mark_text_grey)) {
                            labelView.setTextColor(mContext.getColor(R.color.mark_text_grey));
                        }

                        if (progressBar.getProgressAllColor() != mContext.getColor(R.color.mark_ring_arc)) {
                            progressBar.setProgressAllColor(mContext.getColor(R.color.mark_ring_arc));
                        }
                        if (mark_state == 1) {
                            if (holder.getAnimRes() != R.raw.mark_progress_anim) {
                                holder.setAnimRes(R.raw.mark_progress_anim);
                                holder.getProgressAnim().setAnimation(R.raw.mark_progress_anim);
                                holder.getProgressAnim().setProgress(1);
                            }
                            changeShapeColor(holder.getProgressAnim(), mContext.getColor(R.color.mark_done_ring), 1);
                        }
                        changeShapeColor(holder.getMarkAnim(), mContext.getColor(R.color.mark_anim_black), 18);
                        break;
                    case TYPE_BLUE:
                        if (((ColorDrawable) layoutRoot.getBackground()).getColor() != mContext.getColor(R.color.mark_tile_default)) {
                            layoutRoot.setBackgroundColor(mContext.getColor(R.color.mark_tile_default));
                        }
                        if (tvView.getTextColor() != mContext.getColor(R.color.mark_text_default)) {
                            tvView.setTextColor(mContext.getColor(R.color.mark_text_default));
                        }
                        if (labelView.getCurrentTextColor() != mContext.getColor(R.color.mark_text_default)) {
                            labelView.setTextColor(mContext.getColor(R.color.mark_text_default));
                        }

                        if (progressBar.getProgressAllColor() != mContext.getColor(R.color.mark_ring_arc)) {
                            progressBar.setProgressAllColor(mContext.getColor(R.color.mark_ring_arc));
                        }
                        if (mark_state == 1) {
                            if (holder.getAnimRes() != R.raw.mark_progress_anim) {
                                holder.setAnimRes(R.raw.mark_progress_anim);
                                holder.getProgressAnim().setAnimation(R.raw.mark_progress_anim);
                                holder.getProgressAnim().setProgress(1);
                            }
                            changeShapeColor(holder.getProgressAnim(), mContext.getColor(R.color.mark_done_ring), 1);
                        }
                        changeShapeColor(holder.getMarkAnim(), mContext.getColor(R.color.mark_anim_default), 18);
                        break;
                    case TYPE_RED:
                        if (((ColorDrawable) layoutRoot.getBackground()).getColor() != mContext.getColor(R.color.mark_tile_red)) {
                            layoutRoot.setBackgroundColor(mContext.getColor(R.color.mark_tile_red));
                        }
                        if (tvView.getTextColor() != mContext.getColor(R.color.mark_text_red)) {
                            tvView.setTextColor(mContext.getColor(R.color.mark_text_red));
                        }
                        if (labelView.getCurrentTextColor() != mContext.getColor(R.color.mark_text_red)) {
                            labelView.setTextColor(mContext.getColor(R.color.mark_text_red));
                        }
                        // Unlike the other skins, this case colours the progress arc with the red
                        // finished-ring colour.
                        if (progressBar.getProgressAllColor() != mContext.getColor(R.color.mark_done_ring_red)) {
                            progressBar.setProgressAllColor(mContext.getColor(R.color.mark_done_ring_red));
                        }
                        if (mark_state == 1) {
                            if (holder.getAnimRes() != R.raw.mark_progress_anim) {
                                holder.setAnimRes(R.raw.mark_progress_anim);
                                holder.getProgressAnim().setAnimation(R.raw.mark_progress_anim);
                                holder.getProgressAnim().setProgress(1);
                            }
                            changeShapeColor(holder.getProgressAnim(), mContext.getColor(R.color.mark_done_ring_red), 1);
                        }
                        changeShapeColor(holder.getMarkAnim(), mContext.getColor(R.color.mark_anim_red), 18);
                        break;
                }
                // The listener is told the skin index once the switch is done.
                mIHealthMark.updateHealthSkinColor(mSkinType);
            } else if (mIsSimpleMode && mPackageName.equals("com.bbk.launcher2")) {
                HealthLog.logDebug("HealthMarkAdapter", "refreshHolderColor,mIsSimpleMode,mBackColor=" + mBackColor + ",mForeColor=" + mForeColor + ",mMainColor=" + mMainColor);
                // The listener receives the caller-given background before the tile itself is
                // recoloured.
                mIHealthMark.updateHealthBackColor(mBackColor);
                if (((ColorDrawable) layoutRoot.getBackground()).getColor() != mBackColor) {
                    layoutRoot.setBackgroundColor(mBackColor);
                }
                if (tvView.getTextColor() != mForeColor) {
                    tvView.setTextColor(mForeColor);
                }
                if (labelView.getCurrentTextColor() != mMainColor) {
                    labelView.setTextColor(mMainColor);
                }
                if (progressBar.getInRoundColor() != mMainColor) {
                    progressBar.setInRoundColor(mMainColor);
                }
                if (progressBar.getProgressAllColor() != mForeColor) {
                    progressBar.setProgressAllColor(mForeColor);
                }

                if (mark_state == 1) {
                    HealthLog.logDebug("HealthMarkAdapter", "refreshHolderColor,progressState");
                    if (holder.getAnimRes() != R.raw.mark_progress_anim) {
                        holder.setAnimRes(R.raw.mark_progress_anim);
                        holder.getProgressAnim().setAnimation(R.raw.mark_progress_anim);
                        holder.getProgressAnim().setProgress(1);
                    }
                    // The finished ring takes mForeColor, the same colour as the arc.
                    changeShapeColor(holder.getProgressAnim(), mForeColor, 1);
                }
                changeShapeColor(holder.getMarkAnim(), mContext.getColor(R.color.mark_anim_simple), 18);
            } else {
                HealthLog.logDebug("HealthMarkAdapter", "refreshHolderColor,保持原色,progressState=" + mark_state);
                if (((ColorDrawable) layoutRoot.getBackground()).getColor() != mContext.getColor(R.color.mark_tile_default)) {
                    layoutRoot.setBackgroundColor(mContext.getColor(R.color.mark_tile_default));
                }
                if (tvView.getTextColor() != mContext.getColor(R.color.mark_text_default)) {
                    tvView.setTextColor(mContext.getColor(R.color.mark_text_default));
                }
                if (labelView.getCurrentTextColor() != mContext.getColor(R.color.mark_text_default)) {
                    labelView.setTextColor(mContext.getColor(R.color.mark_text_default));
                }

                // Only this default branch and the simple-mode branch set the bar's inner round
                // colour; the skin cases leave it as it was.
                if (progressBar.getInRoundColor() != mContext.getColor(R.color.mark_ring_track)) {
                    progressBar.setInRoundColor(mContext.getColor(R.color.mark_ring_track));
                }
                if (progressBar.getProgressAllColor() != mContext.getColor(R.color.mark_ring_arc)) {
                    progressBar.setProgressAllColor(mContext.getColor(R.color.mark_ring_arc));
                }

                if (mark_state == 1) {
                    if (holder.getAnimRes() != R.raw.mark_progress_anim) {
                        holder.setAnimRes(R.raw.mark_progress_anim);
                        holder.getProgressAnim().setAnimation(R.raw.mark_progress_anim);
                        holder.getProgressAnim().setProgress(1);
                    }
                    changeShapeColor(holder.getProgressAnim(), mContext.getColor(R.color.mark_done_ring), 1);
                }

                changeShapeColor(holder.getMarkAnim(), mContext.getColor(R.color.mark_anim_default), 18);
                // The default palette reports the default tile colour back to the listener.
                mIHealthMark.updateHealthBackColor(mContext.getColor(R.color.mark_tile_default));
            }
        }
    }

    /**
     * Colours an uninstalled placeholder. Only the background, the hint and the icon animation
     * change, because the count, label and progress views are hidden. It uses the same null guard
     * as refreshSkinColor and ignores the skin type.
     */
    private void refreshPlainColor(HealthViewHolder holder) {

        if (mIHealthMark != null && mContext != null && mPackageName != null) {
            RelativeLayout layoutRoot = holder.getLayoutRoot();
            TextView hint = holder.getTvHint();
            if (mIsSimpleMode && mPackageName.equals("com.bbk.launcher2")) {
                if (((ColorDrawable) layoutRoot.getBackground()).getColor() != mBackColor) {
                    layoutRoot.setBackgroundColor(mBackColor);
                }
                if (hint.getCurrentTextColor() != mForeColor) {
                    hint.setTextColor(mForeColor);
                }

                mIHealthMark.updateHealthBackColor(mBackColor);

                changeShapeColor(holder.getMarkAnim(), mContext.getColor(R.color.mark_anim_simple), 18);
            } else {
                mIHealthMark.updateHealthBackColor(mContext.getColor(R.color.mark_tile_default));
                if (((ColorDrawable) layoutRoot.getBackground()).getColor() != mContext.getColor(R.color.mark_tile_default)) {
                    layoutRoot.setBackgroundColor(mContext.getColor(R.color.mark_tile_default));
                }
                if (hint.getCurrentTextColor() != mContext.getColor(R.color.mark_text_grey)) {
                    hint.setTextColor(mContext.getColor(R.color.mark_text_grey));
                }
                changeShapeColor(holder.getMarkAnim(), mContext.getColor(R.color.mark_anim_default), 18);
            }
        }
    }

    public int getSkinType() {
        return mSkinType;
    }

    @Override
    public int getItemCount() {
        HealthLog.logDebug("HealthMarkAdapter", "getItemCount: state:" + this.mState);
        // Always four tiles, whatever the list size or state.
        return 4;
    }

    /**
     * Replaces the list and turns off mUseProgressBar. It neither recomputes mState nor notifies,
     * so nothing changes on screen until another call redraws.
     */
    public void setMarkList(ArrayList<HealthMarkBean> list) {
        mList = list;
        mUseProgressBar = false;
    }

    /**
     * Only stores the values. They show up on the next bind.
     */
    public void setSimpleMode(boolean isSimpleMode, int backColor, int foreColor, int mainColor) {
        this.mIsSimpleMode = isSimpleMode;
        this.mBackColor = backColor;
        this.mForeColor = foreColor;
        this.mMainColor = mainColor;
        HealthLog.logDebug("HealthMarkAdapter", "setSimpleMode,mIsSimpleMode=" + isSimpleMode + ",mBackColor="
                + mBackColor + ",mForeColor=" + mForeColor + ",mMainColor" + mMainColor);
    }

    /**
     * Takes effect on the next bind. updateInstallState overwrites it from the first bean when the
     * list is non-empty.
     */
    public void setSkinType(int mSkinType) {
        this.mSkinType = mSkinType;
        HealthLog.logDebug("HealthMarkAdapter", "setSkinType: skinType =" + mSkinType);
    }

    /**
     * The only call that sets mContext and mUseProgressBar. updateState runs before
     * notifyDataSetChanged, so the rebinds see the new mState.
     */
    public void updateInstallState(Context context, boolean isInstall, boolean isPrivacy, ArrayList<HealthMarkBean> list,
                                   String packageName, boolean isSimpleMode, boolean useProgressBar) {
        this.mContext = context;
        this.mIsSimpleMode = isSimpleMode;
        this.mPackageName = packageName;
        this.mUseProgressBar = useProgressBar;
        this.mIsInstall = isInstall;
        this.mIsPrivacy = isPrivacy;
        this.mList = list;
        // A null or empty list keeps the previous skin type.
        if (mList != null && !mList.isEmpty()) {
            this.mSkinType = list.get(0).getSkinType();
        }

        updateState();
        notifyDataSetChanged();
        HealthLog.logDebug("HealthMarkAdapter", "updateInstallState: 全刷," +
                "privacy =" + isPrivacy + ",packageName=" + packageName + ",isInstall=" + isInstall);
    }

    /**
     * Like updateInstallState, but also sets the simple-mode colours. It keeps the existing
     * Context, skin type and mUseProgressBar.
     */
    public void updateAdapter(boolean isSimpleMode, int backColor, int foreColor, int mainColor,
                              boolean isInstall, boolean isPrivacy, ArrayList<HealthMarkBean> list, String packageName) {
        this.mIsSimpleMode = isSimpleMode;
        this.mPackageName = packageName;
        this.mIsInstall = isInstall;
        this.mIsPrivacy = isPrivacy;
        this.mList = list;
        this.mBackColor = backColor;
        this.mForeColor = foreColor;
        this.mMainColor = mainColor;
        updateState();
        notifyDataSetChanged();
        HealthLog.logDebug("HealthMarkAdapter", "updateAdapter,isSimpleMode=" + isSimpleMode);
    }

    /**
     * For example, privacy true with install false gives 2, and both true gives 3.
     */
    public void updateState() {
        if (!mIsPrivacy || !mIsInstall) {
            this.mState = 2;
        } else {
            this.mState = 3;
        }

        HealthLog.logDebug("HealthMarkAdapter", "updateState: mState=" + mState
                + ",mPrivacy=" + mIsPrivacy + ",mIsInstall=" + mIsInstall);
    }

}
