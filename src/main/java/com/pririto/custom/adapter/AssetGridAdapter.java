/*
 * Feeds a RecyclerView grid from two asset lists: the main `assets` and the optional
 * `extraAssets`. In "pintu" mode only the main list is shown as collage cells, followed by one
 * spacer. In any other mode the layout is main items, then a title row when both lists are
 * non-empty, then the extra items, then a trailing spacer. getItemCount, getItemViewType and
 * getAssetAt each repeat the same position arithmetic, so a change to one must be mirrored in the
 * others. Setters only store state and never notify, so callers must trigger a refresh themselves.
 * Binding loads thumbnails through ImageLoader with mode-specific options and forwards taps to the
 * listener.
 */
package com.pririto.custom.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.define.Asset;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;

public class AssetGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes produced by getItemViewType and switched on in onCreateViewHolder; TYPE_ITEM
     * and TYPE_LOMO both bind assets but inflate different layouts.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_LOMO = 2;
    public static final int TYPE_COLLAGE = 3;
    public static final int TYPE_SPACER = 4;

    /**
     * Fixed at construction; "pintu" changes the placeholder drawable, the item count and the view
     * types.
     */
    private final String mode;
    private ArrayList<Asset> assets;
    private ArrayList<Asset> extraAssets;
    private ImageOptions imageOptions;
    /**
     * Read only while binding, so toggling it shows or hides the select icons only after the rows
     * are rebound.
     */
    private boolean selectMode;

    private AssetActionListener listener;

    public interface AssetActionListener {
        void onItemClick(AssetViewHolder holder, Asset asset);

        void onItemLongClick(AssetViewHolder holder, Asset asset);
    }

    /**
     * Holder for every asset cell, including collage and lomo variants; `asset` is reassigned on
     * each bind and can be null when the position maps to no asset.
     */
    public static class AssetViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        Asset asset;
        public View selectIcon;

        AssetViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_img);
            selectIcon = itemView.findViewById(R.id.img_select);
        }

        public boolean isSelected(){
            return asset != null && asset.isSeleted;
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class SpacerViewHolder extends RecyclerView.ViewHolder {
        SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class LomoAssetViewHolder extends AssetViewHolder {
        LomoAssetViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static final String TAG = "i";

    /**
     * Both branches build identical options except the placeholder, fallback and error drawable:
     * memory cache on, disk cache off, no cross-fade and RGB_565 bitmaps.
     */
    public AssetGridAdapter(String mode) {
        this.mode = mode;
        if (isPintu()) {
            imageOptions = new ImageOptions.Builder().setPlaceholderResId(R.drawable.bg_collage_item)
                    .setFallbackResId(R.drawable.bg_collage_item)
                    .setErrorResId(R.drawable.bg_collage_item)
                    .setCacheKey("ImageScaleType.EXACTLY")
                    .setUseMemoryCache(true)
                    .setUseDiskCache(false)
                    .setCrossFade(false)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        } else {
            imageOptions = new ImageOptions.Builder().setPlaceholderResId(R.drawable.bg_lomo_item)
                    .setFallbackResId(R.drawable.bg_lomo_item)
                    .setErrorResId(R.drawable.bg_lomo_item)
                    .setCacheKey("ImageScaleType.EXACTLY")
                    .setUseMemoryCache(true)
                    .setUseDiskCache(false)
                    .setCrossFade(false)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }

    /**
     * Maps an adapter position to its asset, or null for rows with no asset. Example with 3 main
     * and 2 extra assets: positions 0-2 give assets[0..2], 3 gives null (the title row), and 4-5
     * give extraAssets[0..1]. Callers only pass positions of asset cells.
     */
    private Asset getAssetAt(int position) {
        if (position < 0) {
            return null;
        }

        int count = assets == null ? 0 : assets.size();
        if (position < count && assets != null) {
            // 首部为正常项目
            return assets.get(position);
        }

        int count2 = extraAssets == null ? 0 : extraAssets.size();
        if (count2 > 0) {
            // With both groups present, position `count` is the title row, so extra items start at
            // count + 1.
            if (count > 0) {
                // 2个组-需要考虑标题和尾部【空档】
                if (position <= count) {
                    return null;
                }

                return extraAssets.get(position - count - 1);

            } else {
                // With no main items there is no title row, so extra items start at position 0.
                return extraAssets.get(position);
            }
        }

        return null;
    }

    private boolean isPintu() {
        return "pintu".equals(mode);
    }

    public ArrayList<Asset> getAssets() {
        return assets;
    }

    public ArrayList<Asset> getExtraAssets() {
        return extraAssets;
    }

    /**
     * In "pintu" mode the extra list is ignored, matching getItemCount.
     */
    public boolean isEmpty() {
        boolean b;
        if (isPintu()) {
            b = assets == null || assets.isEmpty();
        }
        else {
            int count = assets == null ? 0 : assets.size();
            count += extraAssets == null ? 0 : extraAssets.size();
            b = (count == 0);
        }
        return b;
    }

    @Override
    public int getItemCount() {
        if (isPintu()) {
            return (assets == null ? 0 : assets.size()) + 1;
        }
        else {
            int count = assets == null ? 0 : assets.size();
            int count2 = extraAssets == null ? 0 : extraAssets.size();
            if (count2 > 0) {
                // 2个组-需要考虑标题和尾部【空档】
                if (count > 0) {
                    return count + count2 + 2;
                } else {
                    return count2 + 1;
                }
            } else {
                // 1个组-首部为正常项目
                return count + 1;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPintu()) {
            if (position >= getItemCount() - 1) {
                return TYPE_SPACER;
            } else {
                return TYPE_COLLAGE;
            }
        } else {
            if (position >= getItemCount() - 1) {
                return TYPE_SPACER;
            }

            int count = assets == null ? 0 : assets.size();
            if (position < count) {
                return TYPE_ITEM;
            }

            int count2 = extraAssets == null ? 0 : extraAssets.size();
            if (count2 > 0 && count > 0 && position == count) {
                return TYPE_TITLE;
            } else {
                return TYPE_LOMO;
            }
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Stores the caller's lists themselves, so later edits to them are seen at the next bind; no
     * change notification is sent.
     */
    public void setAssets(ArrayList<Asset> assets, ArrayList<Asset> extraAssets) {
        this.assets = assets;
        this.extraAssets = extraAssets;
    }

    public void setExtraAssets(ArrayList<Asset> extraAssets) {
        this.extraAssets = extraAssets;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setListener(AssetActionListener listener) {
        this.listener = listener;
    }

    private void onItemClick(AssetViewHolder holder, Asset asset, View view) {
        if (listener != null) {
            listener.onItemClick(holder, asset);
        }
    }

    /**
     * Returning true consumes the long press even when no listener is set, so no click follows it.
     */
    private boolean onItemLongClick(AssetViewHolder holder, Asset asset, View view) {
        if (listener != null) {
            listener.onItemLongClick(holder, asset);
        }
        return true;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Nothing can be bound until at least one list is set.
        if (assets == null && extraAssets == null) {
            return;
        }
        // Title and spacer rows get their whole content in onCreateViewHolder, so they need no
        // binding.
        if (holder instanceof TitleViewHolder) {

        } else if (holder instanceof SpacerViewHolder) {

        }else if (holder instanceof AssetViewHolder) {
            AssetViewHolder viewHolder = (AssetViewHolder) holder;

            Asset asset = getAssetAt(position);
            // Assigned before the null check so a recycled holder drops its previous asset, and
            // isSelected then reports false.
            viewHolder.asset = asset;
            if (asset == null) {
                return;
            }

            // Listeners are replaced on every bind so the lambdas capture the asset now shown, not
            // the one from an earlier binding.
            viewHolder.itemView.setOnClickListener(view -> onItemClick(viewHolder, asset, view));
            viewHolder.itemView.setOnLongClickListener(view -> onItemLongClick(viewHolder, asset, view));

            String filePath = ImageLoader.ImageDownloader.Scheme.FILE.wrap(asset.file());
            ImageLoader.getInstance().displayWithOptions(filePath, viewHolder.thumbnail, imageOptions);

            // INVISIBLE rather than GONE keeps the icon's space, so cell layout does not shift
            // when select mode toggles.
            if (selectMode) {
                viewHolder.selectIcon.setSelected(asset.isSeleted);
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lomo, parent, false);
                return new AssetViewHolder(view);
            }
            case TYPE_TITLE: {
                // The title row is a plain TextView built in code, not inflated from a layout.
                TextView textView = new TextView(parent.getContext());
                textView.setText("历史作品");
                textView.setTextColor(parent.getResources().getColor(R.color.normal_text_gray));
                return new TitleViewHolder(textView);
            }
            case TYPE_COLLAGE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage, parent, false);
                return new AssetViewHolder(view);
            }
            case TYPE_LOMO:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lomo_5, parent, false);
                return new LomoAssetViewHolder(view);
            }
            // Unknown view types also fall through to a spacer; its height comes from a dimension
            // resource as a minimum height.
            case TYPE_SPACER:
            default: {
                // 底部空档
                int spacerHeight = parent.getResources().getDimensionPixelSize(R.dimen.grid_create_space);
                View view = new View(parent.getContext());
                view.setMinimumHeight(spacerHeight);
                return new SpacerViewHolder(view);
            }
        }
    }
}
