/*
 * Shows collage works as preview images in a RecyclerView and passes taps and long presses on a
 * row, with that row's work, to an OnItemClickListener2. setWorks only stores the list reference
 * and does not notify, so the caller refreshes afterwards. removeWork edits that same list in
 * place and notifies only the single removed row.
 */
package com.pririto.custom.qwcollage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pririto.liuying.R

/**
 * 拼图作品列表
 */
class CollageWorksAdapter(val mActivity: QwCollageWorksActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var works: ArrayList<QwCollageWork>? = null
    private var listener: OnItemClickListener2? = null

    fun setListener(l: OnItemClickListener2?) { listener = l }

    /**
     * Removes only the first work whose workNo matches; for [A, B, C] removing B deletes index 1
     * and C shifts to index 1. Null or empty numbers are ignored.
     */
    fun removeWork(workNo: String?) {
        if (workNo.isNullOrEmpty()) return
        val list = works ?: return
        for (i in list.indices) {
            if (workNo == list[i].workNo) {
                list.removeAt(i)
                notifyItemRemoved(i)
                break
            }
        }
    }

    fun setWorks(works: ArrayList<QwCollageWork>?) {
        this.works = works
    }

    override fun getItemCount(): Int = works?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ImageViewHolder

        val work = works?.get(position)
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.itemView, work) }
        // Returning true consumes the long press so no click fires after it.
        holder.itemView.setOnLongClickListener { listener?.onItemLongClick(holder.itemView, work); true }
        //显示预览图片
        if (null == work) return

        // Glide ties the load to the activity, showing the loading drawable until the image
        // arrives.
        Glide.with(mActivity).load(work.imageUrl)
            .placeholder(R.drawable.ic_book_loading)
            .fitCenter()
            .into(holder.imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val i = LayoutInflater.from(parent.context).inflate(R.layout.item_qw_collage_work, parent, false)
        return ImageViewHolder(i)
    }

    private class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView
        init {
            imageView = view.findViewById(R.id.img_src)
        }
    }

    interface OnItemClickListener2 {
        fun onItemClick(v: View?, work: QwCollageWork?)
        fun onItemLongClick(v: View?, work: QwCollageWork?)
    }

    companion object {
        private val TAG = CollageWorksAdapter::class.java.simpleName
    }
}
