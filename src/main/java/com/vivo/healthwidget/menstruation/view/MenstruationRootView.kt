/*
 * Shows menstruation data inside a launcher card and sends taps to the health app's detail or
 * setting page. The constructor inflates the layout, wires the click, content-observer and
 * simple-mode colour callbacks, and applies simple-mode colours if that mode is on. onActive and
 * every observer change run queryHealthData. It reads a privacy flag and the provider info on the
 * IO dispatcher, then loads the result into contentView on the main thread. Observers are
 * registered on attach and removed on detach. privacyState, written by queryHealthData, decides
 * whether getWidgetDeepShortcutsData offers a shortcut.
 */
package com.vivo.healthwidget.menstruation.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.RemotableViewMethod
import android.widget.RelativeLayout
import android.widget.RemoteViews
import com.vivo.common.widget.BBKAnimWidgetBase
import com.vivo.healthwidget.R
import com.vivo.healthwidget.menstruation.helper.MenstruationContentObserverHelper
import com.vivo.healthwidget.menstruation.helper.MenstruationProviderHelper
import com.vivo.healthwidget.menstruation.helper.MenstruationViewModelHelper
import com.vivo.healthwidget.menstruation.model.MenstruationCircleViewModel
import com.vivo.healthwidget.menstruation.model.MenstruationInfoModel
import com.vivo.healthwidget.noise.logic.WidgetSimpleModeHelper
import com.vivo.healthwidget.utils.AppUtil
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.healthwidget.utils.WidgetDialog
import com.vivo.healthwidget.utils.WidgetPrivacyHelper
import com.vivo.healthwidget.utils.WorkAnalysisUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The RemoteView annotation lets RemoteViews inflate this class, and the widget base interface
 * supplies the onActive, onInactive and shortcut hooks.
 */
@RemoteViews.RemoteView
class MenstruationRootView @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(mContext, attrs, defStyle), BBKAnimWidgetBase {

    /**
     * Written only on the IO dispatcher inside queryHealthData and read right after on the main
     * thread; it holds whatever queryInfo returned, including null.
     */
    private var infoModel: MenstruationInfoModel? = null

    private lateinit var contentView: MenstruationCircleView

    /**
     * Stays 0 until a query finishes; -1 means the read failed, and 1 is the only value that
     * enables the shortcut.
     */
    private var privacyState = 0

    /**
     * Counts the retries made by queryPrivacy. onClickAction does not reset it, so a click read
     * gets only the retries an earlier read left unused.
     */
    private var tryCount = 0

    /**
     * Filled lazily by getProcessName or replaced from outside by reloadProcessName.
     */
    private var processName: String? = null

    private val observerHelper: MenstruationContentObserverHelper = MenstruationContentObserverHelper(mContext)

    private var mainScope: CoroutineScope = MainScope()

    private val simpleModeHelper: WidgetSimpleModeHelper = WidgetSimpleModeHelper(mContext)

    /**
     * The field initializers above have already run, so observerHelper and simpleModeHelper exist
     * when addListener hands them callbacks.
     */
    init {
        initData(mContext)
        initSimpleColor()
    }

    private fun addListener() {
        contentView.setOnClickListener { this.onClickAction() }
        observerHelper.listener = { this.queryHealthData() }
        // The callback's first argument and two Boolean flags are ignored; only the four colours
        // are passed on.
        simpleModeHelper.iconColorCallback = { _: Int, backColor: Int, foreColor: Int, mainColor: Int, adjustedColor: Int, _: Boolean, _: Boolean -> this.onSimpleColor(backColor, foreColor, mainColor, adjustedColor) }
    }

    private fun getProcessName(): String {
        if (processName == null) {
            // The fixed fallback below means the non-null assertion at the return always holds.
            processName = AppUtil.getProcessName(context)
        }
        if (processName == null) {
            processName = "com.bbk.launcher2"
        }
        HealthLog.logDebug(TAG, "getProcessName===== $processName")
        return processName!!
    }

    private fun initData(context: Context) {
        // Passing true attaches the inflated children to this view, so findViewById can reach
        // content_view.
        LayoutInflater.from(context).inflate(R.layout.menstruation_root_layout, this, true)

        contentView = findViewById(R.id.content_view)

        addListener()
    }

    private fun initSimpleColor() {
        // With simple mode off, the background stays as inflated until a colour callback arrives.
        if (!simpleModeHelper.isSimpleModeEnabled) {
            return
        }
        onSimpleColor(simpleModeHelper.iconBackColor, simpleModeHelper.iconForeColor, simpleModeHelper.iconMainColor, simpleModeHelper.adjustedForeColor)
    }

