/*
 * A dialog that inflates one fixed layout and exposes its bundle and content view to
 * WidgetAlertDialogPresenter through WidgetContainer. The presenter is built in onCreate, not the
 * constructor, so it is null until onCreate runs; close dismisses first and then releases it.
 */
package com.vivo.healthwidget.utils

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.vivo.healthwidget.R

class WidgetAlertDialog(
    context: Context,
    private val bundle: Bundle
) : AlertDialog(context, 51314692), WidgetContainer {

    private var presenter: WidgetAlertDialogPresenter? = null

    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.activity_medicine_dialog, null)

    private val dialogType = bundle.getInt("type", -1)

    init {
        setView(contentView)
    }

    override fun getExtras() = this.bundle

    override fun getContentView() = contentView

    fun getDialogType(): Int {
        return dialogType
    }

    override fun close() {
        dismiss()
        presenter?.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = WidgetAlertDialogPresenter(this)
    }
}
