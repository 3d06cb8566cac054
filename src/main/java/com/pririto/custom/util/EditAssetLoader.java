/*
 * Connects edit asset entries to Glide by pairing each entry with an EditAssetKey for caching and
 * an EditAssetFetcher for loading.
 */
package com.pririto.custom.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.pririto.custom.edit.EditAssetConstants;

import java.io.InputStream;

public final class EditAssetLoader implements ModelLoader<EditAssetConstants.EditAssetEntry, InputStream> {
    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull EditAssetConstants.EditAssetEntry model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new EditAssetKey(model),
                new EditAssetFetcher(model));
    }

    @Override
    public boolean handles(@NonNull EditAssetConstants.EditAssetEntry model) {
        // Accepts exactly the two prefixes that openStream dispatches on, so no entry reaches the
        // fetcher only to fall through its prefix checks.
        return model != null && model.uri !=null && (model.uri.startsWith("edit_asset://") || model.uri.startsWith("video_asset://"));
    }
}