    private fun onClickAction() {
        val isInstall = AppUtil.isHealthVersionAtLeast30000(mContext)
        HealthLog.logDebug(TAG, "onClickAction-isInstall=$isInstall")
        // sendInstallIntent returns early when the app is installed at all. So an installed app
        // below the version threshold gets no dialog from a tap.
        if (!isInstall) {
            sendInstallIntent()
            return
        }
        mainScope.launch {
            val privacyInt = withContext(Dispatchers.IO) { queryPrivacy() }
            HealthLog.logDebug(TAG, "onClickAction-privacyInt=$privacyInt")
            // -1 means every privacy read failed, so the tap is dropped. A 0 for which
            // shouldShowPrivacy is false still goes on to read the provider.
            if (privacyInt == -1) {
                return@launch
            }
            if (privacyInt == 0 && WidgetPrivacyHelper.shouldShowPrivacy(context)) {
                WidgetPrivacyHelper.startPrivacyDialog(context, 4, 3)
                return@launch
            }
            val settingInfo = withContext(Dispatchers.IO) { MenstruationProviderHelper.queryInfo(mContext) }
            HealthLog.logDebug(TAG, "onClickAction-settingInfo=$settingInfo")
            if (settingInfo == null) {
                toSetting()
            } else {
                toDetail()
            }
        }
    }

    private fun onSimpleColor(backColor: Int, foreColor: Int, mainColor: Int, adjustedColor: Int) {
        mainScope.launch {
            // The mode is checked again when the coroutine runs. When it is off, the background
            // becomes white and the colours are still passed on with the flag false.
            if (simpleModeHelper.isSimpleModeEnabled) {
                setBackgroundColor(backColor)
            } else {
                setBackgroundColor(Color.WHITE)
            }

            contentView.setSimpleColor(simpleModeHelper.isSimpleModeEnabled, backColor, foreColor, mainColor, adjustedColor)
        }
    }

    private fun queryHealthData() {
        mainScope.launch {
            HealthLog.logDebug(TAG, "queryHealthData")
            // The reset comes before the read, so this read gets its retries whatever count an
            // earlier read left behind.
            tryCount = 0
            val privacy = withContext(Dispatchers.IO) { queryPrivacy() }
            privacyState = privacy
            HealthLog.logDebug(TAG, "queryHealthData-mIsPrivacy=$privacy")
            if (privacy == -1) {
                return@launch
            }
            // Without privacy consent the provider is not read; an empty model is shown with
            // isInstall forced to true.
            if (privacy == 0) {
                contentView.loadData(true, MenstruationCircleViewModel())
                WorkAnalysisUtils.reportCardStatus(mContext, "15", "4", getProcessName())
                return@launch
            }
            // Checked on the main thread before the IO read. contentView then decides how to draw
            // from both this value and the model.
            val isInstall = AppUtil.isHealthVersionAtLeast30000(mContext)

            withContext(Dispatchers.IO) {
                infoModel = MenstruationProviderHelper.queryInfo(mContext)
            }

            HealthLog.logDebug(TAG, "queryHealthData_viewModel")
            val viewModel = MenstruationViewModelHelper.toViewModel(infoModel)

            contentView.loadData(isInstall, viewModel)
            // The setting flag of the model selects which card status is reported.
            if (viewModel.setting) {
                WorkAnalysisUtils.reportCardStatus(mContext, "15", "5", getProcessName())
            } else {
                WorkAnalysisUtils.reportCardStatus(mContext, "15", "4", getProcessName())
            }
        }
    }

