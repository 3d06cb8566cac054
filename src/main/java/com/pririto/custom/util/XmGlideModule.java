/*
 * Configures Glide for the app so that EditAssetEntry objects can be passed to load() and are read
 * as InputStreams through EditAssetLoaderFactory.
 */
package com.pririto.custom.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.pririto.custom.edit.EditAssetConstants;

import java.io.InputStream;

@GlideModule
public class XmGlideModule extends AppGlideModule {
	
	/**
	 * Glide then skips reading module declarations from the manifest and uses only this module.
	 */
	@Override
	public boolean isManifestParsingEnabled() {
		return false;
	}
	
	@Override
	public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
		// Appended loaders are tried after any loaders already registered for this model class.
		registry.append(EditAssetConstants.EditAssetEntry.class, 
                InputStream.class,new EditAssetLoaderFactory());
	}

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

}
