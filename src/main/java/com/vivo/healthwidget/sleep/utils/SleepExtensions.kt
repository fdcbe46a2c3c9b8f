/*
 * Top-level helpers for the sleep feature. They turn a tracker's TrackerReport into a SleepBean
 * record or a debug string, and read battery level and charging state from the sticky
 * ACTION_BATTERY_CHANGED broadcast. They also fetch the Android ID, format byte sizes and
 * timestamps, and build the per-record sleep_sdk path. toSleepBean calls getAndroidId. The three
 * battery helpers each repeat the same level/scale arithmetic. The JvmName annotation exposes
 * these functions to Java as static methods of SleepExtensions.
 */
@file:JvmName("SleepExtensions")

package com.vivo.healthwidget.sleep.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.provider.Settings
import com.google.gson.Gson
import com.seltalor.audio.sleeptracker.SleepStage
import com.seltalor.audio.sleeptracker.TrackerReport
import com.vivo.healthwidget.sleep.bean.SleepBean
import com.vivo.healthwidget.sleep.bean.SnoreTimeRegin
import com.vivo.healthwidget.sleep.bean.TimeRegin
import com.vivo.healthwidget.utils.HealthLog
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.UUID

fun TrackerReport.toDebugString(): String {
    // The whole report is also serialized with Gson here, so the log includes fields beyond those
    // listed below.
    HealthLog.logDebug("SleepExtensions", "toStr: ${Gson().toJson(this)}")
    val sb = StringBuffer()
    sb.append("TrackerReport[\n")
        .append("startRecordTime:${startRecordTime}\n")
        .append("startSleepTime:${startSleepTime}\n")
        .append("sleepDuration:${sleepDuration}\n")
        .append("wakeTime:${wakeTime}\n")
        .append("score:${score}\n")
        .append("osahsCount:${osahsCount}\n")
        .append("osahsRiskLevel:${osahsRiskLevel}\n")
        .append("osahsCountPerHour:${osahsCountPerHour}\n")
        .append("sleepStageList:${sleepStageList}\n")
        .append("snoreDuration:${snoreDuration}\n")
        .append("snoreShowList:${snoreShowList}\n")
        .append("osahsShowList:${osahsShowList}]")
    return sb.toString()
}

/**
 * Shared formatter whose output contains only digits and underscores, ordered from year down to
 * seconds.
 */
private val timeFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")

fun formatTimestamp(time: Long): String {
    return timeFormat.format(time)
}

/**
 * Converts this TrackerReport into a SleepBean.
 *
 * @param context   Used to obtain the device Android ID
 * @param detectUuid UUID for the record; a random one is used when null or blank
 */
