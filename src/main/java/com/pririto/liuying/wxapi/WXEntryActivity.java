/*
 * Hosts the WeChat SDK callback and closes itself if the base class's onCreate throws.
 */
package com.pririto.liuying.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			this.finish();
		}
	}
}
