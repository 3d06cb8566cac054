/*
 * Holds per-request image loading settings: placeholder, error and fallback resource ids, an
 * override width, and switches for the memory and disk caches. A Builder collects values through
 * chained setters, and build copies them into a new ImageOptions, so one builder can produce
 * several independent instances. A resource id of 0 means that state has no drawable. Several
 * builder setters store nothing and only return the builder.
 */
package com.pririto.custom.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * 图像加载 ImageOptions 类
 * <br>(1) 用于设置 fallback、error、placeholder Drawable
 * <br>(2) 用于设置 是否使用内存缓存和磁盘缓存
 * <p>
 */
public final class ImageOptions {

    /**
     * 默认的 采样大小
     */
    public static int defaultSampleSize = 1;

    /**
     * These fields are public and mutable, so a built instance can still change later; the has
     * checks below read them directly.
     */
    public int fallbackResId;
    /**
     * 0, the default, means no override width was set.
     */
    public int overrideWidth;
    public int errorResId;
    public int placeholderResId;
    public boolean useMemoryCache = true;
    public boolean useDiskCache = true;

    private ImageOptions(@NonNull Builder builder) {
        placeholderResId = builder.placeholderResId;
        errorResId = builder.errorResId;
        fallbackResId = builder.fallbackResId;
        overrideWidth = builder.overrideWidth;
        useMemoryCache = builder.useMemoryCache;
        useDiskCache = builder.useDiskCache;
    }

    public boolean isUseMemoryCache() {
        return useMemoryCache;
    }


    public boolean isUseDiskCache() {
        return useDiskCache;
    }

    /**
     * Zero is the no-resource value, so any nonzero id counts as set.
     */
    public boolean hasFallback(){
        return fallbackResId!=0;
    }

    public boolean hasError(){
        return errorResId!=0;
    }

    public boolean hasPlaceholder(){
        return placeholderResId!=0;
    }





    public static class Builder{
        private int fallbackResId;
        private int overrideWidth;
        private int errorResId;
        private int placeholderResId;
        /**
         * Both cache switches default to true, so new Builder().build() uses both caches.
         */
        private boolean useMemoryCache = true;
        private boolean useDiskCache = true;



        /**
         * 设置是否使用内存缓存
         * @param useMemoryCache 是否使用内存缓存
         * @see #setUseDiskCache(boolean)
         */
        public Builder setUseMemoryCache(boolean useMemoryCache) {
            this.useMemoryCache = useMemoryCache;
            return this;
        }

        /**
         * 设置是否使用磁盘缓存
         * @param useDiskCache 是否使用磁盘缓存
         * @see #setUseMemoryCache(boolean)
         */
        public Builder setUseDiskCache(boolean useDiskCache) {
            this.useDiskCache = useDiskCache;
            return this;
        }

        // 不生效，仅保持链式调用
        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            return this;
        }

        /**
         * Overwrites all six stored fields from options, so a caller can start from an existing
         * instance and change a few values; a null options throws NullPointerException.
         */
        public Builder copyFrom(ImageOptions options){
            this.placeholderResId = options.placeholderResId;
            this.errorResId = options.errorResId;
            this.fallbackResId = options.fallbackResId;
            this.overrideWidth = options.overrideWidth;
            this.useMemoryCache = options.useMemoryCache;
            this.useDiskCache = options.useDiskCache;
            return this;
        }

        public Builder setOverrideWidth(int overrideWidth) {
            this.overrideWidth = overrideWidth;
            return this;
        }

        /**
         * The key is discarded and has no effect on caching.
         */
        public Builder setCacheKey(String key){return this;}
        /**
         * 设置 fallback 状态显示的 Drawable 资源
         */
        public Builder setFallbackResId(int fallbackResId) {
            this.fallbackResId = fallbackResId;
            return this;
        }

        // 不生效，仅保持链式调用
        public Builder setErrorDrawable(Drawable errorDrawable) {
            return this;
        }


        /**
         * Like setBitmapConfig, this setter and setAllowHardware store nothing and only return the
         * builder.
         */
        public Builder setCrossFade(boolean b) {
            return this;
        }


        public Builder setAllowHardware(boolean b) {
            return this;
        }

        // 不生效，仅保持链式调用
        public Builder setPlaceholder(Drawable placeholderDrawable) {
            return this;
        }

        /**
         * 设置 error 状态显示的 Drawable 资源
         */
        public Builder setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }
        /**
         * 设置 placeholder 状态显示的 Drawable 资源
         */
        public Builder setPlaceholderResId(int placeholderResId) {
            this.placeholderResId = placeholderResId;
            return this;
        }


        /**
         * Each call creates a new snapshot; setter calls made later on this builder do not affect
         * instances already built.
         */
        public ImageOptions build(){return new ImageOptions(this);}

    }
}
