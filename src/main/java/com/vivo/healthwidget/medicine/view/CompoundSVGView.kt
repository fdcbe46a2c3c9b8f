/*
 * Inflates the layout named by the layout_res styleable attribute as children of this FrameLayout,
 * then lets callers tint single ImageView drawables in it by view id.
 */
package com.vivo.healthwidget.medicine.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.vivo.healthwidget.R
import com.vivo.healthwidget.utils.HealthLog

class CompoundSVGView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int,
    defStyleRes: Int
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Each convenience constructor forwards with !!, so a null Context throws before the view is
     * built, and missing style values default to 0.
     */
    constructor(context: Context?) : this(context!!, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context!!, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(context!!, attrs, defStyleAttr, 0)

    companion object {
        const val TAG = "CompoundSVGView"
    }

    init {
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.CompoundSVGView,
            defStyleAttr, 0
        )
        val rId = ta.getResourceId(R.styleable.CompoundSVGView_layout_res, 0)
        ta.recycle()
        inflate(context, rId, this)
    }


    fun setSvgColor(id: Int, color:Int){
        try {
            // mutate() runs before tinting so the tint stays on this drawable and is not shared
            // with others using the same state. A missing view or drawable is logged rather than
            // thrown.
            findViewById<ImageView>(id).drawable.mutate().setTint(color)
        }catch (e:Exception){
            HealthLog.logError(TAG, "setSvgColor: ${e.message}")
        }
    }
}
