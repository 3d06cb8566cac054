/*
 * Lists the user's photobook works with cover, title and date, and passes taps on the row, the
 * delete button and the upload button to one listener. The owner passes its own list to setItems,
 * so the adapter and its owner share one list. removeItem deletes from it and updateItemProgress
 * changes a work's status in place, each notifying only the affected row.
 */
package com.pririto.custom.book;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pririto.custom.define.WorksItem;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的照片书作品列表：封面、标题、日期，可删除，未上传完的作品可继续上传(状态 8 为上传中)
 */
class WorksAdapter extends RecyclerView.Adapter<WorksAdapter.WorkViewHolder> {

    interface WorksItemListener {
        void onItemClick(View view, WorksItem item);

        void onItemDelete(View view, WorksItem item);

        void onItemUpload(View view, WorksItem item);
    }

    static class WorkViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView timeView;
        final View uploadView;
        final View deleteView;

        WorkViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.img_cover);
            titleView = itemView.findViewById(R.id.txt_title);
            timeView = itemView.findViewById(R.id.txt_time);
            uploadView = itemView.findViewById(R.id.btn_upload);
            deleteView = itemView.findViewById(R.id.btn_delete);
        }
    }

    private List<WorksItem> items = new ArrayList<>();
    private WorksItemListener listener;

    /**
     * Keeps the caller's list, so later additions to it show after a notify.
     */
    void setItems(List<WorksItem> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    void setListener(WorksItemListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the first work with this number.
     */
    void removeItem(String workNo) {
        // An empty or null number matches nothing and changes nothing.
        if (TextUtils.isEmpty(workNo)) return;
        for (int i = 0; i < items.size(); i++) {
            if (workNo.equals(items.get(i).getWorkNo())) {
                // Removes from the shared list, so the owner's list loses the work too.
                // notifyItemRemoved lets the rows below move up without a full redraw.
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Sets the status of the work with this number; false when it is not in the list.
     */
    boolean updateItemProgress(String workNo, int status) {
        // Linear search by work number. The status is stored on the WorksItem itself, so the
        // rebound row reads the new value.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getWorkNo().equals(workNo)) {
                items.get(i).setStatus(status);
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public WorkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WorkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_work, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WorkViewHolder holder, int position) {
        final WorksItem item = items.get(position);
        Glide.with(holder.coverView).load(item.getCoverPic())
                .placeholder(R.drawable.ic_book_loading).error(R.drawable.ic_book_loading)
                .into(holder.coverView);
        holder.titleView.setText(item.getTitle());
        String time = item.getCreateTime();
        // A longer value is cut to its first 10 characters; null or shorter text shows blank.
        holder.timeView.setText(time != null && time.length() >= 10 ? time.substring(0, 10) : "");
        // The upload button is hidden only for status 8 and shown for every other status.
        holder.uploadView.setVisibility(8 != item.getStatus() ? View.VISIBLE : View.GONE);
        // Each listener is read at click time and receives the item bound to this row.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, item);
        });
        holder.deleteView.setOnClickListener(v -> {
            if (listener != null) listener.onItemDelete(v, item);
        });
        holder.uploadView.setOnClickListener(v -> {
            if (listener != null) listener.onItemUpload(v, item);
        });
    }
}
