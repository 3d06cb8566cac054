/*
 * Shows a swipeable guide: a ViewPager holds one fragment per entry of AdManager.GUIDE_IMAGES,
 * with a row of dots below it. Swiping updates currentIndex and the dots through the page-change
 * listener. Tapping a dot moves the pager to the index stored in that dot's tag. The fragment
 * signals the end of the guide through onGuideOver, which opens MainActivity and finishes this
 * screen. currentIndex is kept across recreation in the saved-state bundle, and onDestroy detaches
 * the listener before dropping the view references.
 */
package com.pririto.custom.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.main.MainActivity;
import com.pririto.liuying.R;

/**
 * 引导页
 */
public class WelcomeDetailActivity extends BaseActivity implements
        WelcomeDetailFragment.GuideOverListener {

	public static final String EXTRA_IMAGE = "welcome.extra_image";

	public static final String DATA_LIST = "welcome.data_list";

	/**
	 * Index of the shown page. A restored value of -1 means nothing was saved; onCreate clamps it
	 * to 0.
	 */
	private int currentIndex = 0;

	private LinearLayout dotContainer;

	private ImageView[] dotViews;

	private ViewPager viewPager;
	private WelcomePagerAdapter adapter;

	/**
	 * Called from onDestroy only after the listener has been removed from the pager, because it
	 * also nulls the listener field.
	 */
	private void clearCoverRefs() {
		adapter = null;
		dotContainer = null;
		dotViews = null;
		viewPager = null;
		onPageChangeListener = null;
	}

	/** 圆点点击 */
	private final View.OnClickListener onDotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// onCreate tags each dot with its Integer index; a view with any other tag is ignored.
			if (v.getTag() == null)
				return;
			if (!(v.getTag() instanceof Integer))
				return;
			currentIndex = (Integer) v.getTag();
			viewPager.setCurrentItem(currentIndex, true);
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentIndex = viewPager.getCurrentItem();
			if (currentIndex < 0) {
				currentIndex = 0;
			}
			// The current page's dot is the only one left disabled, matching the initial state set
			// in onCreate.
			for (int c = 0; c < dotViews.length; c++) {
				if (currentIndex != c) {
					dotViews[c].setEnabled(true);
				} else {
					dotViews[c].setEnabled(false);
				}
			}
			// Hide the dots on the last page
			if (currentIndex == dotViews.length - 1) {
				dotContainer.setVisibility(View.INVISIBLE);
			} else {
				dotContainer.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	protected boolean requiresWelcome() {
		return true;
	}

	@Override
	protected boolean allowStartupDialogs() {
		return false;
	}

	@Override
	public void setupStatusBar() {
		hideStatusBar();
	}

	@Override
	public void onMessage(Message msg) {
	}

	@Override
	public void onGuideOver() {
		MainActivity.start(this);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome_detail);
		if (savedInstanceState != null) {
			// Falls back to -1 when the key is absent, which happens when onSaveInstanceState
			// skipped it.
			this.currentIndex = savedInstanceState.getInt(EXTRA_IMAGE, -1);
		} else {
			this.currentIndex = 0;
		}
		int n = AdManager.GUIDE_IMAGES.length;
		// With no images the activity finishes before any view field is set. onDestroy's null
		// check on viewPager covers this path.
		if (n <= 0) {
			finish();
			return;
		}
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		// The page count and the last image id are fixed here. Every fragment receives the last id
		// along with its own image.
		adapter = new WelcomePagerAdapter(getSupportFragmentManager(), n,
				AdManager.GUIDE_IMAGES[n - 1]);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		viewPager.setPageMargin(0);
		// Keeps up to two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);

		dotContainer = (LinearLayout) findViewById(R.id.llayout);
		dotViews = new ImageView[AdManager.GUIDE_IMAGES.length];

		int dotPadding = getResources().getDimensionPixelSize(R.dimen.space_6);
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView dotView;
		for (int n1 = 0; n1 < AdManager.GUIDE_IMAGES.length; n1++) {
			dotView = new ImageView(this);
			dotView.setImageResource(R.drawable.guide_round);
			dotView.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
			dotContainer.addView(dotView, dotParams);
			dotViews[n1] = dotView;
			// Sets the dots' initial state directly, so it does not depend on onPageSelected
			// firing for the first page.
			dotViews[n1].setEnabled(n1 != currentIndex);
			dotViews[n1].setOnClickListener(onDotClickListener);
			dotViews[n1].setTag(n1);
		}

		viewPager.addOnPageChangeListener(onPageChangeListener);
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void onDestroy() {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(onPageChangeListener);
		}
		clearCoverRefs();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		if (AdManager.GUIDE_IMAGES!=null) {
			outState.putIntArray(DATA_LIST, AdManager.GUIDE_IMAGES);
		}
		// -1 is never written, so a restore falls back to -1 and is then clamped to 0.
		if (-1 != currentIndex) {
			outState.putInt(EXTRA_IMAGE, currentIndex);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds each page's fragment on demand from its position. FragmentStatePagerAdapter can
	 * discard and rebuild fragments for pages far from the current one.
	 */
	private static class WelcomePagerAdapter extends FragmentStatePagerAdapter {
		private final int pageCount, lastImageId;

		WelcomePagerAdapter(FragmentManager fm, int pageCount,
				int lastImageId) {
			super(fm);
			this.pageCount = pageCount;
			this.lastImageId = lastImageId;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			return WelcomeDetailFragment.newInstance(
					AdManager.GUIDE_IMAGES[position], lastImageId);
		}
	}
}
