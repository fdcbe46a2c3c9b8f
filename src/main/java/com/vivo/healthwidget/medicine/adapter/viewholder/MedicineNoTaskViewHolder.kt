package com.vivo.healthwidget.medicine.adapter.viewholder

import android.graphics.Color
import android.view.View
import com.vivo.healthwidget.R
import com.vivo.healthwidget.medicine.view.CompoundSVGView
import com.vivo.healthwidget.medicine.view.LineTextView
import com.vivo.healthwidget.utils.TypefaceUtils

class MedicineNoTaskViewHolder(itemView: View) : BaseMedicineViewHolder(itemView) {
    private val tipText: LineTextView = itemView.findViewById(R.id.tv_tip)
    private val layoutTip: CompoundSVGView = itemView.findViewById(R.id.layout_tip)

    override fun applyThemeColors(isDarkText: Boolean, txtColor: Int, shade40Color: Int, shade70Color: Int) {
        super.applyThemeColors(isDarkText, txtColor, shade40Color, shade70Color)
        // shade40Color is passed in the text-color slot, so the tip is drawn in the lighter shade
        // rather than txtColor.
        tipText.setThemeColor(isDarkText, shade40Color, shade40Color, shade70Color)
        tipText.typeface = TypefaceUtils.getMonsterTypeface(70)
        // The layers are tinted in the reverse of the empty item: box in shade40 and text layer in
        // full txtColor. Light mode mirrors this with the shade-40 and default text color
        // resources.
        if (isDarkText) {
            layoutTip.setSvgColor(R.id.layer_box, shade40Color)
            layoutTip.setSvgColor(R.id.layer_vivo, shade70Color)
            layoutTip.setSvgColor(R.id.layer_text, txtColor)
        } else {
            layoutTip.setSvgColor(R.id.layer_box, itemView.context.resources.getColor(R.color.new_default_text_color_shade_40))
            layoutTip.setSvgColor(R.id.layer_vivo, Color.WHITE)
            layoutTip.setSvgColor(R.id.layer_text, itemView.context.resources.getColor(R.color.new_default_text_color))
        }
    }
}
