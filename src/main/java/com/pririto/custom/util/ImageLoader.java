package com.pririto.custom.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pririto.custom.define.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ImageLoader {

	//这个类很简单就是加载图片到一个ImageView显示，但是这里也包含了一个功能就是 加载图片的listener
	
	/**
	 * Container for base image loader parameters.
	 *
	 */
	public static class ImageSize {

		private static final String SEPARATOR = "x";
		/**
		 * Only the starting capacity: "1080x1920" fills it exactly, and longer results just grow
		 * the builder.
		 */
		private static final int BUFFER_CAPACITY = 9;

		private final int width;
		private final int height;

		public ImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		/**
		 * Any rotation that is not a multiple of 180 swaps the sides, negatives included: 100x200
		 * at 90 or -90 gives 200x100, and at 180 it stays 100x200.
		 */
		@SuppressWarnings("unused")
		public ImageSize(int width, int height, int rotation) {
			if (rotation % 180 == 0) {
				this.width = width;
				this.height = height;
			} else {
				this.width = height;
				this.height = width;
			}
		}

		/**
		 * Get height value of image size.
		 */
		static int heightOf(ImageSize imageSize) {
			return imageSize.height;
		}

		/**
		 * Get width value of image size.
		 */
		static int widthOf(ImageSize imageSize) {
			return imageSize.width;
		}

		@SuppressWarnings("unused")
		public int getHeight() {
			return height;
		}

		@SuppressWarnings("unused")
		public int getWidth() {
			return width;
		}

		@SuppressWarnings("unused")
		public ImageSize scale(float scale) {
			return new ImageSize((int) (width * scale), (int) (height * scale));
		}

		@SuppressWarnings("unused")
		public ImageSize divide(int divider){
			return new ImageSize(width / divider, height / divider);
		}
		
		@Override
		public String toString() {
			return new StringBuilder(BUFFER_CAPACITY).append(width).append(SEPARATOR).append(height).toString();
		}
	}

	public interface ImageDownloader {

		InputStream getStream(String imageUri, Object extra) throws IOException;

		enum Scheme {
			HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE(
					"drawable"), UNKNOWN("");

			private String scheme;
			private String uriPrefix;

			Scheme(String scheme) {
				this.scheme = scheme;
				uriPrefix = scheme + "://";
			}

			/**
			 * Defines scheme of incoming URI
			 *
			 * @param uri
			 *            URI for scheme detection
			 * @return Scheme of incoming URI
			 */
			public static Scheme ofUri(String uri) {
				if (uri != null) {
					for (Scheme s : values()) {
						if (s.belongsTo(uri)) {
							return s;
						}
					}
				}
				return UNKNOWN;
			}

			/**
			 * Locale.US keeps lowercasing independent of the device locale, such as the dotted and
			 * dotless i in Turkish. A null uri throws NullPointerException here; ofUri guards
			 * against it.
			 */
			public boolean belongsTo(String uri) {
				return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
			}

			/**
			 * Appends scheme to incoming path
			 */
			public String wrap(String path) {
				return uriPrefix + path;
			}

			/**
			 * Removed scheme part ("scheme://") from incoming URI
			 *
			 * @throws IllegalArgumentException
			 *             if incoming URI has unsupported scheme or incoming
			 *             URI hasn't scheme part
			 */
			public String crop(String uri) {
				if (!belongsTo(uri)) {
					throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]",
							uri, scheme));
				}
				return uri.substring(uriPrefix.length());
			}
		}
	}

	private static String TAG = ImageLoader.class.getSimpleName();

	static String getTag() {
		return TAG;
	}

	/**
	 * volatile is required for the double-checked locking in getInstance, so no thread sees a
	 * partly constructed instance.
	 */
	private static volatile ImageLoader INSTANCE = null;

	public static void warmUp() {

	}

	public static ImageLoader getInstance() {
		if (INSTANCE == null) {
			synchronized (ImageLoader.class) {
				if (INSTANCE == null) {
					INSTANCE = new ImageLoader();
				}
			}
		}

		return INSTANCE;
	}

	/**
	 * Loads the image at the given URI into the ImageView.
	 *
	 * @param uri
	 *            Image URI
	 * @param imageView
	 *            {@link ImageView} which should display image
	 */
	public void display(String uri, @NonNull ImageView imageView) {
		displayWithOptions(uri, imageView, null);
	}

	/**
	 * 显示自定义大小的图片
	 * 
	 * @param uri
	 * @param imageView
	 * @param targetWidth
	 * @param targetHeight
	 * @param options
	 */
	public void displayResized(String uri, @NonNull ImageView imageView, int targetWidth, int targetHeight,
			ImageOptions options) {
		RequestBuilder<Drawable> builder = Glide.with(imageView).load(uri);
		builder = applyOptions(builder, options);
		builder = builder.override(targetWidth, targetHeight);
		builder.into(imageView);
	}

	/**
	 * imageListener may be null. A result that is not a BitmapDrawable reaches onLoadComplete with
	 * a null bitmap, and a failure reaches onLoadFailed with a null fail type, so listeners must
	 * accept both nulls.
	 */
	public void displayWithListener(String uri, @NonNull ImageView imageView, ImageOptions options,
			BitmapUtils.ImageLoadingListener imageListener) {
		RequestBuilder<Drawable> builder = Glide.with(imageView).load(uri);
		builder = applyOptions(builder, options);
		final String finalUri = uri;
		final BitmapUtils.ImageLoadingListener finalImageListener = imageListener;
		builder = builder.listener(new RequestListener<Drawable>() {

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
					DataSource dataSource, boolean isFirstResource) {
				if (finalImageListener != null) {
					if (resource instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
						finalImageListener.onLoadComplete(finalUri, bitmap);
					} else {
						finalImageListener.onLoadComplete(finalUri, null);
					}
				}
				// 返回false 允许GLide 继续处理，把图片设置到 imageView上
				return false;
			}

			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
					boolean isFirstResource) {
				if (finalImageListener != null) {
					finalImageListener.onLoadFailed(finalUri, null);
				}
				// 返回false 允许GLide 继续处理，把图片设置到 imageView上, 默认会显示 error 图片
				return false;
			}
		});
		builder.into(imageView);
	}

	/**
	 * Loads the image at the given URI into the ImageView, applying the given
	 * options.
	 *
	 * @param uri
	 *            Image URI
	 * @param imageView
	 *            {@link ImageView} which should display image
	 */
	public void displayWithOptions(String uri, @NonNull ImageView imageView, ImageOptions options) {
		RequestManager requestManager = Glide.with(imageView);
		loadInto(requestManager, uri, imageView, options);
	}

	private static RequestBuilder<Drawable> applyOptions(RequestBuilder<Drawable> request,
			ImageOptions imageOptions) {
		if (null == imageOptions) {
			return request;
		}
		RequestBuilder<Drawable> result = request;
		if (imageOptions.hasPlaceholder()) {
			result = result.placeholder(imageOptions.placeholderResId);
		}

		if (imageOptions.hasError()) {
			result = result.error(imageOptions.errorResId);
		}
		if (imageOptions.hasFallback()) {
			result = result.fallback(imageOptions.fallbackResId);
		}
		if (!imageOptions.useMemoryCache) {
			result = result.skipMemoryCache(true);
		}
		if (!imageOptions.useDiskCache) {
			result = result.diskCacheStrategy(DiskCacheStrategy.NONE);
		}
		if (imageOptions.overrideWidth == ImageOptions.defaultSampleSize) {
			result = result.dontTransform();
		}

		return result;
	}

	private void loadInto(@NonNull RequestManager requestManager, @NonNull String uri,
			@NonNull ImageView imageView, ImageOptions options) {
		RequestBuilder<Drawable> request = applyOptions(requestManager.load(uri), options);
		request.into(imageView);
	}

	private void loadWithListener(RequestManager requestManager, String uri, ImageSize targetSize,
			BitmapUtils.ImageLoadingListener imageListener) {
		RequestBuilder<Drawable> builder =requestManager.load(uri);
		// A null targetSize passes Integer.MIN_VALUE as both width and height to the target.
		int width = targetSize == null ? Integer.MIN_VALUE : ImageSize.widthOf(targetSize);
		int height = targetSize == null ? Integer.MIN_VALUE : ImageSize.heightOf(targetSize);
		final String finalUri = uri;
		final BitmapUtils.ImageLoadingListener finalImageListener = imageListener;
		// Unlike displayWithListener, failures here report FailType.UNKNOWN, and the start of a
		// load is reported through onLoadStart. A non-bitmap result still arrives as a null
		// bitmap.
		SimpleTarget<Drawable> target = new SimpleTarget<Drawable>(width, height) {

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {

				AppLog.debug(TAG,"onLoadFailed:"+finalUri);
				if (finalImageListener != null) {
					finalImageListener.onLoadFailed(finalUri, BitmapUtils.ImageLoadingListener.FailType.UNKNOWN);
				}

			}

			@Override
			public void onLoadStarted(@Nullable Drawable placeholder) {
				AppLog.debug(TAG,"onLoadStarted:"+finalUri);
				if (finalImageListener != null) {
					finalImageListener.onLoadStart(finalUri);
				}
			}

			@Override
			public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
				AppLog.debug(TAG,"onLoadingComplete:"+finalUri);
				if (finalImageListener != null) {
					if (resource instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
						finalImageListener.onLoadComplete(finalUri, bitmap);
					} else {
						finalImageListener.onLoadComplete(finalUri, null);
					}
				}
			}
		};
		
		builder.into(target);
	}

	/**
	 * Loads a bitmap from the specified URL and returns it as a bitmap through
	 * the listener.
	 */
	public void loadBitmap(@NonNull Context context, String uri, ImageSize targetSize,
			BitmapUtils.ImageLoadingListener imageListener) {
		RequestManager requestManager = Glide.with(context);
		loadWithListener(requestManager, uri, targetSize, imageListener);
	}

	/**
	 * Loads a bitmap from the specified URL and returns it as a bitmap through
	 * the listener.
	 */
	public void loadBitmap(@NonNull Fragment fragment, String uri, ImageSize targetSize,
			BitmapUtils.ImageLoadingListener imageListener) {
		RequestManager requestManager = Glide.with(fragment);
		loadWithListener(requestManager, uri, targetSize, imageListener);
	}

	/**
	 * Loads a bitmap from the specified URL and returns it as a bitmap through
	 * the listener.
	 */
	public void loadBitmap(@NonNull FragmentActivity activity, String uri, ImageSize targetSize,
			BitmapUtils.ImageLoadingListener imageListener) {
		RequestManager requestManager = Glide.with(activity);
		loadWithListener(requestManager, uri, targetSize, imageListener);
	}

	/**
	 * Loads a bitmap from the specified URL and returns it as a bitmap through
	 * the listener.
	 */
	public void loadBitmap(@NonNull View view, String uri, ImageSize targetSize,
			BitmapUtils.ImageLoadingListener imageListener) {
		RequestManager requestManager = Glide.with(view);
		loadWithListener(requestManager, uri, targetSize, imageListener);
	}

	/**
	 * Loads a bitmap from the specified URL and returns it as a bitmap through
	 * the listener.
	 */
	public void loadBitmap(@NonNull Activity activity, String uri, ImageSize targetSize,
			BitmapUtils.ImageLoadingListener imageListener) {
		RequestManager requestManager = Glide.with(activity);
		loadWithListener(requestManager, uri, targetSize, imageListener);
	}

	/**
	 * Loads a given image into a {@link android.widget.ImageView}. If the
	 * lifecycle of the given {@link android.app.Activity} instance has entered
	 * an invalid state loading will be stopped or not started automatically.
	 *
	 * @param uri
	 *            URI
	 * @param imageView
	 *            ImageView(load image into and multiple use)
	 */
	public void display(@NonNull Activity activity, String uri, ImageView imageView) {
		RequestManager requestManager = Glide.with(activity);
		loadInto(requestManager, uri, imageView, null);
	}

	/**
	 * Loads a given image into a {@link android.widget.ImageView}. If the
	 * lifecycle of the given {@link android.content.Context} instance has
	 * entered an invalid state loading will be stopped or not started
	 * automatically.
	 *
	 * @param uri
	 *            URI
	 * @param imageView
	 *            ImageView(load image into and multiple use)
	 */
	public void display(@NonNull Context context, String uri, ImageView imageView) {
		RequestManager requestManager = Glide.with(context);
		loadInto(requestManager, uri, imageView, null);
	}

	/**
	 * Loads a given image into a {@link android.widget.ImageView}. If the
	 * lifecycle of the given {@link Fragment} instance has
	 * entered an invalid state loading will be stopped or not started
	 * automatically.
	 *
	 * @param uri
	 *            URI
	 * @param imageView
	 *            ImageView(load image into and multiple use)
	 */
	public void display(@NonNull Fragment fragment, String uri, ImageView imageView) {
		RequestManager requestManager = Glide.with(fragment);
		loadInto(requestManager, uri, imageView, null);
	}

	/**
	 * Loads a given image into a {@link android.widget.ImageView}. If the
	 * lifecycle of the given {@link androidx.fragment.app.FragmentActivity}
	 * instance has entered an invalid state loading will be stopped or not
	 * started automatically.
	 *
	 * @param uri
	 *            URI
	 * @param imageView
	 *            ImageView(load image into and multiple use)
	 */
	public void display(@NonNull FragmentActivity activity, String uri, ImageView imageView) {
		RequestManager requestManager = Glide.with(activity);
		loadInto(requestManager, uri, imageView, null);
	}

	/**
	 * 请尽量在可能方便的地方调用 clearMemory以降低内存
	 * 
	 * @param context
	 */
	public void clearMemory(@NonNull Context context) {
		Glide.get(context).clearMemory();
	}
}
