/*
 * Lookup tables for the mark widget: mark indexes map to string resources, to raw animation
 * resources, and to Lottie KeyPaths that address layers inside those animations. The string table
 * keys run from 0 to 15, while getResourceId accepts 1 to 16. So key 0 gives mark_item_1 and index
 * 1 gives mark_anim_1. All tables are static and built when the class loads.
 */
package com.vivo.healthwidget.utils;

import android.util.SparseIntArray;

import com.airbnb.lottie.model.KeyPath;
import com.vivo.healthwidget.R;

public class MarkUtils {
    private static String tag="MarkUtils";

    // Mark type index -> resource id
    public static SparseIntArray resourceIds =new SparseIntArray();
    static {
        HealthLog.logDebug(tag, "initTypeArray");
        resourceIds.put(0, R.string.mark_item_1);
        resourceIds.put(1, R.string.mark_item_2);
        resourceIds.put(2, R.string.mark_item_3);
        resourceIds.put(3, R.string.mark_item_4);
        resourceIds.put(4, R.string.mark_item_5);
        resourceIds.put(5, R.string.mark_item_6);
        resourceIds.put(6, R.string.mark_item_7);
        resourceIds.put(7, R.string.mark_item_8);
        resourceIds.put(8, R.string.mark_item_9);
        resourceIds.put(9, R.string.mark_item_10);
        resourceIds.put(10, R.string.mark_item_11);
        resourceIds.put(11, R.string.mark_item_12);
        resourceIds.put(12, R.string.mark_item_13);
        resourceIds.put(13, R.string.mark_item_14);
        resourceIds.put(14, R.string.mark_item_15);
        resourceIds.put(15, R.string.mark_item_16);
    }
    /**
     * Returns -1 for any index outside 1 to 16, including 0.
     */
    public static  int getResourceId(int index){
        switch (index){
            case 1:
                return R.raw.mark_anim_1;
            case 2:
                return R.raw.mark_anim_2;
            case 3:
                return R.raw.mark_anim_3;
            case 4:
                return R.raw.mark_anim_4;
            case 5:
                return R.raw.mark_anim_5;
            case 6:
                return R.raw.mark_anim_6;
            case 7:
                return R.raw.mark_anim_7;
            case 8:
                return R.raw.mark_anim_8;
            case 9:
                return R.raw.mark_anim_9;
            case 10:
                return R.raw.mark_anim_10;
            case 11:
                return R.raw.mark_anim_11;
            case 12:
                return R.raw.mark_anim_12;
            case 13:
                return R.raw.mark_anim_13;
            case 14:
                return R.raw.mark_anim_14;
            case 15:
                return R.raw.mark_anim_15;
            case 16:
                return R.raw.mark_anim_16;
        }
        return -1;
    }

    /**
     * Each KeyPath lists layer and content names from outer to inner, and Lottie matches them
     * against names in the animation. They must match the animation files character for character,
     * spaces included.
     */
    private static KeyPath keyPath1 = new KeyPath("矩形备份 3", " 矩形备份 3","wlj");
    private static KeyPath keyPath2 = new KeyPath("刷牙-j 3", "矩形备份 3","矩形备份 3","wlj");
    private static KeyPath keyPath3 = new KeyPath("▽ 编组 6", "矩形备份 3","矩形备份 3","wlj");
    private static KeyPath keyPath4 = new KeyPath("矩形备份 3", "矩形备份 2","wlj");
    private static KeyPath keyPath18 = new KeyPath("矩形备份 2", "矩形备份 2","wlj");

    private static KeyPath keyPath5 = new KeyPath("▽ 1", "矩形备份 5","矩形备份 5","wlj");
    private static KeyPath keyPath6 = new KeyPath("矩形备份 5", "矩形备份 5","wlj");

    private static KeyPath keyPath7 =  new KeyPath("中心阴影", "中心阴影","wlj");
    private static KeyPath keyPath17 =  new KeyPath("外圈阴影","外圈阴影","wlj");

    /**
     * keyPath8 to keyPath16 hold the same names but are separate instances, each returned for its
     * own index.
     */
    private static KeyPath keyPath8 =  new KeyPath("矩形备份 3","矩形备份 3","wlj");
    private static KeyPath keyPath9 =  new KeyPath("矩形备份 3","矩形备份 3","wlj");
    private static KeyPath keyPath10 = new KeyPath("矩形备份 3","矩形备份 3","wlj");
    private static KeyPath keyPath11 = new KeyPath("矩形备份 3","矩形备份 3","wlj");
    private static KeyPath keyPath12 = new KeyPath("矩形备份 3","矩形备份 3","wlj");
    private static KeyPath keyPath13 = new KeyPath("矩形备份 3","矩形备份 3","wlj");
    private static KeyPath keyPath14 = new KeyPath("矩形备份 3","矩形备份 3","wlj");
    private static KeyPath keyPath15 = new KeyPath("矩形备份 3","矩形备份 3","wlj");
    private static KeyPath keyPath16 = new KeyPath("矩形备份 3","矩形备份 3","wlj");

    /**
     * Public, unlike the other paths, and also returned by getKeyPath(19).
     */
    public static KeyPath checkStrokeKeyPath = new KeyPath("路径 2","路径 2","对勾描边");

    /**
     * Indexes 1 to 16 return the matching numbered fields, 17 and 18 return keyPath17 and
     * keyPath18, and 19 returns the check-stroke path. Any other index gives null, so callers must
     * check the result before use.
     */
    public static  KeyPath getKeyPath(int index){
        switch (index){
            case 1:
                return keyPath1;
            case 2:
                return keyPath2;
            case 3:
                return keyPath3;
            case 4:
                return keyPath4;
            case 5:
                return keyPath5;
            case 6:
                return keyPath6;
            case 7:
                return keyPath7;
            case 8:
                return keyPath8;
            case 9:
                return keyPath9;
            case 10:
                return keyPath10;
            case 11:
                return keyPath11;
            case 12:
                return keyPath12;
            case 13:
                return keyPath13;
            case 14:
                return keyPath14;
            case 15:
                return keyPath15;
            case 16:
                return keyPath16;
            case 17:
                return keyPath17;
            case 18:
                return keyPath18;
            case 19:
                return checkStrokeKeyPath;
        }
        return null;
    }

}
