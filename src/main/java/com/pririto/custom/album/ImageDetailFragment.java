/*
 * Shows one image, given as a URL string plus a padding in pixels, in a zoomable PhotoView loaded
 * with Glide. newInstance stores both values in the arguments bundle, and onCreate reads them
 * back. onCreateView inflates the layout and applies the padding; onActivityCreated, which runs
 * after the view exists, starts the load and wires taps. Taps are forwarded to the host when it
 * implements PhotoTapListener: onAttach stores the host and onDetach clears it.
 */
package com.pririto.custom.album;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.util.ImageLoader;
import com.pririto.liuying.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends BaseFragment {
	private static final String ARG_IMAGE_DATA = "extra_image_data";
	private static final String ARG_PADDING = "EXTRA_PADDING";

	private String imageUrl;
	private int padding;
	private PhotoView photoView;
	private PhotoTapListener listener;

    /**
     * Static accessor used by the anonymous tap handler, so it reads the listener at tap time
     * rather than a captured value; it returns null once the fragment has detached.
     */
    static PhotoTapListener getListener(ImageDetailFragment detailFragment) {
        return detailFragment.listener;
    }

    /**
     * Keeping the values in arguments lets the system recreate the fragment with the same image
     * and padding after a configuration change or a restore.
     */
    public static ImageDetailFragment newInstance(final String imageUrl,int padding) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle(2);
		args.putString(ARG_IMAGE_DATA, imageUrl);
		args.putInt(ARG_PADDING,padding);
		f.setArguments(args);
		return f;
	}

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is loaded and no tap handler is set when no URL was given or there is no
        // activity. photoView is already assigned here because onCreateView runs before this
        // callback.
        if (imageUrl != null && getActivity() != null) {
            // Every branch below resizes the image to the full screen width and height in pixels.
            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            final int width = displayMetrics.widthPixels;
            final int height = displayMetrics.heightPixels;
            if (!TextUtils.isEmpty(imageUrl)) {
                // http and https URLs load as given with the transparent placeholder. A string
                // whose scheme is UNKNOWN is first wrapped with the FILE scheme, so Glide receives
                // a file URI. Any other scheme loads as given with the loading drawable as
                // placeholder. An empty URL just shows the loading drawable.
                ImageLoader.ImageDownloader.Scheme scheme = ImageLoader.ImageDownloader.Scheme.ofUri(imageUrl);
                if (scheme == ImageLoader.ImageDownloader.Scheme.HTTP || scheme == ImageLoader.ImageDownloader.Scheme.HTTPS) {
                    Glide.with(this).load(imageUrl).override(width, height).placeholder(R.drawable.default_img_trans_bg).error(R.drawable.ic_loading).into(photoView);
                } else if (scheme == ImageLoader.ImageDownloader.Scheme.UNKNOWN) {
                    final String newUrl = ImageLoader.ImageDownloader.Scheme.FILE.wrap(imageUrl);
                    Glide.with(this).load(newUrl).override(width, height).placeholder(R.drawable.default_img_trans_bg).error(R.drawable.ic_loading).into(photoView);
                } else {
                    Glide.with(this).load(imageUrl).override(width, height).placeholder(R.drawable.ic_loading).error(R.drawable.ic_loading).into(photoView);
                }
            } else {
                Glide.with(this).load(R.drawable.ic_loading).override(width, height).placeholder(R.drawable.ic_loading).error(R.drawable.ic_loading).into(photoView);
            }
            // Only onPhotoTap is forwarded, passing on the view and the tap coordinates PhotoView
            // reports; taps outside the photo are ignored.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (getListener(ImageDetailFragment.this) != null) {
                        getListener(ImageDetailFragment.this).onPhotoTap(view, x, y);
                    }
                }

                @Override
                public void onOutsidePhotoTap() {

                }
            });
        }
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host receives taps only if it implements PhotoTapListener; otherwise listener stays
		// null and taps are dropped.
		if (context instanceof PhotoTapListener) {
			listener = (PhotoTapListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments, for example when the fragment is built with the constructor instead
		// of newInstance, the URL is null and padding is 0, so onActivityCreated loads nothing.
		if(bundle != null){
			imageUrl = bundle.getString(ARG_IMAGE_DATA);
			padding = bundle.getInt(ARG_PADDING,0);
        } else {
            imageUrl = null;
            padding = 0;
        }

    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		photoView = (PhotoView) v.findViewById(R.id.imageView);
		// The same padding is applied on all four sides, in pixels, exactly as passed to
		// newInstance.
		photoView.setPadding(padding,padding,padding,padding);
		return v;
	}

	@Override
	public void onDestroy() {
		if (photoView != null) {
            // Clearing the drawable drops the view's reference to the loaded image when the
            // fragment is destroyed.
            photoView.setImageDrawable(null);
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	public interface PhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
