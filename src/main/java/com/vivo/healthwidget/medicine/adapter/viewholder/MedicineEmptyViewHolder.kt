/*
 * Themes the empty-list item, which shows a medicine box with an add icon. After the base class
 * takes the theme values, the add text gets the same colors and the font returned by
 * getMonsterTypeface(70). Five layers of the compound SVG are then tinted from either the theme
 * set or fixed light colors. This follows the same dark-text or light split used by
 * InstallHealthViewHolder, plus two icon layers.
 */
package com.vivo.healthwidget.medicine.adapter.viewholder

import android.graphics.Color
import android.view.View
import com.vivo.healthwidget.R
import com.vivo.healthwidget.medicine.view.CompoundSVGView
import com.vivo.healthwidget.medicine.view.LineTextView
import com.vivo.healthwidget.utils.TypefaceUtils

class MedicineEmptyViewHolder(itemView: View) : BaseMedicineViewHolder(itemView) {
    private val addText: LineTextView = itemView.findViewById(R.id.tv_add)
    private val layoutMedicineAdd: CompoundSVGView = itemView.findViewById(R.id.layout_medicine_add)

    override fun applyThemeColors(isDarkText: Boolean, txtColor: Int, shade40Color: Int, shade70Color: Int) {
        super.applyThemeColors(isDarkText, txtColor, shade40Color, shade70Color)
        addText.setThemeColor(isDarkText, txtColor, shade40Color, shade70Color)
        addText.typeface = TypefaceUtils.getMonsterTypeface(70)
        // In dark text, the box gets the full text color. The text and outer icon layers share
        // shade40, and layer_vivo and the inner icon share shade70.
        if (isDarkText) {
            layoutMedicineAdd.setSvgColor(R.id.layer_box, txtColor)
            layoutMedicineAdd.setSvgColor(R.id.layer_vivo, shade70Color)
            layoutMedicineAdd.setSvgColor(R.id.layer_text, shade40Color)
            layoutMedicineAdd.setSvgColor(R.id.layer_icon, shade40Color)
            layoutMedicineAdd.setSvgColor(R.id.layer_icon_inner, shade70Color)
        } else {
            layoutMedicineAdd.setSvgColor(R.id.layer_box, itemView.context.resources.getColor(R.color.medicine_box_color))
            layoutMedicineAdd.setSvgColor(R.id.layer_vivo, Color.WHITE)
            layoutMedicineAdd.setSvgColor(R.id.layer_text, itemView.context.resources.getColor(R.color.new_default_light_text_color))
            layoutMedicineAdd.setSvgColor(R.id.layer_icon, itemView.context.resources.getColor(R.color.new_default_light_text_color))
            layoutMedicineAdd.setSvgColor(R.id.layer_icon_inner, Color.WHITE)
        }
    }
}
