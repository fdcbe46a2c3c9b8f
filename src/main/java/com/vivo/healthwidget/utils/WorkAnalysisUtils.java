/*
 * Builds event parameter maps for the health widget's mark and card screens and sends each one
 * through EventUtils.reportEvent under a fixed event id. Most methods add a from value based on
 * the package the widget runs in: 2 for the health app and 1 otherwise, with a null package
 * treated as the launcher. The mark-list methods turn the first four HealthMarkBean entries into a
 * comma-joined list of names. They do this by indexing MarkUtils.resourceIds with markType minus
 * one.
 */
package com.vivo.healthwidget.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.healthwidget.mark.markbean.HealthMarkBean;

import java.util.HashMap;
import java.util.List;

public final class WorkAnalysisUtils {
    /*
    * 标记页结果上报
    * */
    public static void reportCardResult(Context context, String type, String state,String runInPackage) {
        HealthLog.logDebug("WorkAnalysisUtils", "addWidgetResult,card_type = "+ type + ",result =" + state + ",runInPackage =" + runInPackage);
        HashMap<String, String> map = new HashMap<>();
        map.put("card_type", type);
        map.put("result", state);
        // Only the exact value com.vivo.health gives "2".
        String runInPackageNew = runInPackage == null ? "com.bbk.launcher2" : runInPackage;
        if ("com.vivo.health".equals(runInPackageNew)) {
            map.put("from", "2");
        }else {
            map.put("from", "1");
        }
        EventUtils.reportEvent(context, "A706|10007", map);
    }

    /**
     * With exactly four entries, the event is sent only if every entry has reached its target
     * count, and it then carries their names. A null list, an empty list or any other size sends
     * the event without a name.
     */
    public static void reportMarkDoneAll(Context context, List<HealthMarkBean> markBeanList,String runInPackage) {
        HashMap<String, String> map = new HashMap<>();
        if (markBeanList != null && !markBeanList.isEmpty() && markBeanList.size() == 4) {
            if (markBeanList.get(0).getCurrentTimes() != markBeanList.get(0).getTargetTimes()) {
                return;
            }
            if (markBeanList.get(1).getCurrentTimes() != markBeanList.get(1).getTargetTimes()) {
                return;
            }
            if (markBeanList.get(2).getCurrentTimes() != markBeanList.get(2).getTargetTimes()) {
                return;
            }
            if (markBeanList.get(3).getCurrentTimes() != markBeanList.get(3).getTargetTimes()) {
                return;
            }
            // markType is one-based: type 1 reads resourceIds index 0, and type 4 reads index 3.
            String names = context.getString(MarkUtils.resourceIds.get(markBeanList.get(0).getMarkType() - 1)) +
                    ","
                    + context.getString(MarkUtils.resourceIds.get(markBeanList.get(1).getMarkType() - 1)) +
                    ","
                    + context.getString(MarkUtils.resourceIds.get(markBeanList.get(2).getMarkType() - 1)) +
                    ","
                    + context.getString(MarkUtils.resourceIds.get(markBeanList.get(3).getMarkType() - 1));
            HealthLog.logDebug("WorkAnalysisUtils", "doMarkDoneAll,n =" + names);
            map.put("name", names);
        }
        // This line is reached whenever the size test fails or all four targets are met, so the
        // from value is always present in the sent map.
        String runInPackageNew = runInPackage == null ? "com.bbk.launcher2" : runInPackage;
        if ("com.vivo.health".equals(runInPackageNew)) {
            map.put("from", "2");
        }else {
            map.put("from", "1");
        }
        HealthLog.logDebug("WorkAnalysisUtils", "doMarkDoneAll,VCODE_DOMARK_ALL");
        EventUtils.reportEvent(context, "A706|10008", map);
    }

    /**
     * The remaining strings are stored as given under name, result and reason, next to the from
     * value mapped from the run package.
     */
    public static void reportRevoke(Context context, boolean isRevoke, String type, String result, String reason,String runInPackage) {
        HealthLog.logDebug("WorkAnalysisUtils", "isRevoke = " + isRevoke + ",name=" + type + ",result" + result+",runInPackage="+runInPackage);
        HashMap<String, String> map = new HashMap<>();
        if (isRevoke) {
            map.put("type", "2");//1:点击标记；2：撤销标记
        } else {
            map.put("type", "1");
        }
        map.put("name", type);
        map.put("result", result);
        map.put("reason", reason);
        String runInPackageNew = runInPackage == null ? "com.bbk.launcher2" : runInPackage;
        if ("com.vivo.health".equals(runInPackageNew)) {
            map.put("from", "2");
        }else {
            map.put("from", "1");
        }
        EventUtils.reportEvent(context, "A706|10003", map);
    }

