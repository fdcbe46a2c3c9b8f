/*
 * Moves daily sleep records between this code and a content provider's sleep table.
 * getLatestSleepBean reads the newest row into a SleepDailyPartBean, and insertSleepBean writes a
 * SleepBean as a new row. Scalar columns go through CursorHelper, which turns a failed read into 0
 * or an empty string. Stage and event lists are stored as JSON text: they are written with
 * Gson.toJson and read back with Gson and this package's TypeToken subclasses. One lazily built
 * Gson instance serves both directions, and errors are logged and surface as a null result rather
 * than as thrown exceptions.
 */
package com.vivo.healthwidget.sleep.model

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.vivo.healthwidget.sleep.bean.SleepBean
import com.vivo.healthwidget.sleep.bean.SleepDailyPartBean
import com.vivo.healthwidget.sleep.bean.SnoreTimeRegin
import com.vivo.healthwidget.sleep.bean.TimeRegin
import com.vivo.healthwidget.utils.HealthLog

import com.google.gson.Gson

class SleepBeanModel {
    /**
     * Built on first use and reused afterwards; a Gson instance can be shared, so one serves every
     * JSON column in both methods.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * Maps the row the cursor currently points at to a new bean, so the caller must position the
     * cursor on a valid row first. Each column is looked up by name, so a column the provider
     * lacks yields 0, false or an empty string rather than aborting the row. The order of the
     * reads therefore does not matter.
     */
    private fun fromCursor(cursor: Cursor): SleepDailyPartBean? {
        val sleepDailyPartBean = SleepDailyPartBean()
        sleepDailyPartBean.uuid = CursorHelper.getStringColumn(cursor, "UUID")
        sleepDailyPartBean.deviceId = CursorHelper.getStringColumn(cursor, "DEVICE_ID")
        sleepDailyPartBean.watchGeneration = CursorHelper.getIntColumn(cursor, "WATCH_GENERATION")
        sleepDailyPartBean.enterTime = CursorHelper.getLongColumn(cursor, "ENTER_TIME")
        sleepDailyPartBean.exitTime = CursorHelper.getLongColumn(cursor, "EXIT_TIME")
        sleepDailyPartBean.score = CursorHelper.getIntColumn(cursor, "SCORE")
        sleepDailyPartBean.date = CursorHelper.getStringColumn(cursor, "DATE")
        sleepDailyPartBean.timestamp = CursorHelper.getLongColumn(cursor, "TIMESTAMP")
        sleepDailyPartBean.totalDuration = CursorHelper.getLongColumn(cursor, "TOTAL_DURATION")
        sleepDailyPartBean.charViewTotalDuration = CursorHelper.getLongColumn(cursor, "CHARVIEW_TOTAL_DURATION")
        sleepDailyPartBean.nightSleepTotal = CursorHelper.getLongColumn(cursor, "NIGHT_SLEEP_TOTAL")
        sleepDailyPartBean.lightSleepDuration = CursorHelper.getLongColumn(cursor, "LIGHT_SLEEP_DURATION")
        // Each JSON list has its own try block. Malformed text in one column is logged and leaves
        // only that list field unset, while the later columns are still read.
        try {
            // The TypeToken subclass supplies the full generic List<TimeRegin?> type, which a
            // plain class literal cannot carry because of type erasure.
            sleepDailyPartBean.lightSleepList = gson.fromJson<List<TimeRegin>>(CursorHelper.getStringColumn(cursor, "LIGHT_SLEEP_LIST"),
                LightSleepListType().type)
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable("SleepBeanModel", "gson parse lightSleepList exception: ", e)
        }
        sleepDailyPartBean.deepSleepDuration = CursorHelper.getLongColumn(cursor, "DEEP_SLEEP_DURATION")
        try {
            sleepDailyPartBean.deepSleepList = gson.fromJson<List<TimeRegin>>(CursorHelper.getStringColumn(cursor, "DEEP_SLEEP_LIST"),
                DeepSleepListType().type)
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable("SleepBeanModel", "gson parse deepSleepList exception: ", e)
        }
        sleepDailyPartBean.rapidEyeMovementDuration = CursorHelper.getLongColumn(cursor, "REM_SLEEP_DURATION")
        try {
            sleepDailyPartBean.remSleepList = gson.fromJson<List<TimeRegin>>(CursorHelper.getStringColumn(cursor, "REM_SLEEP_LIST"),
                RemSleepListType().type)
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable("SleepBeanModel", "gson parse remSleepList exception: ", e)
        }
        sleepDailyPartBean.awakeDuration = CursorHelper.getLongColumn(cursor, "AWAKE_SLEEP_DURATION")
        try {
            sleepDailyPartBean.awakeSleepList = gson.fromJson<List<TimeRegin>>(CursorHelper.getStringColumn(cursor, "AWAKE_SLEEP_LIST"),
                AwakeSleepListType().type)
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable("SleepBeanModel", "gson parse awakeSleepList exception: ", e)
        }
        // Apnoea and snore lists hold SnoreTimeRegin elements, so they use their own token types
        // rather than the TimeRegin ones.
        try {
            sleepDailyPartBean.apnoeaSleepList = gson.fromJson<List<SnoreTimeRegin>>(CursorHelper.getStringColumn(cursor, "APNOEA_SLEEP_LIST"),
                ApnoeaSleepListType().type)
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable("SleepBeanModel", "gson parse apnoeaSleepList exception: ", e)
        }
        sleepDailyPartBean.napTotal = CursorHelper.getLongColumn(cursor, "NAP_TOTAL")
        sleepDailyPartBean.feedback = CursorHelper.getIntColumn(cursor, "FEEDBACK")
        sleepDailyPartBean.insight = CursorHelper.getIntColumn(cursor, "INSIGHT")
        sleepDailyPartBean.enterBodyResources =
            CursorHelper.getIntColumn(cursor, "ENTER_BODY_RESOURCES")
        sleepDailyPartBean.exitBodyResources = CursorHelper.getIntColumn(cursor, "EXIT_BODY_RESOURCES")
        sleepDailyPartBean.sleepBreathingQuality =
            CursorHelper.getIntColumn(cursor, "SLEEP_BREATHING_QUALITY")
        sleepDailyPartBean.deepSleepContinuity = CursorHelper.getIntColumn(cursor, "DEEP_SLEEP_CONTINUITY")
        sleepDailyPartBean.sleepBreathingTimes = CursorHelper.getIntColumn(cursor, "SLEEP_BREATHING_TIMES")
        sleepDailyPartBean.breathBreakingRiskLevel =
            CursorHelper.getIntColumn(cursor, "BREATH_BREAKING_RISK_LEVEL")
        try {
            // Same isolated parse as the other lists, using the SnoreTimeRegin token, so a bad
            // snore list does not stop the remaining scalar columns from being read.
            sleepDailyPartBean.snoreSleepList = gson.fromJson<List<SnoreTimeRegin>>(CursorHelper.getStringColumn(cursor, "SNORE_SLEEP_LIST"),
                SnoreSleepListType().type)
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable("SleepBeanModel", "gson parse snoreSleepList exception: ", e)
        }
        sleepDailyPartBean.lightSleepTime = CursorHelper.getIntColumn(cursor, "LIGHT_SLEEP_TIME")
        sleepDailyPartBean.deepSleepTime = CursorHelper.getIntColumn(cursor, "DEEP_SLEEP_TIME")
        sleepDailyPartBean.remSleepTime = CursorHelper.getIntColumn(cursor, "REM_SLEEP_TIME")
        sleepDailyPartBean.awakeSleepTime = CursorHelper.getIntColumn(cursor, "AWAKE_SLEEP_TIME")
        // Stored as an integer flag, and any nonzero value reads as true. So 1 gives true, while
        // 0, or a missing column read as 0, gives false.
        sleepDailyPartBean.isUploaded =
            CursorHelper.getIntColumn(cursor, "IS_UPLOADED") != 0
        sleepDailyPartBean.breathBreakingPerHour =
            CursorHelper.getIntColumn(cursor, "BREATH_BREAKING_PER_HOUR")
        sleepDailyPartBean.snoreDuration = CursorHelper.getIntColumn(cursor, "SNORE_DURATION")
        return sleepDailyPartBean
    }


