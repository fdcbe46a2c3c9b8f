/*
 * Reads and writes medicine plans and take-records through a content provider.
 * queryTodayMedicineTask turns the plan cursor into records, then filterAndSortList keeps one
 * record per localId and only plans spanning today's bounds, in the records' natural order.
 * queryEarliestMedicine returns the first row's START_TIME. markMedicine inserts a record keyed by
 * the plan's updateTime, and unMarkMedicine deletes one by serverId, planKey and stamp. Each
 * method logs exceptions and returns null, 0, -1 or nothing instead of throwing.
 */
package com.vivo.healthwidget.medicine.helper

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.BaseColumns
import com.vivo.healthwidget.medicine.bean.MedicineRecord
import com.vivo.healthwidget.utils.HealthLog

object MedicineProviderHelper {

    private const val TAG = "MedicineProviderHelper"

    /**
     * Returns null for a missing cursor, no rows or a failure; a non-null result can still be
     * empty after filtering.
     */
    fun queryTodayMedicineTask(context: Context): ArrayList<MedicineRecord>? {
        HealthLog.logDebug(TAG, "queryTodayMedicineTask: ")
        try {
            val queryTodayPlanUri = Uri.parse("content://com.vivo.health.widget.provider/medicine_plan")
            // The selection argument carries a query name, not a where clause.
            val cursor = context.contentResolver.query(
                queryTodayPlanUri,
                null,
                "query_today_medicines",
                null,
                null
            ) ?: return null
            return cursor.use {
                if (it.count > 0) {
                    // Moves onto the first row so the do-while reads row 0 before advancing.
                    it.moveToNext()
                    val allList = ArrayList<MedicineRecord>(it.count)
                    do {
                        val record = MedicineRecord()
                        record.localId = it.getString(it.getColumnIndex("LOCAL_ID"))
                        record.serverId = it.getString(it.getColumnIndex("SERVER_ID"))
                        record.startTime = it.getLong(it.getColumnIndex("START_TIME"))
                        record.endTime = it.getLong(it.getColumnIndex("END_TIME"))
                        // The _ID column fills updateTime, and planKey copies it; markMedicine
                        // later writes this value as PLAN_KEY.
                        record.updateTime = it.getLong(it.getColumnIndex(BaseColumns._ID))
                        record.remindTime = it.getString(it.getColumnIndex("REMIND_TIME"))
                        record.recordStamp = it.getLong(it.getColumnIndex("RECORD_STAMP"))
                        // A positive stamp means the plan already has a take-record, so the row
                        // starts checked.
                        record.isMark = it.getLong(it.getColumnIndex("RECORD_STAMP")) > 0
                        record.planKey = record.updateTime

                        allList.add(record)
                    } while (it.moveToNext())

                    val result = filterAndSortList(allList)
                    HealthLog.logDebug(TAG, "queryTodayMedicineTask=${result.size}  $result")
                    // Returns from the function inside use, which still closes the cursor.
                    return result
                }
                null
            }
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable(TAG, "queryTodayMedicineTask: ", e)
        }
        return null
    }

    /**
     * Returns 0 when there is no cursor, no rows or a failure; MedicineAdapter reads 0 as having
     * no plans.
     */
    fun queryEarliestMedicine(context: Context): Long {
        var earliestTime = 0L
        try {
            val queryTodayPlanUri = Uri.parse("content://com.vivo.health.widget.provider/medicine_plan")
            val cursor = context.contentResolver.query(queryTodayPlanUri, null,"query_earliest_medicine", null, null,null)
            if (cursor != null) {
                cursor.use {
                    if (it.count > 0) {
                        it.moveToNext()
                        earliestTime = it.getLong(it.getColumnIndex("START_TIME"))
                    }
                }
            }
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable(TAG, "queryMedicineRecords: ", e)
        }
        HealthLog.logWarn(TAG, "queryEarliestMedicine:   $earliestTime")
        return earliestTime
    }

    /**
     * Example for one localId group: stamps 0 and 500 with updateTimes 10 and 20 pick the
     * stamp-500 record; if every stamp is 0, the record with updateTime 20 wins. A strict "<"
     * keeps the first record on ties.
     */
    private fun filterAndSortList(list: List<MedicineRecord>):ArrayList<MedicineRecord>{
        val result: java.util.ArrayList<MedicineRecord> = ArrayList<MedicineRecord>()

        // 按 localId 分组
        val groupedByLocalId: MutableMap<String?, MutableList<MedicineRecord>> = java.util.LinkedHashMap<String?, MutableList<MedicineRecord>>()
        for (medicineItem in list) {
            // Records with a null localId fall into one shared group.
            groupedByLocalId.getOrPut(medicineItem.localId) { java.util.ArrayList() }
                .add(medicineItem)
        }

        // 遍历每个小组
        for (group in groupedByLocalId.values) {
            // 判断这个小组是否有值大于0
            val hasPositiveStamp = group.any { item: MedicineRecord -> item.recordStamp > 0 }

            // 选择满足条件的那条记录
            var selectedItem: MedicineRecord? = null

            // The start value does not matter, because the first item is always picked through the
            // null check.
            var latestTime: Long = 0

            for (item in group) {
                val time = if (hasPositiveStamp) item.recordStamp else item.updateTime
                if (selectedItem == null || latestTime < time) {
                    selectedItem = item
                    latestTime = time
                }
            }
            if (selectedItem != null) {
                result.add(selectedItem)
            }
        }
        val todayStart:Long = ReminderTimeUtils.getDayStart()

        val todayEnd:Long = ReminderTimeUtils.getDayEnd()
        //删除开始时间晚于今天的，结束时间早于今天的

        val medicines = ArrayList<MedicineRecord>()
        for (bean in result) {
            // A plan must start by the first bound and end by or after the second; a plan that
            // only partly overlaps is dropped.
            if (bean.startTime <= todayStart && bean.endTime >= todayEnd) {
                medicines.add(bean)
            }
        }
        medicines.sort()

        HealthLog.logDebug(TAG, "filterAndSortList3: id=$medicines")

        return medicines
    }

    /**
     * Passes selection arguments with a null selection and returns the provider's deleted count,
     * or -1 if the call throws.
     */
    fun unMarkMedicine(context: Context, bean: MedicineRecord): Int {
        HealthLog.logDebug(TAG, "unMarkMedicine: $bean")
        try {
            return context.contentResolver.delete(
                Uri.parse("content://com.vivo.health.widget.provider/medicine_record"),
                null,
                arrayOf(bean.serverId, bean.planKey.toString(), bean.recordStamp.toString())
            )
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable(TAG, "unMarkMedicine: ", e)
            return -1
        }
    }

    fun markMedicine(context: Context, bean: MedicineRecord) {
        HealthLog.logDebug(TAG, "markMedicine: $bean")
        try {
            val values = ContentValues()
            // Uses the same value the query stored in planKey, so a new record matches its plan.
            values.put("PLAN_KEY", bean.updateTime)
            values.put(BaseColumns._ID, System.currentTimeMillis())
            // The returned Uri is ignored; a failure is only logged.
            context.contentResolver.insert(Uri.parse("content://com.vivo.health.widget.provider/medicine_record"), values)
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable(TAG, "markMedicine: ", e)
        }
    }

}
