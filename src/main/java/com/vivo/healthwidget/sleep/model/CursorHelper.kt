/*
 * Reads one typed value from the cursor's current row by column name. Any exception is logged with
 * the column name and gives 0, 0L or an empty string instead. Every field mapping in
 * SleepBeanModel.fromCursor relies on these defaults.
 */
package com.vivo.healthwidget.sleep.model

import android.database.Cursor

import com.vivo.healthwidget.utils.HealthLog

object CursorHelper {

    fun getIntColumn(cursor: Cursor, columnName: String): Int {
        var value = 0
        try {
            // An unknown column gives index -1, and any exception from reading it lands in the
            // catch below, so the caller gets the default.
            value = cursor.getInt(cursor.getColumnIndex(columnName))
        } catch (e: java.lang.Exception) {
            HealthLog.logError("SleepBeanModel", e.message + columnName)
        }
        return value
    }

    fun getLongColumn(cursor: Cursor, columnName: String): Long {
        var value: Long = 0
        try {
            value = cursor.getLong(cursor.getColumnIndex(columnName))
        } catch (e: java.lang.Exception) {
            HealthLog.logError("SleepBeanModel", e.message + columnName)
        }
        return value
    }

    fun getStringColumn(cursor: Cursor, columnName: String): String {
        var value = ""
        try {
            value = cursor.getString(cursor.getColumnIndex(columnName))
        } catch (e: java.lang.Exception) {
            HealthLog.logError("SleepBeanModel", e.message + columnName)
        }
        return value
    }

}
