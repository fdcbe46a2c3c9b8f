/*
 * Turns one SleepDailyPartBean into the SleepColumn list that SleepChartView draws. A nap, or a
 * record of at most three hours with no night or nap totals, becomes a single nap column covering
 * the whole record. Otherwise the chart span runs from the earliest enter time to the latest exit
 * time over all five stage lists. Each awake, deep, light and REM segment becomes one column
 * carrying that span, and snore records are counted per one-hour grid, with a marker for each busy
 * grid. The list is finally sorted by start time.
 */
package com.vivo.healthwidget.sleep.ui.widget.result

import android.graphics.Rect
import com.vivo.healthwidget.sleep.bean.SleepDailyPartBean
import com.vivo.healthwidget.sleep.bean.SnoreTimeRegin
import com.vivo.healthwidget.sleep.bean.TimeRegin
import com.vivo.healthwidget.sleep.ui.widget.result.SleepChartView.Companion.TYPE_APNEA_SLEEP
import com.vivo.healthwidget.sleep.ui.widget.result.SleepChartView.Companion.TYPE_AWAKE_SLEEP
import com.vivo.healthwidget.sleep.ui.widget.result.SleepChartView.Companion.TYPE_DEEP_SLEEP
import com.vivo.healthwidget.sleep.ui.widget.result.SleepChartView.Companion.TYPE_EYE_MOVE_SLEEP
import com.vivo.healthwidget.sleep.ui.widget.result.SleepChartView.Companion.TYPE_LIGHT_SLEEP
import com.vivo.healthwidget.sleep.ui.widget.result.SleepChartView.Companion.TYPE_NAP_SLEEP
import com.vivo.healthwidget.sleep.ui.widget.result.SleepChartView.SleepColumn
import com.vivo.healthwidget.utils.HealthLog

object SleepColumnFactory {

    /**
     * Writes the span into the given SleepDurationInfo itself, and gives an empty Rect that
     * SleepChartView.refreshColumnBounds later replaces.
     */
    private fun createColumn(
        duration: SleepDurationInfo,
        totalStart: Long,
        totalEnd: Long,
        type: Int
    ): SleepColumn {
        duration.totalStartTime = totalStart
        duration.totalEndTime = totalEnd
        return SleepColumn(Rect(), duration, type)
    }

    // 睡眠打鼾分段处理
    private fun buildSnoreColumns(
        snoreSleepList: MutableList<SnoreTimeRegin>,
        totalStart: Long,
        totalEnd: Long
    ): List<SleepColumn> {
        // 所有打鼾对应的分段区间
        val list = arrayListOf<SleepColumn>()
        // 对时区排序
        snoreSleepList.sortWith(EnterTimeComparator())
        // 区域内的打鼾次数
        var snoreTotal = 0
        val hourInMilli = 1000 * 60 * 60L // 一小时的毫秒数
        // Grids are one hour long and start at the earliest snore, not on a clock hour; with
        // totalEnd 2.5 h after it, grids begin at +0, +1 h and +2 h. The list is non-empty here
        // because buildColumns checks it.
        var enterTime = snoreSleepList[0].enterTime
        var exitTime = enterTime + hourInMilli
        val gridRange = arrayListOf<TimeRegin>()
        while (enterTime < totalEnd) {
            gridRange.add(TimeRegin(enterTime, exitTime, -1111))
            enterTime += hourInMilli
            exitTime = enterTime + hourInMilli
        }
        // The grid list is empty only when the first snore enters at or after totalEnd.
        if (gridRange.size == 0) {
            HealthLog.logError("MedicineExtensions", "rangset must not empty , but sometimes it is empty")
            return list // 防止crash，虽然可以忽略
        }
        // 区间
        var currentGrid = gridRange[0]

        // indexGrid follows currentGrid through gridRange while the sorted records are walked
        // once.
        var indexGrid = 0
        // 末尾加入一个空元素，保证最后一个区间也会被统计
        // It goes on a copy, so the bean's own list stays as it was for a later build.
        (snoreSleepList + SnoreTimeRegin()).forEach { next ->
            if (next.enterTime >= currentGrid.enterTime
                && next.enterTime < currentGrid.exitTime
            ) {
                // 时区相同看打鼾次数
                snoreTotal++
            } else {
                // A grid needs at least six records to get a marker, and the marker starts halfway
                // through the grid. Its end of 0 is never read for snore tags, and its zero totals
                // are replaced by createColumn.
                if (snoreTotal > 5) {
                    // 生成区间段
                    val start = currentGrid.enterTime + (1000 * 60 * 30) // +30分钟
                    val column = createColumn(
                        SleepDurationInfo(
                            start,
                            0,
                            0,
                            0
                        ), totalStart, totalEnd, TYPE_APNEA_SLEEP
                    )
                    list.add(column)
                }
                // Hours without a record are passed over, up to the grid that holds this record.
                do {
                    // The loop advances at least once, then keeps moving while the record lies
                    // past the grid: a record at +2 h 15 m that closes grid 0 skips grid 1 and
                    // stops at grid 2. Past the last grid, currentGrid stays on it.
                    indexGrid++
                    if (indexGrid < gridRange.size) {
                        currentGrid = gridRange[indexGrid]
                    }
                } while (indexGrid < gridRange.size && next.enterTime >= currentGrid.exitTime)
                // Set to 1 because the record that closed the previous grid counts toward its
                // own grid.
                snoreTotal = 1
            }
        }

        // Logs the marker count at error level on every call.
        HealthLog.logError("MedicineExtensions", "final snore size: ${list.size}")
        return list
    }


