/*
 * Shows a four-column grid of check-in items inside an app widget, and runs check-in, undo and
 * detail navigation for them. Data access goes to MarkProviderHelper, which gets this view as its
 * listener and answers through the MarkListener callbacks implemented here. A tap goes from the
 * item touch listener to getDoMarkCurrentState, then to a privacy check, doMark and the insert,
 * and finally to markUpdateUI. markUpdateUI plays the check animation and hands off to
 * doUpdateUiAfterLottie for the count, the progress ring and the local list. onActive asks for
 * privacy, getPrivacy then shows four default items or requests the sorted list, and showOnActive
 * loads a delivered list into mList and the adapter. The methods share mList, mHolder, mPrivacy,
 * mIsInstall, the widget id and the host package name, and isClickDoMark holds back observer
 * reloads while this view's own check-in is in progress.
 */
package com.vivo.healthwidget.mark.view;

import android.animation.Animator;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.vivo.common.widget.BBKAnimWidgetBase;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.mark.core.MarkColor;
import com.vivo.healthwidget.mark.core.MarkListener;
import com.vivo.healthwidget.mark.core.MarkObserver;
import com.vivo.healthwidget.mark.core.MarkProviderHelper;
import com.vivo.healthwidget.mark.core.MarkWidgetUtil;
import com.vivo.healthwidget.mark.adapter.GridItemDecoration;
import com.vivo.healthwidget.mark.adapter.HealthMarkAdapter;
import com.vivo.healthwidget.mark.adapter.HealthViewHolder;
import com.vivo.healthwidget.mark.adapter.OnRecyclerItemClickListener;
import com.vivo.healthwidget.mark.markbean.HealthMarkBean;
import com.robinhood.ticker.TickerView;
import com.vivo.healthwidget.utils.AppUtil;
import com.vivo.healthwidget.utils.DoubleClickAvoidUtil;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.MarkUtils;
import com.vivo.healthwidget.utils.WidgetPrivacyHelper;
import com.vivo.healthwidget.utils.WorkAnalysisUtils;
import com.vivo.healthwidget.utils.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.themeicon.ThemeIconManagerImpl;
import vivo.app.themeicon.AbsThemeIconManager;

@RemoteViews.RemoteView
public final class HealthMarkRecyclerView extends RecyclerView implements BBKAnimWidgetBase, MarkListener {

    /**
     * Used as the tag of every HealthLog call in this class.
     */
    private static String TAG = "HealthMarkRecyclerView";
    private Context mContext;
    /**
     * Items currently shown, in grid order. updateMarkData and updateMarkTargetData match its
     * positions to the positions of incoming lists, so both must hold the same order. When the app
     * is not installed or privacy is off, it holds the first four default beans from
     * MarkProviderHelper.getMarkBeans.
     */
    private ArrayList<HealthMarkBean> mList;
    /**
     * Bean last passed to markUpdateUI. doMark reuses and mutates this same instance as the record
     * to insert, and creates it only when none exists yet.
     */
    private HealthMarkBean mBean;
    /**
     * Check animation of the holder most recently updated. doMark refuses a new tap while it is
     * animating, and notifyData reassigns it to each child it restyles.
     */
    private LottieAnimationView ivLottieView;
    private HashMap<Integer, HealthMarkBean> localMap;
    //默认-99，有效值大于0
    private int mWidgetID = -99;
    /**
     * Host the widget runs in, either the health app package or the launcher package. It selects
     * deep-link parameters, skin theming, shortcut values and which lifecycle callbacks settle
     * animations. It is set by refreshCreate or derived in getWidgetIdByHostID.
     */
    private String packageName;
    /**
     * Result of AppUtil.isHealthVersionAtLeast30000. It is re-read on each click, in onActive and
     * in refreshCreate, so a later install is picked up without recreating the view.
     */
    private boolean mIsInstall;
    /**
     * Privacy consent. The callbacks set it from an int where 1 means granted and -1 leaves the
     * previous value. showOnActive and doPrivacyMark set it to true directly.
     */
    private boolean mPrivacy;
    /**
     * Holder of the item clicked last. The privacy callbacks doPrivacyMark and doMarkPrivacy act
     * on it, and onInactive and onDetachedFromWindow settle its animations.
     */
    private HealthViewHolder mHolder;
    /**
     * App widget id read from the grandparent host view; 0 means none was found and the stored
     * widget id is left alone.
     */
    private int hostID = 0;
    private AbsThemeIconManager mThemeIconManager = null;
    /**
     * True when the theme icon color mode is 1 or 2. It then switches item colors to the theme
     * icon back, fore and main colors.
     */
    private boolean mIsSimpleMode = false;
    /**
     * mMainColor, mBackColor and mForeColor are filled by setThemeColor or onColorChanged and
     * handed to the adapter through setSimpleMode or updateAdapter.
     */
    private int mMainColor;
    private int mBackColor;
    private int mForeColor;
    /**
     * Registered with the theme icon manager while attached, and set to null on detach;
     * onAttachedToWindow builds a new one when it is null.
     */
    private HealthMarkIconListener iconColorListener;
    private HealthMarkAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Set true by doMark before the insert and cleared when the animations end or are cancelled,
     * or by the update and error callbacks. While true, observerRefresh skips its reload, so the
     * change this view just wrote does not start a competing query.
     */
    private boolean isClickDoMark = false;
    /**
     * Registers the data and skin listeners on attach and in onActive, and removes them on detach.
     */
    private MarkObserver markObserver;
    /**
     * Weak reference to this view, used to build the icon color listener and to post color updates
     * to the view's thread.
     */
    private WeakReference<HealthMarkRecyclerView> root = new WeakReference<>(this);
    /**
     * Set by longShot; while true, onTouchEvent returns false without handling the event.
     */
    private boolean isSmartShot = false;

