/*
 * Drives a paged RecyclerView sleep card through four states: start, light-sleep monitoring,
 * result and not-installed. The current state is kept in currentState and pushed to every
 * registered SleepStateListener, with the adapter registered first. Lifecycle and remote calls
 * arrive from SleepWidgetView and ask a monitor service for fresh data. The latest sleep record is
 * queried on an IO thread, applied on the main thread, and the list scrolls to the page that
 * matches the state. While monitoring, one delayed main-looper message re-requests data after a
 * minute and falls back to the result state if that request fails.
 */
package com.vivo.healthwidget.sleep.ui.active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.noise.logic.WidgetSimpleModeHelper;
import com.vivo.healthwidget.sleep.bean.SleepDailyPartBean;
import com.vivo.healthwidget.sleep.model.SleepBeanModel;
import com.vivo.healthwidget.sleep.ui.adapter.SleepRecyclerViewAdapter;
import com.vivo.healthwidget.sleep.ui.adapter.ItemClickListener;
import com.vivo.healthwidget.sleep.ui.widget.ColorPanelHelper;
import com.vivo.healthwidget.sleep.ui.widget.result.SleepChartView;
import com.vivo.healthwidget.sleep.ui.widget.result.SleepColumnFactory;
import com.vivo.healthwidget.sleep.utils.AppWidgetSlideUtils;
import com.vivo.healthwidget.sleep.utils.IntentHelper;
import com.vivo.healthwidget.sleep.utils.ScrollLinearLayoutManager;
import com.vivo.healthwidget.utils.AppUtil;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.ProcessUtil;
import com.vivo.healthwidget.utils.WorkAnalysisUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepWidgetController extends RecyclerView.OnScrollListener
        implements RecyclerView.OnItemTouchListener, ItemClickListener, SleepStateListener {

    private static final String TAG = "SleepWidgetController";

    /**
     * widget process status
     */
    private static final int CHANGE_TO_NONE = -100;

    /**
     * State codes are only compared for equality. CHANGE_TO_NONE holds until initView picks the
     * first state, so that first transition is never skipped as a repeat.
     */
    private static final int CHANGE_TO_RESULT = 0;

    private static final int CHANGE_TO_START = 1;

    private static final int CHANGE_TO_MONITORING = 2;

    // 健康应用未安装态
    private static final int CHANGE_TO_UNINSTALL = -1;

    /**
     * handler消息处理
     */
    private static final int MSG_SEND_REFRESH_DATA = 1002;

    /**
     * Delay of the monitoring timeout: 60 × 1000 ms, one minute.
     */
    private static final int REFRESH_DATA_TIME = 60 * 1000;

    /**
     * volatile because getLatestSleepBean reads it for logging on an IO thread while the main
     * thread writes it.
     */
    private volatile int currentState = CHANGE_TO_NONE;

    private final SleepWidgetView sleepView;

    private final Context context;

    /**
     * Both the page content and a state listener. Its start and end times are the span passed to
     * the stop-monitor activity.
     */
    private SleepRecyclerViewAdapter adapter;

    private ScrollLinearLayoutManager layoutManager;

    /**
     * Created last in initView; neither initial transition touches it.
     */
    private RefreshHandler refreshHandler;

    /**
     * Set only while a timeout message is pending. It is cleared by cancelRefreshTimeout and when
     * the message fires.
     */
    private boolean refreshScheduled = false;

    /**
     * Listeners run in insertion order. The adapter is added first in initView, so it updates
     * before any listener added later through addStateListener.
     */
    private List<SleepStateListener> stateListeners;

    /**
     * Distance in pixels a move must cover before onInterceptTouchEvent treats it as a vertical
     * slide; read from ViewConfiguration in initView.
     */
    private int touchSlop = 0;

    /**
     * Y position of the last ACTION_DOWN, the origin for every following move delta.
     */
    private float touchStartY = 0;

    /**
     * Filled by applyWidgetInfo, or filled from the process name by onItemClick when empty. It is
     * also sent as the shortcut value.
     */
    private String runPackageName;

    /**
     * Stays 0 until applyWidgetInfo sets it. Passed to the slide interception and used as the
     * shortcut id.
     */
    private int widgetId;

    /**
     * Holds at most one result query. disposeQuery cancels it before a new query or any step that
     * must not be overridden by its late result.
     */
    private Disposable queryDisposable;

    /**
     * True between onWidgetActive and onWidgetInactive; the card-status reports in the transitions
     * fire only while it is set.
     */
    private boolean active = false;

    /**
     * Key, as year-month-day with Calendar's zero-based month, of the day on which isNewPm6Day
     * last returned true; empty until then.
     */
    private String todayPm6DateKey = "";

    private WidgetSimpleModeHelper simpleModeHelper;

    /**
     * Created lazily by getLatestSleepBean on the IO thread.
     */
    private SleepBeanModel sleepModel;

    /**
     * Runs the monitoring timeout on the main looper. Holding the controller weakly means a
     * pending delayed message does not keep the controller reachable.
     */
    private static class RefreshHandler extends Handler {

        private WeakReference<SleepWidgetController> controllerRef;

        public RefreshHandler (SleepWidgetController controller) {
            super(Looper.getMainLooper());

            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            HealthLog.logDebug(TAG,  "MonitoringHandler handleMessage " + msg);
            SleepWidgetController controller = controllerRef.get();
            if(controller == null) {
                return;
            }
            // The flag is cleared before refreshing so a later scheduleRefreshTimeout can post
            // again. The handler does not repost on its own; only startMonitoring arms it.
            controller.refreshScheduled = false;

            // 数据刷新失败，切换到结果态
            if(!controller.sendRefreshData()) {
                controller.changeToResult(false);
            }
        }
    }

    /**
     * Construction wires the whole view, and initView picks the first state at once. Listeners
     * added afterwards therefore never see that first transition.
     */
    public SleepWidgetController(Context context, SleepWidgetView view) {
        this.context = context;
        sleepView = view;
        initView();
    }

    /**
     * Zero start and end times mean no monitoring span is held. changeToResult resets them when
     * leaving monitoring.
     */
    private void resetAdapterTimes() {
        // 重置数值
        adapter.setStartTime(0);
        adapter.setEndTime(0);
    }

    /**
     * Clears the result columns, end time and total, as done before a new monitoring run.
     */
    private void clearAdapterData() {
        adapter.setResultData(null, 0, 0);
    }

    private void resetAdapter() {
        resetAdapterTimes();
        clearAdapterData();
    }

    /**
     * Only the non-smooth path calls sleepView.notifyPageSelected. Any exception is logged and
     * swallowed, so the caller's state change still stands.
     */
    private void scrollToPosition(int position, boolean canSmooth) {
        HealthLog.logInfo(TAG, "scrollToPosition " + position + " " + canSmooth);

        try {

            if(canSmooth) {
                // 平滑滚动时放慢滚动速度
                layoutManager.setSpeedFactor(0.15f);
                layoutManager.smoothScrollToPosition(sleepView, null, position);
            } else {
                layoutManager.scrollToPosition(position);
                sleepView.notifyPageSelected(position);
            }

        } catch (Exception e) {
            HealthLog.logErrorWithThrowable(TAG, "scrollToPosition err", e);
        }
    }

    /**
     * Passes the current state to the monitor service. On a false result every caller ends up in
     * anyToResultStart, directly or through changeToResult or refreshResultData.
     */
    private boolean sendRefreshData() {
        HealthLog.logInfo(TAG, "send refresh data - currentState: " + currentState);
        return IntentHelper.refreshMonitorService(context, this.currentState);
    }

    /**
     * Posts at most one timeout: a call while one is pending is ignored, so repeated
     * startMonitoring calls do not stack messages.
     */
    private void scheduleRefreshTimeout() {
        if(refreshScheduled) {
            return;
        }

        refreshScheduled = true;
        refreshHandler.sendEmptyMessageDelayed(MSG_SEND_REFRESH_DATA, REFRESH_DATA_TIME);
    }

    /**
     * Used when leaving monitoring, on detach, and when the health app check fails. With nothing
     * pending it only clears the flag.
     */
    private void cancelRefreshTimeout() {
        refreshScheduled = false;
        refreshHandler.removeMessages(MSG_SEND_REFRESH_DATA);
    }

    /**
     * Stored as the adapter's end time. Together with setStartTime it forms the span shown while
     * monitoring and handed to the stop-monitor activity.
     */
    private void setCurrentTime(long currentTime) {
        adapter.setEndTime(currentTime);
    }

    private void setStartTime(long startTime) {
        adapter.setStartTime(startTime);
    }

    /**
     * Reports only when the first visible position is 0 and the state is monitoring. Any other
     * page or state sends nothing.
     */
    private void reportPageVisible() {
        if(layoutManager == null) {
            return;
        }

        if(layoutManager.findFirstVisibleItemPosition() != 0) {
            // not first page, so ignore
            return;
        }

        int monitor = -1;

        if(currentState == CHANGE_TO_MONITORING) {
            monitor = 27;
        }

        if(monitor != -1) {
            WorkAnalysisUtils.reportCardStatus(context, "6", String.valueOf(monitor), AppUtil.getProcessName(context));
        }
    }

    /**
     * Only a live subscription is disposed and dropped. An already disposed one stays referenced
     * until the next query replaces it.
     */
    private void disposeQuery() {
        // 取消正在进行的操作
        if (queryDisposable != null && !queryDisposable.isDisposed()) {
            queryDisposable.dispose();
            queryDisposable = null;
            HealthLog.logInfo(TAG, "dispose query result data");
        }
    }

    /**
     * Runs on an IO thread from anyToResultStart. A record whose enter and exit times are both 0
     * counts as no record; null then makes the subscriber raise an error that ends in the start
     * state.
     */
    private SleepDailyPartBean getLatestSleepBean() {

        HealthLog.logInfo(TAG, "getLatestSleepBean---");

        if (sleepModel == null) {
            sleepModel = new SleepBeanModel();
        }

        SleepDailyPartBean latest = sleepModel.getLatestSleepBean(context);

        if(latest != null && latest.getEnterTime() == 0 && latest.getExitTime() == 0) {
            HealthLog.logDebug(TAG, "get latest sleep bean is invalid, because enterTime and exitTime is zero, currentState is : " + currentState);
            return null;
        }

        return latest;
    }

    /**
     * Order matters. The adapter is created and registered as a listener before the first
     * transition, because anyToUninstall resets adapter data. The simple-mode helper starts earlier
     * still, which is why its posted colour refresh null-checks the adapter.
     */
    private void initView() {
        HealthLog.logDebug(TAG, "sleep widget controller init");

        initSimpleModeHelper();
        stateListeners = new ArrayList<>();

        // 翻页
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(sleepView);

        sleepView.addOnScrollListener(this);

        layoutManager = new ScrollLinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return super.canScrollVertically();
            }
        };
        sleepView.setLayoutManager(layoutManager);
        adapter = new SleepRecyclerViewAdapter(context);
        // Views are preloaded into the RecyclerView before the adapter is set on it.
        adapter.preloadViews(sleepView);
        // Added before the first transition so the adapter receives it.
        stateListeners.add(adapter);
        // From CHANGE_TO_NONE neither transition returns early, so the adapter is put into start
        // or not-installed state here. The not-installed path also calls IntentHelper.stopMonitor
        // and clears the adapter.
        if (AppUtil.isHealthVersionAtLeast30000(context)) {
            anyToStart();
        } else {
            anyToUninstall();
        }
        adapter.setItemClickListener(this);
        sleepView.setAdapter(adapter);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        sleepView.addOnItemTouchListener(this);

        refreshHandler = new RefreshHandler(this);
    }

    /**
     * The callback handles later colour changes. The direct call applies the current colours once
     * when simple mode is already on. Observation itself starts only in onWidgetAttached.
     */
    private void initSimpleModeHelper(){
        simpleModeHelper = new WidgetSimpleModeHelper(context);

        simpleModeHelper.setIconColorCallback((iconColorMode, iconBackColor, iconForeColor, iconMainColor, adjustedForeColor, isIconBackColorBright, iconMonoStyle) -> {
            handleSimpleModeChange(iconColorMode, iconBackColor, iconForeColor, iconMainColor, adjustedForeColor, isIconBackColorBright, iconMonoStyle);
            return null;
        });
        if (simpleModeHelper.isSimpleModeEnabled()) {
            int iconColorMode = simpleModeHelper.getIconColorMode();
            int iconBackColor = simpleModeHelper.getIconBackColor();
            int iconForeColor = simpleModeHelper.getIconForeColor();
            int iconMainColor = simpleModeHelper.getIconMainColor();
            int adjustedForeColor = simpleModeHelper.getAdjustedForeColor();
            boolean isIconBackColorBright = simpleModeHelper.isIconBackColorBright();
            boolean iconMonoStyle = simpleModeHelper.isIconMonoStyle();
            handleSimpleModeChange(iconColorMode, iconBackColor, iconForeColor, iconMainColor, adjustedForeColor, isIconBackColorBright, iconMonoStyle);
        }
    }

    /**
     * Returns true once per calendar day, on the first call at or after 18:00. Example: calls at
     * 10:00, 19:30 and 21:00 give false, true, false. The 10:00 call stores nothing, so it does
     * not use up the day; the next day at 18:05 the key differs and it returns true again.
     */
    private boolean isNewPm6Day() {
        boolean isPm6 = false;

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // 使用当前日期标识（去掉时间部分）
        String currentDateStr = calendar.get(Calendar.YEAR) + "-" +
                calendar.get(Calendar.MONTH) + "-" +
                calendar.get(Calendar.DAY_OF_MONTH);

        // 检查是否已经在今天设置过标志
        boolean needSetFlag = !android.text.TextUtils.equals(currentDateStr, todayPm6DateKey);
        if(!needSetFlag) {
            return false;
        }

        // 当天 18:00 之后第一次进入时记录日期
        if(hour >= 18) {
            isPm6 = true;
            todayPm6DateKey = currentDateStr;
        } else {
            isPm6 = false;
        }

        HealthLog.logDebug(TAG, "isPm6: " + isPm6 + ", mTodayPM6IsAutoChangeStartFlagDate: " + todayPm6DateKey);

        return isPm6;
    }

    /**
     * Called directly at startup and from the helper's callback. The enabled flag is re-read from
     * the helper rather than passed in.
     */
    private void handleSimpleModeChange(int iconColorMode, int iconBackColor, int iconForeColor, int iconMainColor, int adjustedForeColor, boolean isIconBackColorBright, boolean iconMonoStyle){
        HealthLog.logError(TAG, "SleepWidgetControllersimple mode changed");
        // 设置颜色
        ColorPanelHelper.getInstance().setColors(
                simpleModeHelper.isSimpleModeEnabled(), iconBackColor, iconForeColor, iconMainColor, adjustedForeColor
        );

        // 在主线程刷新颜色
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (adapter != null) {
                adapter.refreshColors();
            }
            sleepView.onSimpleModeChanged();
        });

    }

    /**
     * Missing keys fall back to id 0 and an empty package name. A null bundle leaves both fields
     * unchanged.
     */
    void applyWidgetInfo(Bundle info) {
        if (info == null) {
            return;
        }

        widgetId = info.getInt("widgetId", 0);
        runPackageName = info.getString("runInPackageName", "");
    }

    /**
     * Dispatches on the ACTIVITY_TYPE extra, which is -1 when absent; types outside 0–6 do
     * nothing. Type 2 opens the tips dialog only for a non-empty TIPS_STR. Type 3 needs extras and
     * defaults START_TIME to 0 and END_TIME to now.
     */
    public void handleStartActivity(Intent intent) {
        HealthLog.logInfo(TAG, "startActivity -----" + intent);
        if (intent == null) {
            return;
        }

        int type = intent.getIntExtra("ACTIVITY_TYPE", -1);
        HealthLog.logInfo(TAG, "startActivity type:" + type);
        Bundle bundle = intent.getExtras();

        switch (type) {
            case 0:
                IntentHelper.startAddDataActivity(sleepView);
                break;
            case 1:
                IntentHelper.startOnlineActivity(context);
                break;
            case 2:
                if (bundle != null) {
                    String tips = bundle.getString("TIPS_STR", null);
                    HealthLog.logInfo(TAG, "startActivity -----" + tips);
                    if (tips != null && !tips.isEmpty()) {
                        IntentHelper.openTipsDialog(context, tips);
                    }
                }
                break;
            case 3:
                HealthLog.logInfo(TAG, "startActivity  bundle:" + bundle);
                if (bundle != null) {
                    long startTime = bundle.getLong("START_TIME", 0);
                    long endTime = bundle.getLong("END_TIME", System.currentTimeMillis());
                    IntentHelper.startStopMonitorActivity(sleepView, startTime, endTime);
                }
                break;
            case 4:
                IntentHelper.openDialogType9(context);
                break;
            case 5:
                IntentHelper.openDialogType10(context);
                break;
            case 6:
                IntentHelper.openDialogType11(context);
                break;
        }
    }

    /**
     * The order matters. A running result query is cancelled first, because its callback would
     * otherwise set the result state after monitoring begins. Then the start time is recorded, the
     * state switched, the timeout armed and old result data cleared.
     */
    public void startMonitoring(long startTime) {
        HealthLog.logInfo(TAG, "SleepWidgetController ---startTime: " + startTime);

        // 取消正在进行的操作
        disposeQuery();

        // 设置开始时间
        setStartTime(startTime);
        // 切换到浅眠监测界面
        anyToMonitoring();
        // 启动定时刷新
        scheduleRefreshTimeout();
        // 清空上一次的结果数据
        clearAdapterData();
    }

    @Override
    public void onItemClick(View view, int type) {
        // Below the required health version a click only shows a dialog and moves to not-installed
        // when the app is missing. Nothing else runs.
        if(!AppUtil.isHealthVersionAtLeast30000(context)) {
            boolean isAttachAppInstalled = AppUtil.isHealthInstalled(context);

            if(!isAttachAppInstalled) {
                HealthLog.logError(TAG, "view click, view type is: " + type + ", but health App is  uninstalled");

                IntentHelper.openDialogType8(context);
                anyToUninstall();
            }

            HealthLog.logError(TAG, "view click, view type is: " + type + ", isAttachAppInstalled: " + isAttachAppInstalled);

            return;
        }

        // Type -1 reloads result data in any state.
        if (type == -1) {
            anyToResultStart();
            return;
        }

        HealthLog.logError(TAG, "view click, view type is: " + type + ", current state is: " + currentState + ",mRunInPackageName:" + runPackageName);

        if(TextUtils.isEmpty(runPackageName)) {
            runPackageName = ProcessUtil.getProcessName(context);
        }

        // Picks the source argument for stopMonitorWithAnalysis: "2" when running in the package
        // named here, otherwise "1".
        boolean isHealth = "com.vivo.health".equals(runPackageName);

        // Types 0 and 4 open the sleep activity in start or result state. In any other state, type
        // 0 opens the stop-monitor screen with the adapter's span, while type 4 stops monitoring
        // directly.
        if (type == 0) {
            if(currentState == CHANGE_TO_START || currentState == CHANGE_TO_RESULT) {
                IntentHelper.startSleepActivity(context);

                WorkAnalysisUtils.reportStatus(context, currentState == CHANGE_TO_START ? "1" : "2", runPackageName);
            } else {
                IntentHelper.startStopMonitorActivity(sleepView, adapter.getStartTime(), adapter.getEndTime());
            }
        } else if (type == 2) {
            // Type 2 stops monitoring while monitoring. In any other state it opens the result
            // detail at the adapter's result timestamp.
            if(currentState == CHANGE_TO_MONITORING) {
                // A false return means the stop request did not go out, so the card loads result
                // data instead of staying in monitoring.
                boolean sent = IntentHelper.stopMonitorWithAnalysis(context, false, true, isHealth ? "2" : "1");

                if(!sent) {
                    // Health 没有拉起来，切换到结果态
                    anyToResultStart();
                }
            } else {
                IntentHelper.jumpToResultDetail(sleepView, adapter.getResultTimestamp());
            }
        } else if (type == 3) {
            IntentHelper.jumpToResultDetail(sleepView, adapter.getResultTimestamp());
        } else if (type == 5) {
            IntentHelper.startStopMonitorActivity(sleepView, adapter.getStartTime(), adapter.getEndTime());
        } else if (type == 4) {
            if(currentState == CHANGE_TO_START || currentState == CHANGE_TO_RESULT) {
                IntentHelper.startSleepActivity(context);

                WorkAnalysisUtils.reportStatus(context, currentState == CHANGE_TO_START ? "1" : "2", runPackageName);
            } else {
                boolean sent = IntentHelper.stopMonitorWithAnalysis(context, false, true, isHealth ? "2" : "1");

                if(!sent) {
                    // Health 没有拉起来，切换到结果态
                    anyToResultStart();
                }
            }
        }
    }

    @Override
    public void anyToMonitoring() {
        HealthLog.logDebug(TAG, "anyToMonitoring, current state is: " + currentState);
        // A repeat call is ignored, so listeners and the report fire once per entry into
        // monitoring.
        if (currentState == CHANGE_TO_MONITORING) {
            return;
        }

        // Scrolling happens before the state is written, so smoothness depends on the previous
        // state. From start the list jumps to page 1; from result or not-installed it scrolls
        // smoothly.
        scrollToPosition(1, currentState != CHANGE_TO_START);

        currentState = CHANGE_TO_MONITORING;

        for (int i = 0; i < stateListeners.size(); i++) {
            stateListeners.get(i).anyToMonitoring();
        }

        if (active) {
            WorkAnalysisUtils.reportCardStatus(context, "6", "27", AppUtil.getProcessName(context));
        }
    }

    @Override
    public void anyToResultStart() {
        // Below the required health version the card goes to not-installed and no query runs.
        if(!AppUtil.isHealthVersionAtLeast30000(context)) {
            HealthLog.logDebug(TAG, "anyToResultStart, Not installed Health app, change to unInstalled");

            anyToUninstall();

            return;
        }

        // The rest is asynchronous: the state changes only when the query delivers on the main
        // thread. Callers still see the old state right after this returns.
        HealthLog.logError(TAG, "---anyToResultStart----currentState: " + currentState);
        // 切换到结果数据视图
        // 取消正在进行的操作
        disposeQuery();

        // 从Provider获取最新睡眠或者小睡的数据
        queryDisposable = Observable.fromCallable(this::getLatestSleepBean)
                // 查询在后台线程执行
                .subscribeOn(Schedulers.io())
                // 结果在主线程处理
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        // 处理结果
                        resultData -> {
                            // A missing record becomes an error, so the error branch moves the
                            // card to start.
                            if (resultData == null) {
                                throw new Exception("get resultData from provider, but data is null");
                            }

                            HealthLog.logError(TAG, "getLatestSleepBean : " + String.valueOf(resultData));

                            List<SleepChartView.SleepColumn> columns = SleepColumnFactory.INSTANCE.buildColumns(resultData);

                            // 计算累计的睡眠时长
                            // 如果夜间和小睡都是0，使用入睡到醒来的时长减去清醒时长
                            long totalAmount;

                            // Example: with night and nap totals both 0, enter 1,000, exit 9,000
                            // and awake 500 give 7,500. With night 420 and nap 30 the total is
                            // 450; a zero or negative nap adds nothing.
                            if(resultData.getNightSleepTotal() == 0 && resultData.getNapTotal() == 0) {
                                // 使用临时计算值
                                totalAmount = resultData.getExitTime() - resultData.getEnterTime() - resultData.getAwakeSleepTime();
                            } else {
                                totalAmount = resultData.getNightSleepTotal();
                                if(resultData.getNapTotal() > 0) {
                                    totalAmount += resultData.getNapTotal();
                                }
                            }

                            // 更新UI
                            adapter.setResultData(columns, resultData.getExitTime(), totalAmount);

                            // Page 1 is chosen for the first call after 18:00 on a new day unless
                            // monitoring; otherwise page 0. The day's flag is used up here even
                            // when the state is already result and no scroll follows.
                            boolean isPm6 = isNewPm6Day();
                            int page = (isPm6 && currentState != CHANGE_TO_MONITORING) ? 1 : 0;

                            // Reports only for page 0 and only while the card is active.
                            if(page == 0 && active) {
                                WorkAnalysisUtils.reportCardStatus(context, "6", "26", AppUtil.getProcessName(context));
                            }

                            // 已是结果态时只刷新数据
                            if (currentState == CHANGE_TO_RESULT) {
                                return;
                            }

                            // 从开始态切换时不使用平滑滚动
                            boolean smooth = currentState != CHANGE_TO_START;

                            // 切换到结果数据视图
                            currentState = CHANGE_TO_RESULT;
                            // Listeners are told after the state is written, so a listener that
                            // reads the controller's state sees the new value.
                            for (int i = 0; i < stateListeners.size(); i++) {
                                stateListeners.get(i).anyToResultStart();
                            }

                            // The scroll comes after the listeners, so they have handled the new
                            // state before the page moves.
                            scrollToPosition(page, smooth);
                        },
                        // 错误处理
                        throwable -> {
                            // Any failure, including the null record above or an exception in the
                            // query, reports while active and falls back to start.
                            HealthLog.logErrorWithThrowable(TAG, "any to result start refresh failed, change to start state, currentState: " + currentState, throwable);

                            if (active) {
                                WorkAnalysisUtils.reportCardStatus(context, "6", "21", AppUtil.getProcessName(context));
                            }

                            anyToStart();
                        }
                );
    }

    @Override
    public void anyToStart() {
        HealthLog.logDebug(TAG, "any to start, current state is: " + currentState);

        // A repeat call is ignored. Adapter times and data are kept, unlike the not-installed
        // transition.
        if (currentState == CHANGE_TO_START) {
            return;
        }

        currentState = CHANGE_TO_START;
        for (int i = 0; i < stateListeners.size(); i++) {
            stateListeners.get(i).anyToStart();
        }
    }

    @Override
    public void anyToUninstall() {
        // stopMonitor runs on every call, even when the state is already not-installed. Only the
        // listener notices and the adapter reset are skipped on repeats.
        IntentHelper.stopMonitor(context);
        if (currentState == CHANGE_TO_UNINSTALL) {
            return;
        }

        currentState = CHANGE_TO_UNINSTALL;
        for(int i = 0; i < stateListeners.size(); i++) {
            stateListeners.get(i).anyToUninstall();
        }

        resetAdapter();
    }

    /**
     * Appends after the adapter. Listeners added after construction miss the initial transition.
     */
    public void addStateListener(SleepStateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Called by the remote changeToMonitorResult and by the timeout handler with false. The
     * timeout is cancelled first so it cannot fire during the switch. Times are reset at once,
     * while result data arrives later from the query.
     */
    public void changeToResult(boolean isActivityStart) {
        HealthLog.logInfo(TAG, "changeToResult -----");

        if(isActivityStart) {
            IntentHelper.jumpToResultDetail(sleepView,
                    System.currentTimeMillis());
        }
        // 取消超时计时刷新
        cancelRefreshTimeout();
        anyToResultStart();
        // 重置数值
        resetAdapterTimes();
    }

    /**
     * Returns an empty string when the version check fails. Otherwise "shortcut" holds the array
     * serialized as text, such as [{"id":"12","type":1,...}], not a nested array. A JSONException
     * is only logged, and whatever was built is returned, possibly {}.
     */
    String buildDeepShortcuts() {
        if(!AppUtil.isHealthVersionAtLeast30000(context)) {
            return "";
        }

        JSONObject dataObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject sleepShortcutData = new JSONObject();
        try{
            sleepShortcutData.put("id", String.valueOf(widgetId));
            sleepShortcutData.put("type", 1);
            sleepShortcutData.put("component",  "com.vivo.healthwidget/com.vivo.healthwidget.sleep.ui.activity.SleepSettingActivity");
            sleepShortcutData.put("title", context.getResources().getString(R.string.deep_shortcut_menu_title));
            sleepShortcutData.put("value", runPackageName);
            jsonArray.put(sleepShortcutData);
            dataObject.put("shortcut", jsonArray.toString());
        }catch (JSONException e){
            HealthLog.logWarn(TAG, "getWidgetDeepShortcutsData error e=" + e);
        }

        return dataObject.toString();
    }

    /**
     * In start and not-installed states the card must not page, and every intercepted touch is
     * handed to the slide utility.
     */
    boolean isTouchBlocked() {
        return currentState == CHANGE_TO_START || currentState == CHANGE_TO_UNINSTALL;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (isTouchBlocked()) {
            HealthLog.logInfo(TAG, "current state not allow scroll, command to launcher");

            AppWidgetSlideUtils.interceptSleepVerticalSlide(widgetId, rv);

            return false;
        }

        // ACTION_DOWN records the origin. Each ACTION_MOVE measures from it, and nothing resets it
        // between moves.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            boolean onFirstPage;
            float deltaY = e.getY() - touchStartY;
            boolean pastSlop = Math.abs(deltaY) >= touchSlop;

            // 是否在第一页
            onFirstPage = layoutManager.findFirstVisibleItemPosition() == 0;

            // 第一页向下滑动，或其他页向上滑动超过阈值时，把滑动交给桌面处理
            if (pastSlop && ((onFirstPage && deltaY > 0) || (!onFirstPage && deltaY < 0))) {
                // Example with a slop of 24 px: on page 0 a drag of +30 is handed over and -30 is
                // left to the list. On a later page, -30 is handed over.
                AppWidgetSlideUtils.interceptSleepVerticalSlide(widgetId, rv);
            }
        }

        // This listener never claims the gesture; every event still reaches the RecyclerView.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Ignore
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Ignore
    }

    /**
     * active is set before any transition so their card-status reports fire. Without the required
     * health version it tears down monitoring and reports. Otherwise it requests fresh data and
     * lets refreshResultData decide whether monitoring continues.
     */
    void onWidgetActive() {
        active = true;

        boolean isAttachAppInstalled = AppUtil.isHealthVersionAtLeast30000(context);

        HealthLog.logInfo(TAG, "onActive -- isAttachAppInstalled: " + isAttachAppInstalled + ", current state : " + currentState + ", widgetId: " + widgetId);

        if(!isAttachAppInstalled) {
            HealthLog.logDebug(TAG, "sleepWidget onActive non installed");
            anyToUninstall();
            cancelRefreshTimeout();

            IntentHelper.stopMonitor(context);

            WorkAnalysisUtils.reportCardStatus(context, "6", "22", AppUtil.getProcessName(context));
        } else {
            boolean success = sendRefreshData();

            if(!success) {
                HealthLog.logError(TAG, "send refresh Data failed, current state: " + currentState);
            }

            refreshResultData(success);
            // 埋点
            reportPageVisible();
        }
    }

    /**
     * On attach, a failed refresh request loads result data and a missing health version moves the
     * card to not-installed. Colour observation starts here and is paired with the unregister in
     * onWidgetDetached.
     */
    void onWidgetAttached() {
        boolean isAttachAppInstalled = AppUtil.isHealthVersionAtLeast30000(context);
        if(isAttachAppInstalled) {
            if(!sendRefreshData()) {
                anyToResultStart();
            }
        } else {
            anyToUninstall();
        }

        HealthLog.logDebug(TAG, "health APP is Installed : " + isAttachAppInstalled + ", current state : " + currentState + ", widgetId: " + widgetId);

        // 注册图标颜色监听
        simpleModeHelper.registerIconColorObserver();
    }

    /**
     * Undoes the attach-time work, so no timeout or query outlives the window and the colour
     * observer is released.
     */
    void onWidgetDetached() {
        cancelRefreshTimeout();
        disposeQuery();
        // 移除图标颜色监听
        simpleModeHelper.unregisterIconColorObserver();
    }

    void onWidgetInactive() {
        active = false;
    }

    /**
     * Each key uses -1 for absent, which keeps the adapter's stored value. A pending result query
     * is cancelled so its callback cannot pull the card out of monitoring.
     */
    void refreshMonitoring(Bundle bundle) {
        HealthLog.logInfo(TAG, "refreshMonitoring---");

        if(!AppUtil.isHealthVersionAtLeast30000(context)) {
            HealthLog.logDebug(TAG, "refresh monitoring, Not installed Health app, stop loop ,stop service, change to unInstalled");

            cancelRefreshTimeout();

            anyToUninstall();

            IntentHelper.stopMonitor(context);

            return;
        }

        // 取消正在进行的操作
        disposeQuery();

        // 更新开始时间
        long startTime = bundle.getLong("START_TIME", -1);
        if(startTime != -1){
            setStartTime(startTime);
        }

        long currentTime = bundle.getLong("CURRENT_TIME",-1);
        if (currentTime!=-1){
            setCurrentTime(currentTime);
        }

        if(currentState != CHANGE_TO_MONITORING) {
            anyToMonitoring();
        }
    }

    /**
     * Ignored while monitoring or not-installed, so a result broadcast cannot interrupt a running
     * session.
     */
    public void refreshResult() {
        HealthLog.logDebug(TAG, "refresh result data, current state : " + currentState);
        if (currentState == CHANGE_TO_MONITORING || currentState == CHANGE_TO_UNINSTALL) {
            HealthLog.logError(TAG, "receive refresh result data broadcast, but current state : " + currentState + ", not allow refresh");
            return;
        }

        anyToResultStart();
    }

    /**
     * While monitoring, a successful refresh request keeps the state and a failed one loads
     * results. In any other state, results are reloaded through anyToResultStart.
     */
    public void refreshResultData(boolean isNeedRefreshResultData) {
        if(currentState == CHANGE_TO_MONITORING) {
            if(!isNeedRefreshResultData) {
                // 当前正在浅眠监测态，刷新数据失败，切换到结果态
                anyToResultStart();
            }
        } else {
            anyToResultStart();
        }

        // 结果态下当天 18:00 后首次刷新时，滚动到第一页
        if(currentState == CHANGE_TO_RESULT) {
            // anyToResultStart changes the state only when its query delivers, so this check reads
            // the state from before that query. isNewPm6Day shares its once-per-day flag with the
            // query callback, and whichever calls first after 18:00 gets true.
            if(isNewPm6Day()) {
                scrollToPosition(1, true);
            }
        }
    }
}
