/*
 * Reads and writes noise records through the content provider URI that NoiseContentObserverHelper
 * watches. queryValue returns the D_B column of the first row the provider returns. insertValue
 * adds a new row with a timestamp id.
 */
package com.vivo.healthwidget.noise.logic

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.vivo.healthwidget.utils.HealthLog

object NoiseProviderHelper {
    private const val TAG = "NoiseProviderHelper"

    /**
     * Returns the first row's D_B value, or -100 when there are no rows. It returns null when the
     * cursor is null, the D_B column is missing or the query throws. "FIRST" is passed as the
     * selection text, and its meaning is defined by the provider.
     */
    fun queryValue(context: Context): Int? {
        HealthLog.logDebug(TAG, "queryDb")
        var cursor: Cursor? = null
        var value: Int? = null
        try {
            cursor = context.contentResolver.query(
                Uri.parse("content://com.vivo.health.widget.provider/noise_record"),
                null,
                "FIRST",
                null,
                null
            )
            value = if (cursor != null) {
                if (cursor.moveToNext()) {
                    if (cursor.getColumnIndex("D_B") != -1) {
                        cursor.getInt(cursor.getColumnIndex("D_B"))
                    } else {
                        null
                    }
                } else {
                    -100 //没有记录
                }
            } else {
                null
            }
            // The extra moveToNext in this log advances the cursor, but it runs after value is
            // set, so the result is unaffected.
            HealthLog.logDebug(TAG, "cursor===$cursor-------cursor.moveToNext========${cursor?.moveToNext()}")
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "queryValue_e:$e")
        } finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            cursor?.close()
        }
        HealthLog.logDebug(TAG, "queryValue_value:$value")
        return value

    }

    /**
     * _id is the current time in milliseconds, so two inserts in the same millisecond carry the
     * same _id. Exceptions are logged and swallowed, and the caller cannot tell whether the insert
     * failed.
     */
    fun insertValue(dB: Int, context: Context) {
        HealthLog.logDebug(TAG, "installValue value=$dB")
        try {
            val values = ContentValues()
            values.put("_id", System.currentTimeMillis())
            values.put("D_B", dB)
            values.put("IS_SYNC", false)
            context.contentResolver.insert(Uri.parse("content://com.vivo.health.widget.provider/noise_record"), values)
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "insertMarkTable,e=" + e.message)
            e.printStackTrace()
        }
    }
}
