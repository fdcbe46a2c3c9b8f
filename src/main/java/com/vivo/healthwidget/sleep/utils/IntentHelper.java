/*
 * Builds and sends the intents the sleep widget uses: explicit service intents that start, refresh
 * or stop monitoring, activity intents for the dialog, permission, privacy, web and stop pages,
 * and a link to the sleep detail screen. Every service intent comes from createBaseIntent and
 * differs only by action and extras. Activity starts go through one of two wrappers that catch and
 * log failures; the one taking a View also adds the in-process flag and resets the transition.
 */
package com.vivo.healthwidget.sleep.utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vivo.healthwidget.sleep.ui.activity.SleepPermissionDialog;
import com.vivo.healthwidget.sleep.ui.activity.SleepStopMonitorActivity;
import com.vivo.healthwidget.sleep.ui.activity.SleepUserPrivacyActivity;
import com.vivo.healthwidget.sleep.ui.activity.SleepWebActivity;
import com.vivo.healthwidget.utils.AppUtil;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.WidgetDialog;

public class IntentHelper {

	/**
	 * Constants for the arguments of startDetectServiceWithType; the ints are put into the start
	 * intent as given.
	 */
	public @interface UserType {
		public int DEFAULT  = -1;
		public int CONTINUE_DETECT = 1;
		public int NEW_DETECT  = 2;
	}

	public @interface StartType {
		public int DEFAULT  = -1;
		public int BY_REBOOT  = 1;
	}

	private static final Intent createBaseIntent() {
		Intent intent = new Intent();
		// Setting both an explicit component and the package makes each service intent resolve
		// only to the detection service in this package.
		intent.setComponent(new ComponentName("com.vivo.healthwidget",
				"com.vivo.healthwidget.sleep.service.SleepDetectService"));
		intent.setPackage("com.vivo.healthwidget");
		return intent;
	}



	public static final void jumpToResultDetail(View view, long measureTime) {

		HealthLog.logInfo("IntentHelper", "jumpHealthResultDetail： " + measureTime);
		try {
			String jumpPath = "sporthealth://app.example/openApp?to=sleepDetail";
			// Outside the health app's own process the link also gets a from=launcher parameter. A
			// measureTime of 0 or less adds no time, so 1000 inside that process gives the base
			// link plus MEASURE_TIME=1000.
			if (!AppUtil.isRunningInHealth(view.getContext())) {
				jumpPath = "sporthealth://app.example/openApp?to=sleepDetail" + "&from=launcher";
			}
			if (measureTime > 0) {
				jumpPath += "&MEASURE_TIME=" + measureTime;
			}

			AppUtil.jumpToUri(view, jumpPath);
		} catch (Exception e) {
			// Errors from building or opening the link are logged by message only.
			HealthLog.logError("IntentHelper", "jumpTo exception " + e.getMessage());
		}
	}

