/*
 * Reads and writes sleep-detection settings in the private SharedPreferences file sleep_detect:
 * the last detection time, the current detection UUID, the power-tip count and time, and the
 * silent-reboot UUID. Every accessor reopens the file through getPrefs. Setters use apply, so
 * later reads see the new value at once while the disk write happens in the background.
 */
package com.vivo.healthwidget.sleep.utils

import android.content.Context
import android.content.SharedPreferences
import com.vivo.healthwidget.utils.HealthLog

object SleepPreferences {
    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("sleep_detect", Context.MODE_PRIVATE)
    }

    fun getLastDetectTime(context: Context, defValue: Long): Long {
        return getPrefs(context).getLong("last_detect_time", defValue)
    }

    fun getDetectUuid(context: Context): String? {
        HealthLog.logDebug("SleepPreferencesUtil", "getIsFirstUse")
        return getPrefs(context)
            .getString("detect_uuid", null)
    }

    fun getPowerTipsIntervalCount(context: Context): Int {
        // Returns -1 when no count has been stored yet.
        return getPrefs(context).getInt("power_tips_interval_count", -1)
    }

    fun getPowerTipsTime(context: Context, defValue: Long): Long {
        return getPrefs(context).getLong("power_tips_time", defValue)
    }

    fun getSilentRebootUuid(context: Context): String? {
        // Unlike getDetectUuid, a missing entry returns "silent_default" rather than null.
        return getPrefs(context).getString("silent_reboot_uuid", "silent_default")
    }

    fun setLastDetectTime(context: Context, detectTime: Long) {
        getPrefs(context).edit().putLong("last_detect_time", detectTime).apply()
    }

    fun setDetectUuid(context: Context, uuid: String) {
        HealthLog.logDebug("SleepPreferencesUtil", "setFirstUsed")
        getPrefs(context).edit().putString("detect_uuid", uuid).apply()
    }

    fun setPowerTipsIntervalCount(context: Context, count: Int) {
        getPrefs(context).edit().putInt("power_tips_interval_count", count).apply()
    }

    fun setPowerTipsTime(context: Context, tipsTime: Long) {
        getPrefs(context).edit().putLong("power_tips_time", tipsTime).apply()
    }

    fun setSilentRebootUuid(context: Context, uuid: String) {
        getPrefs(context).edit().putString("silent_reboot_uuid", uuid).apply()
    }
}