    /**
     * Chains to the three-argument constructor with no attributes.
     */
    public HealthMarkRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Chains to the three-argument constructor with default style 0.
     */
    public HealthMarkRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All setup happens here, so a view inflated from RemoteViews already has its observer, theme
     * state, layout manager, click listener and adapter before any lifecycle or RemoteViews call
     * arrives.
     */
    public HealthMarkRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        markObserver = new MarkObserver(this);
        initThemeIconManager();
        initRecyclerView();
        HealthLog.logDebug(TAG, "HealthMarkRecyclerView,init");
    }

    /**
     * Reports vertical scrolling as possible in both directions at all times, even at the ends of
     * the list, so any parent that asks this view will treat it as scrollable.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return true;
    }

    /**
     * Called only from the constructor. The null checks keep the map, adapter and layout manager
     * from being replaced, while the decoration, layout manager, install state and click listener
     * are applied on each call.
     */
    private void initRecyclerView() {
        if (localMap == null) {
            localMap = new HashMap<>();
        }
        if (mAdapter == null) {
            mAdapter = new HealthMarkAdapter(this);
            HealthLog.logDebug(TAG, "initRecyclerView");
        }
        if (mGridLayoutManager == null) {
            // Four columns, matching the four default items shown before real data is loaded.
            mGridLayoutManager = new GridLayoutManager(getContext(), 4);
        }
        addItemDecoration(new GridItemDecoration(16));
        setLayoutManager(mGridLayoutManager);
        // The install state is read before the adapter is attached, so the first detail tap
        // already has a value to check.
        initInstalledAPrivacy();
        recyclerItemClick();
        HealthLog.logDebug(TAG, "setAdapter");
        setAdapter(mAdapter);
    }

    /**
     * 读取图标颜色模式并创建图标颜色监听
     **/
    private void initThemeIconManager() {
        HealthLog.logDebug(TAG, "initThemeIconManager");
        mThemeIconManager = ThemeIconManagerImpl.getInstance();
        int colorMode = mThemeIconManager.getIconColorMode();
        HealthLog.logDebug(TAG, "initViews iconColorMode = " + colorMode);
        // Only modes 1 and 2 turn on simple mode; any other mode value gives the full-color item
        // style.
        if (colorMode == 1 || colorMode == 2) {
            mIsSimpleMode = true;
        } else {
            mIsSimpleMode = false;
        }
        HealthLog.logDebug(TAG, "initViews mIsSimpleMode = " + mIsSimpleMode);
        // root is initialised to this before the constructor body runs, so the listener is
        // normally created here; onAttachedToWindow covers the case where detach cleared it.
        if (root != null && root.get() != null) {
            iconColorListener = new HealthMarkIconListener(root.get());
        }
    }

    /**
     * Maps the click types that OnRecyclerItemClickListener reports to actions. Types it does not
     * list fall through the switch and do nothing.
     */
    private void recyclerItemClick() {
        addOnItemTouchListener(new OnRecyclerItemClickListener(this) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int clickType) {
                // 1、11：打卡；5：撤销打卡；100：查看详情
                switch (clickType) {
                    // The holder is kept for the privacy callbacks. getDoMarkCurrentState takes 1
                    // for a check-in and 0 for an undo.
                    case 5:
                        mHolder = ((HealthViewHolder) viewHolder);
                        getDoMarkCurrentState(mHolder, 0);
                        break;
                    case 1:
                    case 11:
                        mHolder = ((HealthViewHolder) viewHolder);
                        getDoMarkCurrentState(mHolder, 1);
                        break;
                    // Detail tap: install state is re-read so a newly installed app is noticed,
                    // and without a qualifying install the install page opens instead.
                    case 100:
                        initInstalledAPrivacy();
                        if (!mIsInstall) {
                            MarkWidgetUtil.gotoInstallHealth(getContext());
                            return;
                        }
                        // The widget id goes into the deep link, so it is resolved first.
                        getWidgetIdByHostID();
                        HealthLog.logDebug(TAG, "ACTION_MARK_DETAIL：" + mPrivacy);
                        // Older app versions get the detail link without a page-from parameter.
                        // Newer versions get one that names either the health app or the launcher
                        // as the source.
                        if (AppUtil.isHealthVersionAtMost31005(getContext())) {
                            if (!mPrivacy) {
                                AppUtil.jumpToSelectorlessUri(
                                        "sporthealth://app.example/openApp?to=markDetail&param_widget_id=" + mWidgetID,
                                        HealthMarkRecyclerView.this);
                            } else {
                                AppUtil.jumpToSelectorlessUri(
                                        "sporthealth://app.example/openApp?to=markDetail&param_widget_id=" + mWidgetID,
                                        HealthMarkRecyclerView.this);
                            }
                        } else {
                            // When the privacy dialog is due, opening the detail page is handed to
                            // MarkProviderHelper.gotoMarkDetail with this view as listener, and
                            // nothing else is opened here.
                            if (WidgetPrivacyHelper.shouldShowPrivacy(getContext())) {
                                HealthLog.logDebug(TAG, "ACTION_MARK_DETAIL,111");
                                MarkProviderHelper.gotoMarkDetail(getContext(),
                                        HealthMarkRecyclerView.this, mWidgetID);
                                return;
                            }
                            // Without privacy the link always names the launcher as the source.
                            if (!mPrivacy) {
                                AppUtil.jumpToSelectorlessUri(
                                        "sporthealth://app.example/openApp?to=markDetail&param_page_from=launcher&param_widget_id="
                                                + mWidgetID, HealthMarkRecyclerView.this);
                            } else {
                                // With privacy the source follows the host package; when
                                // packageName is still null, no page is opened at all.
                                if (packageName != null) {
                                    if (packageName.equals("com.vivo.health")) {
                                        AppUtil.jumpToSelectorlessUri(
                                                "sporthealth://app.example/openApp?to=markDetail&param_page_from=health&param_widget_id="
                                                        + mWidgetID, HealthMarkRecyclerView.this);
                                    } else {
                                        AppUtil.jumpToSelectorlessUri(
                                                "sporthealth://app.example/openApp?to=markDetail&param_page_from=launcher&param_widget_id="
                                                        + mWidgetID,
                                                HealthMarkRecyclerView.this);
                                    }
                                }

                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * 从health初始化
     **/
    private void initInstalledAPrivacy() {
        mIsInstall = AppUtil.isHealthVersionAtLeast30000(getContext());
    }

    /**
     * Builds the long-press shortcut data as a JSON object whose "shortcut" value is a JSON array,
     * serialised to a string, holding one edit entry. Returns an empty string when the app is not
     * installed or privacy is off. For widget id 12 in the launcher with a newer app, the entry's
     * value is "launcher&12".
     */
    public String getWidgetDeepShortcutsData() {
        // 未安装健康，没有此Deep Shortcut字段
        if (!AppUtil.isHealthInstalled(mContext)) {
            return "";
        }
        // 未授权，没有此Deep Shortcut字段
        if (!mPrivacy) {
            return "";
        }
        // A running check animation is jumped to its last frame before cancelling, so the item is
        // not left on a half-drawn check.
        if (ivLottieView != null && ivLottieView.isAnimating()) {
            ivLottieView.setProgress(1f);
            ivLottieView.cancelAnimation();
        }
        // The progress ring is made visible again if an animation had hidden it.
        if (mHolder != null && mHolder.getProgressBar().getVisibility() == View.INVISIBLE) {
            mHolder.getProgressBar().setVisibility(View.VISIBLE);
        }
        getWidgetIdByHostID();
        JSONObject result = new JSONObject();
        JSONObject widgetData = new JSONObject();
        try {
            widgetData.put("id", String.valueOf(mWidgetID));
            widgetData.put("type", 1);
            widgetData.put("component", "com.vivo.health/com.vivo.health.widget.mark.activity.HealthMarkEditActivity");
            widgetData.put("title", getResources().getString(R.string.widget_shortcut_edit));
            // Older app versions take only the widget id as the value.
            if (AppUtil.isHealthVersionAtMost31005(mContext)) {
                widgetData.put("value", String.valueOf(mWidgetID));
            } else {
                // With a null packageName the entry gets no "value" key.
                if (packageName != null) {
                    if ("com.vivo.health".equals(packageName)) {
                        widgetData.put("value", "health" + "&" + mWidgetID);
                    } else {
                        widgetData.put("value", "launcher" + "&" + mWidgetID);
                    }
                }
            }

            JSONArray shortcut = new JSONArray();
            shortcut.put(widgetData);
            // The array is stored as a string, so readers get the text of an array rather than a
            // nested array.
            result.put("shortcut", shortcut.toString());

            HealthLog.logWarn(
                    TAG,
                    "getWidgetDeepShortcutsData widgetId="
                            + mWidgetID);
        } catch (JSONException e) {
            // If any put fails, result is still empty and the method returns "{}".
            HealthLog.logWarn(TAG, "getWidgetDeepShortcutsData error e=" + e.getMessage());
        }
        return result.toString();
    }

    /**
     * On the launcher host, it jumps the check and done animations to their last frame and blocks
     * the circle progress animation, so a hidden widget shows final states.
     */
    public void onInactive(int state) {
        HealthLog.logWarn(TAG, "原子组件不可见");
        // Resolves packageName first, because it can still be null when this runs before any other
        // call.
        getWidgetIdByHostID();
        if (packageName != null) {
            if (packageName.equals("com.bbk.launcher2")) {
                if (mHolder != null && mHolder.getMarkAnim() != null) {
                    HealthLog.logDebug(TAG, "onInactive,cancelAnimation");
                    mHolder.getMarkAnim().setProgress(1f);
                }
                if (mHolder != null && mHolder.getProgressBar() != null) {
                    HealthLog.logDebug(TAG, "onInactive,blockCicleProgressShowing");
                    mHolder.getProgressBar().blockCircleProgressShowing();
                }
                if (mHolder != null && mHolder.getProgressAnimView() != null) {
                    HealthLog.logDebug(TAG, "onInactive,getProgressall");
                    mHolder.getProgressAnimView().setProgress(1f);
                }
            }
        }
    }

    /**
     * Listeners are registered again here as well as on attach. The install state is refreshed
     * before choosing between the privacy query and the default items.
     */
    public void onActive(int version, int lang) {
        if (markObserver != null) {
            markObserver.registerAllListeners(getContext());
        }
        HealthLog.logWarn(TAG, "原子组件可见,mWidgetID = " + mWidgetID + ",hashCode=" + this.hashCode());
        mIsInstall = AppUtil.isHealthVersionAtLeast30000(getContext());
        // When installed, privacy is queried asynchronously and the rest happens in getPrivacy.
        // When not installed, four default items are shown with install state false.
        if (mIsInstall) {
            MarkProviderHelper.getHealthPrivacy(getContext(), this);
        } else {
            HealthLog.logWarn(TAG, "原子组件可见,mWidgetID = " + mWidgetID + ",mIsInstall=" + mIsInstall
                    + ",packageName=" + packageName + ",mIsSimpleMode=" + mIsSimpleMode);
            if (!mIsInstall) {
                if (mList == null || mList.isEmpty()) {
                    mList = new ArrayList<>();
                } else {
                    mList.clear();
                }
                // getMarkBeans must return at least four beans, or subList throws.
                mList.addAll(MarkProviderHelper.getMarkBeans().subList(0, 4));
            }
            // Theme colors are read before the adapter gets them, then the adapter is told the app
            // is not installed, together with the current privacy flag and the four defaults.
            setThemeColor();
            this.mAdapter.setSimpleMode(mIsSimpleMode, mBackColor, mForeColor, mMainColor);
            this.mAdapter
                    .updateInstallState(getContext(), false, mPrivacy, mList, packageName,
                            mIsSimpleMode, true);
        }
    }

    /**
     * Applies only the first item whose isDataChange is 1, copying its count into mList at the
     * same position and redrawing that one item. The revoke flag is set to 1 when the count rose
     * and 0 otherwise. Old 3 and new 4 give 1; old 4 and new 3 give 0. It clears isClickDoMark
     * first, so observer reloads resume.
     */
    @Override
    public void updateMarkData(List<HealthMarkBean> newMarkList) {
        isClickDoMark = false;
        if (newMarkList != null && !newMarkList.isEmpty()) {
            int changeNum = -1;
            for (int i = 0; i < newMarkList.size(); i++) {
                if (newMarkList.get(i).isDataChange() == 1) {
                    HealthLog.logDebug(TAG, "updateMarkData,changeNum=" + changeNum);
                    changeNum = i;
                    // mList must be at least as long as newMarkList here, since the same index is
                    // read from both lists.
                    if (mList != null && !mList.isEmpty()) {
                        HealthLog.logDebug(TAG,
                                "updateMarkData,上次打卡数=" + mList.get(changeNum).getCurrentTimes() + ",当前打卡数 ="
                                        + newMarkList.get(changeNum).getCurrentTimes());
                        if (mList.get(changeNum).getCurrentTimes() >= newMarkList.get(changeNum)
                                .getCurrentTimes()) {
                            mList.get(changeNum).setIsRevoke(0);
                        } else {
                            mList.get(changeNum).setIsRevoke(1);
                        }
                        mList.get(changeNum).setCurrentTimes(newMarkList.get(changeNum).getCurrentTimes());
                    }
                    break;
                }
            }
            HealthLog.logDebug(TAG, "updateMarkData,notifyItemChanged");
            // The adapter is refreshed even when mList was empty and nothing was copied, as long
            // as a changed item was found.
            if (changeNum >= 0 && this.mAdapter != null) {
                HealthLog.logDebug(TAG, "updateMarkData,notifyItemChanged,changeNum=" + changeNum);
                this.mAdapter.updateState();
                this.mAdapter.setMarkList(mList);
                this.mAdapter.notifyItemChanged(changeNum);
            }
        }
        HealthLog.logDebug(TAG, "updateMarkData,notifyItemChanged,isClickDoMark = false");
    }

    /**
     * Applies only the first item whose target-change state is 1, copying its target count into
     * mList at the same position and redrawing that item. An empty or null list changes nothing.
     */
    @Override
    public void updateMarkTargetData(List<HealthMarkBean> newMarkList) {
        if (newMarkList == null || newMarkList.isEmpty()) {
            return;
        }
        int changeNum = -1;
        for (int i = 0; i < newMarkList.size(); i++) {
            if (newMarkList.get(i).getDataTargetChangeState() == 1) {
                HealthLog.logDebug(TAG, "updateMarkTargetData,changeNum=" + changeNum);
                changeNum = i;
                if (mList != null && !mList.isEmpty()) {
                    HealthLog.logDebug(TAG,
                            "notifyItemChanged,更新后,value.get(i).getTargetTimes()=" + newMarkList
                                    .get(changeNum).getTargetTimes()
                                    + ",更新前目标：" + mList.get(changeNum).getTargetTimes());

                    mList.get(changeNum).setTargetTimes(newMarkList.get(changeNum).getTargetTimes());
                }
                break;
            }
        }
        HealthLog.logDebug(TAG, "notifyItemChanged,notifyItemChanged");
        if (changeNum >= 0 && this.mAdapter != null) {
            HealthLog
                    .logDebug(TAG, "updateMarkTargetData,notifyItemChanged,changeNum=" + changeNum);
            this.mAdapter.updateState();
            this.mAdapter.setMarkList(mList);
            this.mAdapter.notifyItemChanged(changeNum);
        }
    }

    /**
     * Simple mode is decided at once on the calling thread, while the colors and the adapter
     * update run in a Runnable posted to this view, so adapter work happens on the view's thread.
     * Mode 1 or 2 gives simple mode, as in initThemeIconManager.
     */
    public void onColorChanged(int iconColorMode, int bgColor, int foreColor, int primaryColor,
            boolean isDark, boolean isSystemDark) {
        HealthLog.logDebug(TAG, "onIconColorChanged mode = " + iconColorMode + ", backColor = " + bgColor
                + ", foreColor = " + foreColor + ", mainColor = " + primaryColor);
        if (iconColorMode == 1 || iconColorMode == 2) {
            mIsSimpleMode = true;
        } else {
            mIsSimpleMode = false;
        }
        if (root != null && root.get() != null) {
            root.get().post(new Runnable() {
                @Override
                public void run() {
                    if (HealthMarkRecyclerView.this.mAdapter != null) {
                        HealthLog.logDebug(TAG,
                                "onIconColorChanged,mIsSimpleMode=" + mIsSimpleMode + ",mode="
                                        + iconColorMode
                                        + ",backColor=" + bgColor + ",foreColor=" + foreColor
                                        + ",mainColor=" + primaryColor + ",mIsInstall=" + mIsInstall
                                        + ",mPrivacy=" + mPrivacy + ",packageName="
                                        + packageName);
                        mBackColor = bgColor;
                        mForeColor = foreColor;
                        mMainColor = primaryColor;
                        HealthMarkRecyclerView.this.mAdapter
                                .updateAdapter(mIsSimpleMode, bgColor, foreColor, primaryColor,
                                        mIsInstall, mPrivacy,
                                        mList, packageName);
                    }
                }
            });
        }

    }

    /**
     * Registers the data and skin observers and the icon color listener, then resolves the widget
     * id and host before super runs.
     */
    @Override
    protected void onAttachedToWindow() {
        HealthLog.logDebug(TAG, "新添加一个widget组件");
        markObserver.registerAllListeners(getContext());
        markObserver.registerSkinObserver(getContext());
        // onDetachedFromWindow drops the listener, so a view attached again makes a new one.
        if (iconColorListener == null && root != null && root.get() != null) {
            iconColorListener = new HealthMarkIconListener(root.get());
        }
        // Registration only happens when the AppUtil OS check passes, and its exceptions are
        // swallowed.
        registerIconColorObserver();
        getWidgetIdByHostID();
        HealthLog.logDebug(TAG,
                "新添加一个widget组件,packageName=" + packageName + ",hostViewID=" + hostID);
        // On the health app host with a known widget id (greater than 0),
        // MarkProviderHelper.showMarkOnActivity runs with this view as listener; in the launcher,
        // or before the id is known, it is skipped.
        if (packageName != null) {
            if (packageName.equals("com.vivo.health")) {
                if (mWidgetID > 0) {
                    HealthLog.logDebug(TAG, "onAttachedToWindow,曝光");
                    MarkProviderHelper.showMarkOnActivity(getContext(), mWidgetID, this);
                }
            }
        }
        super.onAttachedToWindow();
    }

    /**
     * On the health app host, animations are finished and cancelled before the view leaves, so
     * their listeners do not fire on a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        HealthLog.logDebug(TAG, "onDetachedFromWindow");
        if (packageName != null) {
            if (packageName.equals("com.vivo.health")) {
                if (mHolder != null && mHolder.getMarkAnim() != null) {
                    HealthLog.logDebug(TAG, "onDetachedFromWindow,cancelAnimation");
                    mHolder.getMarkAnim().setProgress(1f);
                    mHolder.getMarkAnim().cancelAnimation();
                }
                if (mHolder != null && mHolder.getProgressBar() != null) {
                    HealthLog.logDebug(TAG, "onDetachedFromWindow,blockCicleProgressShowing");
                    mHolder.getProgressBar().blockCircleProgressShowing();
                }
                if (mHolder != null && mHolder.getProgressAnimView() != null) {
                    HealthLog.logDebug(TAG, "onDetachedFromWindow,getProgressall");
                    mHolder.getProgressAnimView().setProgress(1f);
                }
            }
        }
        // The listener is unregistered before being cleared, because unregistering needs the same
        // instance that was registered.
        unregisterIconColorObserver();
        if (iconColorListener != null) {
            iconColorListener = null;
        }

        // Both observers are removed here and re-added by onAttachedToWindow or onActive.
        markObserver.unregisterAllListeners(getContext());
        markObserver.unregisterSkinObserver(getContext());
        super.onDetachedFromWindow();
    }

    /**
     * Runs after a check-in or undo was recorded. It reports the action, rolls the ticker count up
     * for a check-in and down for an undo, and stores the bean. It then starts the check animation
     * or updates at once. The report reads MarkUtils.resourceIds at markType minus 1, so mark
     * types are one-based.
     */
    @Override
    public void markUpdateUI(HealthViewHolder vh, HealthMarkBean bean, boolean isRevoke) {
        WorkAnalysisUtils.reportRevoke(getContext(), isRevoke,
                getContext().getString(MarkUtils.resourceIds.get(bean.getMarkType() - 1)),
                "1", "", packageName);
        HealthLog.logDebug(TAG,
                "updateUI,vh.getMarkType()=" + vh.getMarkType() + ",isrevoke=" + isRevoke
                        + ",bean=" + bean.toString());
        HealthLog.logDebug(TAG, "updateUI,bean.getMarkType()=" + bean.getMarkType());
        if (isRevoke) {
            vh.getTvMarkTimes().setPreferredScrollingDirection(TickerView.ScrollingDirection.DOWN);
        } else {
            vh.getTvMarkTimes().setPreferredScrollingDirection(TickerView.ScrollingDirection.UP);
        }
        vh.getTvMarkTimes().setText(String.valueOf(bean.getCurrentTimes()));
        mBean = bean;
        vh.setCurrentTimes(bean.getCurrentTimes());
        vh.setMarkType(bean.getMarkType());
        ivLottieView = vh.getMarkAnim();
        HealthLog.logDebug(TAG, "addLottieOnCompositionLoadedListener,动画解析开始");
        // The animation file is loaded only when the holder has no bound type (-1) or a different
        // one, so repeated taps on one item reuse the loaded composition.
        if (vh.getBoundMarkType() == -1 || vh.getBoundMarkType() != bean.getMarkType()) {
            ivLottieView.setAnimation(MarkUtils.getResourceId(bean.getMarkType()));
        }
        doUpdateUiStartLottie(vh, bean);
        // For a mark, the count and progress update waits until the check animation starts or is
        // cancelled, and it runs only when the app is installed and privacy is granted. A revoke
        // updates at once, without animation. The listener of an earlier mark is dropped first,
        // so it does not run again with its old bean.
        if (!isRevoke) {
            ivLottieView.removeAllAnimatorListeners();
            ivLottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    HealthLog.logDebug(TAG, "updateUI,打卡动画开始");
                    vh.hideProgressAnim();
                    if (mIsInstall && mPrivacy) {
                        doUpdateUiAfterLottie(vh, bean, isRevoke);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end of the check animation clears the flag, letting observer reloads run
                    // again.
                    isClickDoMark = false;
                    HealthLog.logDebug(TAG, "updateUI,打卡动画结束");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    HealthLog.logDebug(TAG, "updateUI,打卡动画取消");
                    if (mIsInstall && mPrivacy) {
                        doUpdateUiAfterLottie(vh, bean, isRevoke);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    HealthLog.logDebug(TAG, "updateUI,打卡动画重复");
                }
            });
            ivLottieView.playAnimation();
        } else {
            HealthLog.logDebug(TAG, "updateUI,取消打卡");
            vh.hideProgressAnim();
            doUpdateUiAfterLottie(vh, bean, isRevoke);
        }
        // A check-in whose count reaches the target shows the target-reached toast; with target 5,
        // counts 5 and above trigger it.
        if (!isRevoke && bean.getCurrentTimes() >= bean.getTargetTimes()) {
            String str = String
                    .format(getContext().getString(R.string.mark_target_reached),
                            bean.getItemName());
            Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
            HealthLog.logDebug(TAG, "updateUI,str = " + str);
        }
        HealthLog.logDebug(TAG,
                "updateUI,bean = " + bean.toString() + ",during = " + ivLottieView.getDuration());
    }

    /**
     * Updates one item after the check animation starts or is cancelled, or directly for an undo.
     * It hides the ring, plays the done animation, or animates the progress ring, depending on the
     * status from MarkWidgetUtil.getMarkStatus. It then copies the count into the matching mList
     * entry and reports the completion state of the whole list.
     */
    private void doUpdateUiAfterLottie(HealthViewHolder vh, HealthMarkBean bean, boolean isRevoke) {
        HealthLog.logDebug(TAG, "doUpdateUiAfterLottie,tidName=" + Thread.currentThread().getName() + ",packageName="+packageName);
        int queryNum = bean.getCurrentTimes();
        HealthLog.logDebug(TAG, "doUpdateUiAfterLottie,queryNum = " + queryNum + ",type="
                + bean.getMarkType() + ",mBean=" + mBean.toString());
        HealthLog.logDebug(TAG, "doUpdateUiAfterLottie,bean.getTargetTimes() = " + (
                bean.getTargetTimes()) + ",bean.getCurrentTimes()=" + bean.getCurrentTimes());
        // 0：未完成；1：已完成；其他：进行中
        int markStatus = MarkWidgetUtil.getMarkStatus(bean.getTargetTimes(), bean.getCurrentTimes());
        // Not started: the ring is hidden and the flag cleared, since no further animation
        // follows.
        if (markStatus == 0) {
            HealthLog.logDebug(TAG, "打卡未完成");
            if (vh.getProgressBar().getVisibility() != View.GONE) {
                vh.getProgressBar().setVisibility(View.GONE);
            }
            isClickDoMark = false;
        } else if (markStatus == 1) {
            HealthLog.logDebug(TAG, "打卡已完成");
            // The done animation is loaded only when the holder does not already have it, and the
            // holder records the loaded resource.
            if (vh.getAnimRes() != R.raw.mark_progress_anim) {
                vh.setAnimRes(R.raw.mark_progress_anim);
                vh.getProgressAnim().setAnimation(R.raw.mark_progress_anim);
            }
            if (packageName != null && packageName.equals("com.vivo.health")) {
                // Skin type 3 uses the red done-ring color; every other skin uses the default ring
                // color.
                if (bean.getSkinType() == 3) {
                    changeShapeColor(vh.getProgressAnim(),
                            mContext.getColor(R.color.mark_done_ring_red), 1);
                } else {
                    changeShapeColor(vh.getProgressAnim(),
                            mContext.getColor(R.color.mark_done_ring), 1);
                }
                // On the health app host the flag is cleared at once. On other hosts it waits for
                // the done animation's listener below.
                isClickDoMark = false;
            } else {
                // In simple mode the fore color is re-read from the theme manager, so the ring
                // follows the current theme.
                if (mIsSimpleMode) {
                    mForeColor = mThemeIconManager.getIconForeColor();
                    changeShapeColor(vh.getProgressAnim(), mForeColor, 1);
                } else {
                    changeShapeColor(vh.getProgressAnim(),
                            mContext.getColor(R.color.mark_done_ring), 1);
                }
                // Old listeners are removed first, so each play clears the flag through one
                // listener only.
                vh.getProgressAnim().removeAllAnimatorListeners();
                vh.getProgressAnim().addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        HealthLog.logDebug(TAG, "updateUI,打卡动画开始");
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        HealthLog.logDebug(TAG, "updateUI,打卡动画结束");
                        isClickDoMark = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        HealthLog.logDebug(TAG, "updateUI,打卡动画取消");
                        isClickDoMark = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        HealthLog.logDebug(TAG, "updateUI,打卡动画重复");
                    }
                });
            }
            vh.getProgressAnim().playAnimation();
        } else {
            HealthLog.logDebug(TAG, "打卡进行中,isRevoke=" + isRevoke);
            // In progress: the done animation is hidden and the progress ring is shown and
            // animated.
            if (vh.getProgressAnimView().getVisibility() != View.GONE) {
                vh.getProgressAnimView().setVisibility(View.GONE);
            }
            if (!isRevoke) {
                // The first check-in resets the ring to zero before animating. With target 3,
                // count 1 gives setProgress(0, 3) and then an animation to 1 of 3.
                if (bean.getCurrentTimes() == 1) {
                    vh.getProgressBar().setProgress(0, bean.getTargetTimes());
                }
            } else {
                // An undo from a completed item starts the ring at full. With target 3, count 2
                // sets 3 of 3 and then animates down to 2.
                if (bean.getCurrentTimes() == bean.getTargetTimes() - 1) {
                    HealthLog.logDebug(TAG, "打卡进行中,in====");
                    vh.getProgressBar()
                            .setProgress(bean.getTargetTimes(), bean.getTargetTimes());
                }
            }
            if (vh.getProgressBar().getVisibility() != View.VISIBLE) {
                vh.getProgressBar().setVisibility(View.VISIBLE);
            }
            // The red ring color is applied only for skin type 3 on the health app host.
            if (bean.getSkinType() == 3) {
                if (packageName != null) {
                    if (packageName.equals("com.vivo.health")) {
                        vh.getProgressBar()
                                .setProgressAllColor(getContext().getColor(R.color.mark_done_ring_red));
                    }
                }
            }
            vh.getProgressBar()
                    .setAnimProgress(bean.getCurrentTimes(), bean.getTargetTimes(), this, isRevoke);
        }
        // The count is stored in the first mList entry with the same mark type, keeping the local
        // list in step without waiting for an observer reload.
        if (mList != null && !mList.isEmpty()) {
            for (int i = 0; i < mList.size(); i++) {
                HealthLog.logDebug(TAG,
                        "i = " + i + ",mList.get(i).getMarkType() = " + mList.get(i).getMarkType() +
                                ",mBean.getMarkType()=" + bean.getMarkType());
                if (mList.get(i).getMarkType() == bean.getMarkType()) {
                    HealthLog.logDebug(TAG,
                            "i = " + i + ",当前打卡数 = " + bean.getCurrentTimes());
                    mList.get(i).setCurrentTimes(bean.getCurrentTimes());
                    break;
                }
            }
        }
        WorkAnalysisUtils.reportMarkDoneAll(getContext(), mList, packageName);
        HealthLog.logDebug(TAG, "doMark,bean.getCurrentTimes()=" + bean.getCurrentTimes());
    }

    /**
     * Colors the 18 fill layers of the check animation before it plays. On the health app host the
     * color follows skin types 1 to 4, and type 0 or any other value leaves the animation's own
     * colors. Other hosts use the simple-mode or default color.
     */
    private void doUpdateUiStartLottie(HealthViewHolder vh, HealthMarkBean bean) {
        HealthLog.logDebug(TAG, "doUpdateUiStartLottie,onNext,tidName=" + Thread.currentThread().getName());
        if (packageName != null && packageName.equals("com.vivo.health")) {
            int type = bean.getSkinType();
            switch (type) {
                case 0:
                    break;
                case 1:
                    changeShapeColor(ivLottieView, mContext.getColor(R.color.mark_anim_default), 18);
                    break;
                case 2:
                    changeShapeColor(ivLottieView, mContext.getColor(R.color.mark_anim_black), 18);
                    break;
                case 3:
                    changeShapeColor(ivLottieView, mContext.getColor(R.color.mark_anim_red), 18);
                    break;
                case 4:
                    changeShapeColor(ivLottieView, mContext.getColor(R.color.mark_anim_yellow), 18);
                    break;
            }
        } else {
            if (mIsSimpleMode) {
                changeShapeColor(ivLottieView, mContext.getColor(R.color.mark_anim_simple), 18);
            } else {
                changeShapeColor(ivLottieView, mContext.getColor(R.color.mark_anim_default), 18);
            }
        }
    }

    /**
     * Adds a Lottie value callback that returns a fixed color on every frame. num 1 sets the
     * stroke color of MarkUtils.checkStrokeKeyPath once. Any other num sets the fill color on the
     * key paths MarkUtils.getKeyPath(1) to getKeyPath(num). With num 18 that means 18 callbacks.
     */
    private void changeShapeColor(LottieAnimationView animationView, int color, int num) {
        int property;
        if (num == 1) {
            property = LottieProperty.STROKE_COLOR.intValue();
        } else {
            property = LottieProperty.COLOR.intValue();
        }

        for (int i = 1; i <= num; i++) {
            KeyPath keyPath;
            if (num == 1) {
                keyPath = MarkUtils.checkStrokeKeyPath;
            } else {
                keyPath = MarkUtils.getKeyPath(i);
            }
            HealthLog.logDebug(TAG, "changeShapeColor keyPath = " + keyPath);
            animationView.addValueCallback(keyPath,
                    Integer.valueOf(property), new SimpleLottieValueCallback<Integer>() {
                        @Override
                        public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                            return color;
                        }
                    });
        }
    }

    /**
     * Sets the widget background for skin types 1 and up, using skinType minus 1 as an index into
     * MarkColor.values(); for skin type 2 that is the second constant. Skin type 0 keeps the
     * current background. A value above the number of constants throws.
     */
    @Override
    public void updateHealthSkinColor(int skinType) {
        if (skinType != 0) {
            MarkColor type = (MarkColor.values())[skinType - 1];
            HealthLog.logDebug(TAG, "updateHealthSkinColor,skinType=" + type + ",type=" + skinType);
            switch (type) {
                case TYPE_BLUE:
                    setBackgroundResource(R.drawable.mark_widget_bg_blue);
                    break;
                case TYPE_BLACK:
                    setBackgroundResource(R.drawable.mark_widget_bg_black);
                    break;

                case TYPE_RED:
                    setBackgroundResource(R.drawable.mark_widget_bg_red);
                    break;

                case TYPE_YELLOW:
                    setBackgroundResource(R.drawable.mark_widget_bg_yellow);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Restyles the visible items only when the skin type differs from the adapter's. Adapter
     * position i is read together with child view i, and the loop stops at the first missing
     * child. Only the health app host and skin types above 0 get new tile, text, ring and
     * animation colors.
     */
    @Override
    public void notifyData(int skinType, int flag) {
        if (this.mAdapter != null && skinType != this.mAdapter.getSkinType()) {
            this.mAdapter.setSkinType(skinType);
            for (int i = 0; i < this.mAdapter.getItemCount(); i++) {
                View childAt = getChildAt(i);
                if (childAt == null) {
                    return;
                }
                int markStatus = this.mAdapter.getMarkState(i);
                if (skinType > 0) {
                    if (packageName != null && packageName.equals("com.vivo.health")) {
                        HealthLog.logDebug(TAG, "refreshSkinColor,skinType=" + skinType);
                        MarkColor type = (MarkColor.values())[skinType - 1];
                        HealthLog.logDebug(TAG, "refreshSkinColor,type=" + type + ",skinType=" + skinType);
                        RelativeLayout itemLayout = childAt.findViewById(R.id.layout_root);
                        TickerView tvTimes = childAt.findViewById(R.id.mark_num);
                        TextView tvName = childAt.findViewById(R.id.mark_name);
                        CircleProgressBar progressBar = childAt.findViewById(R.id.circle_progress);
                        LottieAnimationView doneAnim = childAt.findViewById(R.id.progress_view);
                        // Both animation views switch to software rendering before their colors
                        // are changed.
                        doneAnim.setRenderMode(RenderMode.SOFTWARE);
                        ivLottieView = childAt.findViewById(R.id.mark_anim_view);
                        ivLottieView.setRenderMode(RenderMode.SOFTWARE);
                        switch (type) {
                            case TYPE_BLUE:
                                itemLayout.setBackgroundColor(mContext.getColor(R.color.mark_tile_default));
                                tvTimes.setTextColor(mContext.getColor(R.color.mark_text_default));
                                tvName.setTextColor(mContext.getColor(R.color.mark_text_default));
                                progressBar.setProgressAllColor(mContext.getColor(R.color.mark_ring_arc));
                                // A completed item (status 1) shows the done ring at its last
                                // frame, recolored for the skin.
                                if (markStatus == 1) {
                                    doneAnim.setAnimation(R.raw.mark_progress_anim);
                                    doneAnim.setProgress(1f);
                                    changeShapeColor(doneAnim, mContext.getColor(R.color.mark_done_ring), 1);
                                }
                                changeShapeColor(ivLottieView, mContext.getColor(R.color.mark_anim_default), 18);
                                break;
                            case TYPE_BLACK:
                                itemLayout.setBackgroundColor(mContext.getColor(R.color.mark_tile_black));
                                tvTimes.setTextColor(mContext.getColor(R.color.mark_text_black));
                                tvName.setTextColor(mContext.getColor(R.color.mark_text_grey));
                                progressBar.setProgressAllColor(mContext.getColor(R.color.mark_ring_arc));
                                if (markStatus == 1) {
                                    doneAnim.setAnimation(R.raw.mark_progress_anim);
                                    doneAnim.setProgress(1f);
                                    changeShapeColor(doneAnim, mContext.getColor(R.color.mark_done_ring), 1);
                                }
                                changeShapeColor(ivLottieView, mContext.getColor(R.color.mark_anim_black), 18);
                                break;
                            case TYPE_RED:
                                itemLayout.setBackgroundColor(mContext.getColor(R.color.mark_tile_red));
                                tvTimes.setTextColor(mContext.getColor(R.color.mark_text_red));
                                tvName.setTextColor(mContext.getColor(R.color.mark_text_red));
                                progressBar.setProgressAllColor(mContext.getColor(R.color.mark_done_ring_red));
                                if (markStatus == 1) {
                                    doneAnim.setAnimation(R.raw.mark_progress_anim);
                                    doneAnim.setProgress(1f);
                                    changeShapeColor(doneAnim, mContext.getColor(R.color.mark_done_ring_red), 1);
                                }
                                changeShapeColor(ivLottieView, mContext.getColor(R.color.mark_anim_red), 18);
                                break;
                            case TYPE_YELLOW:
                                itemLayout.setBackgroundColor(mContext.getColor(R.color.mark_tile_yellow));
                                tvTimes.setTextColor(mContext.getColor(R.color.mark_text_yellow));
                                tvName.setTextColor(mContext.getColor(R.color.mark_text_yellow));
                                progressBar.setProgressAllColor(mContext.getColor(R.color.mark_ring_arc));
                                if (markStatus == 1) {
                                    doneAnim.setAnimation(R.raw.mark_progress_anim);
                                    doneAnim.setProgress(1f);
                                    changeShapeColor(doneAnim, mContext.getColor(R.color.mark_done_ring), 1);
                                }
                                changeShapeColor(ivLottieView, mContext.getColor(R.color.mark_anim_yellow), 18);
                                break;
                            default:
                                break;
                        }
                        // The widget background is set once for each restyled child, with the same
                        // skin type each time.
                        updateHealthSkinColor(skinType);
                    }
                }
            }
        }
    }

    /**
     * Entry point for a check-in or undo tap. It re-reads the install state; without an install it
     * shows the four defaults and opens the install page. Otherwise it starts
     * MarkProviderHelper.checkPrivacyMark with the holder and isRevoke, and the result arrives
     * through the listener callbacks.
     */
    private void getDoMarkCurrentState(HealthViewHolder healViewHolder, int isRevoke) {
        if (healViewHolder != null) {
            HealthLog.logDebug(TAG, "增加打卡，当前打卡类型" + healViewHolder.getMarkType()
                    + ",holderDown.getCurrentTimes = " + healViewHolder.getCurrentTimes()
                    + ",holderDown.getTargetTimes()=" + healViewHolder.getTargetTimes());
        }
        mIsInstall = AppUtil.isHealthVersionAtLeast30000(getContext());
        if (!mIsInstall) {
            if (mList == null) {
                mList = new ArrayList<>();
            } else {
                mList.clear();
            }
            // getMarkBeans must return at least four beans here as well.
            mList.addAll(MarkProviderHelper.getMarkBeans().subList(0, 4));
        }
        if (!mIsInstall) {
            HealthLog.logDebug(TAG, "showErrorRemote,展示空态");
            refreshUI(mList, true);
            MarkWidgetUtil.gotoInstallHealth(getContext());
        } else {
            MarkProviderHelper.checkPrivacyMark(getContext(), this, healViewHolder, isRevoke);
        }
    }

    /**
     * Result of the privacy query started by onActive. -1 keeps the previous value, so a first -1
     * leaves privacy off. Without privacy the adapter shows the four defaults as installed but not
     * consented. With privacy the sorted list is requested, and only once the widget id is known.
     */
    @Override
    public void getPrivacy(int integer) {
        HealthLog.logWarn(TAG, "getPrivcy,onActive,isPrivacy = " + integer);
        getWidgetIdByHostID();
        if (integer != -1) {
            mPrivacy = integer == 1;
        }
        HealthLog.logWarn(TAG, "getPrivcy,mWidgetID = " + mWidgetID + ",mPrivacy = " + mPrivacy
                + ",mIsInstall=" + mIsInstall + ",packageName=" + packageName + ",mIsSimpleMode="
                + mIsSimpleMode);
        if (!mPrivacy) {
            if (mList == null || mList.isEmpty()) {
                mList = new ArrayList<>();
            } else {
                mList.clear();
            }
            mList.addAll(MarkProviderHelper.getMarkBeans().subList(0, 4));
        }
        if (!mPrivacy) {
            setThemeColor();
            this.mAdapter.setSimpleMode(mIsSimpleMode, mBackColor, mForeColor, mMainColor);
            this.mAdapter
                    .updateInstallState(getContext(), true, false, mList, packageName, mIsSimpleMode,
                            true);
        } else {
            HealthLog.logDebug(TAG, "MarkProviderHelper.queryMarkWidgetSort");
            // With no widget id yet (still -99 or 0), nothing is requested and the grid keeps its
            // current contents.
            if (mWidgetID > 0) {
                MarkProviderHelper.showMarkWidgetSort(getContext(), mWidgetID, this, true);
            }
        }
    }

    /**
     * Loads a delivered item list into mList, in place, and into the adapter as installed and
     * consented. Receiving a list sets mPrivacy to true. getPrivacy requests the sort with true
     * and observerSortRefresh with false. healthMarkBeans must not be null.
     */
    @Override
    public void showOnActive(List<HealthMarkBean> healthMarkBeans, boolean flag) {
        if (!mPrivacy) {
            mPrivacy = true;
        }
        if (mList == null) {
            mList = new ArrayList<>();
        }

        // With flag true, the card state is reported along with the new list.
        if (flag) {
            WorkAnalysisUtils.reportCardState(getContext(), "13",
                    "22", healthMarkBeans,
                    packageName);
        }
        HealthLog.logDebug(TAG,
                "showOnActive: healthMarkBeans.size=" + healthMarkBeans.size() + ",widgetID="
                        + mWidgetID);
        if (!mList.isEmpty()) {
            mList.clear();
        }
        mList.addAll(healthMarkBeans);

        // Theme colors go to the adapter only in simple mode on the launcher host.
        if (mIsSimpleMode) {
            if (packageName != null && packageName.equals("com.bbk.launcher2")) {
                setThemeColor();
                if (this.mAdapter != null) {
                    this.mAdapter.setSimpleMode(mIsSimpleMode, mBackColor, mForeColor, mMainColor);
                }
                HealthLog
                        .logDebug(TAG, "showOnActive: backColor=" + mBackColor
                                + ",foreColor=" + mForeColor
                                + ",mainColor=" + mMainColor);
            }
        }
        if (this.mAdapter != null) {
            this.mAdapter.updateInstallState(getContext(), true, true, mList, packageName,
                    mIsSimpleMode, true);
        }
    }

    /**
     * Privacy result for a tap. -1 keeps the previous value, and granted privacy does nothing
     * here. Without privacy the defaults are shown, then either the privacy dialog opens with the
     * widget id or the app's check-in link is opened. That link carries the mark type, the current
     * time and isRevoke as percent-encoded parameters inside one query value.
     */
    @Override
    public void showErrorForPrivacy(int integer, HealthViewHolder vh, int isRevoke) {
        HealthLog.logDebug(TAG, "showErrorRemote,integer=" + integer);
        if (integer != -1) {
            mPrivacy = integer == 1;
        }
        if (!mPrivacy) {
            if (mList == null) {
                mList = new ArrayList<>();
            } else {
                mList.clear();
            }
            mList.addAll(MarkProviderHelper.getMarkBeans().subList(0, 4));
        }
        if (!mPrivacy) {
            refreshUI(mList, true);
            if (WidgetPrivacyHelper.shouldShowPrivacy(getContext())) {
                WidgetPrivacyHelper
                        .startPrivacyDialogWithId(getContext(), 1,
                                isRevoke == 1 ? 7 : 8, mWidgetID);
            } else {
                AppUtil.jumpToSelectorlessUri("sporthealth://app.example/openApp?to=domark&param_type="
                                + vh.getMarkType()
                                + "%26param_record_stamp%3d"
                                + System.currentTimeMillis()
                                + "%26param_is_revoke%3d" + isRevoke,
                        HealthMarkRecyclerView.this);
            }
        }
    }

    /**
     * Pushes a list to the adapter with the current install and privacy state, first copying it
     * into mList when mList exists. In simple mode theme colors are re-read for any host, but only
     * the launcher host passes them to the adapter.
     */
    public void refreshUI(ArrayList<HealthMarkBean> list, boolean flag) {
        if (this.mAdapter != null) {
            if (mList != null) {
                mList.clear();
                mList.addAll(list);
            }
            if (mIsSimpleMode) {
                setThemeColor();
                if (this.mAdapter != null) {
                    if (packageName != null && packageName.equals("com.bbk.launcher2")) {
                        this.mAdapter
                                .setSimpleMode(mIsSimpleMode, mBackColor, mForeColor, mMainColor);
                    }
                }

                HealthLog.logDebug(TAG, "refreshUI: backColor=" + mBackColor + ",foreColor="
                        + mForeColor + ",mainColor=" + mMainColor);
            }
            if (this.mAdapter != null) {
                this.mAdapter.updateInstallState(getContext(), mIsInstall, mPrivacy, list,
                        this.packageName,
                        mIsSimpleMode, true);
            }
        }

    }

    /**
     * Clears the in-progress flag, so the next observer refresh reloads data again.
     */
    @Override
    public void setClickDoMark() {
        HealthLog.logDebug(TAG, "setClickDoMark");
        isClickDoMark = false;
    }

    /**
     * A failed count query clears the in-progress flag, so later observer reloads are not blocked.
     * The failure is reported only when the mark type is positive and MarkUtils.resourceIds has
     * more than one entry.
     */
    @Override
    public void errorQueryMarkNum(boolean isRevoke, HealthMarkBean bean) {
        HealthLog.logDebug(TAG, "errorQueryMarkNum,bean=" + bean);
        isClickDoMark = false;

        if (MarkUtils.resourceIds != null && MarkUtils.resourceIds.size() > 1 && bean.getMarkType() > 0) {
            WorkAnalysisUtils.reportRevoke(getContext(), isRevoke,
                    getContext().getString(MarkUtils.resourceIds.get(bean.getMarkType() - 1)),
                    "2", "data error", packageName);
        }
    }

    /**
     * Outcome of the privacy check for the clicked item in mHolder, which must be set. Type 1
     * shows the target-already-reached toast, types 2 and 3 start doMark, and type 4 shows the
     * nothing-to-undo toast. Any other type does nothing, apart from marking privacy as granted.
     */
    @Override
    public void doPrivacyMark(int type, int isRevoke) {
        mPrivacy = true;
        switch (type) {
            case 1:
                Toast.makeText(getContext(), R.string.mark_target_already_reached,
                        Toast.LENGTH_SHORT).show();
                WorkAnalysisUtils.reportRevoke(getContext(), false,
                        getContext().getString(MarkUtils.resourceIds.get(mHolder.getMarkType() - 1)),
                        "2", getContext().getString(R.string.mark_target_already_reached),
                        packageName);
                break;
            case 2:
                doMark(mHolder, isRevoke);
                break;
            case 3:
                doMark(mHolder, isRevoke);
                break;
            case 4:
                Toast.makeText(getContext(), R.string.mark_nothing_to_undo,
                        Toast.LENGTH_SHORT).show();
                WorkAnalysisUtils.reportRevoke(getContext(), true,
                        getContext().getString(MarkUtils.resourceIds.get(mHolder.getMarkType() - 1)),
                        "2", getContext().getString(R.string.mark_nothing_to_undo),
                        packageName);
                break;
        }
    }

    /**
     * Starts an insert for the clicked item. isRevoke is 1 for a check-in and 0 for an undo.
     */
    private void doMark(HealthViewHolder vh, int isRevoke) {
        // Taps that DoubleClickAvoidUtil counts as a double click are dropped.
        if (DoubleClickAvoidUtil.isDoubleClick()) {
            HealthLog.logDebug(TAG, "doMark,快速点击被拦截");
            return;
        }
        // No new insert starts while the check animation or the done animation is running, so two
        // animations cannot overlap on the grid.
        if ((ivLottieView != null && ivLottieView.isAnimating()) || (
                vh.getProgressAnimView() != null && vh.getProgressAnimView().isAnimating())) {
            HealthLog.logDebug(TAG, "doMark,动画执行中");
            return;
        }
        // The flag is set before the insert so that observer events caused by this insert are
        // ignored until the update callbacks clear it.
        isClickDoMark = true;
        if (mBean == null) {
            mBean = new HealthMarkBean(vh.getMarkType());
        }
        // Sync state -1 and the current time are written into the record before insertMarkTable,
        // which receives this view and the holder so it can answer through markUpdateUI or
        // errorQueryMarkNum.
        mBean.setSyncState(-1);
        mBean.setIsRevoke(isRevoke);
        mBean.setMarkType(vh.getMarkType());
        mBean.setRecordStamp(System.currentTimeMillis());
        HealthLog.logDebug(TAG, "doMark,执行");
        HealthLog.logDebug(TAG, "doMark,tidName=" + Thread.currentThread().getName());
        mHolder = vh;
        MarkProviderHelper.insertMarkTable(getContext(), mBean, this, vh);
    }

    /**
     * Observer callback for count changes. It is ignored while this view's own check-in is in
     * progress, and it reloads counts for mList only once the widget id is known.
     */
    @Override
    public void observerRefresh() {
        HealthLog.logDebug(TAG, "observerRefresh11111,mWidgetID=" + mWidgetID + ",isClickDoMark="
                + isClickDoMark);
        if (isClickDoMark) {
            return;
        }
        HealthLog.logDebug(TAG, "observerRefresh,mWidgetID=" + mWidgetID);
        getWidgetIdByHostID();
        if (mWidgetID > 0) {
            MarkProviderHelper.updateMarkData(getContext(), mList, this);
        }
    }

    /**
     * Observer callback for target changes. It re-queries targets for mList without checking the
     * widget id or the in-progress flag.
     */
    @Override
    public void observerTargetRefresh() {
        HealthLog.logDebug(TAG, "observerTargetRefresh,mWidgetID=" + mWidgetID);
        MarkProviderHelper.refreshMarkTargets(getContext(), mList, this);
    }

    /**
     * Observer callback for order changes. It re-requests the sorted list with flag false, which
     * skips the card-state report, and only when the widget id is known.
     */
    @Override
    public void observerSortRefresh() {
        HealthLog.logDebug(TAG, "observerSortRefresh");
        getWidgetIdByHostID();
        if (mWidgetID > 0) {
            MarkProviderHelper.showMarkWidgetSort(getContext(), mWidgetID, this, false);
        }
    }

    /**
     * Skin change callback. It queries the skin only on the health app host, with a known widget
     * id and a non-empty list.
     */
    @Override
    public void observerSkinRefresh() {
        HealthLog.logDebug(TAG, "observerSkinRefresh,mWidgetID=" + mWidgetID
                + ",packageName=" + packageName);
        getWidgetIdByHostID();

        if (packageName != null) {
            if (packageName.equals("com.vivo.health")) {
                if (mWidgetID > 0) {
                    if (mList != null && !mList.isEmpty()) {
                        MarkProviderHelper.queryHealthSkin(getContext(), this, 999);
                    }

                }
            }
        }
    }

    /**
     * Registers the icon color listener only when the AppUtil OS check passes. Any exception,
     * including one from the check itself, is only logged.
     */
    private void registerIconColorObserver() {
        HealthLog.logDebug(TAG, "registerIconColorObserver ");
        try {
            if (!AppUtil.isFuntouchOs13()) {
                return;
            }
            if (null != mThemeIconManager) {
                HealthLog.logDebug(TAG, "registerIconColorObserver mThemeIconManager != null");
                mThemeIconManager.registerIconColorChangeListener(iconColorListener);
            }
        } catch (Exception e) {
            HealthLog.logDebug(TAG, "registerIconColorObserver " + e);
        }
    }

    /**
     * Mirrors registration under the same OS check, and any exception is only logged.
     */
    private void unregisterIconColorObserver() {
        try {
            if (!AppUtil.isFuntouchOs13()) {
                return;
            }
            if (null != mThemeIconManager) {
                mThemeIconManager.unregisterIconColorChangeListener(iconColorListener);
            }
        } catch (Exception e) {
            HealthLog.logDebug(TAG, "unregisterIconColorObserver " + e);
        }
    }

    /**
     * Replaces the background with a rectangle of the given color and 16 dp rounded corners.
     */
    @Override
    public void updateHealthBackColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtils.dpToPx(getContext(), 16.0F));
        drawable.setColor(color);
        setBackground(drawable);
        HealthLog.logDebug(TAG, "updateHealthBackColor: color=" + color);
    }

    /**
     * Privacy result for a detail tap. -1 keeps the previous value. Without privacy the dialog
     * opens only if it is due, and otherwise nothing happens. With privacy the detail link names
     * the host as the source, and a null packageName opens nothing.
     */
    @Override
    public void gotoDetail(int type, int isPrivacy) {
        HealthLog.logDebug(TAG, "gotoDetail,integer=" + isPrivacy);
        if (isPrivacy != -1) {
            mPrivacy = isPrivacy == 1;
        }
        if (!mPrivacy) {
            if (WidgetPrivacyHelper.shouldShowPrivacy(getContext())) {
                WidgetPrivacyHelper
                        .startPrivacyDialogWithId(getContext(), 1, 9,
                                mWidgetID);
            }
        } else {
            if (packageName != null) {
                if (packageName.equals("com.vivo.health")) {
                    AppUtil.jumpToSelectorlessUri(
                            "sporthealth://app.example/openApp?to=markDetail&param_page_from=health&param_widget_id="
                                    + mWidgetID,
                            HealthMarkRecyclerView.this);
                } else {
                    AppUtil.jumpToSelectorlessUri(
                            "sporthealth://app.example/openApp?to=markDetail&param_page_from=launcher&param_widget_id="
                                    + mWidgetID,
                            HealthMarkRecyclerView.this);
                }
            }
        }
    }

    /**
     * 按 intent 中的 IS_REVOKE 对当前打卡项执行打卡或撤销
     */
    @RemotableViewMethod
    public void doMarkPrivacy(Intent intent) {
        // A missing extra defaults to 0, an undo; 1 is a check-in. Nothing happens if no item has
        // been clicked since the view was created, or in another widget than the one consented in.
        int isRevoke = intent.getIntExtra("IS_REVOKE", 0);
        HealthLog.logWarn(TAG, "doMarkPrivacy,isRevoke =" + isRevoke);
        // A missing WIDGET_ID extra defaults to this view's own id, so it counts as a match.
        if (mHolder != null && intent.getIntExtra("WIDGET_ID", mWidgetID) == mWidgetID) {
            MarkProviderHelper.updatePrivacyMark(getContext(), mHolder.getMarkType(), isRevoke, this);
        }

    }

    /**
     * Called through RemoteViews; true stops touch handling in onTouchEvent until it is called
     * again with false.
     */
    @RemotableViewMethod
    public void longShot(boolean isLongShot) {
        isSmartShot = isLongShot;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a long shot, touch events are not handled by this view.
        if (isSmartShot) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Leaves the three colors unchanged when there is no theme manager.
     */
    private void setThemeColor() {
        if (mThemeIconManager != null) {
            mBackColor = mThemeIconManager.getIconBackColor();
            mForeColor = mThemeIconManager.getIconForeColor();
            mMainColor = mThemeIconManager.getIconMainColor();
        }
    }

    /**
     * Fills the widget id and host package when they are missing. While the id is not positive, it
     * reads the id from the grandparent, which must be an AppWidgetHostView or the cast throws. A
     * host id of 0 keeps the old value. In that same case, packageName is re-derived and replaces
     * any value set by refreshCreate. Once the id is positive, packageName is only filled when
     * null or empty.
     */
    private void getWidgetIdByHostID() {
        if (mWidgetID <= 0) {
            if (getParent() != null) {
                if (getParent().getParent() != null) {
                    hostID = ((AppWidgetHostView) getParent().getParent()).getAppWidgetId();
                    if (hostID != 0) {
                        mWidgetID = hostID;
                    }
                }
            }
            // The host is the health app package when AppUtil finds the code running inside the
            // health app, and the launcher package otherwise.
            if (AppUtil.isRunningInHealth(getContext())) {
                packageName = "com.vivo.health";
            } else {
                packageName = "com.bbk.launcher2";
            }
        }
        if (packageName == null || packageName.isEmpty()) {
            if (AppUtil.isRunningInHealth(getContext())) {
                packageName = "com.vivo.health";
            } else {
                packageName = "com.bbk.launcher2";
            }
        }
        HealthLog.logDebug(TAG, "getWidgetIdByHostID,mWidgetID=" + mWidgetID
                + ",packageName=" + packageName);
    }

    /**
     * 从 intent 读取 widgetId 和运行所在的包名
     */
    @RemotableViewMethod
    public void refreshCreate(Intent creatIntent) {
        //初始化安装状态
        initInstalledAPrivacy();
        HealthLog.logDebug(TAG, "refreshCreate: in");
        // A null intent returns after the install state is refreshed, leaving the id and host to
        // getWidgetIdByHostID.
        if (null == creatIntent) {
            return;
        }
        // A missing widgetId extra gives 0, which getWidgetIdByHostID treats as unresolved and
        // tries to replace from the host view.
        mWidgetID = creatIntent.getIntExtra("widgetId", 0);
        // A missing extra leaves packageName null, and the next getWidgetIdByHostID call derives
        // it.
        packageName = creatIntent.getStringExtra("runInPackageName");
        HealthLog.logDebug(TAG, "refreshCreate: in,mWidgetID=" + mWidgetID);
        // An empty list is created so that showOnActive and refreshUI have a list to fill.
        if (mList == null) {
            mList = new ArrayList<>();
        }
    }
}