	/**
	 * 打开结束监测页面
	 *
	 * @param view 当前处在的view
	 * @param startTime 监测开始的时间戳
	 * @param currentTime 点击按钮时的时间戳
	 */
	public static final void startStopMonitorActivity(View view, long startTime, long currentTime) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.vivo.healthwidget", SleepStopMonitorActivity.class.getName()));
		intent.putExtra("START_TIME", startTime);
		intent.putExtra("CURRENT_TIME", currentTime);
		// NEW_TASK is needed because the context of a widget view may not be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityWithAnim(view, intent);
	}

	public static final boolean refreshMonitorService(Context context, int startType) {
		try {
			Intent intent = createBaseIntent();
			intent.setAction("com.vivo.healthwidget.sleepdetect.refresh");
			intent.putExtra("state", startType);
			// startService throws when the platform refuses the start, for example for a
			// background app on newer Android versions. That case is caught and reported as false;
			// true only means the request was sent.
			context.startService(intent);
			return true;
		} catch (Exception e) {
			HealthLog.logErrorWithThrowable("IntentHelper", "refreshMonitoringData: ", e);
			return false;
		}
	}

	private static void startActivitySafely(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			HealthLog.logErrorWithThrowable("IntentHelper", "start activity failed with Exception: ", e);
		}

	}

	// 带动画跳转
	private static void startActivityWithAnim(View view, Intent intent) {
		try {
			// The extra tells the started activity whether the caller ran inside the health app
			// process. The transition reset runs after startActivity so that it follows this
			// launch.
			intent.putExtra("isHealthProcess", AppUtil.isRunningInHealth(view.getContext()));
			view.getContext().startActivity(intent);
			AppUtil.resetActivityTransition(view);
		} catch (Exception e) {
			HealthLog.logError("IntentHelper", "startActivityWithAnim exception " + e.getMessage());
		}
	}

	// 打开弹窗 类型10
	public static final void openDialogType10(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.vivo.healthwidget", WidgetDialog.class.getName()));
		intent.putExtra("type", 10);
		// The dialog flags clear any existing task for the dialog and keep it out of recents and
		// the back history; CLEAR_TASK takes effect only together with NEW_TASK. The same set
		// recurs in every dialog opener below, which differ only in the type extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafely(context, intent);
	}

	// 打开弹窗 类型11
	public static final void openDialogType11(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.vivo.healthwidget", WidgetDialog.class.getName()));
		intent.putExtra("type", 11);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafely(context, intent);
	}

	// 打开弹窗 类型8
	public static void openDialogType8(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.vivo.healthwidget", WidgetDialog.class.getName()));
		intent.putExtra("type", 8);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafely(context, intent);
	}

	// 启动监测服务
	public static final void startDetectService(Context context) {
		Intent intent = createBaseIntent();
		intent.setAction("com.vivo.healthwidget.sleepdetect.start");
		// startForegroundService obliges the service to call startForeground soon after it starts.
		// Unlike refresh and stop, any exception here reaches the caller.
		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * 启动监测服务，附带用户类型与启动类型
	 *
	 * @param userType 用户类型，见 UserType
	 * @param startType 启动类型，见 StartType
	 */
	public static final void startDetectServiceWithType(Context context, @UserType int userType, @StartType int startType) {
		Intent intent = createBaseIntent();
		intent.setAction("com.vivo.healthwidget.sleepdetect.start");
		// These extra names differ from refresh, which sends its start type under "state".
		intent.putExtra("start_user_type", userType);
		intent.putExtra("start_type", startType);
		ContextCompat.startForegroundService(context, intent);
	}

	// 打开弹窗 类型6
	public static final void openDialogType6(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.vivo.healthwidget", WidgetDialog.class.getName()));
		intent.putExtra("type", 6);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafely(context, intent);
	}

	// 打开弹窗 类型9
	public static final void openDialogType9(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.vivo.healthwidget", WidgetDialog.class.getName()));
		intent.putExtra("type", 9);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafely(context, intent);
	}

	// 打开权限dialog
	public static final void openPermissionDialog(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.vivo.healthwidget", SleepPermissionDialog.class.getName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafely(context, intent);
	}

	// The start tap: the privacy guide until the user has agreed, then the microphone request, then monitoring.
	public static void startSleepActivity(Context context) {
		// A missing privacy key reads as false, so a first run always lands on the privacy page.
		if (!SpUtils.getInstance(context).getBoolean("SP_SLEEP_PRIVACY_KEY")) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.vivo.healthwidget", SleepUserPrivacyActivity.class.getName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivitySafely(context, intent);
		} else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			openPermissionDialog(context);
		} else {
			startDetectService(context);
		}
	}

	// START_ACTIVITY type 0: the privacy guide, whose confirm starts recording.
	public static void startAddDataActivity(View view) {
		openPrivacyActivity(view);
	}

	// START_ACTIVITY type 1: the sleep authorization page on line.
	public static void startOnlineActivity(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.vivo.healthwidget", SleepWebActivity.class.getName()));
		intent.putExtra("url", "https://health-h5.example/doc/illustration/sleep-authorization.html");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafely(context, intent);
	}

	// The last sleep widget is gone: nothing shows the monitoring any more, so it stops.
	public static void handleWidgetDisabled(Context context) {
		stopMonitor(context);
	}

	// 打开弹窗 类型7，附带提示文字
	public static final void openTipsDialog(Context context, String tips) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.vivo.healthwidget", WidgetDialog.class.getName()));
		intent.putExtra("type", 7);
		// The tips text is passed unchanged, null included.
		intent.putExtra("tips", tips);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafely(context, intent);
	}

	// 进入隐私政策页
	public static final void openPrivacyActivity(View view) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName("com.vivo.healthwidget", SleepUserPrivacyActivity.class.getName()));
		// Unlike startSleepActivity, this ignores the privacy and permission state and always
		// opens the page.
		startActivityWithAnim(view, intent);
	}

	public static final boolean stopMonitor(Context context) {
		// Stops with no jump, no time check and no analysis source.
		return stopMonitorWithFlags(context, false, false);
	}

	public static final boolean stopMonitorWithFlags(Context context, boolean needJumpSleep, boolean needCheckTime) {
		return stopMonitorWithAnalysis(context, needJumpSleep, needCheckTime, null);
	}

	/**
	 * 停止监测服务
	 *
	 * @param analysisFrom 非空时一并传给服务
	 */
	public static final boolean stopMonitorWithAnalysis(Context context, boolean needJumpSleep, boolean needCheckTime, String analysisFrom) {
		try {
			Intent intent = createBaseIntent();
			intent.setAction("com.vivo.healthwidget.sleepdetect.stop");
			intent.putExtra("need_jump_sleep", needJumpSleep);
			intent.putExtra("need_check_time", needCheckTime);
			// A null or empty source leaves the extra out, so the service cannot tell the two
			// apart.
			if (!TextUtils.isEmpty(analysisFrom)) {
				intent.putExtra("analysis_from", analysisFrom);
			}
			// A plain startService, so a refused start throws, is logged and returns false.
			context.startService(intent);
			return true;
		} catch (Exception e) {
			HealthLog.logErrorWithThrowable("IntentHelper", "stopMonitorService: ", e);
			return false;
		}
	}
}
