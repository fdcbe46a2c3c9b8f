/*
 * Reads and writes the noise feature's flags in the private SharedPreferences file NOISE_SP_KEY,
 * which is opened again on every call.
 */
package com.vivo.healthwidget.noise.logic

import android.content.Context
import android.content.SharedPreferences
import com.vivo.healthwidget.utils.HealthLog

object NoiseSharedPreferencesHelper {

    private val TAG: String = "NoiseSharedPreferencesHelper"

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "NOISE_SP_KEY",
            Context.MODE_PRIVATE
        )
    }

    fun setFirstUsed(context: Context) {
        HealthLog.logDebug(TAG, "setFirstUsed")
        val sp = getPreferences(context)
        val editor = sp.edit()
        // Stores false under NOISE_IS_FIRST_KEY; apply() writes to disk asynchronously and reports
        // no failure.
        editor.putBoolean("NOISE_IS_FIRST_KEY", false)
        editor.apply()
    }

    fun getPermissionState(context: Context): Int {
        HealthLog.logDebug(TAG, "getIsPermission")
        // Returns 0 when the key was never written; nothing in this object writes it.
        return getPreferences(context).getInt("NOISE_IS_PERMISSION_KEY", 0)
    }
}
