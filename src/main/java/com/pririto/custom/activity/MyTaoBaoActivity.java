/*
 * Activity that closes itself as soon as it is created: onCreate calls finish right after the base
 * class setup, without setting a layout.
 */
package com.pririto.custom.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.liuying.R;

public class MyTaoBaoActivity extends BaseActivity {
	
	private static final String TAG = "MyTaoBaoActivity";

	private LinearLayout cartLayout, orderLayout;

	/**
	 * Cart and order clicks forward to openCart and openOrder.
	 */
	private void onCartClick(View v) {
		openCart();
	}

	private void onOrderClick(View v) {
		openOrder();
	}

	@Override
	public void onMessage(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish(); // 自动结束
	}

	private void openCart() {
	}

	private void openOrder() {
	}

	private void initViews() {
		cartLayout = (LinearLayout) findViewById(R.id.taobao_cart);
		orderLayout = (LinearLayout) findViewById(R.id.taobao_order);
	}

	/**
	 * Wires the title-bar back button to onBackClick, which finishes the activity, and sets the
	 * title text.
	 */
	private void initTitleBar() {
		View backButton = findViewById(R.id.btn_titlebar_back);
		TextView titleText = (TextView) findViewById(R.id.tv_titlebar_title);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});

		titleText.setText("淘宝商品结算");

	}

	private void onBackClick(View v) {
		finish();
	}

}
