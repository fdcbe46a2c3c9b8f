/*
 * Reports whether the given context currently holds the RECORD_AUDIO runtime permission by
 * comparing ContextCompat's check result with PERMISSION_GRANTED.
 */
package com.vivo.healthwidget.noise.logic

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object AudioPermissionHelper {

    fun hasRecordAudioPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }
}
