/*
 * Hosts two favorites pages in a ViewPager with a tab header above it: products at index 0 and
 * topics at index 1. Tapping a tab header calls selectTab, which sets its underline and moves the
 * pager. Swiping fires onPageSelected, which moves only the underline through updateTabIndicator.
 * A user who is not signed in is sent away before any view is built.
 */
package com.pririto.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.FavoriteProductFragment;
import com.pririto.custom.account.FavoriteTopicFragment;
import com.pririto.custom.adapter.FragmentListPagerAdapter;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	private ViewPager pager;
	private FragmentListPagerAdapter pagerAdapter;
	private View productLine;
	private View articleLine;
	private View productLayout;
	private View articleLayout;


	/**
	 * Shows the underline of the tab at index and hides the other; indexes other than 0 and 1
	 * change nothing.
	 */
	private void updateTabIndicator(int index) {
		switch (index) {
		case 0:
			productLine.setVisibility(View.VISIBLE);
			articleLine.setVisibility(View.GONE);
			break;
		case 1:
			productLine.setVisibility(View.GONE);
			articleLine.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	/**
	 * Performs the same underline switch as updateTabIndicator and also moves the page; when the
	 * page actually changes, onPageSelected repeats the underline update with the same result.
	 */
	private void selectTab(int index, boolean smoothScroll){
		switch (index) {
			case 0:
				productLine.setVisibility(View.VISIBLE);
				articleLine.setVisibility(View.GONE);
				pager.setCurrentItem(index, smoothScroll);
				break;
			case 1:
				productLine.setVisibility(View.GONE);
				articleLine.setVisibility(View.VISIBLE);
				pager.setCurrentItem(index, smoothScroll);
				break;

			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		updateTabIndicator(arg0);
	}

	@Override
	public void onMessage(Message msg) {
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceManager.getDefaultSharedPreferences(this);
		String userId = Account.getCurrentUserId();
		// Finishing here, before setContentView, leaves pager null, which onDestroy checks for.
		if (TextUtils.isEmpty(userId)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_favorite);

		initTitleBar();

		// The order of adding fixes the tab indexes: product favorites first, topic favorites
		// second.
		List<Fragment> fragments = new ArrayList<Fragment>();
		Fragment fragment = new FavoriteProductFragment();
		fragments.add(fragment);
		fragment = new FavoriteTopicFragment();
		fragments.add(fragment);

		productLayout = findViewById(R.id.class_product_layout);
		articleLayout = findViewById(R.id.gonglue_layout);

		productLine = findViewById(R.id.class_product_line);
		articleLine = findViewById(R.id.class_gonglue_line);
		// The product underline starts visible to match the pager's first page.
		productLine.setVisibility(View.VISIBLE);

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);
		// With only two pages, a limit of 1 keeps both fragments alive while swiping between them.
		pager.setOffscreenPageLimit(1);
		pager.addOnPageChangeListener(this);

		productLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTab(0, true);
			}
		});

		articleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTab(1, true);
			}
		});

	}


	public static void startFavorite(Context context){
		if(context == null)
			return;
		Intent intent = new Intent(context, FavoriteActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// pager is null when onCreate finished early, so the listener is removed only when it was
		// attached.
		if(pager != null)
			pager.removeOnPageChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initTitleBar() {
		View backButton = findViewById(R.id.btn_titlebar_back);
		TextView titleText = (TextView) findViewById(R.id.tv_titlebar_title);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar back button just closes the screen.
				finish();
			}
		});

		titleText.setText("我的收藏");
	}

}
