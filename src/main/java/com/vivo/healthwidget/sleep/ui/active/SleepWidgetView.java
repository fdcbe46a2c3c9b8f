/*
 * Custom RecyclerView that a widget host inflates through RemoteViews. Each instance builds its
 * own SleepWidgetController in the constructor and forwards attach, detach, active and inactive
 * events to it. Methods marked @RemotableViewMethod are the entry points a RemoteViews update can
 * call by name, and each passes its argument to the controller. Two single-slot callbacks let
 * outside code hear the page jumps and colour-mode changes the controller reports back.
 */
package com.vivo.healthwidget.sleep.ui.active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.common.widget.BBKAnimWidgetBase;
import com.vivo.healthwidget.utils.HealthLog;

/**
 * 睡眠卡片首页
 */
@RemoteViews.RemoteView
public class SleepWidgetView extends RecyclerView implements BBKAnimWidgetBase {
    private final String TAG = "SleepWidgetView";

    private Context mContext;

    /**
     * Set in init, so it exists before any lifecycle call reaches the view.
     */
    private SleepWidgetController mController;
    /**
     * Each slot holds one callback. Registering replaces the previous one, and null disables it.
     */
    PageSelectedCallback mOnPageSelectedCallback;
    SimpleModeChangedCallback mOnSimpleModeChangedCallback;

    public SleepWidgetView(@NonNull Context context) {
        this(context, null);
    }

    public SleepWidgetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepWidgetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The controller's initView runs here, so the initial state is chosen during view
     * construction, before addStateChangeCallback can add listeners.
     */
    private void init(Context context) {
        HealthLog.logInfo(TAG, "--SleepWidgetView Init---");
        mContext = context;
        // 初始化控制器
        mController = new SleepWidgetController(context,this);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void addStateChangeCallback(SleepStateListener listener) {
        mController.addStateListener(listener);
    }

    @RemotableViewMethod
    public void changeToMonitorResult(boolean isActivityStart) {
        mController.changeToResult(isActivityStart);
    }

    public String getWidgetDeepShortcutsData() {
        HealthLog.logInfo(TAG, "getWidgetDeepShortcutsData----------");
        return mController.buildDeepShortcuts();
    }

    /**
     * The controller calls this only when it jumps to a page without smooth scrolling.
     */
    public void notifyPageSelected(int position) {
        if(mOnPageSelectedCallback != null) {
            mOnPageSelectedCallback.onPageSelected(position);
        }
    }

    public void onActive(int motion, int direction) {
        HealthLog.logInfo(TAG, "onActive------motion: " + motion + ", direction: " + direction);

        mController.onWidgetActive();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        HealthLog.logInfo(TAG, "SleepWidgetView  onAttachedToWindow--------" + toString());

        mController.onWidgetAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        HealthLog.logInfo(TAG, "SleepWidgetView  onDetachedFromWindow--------" + toString());
        mController.onWidgetDetached();
    }

    public void onInactive(int motion) {
        HealthLog.logInfo(TAG,"onInactive------motion: " + motion);
        mController.onWidgetInactive();
    }

    /**
     * The controller calls this on the main thread after the adapter's colours are refreshed.
     */
    void onSimpleModeChanged() {
        if(mOnSimpleModeChangedCallback != null) {
            mOnSimpleModeChangedCallback.onSimpleModeChanged();
        }
    }

    @RemotableViewMethod
    public void refreshMonitoring(Bundle bundle) {
        mController.refreshMonitoring(bundle);
    }

    @RemotableViewMethod
    public void refreshResult(boolean cleanCall) {
        mController.refreshResult();
    }


    public void registerOnPageSelectedCallback(PageSelectedCallback callback) {
        mOnPageSelectedCallback = callback;
    }

    public void registerOnSimpleModeChangedCallback(SimpleModeChangedCallback callback) {
        mOnSimpleModeChangedCallback = callback;
    }


    @RemotableViewMethod
    public void setWidgetInfo(Bundle info) {
        mController.applyWidgetInfo(info);
    }

    @RemotableViewMethod
    public void startActivity(Intent intent) {
        mController.handleStartActivity(intent);
    }

    @RemotableViewMethod
    public void startMonitor(long startTime) {
        mController.startMonitoring(startTime);
    }

    @RemotableViewMethod
    public void updateInvokeEmptyMethod(boolean force) {
        HealthLog.logInfo(TAG, "start activity, invoke empty method");
    }


    public interface PageSelectedCallback{
        void onPageSelected(int position);
    }
    public interface SimpleModeChangedCallback {
        void onSimpleModeChanged();
    }
}
