/*
 * Holds what the cycle ring draws: the day number shown inside the ring, start and sweep angles in
 * degrees for the period and ovulatory arcs, marker angles for ovulation day and today, and the
 * day's phase type. The period arc's default start of -90 is the top of the circle in canvas
 * angles, the same offset that CircleMathUtil.toStartAngle subtracts. Only auntFlowDaysStartAngle
 * is read-only. equals and hashCode both cover all nine constructor fields, dayType included.
 */
package com.vivo.healthwidget.menstruation.model

class MenstruationCircleViewModel(
        //是否功能开启
        var setting: Boolean = true,
        //圈内显示的天数
        var dayOfValue: Int = 1,
        //经期开始角度
        val auntFlowDaysStartAngle: Float = -90f,
        //经期进行的角度（持续的角度）
        var auntFlowDaysSweepAngle: Float = 90f,
        //排卵期开始角度
        var ovulatoryStartAngle: Float = 50f,
        //排卵期进行的角度（持续的角度）
        var ovulatorySweepAngle: Float = 130f,
        //排卵期当天角度
        var ovulatoryDayAngle: Float = 90f,
        //当天的角度
        var currentDayAngle: Float = 90f,
        //当天所处阶段的类型
        var dayType: Int = 1) {

    /**
     * The string labels setting as "isSetting" and leaves out dayType, so two unequal models
     * can log the same text.
     */
    override fun toString(): String {
        return "MenstruationCircleViewModel{" +
                "isSetting='" + setting + '\''.toString() +
                ", dayOfValue=" + dayOfValue +
                ", auntFlowDaysStartAngle=" + auntFlowDaysStartAngle +
                ", auntFlowDaysSweepAngle=" + auntFlowDaysSweepAngle +
                ", ovulatoryStartAngle=" + ovulatoryStartAngle +
                ", ovulatorySweepAngle=" + ovulatorySweepAngle +
                ", ovulatoryDayAngle=" + ovulatoryDayAngle +
                ", currentDayAngle=" + currentDayAngle +
                '}'.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MenstruationCircleViewModel) return false

        // Fields are checked in declaration order, and the first mismatch returns false without
        // looking at the rest.
        if (setting != other.setting) return false
        if (dayOfValue != other.dayOfValue) return false
        if (!auntFlowDaysStartAngle.equals(other.auntFlowDaysStartAngle)) return false
        if (!auntFlowDaysSweepAngle.equals(other.auntFlowDaysSweepAngle)) return false
        if (!ovulatoryStartAngle.equals(other.ovulatoryStartAngle)) return false
        if (!ovulatorySweepAngle.equals(other.ovulatorySweepAngle)) return false
        if (!ovulatoryDayAngle.equals(other.ovulatoryDayAngle)) return false
        if (!currentDayAngle.equals(other.currentDayAngle)) return false
        if (dayType != other.dayType) return false

        return true
    }

    override fun hashCode(): Int {
        // setting seeds the hash as 1 or 0, and each later field is folded in as 31 * result + its
        // hash. With the defaults, setting true seeds 1, and dayOfValue 1 then gives 31 * 1 + 1 =
        // 32. hashCode reads the same fields as equals, so equal models get equal hashes.
        var result = if (setting) 1 else 0
        result = 31 * result + dayOfValue.hashCode()
        result = 31 * result + auntFlowDaysStartAngle.hashCode()
        result = 31 * result + auntFlowDaysSweepAngle.hashCode()
        result = 31 * result + ovulatoryStartAngle.hashCode()
        result = 31 * result + ovulatorySweepAngle.hashCode()
        result = 31 * result + ovulatoryDayAngle.hashCode()
        result = 31 * result + currentDayAngle.hashCode()
        result = 31 * result + dayType.hashCode()
        return result
    }
}
