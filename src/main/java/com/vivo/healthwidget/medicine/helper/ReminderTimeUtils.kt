package com.vivo.healthwidget.medicine.helper

import java.util.Calendar

/**
 * Times of today's doses. Every value is in epoch milliseconds, the unit of a plan's START_TIME and
 * END_TIME, so the comparisons with them share one unit.
 */
object ReminderTimeUtils {

    fun currentTime(): Long = System.currentTimeMillis()

    /** Today at the given "HH:mm". */
    fun toMillis(remindTime: String): Long {
        val (hour, minute) = remindTime.split(":").map { it.trim().toInt() }
        return dayStart(0).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }.timeInMillis
    }

    fun isSameDay(first: Long, second: Long): Boolean {
        val firstDay = Calendar.getInstance().apply { timeInMillis = first }
        val secondDay = Calendar.getInstance().apply { timeInMillis = second }
        return firstDay.get(Calendar.YEAR) == secondDay.get(Calendar.YEAR) && firstDay.get(Calendar.DAY_OF_YEAR) == secondDay.get(Calendar.DAY_OF_YEAR)
    }

    fun tomorrowZeroMillis(): Long = dayStart(1).timeInMillis

    fun getDayStart(): Long = dayStart(0).timeInMillis

    /** The last millisecond of today. */
    fun getDayEnd(): Long = tomorrowZeroMillis() - 1

    private fun dayStart(daysFromToday: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, daysFromToday)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
