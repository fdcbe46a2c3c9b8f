/*
 * Themes the add-medicine item whenever the base holder receives theme colors. The base class
 * handles the values first, then the delete line takes the same four colors and a bundled bold
 * font. The two layers of the public layoutAdd SVG get theme shades for dark text, or fixed light
 * colors.
 */
package com.vivo.healthwidget.medicine.adapter.viewholder

import android.graphics.Color
import android.view.View
import com.vivo.healthwidget.R
import com.vivo.healthwidget.medicine.view.CompoundSVGView
import com.vivo.healthwidget.medicine.view.LineTextView
import com.vivo.healthwidget.utils.TypefaceUtils

class MedicineAddViewHolder(itemView: View) : BaseMedicineViewHolder(itemView) {

    private val delLine: LineTextView = itemView.findViewById(R.id.del_line)
    val layoutAdd: CompoundSVGView = itemView.findViewById(R.id.layout_add)

    override fun applyThemeColors(isDarkText: Boolean, txtColor: Int, shade40Color: Int, shade70Color: Int) {
        super.applyThemeColors(isDarkText, txtColor, shade40Color, shade70Color)
        delLine.setThemeColor(isDarkText, txtColor, shade40Color, shade70Color)
        // The font is loaded from assets on every theme change, not once per holder.
        delLine.typeface = TypefaceUtils.getAssetTypeface(itemView.context, "font/D-DIN-Bold.otf")
        // Dark text uses shade40 for the foreground layer and shade70 for the background. Light
        // mode uses the start date color on white.
        if (isDarkText) {
            layoutAdd.setSvgColor(R.id.layer_add_from, shade40Color)
            layoutAdd.setSvgColor(R.id.layer_add_bg, shade70Color)
        } else {
            layoutAdd.setSvgColor(R.id.layer_add_from, itemView.context.resources.getColor(R.color.medicine_date_text_start))
            layoutAdd.setSvgColor(R.id.layer_add_bg, Color.WHITE)
        }
    }
}
