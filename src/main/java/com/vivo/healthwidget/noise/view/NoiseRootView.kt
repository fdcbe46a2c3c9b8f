/*
 * Shows a noise-level widget card: a decibel number with its unit, a scale that slides under a
 * fixed pointer to that number, and a button that starts or stops a measurement run in a bound
 * service. Attaching or activating the widget checks the health app version. If it passes, the
 * view binds the service, registers the content observer and queries privacy state and the latest
 * value on the IO dispatcher. The result then goes through onChangeNoiseValue, which sets the
 * text, colour, unit margin and scale animation. Service events arrive through one shared
 * NoiseServiceCallback whose lambdas hop onto mainScope before touching views. isDetection,
 * isFirstUse and currentValue are shared flags read by the query, click, animation and colour
 * paths.
 */
package com.vivo.healthwidget.noise.view

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.RemotableViewMethod
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vivo.common.widget.BBKAnimWidgetBase
import com.vivo.healthwidget.R
import com.vivo.healthwidget.noise.decibel.TextLayoutUtil
import com.vivo.healthwidget.noise.logic.NoiseAnimationHelper
import com.vivo.healthwidget.noise.logic.NoiseContentObserverHelper
import com.vivo.healthwidget.noise.logic.NoiseProviderHelper
import com.vivo.healthwidget.noise.logic.NoiseServiceCallback
import com.vivo.healthwidget.noise.logic.NoiseServiceHelper
import com.vivo.healthwidget.noise.logic.WidgetSimpleModeHelper
import com.vivo.healthwidget.utils.AppUtil
import com.vivo.healthwidget.utils.DensityUtils
import com.vivo.healthwidget.utils.HealthLog
import com.vivo.healthwidget.utils.LanguageUtils
import com.vivo.healthwidget.utils.WidgetDialog
import com.vivo.healthwidget.utils.WidgetPermissionDialog
import com.vivo.healthwidget.utils.WidgetPrivacyHelper
import com.vivo.healthwidget.utils.WorkAnalysisUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 噪音检测Widget
 */
