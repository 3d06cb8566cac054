/*
 * Lists the pages of a made photobook as thumbnails with page labels and passes clicks to one
 * listener. The owner fills the list with setPages and must notify the adapter itself. After
 * editing a page, the owner sets that page's paperModel and calls notifyPageChanged.
 * onBindViewHolder then draws the page from the model instead of the server picture. setThumbWidth
 * and setEditParams must come before binding for their sizes and template id to apply.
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
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.edit.EditAssetConstants;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片书作品的页面列表：服务器上的页面图片，已修改的页面显示修改后的效果
 */
public class BookPageAdapter extends RecyclerView.Adapter<BookPageAdapter.PageViewHolder> {

    /**
     * One page of a made photobook (getworkphotos). paperModel is set once the page was edited
     * here, and is never sent or parsed.
     */
    public static class BookPage {
        /**
         * Gson fills the three tagged fields from the server reply; with no setters they change
         * only through parsing.
         */
        @SerializedName("pageindex")
        private int pageIndex;

        @SerializedName("pic")
        private String pic;

        @SerializedName("smallpic")
        private String smallPic;

        public transient PaperModel paperModel;

        public int getPageIndex() {
            return pageIndex;
        }

        public String getPic() {
            return pic;
        }

        public String getSmallPic() {
            return smallPic;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BookPage page);
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final TextView tipView;
        final View editTipView;

        PageViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.item_image);
            tipView = itemView.findViewById(R.id.item_tips);
            editTipView = itemView.findViewById(R.id.image_edit_tip);
        }
    }

    private final ArrayList<BookPage> pages = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Side of the square box that server thumbnails are fitted into, and the width passed for an
     * edited page's render; 256 until setThumbWidth.
     */
    private int thumbWidth = 256;
    private int templateNo;
    private String templateId;
    private int pageWidth;
    private int pageHeight;

    /**
     * Label of page index (1 is the cover, count the back cover) among count pages.
     */
    public static String getPageLabel(int index, int count) {
        return BookPreviewActivity.formatPageLabel(index, count, false);
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter; nothing
     * is notified.
     */
    public void setPages(List<BookPage> list) {
        pages.clear();
        if (list != null) {
            pages.addAll(list);
        }
    }

    /**
     * Returns the live list: changes made through it show after a notify.
     */
    public List<BookPage> getPages() {
        return pages;
    }

    /**
     * Redraws the cell of the page with the same page index.
     */
    public void notifyPageChanged(BookPage page) {
        // Compares only page index, so a different object with the same index also finds its cell.
        // It stops at the first match, and an index not in the list changes nothing.
        if (page == null) return;
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getPageIndex() == page.getPageIndex()) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void setEditParams(int templateNo, String templateId, int pageWidth, int pageHeight) {
        this.templateNo = templateNo;
        this.templateId = templateId;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_preview_left, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        final BookPage page = pages.get(position);
        // pages.size() serves as count, so with indices running from 1 the last page gets the
        // back-cover label.
        holder.tipView.setText(getPageLabel(page.getPageIndex(), pages.size()));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, page);
        });
        // An edited page shows its new look, drawn from its model; the others the server's picture.
        if (page.paperModel != null) {
            String uri = "edit_asset://" + page.paperModel.getUuid();
            Glide.with(holder.thumbView)
                    .load(new EditAssetConstants.EditAssetEntry(uri, page.paperModel, thumbWidth, pageHeight, templateId))
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_book_loading)
                    .into(holder.thumbView);
            holder.editTipView.setVisibility(View.GONE);
        } else {
            // Uses smallpic when present and non-empty, otherwise the full picture. fitCenter
            // inside a thumbWidth square keeps the page's aspect ratio.
            String url = page.getSmallPic() != null && !page.getSmallPic().isEmpty() ? page.getSmallPic() : page.getPic();
            Glide.with(holder.thumbView)
                    .load(url)
                    .override(thumbWidth, thumbWidth)
                    .fitCenter()
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_book_loading)
                    .into(holder.thumbView);
            // The edit tip shows only on pages not yet edited here.
            holder.editTipView.setVisibility(View.VISIBLE);
        }
    }
}
