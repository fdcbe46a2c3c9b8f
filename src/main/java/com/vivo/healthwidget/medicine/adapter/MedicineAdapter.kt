/*
 * Feeds a RecyclerView with medicine rows chosen from three inputs: the installed flag, the
 * earliest plan time and the record list. getItemCount and getItemViewType must agree on the rows.
 * When not installed, there are three install rows. When earliestTime is 0, there is one empty
 * row. Otherwise there is one mark row per record, plus an add row when there are fewer than three
 * records, or a single no-task row when the list is null or empty. onCreateViewHolder stores the
 * parent and its size, and changeLayoutParams later uses them to split that size among the rows.
 */
package com.vivo.healthwidget.medicine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vivo.healthwidget.R
import com.vivo.healthwidget.medicine.adapter.viewholder.BaseMedicineViewHolder
import com.vivo.healthwidget.medicine.adapter.viewholder.InstallHealthViewHolder
import com.vivo.healthwidget.medicine.adapter.viewholder.MedicineAddViewHolder
import com.vivo.healthwidget.medicine.adapter.viewholder.MedicineEmptyViewHolder
import com.vivo.healthwidget.medicine.adapter.viewholder.MedicineMarkViewHolder
import com.vivo.healthwidget.medicine.adapter.viewholder.MedicineNoTaskViewHolder
import com.vivo.healthwidget.medicine.bean.MedicineRecord
import com.vivo.healthwidget.utils.HealthLog

class MedicineAdapter(private val mContext: Context) : RecyclerView.Adapter<BaseMedicineViewHolder>() {
    /**
     * Set only in onCreateViewHolder, so changeLayoutParams can use it during binding, which
     * always follows creation.
     */
    private lateinit var mParent :ViewGroup
    var installed = false
        set(value) {
            // Only a real change resets data and redraws, so setting the same value again costs
            // nothing.
            if (field != value) {
                field = value
                // Reads the new value, since field is already updated; turning installation off
                // drops the records so stale rows cannot return later.
                if (!installed){
                    medicineList = null
                }
                notifyDataSetChanged()
            }
        }
    /**
     * 0 means no plan exists and forces the single empty row; only refreshData changes it.
     */
    private var earliestTime: Long = 0
    /**
     * Held by reference from refreshData; toggleMark changes the isMark of its items in place.
     */
    var medicineList: MutableList<MedicineRecord>? = null
        private set

    /**
     * The parent's size at the latest onCreateViewHolder call; rows bound later reuse these values
     * even if the parent has since resized.
     */
    private var parentWidth = 0
    private var parentHeight = 0

    private var foreColor = 0
    private var mainColor = 0
    private var backColor = 0
    private var simpleMode = false;


    var listener: OnItemActionListener? = null

    /**
     * Splits the parent's shorter side among the rows and pads the rest. Example for a 400x300
     * parent: with 2 rows, each row is 0.8*300/2=120 with 30 padding top and bottom; with 3 rows,
     * each is 0.96*300/3=96 with 6 padding; both fill 300.
     */
    private fun changeLayoutParams(viewHolder: RecyclerView.ViewHolder) {
        val layoutParams = viewHolder.itemView.layoutParams;
        if (itemCount == 2){
            var width = parentWidth.coerceAtMost(parentHeight)
            layoutParams.height = (0.8f*width/itemCount).toInt()
            width = (width*0.1f).toInt()
            mParent.setPadding(0,width, 0, width)
        }else{
            var width = parentWidth.coerceAtMost(parentHeight)
            layoutParams.height = (0.96f*width/itemCount).toInt()
            width = (width*0.02f).toInt()
            mParent.setPadding(0,width, 0, width)
        }


        HealthLog.logDebug(
            TAG,
            "changeLayoutParams: itemCount=$itemCount" + "  parent宽=" + parentWidth + " 高=" + parentHeight + "  itemheight=" + layoutParams.height
        )
    }

    /**
     * Returns at once when the holder is detached (adapterPosition is -1). The listener runs
     * before the record's isMark is updated, so it must use its isCheck argument, not the record.
     */
    private fun toggleMark(viewHolder: MedicineMarkViewHolder, position: Int, viewType: Int) {
        if (viewHolder.adapterPosition < 0) {
            return
        }
        // Also returns when the list has been cleared, for example by turning installed off.
        val medicineItem = medicineList?.get(viewHolder.adapterPosition)?:return
        val isMark = !(medicineItem.isMark)
        //优先处理动画
        viewHolder.toggleMark(viewHolder.adapterPosition, isMark)
        listener?.onItemCheck(viewHolder.itemView, viewType, position, isMark)
        medicineItem.isMark = isMark
    }


