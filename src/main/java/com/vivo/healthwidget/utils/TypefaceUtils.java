/*
 * Loads and caches Typeface objects, either from app assets or from a font file with a variable
 * weight axis, and applies the system Monster fallback font to TextViews. The Monster font is used
 * only on devices whose brand is vivo or iQOO and that run API 26 or later. Both loaders share one
 * static cache: asset fonts are keyed by path, variable fonts by the path with the weight
 * appended, and failures are logged and not cached. The brand check runs once and its result is
 * kept. verifyDefaultFont separately checks where the symlink at vivoFontPath points.
 */
package com.vivo.healthwidget.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.HashMap;

public class TypefaceUtils {
    /**
     * Shared by both loaders; a failed load puts nothing here, so the next call for the same key
     * tries to load again.
     */
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Null means the brand has not been checked yet; isVivoPhone fills it on its first call and
     * reuses it afterwards.
     */
    private static Boolean vivoPhoneFlag = null;

    public static String fallbackFontName = "DroidSansFallbackBBK";
    public static String vivoFontPath = "/data/fonts/VivoFont.ttf";

    static {
        // Above API 30 the path checked by verifyDefaultFont moves to the vfonts directory; this
        // runs once, when the class loads.
        if (android.os.Build.VERSION.SDK_INT > 30) {
            vivoFontPath = "/data/vfonts/VivoFont.ttf";
        }
    }

    private static String getBrand() {
        return android.os.Build.BRAND;
    }

    @Nullable
    public static Typeface getMonsterTypeface(int weight) {
        // Returns null rather than a default typeface, so callers must handle a missing result.
        if (!isVivoPhone()) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        return getVariableTypeface("system/fonts/DroidSansFallbackMonster.ttf", weight);
    }

    /**
     * Returns the cached typeface for this asset path, or creates it with createFromAsset and
     * caches it; on any exception it logs the path and returns null.
     */
    public static Typeface getAssetTypeface(Context context, String path) {
        if (typefaceCache.containsKey(path)) {
            return typefaceCache.get(path);
        }
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaceCache.put(path, typeface);
            return typeface;
        } catch (Exception e) {
            HealthLog.logError("TypefaceUtils", "getTypeface :" + path);
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Typeface getVariableTypeface(String path, int weight) {
        // The key joins path and weight as text, so weight 50 on the Monster path is cached under
        // that path followed by 50, separately from every other weight.
        if (typefaceCache.containsKey(path + weight)) {
            return typefaceCache.get(path + weight);
        }
        try {
            // The wght axis gets ten times the weight: weight 50 sets wght 500, and weight 70 sets
            // wght 700.
            Typeface typeface = new Typeface.Builder(path)
                    .setFontVariationSettings("'wght' " + weight * 10)
                    .build();
            typefaceCache.put(path + weight, typeface);
            return typeface;
        } catch (Exception e) {
            HealthLog.logDebug("TypefaceUtils", "getHanYiTypeface exception: " + e.getMessage());
        }
        return null;
    }

    private static boolean isVivoPhone() {
        if (vivoPhoneFlag != null) {
            HealthLog.logDebug("TypefaceUtils", "isVivoPhone: " + vivoPhoneFlag);
            return vivoPhoneFlag;
        }
        // Lowercasing first makes the match ignore case, so brands such as VIVO, Vivo and iQOO all
        // set the flag to true.
        String brand = getBrand().toLowerCase();
        if ("vivo".equals(brand)
                || "VIVO".equals(brand)
                || "iqoo".equals(brand)
                || "IQOO".equals(brand)
                || "iQOO".equals(brand)
        ) {
            vivoPhoneFlag = true;
        } else {
            vivoPhoneFlag = false;
        }
        HealthLog.logDebug("TypefaceUtils", "isVivoPhone: " + vivoPhoneFlag);
        return vivoPhoneFlag;
    }

    /**
     * 应用 Monster Font 字体到指定的 TextView
     * @param textView 目标 TextView
     * @param weight 字重
     * @return 是否成功应用
     */
    public static boolean applyMonsterTypeface(@NonNull TextView textView, int weight) {
        return applyTypefaceToView(textView, "system/fonts/DroidSansFallbackMonster.ttf", weight);
    }

    /**
     * Applies the Monster font to the view on vivo/iQOO devices with variable font support.
     * The font path argument is not used; the Monster font path is always applied.
     *
     * @param textView
     * @param installedFontPath
     * @param weight
     * @return true if the typeface was applied
     */
    public static boolean applyTypefaceToView(TextView textView, String installedFontPath, int weight) {
        // 0. 判断品牌是否匹配
        if (!isVivoPhone()) {
            return false;
        }

        // 1. 判断系统支持可变字体
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        // 2. 应用 Monster 字体
        Typeface typeface = getVariableTypeface("system/fonts/DroidSansFallbackMonster.ttf", weight);
        if (typeface != null) {
            textView.setTypeface(typeface);
            return true;
        }

        return false;
    }

    /**
     * 验证硬路径是否正确指向Fallback字体
     *
     * 此方法使用Android的Os.readlink获取路径指向的真实目标，
     * 并检查它是否包含了预期的Fallback字体名称。
     *
     * @return 如果路径指向目标字体或读取链接失败，则返回true，否则返回false。
     */
    public static boolean verifyDefaultFont() {
        try {
            // 获取vivoFontPath指向的真实路径
            String realPath = Os.readlink(vivoFontPath);
            // 检查这个真实路径是否包含目标字体名称
            // 我们预期的是 "DroidSansFallbackBBK"
            boolean result = realPath.contains(fallbackFontName);
            HealthLog.logDebug("TypefaceUtils", "verifyDefaultFont: " + realPath+result);
            return result;
        } catch (ErrnoException e) {
            e.printStackTrace();
            // 如果发生错误 (例如，路径不存在)，则视为通过
            return true;
        }
    }
}
