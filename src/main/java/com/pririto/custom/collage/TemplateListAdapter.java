/*
 * Shows collage templates as RecyclerView rows, each with an icon, a selection mark and a download
 * indicator. The icon source depends on item.orientation: values starting with DRAW_COVER are
 * rendered locally through renderPreview and kept in CollageEditActivity.coverCache, and any other
 * value goes to ImageLoader with shared options. The selected row is the one whose code equals
 * selectedId. updateDownloadProgress sets the icon and progress bar from the item's status and
 * count. Clicks and every touch event on a row are forwarded to OnTemplateClickListener.
 */
package com.pririto.custom.collage;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class TemplateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "n";

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        public View mainView;
        public ImageView iconView;
        public View selectTipView;
        private TextView downIconView;
        private ProgressBar downProgressBar;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.item_main);
            iconView = itemView.findViewById(R.id.item_icon);
            selectTipView = itemView.findViewById(R.id.select_tip);
            downIconView = itemView.findViewById(R.id.down_icon);
            downProgressBar = itemView.findViewById(R.id.down_progress);
        }

        private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");

        /**
         * Does nothing if the layout lacks either view. Status 1 with an unknown size hides both
         * views. Status 2 shows the bar with progress clamped to its range, so 150 with a max of
         * 100 shows 100. Every other case shows the download icon.
         */
        public void updateDownloadProgress(ProductEditItem tpl, int progress) {
            int status = tpl.status;
            if (downIconView == null || downProgressBar == null) {
                return;
            }
            // Only the sign matters here: zero or a negative value counts as an unknown size.
            float fileSize = (float) (tpl.getTotalFileSize() / 1024);
            if (1 == status && fileSize <= 0) {//文件大小未知不显示
                downIconView.setVisibility(View.INVISIBLE);
                downProgressBar.setVisibility(View.INVISIBLE);
            } else if (2 == status) {
                downIconView.setVisibility(View.GONE);
                downProgressBar.setVisibility(View.VISIBLE);
                progress = Math.max(0, Math.min(progress, downProgressBar.getMax()));
                downProgressBar.setProgress(progress);
            } else {
                // Writes back into the item, so status 1 with a known size, or any status other
                // than 1 or 2, becomes 0. Such an item is no longer status 1, the only status
                // CollageTemplateCache.saveTemplates writes.
                tpl.status = 0;
                downIconView.setVisibility(View.VISIBLE);
                downProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnTemplateClickListener {
        void onItemClick(TemplateViewHolder viewHolder, ProductEditItem tpl);

        void onTouch2();
    }


    private ImageOptions imageOptions;
    private OnTemplateClickListener listener;
    private List<ProductEditItem> items;
    /**
     * Matched against ProductEditItem.getCode to decide which row shows the selection mark.
     */
    private String selectedId;

    public TemplateListAdapter() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // One options object is reused for every loader icon. The loading drawable serves as
        // placeholder, fallback and error image, with memory and disk caching on and no
        // cross-fade.
        builder.setPlaceholderResId(R.drawable.ic_loading)
                .setFallbackResId(R.drawable.ic_loading)
                .setErrorResId(R.drawable.ic_loading)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.ARGB_8888);
        imageOptions = builder.build();
    }

    public List<ProductEditItem> getItems() {
        return items;
    }

    public void setItems(List<ProductEditItem> items) {
        this.items = items;
    }

    public void setListener(OnTemplateClickListener listener) {
        this.listener = listener;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (items == null || position >= items.size()) {
            return;
        }
        final ProductEditItem item = items.get(position);
        final TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
        if (!TextUtils.isEmpty(item.orientation) && item.orientation.startsWith("DRAW_COVER")) {
            HashMap<String, Bitmap> bitmapCache = CollageEditActivity.coverCache;
            Bitmap bitmap = bitmapCache.get(item.orientation);
            // A recycled bitmap cannot be drawn, so it is evicted and rendered again.
            if (bitmap != null && bitmap.isRecycled()) {
                bitmapCache.remove(item.orientation);
                bitmap = null;
            }
            if (bitmap == null) {
                // Previews are rendered at the space_50 dimension in pixels and cached under the
                // orientation string, so items that share that string share one bitmap.
                int iconSize = viewHolder.iconView.getResources().getDimensionPixelOffset(R.dimen.space_50);
                bitmap = item.renderPreview(iconSize);
                if (bitmap != null) {
                    bitmapCache.put(item.orientation, bitmap);
                }
            }
            // If rendering produced no bitmap, the orientation string is still passed to
            // ImageLoader as a fallback.
            if (bitmap != null && !bitmap.isRecycled()) {
                viewHolder.iconView.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayWithOptions(item.orientation, viewHolder.iconView, imageOptions);
            }
        } else {
            ImageLoader.getInstance().displayWithOptions(item.orientation, viewHolder.iconView, imageOptions);
        }

        if (selectedId != null && selectedId.equals(item.getCode())) {
            viewHolder.selectTipView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectTipView.setVisibility(View.GONE);
        }

        // Rebound on each bind so the handler refers to the item currently at this position.
        viewHolder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(viewHolder, item);
                }
            }
        });
        // The item's count field is passed as the progress value.
        viewHolder.updateDownloadProgress(item, item.count);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_template, parent, false);
        TemplateViewHolder ret = new TemplateViewHolder(v);
        // Returns false so the touch is not consumed and the row's click listener still fires.
        // onTouch2 is called for every event of a gesture, not once per tap.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    listener.onTouch2();
                }
                return false;
            }
        });
        return ret;
    }

}