    override fun getItemCount(): Int {
        if (!installed){
            return 3
        }
        // A zero earliest time yields one row even if records are present.
        if (earliestTime == 0L) {
            return 1
        } else {
            if (medicineList != null) {
                // Example: 2 records give 3 rows, and position 2 becomes the add row; 3 or more
                // records give no add row.
                return if (medicineList!!.size < 3) {
                    medicineList!!.size + 1 //不足 3 个时追加“添加”项
                } else {
                    medicineList!!.size
                }
            }
        }
        // Reached when a plan time exists but the list is null; that one row is the no-task row.
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        HealthLog.logDebug(TAG, "getItemViewType: ")
        return if (!installed) {
            INSTALL_HEALTH
        } else if (earliestTime == 0L) {
            EMPTY
        } else {
            // Only the extra row that getItemCount appends past the records has position >= size.
            if (medicineList != null && !medicineList!!.isEmpty()) {
                if (position >= medicineList!!.size) {
                    ADD_DEFAULT
                } else {
                    MEDICINE_MARK
                }
            } else {
                NO_TASK_TODAY
            }
        }
    }

    override fun onBindViewHolder(holder: BaseMedicineViewHolder, position: Int) {
        val viewType = holder.itemViewType
        HealthLog.logDebug(TAG, "onBindViewHolder: $holder,$position state=$viewType")
        // Colors are applied to every row on bind, so setThemeColor takes effect only when rows
        // are bound again.
        holder.applyThemeColors(simpleMode,foreColor, mainColor, backColor)
        when (holder) {
            is MedicineMarkViewHolder -> {
                // Empty and no-task rows are not resized and keep their inflated height.
                changeLayoutParams(holder)
                // The click lambdas below capture this bound position, while toggleMark looks up
                // the record by adapterPosition.
                medicineList?.let { holder.bind(it[position],position) }
                holder.layoutMedicine.setOnClickListener {
                    // A tap during the mark animation is dropped, so the mark cannot flip twice
                    // mid-animation.
                    if (holder.markView.isAnimating){
                        return@setOnClickListener
                    }
                    toggleMark(holder, position, viewType)
                }
                holder.markView.setOnClickListener {
                    if (holder.markView.isAnimating){
                        return@setOnClickListener
                    }
                    toggleMark(holder, position, viewType)
                }
            }
            is MedicineAddViewHolder -> {
                changeLayoutParams(holder)
                holder.layoutAdd.setOnClickListener { listener?.onItemClick(holder.itemView, viewType, position) }
            }

            is InstallHealthViewHolder -> {
                changeLayoutParams(holder)
                holder.applyStateColors(position)
            }
        }
        // Set on every row type, so a tap outside a row's inner views is reported as onItemClick.
        holder.itemView.setOnClickListener {
            HealthLog.logDebug(TAG, "点击其他热区")
            listener?.onItemClick(holder.itemView, viewType, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMedicineViewHolder {
        HealthLog.logDebug(TAG, "onCreateViewHolder: $viewType")
        // Every new holder overwrites the parent and its size that changeLayoutParams uses.
        this.mParent = parent
        parentWidth = parent.width
        parentHeight = parent.height
        return when (viewType) {
            INSTALL_HEALTH -> InstallHealthViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_install_health, parent, false))
            NO_TASK_TODAY -> MedicineNoTaskViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_medicine_no_task, parent, false))
            EMPTY -> MedicineEmptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_empty_medicine, parent, false))
            MEDICINE_MARK -> MedicineMarkViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_medicine_mark, parent, false))
            else -> MedicineAddViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_medicine_add, parent, false))
        }
    }


    /**
     * Replaces both inputs and redraws every row; the caller's list is kept as-is, not copied.
     */
    fun refreshData(earliestTime: Long, data: ArrayList<MedicineRecord>?) {
        HealthLog.logDebug(TAG, "refreshData: mEarliestTime=$earliestTime  data=$data")
        this.earliestTime = earliestTime
        this.medicineList = data
        notifyDataSetChanged()
    }

    /**
     * Only stores the colors and does not notify, so callers need a redraw to see them.
     */
    fun setThemeColor(isSimpleMode: Boolean, foreColor: Int, mainColor: Int, backColor: Int) {
        HealthLog.logDebug(
            TAG,
            "setThemeColor: isSimpleMode=" + isSimpleMode + " foreColor=" + foreColor + ", mainColor=" + mainColor + ", backColor=" + backColor
        )
        this.simpleMode = isSimpleMode;
        this.foreColor = foreColor
        this.mainColor = mainColor
        this.backColor = backColor
    }

    companion object {
        private const val TAG = "MedicineAdapter"

        // 列表项视图类型
        private const val INSTALL_HEALTH = 1
        private const val EMPTY = 2
        private const val MEDICINE_MARK = 3
        private const val NO_TASK_TODAY = 4
        private const val ADD_DEFAULT = 5
    }
}
