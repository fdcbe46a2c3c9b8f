/*
 * Corrects a decibel reading for the device's hardware platform. getPlatformType reads a vendor
 * system property and maps it to type 1, 2 or 3. adjustValue applies a per-type offset and, for
 * types 1 and 2, adds a reading from the audio feature interface fetched by getQcomValue. Any
 * property value that doesn't match, including a failed read, falls back to type 2.
 */
package com.vivo.healthwidget.noise.logic

import android.content.Context
import android.media.AudioFeatures
import com.vivo.healthwidget.utils.HealthLog

object NoisePlatformHelper {
    private const val TAG = "NoisePlatformHelper"

    /**
     * Worked examples, with q standing for getQcomValue: for type 1, 80 gives 76+q, 85 gives 89+q,
     * and values below 10 come back unchanged. For type 2 every value gives value+q. For type 3,
     * 50 gives 46, 82 gives 80, 86 gives 91 and 95 gives 103, because the added amount is capped
     * at 8.
     */
    fun adjustValue(context: Context, defaultValue: Int): Int {
        val pType = getPlatformType()//1==三星，2==高通，3==MTK
        HealthLog.logDebug(TAG, "getPlatformType==$pType")
        when (pType) {
            1 -> {
                if (defaultValue in 10..80) {
                    //三星原始值-4
                    return defaultValue - 4 + getQcomValue(context)
                } else if (defaultValue >= 81) {
                    return defaultValue + getQcomValue(context) + 4
                }
            }
            2 -> {
                return defaultValue + getQcomValue(context)
            }
            3 -> {
                if (defaultValue in 10..79) {
                    return defaultValue - 4
                } else if (defaultValue in 80..83) {
                    return defaultValue + defaultValue - 84
                } else if (defaultValue >= 83) {
                    //最多加8
                    return defaultValue + if (defaultValue - 81 > 8) 8 else defaultValue - 81
                }
            }
            else -> {}
        }
        return defaultValue
    }


    fun getPlatformType(): Int {
        // An unknown property yields "unknown", and a failed read yields "". Neither matches a
        // case, so both end at the default type 2.
        val platform = getSystemProperty("ro.vendor.vivo.product.solution")
        if (platform != null) {
            when (platform) {
                "QCOM" -> {
                    return 2
                }
                "MTK" -> {
                    return 3
                }
                "SAMSUNG" -> {
                    return 1
                }
            }
        }
        return 2
    }

    private fun getSystemProperty(prop: String): String? {
        return try {
            // SystemProperties is a hidden platform class, so it is reached through reflection and
            // its get(key, default) overload.
            val systemProperties = Class.forName("android.os.SystemProperties")
            systemProperties.getMethod("get", String::class.java, String::class.java)
                .invoke(systemProperties, prop, "unknown") as String
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable(TAG, "Utils", e)
            ""
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Sends a get_noise_detection query with state=false and parses the noise_detection key from
     * the reply as an Int. Any failure, including a reply that isn't numeric, leaves the result at
     * 0, so adjustValue adds no offset.
     */
    fun getQcomValue(context: Context): Int {
        var qCOMValue = 0
        try {
            val audioFeatures = AudioFeatures(context, null, null)
            val tagParameters = AudioFeatures.TagParameters("get_noise_detection")
            tagParameters.put("state", false)
            var value = audioFeatures.getAudioFeature(tagParameters.toString(), null)
            var result = AudioFeatures.TagParameters(value).get("noise_detection")
            HealthLog.logDebug(TAG, "qCOMValue====$result")
            if (result != null) {
                qCOMValue = result.toInt()
            }
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable(TAG, "qCOMValue", e)
        }
        return qCOMValue
    }

}
