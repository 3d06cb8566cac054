/*
 * Shows recycle-bin works in a RecyclerView, one row per entry in works, with cover, title, type
 * badge and countdowns from daysUntil. Row clicks and restore taps go to listener, which the host
 * sets, and removeWork drops one entry by workNo with a removal animation.
 */
package com.pririto.custom.recyclebin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pririto.custom.define.WorksItem
import com.pririto.custom.main.WorksAdapter
import com.pririto.custom.util.TimeUtils
import com.pririto.liuying.R

class RecycleBinAdapter(
    val mActivity: RecycleBinActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val TAG = RecycleBinAdapter::class.java.simpleName

        /** Whole days from now until the given date, 0 once it has passed. */
        fun daysUntil(targetDate: String?): Long {
            if (targetDate == null) return 0
            val now = System.currentTimeMillis()
            val target = TimeUtils.parseTimeMillis(targetDate)
            return if (target <= now) 0 else TimeUtils.timeDiff(target, now, 86400000)
        }
    }

    /**
     * Backing list, null until assigned; getItemCount reports 0 while it is null.
     */
    var works: ArrayList<RecycleBinWork>? = null
    var isEditMode = false
    var listener: WorkActionListener? = null

    fun removeWork(workNo: String?) {
        if (workNo.isNullOrEmpty()) return
        val list = works ?: return
        // Removes the first item whose workNo matches and returns at once, so the loop never goes
        // on over the changed list. notifyItemRemoved gets the same index, so the animation
        // matches the data.
        list.forEachIndexed { index, item ->
            if (workNo == item.workNo) {
                list.removeAt(index)
                notifyItemRemoved(index)
                return
            }
        }
    }

    override fun getItemCount(): Int = works?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycle_bin_work, parent, false)
        return WorkViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as WorkViewHolder
        val work = works?.get(position) ?: return

        // Listeners are set again on every bind because holders are recycled and would otherwise
        // keep the closure of an earlier work.
        viewHolder.itemView.setOnClickListener {
            listener?.onItemClick(work)
        }
        viewHolder.titleView.text = work.title
        val remainDays = daysUntil(work.restoreDeadline)
        val remainText: String
        // Example: a deadline three days ahead gives 3, so the row shows "3天" and hides the delete
        // line. A passed or null deadline gives 0, so the row shows the expired label and the days
        // left until deleteDate. INVISIBLE keeps the view's layout space.
        if (remainDays > 0) {
            viewHolder.deleteTimeView.visibility = View.INVISIBLE
            remainText = "${remainDays}天"
        } else {
            viewHolder.deleteTimeView.text =
                "${daysUntil(work.deleteDate)}天后彻底删除"
            viewHolder.deleteTimeView.visibility = View.VISIBLE
            remainText = "已过期"
        }
        viewHolder.remainTimeView.text = remainText
        viewHolder.restoreButton.setOnClickListener {
            listener?.onRestore(work)
        }
        val productType = WorksItem.parseProductType(work.workNo)
        val typeResId = WorksAdapter.getBadgeRes(productType)
        // Clears the badge when getBadgeRes gives no resource, so a recycled row does not keep the
        // icon of an earlier work.
        if (typeResId > 0) {
            viewHolder.typeTipView.setImageResource(typeResId)
        } else {
            viewHolder.typeTipView.setImageDrawable(null)
        }
        // The mask over the cover follows the same remainDays <= 0 rule as the expired text.
        if (remainDays <= 0) {
            viewHolder.coverMask.visibility = View.VISIBLE
        } else {
            viewHolder.coverMask.visibility = View.INVISIBLE
        }
        Glide.with(mActivity)
            .load(work.coverUrl)
            .placeholder(R.drawable.default_img_bg_h)
            .centerCrop()
            .into(viewHolder.coverImage)
    }

    interface WorkActionListener {
        fun onRestore(item: RecycleBinWork)
        fun onItemClick(item: RecycleBinWork)
    }

    private class WorkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage: ImageView = itemView.findViewById(R.id.img_src)
        val coverMask: View = itemView.findViewById(R.id.img_src_mask)
        val titleView: TextView = itemView.findViewById(R.id.txt_title)
        val remainTimeView: TextView = itemView.findViewById(R.id.txt_time_remain)
        val deleteTimeView: TextView = itemView.findViewById(R.id.txt_time_delete)
        val restoreButton: View = itemView.findViewById(R.id.btn_restore)
        val typeTipView: ImageView = itemView.findViewById(R.id.img_type_tip)
    }
}
