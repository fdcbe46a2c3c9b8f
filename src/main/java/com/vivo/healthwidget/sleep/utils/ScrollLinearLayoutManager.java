/*
 * A LinearLayoutManager whose smooth scrolls move at a tunable speed: smoothScrollToPosition
 * installs a scroller that asks this class for the time per pixel and for the direction to the
 * target.
 */
package com.vivo.healthwidget.sleep.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可调节平滑滚动速度的LinearLayoutManager
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

	//每像素滑动耗时系数，越大越慢
	private float speedFactor = 1f;
	private Context context;

	public ScrollLinearLayoutManager(Context context) {
		super(context);
		this.context = context;
	}

	public void setSpeedFactor(float factor) {
		// The density term slows denser screens. Factor 1 at density 3 stores 1.9, and the
		// scroller divides by density again, giving about 0.63 ms per pixel, so 1000 px take
		// roughly 633 ms.
		this.speedFactor = factor + 0.3f * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// Until setSpeedFactor is called, the factor is 1, giving 1/density ms per pixel.
				return speedFactor / displayMetrics.density;

			}

			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				return ScrollLinearLayoutManager.this
						.computeScrollVectorForPosition(targetPosition);
			}
		};
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}

}