    /**
     * Queries the sleep table for all columns and returns the collected row. It returns null when
     * the provider returns no cursor, the result is empty, or the query throws. The cursor is
     * closed in finally on every path, including after an exception.
     */
    fun getLatestSleepBean(context: Context): SleepDailyPartBean? {
        val list: ArrayList<SleepDailyPartBean> = ArrayList()
        var query: Cursor? = null
        try {
            // The limit is appended to the sort-order string, so it caps the rows only if the
            // provider passes that string into its SQL ORDER BY clause. ENTER_TIME desc puts the
            // newest entry first.
            query = context.contentResolver.query(
                Uri.parse("content://com.vivo.health.provider/sleep"), null, null, null,
                "ENTER_TIME desc limit 1"
            )
            // When moveToFirst returns false the result is empty, so the loop body never runs and
            // the list stays empty.
            if (query != null && !query.isClosed && query.moveToFirst()) {
                do {
                    val fromCursor = fromCursor(query)
                    if (fromCursor != null) {
                        list.add(fromCursor)
                    }
                } while (query.moveToNext())
            }
        } catch (e: java.lang.Exception) {
            HealthLog.logDebugWithThrowable("SleepBeanModel", "getLatestSleepBean:", e)
        } finally {
            query?.close()
        }

        // Takes the last collected row; with the one-row limit this is the single row returned.
        return if (list.isEmpty()) null else list[list.size - 1]

    }

