/*
 * Stores per-key privacy booleans in one private preferences file. The write goes through apply,
 * so it is queued rather than committed synchronously, and a null context skips the write after
 * the log line.
 */
package com.vivo.healthwidget.utils

import android.content.Context
import android.content.SharedPreferences

object NoisePreferences {

     private fun getNoisePrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("NOISE_SP_KEY", Context.MODE_PRIVATE)
    }

    /**
     * 保存开关的隐私模式状态
     */
    fun savePrivacy(context: Context?,key: String, isPrivacy: Boolean) {
        HealthLog.logDebug("WidgetSPHelper",
            "setPrivacy key ====$key ------isPrivacy ===$isPrivacy")
        if (context == null) {
            return
        }
        getNoisePrefs(context).edit()
            .putBoolean(key, isPrivacy)
            .apply()
    }
}
