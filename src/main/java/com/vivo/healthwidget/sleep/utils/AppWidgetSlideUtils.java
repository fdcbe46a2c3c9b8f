/*
 * Tells the launcher hosting a sleep widget that the widget is taking a vertical slide. It walks
 * up from the widget's view to the enclosing AppWidgetHostView, then calls a host method found by
 * reflection, passing a command code and a bundle that names the widget and its provider.
 */
package com.vivo.healthwidget.sleep.utils;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vivo.healthwidget.utils.HealthLog;

import java.lang.reflect.Method;

/**
 * 跟桌面通信
 */
public class AppWidgetSlideUtils {

	/**
	 * 查找Remoteview的父节点中有没有AppWidgetHostView类型的组件，有则返回，没有则返回null
	 */
	public static AppWidgetHostView findAppWidgetHostView(View remoteView) {
		if (remoteView != null) {

			HealthLog.logError("AppWidgetSlideInterceptUtils", "remoteView is " + remoteView);
			// Climbs one parent per pass and returns the first AppWidgetHostView ancestor. The
			// view passed in is never tested itself, and reaching the root returns null.
			do {
				if (remoteView.getParent() != null) {
					remoteView = (View) remoteView.getParent();
					HealthLog.logError("AppWidgetSlideInterceptUtils", "view parent is " + remoteView);
					if (remoteView instanceof AppWidgetHostView) {
						return (AppWidgetHostView) (remoteView);
					}
				} else {
					break;
				}
			} while (remoteView != null);
		}
		return null;
	}

	/**
	 * 拦截桌面触摸事件的统一接口
	 * remoteView为当前处理触摸事件的RemoteView
	 */
	public static final void interceptSleepVerticalSlide(int widgetId, View remoteView) {
		HealthLog.logError("AppWidgetSlideInterceptUtils", "interceptSleepVerticalSlide, widgetId: " + widgetId);

		Bundle bundle = new Bundle();
		bundle.putInt("widgetId", widgetId);
		bundle.putBoolean("vertical_intercepted", true);
		// The provider is sent as a flattened component name, with package and class joined by a
		// slash.
		bundle.putString("provider", new ComponentName("com.vivo.healthwidget",
				"com.vivo.healthwidget.sleep.SleepWidget").flattenToString());

		try {
			AppWidgetHostView appWidgetHostView = findAppWidgetHostView(remoteView);
			// getDeclaredMethod sees only methods declared on the host's exact runtime class, not
			// inherited ones. Any exception from the lookup or the call is caught and logged.
			Method method = reflectMethod(appWidgetHostView.getClass(), "onCommandToLauncherExtra", int.class, Bundle.class);
			method.invoke(appWidgetHostView, 200, bundle);
		} catch (Exception e) {
			HealthLog.logErrorWithThrowable("AppWidgetSlideInterceptUtils", "AppWidgetSlideInterceptUtils interceptSleepVerticalSlide Exception ", e);
		}
	}

	/**
	 * 反射动作拆分
	 */
	public static Method reflectMethod(Class className, String methodName, Class<?>... params) {
		if (className != null && !TextUtils.isEmpty(methodName)) {
			try {
				// Any lookup failure is logged and gives null, as does a null class or an empty
				// name.
				Method method = className.getDeclaredMethod(methodName, params);
				method.setAccessible(true);
				return method;
			} catch (Exception e) {
				HealthLog.logErrorWithThrowable("AppWidgetSlideInterceptUtils", "AppWidgetSlideInterceptUtils reflectMethod Exception ", e);
			}
		}
		return null;
	}
}
