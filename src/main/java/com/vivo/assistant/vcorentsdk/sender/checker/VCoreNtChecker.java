/*
 * Decides whether a notification object may be sent, returning false with a debug log at the first
 * rule it breaks. Every object needs an action of 0 or 1 and a non-empty id and business key.
 * Action 1 stops there. Action 0 also needs a priority, timeout, locations, click intent, template
 * and template type, followed by content checks chosen by that type.
 */
package com.vivo.assistant.vcorentsdk.sender.checker;

import android.app.PendingIntent;
import android.text.TextUtils;

import com.vivo.assistant.vcorentsdk.entity.VCoreNtVTO;
import com.vivo.assistant.vcorentsdk.template.ContentTemp;
import com.vivo.assistant.vcorentsdk.template.ContentTemp01;
import com.vivo.assistant.vcorentsdk.template.ContentTemp02;
import com.vivo.assistant.vcorentsdk.template.ContentTemp03;
import com.vivo.vipc.internal.utils.LogUtils;

public class VCoreNtChecker {
    private static final String TAG = "VCoreNtChecker";

    public static boolean isValid(VCoreNtVTO vcoreNt) {
        LogUtils.d(TAG, "isVaid entity=" + vcoreNt);
        if (vcoreNt == null) {
            LogUtils.d(TAG, "entity is null.");
            return false;
        }

        // 动作只能是0或1
        int action = vcoreNt.getAction();
        // For example, the Builder default is never reached here, because action comes only from
        // the Builder constructor; a value of 2 or -1 fails.
        if (action != 0 && action != 1) {
            LogUtils.d(TAG, "entity action error.");
            return false;
        }

        // id
        String id = vcoreNt.getId();
        if (TextUtils.isEmpty(id)) {
            LogUtils.d(TAG, "entity id is empty.");
            return false;
        }

        String businessKey = vcoreNt.getBusinessKey();
        if (TextUtils.isEmpty(businessKey)) {
            LogUtils.d(TAG, "entity businessKey is empty.");
            return false;
        }

        // 动作为1时无需校验其余内容
        if (action == 1) {
            return true;
        }


        //校验优先级，优先级的范围是[1,6]
        int priority = vcoreNt.getPriority();
        // Both bounds are inclusive: 1 and 6 pass, while 0 and 7 fail.
        if (priority < 1 || priority > 6) {
            LogUtils.d(TAG, "entity priority error.");
            return false;
        }

        // 消失时间
        long timeout = vcoreNt.getTimeout();
        // Zero counts as invalid, so a Builder that never calls setTimeout fails here.
        if (timeout <= 0) {
            LogUtils.d(TAG, "entity timeout error.");
            return false;
        }


        // 通知展示位置
        int locations = vcoreNt.getLocations();
        // Only the sign is checked, so any positive value passes.
        if (locations <= 0) {
            LogUtils.d(TAG, "entity locations error.");
            return false;
        }

        // 点击事件
        PendingIntent clickResp = vcoreNt.getClickIntent();
        if (clickResp == null) {
            LogUtils.d(TAG, "entity clickResp is null.");
            return false;
        }

        ContentTemp contentTemp = vcoreNt.getContentTemp();
        if (contentTemp == null) {
            LogUtils.d(TAG, "entity contentTemp is null.");
            return false;
        }

        int tempType = vcoreNt.getTempType();
        // Every type except 1, 2 and 3 is rejected before the switch, so the switch needs no
        // default branch.
        if (tempType != 1 && tempType != 2 && tempType != 3) {
            LogUtils.d(TAG, "entity tempType error.");
            return false;
        }


        // 模板类型
        switch (vcoreNt.getTempType()) {
            case 1:
                // Type 1 requires non-empty content and a non-null image.
                if (contentTemp instanceof ContentTemp01) {
                    ContentTemp01 temp01 = (ContentTemp01) contentTemp;
                    if (TextUtils.isEmpty(temp01.getContent())) {
                        LogUtils.d(TAG, "temp01 content is empty.");
                        return false;
                    }
                    if (temp01.getImage() == null) {
                        LogUtils.d(TAG, "temp01 rightIcon is null.");
                        return false;
                    }
                }
                break;

            case 2:

                // Type 2 requires only non-empty content.
                if (contentTemp instanceof ContentTemp02) {
                    ContentTemp02 temp02 = (ContentTemp02) contentTemp;
                    if (TextUtils.isEmpty(temp02.getContent())) {
                        LogUtils.d(TAG, "temp02 content is empty.");
                        return false;
                    }
                }
                break;

            case 3:
                // Type 3 checks the icon, then the content, then the action text, so the log names
                // the first one missing.
                if (contentTemp instanceof ContentTemp03) {
                    ContentTemp03 temp03 = (ContentTemp03) contentTemp;
                    if (temp03.getIcon() == null) {
                        LogUtils.d(TAG, "temp03 icon is null.");
                        return false;
                    }

                    if (TextUtils.isEmpty(temp03.getContent())) {
                        LogUtils.d(TAG, "temp03 content is empty.");
                        return false;
                    }

                    if (TextUtils.isEmpty(temp03.getActionText())) {
                        LogUtils.d(TAG, "temp03 rightBottomMsg is empty.");
                        return false;
                    }
                }
                break;
        }
        return true;
    }
}
