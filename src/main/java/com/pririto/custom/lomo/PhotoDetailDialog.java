/*
 * Shows a full-screen dialog that pages through Asset images with an "n/total" label. newInstance
 * stores a start index, which onCreate reads into currentIndex. onCreateView finds the pager and
 * label, and onActivityCreated attaches the adapter and moves to currentIndex when it is in range.
 * setAssets passes the same list to both the fragment and the pager adapter, and may be called
 * before the views exist. updatePositionTip ignores calls until the views are there. Tapping a
 * page makes the adapter ask the fragment to dismiss itself, and each page loads its image from
 * the asset's file through Glide with caching off.
 */
package com.pririto.custom.lomo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pririto.custom.adapter.PrintPreviewAdapter;
import com.pririto.custom.define.Asset;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.PrintPreview;
import com.pririto.custom.view.ViewPagerHack;
import com.pririto.liuying.R;

import java.util.ArrayList;

public class PhotoDetailDialog extends DialogFragment {
	/**
	 * Argument key under which newInstance stores the starting page index.
	 */
	private static final String KEY_CURRENT_URL = "EXTRA_CURRENT_URL";
	/**
	 * Set only when the host context implements DismissListener, and cleared in onDetach.
	 */
	private DismissListener listener;
	private ViewPagerHack pager;
	private TextView positionTip;
	private final PhotoPagerAdapter adapter = new PhotoPagerAdapter();
	private ArrayList<Asset> assets;
	private int currentIndex;

	public static PhotoDetailDialog newInstance(int index) {

		final PhotoDetailDialog fragment = new PhotoDetailDialog();
		final Bundle args = new Bundle(1);
		args.putInt(KEY_CURRENT_URL, index);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only a page selection matters here; it refreshes the label.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			updatePositionTip();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * Also copies the pager's current item into currentIndex, so once views exist the field
	 * follows the pager. A negative value is clamped to 0. The label is 1-based, so item 2 of 5
	 * shows "3/5", and a null list clears the text.
	 */
	private void updatePositionTip(){
        if (null == pager || null == positionTip) {
            return;
        }

        currentIndex = pager.getCurrentItem();

        if (currentIndex < 0) {
            currentIndex = 0;
        }

		if (null != assets) {
			positionTip.setText(String.valueOf(currentIndex + 1) + "/" + String.valueOf(assets.size()));
		} else {
			positionTip.setText("");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (null != pager) {
			// Keeps one page on each side of the current one alive.
			pager.setOffscreenPageLimit(1);
			pager.addOnPageChangeListener(pageChangeListener);
			pager.setAdapter(adapter);

			// The start index is applied only here. If setAssets comes after this point, the pager
			// stays on page 0 and updatePositionTip then overwrites currentIndex with 0.
			if (null != assets && currentIndex >= 0 && currentIndex < assets.size()) {
				pager.setCurrentItem(currentIndex);
			}

			updatePositionTip();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof DismissListener) {
			listener = (DismissListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// getInt yields 0 when the key is absent.
			currentIndex = getArguments().getInt(KEY_CURRENT_URL);
		}

		// This listener belongs to the pager adapter, so page taps close this dialog regardless of
		// the host listener.
		adapter.setListener(new DismissListener() {
			@Override
			public void onDismissRequested() {
				dismiss();
			}
		});
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lomo_photo_detail,
				container, false);
		pager = (ViewPagerHack) view.findViewById(R.id.images_detail_pager);
		positionTip = (TextView) view.findViewById(R.id.txt_position_tip);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onResume() {

		// The window is forced to fill the screen in both dimensions before super.onResume.
		Dialog dialog = getDialog();
		if (null != dialog) {
			Window window = dialog.getWindow();
			if (null != window) {
				//强制标准拉伸
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				window.setAttributes(layoutParams);

				MoneyFormatter.setupWindow(window);
			}
		}
		super.onResume();
	}

	public void setAssets(ArrayList<Asset> assets) {
		this.assets = assets;
		// notifyDataSetChanged makes the pager re-read getCount after the list is replaced.
		adapter.setAssets(assets);
		adapter.notifyDataSetChanged();
		updatePositionTip();
	}

	public interface DismissListener {
		void onDismissRequested();
	}

	/**
	 * Each page is inflated and added to the container in instantiateItem, and removed in
	 * destroyItem. The page view itself is returned as the page key, so isViewFromObject compares
	 * by identity.
	 */
	private static class PhotoPagerAdapter extends PagerAdapter {
		private DismissListener listener;
		private ArrayList<Asset> assets;

		public ArrayList<Asset> getAssets() {
			return assets;
		}

		public PhotoPagerAdapter() {

		}

		@Override
		public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
		}

		public void setListener(DismissListener listener) {
			this.listener = listener;
		}

		public void setAssets(ArrayList<Asset> assets) {
			this.assets = assets;
		}

		@Override
		public int getCount() {
			return assets == null ? 0 : assets.size();
		}

		@NonNull
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.item_print_lomo_detail, container, false);

			container.addView(view);
			view.setOnClickListener(PhotoPagerAdapter.this::onItemClicked);
			// A null list or an out-of-range position gives a null asset. loadImage then returns
			// early, and the page shows only its inflated layout.
			Asset mData = assets == null|| position<0||position>=assets.size() ? null : assets.get(position);
			loadImage(mData, (PrintPreview) view.findViewById(R.id.item_icon), container.getContext());

			return view;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}

		private void loadImage(Asset asset, PrintPreview prv, Context context) {
			// An asset without a file path gets no preview at all, not even setAsset.
			if (null == asset || TextUtils.isEmpty(asset.file())) {
				return;
			}

			prv.setAsset(asset, null);

			int w = MoneyFormatter.getScreenWidth(context);
			MoneyFormatter.getScreenHeight(context);

			// Disk and memory caching are both off, so each page instantiation decodes the file
			// again. The target receives the file path, the preview view and the screen width.
			Glide.with(context)
					.load(ImageLoader.ImageDownloader.Scheme.FILE.wrap(asset.file()))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.skipMemoryCache(true)
					.placeholder(R.drawable.default_img_trans_bg)
					.into(new PrintPreviewAdapter.PreviewImageTarget(asset.file(), prv, w));

		}

		@Override
		public void finishUpdate(@NonNull ViewGroup container) {

		}

		/**
		 * Tapping anywhere on a page requests dismissal; nothing happens if no listener is set.
		 */
		private void onItemClicked(View v) {
			if (listener != null) {
				listener.onDismissRequested();
			}
		}
	}
}
