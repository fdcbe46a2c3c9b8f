/*
 * Wraps one private preferences file as a process-wide singleton. The file is opened once from the
 * first caller's context, and contexts passed to later getInstance calls are ignored.
 */
package com.vivo.healthwidget.sleep.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.healthwidget.utils.HealthLog;

public class SpUtils {
	private static String tag = "SpUtils";
	private String spName = "sleep_widget_sp";

	private SpUtils(Context context) {
		prefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// One editor is created here and reused by every put and remove.
		editor = prefs.edit();
	}

	private SharedPreferences prefs;

	private SharedPreferences.Editor editor;

	private static volatile SpUtils instance = null;

	public static SpUtils getInstance(Context context) {
		if (instance == null) {
			synchronized (SpUtils.class) {
				if (instance == null) {
					instance = new SpUtils(context);
				}
			}
		}
		return instance;
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean getBooleanWithDefault(String key, boolean defaultVal) {
		return prefs.getBoolean(key, defaultVal);
	}

	public void put(String key, Object object) {
		// An empty key or a null value is ignored. Types without a case, such as Double, are
		// stored as their toString text, so they read back only as strings.
		if (!TextUtils.isEmpty(key) && object != null) {

			if (object instanceof Long) {
				editor.putLong(key, ((Long) object).longValue());
			} else if (object instanceof Boolean) {
				editor.putBoolean(key, ((Boolean) object).booleanValue());
			} else if (object instanceof String) {
				editor.putString(key, (String) object);
			} else if (object instanceof Integer) {
				editor.putInt(key, ((Integer) object).intValue());
			} else if (object instanceof Float) {
				editor.putFloat(key, ((Float) object).floatValue());
			} else {
				editor.putString(key, object.toString());
			}

			// commit writes synchronously on the calling thread, so each put blocks until the file
			// is written.
			editor.commit();
		}
	}

	public void remove(String key) {
		HealthLog.logDebug(tag, "remove,key=" + key);
		editor.remove(key);
		editor.commit();
	}
}
