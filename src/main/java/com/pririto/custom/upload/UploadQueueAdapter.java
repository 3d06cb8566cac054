/*
 * Backs an AbsListView of upload queue entries. It keeps an in-memory list of Asset, inflates
 * square rows from item_uploading, loads each row's thumbnail, and shows overlay views chosen by
 * the asset's integer status. Each mutator changes the list and then calls notifyDataSetChanged,
 * so the list asks getView again. Row size comes from setItemSize, which swaps the shared
 * LayoutParams; getView reapplies them whenever a row's height differs. updateStatusViews lets a
 * caller restyle a row that is already bound, through its ViewHolder tag, without reloading the
 * image.
 */
package com.pririto.custom.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pririto.custom.define.Asset;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;

public class UploadQueueAdapter extends BaseAdapter {

    private final Context context;
    private LayoutInflater inflater;
    /**
     * This is the live backing list, and getAssets returns this same object, so outside changes to
     * it show up only after notifyDataSetChanged.
     */
    private ArrayList<Asset> assets = new ArrayList<>();

    private ImageOptions picOptions;
    private ImageOptions fileOptions;

    public UploadQueueAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Used for local files: memory cache only, no disk cache. RGB_565 takes two bytes per
        // pixel against four for ARGB_8888.
        fileOptions = new ImageOptions.Builder()
                .setFallbackResId(R.drawable.ic_loading)
                .setErrorResId(R.drawable.ic_loading)
                .setCrossFade(true)
                .setUseDiskCache(false)
                .setUseMemoryCache(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setAllowHardware(true)
                .build();

        // Used for remote URLs; it matches fileOptions except that results are also cached on
        // disk.
        picOptions = new ImageOptions.Builder()
                .setFallbackResId(R.drawable.ic_loading)
                .setErrorResId(R.drawable.ic_loading)
                .setCrossFade(true)
                .setUseDiskCache(true)
                .setUseMemoryCache(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setAllowHardware(true)
                .build();
    }

    /**
     * Binds one row: it picks a thumbnail source, then resets all four overlays to GONE before
     * showing the ones for asset.status. The reset matters because a recycled row keeps the
     * previous asset's visibilities.
     */
    private void updateItem(ViewHolder holder, Asset asset) {
        if (null == holder || null == asset) return;
        try {
            if (!TextUtils.isEmpty(asset.file())) {
                ImageLoader.getInstance().displayWithOptions("file://" + asset.file(), holder.thumbnail, fileOptions);
            } else if (!TextUtils.isEmpty(asset.getSmallpic())) {
                ImageLoader.getInstance().displayWithOptions(asset.getSmallpic(), holder.thumbnail, picOptions);
            } else if (!TextUtils.isEmpty(asset.getPic())) {
                ImageLoader.getInstance().displayWithOptions(asset.getPic(), holder.thumbnail, picOptions);
            }

            holder.coverView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.errorIcon.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.GONE);
            // Status to overlay: 4 and 5 show cover and message, 1 shows cover and progress bar, 0
            // shows the cover only, and -1 and 3 show the error icon. Any other value leaves all
            // four hidden. updateStatusViews repeats this table, so change both together.
            switch (asset.status) {
                case 5:
                case 4:
                    holder.coverView.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.coverView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    holder.coverView.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    holder.errorIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.errorIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // The exception is only printed; any overlays changed before it stay as they were set.
            e.printStackTrace();
        }
    }

    /**
     * Restyles a bound row for a new status without touching its thumbnail or the Asset. The
     * status is not stored, so the next getView for that position goes back to asset.status. A
     * view whose plain tag is not a ViewHolder throws ClassCastException, which the catch only
     * prints.
     */
    public void updateStatusViews(View convertView, int status) {
        if (convertView == null) return;
        try {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) return;

            holder.coverView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.errorIcon.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.GONE);
            switch (status) {
                case 5:
                case 4:
                    holder.coverView.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.coverView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    holder.coverView.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    holder.errorIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.errorIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends and refreshes; a null asset is ignored and no refresh runs.
     */
    public void addAsset(Asset asset) {
        if (asset == null) return;
        this.assets.add(asset);
        notifyDataSetChanged();
    }

    /**
     * Copies the elements into the held list instead of keeping the argument. A null argument
     * makes addAll throw after clear, so the list ends empty, the error is printed, and the
     * refresh still runs.
     */
    public void setAssets(ArrayList<Asset> assets) {
        try {
            this.assets.clear();
            this.assets.addAll(assets);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts at index 0, which shifts every existing entry down one position.
     */
    public void addAssetFirst(Asset asset) {
        if (asset == null) return;
        this.assets.add(0, asset);
        notifyDataSetChanged();
    }

    public void clearAssets() {
        this.assets.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Asset> getAssets() {
        return assets;
    }

    @Override
    public int getCount() {
        return assets.size();
    }

    /**
     * 列表项视图
     */
    public static class ViewHolder {
        /**
         * The child views are looked up once per inflated row and kept as the row's plain tag,
         * which getView and updateStatusViews read back.
         */
        ImageView thumbnail, coverView, errorIcon;
        ProgressBar progressBar;
        TextView messageText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated with attachToRoot false, so the list adds them itself. Recycled
        // rows reuse the ViewHolder from their tag.
        if (convertView == null) {
            // if it's not recycled, initialize some attributes

            convertView = inflater.inflate(R.layout.item_uploading, parent, false);

            convertView.setLayoutParams(itemLayoutParams);

            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.imgQueue);
            holder.coverView = convertView.findViewById(R.id.img_cover);
            holder.progressBar = convertView.findViewById(R.id.img_upload_progress);
            holder.errorIcon = convertView.findViewById(R.id.img_err);
            holder.messageText = convertView.findViewById(R.id.tv_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reapplies the square params when a recycled row was laid out for a different size.
        // Before setItemSize is called, itemSize is 0 and the params are MATCH_PARENT (height -1),
        // so this check is true on every call.
        if (convertView.getLayoutParams().height != itemSize) {//强制布局
            convertView.setLayoutParams(itemLayoutParams);
        }
        Asset asset = assets.get(position);
        // This keyed tag under R.id.AssetUuid is stored apart from the plain ViewHolder tag, so it
        // does not overwrite it; it records which asset the row now shows.
        convertView.setTag(R.id.AssetUuid, asset.getAssetuuid());

        updateItem(holder, asset);

        return convertView;
    }

    @Override
    public Asset getItem(int position) {
        return assets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * 图片间隙
     */
    private int spacing = 0;

    public int getSpacing() {
        return spacing;
    }

    /**
     * Indexes outside 0..size-1 are ignored, but the refresh still runs.
     */
    public void removeAt(int index) {
        if (index >= 0 && index < assets.size()) {
            assets.remove(index);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first asset whose file path equals path. Breaking right after the remove
     * keeps the for-each iterator from advancing over a changed list, which would throw
     * ConcurrentModificationException. The refresh runs even when nothing matched.
     */
    public void removeByFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        for (Asset asset : getAssets()) {
            if (path.equals(asset.file())) {
                getAssets().remove(asset);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 单元尺寸，即正方形边长
     */
    private int itemSize = 0;
    /**
     * Shared by every row; setItemSize replaces it rather than changing it, and getView compares
     * against itemSize to decide whether to reapply it.
     */
    private AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            AbsListView.LayoutParams.MATCH_PARENT);

    /**
     * Skips work when the size is unchanged. Otherwise it builds square params (120 gives 120x120)
     * and refreshes, so getView reapplies them. Calling with 0 at the start returns early and
     * keeps the MATCH_PARENT params.
     */
    public void setItemSize(int itemSize) {
        if (itemSize == this.itemSize) return;

        this.itemSize = itemSize;
        this.itemLayoutParams = new AbsListView.LayoutParams(this.itemSize, this.itemSize);
        notifyDataSetChanged();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