fun TrackerReport.toSleepBean(context: Context, detectUuid: String?): SleepBean {
    val data = SleepBean()

    // 仅当缺失时生成新的 UUID
    data.uuid = if (detectUuid.isNullOrBlank()) {
        UUID.randomUUID().toString()
    } else {
        detectUuid
    }

    data.deviceId = getAndroidId(context)
    data.enterTime = startSleepTime.time                                          // 入睡时间
    data.exitTime = wakeTime.time                                                 // 醒来时间
    data.score = score                                                            // 睡眠分数
    data.watchGeneration = -1                                                     // 设备代际
    var lightSleepTime = 0
    var deepSleepTime = 0
    var awakeSleepTime = 0
    // Stage and clip timestamps are relative offsets. Each one is multiplied by 1000 and added to
    // this base, so beginTs 90.5 with a base of 1,000,000 gives 1,090,500.
    val startRecordTime = this.startRecordTime.time
    // Each list is created only when its first item arrives, so a report with no stages of a kind
    // leaves that list null rather than empty. A null sleepStageList leaves all three counts at 0.
    sleepStageList?.forEach {
        when (it.event) {
            SleepStage.Stage.LIGHTSLEEP -> {
                lightSleepTime++
                if (data.lightSleepList == null) {
                    data.lightSleepList = mutableListOf()
                }
                data.lightSleepList.add(
                    TimeRegin(
                        (it.beginTs * 1000).toLong() + startRecordTime,
                        (it.endTs * 1000).toLong() + startRecordTime
                    )
                )
            }

            SleepStage.Stage.DEEPSLEEP ->  {
                deepSleepTime++
                if (data.deepSleepList == null) {
                    data.deepSleepList = mutableListOf()
                }
                data.deepSleepList.add(
                    TimeRegin(
                        (it.beginTs * 1000).toLong() + startRecordTime,
                        (it.endTs * 1000).toLong() + startRecordTime
                    )
                )
            }

            SleepStage.Stage.AWAKE ->  {
                awakeSleepTime++
                if (data.awakeSleepList == null) {
                    data.awakeSleepList = mutableListOf()
                }
                data.awakeSleepList.add(
                    TimeRegin(
                        (it.beginTs * 1000).toLong() + startRecordTime,
                        (it.endTs * 1000).toLong() + startRecordTime
                    )
                )
            }

            else -> {} // 未知类型忽略
        }
    }
    data.awakeSleepTime = awakeSleepTime                                            // 清醒阶段个数
    data.lightSleepTime = lightSleepTime                                            // 浅睡阶段个数
    data.deepSleepTime = deepSleepTime                                              // 深睡阶段个数

    // Apnoea events come from osahsShowList and snore events from snoreShowList. Each event keeps
    // its clipPath alongside the converted begin and end times.
    osahsShowList?.forEach {
        if (data.apnoeaSleepList == null) {
            data.apnoeaSleepList = mutableListOf()
        }
        data.apnoeaSleepList.add(
            SnoreTimeRegin(
                (it.ts.beginTs * 1000).toLong() + startRecordTime,  // snoreShowList/osahsShowList的ts是相对值
                (it.ts.endTs * 1000).toLong() + startRecordTime,
                it.clipPath
            )
        )
    }
    snoreShowList?.forEach {
        if (data.snoreSleepList == null) {
            data.snoreSleepList = mutableListOf()
        }
        data.snoreSleepList.add(
            SnoreTimeRegin(
                (it.ts.beginTs * 1000).toLong() + startRecordTime,
                (it.ts.endTs * 1000).toLong() + startRecordTime,
                it.clipPath
            )
        )
    }
    data.sleepBreathingTimes = osahsCount                                            // 睡眠呼吸暂停机制暂停次数
    // Stores the enum ordinal, so the saved number depends on the declaration order of the
    // risk-level constants.
    data.breathBreakingRiskLevel = osahsRiskLevel.ordinal                            // 呼吸暂停风险分级
    // Scaled by 1000 and truncated, so a snoreDuration of 12.3456 becomes 12345.
    data.snoreDuration = (snoreDuration * 1000).toInt()                              // 打鼾总时长
    data.isUploaded = false
    return data
}

fun Intent.isPlugged(): Boolean {
    // Zero means not plugged in. A missing extra yields the default -1, which also counts as
    // plugged.
    val plugged = getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
    return plugged != 0
}

fun Intent.getBatteryPercent() : Int {
    val level = getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
    val scale = getIntExtra(BatteryManager.EXTRA_SCALE, -1)
    // Scales level to a percentage and truncates it: level 57 on scale 200 gives 28.5, stored as
    // 28.
    return (level * 100 / scale.toFloat()).toInt()
}

/**
 * Reads this device's Settings.Secure.ANDROID_ID, which toSleepBean stores as deviceId.
 */
fun getAndroidId(context: Context): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)


fun getBatteryLevel(context: Context): Int {
    // Passing a null receiver registers nothing and just returns the current sticky battery
    // broadcast, which may be null.
    val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    // With no sticky intent, the level falls back to 100.
    return (batteryIntent?.let { intent ->
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        level * 100 / scale.toFloat()
    } ?: 100F).toInt()
}

fun formatSizeInMb(size: Long): String {
    // The #.00 pattern always prints two decimals but no leading zero below 1. For example,
    // 1,572,864 bytes gives "1.50MB" and 524,288 gives ".50MB".
    val format = DecimalFormat("#.00")
    return format.format((size.toDouble() / (1024 * 1024))) + "MB"
}

fun formatSizeInGb(size: Long): String {
    // Same formatting with a 1024³ divisor, used by the free-space log in FileManager.
    val format = DecimalFormat("#.00")
    return format.format((size.toDouble() / (1024 * 1024 * 1024))) + "GB"
}

fun String.getSleepSdkPath(context: Context) : String {
    // getExternalFilesDir resolves and creates sleep_sdk/<this>/ under the app's external files
    // directory. The appended slash lets callers concatenate file names directly.
    return "${context.getExternalFilesDir("sleep_sdk/" + "$this" + "/")?.absolutePath}/"
}

fun isBatterySufficient(context: Context): Boolean {
    val batteryStatus: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    val batteryPercent = batteryStatus?.let { intent ->
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        level * 100 / scale.toFloat()
    } ?: 100F

    // With no battery broadcast, the level defaults to 100 and the device is treated as plugged,
    // so the check passes.
    val plugged = batteryStatus?.let { intent ->
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        plugged != 0
    } ?: true

    // Passes when the battery is strictly above 30 percent or on external power, so exactly 30
    // percent while unplugged returns false.
    return batteryPercent.toInt() > 30 || plugged
}
