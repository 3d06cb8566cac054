/*
 * Shows TemplateNetModel items in a RecyclerView, each with a thumbnail, a title and, except in
 * card categories, a photo count line. The category string passed to the constructor fixes the
 * item layout, placeholder image and fallback aspect ratio for the adapter's whole life. The
 * caller supplies data with setTemplates, receives taps through OnItemClickListener2, and can
 * refresh one row by template number. Every bind also hides the row's download icon and progress
 * bar.
 */
package com.pririto.custom.album;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.view.RatioDatumMode;
import com.pririto.custom.view.RatioImageView;
import com.pririto.liuying.R;

import java.util.List;

/**********************
 *  List Adapter
 *
 **********************/
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

    private static final String LOG_TAG = "g0";

    private ImageOptions imageOptions;

    private List<TemplateNetModel> templates;

    /**
     * Fallback width-to-height ratio, used only when a template lacks a positive width and height.
     */
    private final int ratioWidth;
    private final int ratioHeight;
    private final int layoutRes;

    private final String category;

    private OnItemClickListener2 listener;

    private boolean isCardCategory() {
        return AppConstants2.isNameCard(category);
    }

    private boolean isBookCategory() {
        return AppConstants2.isPhotoBook(category);
    }

    /**
     * Card categories get the card layout and card loading image. Photo book categories get the
     * book loading image. All others get a 1:1 ratio with the default image. The card check runs
     * first, so it wins if both checks match.
     */
    public TemplateAdapter(String category) {

        this.category = category;

        int defaultImageRes;
        if (isCardCategory()) {
            layoutRes = R.layout.item_card_templates;
            defaultImageRes = R.drawable.ic_card_loading;

            ratioWidth = 1112;
            ratioHeight = 688;
        } else if (isBookCategory()) {
            layoutRes = R.layout.item_templates;
            defaultImageRes = R.drawable.ic_book_loading;

            ratioWidth = 2480;
            ratioHeight = 3366;
        } else {
            layoutRes = R.layout.item_templates;
            defaultImageRes = R.drawable.default_img_bg;

            ratioWidth = 1;
            ratioHeight = 1;
        }

        // One drawable serves as placeholder, fallback and error image. RGB_565 stores two bytes
        // per pixel and has no alpha channel.
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderResId(defaultImageRes)
                .setFallbackResId(defaultImageRes)
                .setErrorResId(defaultImageRes)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Only replaces the reference, without copying or notifying, so the caller must call a notify
     * method for the list to redraw.
     */
    public void setTemplates(List<TemplateNetModel> templates) {
        this.templates = templates;
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    public interface OnItemClickListener2 {
        void onItemClick(TemplateViewHolder holder, TemplateNetModel template);
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        private RatioImageView iconView;
        private TextView titleView;

        private TextView countView;

        private View downIcon;
        private ProgressBar downProgress;

        /**
         * Set on each bind so code holding the holder, such as the click listener, knows which
         * template the row shows.
         */
        public TemplateNetModel template;

        public TemplateViewHolder(View itemView) {
            super(itemView);

            iconView = (RatioImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            countView= (TextView) itemView.findViewById(R.id.txt_image_count);
            downIcon = itemView.findViewById(R.id.down_icon);
            downProgress = (ProgressBar) itemView.findViewById(R.id.down_progress);
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new TemplateViewHolder(itemView);
    }

    private void onItemClicked(@NonNull final TemplateViewHolder holder, final TemplateNetModel template, View view) {
        if (listener != null) {
            listener.onItemClick(holder, template);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final TemplateViewHolder holder, int position) {
        // With no list set, or a null entry at this position, the row is left as it was bound
        // before.
        if (templates == null) {
            return;
        }

        final TemplateNetModel template = templates.get(position);
        if (template == null) {
            return;
        }

        holder.template = template;

        holder.itemView.setOnClickListener(v -> onItemClicked(holder, template, v));

        // The template's own size wins when both sides are positive. For example, 600x900 gives a
        // 2:3 box, while 0x900 falls back to the adapter ratio, such as 2480:3366 for photo books.
        if (template.getWidth() > 0 && template.getHeight() > 0) {
            holder.iconView.setRatio(RatioDatumMode.DATUM_WIDTH, template.getWidth(), template.getHeight());
        } else {
            holder.iconView.setRatio(RatioDatumMode.DATUM_WIDTH, ratioWidth, ratioHeight);
        }

        ImageLoader.getInstance().displayWithOptions(template.getThumbUrl(), holder.iconView, imageOptions);
        holder.titleView.setText(FormatUtils.nullToEmpty(template.getTemplateTitle()));

        // Card rows never touch countView. A non-empty count text from the template is shown as it
        // is. Otherwise the text is built: with pageCount 12 and photoCount 20 it gets a page
        // marker for 12 followed by the count part for 20, and with pageCount 0 only the count
        // part is shown.
        if (!isCardCategory()) {
            if (TextUtils.isEmpty(template.getCountText())) {
                String text = "";
                if (template.getPageCount() > 0) {
                    text += "【" + template.getPageCount() + "P】";
                }
                text += "需" + template.getPhotoCount() + "张照片";
                holder.countView.setText(text);
            } else {
                holder.countView.setText(template.getCountText());
            }
        }

        // Runs on every bind, so a recycled holder never keeps a visible download icon or progress
        // bar from a former item.
        hideDownloadState(holder, template);
    }

    /**
     * 刷新指定模板编号所在的项
     * @param id 模板id
     */
    public void notifyItemChangedById(String id) {
        if (TextUtils.isEmpty(id) || templates == null) {
            return;
        }

        // Linear scan that refreshes only the first template with this number; when none matches,
        // nothing happens.
        int location = -1;
        for (int i=0; i<templates.size(); i++) {
            if (id.equals(templates.get(i).getTemplateNo())) {
                location = i;
                break;
            }
        }

        if (location >= 0) {
            notifyItemChanged(location);
        }
    }

    /**
     * 隐藏下载状态
     */
    public void hideDownloadState(TemplateViewHolder holder, TemplateNetModel template) {
        // Layouts without these views make findViewById return null, and then the method does
        // nothing.
        if (holder == null || holder.downIcon == null || holder.downProgress == null) {
            return;
        }

        holder.downProgress.getMax();

        // INVISIBLE keeps the views' space in the layout, so hiding them does not change the row's
        // size.
        if (holder.downIcon.getVisibility() == View.VISIBLE) {
            holder.downIcon.setVisibility(View.INVISIBLE);
        }
        if (holder.downProgress.getVisibility() == View.VISIBLE) {
            holder.downProgress.setVisibility(View.INVISIBLE);
        }
    }

}
