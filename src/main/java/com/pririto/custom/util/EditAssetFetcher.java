package com.pririto.custom.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.edit.BitmapCache;
import com.pririto.custom.edit.EditAssetConstants;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.SampledBitmapCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EditAssetFetcher implements DataFetcher<InputStream> {
    private final EditAssetConstants.EditAssetEntry source;
    /**
     * Shared by all fetchers across all loads; renderEditAsset passes it to PageRenderer and
     * clears its cache after every render.
     */
    private static final SampledBitmapCache options = new SampledBitmapCache(0,0,true);



    public static Bitmap loadScaledBitmap(@NonNull String imagePath, float maxWidth) {
        return BitmapUtils.getVideoFrame(imagePath, maxWidth);
    }

    EditAssetFetcher(EditAssetConstants.EditAssetEntry source) {
        this.source = source;
    }



    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback){
        InputStream result = null;

        try {
            result = openStream(source);
        } catch (IOException e) {
            AppLog.errorWithThrowable("loadData: "+source + "异常",e);
        }
       callback.onDataReady(result);
    }

    /**
     * Nothing to release: the streams wrap in-memory byte arrays, and each bitmap is recycled
     * before its stream is returned.
     */
    @Override
    public void cleanup() {

    }

    /**
     * The load finishes inside loadData, so no pending work is left to stop.
     */
    @Override
    public void cancel() { }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    protected InputStream openStream(EditAssetConstants.EditAssetEntry source) throws IOException {
        if (source == null){
            return null;
        }
        final String uri = source.uri;
        InputStream result = null;
        if (uri != null) {
            if (uri.startsWith("edit_asset://")) {
                result = renderEditAsset(source.paper, source.width, source.height, source.title);
            } else if (uri.startsWith("video_asset://")) {
                // strip the "video_asset://" prefix
                result = loadVideoThumbnail(uri.substring(14));
            }
        }
        return result;
    }

    private InputStream renderEditAsset(PaperModel model,int w,int h,String title) throws IOException {
        // A non-positive width falls back to 480 pixels. The height is never used as a size here,
        // only as a mode switch: 1 or 2 selects the holder-aware renderer with a title-keyed
        // recyclable BitmapCache, and any other value selects the plain renderer.
        if (w <= 0){
            w = 480;
        }
        final Bitmap bitmap;
        if (h == 2
                || h == 1) {
         bitmap = PageRenderer.createBitmapForWidthWithHolders(model, options, w, new BitmapCache(title) {
                @Override
                public boolean isRecyclable() {
                    return true;
                }
            });
        }
        else{
                bitmap = PageRenderer.createBitmapForWidth(model,options,
                        w);
        }

        // The cache is cleared whether or not rendering produced a bitmap, so bitmaps cached
        // during this render are not carried into the next render that uses the shared options.
        options.getCache().clear();
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compressed as a quality-95 JPEG. The bytes are copied into the input stream, so the
            // bitmap can be recycled right after.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            InputStream bis = new ByteArrayInputStream(baos.toByteArray());
            baos.close();
            BitmapUtils.recycleBitmap(bitmap);
            return bis;
        }
        return null;
    }


    private static InputStream loadVideoThumbnail(@NonNull String path) throws IOException {
        Bitmap bitmap = null;
        try {
            // MINI_KIND requests the smaller thumbnail size. Any Throwable, including an
            // out-of-memory error, is logged and the method returns null.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            // A null bitmap is only logged; the code below then skips compression and returns
            // null.
            if (bitmap == null) {
                AppConstants2.logWarn("Video", "bitmap null："+path);
            }
        } catch (Throwable e) {
            AppLog.errorWithThrowable("EditImageDownloader", "视频缩略图",e);
            return null;
        }

        InputStream bis = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            bis = new ByteArrayInputStream(baos.toByteArray());
            baos.close();
            BitmapUtils.recycleBitmap(bitmap);
        }

        return bis;
    }
}