    /**
     * Copies a SleepBean's fields into ContentValues keyed by the provider's column names and
     * inserts them as a new row. It returns whatever the provider's insert yields, or null if any
     * step throws. It writes fewer columns than fromCursor reads: date, timestamp, the stage
     * durations and nap total are not set here. A row read back holds whatever the provider stores
     * for those columns.
     */
    fun insertSleepBean(context: Context, sleepBean: SleepBean): Uri? {
        return try {
            val contentValues = ContentValues()
            contentValues.put("UUID", sleepBean.uuid)
            contentValues.put("DEVICE_ID", sleepBean.deviceId)
            contentValues.put("SCORE", sleepBean.score)
            contentValues.put("ENTER_TIME", sleepBean.enterTime)
            contentValues.put("EXIT_TIME", sleepBean.exitTime)
            contentValues.put("LIGHT_SLEEP_TIME", sleepBean.lightSleepTime)
            // Lists are stored as JSON text. Gson writes a null list as the text null, which
            // fromCursor parses back into a null list.
            contentValues.put(
                "LIGHT_SLEEP_LIST",
                gson.toJson(sleepBean.lightSleepList)
            )
            contentValues.put("DEEP_SLEEP_TIME", sleepBean.deepSleepTime)
            contentValues.put(
                "DEEP_SLEEP_LIST",
                gson.toJson(sleepBean.deepSleepList)
            )
            contentValues.put("REM_SLEEP_TIME", sleepBean.remSleepTime)
            contentValues.put(
                "REM_SLEEP_LIST",
                gson.toJson(sleepBean.remSleepList)
            )
            contentValues.put("AWAKE_SLEEP_TIME", sleepBean.awakeSleepTime)
            contentValues.put(
                "AWAKE_SLEEP_LIST",
                gson.toJson(sleepBean.awakeSleepList)
            )
            contentValues.put("FEEDBACK", sleepBean.feedback)
            contentValues.put("INSIGHT", sleepBean.insight)
            contentValues.put("ENTER_BODY_RESOURCES", sleepBean.enterBodyResources)
            contentValues.put("EXIT_BODY_RESOURCES", sleepBean.exitBodyResources)
            contentValues.put("SLEEP_BREATHING_QUALITY", sleepBean.sleepBreathingQuality)
            contentValues.put("DEEP_SLEEP_CONTINUITY", sleepBean.deepSleepContinuity)
            contentValues.put("SLEEP_BREATHING_TIMES", sleepBean.sleepBreathingTimes)
            contentValues.put("WATCH_GENERATION", sleepBean.watchGeneration)
            // Put as a Boolean, while fromCursor reads this column back as an integer and treats
            // any nonzero value as true.
            contentValues.put("IS_UPLOADED", sleepBean.isUploaded)
            contentValues.put(
                "SNORE_SLEEP_LIST",
                gson.toJson(sleepBean.snoreSleepList)
            )
            contentValues.put(
                "APNOEA_SLEEP_LIST",
                gson.toJson(sleepBean.apnoeaSleepList)
            )
            contentValues.put(
                "BREATH_BREAKING_RISK_LEVEL",
                sleepBean.breathBreakingRiskLevel
            )
            contentValues.put(
                "BREATH_BREAKING_PER_HOUR",
                sleepBean.breathBreakingPerHour
            )
            contentValues.put("SNORE_DURATION", sleepBean.snoreDuration)
            // Every value above must already be in contentValues, because this single insert call
            // sends the whole row at once.
            context.contentResolver.insert(
                Uri.parse("content://com.vivo.health.provider/sleep"),
                contentValues
            )
        } catch (e: java.lang.Exception) {
            HealthLog.logDebugWithThrowable("SleepBeanModel", "getLatestSleepBean:", e)
            // Null tells the caller the insert failed; the exception itself is only logged at
            // debug level.
            null
        }
    }
}
