/*
 * Carries one cycle's day counts: the phase type, the current cycle day, the period, ovulation and
 * ovulatory-start day numbers, and the expected lengths of the period, the ovulatory window and
 * the whole cycle. It is a plain mutable holder whose equals and hashCode compare all eight Int
 * fields. cycleDays defaults to 0 while the other counts default to 1.
 */
package com.vivo.healthwidget.menstruation.model

class MenstruationInfoModel(
        //类型
        var type: Int = 0,
        //周期日
        var day: Int = 1,
        //经期日
        var periodDay: Int = 1,
        //排卵日
        var ovulatoryDay: Int = 1,
        //排卵期开始日
        var ovulatoryStartDay: Int = 1,
        //预计经期天数
        var auntFloDays: Int = 1,
        //排卵日预计天数
        var ovulatoryDays: Int = 1,
        //预估经期周期天数
        var cycleDays: Int = 0) {

    override fun toString(): String {
        // The log text labels day, periodDay, ovulatoryDay and ovulatoryStartDay as dayiy,
        // periodDayiy, ovulatoryDayiy and ovulatoryStartDayiy, and wraps type in single quotes, so
        // log searches must use those labels.
        return "MenstruationInfoModel{" +
                "type='" + type + '\''.toString() +
                ", dayiy=" + day +
                ", periodDayiy=" + periodDay +
                ", ovulatoryDayiy=" + ovulatoryDay +
                ", ovulatoryStartDayiy=" + ovulatoryStartDay +
                ", auntFloDays=" + auntFloDays +
                ", ovulatoryDays=" + ovulatoryDays +
                ", cycleDays=" + cycleDays +
                '}'.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MenstruationInfoModel) return false

        if (type != other.type) return false
        if (day != other.day) return false
        if (periodDay != other.periodDay) return false
        if (ovulatoryDay != other.ovulatoryDay) return false
        if (ovulatoryStartDay != other.ovulatoryStartDay) return false
        if (auntFloDays != other.auntFloDays) return false
        if (ovulatoryDays != other.ovulatoryDays) return false
        if (cycleDays != other.cycleDays) return false

        return true
    }

    override fun hashCode(): Int {
        // Int.hashCode is the value itself, so with the defaults the hash is 0 after type, 31 * 0
        // + 1 = 1 after day, and 31 * 1 + 1 = 32 after periodDay.
        var result = type.hashCode()
        result = 31 * result + day.hashCode()
        result = 31 * result + periodDay.hashCode()
        result = 31 * result + ovulatoryDay.hashCode()
        result = 31 * result + ovulatoryStartDay.hashCode()
        result = 31 * result + auntFloDays.hashCode()
        result = 31 * result + ovulatoryDays.hashCode()
        result = 31 * result + cycleDays.hashCode()
        return result
    }
}
