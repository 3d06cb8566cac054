/*
 * Stand-in for Umeng share's picture (com.umeng.socialize.media.UMImage; no registry serves it):
 * a picture given by url, bitmap or file, with an optional thumbnail.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    final String url;
    final Bitmap bitmap;
    final File file;
    UMImage thumb;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
        this.file = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
        this.file = null;
    }

    public UMImage(Context context, File file) {
        this.url = null;
        this.bitmap = null;
        this.file = file;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public File getFile() {
        return file;
    }
}
