/*
 * Names a media-cache subfolder under the app's external cache directory; it creates nothing.
 */
package com.zaltatro.sdk.mediacache;

import android.content.Context;

import java.io.File;

public class MediaCacheDirectory {
    public static File getCacheDirectory(Context context) {
        return new File(context.getExternalCacheDir(), "media-cache");
    }
}
