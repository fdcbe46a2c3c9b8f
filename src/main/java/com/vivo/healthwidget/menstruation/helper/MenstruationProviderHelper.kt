/*
 * Reads the widget's menstruation settings from a content provider and maps the first row into a
 * MenstruationInfoModel. Each column is copied only when the cursor has it, so missing ones keep
 * the model's defaults, and the cursor is closed on every path.
 */
package com.vivo.healthwidget.menstruation.helper

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.vivo.healthwidget.menstruation.model.MenstruationInfoModel
import com.vivo.healthwidget.utils.HealthLog

object MenstruationProviderHelper {

    /**
     * getColumnIndex returns -1 for a column the cursor lacks, and that is the only case treated
     * as absent.
     */
    private fun hasColumn(cursor:Cursor, columnName:String):Boolean{
        return cursor.getColumnIndex(columnName) != -1
    }

    /**
     * Returns null when the query throws, gives no cursor or has no rows. Otherwise it returns the
     * model built from the first row, and any later rows are ignored.
     */
    fun queryInfo(context: Context): MenstruationInfoModel? {
        HealthLog.logDebug("MenstruationProviderHelper", "queryInfo")
        var result:MenstruationInfoModel? = null
        val cursor = try {
            // The selection string is passed as is, with no selection arguments, projection or
            // sort order.
            context.contentResolver.query(Uri.parse("content://com.vivo.health.widget.provider/menstruation_setting"), null, "SELECTION_WIDGET", null, null)
        }catch (e:Exception){
            HealthLog.logDebug("MenstruationProviderHelper", "querySetting_e:${e.message}")
            null
        }
        try {
            // On a fresh cursor, moveToNext moves to the first row. A null cursor makes the
            // comparison false, so nothing is read.
            if (cursor?.moveToNext() == true) {
                val model = MenstruationInfoModel()
                // result is assigned before the columns are read, so an exception partway through
                // returns a partly filled model rather than null.
                result = model
                if (hasColumn(cursor, "type")) {
                    model.type =
                        cursor.getInt(cursor.getColumnIndex("type"))
                }

                // The columns ending in "dayiy" fill the plainly named fields, e.g. "dayiy" goes
                // into day and "periodDayiy" into periodDay.
                if (hasColumn(cursor, "dayiy")) {
                    model.day =
                        cursor.getInt(cursor.getColumnIndex("dayiy"))
                }

                if (hasColumn(cursor, "periodDayiy")) {
                    model.periodDay =
                        cursor.getInt(cursor.getColumnIndex("periodDayiy"))
                }

                if (hasColumn(cursor, "ovulatoryDayiy")) {
                    model.ovulatoryDay =
                        cursor.getInt(cursor.getColumnIndex("ovulatoryDayiy"))
                }

                if (hasColumn(cursor, "ovulatoryStartDayiy")) {
                    model.ovulatoryStartDay =
                        cursor.getInt(cursor.getColumnIndex("ovulatoryStartDayiy"))
                }

                if (hasColumn(cursor, "auntFloDays")) {
                    model.auntFloDays =
                        cursor.getInt(cursor.getColumnIndex("auntFloDays"))
                }

                if (hasColumn(cursor, "ovulatoryDays")) {
                    model.ovulatoryDays =
                        cursor.getInt(cursor.getColumnIndex("ovulatoryDays"))
                }

                if (hasColumn(cursor, "cycleDays")) {
                    model.cycleDays =
                        cursor.getInt(cursor.getColumnIndex("cycleDays"))
                }
            }
        } catch (e: Exception) {
            HealthLog.logDebug("MenstruationProviderHelper", "querySetting_e:${e.message}")
        } finally {
            cursor?.close()
        }
        HealthLog.logDebug("MenstruationProviderHelper", "querySetting_model======:$result")
        return result
    }


}
