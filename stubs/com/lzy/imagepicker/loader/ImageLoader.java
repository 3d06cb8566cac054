/*
 * Stand-in for the lzy ImagePicker library (image picker and crop; no registry serves it): the
 * app supplies the loader that draws the thumbnails.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
