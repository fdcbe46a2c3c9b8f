/*
 * Colors a medicine-box item: the delete-line text takes the theme colors read through the base
 * class getters, and three layers of the compound SVG are tinted. With dark text, the layers use
 * those same theme shades. Otherwise they use fixed light colors, and stateColor picks the
 * date-text layer color. applyStateColors reads the getters when it runs, so the base holder must
 * already hold the current theme values.
 */
package com.vivo.healthwidget.medicine.adapter.viewholder

import android.graphics.Color
import android.view.View
import com.vivo.healthwidget.R
import com.vivo.healthwidget.medicine.view.CompoundSVGView
import com.vivo.healthwidget.medicine.view.LineTextView

class InstallHealthViewHolder(itemView: View) : BaseMedicineViewHolder(itemView) {
    private val layoutMedicine: CompoundSVGView = itemView.findViewById(R.id.layout_medicine)
    private val delLine: LineTextView = itemView.findViewById(R.id.del_line)

    /**
     * Passes the getter values straight through, so the line text matches whatever theme the base
     * holder last received.
     */
    fun applyStateColors(stateColor: Int) {
        delLine.setThemeColor(
            isDarkText(),
            getTxtColor(),
            getShade40Color(),
            getShade70Color(),
        )
        //设置药盒颜色
        if (isDarkText()) {
            layoutMedicine.setSvgColor(R.id.layer_box, getTxtColor())
            layoutMedicine.setSvgColor(R.id.layer_vivo, getShade70Color())
            layoutMedicine.setSvgColor(R.id.layer_text, getShade40Color())
        } else {
            layoutMedicine.setSvgColor(
                R.id.layer_box,
                itemView.context.resources.getColor(R.color.medicine_box_color),
            )
            layoutMedicine.setSvgColor(R.id.layer_vivo, Color.WHITE)
            // Only stateColor 0, 1 and 2 map to medicine_date_text_start, _ing and _passed. Any
            // other value leaves layer_text with its previous tint.
            when (stateColor) {
                0 ->
                    layoutMedicine.setSvgColor(
                        R.id.layer_text,
                        itemView.context.resources.getColor(R.color.medicine_date_text_start),
                    )

                1 -> layoutMedicine.setSvgColor(
                    R.id.layer_text,
                    itemView.context.resources.getColor(R.color.medicine_date_text_ing),
                )

                2 -> layoutMedicine.setSvgColor(
                    R.id.layer_text,
                    itemView.context.resources.getColor(R.color.medicine_date_text_passed),
                )
            }
        }
    }
}
