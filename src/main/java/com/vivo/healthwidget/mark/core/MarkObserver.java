/*
 * Watches four content URIs and forwards each change to the matching MarkListener callback. Mark
 * records, mark sort order and mark targets come from one provider and skin settings from another.
 * Each URI has its own ContentObserver and registered flag: register methods set the flag before
 * registering and clear it if registration throws, and unregister methods return early when the
 * flag is clear. registerAllListeners and unregisterAllListeners cover only data, sort and target,
 * so the skin observer must be handled through its own methods.
 */
package com.vivo.healthwidget.mark.core;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.vivo.healthwidget.utils.HealthLog;

public class MarkObserver {
    /**
     * May be null; every onChange checks it before calling.
     */
    private MarkListener listener;

    /**
     * These flags stop a second registration of the same observer and skip unregistering one that
     * was never registered.
     */
    private boolean dataRegistered;
    private boolean sortRegistered;
    private boolean targetRegistered;
    private boolean skinRegistered;

    public MarkObserver(MarkListener listener) {
        this.listener = listener;
    }

    /**
     * new Handler() binds to the looper of the thread that builds this object, so onChange runs on
     * that thread; building it on a thread without a looper throws.
     */
    private ContentObserver dataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (listener!=null){
                listener.observerRefresh();
            }
        }
    };
    private ContentObserver sortObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (listener!=null){
                listener.observerSortRefresh();
            }
        }
    };

    private ContentObserver targetObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (listener!=null){
                listener.observerTargetRefresh();
            }
        }
    };

    private ContentObserver skinObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (listener!=null){
                listener.observerSkinRefresh();
            }
        }
    };

    /**
     * Registers only observers not already flagged, so repeated calls add no duplicates; the skin
     * observer is not included here.
     */
    public void registerAllListeners(Context context){
        if (!dataRegistered) {
            HealthLog.logDebug("MarkObserverUtil","监听：打卡重新监听");
            registerDataObserver(context);
        }
        if (!sortRegistered) {
            HealthLog.logDebug("MarkObserverUtil","监听：顺序重新监听");
            registerSortObserver(context);
        }
        if (!targetRegistered) {
            HealthLog.logDebug("MarkObserverUtil","监听：目标重新监听");
            registerTargetObserver(context);
        }
    }

    public void registerDataObserver(Context context) {
        try{
            // The flag is set before registering so that an exception can reset it below, leaving
            // a later registerAllListeners call free to retry.
            dataRegistered = true;
            HealthLog.logDebug("MarkObserverUtil","registerDataListener");
            Uri markUri = Uri.parse("content://com.vivo.health.widget.provider/mark_record");
            // notifyForDescendants is false, so only changes notified on exactly this URI fire the
            // observer, not ones on child paths beneath it.
            context.getContentResolver().registerContentObserver(markUri, false, dataObserver);
        }catch (Exception e){
            dataRegistered = false;
            HealthLog.logError("MarkObserverUtil","registerDataListener: e=" + e.getMessage());
        }
    }

    public void registerSkinObserver(Context context) {
        try{
            // Uses the same flag pattern on a separate provider, and is reached only by calling it
            // directly.
            skinRegistered = true;
            HealthLog.logDebug("MarkObserverUtil","registerHealthSkinListener");
            Uri markUri = Uri.parse("content://com.vivo.health.skin_peeper.provider/skinpeeler");
            context.getContentResolver().registerContentObserver(markUri, false, skinObserver);
        }catch (Exception e){
            skinRegistered = false;
            HealthLog.logError("MarkObserverUtil","registerHealthSkinListener: e=" + e.getMessage());
        }
    }

    public void registerSortObserver(Context context) {
        try{
            sortRegistered = true;
            HealthLog.logDebug("MarkObserverUtil","registerSortListener");
            Uri markUri = Uri.parse("content://com.vivo.health.widget.provider/mark_sort");
            context.getContentResolver().registerContentObserver(markUri, false, sortObserver);
        }catch (Exception e){
            sortRegistered = false;
            HealthLog.logError("MarkObserverUtil","registerSortListener: e=" + e.getMessage());
        }
    }

    public void registerTargetObserver(Context context) {
        try{
            targetRegistered = true;
            HealthLog.logDebug("MarkObserverUtil","registerTargetListener");
            Uri markUri = Uri.parse("content://com.vivo.health.widget.provider/mark_target");
            context.getContentResolver().registerContentObserver(markUri, false, targetObserver);
        }catch (Exception e){
            targetRegistered = false;
            HealthLog.logError("MarkObserverUtil","registerTargetListener: e=" + e.getMessage());
        }
    }

    public void unregisterDataObserver(Context context){
        HealthLog.logDebug("MarkObserverUtil","unRegisterDataListen,1");
        if (!dataRegistered) {
            return;
        }
        HealthLog.logDebug("MarkObserverUtil","unRegisterDataListen,2");
        // The flag is cleared before unregistering, so a failed unregister is only logged and is
        // not tried again.
        dataRegistered = false;

        try {
            if (dataObserver!=null) {
                context.getContentResolver().unregisterContentObserver(dataObserver);
            }
        }catch (Exception e){
            HealthLog.logDebug("MarkObserverUtil","unRegisterDataListen:" + e.getMessage());
        }
    }

    public void unregisterSkinObserver(Context context){
        HealthLog.logDebug("MarkObserverUtil","unRegisterHealthSkinListen,1");
        if (!skinRegistered) {
            return;
        }
        HealthLog.logDebug("MarkObserverUtil","unRegisterHealthSkinListen,2");
        skinRegistered = false;

        try{
            if (skinObserver!=null) {
                context.getContentResolver().unregisterContentObserver(skinObserver);
            }
        }catch (Exception e){
            HealthLog.logDebug("MarkObserverUtil","unRegisterHealthSkinListen:" + e.getMessage());
        }
    }

    public void unregisterTargetObserver(Context context){
        HealthLog.logDebug("MarkObserverUtil","unRegisterHealthTargetListen,1");
        if (!targetRegistered) {
            return;
        }
        HealthLog.logDebug("MarkObserverUtil","unRegisterHealthTargetListen,2");
        targetRegistered = false;

        try{
            if (targetObserver!=null) {
                context.getContentResolver().unregisterContentObserver(targetObserver);
            }
        }catch (Exception e){
            HealthLog.logDebug("MarkObserverUtil","unRegisterHealthTargetListen:" + e.getMessage());
        }
    }

    public void unregisterSortObserver(Context context){
        HealthLog.logDebug("MarkObserverUtil","unRegisterSortListen,1");
        if (!sortRegistered) {
            return;
        }
        HealthLog.logDebug("MarkObserverUtil","unRegisterSortListen,2");
        sortRegistered = false;

        try{
            if (sortObserver!=null) {
                context.getContentResolver().unregisterContentObserver(sortObserver);
            }
        }catch (Exception e){
            HealthLog.logDebug("MarkObserverUtil","unRegisterSortListen:" + e.getMessage());
        }
    }

    /**
     * Mirrors registerAllListeners by releasing data, sort and target only; the skin observer
     * needs unregisterSkinObserver. Each unregister method repeats these flag checks.
     */
    public void unregisterAllListeners(Context context){
        if (dataRegistered) {
            HealthLog.logDebug("MarkObserverUtil","监听：取消打卡监听");
            unregisterDataObserver(context);
        }
        if (sortRegistered) {
            HealthLog.logDebug("MarkObserverUtil","监听：取消顺序监听");
            unregisterSortObserver(context);
        }
        if (targetRegistered) {
            HealthLog.logDebug("MarkObserverUtil","监听：取消目标监听");
            unregisterTargetObserver(context);
        }
    }
}
