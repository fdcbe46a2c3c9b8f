/*
 * Builds typefaces from two system font files, using variation settings for weight and width, and
 * caches each result by path plus settings. getVariableTypeface turns a weight and width into a
 * settings string, getTypefaceBySettings picks the file, createTypeface builds or reuses the
 * typeface, and the TextView helpers apply it.
 */
package com.vivo.healthwidget.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.util.HashMap;

public class HanYiVarFontUtils {
    /**
     * Static and never cleared. Only successful builds are stored, so a path that fails is tried
     * again on every call.
     */
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();
    public static Typeface getTypeface(int weight) {
        return getVariableTypeface(weight, 0);
    }

    public static Typeface getVariableTypeface(int weight, int width) {
        // When both values are zero, the second font file is used with no settings.
        if(weight==0&&width==0){
            return getTypefaceBySettings("");
        }
        if (width == 0) {
            // Weight is scaled by 10 and width by 100. For example, weight 50 and width 0 give
            // "'wght' 500"; weight 50 and width 1 give "'wght' 500,'wdth' 100".
            return getTypefaceBySettings("'wght' " + (weight * 10));
        } else if (weight == 0) {
            return getTypefaceBySettings("'wdth' " + (width * 100));
        } else {
            return getTypefaceBySettings("'wght' " + (weight * 10) + ",'wdth' " + (width * 100));
        }
    }

    public static Typeface getTypefaceBySettings(String variationSettings) {
        if (variationSettings.isEmpty())
            return createTypeface(font_file_path2, "");
        else
            return createTypeface(font_file_path, variationSettings);
    }

    // Typefaces are cached by font path plus variation settings
    public static Typeface createTypeface(String fontFilePath, String settings) {
        String key = fontFilePath + settings;
        if (typefaceCache.containsKey(key)) {
            return typefaceCache.get(key);
        }
        try {
            Typeface typeface;
            // Below Android O the settings are ignored and the file is loaded as is, though the
            // cache key still includes them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!settings.isEmpty())
                    typeface = new Typeface.Builder(fontFilePath).setFontVariationSettings(settings).build();
                else
                    typeface = new Typeface.Builder(fontFilePath).build();
            } else {
                typeface = Typeface.createFromFile(fontFilePath);
            }
            typefaceCache.put(key, typeface);
            return typeface;
        } catch (Exception e) {
            HealthLog.logDebug("HanYiVarFontUtils", "getTypeface exception: " + e.getMessage());
        }
        // Returns null on failure; applyVariableTypeface then leaves the TextView's current
        // typeface in place.
        return null;
    }

    public static final void setTypeface(TextView typefaceView, int weight) {
        applyVariableTypeface(typefaceView, weight, 0);
    }

    public static final void applyVariableTypeface(TextView typefaceView, int weight, int width) {
        if (null == typefaceView) return;
        Typeface typeface = HanYiVarFontUtils.getVariableTypeface(weight, width);
        if (null != typeface) typefaceView.setTypeface(typeface);
    }

    private static final String font_file_path = "system/fonts/DroidSansFallbackMonster.ttf";
    private static final String font_file_path2 = "system/fonts/HYLiLiangHeiJ.ttf";
}
