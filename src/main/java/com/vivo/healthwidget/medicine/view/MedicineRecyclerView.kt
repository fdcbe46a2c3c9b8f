/*
 * Shows today's medicine reminders as a vertical list inside an app widget, and turns taps and
 * check toggles into deep links, privacy dialogs or provider updates. Attaching to a window or
 * becoming active runs checkState, which reads the privacy flag off the main thread and then runs
 * checkInstallChange. When AppUtil.isHealthVersionAtLeast30000 holds, checkInstallChange registers
 * a content observer and loads data; each later provider change reruns requestTodayMedicine.
 * requestTodayMedicine queries the earliest time and today's records on the IO dispatcher, and
 * refreshes the adapter and alarms only when they differ from the last result. Theme icon color
 * callbacks rerun initColor, which tints the adapter and background.
 */
package com.vivo.healthwidget.medicine.view

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.RemotableViewMethod
import android.view.View
import android.widget.RemoteViews
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.themeicon.ThemeIconManagerImpl
import com.vivo.common.widget.BBKAnimWidgetBase
import com.vivo.healthwidget.R
import com.vivo.healthwidget.medicine.adapter.MedicineAdapter
import com.vivo.healthwidget.medicine.adapter.OnItemActionListener
import com.vivo.healthwidget.medicine.bean.MedicineRecord
import com.vivo.healthwidget.medicine.helper.MedicineProviderHelper
import com.vivo.healthwidget.medicine.helper.WidgetUtil
import com.vivo.healthwidget.utils.AppUtil
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.healthwidget.utils.WidgetDialog
import com.vivo.healthwidget.utils.WidgetPrivacyHelper
import com.vivo.healthwidget.utils.WorkAnalysisUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import vivo.app.themeicon.AbsThemeIconManager
import vivo.app.themeicon.IconColorListener

/**
 *    desc:小组件主界面
 */
