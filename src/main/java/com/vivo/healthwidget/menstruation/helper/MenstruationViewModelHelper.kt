/*
 * Turns a MenstruationInfoModel into angles for a circular cycle view: where the current-day
 * marker sits, and where the flow and ovulatory arcs start and how far they sweep. Base angles
 * come from CircleMathUtil using the cycle length. Arcs wider than 27 degrees are then trimmed,
 * and the marker is placed inside the arc that matches info.type.
 */
package com.vivo.healthwidget.menstruation.helper

import com.vivo.healthwidget.menstruation.calc.CircleMathUtil
import com.vivo.healthwidget.menstruation.model.MenstruationCircleViewModel
import com.vivo.healthwidget.menstruation.model.MenstruationInfoModel
import com.vivo.healthwidget.utils.HealthLog

object MenstruationViewModelHelper {

    fun toViewModel(info: MenstruationInfoModel?): MenstruationCircleViewModel {
        HealthLog.logDebug("MenstruationViewModelHelper", "info2ViewModel")
        val viewModel = MenstruationCircleViewModel()
        // A null info or a cycleDays of 0 returns the default model without computing any angle,
        // and setting keeps its default value.
        if(info?.cycleDays == 0 || info == null){
            HealthLog.logDebug("MenstruationViewModelHelper", "info2ViewModel")
            return viewModel
        }
        viewModel.setting = false
        viewModel.dayType = info.type
        var isOfficialToday = 0
        val day = info.day
        val dayOfCurrent = day.toFloat()

        if (viewModel.dayType == 1 && day == 0) {
            isOfficialToday = 1
        }

        if (viewModel.dayType == 1 && day == 1) {
            isOfficialToday = 1
        }

        //全天数弧长对
        viewModel.currentDayAngle = CircleMathUtil.toStartAngle(dayOfCurrent, info.cycleDays.toFloat())
        viewModel.dayOfValue = info.periodDay

        val auntFloDayCount = info.auntFloDays.toFloat()

        val auntFloDaysSweep = CircleMathUtil.toSweepAngle(auntFloDayCount, info.cycleDays.toFloat())
        viewModel.auntFlowDaysSweepAngle = auntFloDaysSweep


        // Sweeps above 27 lose 27 degrees, e.g. 60 becomes 33. The marker moves back 13.5, unless
        // isOfficialToday is set. That shift lasts only where the when below leaves
        // currentDayAngle alone: type 1 with periodDay 0 or 1, or a type outside 1 to 4.
        if (viewModel.auntFlowDaysSweepAngle > 27f) {
            viewModel.auntFlowDaysSweepAngle =
                viewModel.auntFlowDaysSweepAngle - 27f
            //出了例假由此·0与1合并的时候
            if (isOfficialToday != 1) {
                viewModel.currentDayAngle = viewModel.currentDayAngle - 13.5f
            }
        }

        viewModel.ovulatoryDayAngle =
            CircleMathUtil.toStartAngle(info.ovulatoryDay.toFloat(), info.cycleDays.toFloat())


        viewModel.ovulatoryStartAngle =
            CircleMathUtil.toStartAngle(info.ovulatoryStartDay.toFloat(), info.cycleDays.toFloat())

        viewModel.ovulatorySweepAngle =
            CircleMathUtil.toSweepAngle(info.ovulatoryDays.toFloat(), info.cycleDays.toFloat())


        // The ovulatory arc gets the same trim, and its start and day angles both move back 13.5.
        // For example, start 100 with sweep 40 becomes start 86.5 with sweep 13.
        if (viewModel.ovulatorySweepAngle > 27f) {
            viewModel.ovulatorySweepAngle =
                viewModel.ovulatorySweepAngle - 27f
            //支持的开始角度
            viewModel.ovulatoryStartAngle =
                viewModel.ovulatoryStartAngle - 13.5f
            viewModel.ovulatoryDayAngle =
                viewModel.ovulatoryDayAngle - 13.5f
        }

        when (info.type) {
            1 -> {
                //因为生理期和未超规则显示一样，特殊处理
                if (info.periodDay == 1 || info.periodDay == 0) {
                } else {
                    // The marker sits at the fraction periodDay / auntFloDays along the flow arc.
                    // For example, start 10, sweep 40 and day 2 of 5 give 10 + 40 * 0.4 = 26.
                    viewModel.currentDayAngle =
                        viewModel.auntFlowDaysStartAngle + viewModel.auntFlowDaysSweepAngle * (info.periodDay.toFloat() / info.auntFloDays)
                }
            }

            2 -> {
                // The span between the end of the flow arc and the ovulatory start angle is split
                // across unOvulatoryDays. For example, arc end 50, start 90 and day 3 of 8 give 50
                // + 40 * 0.375 = 65.
                val unOvulatoryDays = info.ovulatoryStartDay - info.auntFloDays
                val unOvulatoryStartAngle =
                    viewModel.auntFlowDaysStartAngle + viewModel.auntFlowDaysSweepAngle
                viewModel.currentDayAngle =
                    unOvulatoryStartAngle + (viewModel.ovulatoryStartAngle - unOvulatoryStartAngle) * (info.periodDay.toFloat() / unOvulatoryDays)
            }

            3 -> {
                // A periodDay of 1 is treated as 0, so the first ovulatory day sits at the arc
                // start. A one-day window puts the marker at the arc's middle.
                var periodDay = info.periodDay
                if (periodDay == 1) {
                    periodDay -= 1
                }
                val per = if (info.ovulatoryDays == 1) 0.5f else periodDay / info.ovulatoryDays.toFloat()
                viewModel.currentDayAngle =
                    viewModel.ovulatoryStartAngle + viewModel.ovulatorySweepAngle * per
            }

            4 -> {
                val safeDays = info.cycleDays - info.ovulatoryStartDay - info.ovulatoryDays
                val startAngle = viewModel.ovulatoryStartAngle + viewModel.ovulatorySweepAngle
                val sweepAngle = 270f - startAngle
                HealthLog.logDebug("MenstruationViewModelHelper", "info2ViewModel_startAngle==$startAngle")
                HealthLog.logDebug("MenstruationViewModelHelper", "info2ViewModel_safeDays==$safeDays")
                HealthLog.logDebug("MenstruationViewModelHelper", "info2ViewModel_sweepAngle==$sweepAngle")
                // gapAngle is one day's share of the arc left up to 270, and subtracting half of
                // it centers the marker on its day. For example, start 200 with 10 safe days on
                // day 3 gives 200 + 21 - 3.5 = 217.5.
                val gapAngle = sweepAngle / safeDays
                viewModel.currentDayAngle = startAngle + sweepAngle * (info.periodDay / safeDays.toFloat()) - (gapAngle / 2)
            }

            else -> {}
        }

        HealthLog.logDebug("MenstruationViewModelHelper", "info2ViewModel_viewModel==$viewModel")
        return viewModel
    }

}
