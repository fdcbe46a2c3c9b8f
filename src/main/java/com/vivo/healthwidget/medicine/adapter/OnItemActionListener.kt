/*
 * Callbacks that report row taps and mark toggles out of the adapter.
 */
package com.vivo.healthwidget.medicine.adapter

import android.view.View

interface OnItemActionListener {
    fun onItemClick(view: View, viewType: Int, position: Int)
    fun onItemCheck(view: View, viewType: Int, position: Int, isCheck: Boolean)
}
