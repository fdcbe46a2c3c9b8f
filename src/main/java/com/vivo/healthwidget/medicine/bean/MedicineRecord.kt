/*
 * Holds one medicine reminder record and moves it across process or component boundaries through
 * Parcel. writeToParcel and the Parcel constructor must read and write the same twelve fields in
 * the same order, with each boolean stored as one byte of 1 or 0. equals and hashCode cover the
 * same nine fields, so records that compare equal also hash alike. compareTo sorts records that
 * are not in the future first, by remindTime. It then sorts future ones by startTime, and the
 * result depends on the clock at the moment of comparison.
 */
package com.vivo.healthwidget.medicine.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.vivo.healthwidget.medicine.helper.ReminderTimeUtils
import com.vivo.healthwidget.utils.HealthLog

@Keep
class MedicineRecord(
    var localId: String = "",
    var serverId: String = "",
    var remindTime: String = "",
    var startTime: Long = 0,
    var endTime: Long = 0,
    var updateTime: Long = 0, //更新时间
    var isPlanSync: Boolean = false, //计划数据是否同步
    var isSelected: Boolean = false, //数据是否被选中
    var recordStamp: Long = 0,
    var planKey: Long = 0, //计划ID
    var isRecordSync: Boolean = false, //是否同步过记录
    var isMark: Boolean = false, //是否已经标记
) : Parcelable, Comparable<MedicineRecord> {

    /**
     * A record counts as future only when the current time is strictly before startTime, so
     * startTime equal to now counts as already started.
     */
    private fun isFutureTask(): Boolean {
        return ReminderTimeUtils.currentTime() < startTime
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(localId)
        parcel.writeString(serverId)
        parcel.writeString(remindTime)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeLong(updateTime)
        parcel.writeByte(if(isPlanSync) 1 else 0)
        parcel.writeByte(if(isSelected) 1 else 0)
        parcel.writeLong(recordStamp)
        parcel.writeLong(planKey)
        parcel.writeByte(if(isRecordSync) 1 else 0)
        parcel.writeByte(if(isMark) 1 else 0)
    }

    /**
     * Naming the companion CREATOR makes Kotlin expose it as the static CREATOR field that
     * Parcelable unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<MedicineRecord> {
        override fun createFromParcel(parcel: Parcel): MedicineRecord {
            return MedicineRecord(parcel)
        }

        override fun newArray(size: Int): Array<MedicineRecord?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The non-null assertions hold for parcels written by writeToParcel, which always writes the
     * three non-null Strings. A parcel carrying a null string here would throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    // isPlanSync、recordStamp、isRecordSync 不参与比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MedicineRecord
        if (localId != other.localId) return false
        if (serverId != other.serverId) return false
        if (remindTime != other.remindTime) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (updateTime != other.updateTime) return false
        if (isSelected != other.isSelected) return false
        if (planKey != other.planKey) return false
        return isMark == other.isMark
    }

    /**
     * Uses exactly the fields equals checks, in the usual 31-multiplier chain.
     */
    override fun hashCode(): Int {
        var result = localId.hashCode()
        result = 31 * result + serverId.hashCode()
        result = 31 * result + remindTime.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + planKey.hashCode()
        result = 31 * result + isMark.hashCode()
        return result
    }

    override fun toString(): String {
        return "MedicineRecord(localId='$localId', serverId='$serverId', remindTime='$remindTime', " +
                "startTime=$startTime, endTime=$endTime, updateTime=$updateTime, isPlanSync=$isPlanSync, " +
                "isSelected=$isSelected, recordStamp=$recordStamp, planKey=$planKey, " +
                "isRecordSync=$isRecordSync, isMark=$isMark)"
    }

    /**
     * Example: two future records with startTime 1000 and 2000 give -1, so the earlier start sorts
     * first. If both starts are equal, remindTime strings decide lexicographically. A past record
     * against a future one gives -1, so started tasks come before future ones.
     */
    override fun compareTo(other: MedicineRecord): Int {
        val isFuture = isFutureTask()
        val otherIsFuture = other.isFutureTask()
        val result: Int
        if (isFuture && otherIsFuture) {
            result = if (startTime == other.startTime) {
                remindTime.compareTo(other.remindTime)
            } else {
                if (startTime - other.startTime > 0) {
                    1
                } else {
                    -1
                }
            }
        } else if (!isFuture && !otherIsFuture) {
            // When neither record is future, startTime is ignored and only the remindTime text
            // order counts.
            result = remindTime.compareTo(other.remindTime)
        } else if (!isFuture && otherIsFuture) {
            result = -1
        } else if (isFuture && !otherIsFuture) {
            result = 1
        } else {
            result = 0
        }
        // Logging runs on every comparison, so sorting a list emits one debug line per comparison.
        HealthLog.logDebug("MedicinePlan", "compareTo: $isFuture,$otherIsFuture,result=$result")
        return result
    }
}
