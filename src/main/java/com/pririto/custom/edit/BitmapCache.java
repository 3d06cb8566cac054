/*
 * Keeps decoded bitmaps in a table keyed by filename and decodes a missing entry through
 * TemplateManager, either from the project item or from the path string, depending on which
 * constructor was used. Each constructor sets only one of the two sources, so the cache always
 * reads from a single source.
 */
package com.pririto.custom.edit;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pririto.custom.edit.model.ProductEditItem;

import java.util.Hashtable;

public class BitmapCache implements com.pririto.custom.edit.model.BitmapCache {
    private static final String TAG = "r";
    private Hashtable<String, Bitmap> cache;
    private ProductEditItem projectFile;
    private String filePath;

    public BitmapCache(ProductEditItem projectFile) {
        cache = new Hashtable<>();
        this.projectFile = projectFile;
    }

    public BitmapCache(String extPath) {
        cache = new Hashtable<>();
        this.filePath = extPath;
    }

    @Override
    public Bitmap get(String filename, int maxwidth, int maxheight, Bitmap.Config config) {
        // Returns null without decoding when the filename is null or when neither a non-empty path
        // nor a project item was supplied.
        if (filename != null) {
            if (TextUtils.isEmpty(filePath) && projectFile == null) {
                return null;
            }
        } else {
            return null;
        }

        // The key is the filename alone, so a hit returns the first decoded bitmap even if
        // maxwidth, maxheight or config differ from the call that decoded it.
        if (cache.containsKey(filename)) {
            return cache.get(filename);
        }

        Bitmap bitmap2 = null;
        if ( projectFile != null ) {
            bitmap2 = TemplateManager.getInstance().decodeTemplateBitmap(projectFile, filename, maxwidth, maxheight, config);
        } else {
            bitmap2 = TemplateManager.getInstance().decodeBitmapById(filePath, filename, maxwidth, maxheight, config);
        }

        // A failed decode is not stored, so the next call for the same filename tries decoding
        // again.
        if (bitmap2 != null) {
            cache.put(filename, bitmap2);
        }
        return bitmap2;
    }

    @Override
    public boolean isRecyclable() {
        return false;
    }

    public Hashtable<String, Bitmap> getCache() {
        return cache;
    }

    @Override
    public Bitmap remove(String key) {
        return cache.remove(key);
    }
}
