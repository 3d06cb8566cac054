package com.pririto.custom.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.pririto.custom.edit.EditAssetConstants;

import java.io.InputStream;

@e.c_2
public class XmGlideModule extends com.bumptech.glide.module.a_2 {
	
	@Override
	public boolean c() {
		return false;
	}
	
	@Override
	public void b(Context context, com.bumptech.glide.b_2 glide, Registry registry) {
		// Links the EditAssetEntry model class to InputStream data through a new
		// EditAssetLoaderFactory.
		registry.r(EditAssetConstants.EditAssetEntry.class, 
                InputStream.class,new EditAssetLoaderFactory());
	}

    @Override
    public void a(@NonNull Context context, @NonNull com.bumptech.glide.c_2 builder) {
    }

}
