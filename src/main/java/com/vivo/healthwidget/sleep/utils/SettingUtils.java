/*
 * Reads the system night-mode setting. Only a stored value of 1 counts as on; a missing setting or
 * a failed read leaves -2 and gives false.
 */
package com.vivo.healthwidget.sleep.utils;

import android.content.Context;
import android.provider.Settings;

import com.vivo.healthwidget.utils.HealthLog;

public class SettingUtils {

	private static String tag = "SettingUtils";
	// 判断夜间模式是否开启
	public static boolean isNightModeOn(Context context){
		int nightmode = -2;
		try {
			nightmode = Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_used", -2);
		}catch (Exception e){
			HealthLog.logError(tag, "Context:"+context.toString()+"SettingUtils Exception:"+e.getMessage());
		}
		return nightmode==1;
	}



}