    /**
     * Retries by recursion while the result is -1. If every read returns -1, starting from 0: the
     * first call raises tryCount to 1, the second to 2, and the third returns -1, so there are
     * three reads. An exception from the first read leaves privacy at -1.
     */
    private fun queryPrivacy(): Int {
        HealthLog.logDebug(TAG, "queryPrivacy")
        var privacy = -1
        try {
            privacy = AppUtil.getHealthPrivacyInt(context)
            if (privacy == -1 && tryCount < 2) {
                HealthLog.logDebug(TAG, "queryPrivacy_tryCount=$tryCount")
                tryCount++
                privacy = queryPrivacy()
            }
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "queryPrivacy_e==$e")
            e.printStackTrace()
        }
        return privacy
    }

    private fun sendInstallIntent() {
        // Returns early when the app is installed at all, whatever its version.
        if (AppUtil.isHealthInstalled(context)) {
            return
        }
        try {
            HealthLog.logDebug(TAG, "sendInstallIntent")
            val intent = Intent(context, WidgetDialog::class.java)
            intent.putExtra("type", 4)
            // NEW_TASK is required because the context may not be an Activity. NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the dialog out of the back stack and the recents list.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "sendInstallIntent_e==$e")
            e.printStackTrace()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        HealthLog.logDebug(TAG, "onAttachedToWindow")
        simpleModeHelper.registerIconColorObserver()
        // The data observer is registered only above the version threshold. Unregistering on
        // detach is unconditional.
        if (AppUtil.isHealthVersionAtLeast30000(mContext)) {
            observerHelper.registerObserver()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        HealthLog.logDebug(TAG, "onDetachedFromWindow")
        simpleModeHelper.unregisterIconColorObserver()
        observerHelper.unregisterObserver()
    }

    /**
     * Main refresh entry. When the version check fails, an empty model is shown instead of
     * querying.
     */
    override fun onActive(motion: Int, direction: Int) {
        val isInstall = AppUtil.isHealthVersionAtLeast30000(mContext)
        HealthLog.logDebug(TAG, "onActive_isInstall= $isInstall")
        if (isInstall) {
            queryHealthData()
        } else {
            // Calls AppUtil directly here, bypassing the cached processName.
            WorkAnalysisUtils.reportCardStatus(mContext, "15", "22", AppUtil.getProcessName(context))
            contentView.loadData(isInstall, MenstruationCircleViewModel())
        }
    }

    override fun onInactive(motion: Int) {
        HealthLog.logDebug(TAG, "onInactive")
    }

    private fun toDetail() {
        HealthLog.logDebug(TAG, "toDetail")
        // Inside the health app's own process the URI omits the from=launcher parameter; toSetting
        // makes the same choice.
        if (AppUtil.isHealthPackage(getProcessName())) {
            AppUtil.jumpToUri(this, "sporthealth://app.example/openApp?to=menstruationDetail")
        } else {
            AppUtil.jumpToUri(this, "sporthealth://app.example/openApp?to=menstruationDetail&from=launcher")
        }
    }

    private fun toSetting() {
        HealthLog.logDebug(TAG, "toSetting")
        if (AppUtil.isHealthPackage(getProcessName())) {
            AppUtil.jumpToUri(this, "sporthealth://app.example/openApp?to=menstruationSetting")
        } else {
            AppUtil.jumpToUri(this, "sporthealth://app.example/openApp?to=menstruationSetting&from=launcher")
        }
    }

    override fun getWidgetDeepShortcutsData(): String {
        HealthLog.logDebug(TAG, "getWidgetDeepShortcutsData: ")
        // privacyState is written only by queryHealthData, so no shortcut is offered until a query
        // has returned 1.
        if (privacyState != 1) {
            return ""
        }
        val rootJson = JSONObject()
        try {
            val json = JSONObject()
            json.put("id", "2")
            json.put("type", 1)
            json.put("component", "com.vivo.health/com.vivo.health.widget.menstruation.activity.MenstruationSettingActivity")
            json.put("title", mContext.resources.getString(R.string.menstruation_setting_desc_2))
            if (AppUtil.isHealthPackage(getProcessName())) {
                // The value field tells the target whether the host is the health package ("2") or
                // anything else ("launcher").
                json.put("value", "2")
            } else {
                json.put("value", "launcher")
            }
            val jsonArray = JSONArray()
            jsonArray.put(json)
            // The array is stored as a string inside rootJson, giving {"shortcut":"[{...}]"}
            // rather than a nested array. On a JSONException the returned object may be empty or
            // partly filled.
            rootJson.put("shortcut", jsonArray.toString())
        } catch (e: JSONException) {
            HealthLog.logWarn(TAG, "getWidgetDeepShortcutsData error e=" + e.message)
        }
        return rootJson.toString()
    }

    /**
     * RemotableViewMethod lets a RemoteViews call set this from the host. The value replaces the
     * cached or fallback name used by later URI and report choices.
     */
    @RemotableViewMethod
    fun reloadProcessName(processName: String) {
        HealthLog.logDebug(TAG, "reloadProcessName===== $processName")
        this.processName = processName
    }

    companion object {

        const val TAG = "MenstruationRootView"
    }
}