    /**
     * 将睡眠数据转换为图表的柱状数据
     */
    fun buildColumns(sleepData: SleepDailyPartBean): List<SleepColumn> {
        val list = arrayListOf<SleepColumn>()

        // 午睡
        if (sleepData.napTotal > 0) {
            // 处理午睡信息
            list.add(
                createColumn(
                    SleepDurationInfo(
                        sleepData.enterTime, // 进入时间
                        sleepData.exitTime // 结束时间
                    ), sleepData.enterTime, sleepData.exitTime, TYPE_NAP_SLEEP
                )
            )
            // Any nap total wins, so stages and snores in the same bean are not drawn.
            return list
        } else if (sleepData.nightSleepTotal == 0L
            && sleepData.napTotal == 0L
            && (sleepData.exitTime - sleepData.enterTime) <= 3 * 3600 * 1000L
        ) {
            // 夜间睡眠和午睡都为0
            list.add(
                createColumn(
                    SleepDurationInfo(
                        sleepData.enterTime, // 进入时间
                        sleepData.exitTime // 结束时间
                    ), sleepData.enterTime, sleepData.exitTime, TYPE_NAP_SLEEP
                )
            )
            // Three hours is 10,800,000 ms; longer records with zero totals fall through to the
            // stage handling below.
            return list
        }

        // 夜间睡眠
        // 拢共睡眠时长，拉伸算法会用到
        // 取最大最小时间
        var totalStart = 0L
        // Zero marks an unset bound, so the first segment seen sets both. Snores are included so
        // their markers fall inside the span. If every list is null or empty, both stay 0.
        var totalEnd = 0L
        sleepData.awakeSleepList?.forEach { next ->
            if (totalStart >= next.enterTime || totalStart == 0L)
                totalStart = next.enterTime

            if (totalEnd <= next.exitTime || totalEnd == 0L)
                totalEnd = next.exitTime
        }
        sleepData.deepSleepList?.forEach { next ->
            if (totalStart >= next.enterTime || totalStart == 0L)
                totalStart = next.enterTime

            if (totalEnd <= next.exitTime || totalEnd == 0L)
                totalEnd = next.exitTime
        }
        sleepData.lightSleepList?.forEach { next ->
            if (totalStart >= next.enterTime || totalStart == 0L)
                totalStart = next.enterTime

            if (totalEnd <= next.exitTime || totalEnd == 0L)
                totalEnd = next.exitTime
        }
        sleepData.remSleepList?.forEach { next ->
            if (totalStart >= next.enterTime || totalStart == 0L)
                totalStart = next.enterTime

            if (totalEnd <= next.exitTime || totalEnd == 0L)
                totalEnd = next.exitTime
        }
        sleepData.snoreSleepList?.forEach { next ->
            if (totalStart >= next.enterTime || totalStart == 0L)
                totalStart = next.enterTime

            if (totalEnd <= next.exitTime || totalEnd == 0L)
                totalEnd = next.exitTime
        }

        // 清醒
        sleepData.awakeSleepList?.forEach { next ->
            val sleepDuration = next.convertToSleepDurationInfo()
            // Columns are added by type (awake, deep, light, REM, then snores), and only the final
            // sort puts them in time order.
            list.add(
                createColumn(
                    sleepDuration,
                    totalStart,
                    totalEnd,
                    TYPE_AWAKE_SLEEP
                )
            )
        }

        // 深睡阶段
        sleepData.deepSleepList?.forEach { next ->
            val sleepDuration = next.convertToSleepDurationInfo()
            list.add(
                createColumn(
                    sleepDuration,
                    totalStart,
                    totalEnd,
                    TYPE_DEEP_SLEEP
                )
            )
        }

        // 浅睡阶段
        sleepData.lightSleepList?.forEach { next ->
            val sleepDuration = next.convertToSleepDurationInfo()
            list.add(
                createColumn(
                    sleepDuration,
                    totalStart,
                    totalEnd,
                    TYPE_LIGHT_SLEEP
                )
            )
        }

        // 快速眼动阶段
        sleepData.remSleepList?.forEach { next ->
            val sleepDuration = next.convertToSleepDurationInfo()
            list.add(
                createColumn(
                    sleepDuration,
                    totalStart,
                    totalEnd,
                    TYPE_EYE_MOVE_SLEEP
                )
            )
        }

        // 打鼾阶段
        if (!sleepData.snoreSleepList.isNullOrEmpty()) {
            // buildSnoreColumns sorts this list in place, so the bean's snore list is left in
            // enter-time order.
            list.addAll(buildSnoreColumns(sleepData.snoreSleepList, totalStart, totalEnd))
        }

        // 最后对list进行排序
        list.sortWith(StartTimeComparator())
        // sortWith is stable, so columns with equal starts keep the order in which they were added
        // above.
        return list
    }

    /**
     * Orders snore records by enter time, earliest first.
     */
    private class EnterTimeComparator : Comparator<SnoreTimeRegin> {
        override fun compare(a: SnoreTimeRegin, b: SnoreTimeRegin): Int = when {
            a.enterTime < b.enterTime -> -1
            a.enterTime == b.enterTime -> 0
            else -> 1
        }
    }

    /**
     * compareValues places a null start before any other value.
     */
    private class StartTimeComparator : Comparator<SleepColumn> {
        override fun compare(a: SleepColumn?, b: SleepColumn?): Int {
            val startA = a?.realData?.startTime
            val startB = b?.realData?.startTime
            return compareValues(startA, startB)
        }
    }
}
