package com.vivo.healthwidget.medicine.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the medicine list. It keeps the theme colours the adapter applies at each bind, which the
 * rows read back when they colour their views.
 */
open class BaseMedicineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var mDarkText = false
    private var mTxtColor = 0
    private var mShade40Color = 0
    private var mShade70Color = 0

    open fun applyThemeColors(isDarkText: Boolean, txtColor: Int, shade40Color: Int, shade70Color: Int) {
        mDarkText = isDarkText
        mTxtColor = txtColor
        mShade40Color = shade40Color
        mShade70Color = shade70Color
    }

    fun isDarkText(): Boolean = mDarkText

    fun getTxtColor(): Int = mTxtColor

    fun getShade40Color(): Int = mShade40Color

    fun getShade70Color(): Int = mShade70Color
}
