/*
 * Shows the selected assets as square thumbnails in a RecyclerView, loading each through Glide
 * from its small Uri or else its file path. AssetDragCallback lets the user reorder items by
 * long-press drag, swapping entries in the adapter's own list. Mutators change the list, then
 * notify RecyclerView and post onDataChanged to the main looper, so the listener runs on a later
 * message. Methods named silently skip the RecyclerView notification and leave it to the caller.
 * Item and close clicks are reported with the holder's adapter position at click time.
 */
package com.pririto.custom.picker;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.pririto.custom.define.Asset;
import com.pririto.liuying.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 图片预览
 */

class SelectedAssetAdapter extends RecyclerView.Adapter<SelectedAssetAdapter.AssetViewHolder> {
    private static final String TAG = "d";

    private final RequestManager requestManager;
    /**
     * This is the backing list; getAssets hands out the same instance, and AssetDragCallback
     * reorders it in place.
     */
    private final ArrayList<Asset> assets = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * May be null, in which case clicks and data-change callbacks are dropped.
     */
    private ItemActionListener listener;
    private int thumbSize;  // 预览图的边长，这里是宽高一样的正方形
    private boolean animationDisabled;

    SelectedAssetAdapter(@NonNull RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * Checks listener again because it may have been replaced or cleared between posting and
     * running.
     */
    private void dispatchDataChanged() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    private void handleItemClick(AssetViewHolder holder, Asset asset, View v) {
        if(listener == null){
            return;
        }
        // The position is read when the click happens, so after drags it reflects the item's
        // current place. It can be RecyclerView.NO_POSITION (-1) while a layout is pending.
        listener.onItemClick(holder.itemView,holder.getAdapterPosition(),asset);
    }

    private void handleCloseClick(AssetViewHolder holder, Asset asset, View v) {
        if(listener == null){
            return;
        }
        listener.onCloseClick(holder.itemView,holder.getAdapterPosition(),asset);
    }

    private void scheduleDataChanged() {
        if(listener == null){
            return;
        }
        // The call is posted rather than made directly, so the listener sees the list after the
        // caller's whole mutation and RecyclerView notification, whatever order the caller used.
        mainHandler.post(this::dispatchDataChanged);
    }

    public void clear(){
        assets.clear();
        scheduleDataChanged();
        // The whole list is rebound because every position is gone.
        notifyDataSetChanged();
    }
    public void prependAll(ArrayList<Asset> items){
        if(items==null || items.isEmpty()){
            return;
        }
        // Items go to the front in their given order, so items[0] becomes position 0. For example,
        // adding 2 items to a list of 3 reports positions 0 and 1 as inserted.
        assets.addAll(0,items);
        scheduleDataChanged();
        notifyItemRangeInserted(0,items.size());
    }

    void insertAtTop(Asset asset){
        if(asset == null){
            return;
        }
        assets.add(0,asset);
        notifyItemInserted(0);
        // Rebinds the first min(count, 2) positions, for example positions 0 and 1 when there are
        // 5 items, so the new head and the row it pushed down are redrawn.
        notifyItemRangeChanged(0,this.getItemCount()<=2?this.getItemCount():2);
        scheduleDataChanged();
    }

    void prependSilently(Asset asset){
        if(asset == null){
            return;
        }
        // No RecyclerView notification is sent here, so the caller is responsible for telling
        // RecyclerView about the insert.
        assets.add(0,asset);
        scheduleDataChanged();
    }

    public int getCount() {
        return getItemCount();
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    public ArrayList<Asset> getAssets(){
        return assets;
    }

    @Override
    public void onBindViewHolder(@NonNull AssetViewHolder holder, int position) {
        // A null entry returns early and leaves the recycled view with its earlier listeners and
        // image.
        final Asset asset = assets.get(position);
        if(asset == null){
            return;
        }
        // The listeners are replaced on every bind and capture this holder and asset.
        AssetViewHolder.getMainView(holder).setOnClickListener(v -> handleItemClick(holder,asset,v));
        AssetViewHolder.getCloseView(holder).setOnClickListener(v -> handleCloseClick(holder,asset,v));

        if (thumbSize > 0 && asset.getSrcWidth() > 0 && asset.getSrcHeight() > 0) {
            // 实际宽高
            float srcWidth = asset.getSrcWidth();
            float srcHeight = asset.getSrcHeight();
            // 最小缩放
            float scaleRatio = Math.min(thumbSize / srcWidth, thumbSize / srcHeight);
        }
        // smallUri is preferred over the file path. The branches differ only in the dontAnimate() call,
        // added when animation is disabled and the asset is animated.
        Uri smallUri = asset.smallUri;
        if(smallUri != null){
            // load returns a RequestBuilder, held here as BaseRequestOptions, hence the casts back
            // to RequestBuilder in each chain. Every branch skips the disk cache, shows ic_loading
            // while loading and on error, and center-crops to a thumbSize square.
            BaseRequestOptions request = requestManager.load(smallUri);
            if (!animationDisabled||!asset.isAnimate()) {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.diskCacheStrategy(DiskCacheStrategy.NONE)).placeholder(R.drawable.ic_loading))
                        .error(R.drawable.ic_loading)
                        .override(thumbSize, thumbSize)
                        .centerCrop())
                        .into(AssetViewHolder.getIconView(holder));

            } else {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.dontAnimate())
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .placeholder(R.drawable.ic_loading))
                        .error(R.drawable.ic_loading)
                        .override(thumbSize, thumbSize)
                        .centerCrop())
                        .into(AssetViewHolder.getIconView(holder));
            }
        }else if (!animationDisabled||!asset.isAnimate()) {
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager.load(new File(asset.file()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .placeholder(R.drawable.ic_loading))
                    .error(R.drawable.ic_loading)
                    .override(thumbSize, thumbSize)
                    .centerCrop())
                    .into(AssetViewHolder.getIconView(holder));

        } else {
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager.load(new File(asset.file()))
                    .dontAnimate())
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .placeholder(R.drawable.ic_loading))
                    .error(R.drawable.ic_loading)
                    .override(thumbSize, thumbSize)
                    .centerCrop())
                    .into(AssetViewHolder.getIconView(holder));
        }


    }

    @NonNull
    @Override
    public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selected_asset, parent, false);
        return new AssetViewHolder(view);
    }

    public void removeAt(int position){
        // Out-of-range positions, including -1, are ignored.
        if(position < 0 || position >= assets.size()){
            return;
        }
        assets.remove(position);
        scheduleDataChanged();
        notifyItemRemoved(position);
    }

    public void remove(Asset asset) {
        if(asset == null){
            return;
        }
        // indexOf matches by Asset.equals, and only the first match is removed.
        int index = assets.indexOf(asset);
       if(index < 0){
           return;
       }
       assets.remove(index);
       notifyItemRemoved(index);
       scheduleDataChanged();
    }
    public void removeByPath(String file) {
        if(TextUtils.isEmpty(file)){
            return;
        }

        // i counts the elements visited from 0, so index ends at the position of the first asset
        // whose file() equals the path; a match at the third element gives 2. Only that first
        // match is removed.
        int index = -1;
        int i =-1;
        Iterator<Asset> it = assets.iterator();
        while (it.hasNext()){
            i++;
            Asset asset = it.next();
            if(file.equals(asset.file())){
                it.remove();
                index = i;
                break;
            }
        }
        if(index < 0){
            return;
        }
        notifyItemRemoved(index);
        scheduleDataChanged();
    }

    public void removeAssets(ArrayList<Asset> removeList) {
        if(removeList == null || removeList.isEmpty()){
            return;
        }
        // removeAll drops every element equal to any entry of removeList. Individual positions are
        // not tracked, so the whole list is rebound.
        assets.removeAll(removeList);
        scheduleDataChanged();
        notifyDataSetChanged();
    }
    public void removeByPathSilently(String file) {
        if(TextUtils.isEmpty(file)){
            return;
        }

        // Removes only the first match and schedules the listener, but RecyclerView is not
        // notified.
        Iterator<Asset> it = assets.iterator();
        while (it.hasNext()){
            Asset asset = it.next();
            if(file.equals(asset.file())){
                it.remove();
                scheduleDataChanged();
                break;
            }
        }
    }
    public void retainAssets(ArrayList<Asset> list) {
        if(list == null){
            return;
        }
        // retainAll with an empty list removes everything, while null leaves the list untouched.
        assets.retainAll(list);
        scheduleDataChanged();
        notifyDataSetChanged();
    }



    public void setAssets(ArrayList<Asset> items) {
        // The list is cleared first, so null empties it; that path notifies RecyclerView but not
        // the listener.
        assets.clear();
        if(items == null){
            notifyDataSetChanged();
            return;
        }
        assets.addAll(items);
        scheduleDataChanged();
        notifyDataSetChanged();
    }

    /**
     * Read on each bind, so a change affects only rows bound afterwards.
     */
    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setDisableAnimation(boolean disabled) {
        this.animationDisabled = disabled;
    }


    /**
     * Provides drag-to-reorder for an ItemTouchHelper: drags move horizontally and swiping is off.
     */
    public static class AssetDragCallback extends ItemTouchHelper.Callback{
        private static final String TAG = "d$a";

        private SelectedAssetAdapter adapter;
        public AssetDragCallback(SelectedAssetAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Restores the 0.5 alpha set in onSelectedChanged once the drag ends.
            viewHolder.itemView.setAlpha(1);
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Uses LEFT | RIGHT drag flags and 0 swipe flags.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            // Doubles the default scroll step and clamps its size to 11..40 in either direction.
            // For example, 3 becomes 6 and then 11, 30 becomes 60 and then 40, and -8 becomes -16.
            int value = super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
            if(value > 0){
                return Math.min(Math.max(11,2*value),40);
            }
            return Math.max(Math.min(-11,2*value),-40);
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();

            final ArrayList<Asset> assets = this.adapter.getAssets();
            if(assets == null){
                return false;
            }

            if (fromPos < toPos) {// 分别把中间所有的item的位置重新交换
                // For example, a move from 1 to 4 swaps (1,2), (2,3) and (3,4). The dragged asset
                // lands at 4 and the three items between shift back by one, keeping their order.
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(assets, i, i + 1);
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(assets, i, i - 1);
                }
            }

            // Notifies through the RecyclerView's current adapter. No onDataChanged is scheduled,
            // so the listener is not told about reorders.
            if(recyclerView.getAdapter() != null){
                recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);
            }
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setAlpha(0.5f);
            }
        }

        /**
         * Left empty because isItemViewSwipeEnabled returns false and no swipe flags are set.
         */
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }


    }

    /**
     * onDataChanged arrives posted on the main looper, and index is the adapter position at click
     * time.
     */
    public interface ItemActionListener{
        void onDataChanged();
        void onItemClick(View itemMain, int index, Asset asset);
        void onCloseClick(View itemClose, int index, Asset asset);
    }

    /**
     * Looks up the three child views once per holder; the static getters give onBindViewHolder
     * access to them.
     */
    static class AssetViewHolder extends RecyclerView.ViewHolder {
        private View mainView;
        private ImageView iconView;
        private View closeView;
        public AssetViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.item_main);
            iconView = itemView.findViewById(R.id.icon);
            closeView = itemView.findViewById(R.id.item_close);
        }

        static ImageView getIconView(AssetViewHolder holder) {
            return holder.iconView;
        }
         static View getCloseView(AssetViewHolder holder) {
            return holder.closeView;
        }
         static View getMainView(AssetViewHolder holder) {
            return holder.mainView;
        }
    }
}
