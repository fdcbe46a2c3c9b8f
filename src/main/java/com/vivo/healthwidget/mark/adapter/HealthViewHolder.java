/*
 * Holds one tile's views plus small caches of what was last bound, so the adapter can skip
 * reloading Lottie files that have not changed. The ring area shows either progressAnim, the
 * finished animation, or progressBar, partial progress. getProgressAnim shows the animation and
 * hides the bar, getProgressBar and getProgressAnimView change nothing, and resetProgressViews
 * hides both.
 */
package com.vivo.healthwidget.mark.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.mark.view.CircleProgressBar;
import com.robinhood.ticker.TickerView;

public class HealthViewHolder extends RecyclerView.ViewHolder {

    private LottieAnimationView markAnim;

    private LottieAnimationView progressAnim;

    public RelativeLayout layoutRoot;

    public TickerView tvMarkTimes;

    public TextView tvMarkLabel;

    public TextView tvHint;

    /**
     * The last bound count. It is only stored and compared, never drawn from.
     */
    private int currentTimes;

    private int targetTimes;

    private int markType;

    /**
     * The raw resource last loaded into progressAnim. It is 0 until the first finished bind, so
     * the animation loads once per holder.
     */
    private int animRes;

    private CircleProgressBar progressBar;

    /**
     * Stays -1 until the first icon animation is loaded, which forces that first load.
     */
    private int boundMarkType = -1;

    /**
     * Each view is looked up once here, and both Lottie views are switched to software rendering.
     */
    public HealthViewHolder(@NonNull View itemView) {
        super(itemView);
        layoutRoot = itemView.findViewById(R.id.layout_root);
        tvMarkTimes = itemView.findViewById(R.id.mark_num);
        tvMarkLabel = itemView.findViewById(R.id.mark_name);
        tvHint = itemView.findViewById(R.id.mark_hint);
        progressBar=itemView.findViewById(R.id.circle_progress);
        progressAnim = itemView.findViewById(R.id.progress_view);
        progressAnim.setRenderMode(RenderMode.SOFTWARE);
        markAnim = itemView.findViewById(R.id.mark_anim_view);
        markAnim.setRenderMode(RenderMode.SOFTWARE);
    }

    public int getCurrentTimes() {
        return currentTimes;
    }

    public int getBoundMarkType() {
        return boundMarkType;
    }

    public LottieAnimationView getMarkAnim(){return markAnim;}

    public RelativeLayout getLayoutRoot(){return layoutRoot;}

    public int getMarkType() {
        return markType;
    }

    public TextView getMarkLabel(){return tvMarkLabel;}

    /**
     * Calling this only to read the view still changes what is shown. getProgressAnimView reads it
     * without that side effect.
     */
    public LottieAnimationView getProgressAnim(){
        if (progressAnim.getVisibility()==View.GONE){
            progressAnim.setVisibility(View.VISIBLE);
        }
        if (progressBar.getVisibility()==View.VISIBLE){
            progressBar.setVisibility(View.GONE);
        }
        return progressAnim;
    }

    public CircleProgressBar getProgressBar() {
        return progressBar;
    }

    public LottieAnimationView getProgressAnimView(){
        return progressAnim;
    }

    public int getTargetTimes() {
        return targetTimes;
    }

    public TextView getTvHint() {
        return tvHint;
    }

    public TickerView getTvMarkTimes() {
        return tvMarkTimes;
    }

    public int getAnimRes() {
        return animRes;
    }

    public void setCurrentTimes(int currentTimes) {
        this.currentTimes = currentTimes;
    }

    public void resetProgressViews(){

        if (progressAnim.getVisibility() == View.VISIBLE) {
            progressAnim.setVisibility(View.GONE);
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setBoundMarkType(int boundMarkType) {
        this.boundMarkType = boundMarkType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public void hideProgressAnim(){
        if (progressAnim.getVisibility() == View.VISIBLE) {
            progressAnim.setVisibility(View.GONE);
        }
    }

    public void setTargetTimes(int targetTimes) {
        this.targetTimes = targetTimes;
    }

    public void setAnimRes(int animRes) {
        this.animRes = animRes;
    }

    /**
     * A target of 0 skips the call, leaving the bar's previous progress.
     */
    public void setAnimProgress(int mCurrentNums,int mTargetNums,boolean isPositive){
        if (mTargetNums!=0){
            progressBar.setAnimProgressBindView(mCurrentNums,mTargetNums,isPositive);
        }
    }
}
