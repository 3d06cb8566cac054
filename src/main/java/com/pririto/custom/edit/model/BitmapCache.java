package com.pririto.custom.edit.model;

import android.graphics.Bitmap;

/**
 * Bitmaps keyed by file path; remove takes the same path given to get.
 */
public interface BitmapCache {
	/**
	 * 获取缓存的Bitmap
	 *
	 * @param path 文件路径
	 * @param w    宽度
	 * @param h    高度
	 * @return 图片缓存
	 */
	Bitmap get(String path, int w, int h, Bitmap.Config config);

	boolean isRecyclable();

	Bitmap remove(String key);
}
