/*
 * Shows ProductEditItem templates as cards with a thumbnail, a title, an image-count text and a
 * download state. The template type given at construction fixes the layout, the placeholder
 * drawable and a fallback aspect ratio for card, book or other templates. Binding sets each icon's
 * ratio from the item's print size when it has one, loads the image named by the item's
 * orientation field, fills the texts, then applies the download state through updateProgressState.
 * refreshItemById re-binds one row by code, so callers change the item's fields first and then
 * call it.
 */
package com.pririto.custom.adapter;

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
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.view.RatioDatumMode;
import com.pririto.custom.view.RatioImageView;
import com.pririto.liuying.R;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

    private static final String TAG = "m";
    private ImageOptions imageOptions;
    private final int layoutRes;
    private ArrayList<ProductEditItem> items;
    private TemplateActionListener listener;
    private final String templateType;
    /**
     * Fallback aspect ratio used only when an item lacks a positive print width and height.
     */
    private final int width;
    private final int height;

    public interface TemplateActionListener {
        void onItemClick(TemplateViewHolder holder);

        void onItemLongClick(TemplateViewHolder holder);
    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        private RatioImageView icon;
        private TextView countView;
        private TextView titleView;
        private View downIcon;
        private ProgressBar progressBar;

        /**
         * Set on every bind so listeners can read the item shown by the clicked holder.
         */
        public ProductEditItem template;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);

            titleView = (TextView) itemView.findViewById(R.id.title);
            countView = (TextView) itemView.findViewById(R.id.txt_image_count);
            downIcon = itemView.findViewById(R.id.down_icon);
            progressBar = itemView.findViewById(R.id.down_progress);
        }

        static RatioImageView getIcon(TemplateViewHolder holder) {
            return holder.icon;
        }

        static TextView getTitleView(TemplateViewHolder holder) {
            return holder.titleView;
        }

        static TextView getCountView(TemplateViewHolder holder) {
            return holder.countView;
        }

        static View getDownIcon(TemplateViewHolder holder) {
            return holder.downIcon;
        }

        static ProgressBar getProgressBar(TemplateViewHolder holder) {
            return holder.progressBar;
        }
    }

    /**
     * Example: a name-card type gets the card layout and a 1112 x 688 fallback ratio; a photo-book
     * type gets 2480 x 3366; any other type gets 1 x 1.
     */
    public TemplateAdapter(String templateType) {
        this.templateType = templateType;

        int iconRes;
        if (isCardMode()) {
            layoutRes = R.layout.item_card_templates;
            iconRes = R.drawable.ic_card_loading;
            width = 1112;
            height = 688;
        } else if (isBookMode()) {
            layoutRes = R.layout.item_templates;
            iconRes = R.drawable.ic_book_loading;
            width = 2480;
            height = 3366;
        } else {
            layoutRes = R.layout.item_templates;
            iconRes = R.drawable.default_img_bg;
            width = 1;
            height = 1;
        }

        imageOptions = new ImageOptions.Builder()
                .setPlaceholderResId(iconRes)
                .setFallbackResId(iconRes)
                .setErrorResId(iconRes)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    private boolean isBookMode() {
        return AppConstants2.isPhotoBook(templateType);
    }

    private boolean isCardMode() {
        return AppConstants2.isNameCard(templateType);
    }

    public void setItems(ArrayList<ProductEditItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(TemplateActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only registered when a listener existed at bind time, so the listener is non-null when this
     * runs.
     */
    private void onItemClick(TemplateViewHolder holder, View view) {
        listener.onItemClick(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        if (items == null) {
            return;
        }

        ProductEditItem item = items.get(position);
        if (item == null) {
            return;
        }

        holder.template = item;


        if (listener != null) {
            holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        }

        // Both print sizes must be positive to be used; otherwise the per-type fallback keeps the
        // cell shape stable.
        if(item.getPrintWidth() > 0 && item.getPrintHeight() > 0) {
            TemplateViewHolder.getIcon(holder).setRatio(RatioDatumMode.DATUM_WIDTH, item.getPrintWidth(), item.getPrintHeight());
        }
        else {
            TemplateViewHolder.getIcon(holder).setRatio(RatioDatumMode.DATUM_WIDTH, width, height);
        }

        // The image source passed to the loader is the item's orientation field.
        ImageLoader.getInstance().displayWithOptions(item.orientation, TemplateViewHolder.getIcon(holder), imageOptions);
        TemplateViewHolder.getTitleView(holder).setText(FormatUtils.nullToEmpty(item.getSku()));
        // Card layouts leave the count text unset.
        if (!isCardMode()) {
            // Without a size string, the text is built from the bleed values. Example: bleedRight
            // 20 and bleedTop 10 give "【20P】需10张照片"; with bleedRight 0 the bracket part is
            // omitted.
            if (TextUtils.isEmpty(item.getSize())) {
                String bleed = "";
                if (item.getBleedRight() > 0) {
                    bleed = "【" + item.getBleedRight() + "P】";
                }
                String text = bleed + "需" + item.getBleedTop() + "张照片";
                TemplateViewHolder.getCountView(holder).setText(text);
            } else {
                TemplateViewHolder.getCountView(holder).setText(item.getSize());
            }
        }

        updateProgressState(holder, item.status, item.count);
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
        return new TemplateViewHolder(view);
    }

    /**
     * Notifies the first item whose code matches. Empty codes, a null list or no match do nothing.
     */
    public void refreshItemById(String code) {
        if (TextUtils.isEmpty(code) || items == null) {
            return;
        }

        int position = -1;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i) != null && code.equals(items.get(i).getCode())) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Status 1 hides both the icon and the progress bar. Status 2 shows both and clamps progress
     * to [0, max], e.g. 150 with max 100 gives 100 and -5 gives 0. Any other status shows only the
     * icon. Visibility is compared before each change so unchanged views are not touched.
     */
    public void updateProgressState(TemplateViewHolder holder, int status, int count) {
        // Returns early when the holder or either download view is absent from the inflated
        // layout.
        if (holder == null || TemplateViewHolder.getDownIcon(holder) == null || TemplateViewHolder.getProgressBar(holder) == null) {
            return;
        }

        //下载进度
        //1--下载完成
        //2--下载中

        if (1 == status) {
            if (TemplateViewHolder.getDownIcon(holder).getVisibility() == View.VISIBLE) {
                TemplateViewHolder.getDownIcon(holder).setVisibility(View.INVISIBLE);
            }
            if (TemplateViewHolder.getProgressBar(holder).getVisibility() == View.VISIBLE) {
                TemplateViewHolder.getProgressBar(holder).setVisibility(View.INVISIBLE);
            }
        } else if (2 == status) {
            if (TemplateViewHolder.getDownIcon(holder).getVisibility() != View.VISIBLE) {
                TemplateViewHolder.getDownIcon(holder).setVisibility(View.VISIBLE);
            }
            if (TemplateViewHolder.getProgressBar(holder).getVisibility() != View.VISIBLE) {
                TemplateViewHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
            }
            TemplateViewHolder.getProgressBar(holder).setProgress(Math.max(0, Math.min(count, TemplateViewHolder.getProgressBar(holder).getMax())));
        } else {
            if (TemplateViewHolder.getDownIcon(holder).getVisibility() != View.VISIBLE) {
                TemplateViewHolder.getDownIcon(holder).setVisibility(View.VISIBLE);
            }
            if (TemplateViewHolder.getProgressBar(holder).getVisibility() == View.VISIBLE) {
                TemplateViewHolder.getProgressBar(holder).setVisibility(View.INVISIBLE);
            }
        }
    }

}
