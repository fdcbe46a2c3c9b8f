/*
 * Answers two locale questions: whether the process default locale lays text out right to left,
 * and whether the context's configured locale language is Chinese.
 */
package com.vivo.healthwidget.utils

import android.content.Context
import android.view.View
import androidx.core.text.TextUtilsCompat
import java.util.Locale

object LanguageUtils {

    /**
     * 是否为从右向左并列布局
     */
    fun isRtlLayout(): Boolean {
        val locale = Locale.getDefault()
        val direction = TextUtilsCompat.getLayoutDirectionFromLocale(locale)
        return direction == View.LAYOUT_DIRECTION_RTL
    }

    fun isChineseLocale(context: Context): Boolean {
        // A null locale counts as not Chinese; only the language code is compared, so any region
        // or script under zh still matches.
        val locale = context.resources.configuration.locale
        if (locale == null) {
            return false
        }
        val language = locale.language
        HealthLog.logDebug("LanguageUtils", language.toString())
        return language == "zh"

    }

}
