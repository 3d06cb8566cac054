/*
 * Supplies Glide with the loader for edit asset entries once it is registered as a model loader
 * factory.
 */
package com.pririto.custom.util;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.pririto.custom.edit.EditAssetConstants;

import java.io.InputStream;

public class EditAssetLoaderFactory implements ModelLoaderFactory<EditAssetConstants.EditAssetEntry, InputStream> {
    @NonNull
    @Override
    public ModelLoader<EditAssetConstants.EditAssetEntry, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // Each call returns a new loader with no state of its own, so nothing needs releasing and
        // teardown does nothing.
        return new EditAssetLoader();
    }

    @Override
    public void teardown() {
        // Do nothing.
    }
}