@RemoteViews.RemoteView
class NoiseRootView @JvmOverloads constructor(
    val mContext: Context,
    attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(mContext, attrs, defStyle),
    BBKAnimWidgetBase {
    /**
     * Assigned in initData from the inflated layout, so they are set once the constructor returns.
     */
    private lateinit var noiseContentView: RelativeLayout
    private lateinit var noiseValueTView: TextView
    private lateinit var noiseUnitTView: TextView
    private lateinit var noiseStartView: NoiseControlView
    private lateinit var noiseScaleView: NoiseScaleView
    private lateinit var lineHorizontal: View
    private lateinit var lineVertical: View

    /**
     * Set by onActive and cleared by onInactive; service progress and value events are dropped
     * while it is false, but start and finish events are not.
     */
    private var isActive: Boolean = false
    /**
     * Retry counter for queryPrivacy only; startClickAction resets it to 0 after each query, and
     * the other privacy reads call AppUtil directly.
     */
    private var tryCount: Int = 0
    private var mObjectAnimator: ObjectAnimator? = null
    /**
     * Last value passed through onChangeNoiseValue (0 after the -100 marker) or the average stored
     * by onDetectionFinish. It skips redundant updates in queryNoiseValue, is replayed by the
     * animation end callback, and picks red or normal text in initContentViewColor.
     */
    private var currentValue: Int = 0
    /**
     * Width in px used for the unit margin; starts at 0 and changes only when a new width differs
     * from it by more than 10dp, so small digit-width changes do not shift the unit.
     */
    private var valueMeasuredWidth = 0
    /**
     * True until a non-zero value has been shown; an invalid -100 value sets it back to true so
     * the next real value fades the scale in again.
     */
    private var isFirstUse = true
    /**
     * Result of the last version check, written only at the end of changeContentView;
     * valueUnitAnimation compares against it to fade the unit only when the result flips.
     */
    private var isInstall = false
    /**
     * True while a measurement runs: set by onDetectionStart and by progress events, cleared by
     * finish, onInactive, initServiceState and the connection-failure path.
     */
    internal var isDetection = false

    /**
     * Set by reloadProcessName or filled lazily by getProcessName.
     */
    private var processName: String? = null
    /**
     * Written by the remotable methods; in this class it is only logged and passed back into
     * resetService.
     */
    private var recordPermissionForbidTimes: Int = 0
    private val animationHelper = NoiseAnimationHelper()  // 动画辅助类
    private val observerHelper = NoiseContentObserverHelper(mContext) // 统一管理 ContentObserver
    /**
     * Main-thread scope; every view update that follows IO work or a service event is launched
     * here.
     */
    private var mainScope: CoroutineScope = MainScope()
    /**
     * One listener object is handed to every NoiseServiceHelper, including those created in
     * resetService, so the lambdas set in addServiceListener keep working after the helper is
     * replaced.
     */
    private var serviceListener = NoiseServiceCallback()
    /**
     * A var because resetService replaces it with a new instance.
     */
    private var noiseServiceHelper = NoiseServiceHelper(mContext.applicationContext, serviceListener) // 检测辅助类
    private val simpleModeHelper = WidgetSimpleModeHelper(mContext) // 简约模式辅助类
    private var onServiceStart: (() -> Unit)? = null  // Service 检测开始后的回调
    private var onServiceProgress: ((Float) -> Unit)? = null  // Service 检测进度的回调
    private var onServiceValueChange: ((Int) -> Unit)? = null  // Service 检测过程中平均值变化的回调
    private var onServiceFinish: ((Int) -> Unit)? = null  // Service 检测结束后的回调
    /**
     * Kept as a field so bindEvent can put it back on the helper after unBindEvent has nulled
     * disconnectCallback.
     */
    private var onTryConnectionFinish: (() -> Unit)? = null  // Service 连接重试失败后的回调

    companion object {
        const val TAG = "NoiseRootView"

        const val VIEW_ALPHA_0 = 0f
        const val VIEW_ALPHA_1 = 1f

        // 分贝值临界值为80
        const val CRITICAL_VALUE = 80

        // 无效数据时分贝值为0
        const val DB_VALUE_ZERO = 0

        /**
         * Duration in ms of a live scale move; the average move in startCaliperAnimatorAverage
         * uses 350 ms.
         */
        const val TIME_DELAY = 95L
    }

    /**
     * Declared after every property initializer, so the helpers and scope already exist when
     * initData wires their callbacks.
     */
    init {
        initData()
    }

    /**
     * Inflates with attachToRoot true, so the children become part of this view and findViewById
     * on this finds them. Colours from simple mode are applied once here because the observer is
     * registered only on attach.
     */
    private fun initData() {
        LayoutInflater.from(mContext).inflate(R.layout.health_widget_noise_main, this, true)

        noiseContentView = findViewById(R.id.noise_content_view)
        noiseStartView = findViewById(R.id.noise_start)
        noiseValueTView = findViewById(R.id.noise_value)
        noiseUnitTView = findViewById(R.id.noise_unit)
        noiseScaleView = findViewById(R.id.noise_scale)
        lineHorizontal = findViewById(R.id.line_horizontal)
        lineVertical = findViewById(R.id.line_vertical)
        addListener()

        initSimpleColor()
    }

    /**
     * Wires the two click targets, the animation end callback, the disconnect callback and the
     * simple-mode colour callback. The end callback replays currentValue with isCalculateAverage
     * true, so after a helper animation ends the scale moves on the slower 350 ms curve.
     */
    private fun addListener() {
        // 跳转列表点击监听
        noiseContentView.setOnClickListener {
            HealthLog.logDebug(TAG, "noiseContentView.setOnClickListener")
            toList()
        }
        // 检测点击监听
        noiseStartView.setOnClickListener {
            startClickAction()
        }
        // 动画结束回调监听
        animationHelper.endCallback = {
            onChangeNoiseValue(currentValue, true)
        }
        // 绑定服务时，监听连接失败后的回调
        onTryConnectionFinish = {
            onTryConnectionServiceFinish()
        }
        // Set here and restored by bindEvent, because unBindEvent clears it on every unbind.
        noiseServiceHelper.disconnectCallback = onTryConnectionFinish
        // 监听简约模式图标颜色变化
        simpleModeHelper.iconColorCallback = { mode, bgColor, iconColor, iconTextColor, footIconTextColor, isBackColorBright, isMonoStyle ->
            simpleColorChanged(
                mode,
                bgColor,
                iconColor,
                iconTextColor,
                footIconTextColor,
                isBackColorBright,
                isMonoStyle
            )
        }
        // 添加Service监听
        addServiceListener()
    }

    // Service监听 - 回调
    private fun addServiceListener() {
        // Builds the four service lambdas and stores them in the shared listener; none of them
        // touches views directly, each launches on mainScope.
        HealthLog.logDebug(TAG, "addServiceListener==$serviceListener")
        // 检测开始
        onServiceStart = {
            HealthLog.logDebug(TAG, "serviceListener_nStart=======hashCode===${this.hashCode()}")
            mainScope.launch {
                // Not gated by isActive, so a run started while collapsed still switches the
                // button to its running state.
                onDetectionStart()
            }
        }
        // 检测进度
        onServiceProgress = { progress ->
            if (isActive) {
                mainScope.launch {
                    // A progress event also marks detection as running, so isDetection becomes
                    // true even if no start event was handled.
                    isDetection = true
                    noiseStartView.onProgress(progress)
                }
            }
        }
        // 检测数据变化
        onServiceValueChange = { decibel ->
            if (isActive) {
                mainScope.launch {
                    onChangeNoiseValue(decibel)
                }
            }
        }
        // 检测完成
        onServiceFinish = { average ->
            mainScope.launch {
                // Finish is not gated by isActive: it reports the click, then calls
                // onDetectionFinish on the main thread.
                WorkAnalysisUtils.reportClick(mContext, "2", "2", AppUtil.getProcessName(context))
                HealthLog.logDebug(TAG, "serviceListener_onFinish======hashCode===${this.hashCode()}")
                onDetectionFinish(average)
            }
        }

        // The helper calls these through the shared listener; assigning them here is what connects
        // service events to this view.
        serviceListener.startCallback = onServiceStart
        serviceListener.progressCallback = onServiceProgress
        serviceListener.valueCallback = onServiceValueChange
        serviceListener.finishCallback = onServiceFinish
    }

    /**
     * Cancels the scale animation and drops the reference, so the next move never runs alongside
     * an old one.
     */
    private fun animatorCancel() {
        HealthLog.logDebug(TAG, "animatorCancel")
        mObjectAnimator?.cancel()
        mObjectAnimator = null
    }

    /**
     * Puts back the disconnect callback if unBindEvent cleared it, binds the service, registers
     * the observer, then resets the button to idle. Because initServiceState clears isDetection,
     * every call, including the rebind in startClickAction, ends any running state in the UI.
     */
    private fun bindEvent() {
        HealthLog.logDebug(TAG, "bindEvent")
        if (noiseServiceHelper.disconnectCallback == null) {
            noiseServiceHelper.disconnectCallback = onTryConnectionFinish
        }
        // 绑定检测服务
        noiseServiceHelper.bindNoiseService()
        // 注册观察者
        observerHelper.registerObserver()

        initServiceState()
    }

    /**
     * Stops both the scale animator and the helper animations before unbinding.
     */
    private fun cancel() {
        HealthLog.logDebug(TAG, "cancel")
        animatorCancel()
        animationHelper.cancelAnimations()
        unBindEvent()
    }

    /**
     * 调起活动，activity展开
     */
    override fun onActive(motion: Int, direction: Int) {
        // Marks the widget active so progress and value events update the view, then reruns the
        // install check and refresh.
        HealthLog.logDebug(TAG, "onActive")
        isActive = true
        changeContentView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        HealthLog.logDebug(TAG, "onAttachedToWindow")
        // This local shadows the field, and the field is not written here, so valueUnitAnimation
        // compares against the result of the last changeContentView call.
        val isInstall = AppUtil.isHealthVersionAtLeast30000(context)
        if (isInstall) {
            bindEvent()
            queryNoiseValue()
            valueUnitAnimation(isInstall)
        }
        // 注册简约模式变化监听
        simpleModeHelper.registerIconColorObserver()
    }

    override fun onDetachedFromWindow() {
        HealthLog.logDebug(TAG, "onDetachedFromWindow")
        super.onDetachedFromWindow()
        // unBindEvent nulls the disconnect callback before unbinding, so a detach does not trigger
        // the reconnect handling.
        unBindEvent()

        simpleModeHelper.unregisterIconColorObserver()
    }

    /**
     * Always returns an empty string.
     */
    override fun getWidgetDeepShortcutsData(): String = ""  // 空实现

    // 失去焦点，activity缩小
    override fun onInactive(motion: Int) {
        isActive = false
        HealthLog.logDebug(TAG, "onInactive")
        // Stops recording on collapse and clears isDetection at once, without waiting for a finish
        // event.
        noiseServiceHelper.stopRecording()
        isDetection = false
    }

    /**
     * Callable from the host through RemoteViews; the cached name feeds getProcessName for reports
     * and for choosing the list link.
     */
    @RemotableViewMethod
    fun reloadProcessName(processName: String) {
        HealthLog.logDebug(TAG, "reloadProcessName===== $processName")
        this.processName = processName
    }

    /**
     * Stores the count, then reruns the install check and refresh.
     */
    @RemotableViewMethod
    fun reloadView(forbidTimes: Int) {
        HealthLog.logDebug(TAG, "changeForbidTimes===== $forbidTimes")
        recordPermissionForbidTimes = forbidTimes
        changeContentView()
    }

    /**
     * Replaces the helper with a new one on the same listener, then refreshes; changeContentView
     * binds the new helper when the version check passes.
     */
    @RemotableViewMethod
    fun resetService(forbidTimes: Int) {
        HealthLog.logDebug(TAG, "changeForbidTimes===== $forbidTimes")
        recordPermissionForbidTimes = forbidTimes
        noiseServiceHelper =
            NoiseServiceHelper(mContext.applicationContext, serviceListener)
        changeContentView()
    }

    /**
     * Refreshes the view, then acts as if the start button was tapped.
     */
    @RemotableViewMethod
    fun startService(forbidTimes: Int) {
        HealthLog.logDebug(TAG, "changeForbidTimes===== $forbidTimes")
        recordPermissionForbidTimes = forbidTimes
        changeContentView()
        startClickAction()
    }

    /**
     * Version check passes: bind, query and fade the unit if the state flipped. Otherwise: report,
     * unbind, and show the invalid state.
     */
    private fun changeContentView() {
        val isInstall = AppUtil.isHealthVersionAtLeast30000(context)
        HealthLog.logDebug(TAG, "changeContentView ===== $isInstall")
        if (isInstall) {
            bindEvent()
            queryNoiseValue()
            valueUnitAnimation(isInstall)
        } else {
            WorkAnalysisUtils.reportCardStatus(
                mContext,
                "16",
                "22",
                getProcessName()
            )
            // The -100 marker zeroes the value and hides the scale; the text and unit are then
            // overwritten with "--" and GONE.
            unBindEvent()
            onChangeNoiseValue(-100)
            noiseValueTView.text = "--"
            noiseUnitTView.visibility = GONE
            noiseScaleView.alpha = VIEW_ALPHA_0
        }
        // Written last so the valueUnitAnimation call above still sees the previous result; for
        // example previous false and now true fades the unit in once.
        this.isInstall = isInstall
    }

    // 服务连接重试失败后的回调：若正在检测，重新触发点击并重置检测状态
    private fun onTryConnectionServiceFinish() {
        // startClickAction must run while isDetection is still true, so it takes the stop branch
        // instead of the privacy and start path; only then is the state cleared and the button
        // stopped without animation.
        if (isDetection) {
            startClickAction()
            isDetection = false
            noiseStartView.stop(false)
        }
    }

    /**
     * 初始化Service表盘状态
     */
    private fun initServiceState() {
        // Puts the dial in idle state; stop(false) is used here, while a finished run uses
        // stop(true).
        HealthLog.logDebug(TAG, "initServiceState")
        isDetection = false
        noiseStartView.stop(false)
    }

    /**
     * 查询隐私状态和最新分贝值并更新显示
     */
    private fun queryNoiseValue() {
        // Reads privacy and the latest stored value on the IO dispatcher and applies the value on
        // the main thread.
        HealthLog.logDebug(TAG, "queryNoiseValue")
        mainScope.launch {
            // 查询隐私
            val privacy = withContext(Dispatchers.IO) {
                AppUtil.getHealthPrivacyInt(context)
            }
            // -1 leaves the display as it is; 0 shows the invalid state.
            if (privacy == -1) {
                return@launch
            } else if (privacy == 0) {
                onChangeNoiseValue(-100)
                return@launch
            }

            // 读取最新数据
            val decibelValue = withContext(Dispatchers.IO) {
                NoiseProviderHelper.queryValue(context)
            }
            // With no stored value, only the status report is sent and the display is left as it
            // is.
            if (decibelValue == null) {
                WorkAnalysisUtils.reportCardStatus(
                    mContext,
                    "16",
                    "6",
                    AppUtil.getProcessName(context)
                )
                return@launch
            } else {
                WorkAnalysisUtils.reportCardStatus(
                    mContext,
                    "16",
                    "8",
                    getProcessName()
                )
            }
            HealthLog.logDebug(TAG, "queryNoiseValue=$decibelValue")
            if (!isDetection) {
                // 检测过程中不处理查询到的数据
                if (decibelValue != currentValue) {
                    // Skipped when the value matches, so a refresh with the same number does not
                    // replay the animation.
                    onChangeNoiseValue(decibelValue, false)
                }
                // Then places the scale directly at the queried value, even when the animated
                // update above was skipped.
                firstMoveScaleView(decibelValue)
                // A positive stored value makes the scale visible at once and marks first use as
                // done, so no fade-in follows.
                if (decibelValue > 0) {
                    setFirstUserValue()
                }
                // 分贝值变化时，需要调整单位的位置
                layoutUnitPosition(decibelValue)
            }
        }
    }

    /**
     * 查询隐私
     */
    internal fun queryPrivacy(): Int {
        // Returns -1, 0 or another value as read. On -1 it retries while tryCount is below 2, so
        // at most three reads are made. Example: -1, -1, -1 reads at tryCount 0, 1 and 2, and the
        // third returns -1. An exception also returns -1.
        HealthLog.logDebug(TAG, "queryPrivacy")
        try {
            val mIsPrivacy = AppUtil.getHealthPrivacyInt(context)
            if (mIsPrivacy == -1 && tryCount < 2) {
                HealthLog.logDebug(TAG, "queryPrivacy_tryCount=$tryCount")
                tryCount++
                return queryPrivacy()
            }
            return mIsPrivacy
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "queryPrivacy_e= $e")
            e.printStackTrace()
        }
        return -1
    }

    /**
     * 接收到分贝数据后，启动x方向动画
     * @param db Int
     */
    private fun onChangeNoiseValue(db: Int, isCalculateAverage: Boolean = false) {
        // Maps the -100 marker to 0, fades the scale in on the first positive value, then sets the
        // text and moves the scale. currentValue is written last, after moveScaleView.
        var decibel = db
        HealthLog.logDebug(
            TAG,
            "onChangeValue_isFirstUse======$isFirstUse---------------db========$db"
        )
        // Any negative value other than -100 passes through unchanged and is shown as is.
        if (decibel == -100) { // 无效数据，归0
            decibel = DB_VALUE_ZERO
            isFirstUse = true
            noiseScaleView.alpha = VIEW_ALPHA_0
        }

        // 判断是否第一次使用（显示值不为零的时候）
        if (decibel > 0) {
            // 移动前先显示，再播放动画。动画启动时显示，动画启动前是透明的
            firstShowAnimation()
        }
        // 设置分贝值
        showNoiseValue(decibel)
        // 指针动画
        moveScaleView(decibel, isCalculateAverage)
        // Zero leaves the scale alpha as it was; only -100 hides it.
        currentValue = decibel
    }

    /**
     * 分贝值变化时，需要调整单位的位置
     * @param decibelValue Int
     */
    private fun layoutUnitPosition(decibelValue: Int) {
        // 分贝值为0,1,2，3...时单独处理
        var valueWidth = TextLayoutUtil.getTextWidth(noiseValueTView, "9")
        // Reserves the width of the widest text with the same digit count: 5 uses "9", 42 uses
        // "99", 150 uses "999"; 0 and negative values fall back to "9".
        if (decibelValue in 10..99) { // 两位
            valueWidth = TextLayoutUtil.getTextWidth(noiseValueTView, "99")
        } else if (decibelValue in 100 until Int.MAX_VALUE) { // 三位
            valueWidth = TextLayoutUtil.getTextWidth(noiseValueTView, "999")
        }
        // 实际width也需要计算
        val width = TextLayoutUtil.getTextWidth(noiseValueTView, noiseValueTView.text.toString())
        // Text wider than the reserve, such as "-5" or "--", uses its own measured width.
        if (width > valueWidth) {
            valueWidth = width
        }

        // 控制位置范围
        if (abs(valueWidth - valueMeasuredWidth) > DensityUtils.dpToPx(context, 10f)) {
            HealthLog.logDebug(TAG, "abs(valueWidth - valueMeasuredWidth)>")
            // 赋值
            valueMeasuredWidth = valueWidth
        }

        HealthLog.logDebug(TAG, "layoutUnitPosition: $valueMeasuredWidth")
        // The unit margin is the reserved width plus 2dp in RTL or 13dp otherwise, and its second
        // margin is the height of "9".
        if (LanguageUtils.isRtlLayout()) {
            val dpWidth = DensityUtils.dpToPx(context, 2f).toInt()
            TextLayoutUtil.setMargins(
                noiseUnitTView,
                valueMeasuredWidth + dpWidth,
                TextLayoutUtil.getTextHeight(
                    noiseValueTView,
                    "9"
                )
            )
        } else {
            val dpWidth = DensityUtils.dpToPx(context, 13f).toInt()
            TextLayoutUtil.setMargins(
                noiseUnitTView,
                valueMeasuredWidth + dpWidth,
                TextLayoutUtil.getTextHeight(
                    noiseValueTView,
                    "9"
                )
            )
        }
    }

    /**
     * 设置分贝值
     * @param decibel Int
     */
    private fun showNoiseValue(decibel: Int) {
        HealthLog.logDebug(TAG, "showNoiseValue: $decibel")
        // Makes the unit visible again, so any shown value undoes the GONE set for the unsupported
        // state.
        noiseUnitTView.visibility = VISIBLE
        noiseValueTView.text = "$decibel"
        layoutUnitPosition(decibel)

        // Simple mode always uses the foreground colour; otherwise 80 and above is red and 79 or
        // less uses the normal colour.
        if (simpleModeHelper.isSimpleModeEnabled) {
            noiseValueTView.setTextColor(simpleModeHelper.iconForeColor)
        } else {
            if (decibel >= CRITICAL_VALUE) {
                noiseValueTView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.vigour_red
                    )
                )
            } else {
                noiseValueTView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.status_color_rectangle
                    )
                )
            }
        }

    }

    /**
     * 分贝值变化时移动指针，通过距离作为动画终点，移动指针。
     * @param decibel Int
     * @param isCalculateAverage Boolean:是否是分贝值平均值移入计算
     */
    private fun moveScaleView(decibel: Int, isCalculateAverage: Boolean = false) {
        // width is this view's width. In LTR the scale shifts so the point for the value lands at
        // the centre; for example point 300 with width 200 gives -200. RTL uses the point
        // unchanged, and before layout width is 0.
        val targetX = if (LanguageUtils.isRtlLayout()) {
            // RTL布局下，从右向左滑动
            noiseScaleView.getPointX(decibel)
        } else {
            -(noiseScaleView.getPointX(decibel) - width / 2)
        }
        HealthLog.logDebug(TAG, "moveScaleView_targetX:$targetX")
        // The old animator is cancelled first, so the new move starts from wherever the scale
        // currently is.
        animatorCancel()
        if (isCalculateAverage) {
            startCaliperAnimatorAverage(targetX)
        } else {
            startCaliperAnimator(targetX)
        }
    }

    // 移动刻度到指定位置
    private fun startCaliperAnimator(targetX: Float) {
        // Both branches build the same 95 ms translationX animator; layout direction is already
        // part of targetX.
        mObjectAnimator = if (LanguageUtils.isRtlLayout()) {
            ObjectAnimator.ofFloat(
                noiseScaleView, "translationX", targetX
            )
                .setDuration(TIME_DELAY)
        } else {
            ObjectAnimator.ofFloat(
                noiseScaleView, "translationX", targetX
            )
                .setDuration(TIME_DELAY)
        }
        val interpolator = PathInterpolator(0.18f, 0.01f, 0.46f, 1f)
        mObjectAnimator?.interpolator = interpolator
        mObjectAnimator?.start()
    }

    // 移动刻度为选择的平均值
    private fun startCaliperAnimatorAverage(targetX: Float) {
        // Same target property as the live move, but 350 ms on a slower-settling curve; used when
        // the average is replayed.
        mObjectAnimator =
            ObjectAnimator.ofFloat(noiseScaleView, "translationX", targetX)
                .setDuration(350)
        val interpolator = PathInterpolator(0.12f, 0.36f, 0.25f, 1f)
        mObjectAnimator?.interpolator = interpolator
        mObjectAnimator?.start()
    }

    // 检测数据第一次从0变成值时，需要将指针刻度和文本淡入
    private fun firstShowAnimation() {
        // The first positive value fades the scale in through the helper and tells the service
        // helper that first use happened; later values set alpha to 1 directly.
        HealthLog.logDebug(TAG, "firstShowAnimation_isFirstUse:$isFirstUse")
        if (!isFirstUse) {
            // 非首次显示，直接恢复刻度透明度
            noiseScaleView.alpha = VIEW_ALPHA_1
            return
        } else { // 第一次显示分贝值非0，需要将刻度文本动画变为非透明
            isFirstUse = false
            noiseServiceHelper.markFirstUsed()
            animationHelper.alphaAnimation(noiseScaleView)
        }
    }

    /**
     * 获取进程名，获取不到时使用默认桌面进程名
     */
    private fun getProcessName(): String {
        // Asks AppUtil only while nothing is cached, then falls back to a fixed default name, so
        // the return is never null.
        if (processName == null) {
            processName = AppUtil.getProcessName(context)
        }
        if (processName == null) {
            processName = "com.bbk.launcher2"
        }
        HealthLog.logDebug(TAG, "getProcessName===== $processName")
        return processName!!
    }

    /**
     * 单位标识alpha值动画
     */
    private fun valueUnitAnimation(isInstall: Boolean) {
        // Fades the unit only when the install result differs from the one stored by the last
        // changeContentView.
        if (this.isInstall != isInstall) {
            animationHelper.quickAlphaAnimation(noiseUnitTView)
        }
    }

    /**
     * 检测开始，切换检测按钮为检测状态
     */
    internal fun onDetectionStart() {
        // Called from the start event on the main thread; puts the button into its running state.
        HealthLog.logDebug(TAG, "onDetectionStart")
        isDetection = true
        noiseStartView.start()
    }

    /**
     * 检测结束，停止检测按钮并播放数值动画
     * @param average Int 平均值
     */
    internal fun onDetectionFinish(average: Int) {
        // Stores the average but does not update the text or scale here; the animation end
        // callback replays currentValue through onChangeNoiseValue with the slower curve.
        HealthLog.logDebug(TAG, "onDetectionFinish==== average =====$average")
        if (average != -1000) { // -1000 表示没有有效平均值
            currentValue = average
        }
        // stop(true) is the finished-run stop; initServiceState and the failure path use
        // stop(false).
        noiseStartView.stop(true)
        animationHelper.valueAnimation(noiseValueTView)
        isDetection = false
        // Recording is stopped on every finish, including one that reported no valid average.
        noiseServiceHelper.stopRecording()
    }

    /**
     * Shows the privacy dialog when the helper says so; otherwise opens the noise list, adding a
     * launcher marker to the link when the host process is not the health package.
     */
    private fun sendPrivacyIntent() {
        HealthLog.logDebug(TAG, "sendPrivacyIntent")
        val mShowPrivacy = WidgetPrivacyHelper.shouldShowPrivacy(context)
        if (mShowPrivacy) {
            WidgetPrivacyHelper.startPrivacyDialog(context, 3, 1)
        } else {
            if (AppUtil.isHealthPackage(getProcessName())) {
                AppUtil.jumpToUri(
                    this@NoiseRootView,
                    "sporthealth://health.example/openApp?to=noiseList"
                )
            } else {
                AppUtil.jumpToUri(
                    this@NoiseRootView,
                    "sporthealth://health.example/openApp?to=noiseList&from=launcher"
                )
            }
        }
    }

    /**
     * 发送安装悬浮窗对话框
     */
    private fun sendInstallIntent() {
        // Returns at once when the health app is installed, so in startClickAction this only acts
        // when the app is missing.
        val isHealthInstalled = AppUtil.isHealthInstalled(context)
        if (isHealthInstalled) {
            return
        }
        HealthLog.logDebug(TAG, "sendInstallIntent")
        try {
            //构建intent，指向service弹窗activity
            val intent = Intent(context, WidgetDialog::class.java)
            // Type 3 selects the install dialog in WidgetDialog.
            intent.putExtra("type", 3) // 安装
            intent.flags =
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // 启动dialog对话框
            context.startActivity(intent)
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "sendInstallIntent_e==$e")
        }
    }

    /**
     * Opens the permission dialog activity in a new, cleared task with no history and no entry in
     * recents.
     */
    private fun sendRecordPermission() {
        HealthLog.logDebug(TAG, "sendRecordPermission")
        try {
            //构建intent，指向service弹窗activity
            val intent = Intent(context, WidgetPermissionDialog::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // 启动dialog对话框
            context.startActivity(intent)
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "sendRecordPermission_e==$e")
        }
    }

    /**
     * Opens WidgetDialog with type 5.
     */
    private fun sendCustomPermissionIntent() {
        HealthLog.logDebug(TAG, "sendCustomPermissionIntent")
        showDialog(5) //自定义权限
    }

    /**
     * Shows the scale at once, without the first-use fade.
     */
    private fun setFirstUserValue() {
        noiseScaleView.alpha = VIEW_ALPHA_1
        isFirstUse = false
    }

    /**
     * Same flags as the other dialogs; start failures are only logged.
     */
    private fun showDialog(type: Int) {
        try {
            //构建intent，指向service弹窗activity
            val intent = Intent(context, WidgetDialog::class.java)
            intent.putExtra("type", type)
            intent.flags =
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // 启动dialog对话框
            context.startActivity(intent)
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "showDialog_e==$e")
        }
    }

    /**
     * Clears the disconnect callback before unbinding, unbinds, and unregisters the observer;
     * bindEvent puts the callback back on the next bind.
     */
    private fun unBindEvent() {
        // 设置停止服务回调置空, 避免取消绑定后, 服务死亡的回调被触发
        noiseServiceHelper.disconnectCallback = null
        HealthLog.logDebug(TAG, "unBindEvent")
        // 解绑检测服务
        noiseServiceHelper.unbindNoiseService()
        // 解除注册
        observerHelper.unregisterObserver()
    }

    /**
     * A tap during a run stops it directly. Otherwise privacy is read on IO and the branch runs on
     * main: -1 does nothing, 0 shows privacy and install prompts, and any other value checks the
     * binding and the record permission before starting.
     */
    private fun startClickAction() {
        // 点击之前先判断是否正在检测
        if (isDetection) {
            startOrStopDetection()
            return
        }
        // 查询隐私
        mainScope.launch {
            val isPrivacy = withContext(Dispatchers.IO) {
                queryPrivacy()
            }
            HealthLog.logDebug(TAG, "queryHealthData-mIsPrivacy=$isPrivacy")
            // Reset after each query so the next tap again gets up to three reads.
            tryCount = 0

            when (isPrivacy) {
                -1 -> {
                    return@launch
                }
                0 -> {
                    sendPrivacyIntent()
                    sendInstallIntent()
                }
                else -> {
                    // When the service is not bound, resetService swaps in a new helper and
                    // refreshes the view, isStartAfterConnect is set on that new helper, and
                    // bindEvent binds it again.
                    if (!noiseServiceHelper.isBound) {  // 先判断是否和录音服务绑定上
                        HealthLog.logDebug(
                            TAG,
                            "startClickAction_server没有绑定成功需要重新绑定"
                        )
                        resetService(recordPermissionForbidTimes)
                        noiseServiceHelper.isStartAfterConnect = true
                        bindEvent()
                    }

                    // 查询录音权限
                    val permissionState = noiseServiceHelper.queryRecordPermissionState()
                    // A null permission state counts as not granted and leads to the permission
                    // dialog.
                    val permissionRecordState = permissionState ?: false
                    HealthLog.logDebug(
                        TAG,
                        "startClickAction_permissionRecordState:$permissionRecordState"
                    )
                    if (permissionRecordState) {
                        startOrStopDetection()
                    } else {
                        // 去拉动态授权弹窗
                        HealthLog.logDebug(
                            TAG,
                            "startClickAction_ForbidTimes:$recordPermissionForbidTimes"
                        )
                        sendRecordPermission()
                    }
                }
            }
        }
    }

    /**
     * 测量开始或停止
     */
    private fun startOrStopDetection() {
        // Stops or starts the run through the helper and sends the matching click report.
        HealthLog.logDebug(TAG, "detectionStart_==== isDetection =====$isDetection")
        if (isDetection) { // 正在检测中，用户选择停止
            noiseServiceHelper.stopRecording()
            WorkAnalysisUtils.reportClick(mContext, "2", "1", getProcessName())
        } else { // 开始检测
            // 检测分贝值
            WorkAnalysisUtils.reportClick(mContext, "1", "1", getProcessName())
            noiseServiceHelper.startDetecting()
        }
    }

    /**
     * 跳转到列表界面
     */
    private fun toList() {
        // Without the required health version the install prompt is shown and nothing is opened.
        val isHealthVersionAtLeast30000 = AppUtil.isHealthVersionAtLeast30000(context)
        HealthLog.logDebug(
            TAG,
            "toList===isDetection==$isDetection  isHealthInstalled=$isHealthVersionAtLeast30000"
        )
        if (!isHealthVersionAtLeast30000) {
            sendInstallIntent()
            return
        }

        // Taps on the card are ignored while a run is in progress.
        if (isDetection) {
            return
        }

        // 查询隐私
        mainScope.launch {
            val isPrivacy = withContext(Dispatchers.IO) {
                AppUtil.getHealthPrivacyInt(context)
            }
            when (isPrivacy) {
                -1 -> {
                    return@launch
                }
                0 -> {
                    // Privacy 0 opens the privacy dialog only when the helper says it should be
                    // shown; otherwise the list still opens below. Privacy -1 opens nothing.
                    val mShowPrivacy = WidgetPrivacyHelper.shouldShowPrivacy(context)
                    if (mShowPrivacy) {
                        WidgetPrivacyHelper.startPrivacyDialog(context, 3, 2)
                        return@launch
                    }
                }
                else -> { // 隐私已开启
                }
            }
            // The link gains a launcher marker when the host process is not the health package.
            if (AppUtil.isHealthPackage(getProcessName())) {
                AppUtil.jumpToUri(
                    this@NoiseRootView,
                    "sporthealth://health.example/openApp?to=noiseList"
                )
            } else {
                AppUtil.jumpToUri(
                    this@NoiseRootView,
                    "sporthealth://health.example/openApp?to=noiseList&from=launcher"
                )
            }
        }
    }

    /**
     * 简约模式颜色变化
     */
    private fun simpleColorChanged(
        mode: Int, bgColor: Int, iconColor: Int,
        iconTextColor: Int, footIconTextColor: Int, isBackColorBright: Boolean, isMonoStyle: Boolean
    ) {
        // 主线程执行
        mainScope.launch {
            // 不是简约模式设置为非简约模式颜色
            noiseStartView.setSimpleColor(
                simpleModeHelper.isSimpleModeEnabled, iconTextColor, iconColor, footIconTextColor
            )
            // Reads isSimpleModeEnabled when the block runs, not the mode argument, so turning
            // simple mode off restores the default colours. The mode, brightness and mono-style
            // arguments are not used here.
            noiseScaleView.setSimpleColor(
                simpleModeHelper.isSimpleModeEnabled, iconTextColor, footIconTextColor
            )
            initContentViewColor(simpleModeHelper.isSimpleModeEnabled, bgColor, iconColor, iconTextColor)
        }
    }

    private fun initSimpleColor() {
        if (!simpleModeHelper.isSimpleModeEnabled) return

        // Runs only when simple mode is on. It passes iconMainColor as the text colour and
        // adjustedForeColor as the footer text colour.
        simpleColorChanged(
            simpleModeHelper.iconColorMode,
            simpleModeHelper.iconBackColor,
            simpleModeHelper.iconForeColor,
            simpleModeHelper.iconMainColor,
            simpleModeHelper.adjustedForeColor,
            simpleModeHelper.isIconBackColorBright,
            simpleModeHelper.isIconMonoStyle
        )
    }

    /**
     * 初始化卡片颜色(非简约模式背景为白色)
     */
    private fun initContentViewColor(
        isSimpleMode: Boolean, bgColor: Int, iconColor: Int,
        iconTextColor: Int
    ) {
        // Simple mode: bgColor for the background, iconColor for the value and both lines,
        // iconTextColor for the unit. Otherwise: a white background and default colours.
        HealthLog.logDebug(TAG, "initBackgroundColor_isSimpleMode==$bgColor")

        // 卡片背景色，非简约模式为：白色
        if (isSimpleMode) {
            // Only the card background changes; the button and scale colours are set separately in
            // simpleColorChanged.
            noiseContentView.setBackgroundColor(bgColor)
            // 噪声环境分贝值颜色，非简约模式：>=阈值字体红色，<阈值大标题文本色, 简约：前景色
            noiseValueTView.setTextColor(iconColor)

            // 单位标识颜色，非简约模式：大标题文本色, 简约：主色
            noiseUnitTView.setTextColor(iconTextColor)

            // 横短线，简约模式：前景色
            lineHorizontal.setBackgroundColor(iconColor)

            // 竖长线，简约模式：前景色
            var background = lineVertical.background as? GradientDrawable
            // The vertical line is tinted only when its background is a GradientDrawable; any
            // other drawable is left as it is.
            if (background != null) {
                background.setColor(iconColor)
                lineVertical.background = background
            }
        } else {
            // The red threshold is checked against currentValue, the last value applied, not
            // against the text on screen.
            noiseContentView.setBackgroundColor(Color.WHITE)
            // 噪声环境分贝值颜色，非简约模式：>=阈值字体红色，<阈值大标题文本色, 简约：前景色
            if (currentValue >= CRITICAL_VALUE) {
                // 显示红色
                noiseValueTView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.vigour_red
                    )
                )
            } else {
                // 大标题文本色
                noiseValueTView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.status_color_rectangle
                    )
                )
            }
            // The unit and horizontal line return to fixed theme colours from resources.
            noiseUnitTView.setTextColor(context.getColor(R.color.vigour_title_text))
            lineHorizontal.setBackgroundColor(context.getColor(R.color.sub_title_text))

            // 竖长线，非简约模式：副标题文本色
            var background = lineVertical.background as? GradientDrawable
            if (background != null) {
                background.setColor(context.getColor(R.color.sub_title_text))
                lineVertical.background = background
            }
        }
    }

    // 第一次显示值时，调整刻度的位置
    private fun firstMoveScaleView(value: Int) {
        // Sets the scale position at once with no animation. It writes x, which includes the
        // view's left offset, while the animators drive translationX. RTL uses the reversed point
        // instead of the centred LTR target.
        val targetX = -(noiseScaleView.getPointX(value) - width / 2)
        if (LanguageUtils.isRtlLayout()) { // RTL布局
            val reverseX = noiseScaleView.getReversePointX(value)
            noiseScaleView.x = -reverseX
        } else {
            // 直接设置刻度位置
            if (noiseScaleView.x != targetX) {
                // The write is skipped when the scale already sits at the target.
                noiseScaleView.x = targetX
            }
        }
    }
}
