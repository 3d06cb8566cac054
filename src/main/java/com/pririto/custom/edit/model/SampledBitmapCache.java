/*
 * In-memory cache of downsampled bitmaps keyed by file path. On a miss, get raises the requested
 * size to the configured minimums, decodes the file with a sample size chosen by decodeSampled,
 * and stores the result only if decoding succeeded. A hit is returned whatever size or config is
 * asked for, so the first successful decode for a path fixes its size until remove is called.
 */
package com.pririto.custom.edit.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.util.BitmapUtils;

import java.io.IOException;
import java.util.Hashtable;

/**
 * 小图片缓存
 */
public class SampledBitmapCache implements BitmapCache{
	// 高宽最小尺寸
	private int minWidth;
	/**
	 * Both minimums raise w and h in get. A minWidth of 0 also makes decodeSampled lower the
	 * sample size by one.
	 */
	private int minHeight;
	// 是否允许回收
	private boolean recyclable;
	// 缓存
	private Hashtable<String, Bitmap> cache = new Hashtable<String, Bitmap>();

	/**
	 * 构造器
	 */
	public SampledBitmapCache(int minWidth, int minHeight, boolean recyclable) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.recyclable = recyclable;
	}

	private Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		return BitmapFactory.decodeFile(pathName, opts);
	}

	/**
	 * 解析图片,返回的宽高不会超过参数要求
	 *
	 * @param pathName  完整路径名
	 * @param reqWidth  允许的最大宽度
	 * @param reqHeight 允许的最大高度
	 */
	private Bitmap decodeSampled(String pathName, int reqWidth, int reqHeight, boolean correctOrientation, Bitmap.Config config) throws IOException {
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decodeFile(pathName, opts);

		// Calculate inSampleSize
		int inSampleSize = 1;

		// With an image of 1000×800 and a request of 300×300, a size of 3 still leaves the width
		// at 333, so the loop stops at 4 (250×200). A non-positive request keeps the size at 1.
		if (reqWidth > 0 && reqHeight > 0) {
			while (opts.outWidth / inSampleSize > reqWidth
					|| opts.outHeight / inSampleSize > reqHeight) {
				inSampleSize++;
			}
		}
		// 没有最小宽度时采样率减1, 但不小于1
		if (0 == minWidth) {
			// Lowering by one allows the result to be up to one step larger than requested, so 4
			// becomes 3 and gives 333×266.
			inSampleSize--;
			if (inSampleSize < 1) {
				inSampleSize = 1;
			}
		}

		// Decode bitmap with inSampleSize set
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = inSampleSize;
		opts.inPreferredConfig = config;

		Bitmap bm = decodeFile(pathName, opts);
		// A failed decode returns null and get doesn't cache it.
		if (null == bm) {
			AppConstants2.logError("decode", "decode error:" + pathName);
			return null;
		}

		if (!correctOrientation) {
			return bm;
		}

		// 矫正
		Bitmap rotated = BitmapUtils.rotateByExif(pathName, bm);
		// When rotateByExif returns a new bitmap, the unrotated one is recycled. A null result
		// keeps the unrotated bitmap.
		if (null != rotated) {
			if (rotated != bm) {
				BitmapUtils.recycleBitmap(bm);
			}
			bm = rotated;
		}

		return bm;
	}

	@Override
	public Bitmap get(String path, int w, int h, Bitmap.Config config) {
		if (null == path) {
			return null;
		}

		Bitmap value = cache.get(path);
		if (null != value) {
			return value;
		}

		try {
			w = Math.max(minWidth, w);
			h = Math.max(minHeight, h);
			// Orientation correction is turned off for cache loads.
			value = decodeSampled(path, w, h, false, config);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (null != value) {
			cache.put(path, value);
		}
		return value;
	}

	@Override
	public boolean isRecyclable() {
		return recyclable;
	}

	/**
	 * Exposes the live map, not a copy.
	 */
	public Hashtable<String, Bitmap> getCache() {
		return cache;
	}

	@Override
	public Bitmap remove(String path) {
		// Only drops the entry. The bitmap is returned to the caller, who decides whether to
		// recycle it.
		Bitmap bitmap = cache.remove(path);
		return bitmap;
	}
}
