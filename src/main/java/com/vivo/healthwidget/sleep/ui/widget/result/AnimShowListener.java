/*
 * Logs the start and end of the result view's fade-in animation under the result view's log tag,
 * without changing any state.
 */
package com.vivo.healthwidget.sleep.ui.widget.result;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.vivo.healthwidget.utils.HealthLog;

class AnimShowListener extends AnimatorListenerAdapter {
	AnimShowListener(MonitorResultView view) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		HealthLog.logInfo("MonitorResultView", "animShow end");
	}

	@Override
	public void onAnimationStart(Animator animation) {
		HealthLog.logInfo("MonitorResultView", "animShow start");
	}

}
