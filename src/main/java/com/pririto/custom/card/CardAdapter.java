/*
 * Binds a caller-owned list of WorksItem entries to card rows in a RecyclerView, inflating
 * item_card and caching its child views in a private holder. Each bind loads the cover image with
 * shared options, sizes the image by the item's own dimensions or a default ratio, fills the title
 * and SKU text, and toggles the upload area. Row, delete and upload-area clicks are forwarded to
 * one OnCardActionListener with the row view and item. removeItem and updateUploadProgress edit
 * that same list in place by work number and send item-level notifications, so only the affected
 * row redraws.
 */
package com.pririto.custom.card;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.define.WorksItem;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.view.RatioDatumMode;
import com.pririto.custom.view.RatioImageView;
import com.pririto.liuying.R;

import java.util.ArrayList;

/**
 * 我的名片适配器
 */
public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "n0";
    private ArrayList<WorksItem> items;
    /**
     * One options object is shared by every bind. Placeholder, fallback and error all show the
     * same loading drawable, and RGB_565 stores two bytes per pixel with no alpha, half of
     * ARGB_8888.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setPlaceholderResId(R.drawable.ic_card_loading)
            .setFallbackResId(R.drawable.ic_card_loading)
            .setErrorResId(R.drawable.ic_card_loading)
            .setUseMemoryCache(true)
            .setUseDiskCache(true)
            .setCrossFade(false)
            .setBitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Null until setListener is called; every click handler checks it, so clicks before then are
     * dropped.
     */
    private OnCardActionListener listener;

    public interface OnCardActionListener {
        void onItemClick(View view, WorksItem item);

        void onUploadClick(View view, WorksItem item);

        void onDeleteClick(View view, WorksItem item);
    }

    /**
     * Removes the first item whose work number equals workNo. For example, with A, B, C and B
     * matching, index 1 is removed and notifyItemRemoved(1) fires. Nothing happens for a null
     * list, an empty workNo or no match.
     */
    public void removeItem(String workNo) {
        if (items == null || TextUtils.isEmpty(workNo)) return;
        int index = 0;
        for (WorksItem item : items) {
            if (workNo.equals(item.getWorkNo())) {
                // Returning right after the removal lets the list shrink inside the for-each loop
                // without the iterator failing on its next step.
                items.remove(index);
                notifyItemRemoved(index);
                return;
            }
            index++;
        }
    }

    /**
     * Writes the given value into the matching item's status and redraws that row, and returns
     * true only then. It returns false for a null list, an empty workNo, no match, or a match with
     * an empty cover picture; in that last case the status is left unchanged.
     */
    public boolean updateUploadProgress(String workNo, int uploading) {
        if (items == null || TextUtils.isEmpty(workNo)) return false;
        int index = 0;
        for (WorksItem item : items) {
            if (workNo.equals(item.getWorkNo())) {
                if (TextUtils.isEmpty(item.getCoverPic()))
                    return false;
                // The stored status later decides the upload-area visibility in onBindViewHolder.
                item.setStatus(uploading);
                notifyItemChanged(index);
                return true;
            }
            index++;
        }
        return false;
    }

    public void setListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference itself, so later edits made here also change the caller's
     * list. No change notification is sent.
     */
    public void setItems(ArrayList<WorksItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Handlers are set on every bind because holders are recycled, and each closure must
        // capture the item at the current position.
        final CardViewHolder cardHolder = (CardViewHolder) holder;
        final WorksItem item = items.get(position);
        CardViewHolder.getItemView(cardHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(cardHolder.itemView, item);
                }
            }
        });
        CardViewHolder.getDeleteView(cardHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(cardHolder.itemView, item);
                }
            }
        });
        CardViewHolder.getUploadContainer(cardHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUploadClick(cardHolder.itemView, item);
                }
            }
        });
        if (item == null) return;
        // The item's own ratio is used only when both dimensions are positive; zero or negative
        // values fall back to the default.
        if (item.getWidth() > 0 && item.getHeight() > 0) {
            CardViewHolder.getIconView(cardHolder).setRatio(RatioDatumMode.DATUM_WIDTH, item.getWidth(), item.getHeight());
        } else {
            //默认比例 1112x688
            CardViewHolder.getIconView(cardHolder).setRatio(RatioDatumMode.DATUM_WIDTH, 1112f, 688f);
        }
        ImageLoader.getInstance().displayWithOptions(item.getCoverPic(), CardViewHolder.getIconView(cardHolder), imageOptions);
        CardViewHolder.getTitleView(cardHolder).setText(FormatUtils.nullToEmpty(item.getTitle()));
        CardViewHolder.getSkuView(cardHolder).setText(FormatUtils.nullToEmpty(item.getSkuStr()));

        // 状态为8或没有作品号时隐藏上传入口
        if (item.getStatus() == 8 || TextUtils.isEmpty(item.getWorkNo())) {
            // Visibility is read before writing, so an unchanged state makes no extra call.
            // INVISIBLE keeps the area's space in the layout.
            if (CardViewHolder.getUploadContainer(cardHolder).getVisibility() == View.VISIBLE) {
                CardViewHolder.getUploadContainer(cardHolder).setVisibility(View.INVISIBLE);
            }
        } else {
            if (CardViewHolder.getUploadContainer(cardHolder).getVisibility() != View.VISIBLE) {
                CardViewHolder.getUploadContainer(cardHolder).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setItems.
        return items == null ? 0 : items.size();
    }


    /**
     * Looks up each child view once per inflated row, and the static getters expose them to the
     * adapter.
     */
    private static class CardViewHolder extends RecyclerView.ViewHolder {
        private View itemMain;
        private RatioImageView iconView;

        private TextView titleView;
        private TextView skuView;
        private View uploadContainer;
        private View uploadView;
        private View deleteView;

        public CardViewHolder(View itemView) {
            super(itemView);
            itemMain = itemView.findViewById(R.id.item_main);

            iconView = itemView.findViewById(R.id.icon);

            titleView = itemView.findViewById(R.id.title);
            skuView = itemView.findViewById(R.id.txt_sku);

            uploadContainer = itemView.findViewById(R.id.uploadContainer);
            uploadView = itemView.findViewById(R.id.upload);
            deleteView = itemView.findViewById(R.id.delete);
        }

        static View getDeleteView(CardViewHolder holder) {
            return holder.deleteView;
        }

        static RatioImageView getIconView(CardViewHolder holder) {
            return holder.iconView;
        }

        static TextView getSkuView(CardViewHolder holder) {
            return holder.skuView;
        }

        static TextView getTitleView(CardViewHolder holder) {
            return holder.titleView;
        }

        static View getItemView(CardViewHolder holder) {
            return holder.itemMain;
        }

        static View getUploadContainer(CardViewHolder holder) {
            return holder.uploadContainer;
        }

    }
}