@RemoteViews.RemoteView
class MedicineRecyclerView @JvmOverloads constructor(private val mContext: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyle: Int = 0) :
    RecyclerView(mContext, attrs, defStyle), BBKAnimWidgetBase,
    OnItemActionListener {
    companion object {
        private val TAG = "MedicineRecyclerView"
    }

    /**
     * Created in initView, which runs from init, so it is set before onAttachedToWindow reads it.
     */
    private lateinit var mAdapter: MedicineAdapter
    /**
     * Earliest time from the previous query; requestTodayMedicine compares it against the new one
     * to decide whether anything changed.
     */
    private var mLastEarliestTime: Long = 0
    private var mEarliestTime: Long = 0

    /**
     * Last known privacy flag. It changes only when a read returns something other than -1, so a
     * failed read keeps the previous value.
     */
    private var mPrivacy = false
    /**
     * Result of the latest checkInstallChange; loading and observer registration both require it.
     */
    private var mIsInstall = false
    private var mLastInstall = false
    /**
     * Today's records from the last query. onItemCheck indexes it by adapter position, so it must
     * match what the adapter shows.
     */
    private var mMedicineAlertLists: ArrayList<MedicineRecord>? = null
    /**
     * Snapshot of the adapter's list, taken before the new query result is compared against it.
     */
    private var mCurMedicineLists: List<MedicineRecord>? = null
    /**
     * Guards against registering mDBObserver twice and against unregistering it when it was never
     * registered.
     */
    private var mIsRegisterDB = false
    private var mWidgetId = 0
    /**
     * True when the view is outside the health app and the icon color mode is 1 or 2; selects the
     * themed colors in initColor.
     */
    private var mIsSimpleMode = false
    /**
     * Every coroutine in this view is launched here, so continuations after withContext resume on
     * the main thread.
     */
    private val mMainScope = MainScope()
    private var mThemeIconManager: AbsThemeIconManager =
        ThemeIconManagerImpl.getInstance()
    private var mIconColorListener: IconColorCallback =
        IconColorCallback(this)
    private var mDBObserver: DbChangeObserver =
        DbChangeObserver(this)
    /**
     * Host package from setBundle, or the process name cached by getRunInPackageName.
     */
    private var mPackageName: String = ""

    /**
     * Holds the view weakly, so the theme manager's registration does not keep a detached view
     * alive.
     */
    class IconColorCallback(view: MedicineRecyclerView) :
        IconColorListener() {
        private val viewRef: WeakReference<MedicineRecyclerView> =
            WeakReference(view)

        override fun onIconColorChanged(
            mode: Int,
            backColor: Int,
            foreColor: Int,
            mainColor: Int,
            transparentPressed: Boolean,
            transparentNormal: Boolean
        ) {
            HealthLog.logDebug(
                TAG, "onIconColorChanged mode = " + mode + ", backColor = " + backColor + ", " +
                        "foreColor = " + foreColor + ", mainColor = " + mainColor
            )
            // Re-reads every theme color and reapplies it, whatever values the callback passed.
            viewRef.get()?.initColor()
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the view, so onChange is delivered
     * on that thread.
     */
    class DbChangeObserver(view: MedicineRecyclerView) : ContentObserver(
        Handler()
    ) {
        private val viewRef: WeakReference<MedicineRecyclerView> =
            WeakReference(view)

        override fun onChange(selfChange: Boolean) {
            HealthLog.logDebug(
                TAG,
                "onChange: $selfChange"
            )
            // isRefresh is false, so alarms are rescheduled only when the query result actually
            // changed.
            viewRef.get()?.requestTodayMedicine(false)
        }
    }

    /**
     * initColor only launches a coroutine, so its body runs after the constructor returns.
     */
    init {
        initView()
        initColor()
    }

    @RemotableViewMethod
    fun setWidgetId(appWidgetId: Int) {
        HealthLog.logDebug(
            TAG,
            "setWidgetId: " + appWidgetId + ",code=====================" + this.hashCode()
        )
        mWidgetId = appWidgetId
    }

    /**
     * State 1 shows a dialog only when the health app is missing. State 3 opens the record page,
     * but only when today's list is non-empty; a null list is skipped too. Every other state opens
     * the add-medicine page. Before either link opens, privacy is refreshed, and the privacy
     * dialog may replace the link.
     */
    override fun onItemClick(view: View, state: Int, position: Int) {
        HealthLog.logDebug(
            TAG,
            "onItemClick: $state,$mWidgetId ,pos:$position"
        )
        when (state) {
            1 -> {
                if (AppUtil.isHealthInstalled(context)) {
                    return
                }
                val jumpIntent = Intent(mContext, WidgetDialog::class.java)
                jumpIntent.putExtra("type", 1)
                jumpIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mContext.startActivity(jumpIntent)
            }
            3 -> {
                // null?.isEmpty() yields null, which is not equal to false, so a list that was
                // never loaded falls through silently.
                if (mMedicineAlertLists?.isEmpty() == false) {
                    mMainScope.launch {
                        refreshPrivacy()
                        if (!mPrivacy) {
                            if (WidgetPrivacyHelper.shouldShowPrivacy(context)) {
                                WidgetPrivacyHelper.startPrivacyDialog(context, 2, 6)
                            } else {
                                AppUtil.jumpToUri(
                                    view,
                                    "sporthealth://health-h5.example/openApp?to=medicineRecord&param_page_from=" + getPageFrom()
                                )
                            }
                        } else {
                            AppUtil.jumpToUri(
                                view,
                                "sporthealth://health-h5.example/openApp?to=medicineRecord&param_page_from=" + getPageFrom()
                            )
                        }
                    }
                }
            }
            else -> {
                mMainScope.launch {
                    refreshPrivacy()
                    if (!mPrivacy) {
                        if (WidgetPrivacyHelper.shouldShowPrivacy(context)) {
                            WidgetPrivacyHelper.startPrivacyDialog(context, 2, 5)
                        } else {
                            AppUtil.jumpToUri(
                                view,
                                "sporthealth://health-h5.example/openApp?to=medicineAdd&param_page_from=" + getPageFrom()
                            )
                        }
                    } else {
                        AppUtil.jumpToUri(
                            view,
                            "sporthealth://health-h5.example/openApp?to=medicineAdd&param_page_from=" + getPageFrom()
                        )
                    }
                }
            }
        }
    }

    /**
     * Uses the cached mPrivacy without refreshing it. With privacy granted, the toggle is reported
     * and the record at that position is marked or unmarked. Without it, the user gets the privacy
     * dialog or the add-medicine page.
     */
    override fun onItemCheck(view: View, state: Int, position: Int, isChecked: Boolean) {
        HealthLog.logDebug(
            TAG,
            "onItemCheck: $state  pos:$position  check:$isChecked--------------------------hashCode=${hashCode()}"
        )
        when (state) {
            3 -> {
                if (mPrivacy) {
                    WorkAnalysisUtils.reportFromPage(
                        mContext,
                        "1",
                        if (isChecked) "1" else "2",
                        getRunInPackageName()
                    )
                    // position comes from the adapter, which only shows lists that were also
                    // stored in mMedicineAlertLists.
                    markMedicine(isChecked, mMedicineAlertLists!![position])
                } else {
                    if (WidgetPrivacyHelper.shouldShowPrivacy(context)) {
                        WidgetPrivacyHelper.startPrivacyDialog(context, 2, 5)
                        return
                    }
                    AppUtil.jumpToUri(
                        this,
                        "sporthealth://health-h5.example/openApp?to=medicineAdd&param_page_from=" + getPageFrom()
                    )
                }
            }
        }
    }

    /**
     * Provider writes run on the IO dispatcher. Checking a record also cancels its pending
     * notification by localId; unchecking does not restore it.
     */
    private fun markMedicine(isCheck: Boolean, bean: MedicineRecord) {
        mMainScope.launch {
            withContext(Dispatchers.IO){
                if (isCheck) {
                    MedicineProviderHelper.markMedicine(mContext, bean)
                    // Runs after the mark succeeds without throwing, so a failed write leaves the
                    // notification in place.
                    WidgetUtil.cancelNotification(mContext, bean.localId)
                } else {
                    MedicineProviderHelper.unMarkMedicine(mContext, bean)
                }
            }
        }
    }

    /**
     * Reads the privacy flag at most twice: one retry when the first read returns -1. If both
     * reads return -1, mPrivacy keeps its earlier value; otherwise it becomes true only for 1.
     */
    private suspend fun refreshPrivacy() {
        withContext(Dispatchers.IO) {
            var privacy = AppUtil.getHealthPrivacyInt(mContext)
            if (privacy == -1) {
                privacy = AppUtil.getHealthPrivacyInt(mContext)
            }
            if (privacy != -1) {
                mPrivacy = privacy == 1
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        HealthLog.logDebug(TAG, "onAttachedToWindow -----------hashCode=" + this.hashCode())
        // Connects adapter callbacks only while attached; onDetachedFromWindow clears them again.
        mAdapter.listener = this
        registerIconColorChangeListener()
        // The state is re-checked on every attach, because privacy or the app install may have
        // changed while the view was detached.
        checkState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        HealthLog.logDebug(TAG, "onDetachedFromWindow: ------------hashCode=" + this.hashCode())
        mAdapter.listener = null
        // Both registrations are dropped on detach, and onAttachedToWindow restores them through
        // checkState.
        unregisterDbListener()
        unregisterIconColorChangeListener()
    }

    /**
     * Activation re-checks privacy and install state the same way an attach does.
     */
    override fun onActive(motion: Int, direction: Int) {
        HealthLog.logDebug(TAG, "onActive")
        checkState()
    }

    override fun onInactive(motion: Int) {
        HealthLog.logDebug(TAG, "onInactive: ")
    }

    /**
     * A widget id of 0 or an empty package name are the defaults when the keys are missing. An
     * empty name makes getRunInPackageName fall back to the process name.
     */
    @RemotableViewMethod
    fun setBundle(bundle: Bundle) {
        mWidgetId = bundle.getInt("widgetId", 0)
        mPackageName = bundle.getString("packageName", "")
        HealthLog.logDebug(TAG, "setBundle: $mWidgetId  $mPackageName")
    }

    private fun initView() {
        HealthLog.logDebug(TAG, "initView")
        overScrollMode = OVER_SCROLL_NEVER
        mAdapter = MedicineAdapter(mContext)
        layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        adapter = mAdapter
    }

    /**
     * Registers only when AppUtil.isFuntouchOs13() holds, and catches Throwable so a failure in
     * the theme manager cannot crash the host.
     */
    private fun registerIconColorChangeListener() {
        try {
            if (!AppUtil.isFuntouchOs13()) {
                return
            }
            mThemeIconManager.registerIconColorChangeListener(mIconColorListener)
        } catch (th: Throwable) {
            HealthLog.logError(TAG, "registerIconColor error:" + th.message)
        }
    }

    private fun unregisterIconColorChangeListener() {
        try {
            if (!AppUtil.isFuntouchOs13()) {
                return
            }
            mThemeIconManager.unregisterIconColorChangeListener(mIconColorListener)
        } catch (th: Throwable) {
            HealthLog.logError(
                TAG,
                "unregisterIconColorChangeListener error:" + th.message
            )
        }
    }

    /**
     * Returns early unless the app passes the install check and privacy is granted.
     * checkInstallChange calls this even without privacy, and the first guard covers that case.
     */
    private fun registerDBListener() {
        HealthLog.logDebug(
            TAG,
            "registerDBListener: mIsInstall=$mIsInstall  mPrivacy= $mPrivacy  mIsRegisterDB=$mIsRegisterDB"
        )
        if (!mIsInstall || !mPrivacy) {
            return
        }
        if (mIsRegisterDB) {
            return
        }
        try {
            mContext.contentResolver.registerContentObserver(
                Uri.parse("content://com.vivo.health.widget.provider/medicine_plan"), false, mDBObserver
            )
            // Set only after a registration that did not throw, so a failed attempt is retried on
            // the next check.
            mIsRegisterDB = true
        } catch (e: Exception) {
            HealthLog.logError(TAG,
                "registerDBListener: " + e.message)
        }
    }

    private fun unregisterDbListener() {
        HealthLog.logDebug(TAG,
            "unregisterDbListener: $mIsRegisterDB")
        if (!mIsRegisterDB) {
            return
        }
        mContext.contentResolver.unregisterContentObserver(mDBObserver)
        mIsRegisterDB = false
    }


    /**
     * Overload without the display report; it is the one the database observer calls.
     */
    @RemotableViewMethod
    fun requestTodayMedicine(isRefresh: Boolean) {
        requestTodayMedicine(isRefresh, false)
    }

    /**
     * With the app installed but privacy missing, it reports card status 20/19 and stops without
     * loading. Otherwise it loads both values off the main thread and compares them with the
     * previous result. Example: last earliest time 0 and new earliest time 800 means hasChange is
     * true, so the adapter refreshes and alarms are rescheduled. With the same time and an equal
     * list, it does neither, unless isRefresh forces the alarms.
     */
    @RemotableViewMethod
    fun requestTodayMedicine(isRefresh: Boolean, isReportDisplay: Boolean = false) {
        HealthLog.logDebug(
            TAG,
            "requestTodayMedicine: mIsInstall=$mIsInstall   mPrivacy=$mPrivacy"
        )

        if (mIsInstall  && !mPrivacy) {
            WorkAnalysisUtils.reportCardStatus(mContext,
                "20",
                "19",
                getRunInPackageName())
        }

        if (!mIsInstall || !mPrivacy) {
            return
        }
        mMainScope.launch {
            // The new list replaces the one a tap indexes only here on the main thread, together
            // with the adapter's refresh below, so a tap during the query still finds its row.
            var alertLists: ArrayList<MedicineRecord>? = null
            withContext(Dispatchers.IO){
                mEarliestTime = MedicineProviderHelper.queryEarliestMedicine(mContext)
                alertLists = MedicineProviderHelper.queryTodayMedicineTask(mContext)
                // Snapshot taken before refreshData, so it holds what the adapter showed before
                // this query.
                mCurMedicineLists = mAdapter.medicineList
            }
            mMedicineAlertLists = alertLists

            HealthLog.logDebug(TAG,
                "requestTodayMedicine: mEarliestTime=$mEarliestTime $mMedicineAlertLists")
            // List == compares element by element with equals, and two null lists count as equal.
            val hasChange = !(mLastEarliestTime == mEarliestTime && mCurMedicineLists == mMedicineAlertLists)
            HealthLog.logDebug(
                TAG,
                "requestTodayMedicine: 改变hasChange=$hasChange  ${mLastEarliestTime != mEarliestTime}  ${mCurMedicineLists != mMedicineAlertLists}"
            )
            if (hasChange) {
                mAdapter.refreshData(mEarliestTime, mMedicineAlertLists)
            }
            // A positive earliest time reports status 20/20; zero or less reports 20/19.
            if (isReportDisplay) {
                if (mEarliestTime > 0) {
                    WorkAnalysisUtils.reportCardStatus(mContext,
                        "20",
                        "20",
                        getRunInPackageName())
                } else {
                    WorkAnalysisUtils.reportCardStatus(mContext,
                        "20",
                        "19",
                        getRunInPackageName())
                }

            }
            // Updated on every pass, whether or not anything changed, so the next comparison is
            // against this query.
            mLastEarliestTime = mEarliestTime
            if (isRefresh || hasChange) {
                WidgetUtil.refreshAlarm(mContext, mMedicineAlertLists)

            }
        }
    }


    /**
     * Runs only after checkState has refreshed privacy, so the loading call below sees the current
     * flag. A failed install check reports status 20/22 and stops observing the provider.
     */
    private fun checkInstallChange() {
        mIsInstall = AppUtil.isHealthVersionAtLeast30000(mContext)
        mAdapter.installed = mIsInstall
        HealthLog.logDebug(
            TAG,
            "checkInstallChange:   privacy=$mPrivacy  install=$mIsInstall  lastInstall=$mLastInstall  ---------------${hashCode()}"
        )
        if (mIsInstall){
            registerDBListener()
            // isReportDisplay is true, so every install check also reports whether a reminder is
            // pending.
            requestTodayMedicine(false, true)
        }else{
            WorkAnalysisUtils.reportCardStatus(mContext,
                "20",
                "22",
                getRunInPackageName())
            unregisterDbListener()
        }

    }

    /**
     * Like the first half of checkState, but it never re-checks the install.
     */
    private fun checkPrivacyChange() {
        mMainScope.launch {
            refreshPrivacy()
            HealthLog.logDebug(TAG,
                "checkPrivacyChange:   privacy=$mPrivacy ")
            if (!mPrivacy) {
                mAdapter.refreshData(0, null)
            }
        }
    }

    /**
     * Launched on the main scope. Privacy is read first, and a missing grant clears the list
     * before checkInstallChange decides whether to load.
     */
    private fun checkState() {
        mMainScope.launch {
            refreshPrivacy()
            HealthLog.logDebug(TAG,
                "checkPrivacyChange:   privacy=$mPrivacy ")
            if (!mPrivacy) {
                mAdapter.refreshData(0, null)
            }
            checkInstallChange()
        }
    }

    /**
     * Runs synchronously on the caller's thread and updates mPrivacy as a side effect. It returns
     * an empty string when the health app is missing or privacy is not granted. Otherwise it
     * returns an object whose "shortcut" value is the serialized array as a string, e.g.
     * {"shortcut":"[{\"id\":\"1\",...}]"}.
     */
    override fun getWidgetDeepShortcutsData(): String {
        if (!AppUtil.isHealthInstalled(mContext)) {
            return ""
        }
        // Unlike refreshPrivacy, this reads only once and does not retry on -1.
        var privacy = AppUtil.getHealthPrivacyInt(mContext)
        if (privacy != -1) {
            mPrivacy = privacy == 1
        }
        HealthLog.logDebug(TAG, "getWidgetDeepShortcutsData: mPrivacy=$mPrivacy")
        if (!mPrivacy) {
            return ""
        }
        val data = JSONObject()
        val shortcut = JSONObject()
        try {
            shortcut.put("id", "1")
            shortcut.put("type", 1)
            shortcut.put("component",
                "com.vivo.health/com.vivo.health.widget.medicine.activity.MedicinePlanListActivity")
            shortcut.put("title", mContext.resources.getString(R.string.widget_shortcut_edit))
            shortcut.put("value", getPageFrom())
            val shortcutArray = JSONArray()
            shortcutArray.put(shortcut)
            data.put("shortcut", shortcutArray.toString())
        } catch (e: JSONException) {
            HealthLog.logWarn(
                TAG,
                "getWidgetDeepShortcutsData error e=" + e.message
            )
        }
        // If building the shortcut throws, an empty object string "{}" is returned instead of an
        // empty string.
        return data.toString()
    }

    /**
     * Returns "health" when hosted by com.vivo.health and "launcher" for any other host; deep
     * links and shortcuts carry this value.
     */
    private fun getPageFrom(): String {
        return if (TextUtils.equals(getRunInPackageName(), "com.vivo.health")) {
            "health"
        } else {
            "launcher"
        }
    }

    /**
     * Prefers the package from setBundle. Otherwise it reads the process name and caches it, so an
     * empty process name triggers a new lookup on the next call.
     */
    private fun getRunInPackageName(): String {
        HealthLog.logDebug(TAG,
            "getRunInPackageName: mPackageName=$mPackageName")
        if (!TextUtils.isEmpty(mPackageName)) {
            return mPackageName
        }
        return AppUtil.getProcessName(mContext).apply {
            mPackageName = this
        }
    }

    /**
     * Skips all theming unless AppUtil.isFuntouchOs13() holds. The color getters run on the main
     * thread, and notifyDataSetChanged redraws rows that were already bound with the old colors.
     */
    private fun initColor() {
        mMainScope.launch {
            if (!AppUtil.isFuntouchOs13()) {
                return@launch
            }
            val mode = mThemeIconManager.getIconColorMode()
            val isInHealth = TextUtils.equals(getRunInPackageName(), "com.vivo.health")
            // Example: mode 2 on the launcher gives simple mode; mode 2 inside the health app does
            // not; mode 0 on the launcher does not.
            mIsSimpleMode = !isInHealth && (mode == 1 || mode == 2)
            HealthLog.logDebug(
                TAG,
                "initColor: isInHealth=" + isInHealth + "  mIsSimpleMode=" + mIsSimpleMode + "  iconColorMode=" + mode + " color=" + mThemeIconManager.getIconForeColor() + "  " + mThemeIconManager.getIconMainColor() + "  " + mThemeIconManager.getIconBackColor()
            )
            mAdapter.setThemeColor(mIsSimpleMode, mThemeIconManager.getIconForeColor(),
                mThemeIconManager.getIconMainColor(),
                mThemeIconManager.getIconBackColor())
            mAdapter.notifyDataSetChanged()
            initBackgroundColor()
        }

    }

    /**
     * Outside simple mode, the background falls back to white; inside it, it takes the theme
     * background color.
     */
    private fun initBackgroundColor() {
        if (!AppUtil.isFuntouchOs13()){
            return
        }
        if (mIsSimpleMode) {
            (background as GradientDrawable).setColor(mThemeIconManager.getIconBackColor())
        } else {
            (background as GradientDrawable).setColor(Color.WHITE)
        }
    }
}
