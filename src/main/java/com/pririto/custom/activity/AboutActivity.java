/*
 * Shows an about screen: the title bar closes the activity and the product label shows the
 * installed version name and code. onCreate sets the layout first, because the title bar, label
 * and icon lookups all need it. The label must be found before showVersion writes to it. Repeated
 * long presses on the icon switch on file logging through AppLog.
 */
package com.pririto.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AppLog;
import com.pririto.liuying.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
	private final String TAG5 = AboutActivity.class.getSimpleName();
	private TextView productView;
	
	
	private void initViews() {
		productView = (TextView)findViewById(R.id.product);
		
		View icon = findViewById(R.id.icon);
		if(null != icon)icon.setOnLongClickListener(this::onIconLongClick);
	}
	
	private void onBackClick(View v) {
		finish();
	}
	
	/**
	 * Counts icon long presses for the life of this activity instance; the shown code never resets
	 * it.
	 */
	private int clickCount = 0;
	private boolean onIconLongClick(View v) {
		// Because of the pre-increment, presses one to three do nothing. The fourth and every
		// later press enable file logging and darken the label. Returning false leaves the long
		// press unconsumed.
		if(++clickCount > 3) {
			AppLog.enableFileLogging();
			productView.setTextColor(0xFF444444);
		}
		return false;
	}
	
	public static void start(final Context context) {
		if (context == null)
			return;
		final Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}
	
	private void showVersion() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// For example, versionName 1.2 with versionCode 12 gives the app name followed by V1.2
			// (12).
			String versionName = "留影 V" + pi.versionName + " (" + pi.versionCode + ")";
			productView.setText(versionName);
		}catch (Exception e) {
			// A failed lookup is only logged, and the label keeps its layout text.
			AppLog.errorWithThrowable(TAG5, "bindView", e);
		}
	}
	
	private void initTitleBar(){
	      TextView backBtn = (TextView) findViewById(R.id.btn_titlebar_back);
	      TextView titleTV = (TextView)findViewById(R.id.tv_titlebar_title);
	      titleTV.setText("关于" + "留影");
	      backBtn.setOnClickListener(this::onBackClick);
	  } 
	
	@Override
	public void onMessage(Message msg) {
		if (msg == null) {
			return;
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_about);
		initTitleBar();
		initViews();
		showVersion();
	}
}
