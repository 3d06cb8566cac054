/*
 * Shows print previews for a list of assets in a RecyclerView grid, loading each image with Glide
 * into a PrintPreview view. The constructor derives a cell width from the preview width, column
 * count and divider spacing, then a tall height from the CustomSize sides. Each holder keeps its
 * current Glide target, and binding clears that target before starting a new load, so a slow
 * result cannot land on a recycled cell. PreviewImageTarget holds the view weakly and sets the
 * bitmap on success, or null on failure or clearing.
 */
package com.pririto.custom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.Asset;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.view.PrintPreview;
import com.pririto.liuying.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PrintPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "k";

    /**
     * WIDE is chosen for assets whose isH() is positive; both types inflate the same layout and
     * differ only in holder class.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_WIDE = 1;

    private FrameLayout.LayoutParams shortLayoutParams;
    private FrameLayout.LayoutParams tallLayoutParams;


    private PreviewActionListener listener;

    private int previewWidth;
    private CustomSize customSize;

    private ArrayList<Asset> assets;

    private LayoutInflater inflater;

    public interface PreviewActionListener {
        void onItemClick(int position, Asset asset);

        void onItemSelected(int position);
    }

    /**
     * customSize must be assigned before computeLayout runs, because computeLayout reads its
     * sides.
     */
    public PrintPreviewAdapter(Context context, ArrayList<Asset> assets, CustomSize customSize, int previewWidth, int column, int spanCount, int dividerDimension) {
        inflater = LayoutInflater.from(context);
        this.assets = assets;
        this.customSize = customSize;

        computeLayout(previewWidth, column, spanCount, dividerDimension);
    }

    private static class BasePreviewViewHolder extends RecyclerView.ViewHolder {

        private PrintPreview preview;
        /**
         * Kept so the next bind of this holder can cancel the previous load.
         */
        private PreviewImageTarget target;

        BasePreviewViewHolder(View view) {
            super(view);

            preview = (PrintPreview) view.findViewById(R.id.preview_icon);
        }

        PrintPreview getPreview() {
            return preview;
        }
    }

    private static class NormalViewHolder extends BasePreviewViewHolder {
        NormalViewHolder(View view) {
            super(view);
        }
    }

    private static class WideViewHolder extends BasePreviewViewHolder {
        WideViewHolder(View view) {
            super(view);
        }
    }

    /**
     * getLayoutPosition is NO_POSITION while the holder is removed or a layout is pending, and
     * such clicks are dropped.
     */
    private void onItemClick(BasePreviewViewHolder holder, Asset asset, View view) {
        if (listener == null) {
            return;
        }

        int position = holder.getLayoutPosition();
        if (RecyclerView.NO_POSITION == position) {
            return;
        }

        listener.onItemClick(position, asset);
    }

    /**
     * Example: previewWidth 1000, spanCount 2, divider 10, column 2 gives width (1000 - 20) / 2 =
     * 490. With best sides 3 and 2, tall is 490 * 3 / 2 = 735 and short is 490 * 2 / 3 = 326 after
     * integer division. column and both best sides must be nonzero.
     */
    private void computeLayout(int previewWidth, int column, int spanCount, int dividerDimension) {
        AppConstants2.logError(TAG, "width=" + previewWidth + " column=" + column + " spanCount=" + spanCount + " dividerHeight=" + dividerDimension);
        this.previewWidth = previewWidth;

        int width = (previewWidth - spanCount * dividerDimension) / column;

        int tallHeight = width * customSize.getBestLongSide() / customSize.getBestShortSide();
        tallLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tallHeight);

        int shortHeight = width * customSize.getBestShortSide() / customSize.getBestLongSide();
        shortLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shortHeight);
    }

    public void setListener(PreviewActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return assets == null ? 0 : assets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list and null assets fall back to the default type 0, which equals
        // VIEW_TYPE_NORMAL.
        if (position >= 0 && position < assets.size()) {
            Asset asset = assets.get(position);
            if (asset == null) {
                return super.getItemViewType(position);
            }

            if (asset.isH() > 0) {
                return VIEW_TYPE_WIDE;
            } else {
                return VIEW_TYPE_NORMAL;
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Asset asset = assets.get(position);
        if (asset == null) {
            return;
        }

        if (!(holder instanceof BasePreviewViewHolder)) {
            return;
        }

        BasePreviewViewHolder viewHolder = (BasePreviewViewHolder) holder;
        // Clearing the old request first stops its result from reaching this reused view.
        if (viewHolder.target != null) {
            com.bumptech.glide.Glide.with(viewHolder.itemView).clear(viewHolder.target);
            viewHolder.target = null;
        }

        // The click listener is attached only if a listener exists at bind time, so setting one
        // later needs a rebind.
        if (listener != null) {
            viewHolder.itemView.setOnClickListener(v -> onItemClick(viewHolder, asset, v));
        }

        // With no file path, the cell stays cleared and no image request is made.
        if (TextUtils.isEmpty(asset.file())) {
            return;
        }

        if (viewHolder.getPreview() != null) {
            viewHolder.getPreview().setAsset(asset, null);

            PrintPreview preview = viewHolder.getPreview();
            // Normal cells use the tall height. Wide cells scale it by short/long with rounding,
            // e.g. 735 * 2000 / 3000 + 0.5 gives 490.
            int height = tallLayoutParams.height;
            if (asset.isH() > 0) {
                height = (int) ((float) (tallLayoutParams.height * asset.getShortSide()) / asset.getLongSide() + 0.5f);
            }

            // The computed height is passed as both target dimensions, so Glide sizes the image
            // within a square of that side.
            viewHolder.target = com.bumptech.glide.Glide.with(viewHolder.getPreview()).load(ImageLoader.ImageDownloader.Scheme.FILE.wrap(asset.file())).into(new PreviewImageTarget(asset.file(), preview, height));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_print_preview, parent, false);
        if (VIEW_TYPE_WIDE == viewType) {
            return new WideViewHolder(view);
        }
        return new NormalViewHolder(view);
    }

    public static class PreviewImageTarget extends CustomTarget<Drawable> {

        private final String path;
        private final WeakReference<PrintPreview> previewRef;

        public PreviewImageTarget(String path, PrintPreview preview, int size) {
            super(size, size);
            this.path = path;
            this.previewRef = new WeakReference<PrintPreview>(preview);
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource_
                , @Nullable Transition<? super Drawable> transition) {
            // Only BitmapDrawable results can be shown; other drawable types are logged and
            // ignored.
            if (resource_ instanceof BitmapDrawable) {
                final PrintPreview preview = previewRef.get();
                if (preview != null) {
                    Bitmap bitmap = ((BitmapDrawable) resource_).getBitmap();
                    // A missing or recycled bitmap is skipped so the preview never draws a
                    // released bitmap.
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    preview.setBitmap(bitmap);
                }
            } else {
                AppLog.error(TAG, "onResourceReady类型错误!");
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            PrintPreview target = previewRef.get();
            if (target != null) {
                target.setBitmap(null);
            }
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // Glide may reuse the bitmap after clearing, so the preview must drop its reference
            // here.
            PrintPreview target = previewRef.get();
            if (target != null) {
                target.setBitmap(null);
            }
        }
    }

}
