/*
 * Shows one reminder time with a mark animation. bind sets the time text, loads the mark or
 * not-mark animation and jumps to its last frame. It then applies the theme to the text and
 * strikes it according to isMark. toggleMark later plays the matching animation from the start and
 * updates the strike. Both finish with refreshColors, which uses the theme shades for dark text
 * and otherwise chooses colors by stateColor.
 */
package com.vivo.healthwidget.medicine.adapter.viewholder

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.vivo.healthwidget.R
import com.vivo.healthwidget.medicine.bean.MedicineRecord
import com.vivo.healthwidget.medicine.view.LineTextView
import com.vivo.healthwidget.medicine.view.MedicineAnimationView
import com.vivo.healthwidget.utils.TypefaceUtils

class MedicineMarkViewHolder(itemView: View) : BaseMedicineViewHolder(itemView) {
    val markView: MedicineAnimationView = itemView.findViewById(R.id.cb_medicine_mark)
    val layoutMedicine: FrameLayout = itemView.findViewById(R.id.layout_medicine)
    private val timeText: LineTextView = itemView.findViewById(R.id.tv_medicine_time)


    /**
     * All three cases pass the same white, black and yellow values and differ only in the second,
     * state-specific color. Values other than 0, 1 or 2 leave the animation colors unchanged.
     */
    private fun applyStateColor(stateColor: Int) {
        when (stateColor) {
            0 ->
                markView.changeMedicineColor(
                    Color.WHITE,
                    itemView.context.getColor(R.color.medicine_date_text_start),
                    Color.BLACK,
                    Color.parseColor("#FBD568")
                )
            1 ->
                markView.changeMedicineColor(
                    Color.WHITE,
                    itemView.context.getColor(R.color.medicine_date_text_ing),
                    Color.BLACK,
                    Color.parseColor("#FBD568")
                )
            2 ->
                markView.changeMedicineColor(
                    Color.WHITE,
                    itemView.context.getColor(R.color.medicine_date_text_passed),
                    Color.BLACK,
                    Color.parseColor("#FBD568")
                )
        }
    }

    private fun refreshColors(stateColor: Int){
        if (isDarkText()) {
            // With dark text, stateColor is ignored. shade70 fills the first and third slots,
            // shade40 the second, and txtColor the fourth.
            markView.changeMedicineColor(getShade70Color(), getShade40Color(), getShade70Color(), getTxtColor())
        } else {
            applyStateColor(stateColor)

        }
    }

    fun toggleMark(stateColor: Int, isMark: Boolean){
        // A toggle that arrives while an animation is still running is dropped entirely, including
        // the strike change and color refresh.
        if (markView.isAnimating) {
            return
        }
        timeText.changeDelete(isMark)
        if (isMark) {
            markView.setAnimation(R.raw.medicine_mark_animation)
        } else {
            markView.setAnimation(R.raw.medicine_not_mark_animation)
        }
        markView.playAnimation()
        // Colors are reapplied after setAnimation replaces the animation.
        refreshColors(stateColor)
    }

    fun bind(
        task: MedicineRecord,
        stateColor: Int,
    ) {
        timeText.text = task.remindTime
        if (task.isMark) {
            markView.setAnimation(R.raw.medicine_mark_animation)
        } else {
            markView.setAnimation(R.raw.medicine_not_mark_animation)
        }
        // Setting progress to 1 shows the finished frame, so a bound or recycled row appears in
        // its settled state without playing.
        markView.progress = 1f
        timeText.setThemeColor(
            isDarkText(),
            getTxtColor(),
            getShade40Color(),
            getShade70Color(),
        )
        timeText.changeDelete(task.isMark)
        timeText.typeface = TypefaceUtils.getAssetTypeface(itemView.context, "font/D-DIN-Bold.otf")
        refreshColors(stateColor)
    }
}