    public static void reportCardState(Context context, String fromPage, String sceneCode, List<HealthMarkBean> healthMarkBeanList,String runInPackage) {
        HashMap<String, String> map = new HashMap<>();
        map.put("card_type", fromPage);
        // sceneCode must not be null, because equals is called on it; an empty string leaves out
        // the state key.
        if (!sceneCode.equals("")) {
            map.put("state", sceneCode);
        }
        String runInPackageNew = runInPackage == null ? "com.bbk.launcher2" : runInPackage;
        if ("com.vivo.health".equals(runInPackageNew)) {
            map.put("from", "2");
        }else {
            map.put("from", "1");
        }
        // A null, empty or shorter list sends the event with only card type, state and from. A
        // longer list uses just its first four entries.
        if (healthMarkBeanList == null || healthMarkBeanList.isEmpty() || healthMarkBeanList.size() < 4) {
            EventUtils.reportEvent(context, "A706|10002", map);
            return;
        }
        String names = context.getString(MarkUtils.resourceIds.get(healthMarkBeanList.get(0).getMarkType() - 1)) +
                ","
                + context.getString(MarkUtils.resourceIds.get(healthMarkBeanList.get(1).getMarkType() - 1)) +
                ","
                + context.getString(MarkUtils.resourceIds.get(healthMarkBeanList.get(2).getMarkType() - 1)) +
                ","
                + context.getString(MarkUtils.resourceIds.get(healthMarkBeanList.get(3).getMarkType() - 1));
        map.put("name", names);
        HealthLog.logDebug("WorkAnalysisUtils", "n = " + names);
        EventUtils.reportEvent(context, "A706|10002", map);
    }

    /**
     * Sends the same event id as reportCardState, but always includes state and never a list of
     * names.
     */
    public static void reportCardStatus(Context context, String content, String sceneCode,String runInPackage) {
        HashMap<String, String> map = new HashMap<>();
        map.put("card_type", content);
        map.put("state", sceneCode);
        String runInPackageNew = runInPackage == null ? "com.bbk.launcher2" : runInPackage;
        if ("com.vivo.health".equals(runInPackageNew)) {
            map.put("from", "2");
        }else {
            map.put("from", "1");
        }
        EventUtils.reportEvent(context, "A706|10002", map);
    }

    /**
     * This event carries the page the user came from under from_page and the scene code under
     * type.
     */
    public static void reportFromPage(Context context, String content, String sceneCode, String runInPackage) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from_page", content);
        map.put("type", sceneCode);
        String runInPackageNew = runInPackage == null ? "com.bbk.launcher2" : runInPackage;
        if ("com.vivo.health".equals(runInPackageNew)) {
            map.put("from", "2");
        }else {
            map.put("from", "1");
        }
        EventUtils.reportEvent(context, "A706|10006", map);
    }

    /**
     * Here from comes from the caller rather than from the run package, and it is left out when
     * null or empty. The page goes under type and the duration string under dur.
     */
    public static void reportDuration(Context context, String from_page, String duration, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", from_page);
        map.put("dur", duration);
        if (!TextUtils.isEmpty(type)) {
            map.put("from", type);
        }
        EventUtils.reportEvent(context, "A706|10011", map);
    }

    /**
     * Passes type straight through as from, with no package mapping.
     */
    public static void reportSource(Context context, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", type);
        EventUtils.reportEvent(context, "A706|10012", map);
    }

    public static void reportClick(Context context, String page, String click,String runInPackage) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", page);
        map.put("click_type", click);
        String runInPackageNew = runInPackage == null ? "com.bbk.launcher2" : runInPackage;
        if ("com.vivo.health".equals(runInPackageNew)) {
            map.put("from", "2");
        }else {
            map.put("from", "1");
        }
        EventUtils.reportEvent(context, "A706|10005", map);
    }

    /**
     * Same shape as reportSource, but sent under a different event id.
     */
    public static void reportEntry(Context context, String entrySource) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", entrySource);
        EventUtils.reportEvent(context, "A706|10010", map);
    }

    public static void reportStatus(Context context, String strStatus,String runInPackage) {
        HashMap<String, String> map = new HashMap<>();
        map.put("status", strStatus);
        String runInPackageNew = runInPackage == null ? "com.bbk.launcher2" : runInPackage;
        if ("com.vivo.health".equals(runInPackageNew)) {
            map.put("from", "2");
        }else {
            map.put("from", "1");
        }
        EventUtils.reportEvent(context, "A706|10009", map);
    }
}
