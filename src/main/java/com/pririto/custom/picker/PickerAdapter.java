/*
 * Feeds a RecyclerView with Asset thumbnails. Once more than GROUP_THRESHOLD assets are set, it
 * splits them into date groups, each shown as a header row followed by that group's images. Every
 * position lookup walks the groups in order, counting one row per header plus one per asset, so
 * getItemViewType, getAssetAt and getGroupAt must agree with that layout and with getItemCount.
 * Selection lives in each Asset's isSeleted field: the adapter only reflects it in the views and
 * forwards clicks on images, check icons and headers to a PickerListener. Per-image use counts
 * come from the static BookPreviewActivity.pageFileCounts map.
 */
package com.pririto.custom.picker;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pririto.custom.book.BookPreviewActivity;
import com.pririto.custom.define.Asset;
import com.pririto.liuying.R;

import java.io.File;
import java.util.ArrayList;

class PickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_IMAGE = 2;
    /**
     * Grouping starts at 31 assets; with 30 or fewer the list is flat and groups stays empty.
     */
    private static final int GROUP_THRESHOLD = 30;
    private static final String LOG_TAG = "i0";
    /**
     * Assets in the order given to setAssets; when grouped, the same objects are also held in the
     * groups' lists.
     */
    private final ArrayList<Asset> assets = new ArrayList<>();
    private final ArrayList<DateGroup> groups = new ArrayList<>();
    private final RequestManager requestManager;
    private final boolean disableAnimation;
    private final CustomSize customSize;
    /**
     * Only a true value has an effect in bindAsset: it makes the check icon visible and refreshes
     * its state, while false leaves the icon's visibility as the layout or an earlier bind set it.
     */
    private boolean checkboxVisible = true;
    private PickerListener listener;
    private boolean showSizeWarning;
    /**
     * Edge length passed to Glide's override for every thumbnail, taken from the bookSize
     * constructor argument.
     */
    private int thumbnailSize;
    private boolean showSelectionCount;

    public PickerAdapter(@androidx.annotation.NonNull RequestManager requestManager, CustomSize customSize, boolean showSizeWarning, boolean disableAnimation, int bookSize) {
        this.requestManager = requestManager;
        this.disableAnimation = disableAnimation;
        this.thumbnailSize = bookSize;
        this.customSize = customSize;
        this.showSizeWarning = showSizeWarning;
    }

    private void bindGroupHeader(final HeaderViewHolder viewHolder, DateGroup group) {
        viewHolder.group = group;
        // A null group clears the row and removes the click listener, so a recycled header cannot
        // fire for old data.
        if (null == group) {
            viewHolder.title.setText("");
            viewHolder.itemView.setSelected(false);
            viewHolder.itemView.setOnClickListener(null);
            return;
        }
        viewHolder.title.setText(group.date != null ? group.date : "");
        boolean shouldBeSelected = isGroupSelected(group);
        // The title's selected state marks a group whose assets are all selected; it is only
        // touched when it differs from the wanted value.
        if (viewHolder.title.isSelected() != shouldBeSelected) {
            viewHolder.title.setSelected(shouldBeSelected);
        }
        viewHolder.itemView.setOnClickListener(v2 -> PickerAdapter.this.onGroupHeaderClick(viewHolder, group, v2));
    }

    void updateSelectionView(AssetViewHolder viewHolder) {
        if (null == viewHolder) return;
        // Unlike updateSelectionState, this reads the asset the holder was last bound to, treating
        // none as unselected.
        boolean isSelected = viewHolder.asset != null && viewHolder.asset.isSeleted;
        viewHolder.checkIcon.setSelected(isSelected);
        viewHolder.selectBackground.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    private void bindAsset(final AssetViewHolder viewHolder, Asset asset) {
        viewHolder.asset = asset;
        // Resets every view of a recycled holder when no asset maps to this position.
        if (null == asset) {
            viewHolder.selectBackground.setVisibility(View.GONE);
            viewHolder.thumbnail.setImageDrawable(null);
            viewHolder.checkIcon.setSelected(false);
            viewHolder.warnIcon.setVisibility(View.GONE);
            viewHolder.rootView.setOnClickListener(null);
            viewHolder.checkIcon.setOnClickListener(null);
            viewHolder.selectCount.setVisibility(View.GONE);
            return;
        }
        viewHolder.rootView.setOnClickListener(v -> PickerAdapter.this.onAssetClick(viewHolder, asset, v));
        viewHolder.checkIcon.setOnClickListener(v -> PickerAdapter.this.onSelectClick(viewHolder, asset, v));
        // Tags the row with the asset's file path under the AssetSdcardPath id.
        viewHolder.itemView.setTag(R.id.AssetSdcardPath, asset.file());
        if (checkboxVisible) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }

        // The grade from calculateSizeType picks the icon: 2 hides it, 1 shows the warn icon only
        // when showSizeWarning is set, and any other value shows the fail icon.
        int sizeType = customSize.calculateSizeType(asset.getSrcWidth(), asset.getSrcHeight());
        if (2 == sizeType) {
            // 尺寸规格正常
            viewHolder.warnIcon.setVisibility(View.GONE);
        } else if (1 == sizeType) {
            // 尺寸大致符合要求。是否提示显示尺寸警告
            if (this.showSizeWarning) {
                viewHolder.warnIcon.setImageResource(R.drawable.img_warn);
                viewHolder.warnIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.warnIcon.setVisibility(View.GONE);
            }
        } else {
            viewHolder.warnIcon.setImageResource(R.drawable.img_fail);
            viewHolder.warnIcon.setVisibility(View.VISIBLE);
        }

        try {
            // the scale factor is computed but not applied
            float shrink = 1;
            if (thumbnailSize > 0 && asset.getSrcWidth() > 0 && asset.getSrcHeight() > 0) {
                float wlimit = (float) thumbnailSize;
                float scale = wlimit / asset.getSrcWidth();
                float scaleHeight = wlimit / asset.getSrcHeight();
                shrink = Math.min(scale, scaleHeight);
            }
            // Prefers the asset's smallUri and otherwise loads the file at asset.file(); in every
            // case the disk cache is bypassed and the image is center-cropped to a thumbnailSize
            // square, with ic_loading as placeholder and error image.
            if (null != asset.smallUri) {
                // The two branches differ only in that animated assets, unless disableAnimation is
                // set, get dontAnimate().
                if (!disableAnimation && asset.isAnimate()) {
                    requestManager
                            .load(asset.smallUri)
                            .dontAnimate()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading)
                            .override(thumbnailSize, thumbnailSize)
                            .centerCrop().into(viewHolder.thumbnail);
                } else {
                    requestManager
                            .load(asset.smallUri)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading)
                            .override(thumbnailSize, thumbnailSize)
                            .centerCrop().into(viewHolder.thumbnail);
                }
            } else {
                if (!disableAnimation && asset.isAnimate()) {
                    requestManager
                            .load(new File(asset.file()))
                            .dontAnimate()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading)
                            .override(thumbnailSize, thumbnailSize)
                            .centerCrop().into(viewHolder.thumbnail);
                } else {
                    requestManager
                            .load(new File(asset.file()))
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading)
                            .override(thumbnailSize, thumbnailSize)
                            .centerCrop().into(viewHolder.thumbnail);
                }
            }
            // Runs only if the image request above did not throw; an exception skips this
            // selection refresh and is printed.
            if (checkboxVisible) {
                updateSelectionState(viewHolder, asset);
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }

        if (showSelectionCount) {
            //计算当前照片已经选用的次数
            int selectCount = getSelectionCount(asset);
            // A positive count shows a label with that count, marked selected when this asset's
            // file equals PickerActivity.currentFile; zero hides the label.
            if (selectCount > 0) {
                if (null != asset.file() && asset.file().equals(PickerActivity.currentFile)) {
                    viewHolder.selectCount.setSelected(true);
                } else {
                    viewHolder.selectCount.setSelected(false);
                }
                viewHolder.selectCount.setText("已选" + String.valueOf(selectCount) + "次");
                viewHolder.selectCount.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectCount.setVisibility(View.GONE);
            }
        } else {
            viewHolder.selectCount.setVisibility(View.GONE);
        }
    }

    private DateGroup getOrCreateGroup(String dateTime) {
        // A null date is stored under the empty string, which keeps DateGroup.date non-null.
        if (null == dateTime) dateTime = "";
        // The linear search returns the earliest group with this date, so assets whose date recurs
        // after another date join that first group instead of starting a new one.
        for (DateGroup g : groups) {
            if (dateTime.equals(g.date)) {
                return g;
            }
        }
        DateGroup group = new DateGroup(dateTime);
        groups.add(group);
        return group;
    }

    private DateGroup getGroupAt(int position) {
        if (!isGrouped()) return null;
        // y counts the rows passed so far; the pre-increment steps over the header of group i,
        // then the group's assets are added, so a position inside them returns null.
        int y = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (position < ++y) {
                // hit a header
                return groups.get(i);
            }
            y += groups.get(i).assets.size();
            if (position < y) {
                return null;
            }
        }
        return null;
    }

    private Asset getAssetAt(int position) {
        // A flat list maps positions straight to assets; positions past the end throw
        // IndexOutOfBoundsException.
        if (!isGrouped()) {
            return assets.get(position);
        }
        int y = 0;
        // Take group A with 20 assets and group B with 15: row 0 is A's header, rows 1 to 20 are
        // its images and row 21 is B's header. For position 22, i = 0 leaves y at 21, then i = 1
        // raises y to 22, 22 < 37 holds, and index 22 - 22 = 0 of B is returned.
        for (int i = 0; i < groups.size(); i++) {
            if (position < ++y) {
                // hit a group header
                return null;
            }
            ArrayList<Asset> subAssets = groups.get(i).assets;
            if (position < (y + subAssets.size())) {
                // hit an asset
                return subAssets.get(position - y);
            }
            y += subAssets.size();
        }
        return null;
    }

    private int getSelectionCount(Asset asset) {
        // Returns 0 for a missing asset or path, a null map, an absent key or a null value;
        // otherwise it returns the count stored under the asset's file path.
        if (null == asset || TextUtils.isEmpty(asset.file())) return 0;
        if (null == BookPreviewActivity.pageFileCounts) return 0;
        if (BookPreviewActivity.pageFileCounts.containsKey(asset.file())) {
            Integer i = BookPreviewActivity.pageFileCounts.get(asset.file());
            return null != i ? i : 0;
        }
        return 0;
    }

    static boolean isGroupSelected(DateGroup group) {
        // A null group counts as selected, and so does a group with no assets, since the loop
        // finds nothing unselected.
        if (null == group) {
            return true;
        }
        for (Asset a : group.assets) {
            if (!a.isSeleted) return false;
        }
        return true;
    }

    public void clear() {
        assets.clear();
        groups.clear();
        notifyDataSetChanged();
    }

    private boolean isGrouped() {
        // Recomputed from the current size on every call, so it changes when assets are replaced;
        // setAssets rebuilds groups to match.
        return assets.size() > GROUP_THRESHOLD;
    }

    private void onGroupHeaderClick(final HeaderViewHolder viewHolder, DateGroup group, View v) {
        if (null != listener)
            listener.onGroupClicked(viewHolder, group);
    }

    private void onAssetClick(final AssetViewHolder viewHolder, Asset asset, View v) {
        if (null != listener) {
            int adapterPosition = viewHolder.getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the holder's position is unknown, for
            // example after a data change not yet laid out, so the click is dropped.
            if (RecyclerView.NO_POSITION == adapterPosition) return; // not sure if this could ever happen
            listener.onAssetClicked(viewHolder, adapterPosition, asset);
        }
    }

    private void onSelectClick(final AssetViewHolder viewHolder, Asset asset, View v) {
        if (null != listener) {
            int adapterPosition = viewHolder.getAdapterPosition();
            if (RecyclerView.NO_POSITION == adapterPosition) return; // not sure if this could ever happen
            listener.onSelectToggled(viewHolder, adapterPosition, asset);
        }
    }

    static void updateSelectionState(final AssetViewHolder viewHolder, Asset asset) {
        if (null == viewHolder || null == asset) return;
        viewHolder.checkIcon.setSelected(asset.isSeleted);
        viewHolder.selectBackground.setVisibility(asset.isSeleted ? View.VISIBLE : View.GONE);
    }

    ArrayList<Asset> getAssets() {
        return assets;
    }

    @Override
    public int getItemCount() {
        // groups is empty when the list is not grouped, so this is then just the asset count; when
        // grouped, each group adds one header row.
        return assets.size() + groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!isGrouped()) {
            // not grouped, so everything is images
            return VIEW_TYPE_IMAGE;
        }
        // find position by traversing groups :(
        int itemCount = 0;
        // Uses the same walk as getAssetAt: header row first, then the group's images.
        for (int i = 0; i < groups.size(); i++) {
            if (position < ++itemCount) return VIEW_TYPE_HEADER;
            itemCount += groups.get(i).assets.size();
            if (position < itemCount) {
                return VIEW_TYPE_IMAGE;
            }
        }
        // Positions past all groups fall to the base type 0, which onCreateViewHolder inflates as
        // a header.
        return super.getItemViewType(position);
    }

    public boolean isAllSelected() {
        // An empty list counts as all selected.
        for (Asset asset : assets) {
            if (!asset.isSeleted) return false;
        }
        return true;
    }

    public boolean hasSelection() {
        // An empty list has no selection.
        for (Asset asset : assets) {
            if (asset.isSeleted) return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder type decides the lookup: image holders use getAssetAt and header holders use
        // getGroupAt, and either may return null for a mismatched position.
        if (viewHolder instanceof AssetViewHolder) {
            Asset asset = getAssetAt(position);
            bindAsset((AssetViewHolder) viewHolder, asset);
        } else if (viewHolder instanceof HeaderViewHolder) {
            DateGroup group = getGroupAt(position);
            bindGroupHeader((HeaderViewHolder) viewHolder, group);
        }
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int viewType) {
        // Any view type other than VIEW_TYPE_IMAGE gets a header row.
        if (VIEW_TYPE_IMAGE == viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_picker_image, viewGroup, false);
            return new AssetViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.gridview_header, viewGroup, false);
        return new HeaderViewHolder(itemView);
    }

    public void selectAll(boolean selected) {
        // Changes the Asset objects themselves, so the groups and anything else holding these
        // assets see the new state.
        for (Asset asset : assets) {
            asset.isSeleted = selected;
        }
        notifyDataSetChanged();
    }

    public void setAssets(ArrayList<Asset> assets) {
        // Copies the given list, so later additions or removals on it do not change this adapter;
        // null leaves it empty. Unlike clear and selectAll, this does not notify the RecyclerView.
        this.assets.clear();
        this.groups.clear();
        if (null != assets) {
            this.assets.addAll(assets);
            if (isGrouped()) {
                DateGroup lastGroup = null;
                for (Asset asset : this.assets) {
                    // Looks groups up only when the date changes from the previous asset, so a run
                    // of same-date assets costs one search; a null date never matches and is
                    // looked up each time.
                    if (lastGroup == null || !(lastGroup.date.equals(asset.getDate()))) {
                        lastGroup = getOrCreateGroup(asset.getDate());
                    }
                    lastGroup.assets.add(asset);
                }
            }
        }
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row and not the asset.
        return position;
    }

    void setCheckboxVisible(boolean visible) {
        this.checkboxVisible = visible;
    }

    public void setShowSelectionCount(boolean enabled) {
        this.showSelectionCount = enabled;
    }

    interface PickerListener {
        void onAssetClicked(AssetViewHolder viewHolder, int position, Asset asset);

        void onSelectToggled(AssetViewHolder viewHolder, int position, Asset asset);

        void onGroupClicked(HeaderViewHolder viewHolder, DateGroup group);
    }

    /**
     * Holds the row views found in item_picker_image and the asset last bound, which
     * updateSelectionView reads.
     */
    static class AssetViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView thumbnail;
        ImageView checkIcon;
        TextView selectCount;
        ImageView warnIcon;
        Asset asset;
        View selectBackground;

        public AssetViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnail = itemView.findViewById(R.id.imgQueue);
            checkIcon = itemView.findViewById(R.id.imgQueueMultiSelected);
            warnIcon = itemView.findViewById(R.id.imgAlter);
            selectBackground = itemView.findViewById(R.id.imgselectbackground);
            selectCount = itemView.findViewById(R.id.txt_number);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        DateGroup group;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // The root of the header layout must be a TextView, or this cast throws.
            title = (TextView) itemView;
        }
    }

    static class DateGroup {
        final String date;
        final ArrayList<Asset> assets = new ArrayList<>();

        DateGroup(@androidx.annotation.NonNull String date) {
            this.date = date;
        }
    }

}
