/*
 * Fills the dialog's views according to an integer "type" extra and routes button clicks by that
 * same type. Construction binds the views first and then sets texts, so initData writes into views
 * that are already looked up; each lookup is nullable, and a missing view is simply skipped. Types
 * 1 to 4 and 8 lead to an install, 5 and 6 to app settings, 7 shows a tip with a single
 * acknowledgment button, 9 a guide tip, and 10 and 11 offer two monitor choices. A click on the
 * primary, secondary or action button always ends with close on the container.
 */
package com.vivo.healthwidget.utils

import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.healthwidget.R
import com.vivo.healthwidget.sleep.utils.HanYiVarTextWeightSpan
import com.vivo.healthwidget.sleep.utils.IntentHelper

class WidgetAlertDialogPresenter(widgetDialog: WidgetContainer) : View.OnClickListener {

    private val dialog: WidgetContainer

    private var iconView: TextView? = null
    private var messageView: TextView? = null
    private var secondaryButton: TextView? = null
    private var primaryButton: TextView? = null
    private var tipsContainer: LinearLayout? = null
    private var actionButton: TextView? = null

    init {
        dialog = widgetDialog
        initViews()
        initData()
    }

    fun release() {

    }

    /**
     * Wraps every non-overlapping, case-sensitive occurrence of the highlight string inside the
     * tips string in a HanYiVarTextWeightSpan(80). For example, a key of length 4 found at index
     * 10 gets the span 10..14, and the next search starts at 14.
     */
    private fun buildHighlightTips(): SpannableString {
        val targetTxt = dialog.getContext().resources.getString(R.string.power_tips)
        val keyTxt = dialog.getContext().resources.getString(R.string.power_tips_high_light)
        val spanString = SpannableString(targetTxt)
        var searchIndex = 0
        while (true) {
            val keyIndex = targetTxt.indexOf(keyTxt, searchIndex, false)
            if (keyIndex > -1) {
                searchIndex = keyIndex + keyTxt.length
                spanString.setSpan(HanYiVarTextWeightSpan(80), keyIndex, searchIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                return spanString
            }
        }
    }

    /**
     * Inserts the app name into the permission-tip format string as its first argument.
     */
    private fun buildTitleText(): String {
        val appName = dialog.getContext().getString(R.string.app_name)
        return dialog.getContext().getString(R.string.widget_dialog_permission_tips, appName)
    }

    /**
     * Each branch sets message text, gravity and button labels for one type. Unknown types,
     * including the -1 default when the extra is missing, leave the layout as it was inflated. Any
     * exception is logged here instead of propagating out of the constructor.
     */
    private fun initData() {
        try {
            val type = dialog.getExtras().getInt("type", -1)
            HealthLog.logDebug("WidgetAlertDialog", "initData: $type")
            when (type) {
                1 -> {
                    messageView?.setText(R.string.widget_dialog_install_medicine)
                    primaryButton?.setText(R.string.widget_dialog_install)
                    messageView?.gravity = Gravity.CENTER
                }

                2 -> {
                    messageView?.setText(R.string.widget_dialog_install_mark)
                    primaryButton?.setText(R.string.widget_dialog_install)
                    messageView?.gravity = Gravity.CENTER
                }

                3 -> {
                    messageView?.setText(R.string.widget_dialog_install_noise)
                    primaryButton?.setText(R.string.widget_dialog_install)
                    messageView?.gravity = Gravity.CENTER
                }

                4 -> {
                    messageView?.setText(R.string.widget_dialog_install_menstruation)
                    primaryButton?.setText(R.string.widget_dialog_install)
                    messageView?.gravity = Gravity.CENTER
                }

                // Types 5 and 6 show the icon and left-align the message; in onClick their primary
                // button opens the app details settings.
                5 -> {
                    iconView?.visibility = View.VISIBLE
                    messageView?.setText(R.string.widget_dialog_noise_permission)
                    primaryButton?.setText(R.string.widget_dialog_to_settings)
                    messageView?.gravity = Gravity.LEFT
                }

                6 -> {
                    iconView?.visibility = View.VISIBLE
                    messageView?.text = buildTitleText()
                    primaryButton?.setText(R.string.widget_dialog_to_settings)
                    messageView?.gravity = Gravity.LEFT
                }

                // The message comes from the "tips" string extra. Both regular buttons are hidden
                // and tipsContainer is shown, so the action button, which only closes the dialog,
                // is the single way out.
                7 -> {
                    val tipsContent = dialog.getExtras().getString("tips")
                    messageView?.text = tipsContent
                    messageView?.gravity = Gravity.CENTER
                    primaryButton?.visibility = View.GONE
                    secondaryButton?.visibility = View.GONE
                    tipsContainer?.visibility = View.VISIBLE
                    actionButton?.setText(R.string.widget_dialog_got_it)
                }

                8 -> {
                    messageView?.setText(R.string.widget_dialog_install_sleep)
                    primaryButton?.setText(R.string.widget_dialog_install)
                    messageView?.gravity = Gravity.CENTER
                }

                9 -> {
                    // The highlighted version is used only when verifyDefaultFont returns true;
                    // otherwise the same string is shown without spans. In onClick, the primary
                    // button opens the privacy activity.
                    if (TypefaceUtils.verifyDefaultFont()) {
                        messageView?.text = buildHighlightTips()
                    } else {
                        messageView?.text = dialog.getContext().resources.getString(R.string.power_tips)
                    }
                    messageView?.gravity = Gravity.START
                    primaryButton?.setText(R.string.widget_dialog_view_guide)
                }

                // Types 10 and 11 relabel both buttons, and onClick maps primary and secondary to
                // different IntentHelper calls.
                10 -> {
                    messageView?.setText(R.string.widget_dialog_monitor_running)
                    primaryButton?.setText(R.string.widget_dialog_monitor_continue)
                    secondaryButton?.setText(R.string.widget_dialog_monitor_stop)
                    messageView?.gravity = Gravity.CENTER
                }

                11 -> {
                    messageView?.setText(R.string.widget_dialog_monitor_interrupted)
                    primaryButton?.setText(R.string.widget_dialog_monitor_resume)
                    secondaryButton?.setText(R.string.widget_dialog_monitor_restart)
                    messageView?.gravity = Gravity.CENTER
                }

                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
            HealthLog.logDebug("WidgetAlertDialog", "initData_exception$e")
        }
    }

    /**
     * Looks up every view from the container's content view and registers this presenter as the
     * click listener on the three buttons; the icon and the tips container get no listener.
     */
    private fun initViews() {
        val view = dialog.getContentView()
        iconView = view?.findViewById(R.id.icon)
        messageView = view?.findViewById(R.id.message)
        messageView?.let {
            // The target line height is 18dp converted to whole pixels, rounded to the nearest
            // pixel.
            val layoutHeight = DensityUtils.dpToPxInt(this@WidgetAlertDialogPresenter.getDialog().getContext(), 18f)
            applyLineSpacing(it, layoutHeight)
        }
        secondaryButton = view?.findViewById(R.id.secondary_button)
        primaryButton = view?.findViewById(R.id.primary_button)
        tipsContainer = view?.findViewById(R.id.tipsContainer)
        actionButton = view?.findViewById(R.id.action_button)
        actionButton?.setOnClickListener(this)
        secondaryButton?.setOnClickListener(this)
        primaryButton?.setOnClickListener(this)
    }

    /**
     * targetLineHeight is the wanted line height in px: 18dp at density 3 is 54px, and with font
     * spacing 40 this adds 14px. A smaller target gives negative spacing.
     */
    private fun applyLineSpacing(textView: TextView, targetLineHeight: Int) {
        // getFontMetricsInt(null) returns the font's recommended line spacing in px, so the
        // difference is the extra spacing needed; when the two values are equal, the default
        // spacing is kept.
        val fontMetricsInt = textView.paint.getFontMetricsInt(null)
        if (targetLineHeight != fontMetricsInt) {
            textView.setLineSpacing((targetLineHeight - fontMetricsInt).toFloat(), 1.0f)
        }
    }

    fun getDialog(): WidgetContainer {
        return this.dialog
    }

    override fun onClick(view: View) {
        // The type is reread from the extras on every click, so onClick and initData both follow
        // the bundle.
        val type = this.dialog.getExtras().getInt("type", -1)
        when (view.id) {
            R.id.primary_button -> {
                when (type) {
                    9 -> {
                        IntentHelper.openPrivacyActivity(this.dialog.getContentView())
                    }

                    5, 6 -> {
                        AppUtil.openAppDetailsSettings(this.dialog.getContext())
                    }

                    // These types have no primary action of their own, but the dialog still
                    // closes.
                    7, 10 -> {
                    }

                    // For type 11, the primary button passes 1 to startDetectServiceWithType and
                    // the secondary button passes 2, with -1 as the third argument in both cases.
                    11 -> {
                        IntentHelper.startDetectServiceWithType(this.dialog.getContext(), 1, -1)
                    }

                    else -> {
                        // Every other type, including 1 to 4, 8 and unknown types, calls
                        // installHealthApk.
                        AppUtil.installHealthApk(this.dialog.getContext())
                    }
                }
                this.dialog.close()
            }

            // The action button of type 7 and the secondary button share this branch; for type 10
            // it stops monitoring with both flags false.
            R.id.action_button, R.id.secondary_button -> {
                when (type) {
                    10 -> {
                        IntentHelper.stopMonitorWithFlags(this.dialog.getContext(), false, false)
                    }

                    11 -> {
                        IntentHelper.startDetectServiceWithType(this.dialog.getContext(), 2, -1)
                    }
                    else -> {
                    }
                }
                this.dialog.close()
            }

            else -> {}
        }
    }
}
