/*
 * Tracks the launcher's theme icon colors so the widget can follow the system simple mode. Color
 * reads go straight to the shared ThemeIconManagerImpl instance on each access.
 * registerIconColorObserver hooks a listener that adds an overlay color and forwards all values to
 * iconColorCallback. The callback must be set before colors change to receive them. The same
 * helper's unregister call removes that same listener object.
 */
package com.vivo.healthwidget.noise.logic

import android.content.Context
import app.themeicon.ThemeIconManagerImpl
import com.vivo.healthwidget.utils.AppUtil
import com.vivo.healthwidget.utils.ColorUtils
import com.vivo.healthwidget.utils.HealthLog
import vivo.app.themeicon.AbsThemeIconManager
import vivo.app.themeicon.IconColorListener

/*
极简模式：监听并提供桌面图标颜色
*/
class WidgetSimpleModeHelper(
    private val context: Context
) {

    private var themeIconManager: AbsThemeIconManager = ThemeIconManagerImpl.getInstance()

    /**
     * Evaluated once at construction; while it is true, simple mode reports false and no color
     * listener is registered.
     */
    private val inHealth: Boolean = AppUtil.isRunningInHealth(context)

    /**
     * Receives each icon color change with the overlay color inserted between mainColor and
     * isBackColorBright; while it is null, changes are dropped.
     */
    var iconColorCallback: ((mode: Int, backColor: Int, foreColor: Int, mainColor: Int, iconOverColor: Int, isBackColorBright: Boolean, isMonoStyle: Boolean) -> Unit)? = null

    /**
     * Kept as a single field so the same object is passed to both the register and the unregister
     * calls.
     */
    private val iconColorListener: IconColorListener = object : IconColorListener() {
        /**
         *  当图标状态变化时，如图标色彩、彩色模式、单色模式、单彩模式等变化时，注册的listener会被回调
         *  @param mode 现在的绘制模式，参考{@link #getIconColorMode()}
         *  @param backColor 图标背色颜色
         *  @param foreColor 图标前色颜色
         *  @param mainColor 图标主颜色
         *  @param isBackColorBright 背景是否为亮色
         *  @param isMonoStyle 图标风格是否为单色
         */
        override fun onIconColorChanged(mode: Int, backColor: Int, foreColor: Int, mainColor: Int, isBackColorBright: Boolean, isMonoStyle: Boolean) {
            HealthLog.logDebug(TAG, "onIconColorChanged mode = $mode, backColor = $backColor, foreColor = $foreColor, mainColor = $mainColor")
            // The overlay color is foreColor passed to ColorUtils.withAlpha with 0.15f, the same
            // value adjustedForeColor computes on demand.
            var iconOverColor = ColorUtils.withAlpha(0.15f, foreColor)
            iconColorCallback?.invoke(mode, backColor, foreColor, mainColor, iconOverColor, isBackColorBright, isMonoStyle)
        }
    }

    val isSimpleModeEnabled: Boolean
        get() {
            // Inside Health the mode is never read; for example, mode 1 still yields false here.
            if (inHealth) {
                return false
            }
            // 图标着色模式为 1 或 2 时视为极简模式
            val mode: Int = iconColorMode
            // Any other mode, such as 0 or 3, gives false.
            return mode == 1 || mode == 2
        }

    /**
     * Read from the theme manager on each access and not cached, so it follows the current theme.
     */
    val iconColorMode: Int
        get() = themeIconManager.iconColorMode

    val iconBackColor: Int
        get() {
            return themeIconManager.iconBackColor
        }

    val iconForeColor: Int
        get() {
            return themeIconManager.iconForeColor
        }

    /**
     * Matches the iconOverColor passed to iconColorCallback, but is computed from the manager's
     * current fore color.
     */
    val adjustedForeColor: Int
        get() {
            val iconForeColor = themeIconManager.iconForeColor
            return ColorUtils.withAlpha(0.15f, iconForeColor)
        }

    val iconMainColor: Int
        get() {
            return themeIconManager.iconMainColor
        }

    val isIconBackColorBright: Boolean
        get() {
            return themeIconManager.iconIsBackColorBright
        }

    val isIconMonoStyle: Boolean
        get() {
            return themeIconManager.iconIsMonoStyle
        }

    /**
     * Registration needs both checks to pass: not running in Health, and AppUtil.isFuntouchOs13
     * returning true. Otherwise it returns silently. Exceptions from the manager are logged and
     * swallowed, so callers never see an error.
     */
    fun registerIconColorObserver() {
        try {
            HealthLog.logDebug(TAG, "registerIconColorObserver_isInHealth==$inHealth")
            if (inHealth) {
                return
            }
            if (!AppUtil.isFuntouchOs13()) {
                return
            }
            if (themeIconManager != null) {
                HealthLog.logDebug(TAG, "registerIconColorObserver mThemeIconManager != null")
                themeIconManager.registerIconColorChangeListener(iconColorListener)
            }
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "registerIconColorObserver===$e")
        }
    }

    /**
     * Only the OS check gates removal, so this also runs when inHealth is true and nothing was
     * registered; any exception is logged and ignored.
     */
    fun unregisterIconColorObserver() {
        try {
            HealthLog.logDebug(TAG, "unregisterIconColorObserver_isInHealth==$inHealth")
            if (!AppUtil.isFuntouchOs13()) {
                return
            }
            if (themeIconManager != null) {
                HealthLog.logDebug(TAG, "unregisterIconColorObserver mThemeIconManager != null")
                themeIconManager.unregisterIconColorChangeListener(iconColorListener)
            }
        } catch (e: Exception) {
            HealthLog.logDebug(TAG, "unregisterIconColorObserver===$e")
        }
    }

    companion object {
        private const val TAG: String = "WidgetSimpleModeHelper"
    }
}
