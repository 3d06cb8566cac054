/*
 * Shows recommended photobook works as cover images with titles and passes a tapped work to the
 * listener. The owner sets the list with setItems and the listener with setListener, then notifies
 * the adapter; binding reads the list directly.
 */
package com.pririto.custom.book;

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
 * 推荐的照片书作品(模板示例)：封面和标题，点击预览
 */
class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    interface GalleryItemListener {
        void onItemClick(View view, WorksItem item);
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView titleView;

        GalleryViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.img_cover);
            titleView = itemView.findViewById(R.id.txt_title);
        }
    }

    private List<WorksItem> items = new ArrayList<>();
    private GalleryItemListener listener;

    void setItems(List<WorksItem> items) {
        // Keeps the caller's list itself rather than a copy, and null becomes an empty list; the
        // adapter is not notified here.
        this.items = items != null ? items : new ArrayList<>();
    }

    void setListener(GalleryItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        final WorksItem item = items.get(position);
        Glide.with(holder.coverView).load(item.getCoverPic())
                .placeholder(R.drawable.ic_book_loading).error(R.drawable.ic_book_loading)
                .into(holder.coverView);
        holder.titleView.setText(item.getTitle());
        // The listener is read at click time, so one set after binding still gets clicks; with
        // none set a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, item);
        });
    }
}
