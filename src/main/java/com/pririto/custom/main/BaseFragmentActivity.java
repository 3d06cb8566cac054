/*
 * Hosts one of three screens in a single container, chosen by an integer show mode. The static
 * launch helpers put the mode and an INTENT_FROM value into the intent extras, and the e-card
 * helper also adds a nested data bundle. onCreate reads the mode from saved state, or on first
 * start from those extras, then reuses the fragment already registered under that screen's class
 * name or creates and inserts a new one. onSaveInstanceState writes the mode back so a recreated
 * activity shows the same screen. Incoming commands go to a shared dispatcher.
 */
package com.pririto.custom.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.ecard.EcardSettingFragment;
import com.pririto.liuying.R;

public class BaseFragmentActivity extends BaseActivity implements CmdHelper.CmdCallback {
	public static final int SHOW_MODE_PRIMARY = 0;
	public static final int SHOW_MODE_SECONDARY = 1;
	public static final int SHOW_MODE_ECARD = 2;
	/**
	 * Keys shared by the launch helpers, onCreate and onSaveInstanceState; the nested bundle under
	 * FRAGMENT_DATA_KEY is read only in e-card mode.
	 */
	private static final String SHOW_MODE_KEY="EXTRA_SHOW_MODE";
	private static final String FRAGMENT_DATA_KEY="EXTRA_FRAGMENT_DATA";
	/**
	 * Stays 0, the primary mode, when neither saved state nor intent extras exist.
	 */
	private int showMode;
	/**
	 * Both objects are passed along with every command to CmdHelper.dispatchCmd.
	 */
	private WeakHandler cmdContext = new WeakHandler(this);
	private CmdHelper.DefaultCmdListener cmdHandler = new CmdHelper.DefaultCmdListener(this);
	/**
	 * Opens the secondary screen, the works list, with INTENT_FROM 0 and default intent flags.
	 */
	public static void launchDefault(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context,
				BaseFragmentActivity.class);
		Bundle bundle = new Bundle(2);
		bundle.putInt(SHOW_MODE_KEY,SHOW_MODE_SECONDARY);
		bundle.putInt("INTENT_FROM", 0);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public boolean shouldSetStatusBar() {
		return false;
	}

	@Override
	public void onMessage(Message msg) {

	}

	@Override
	public void onCommand(CmdHelper.CmdDetail cmd) {
		if(cmd == null) {
			return;
		}
		CmdHelper.dispatchCmd(cmd,cmdContext,this.cmdHandler);
	}

	private void restoreShowMode(Bundle savedInstanceState) {
		if(savedInstanceState == null) {
			return;
		}
		// getInt returns 0 for a missing key, so a bundle without EXTRA_SHOW_MODE selects the
		// primary screen.
		showMode  = savedInstanceState.getInt(SHOW_MODE_KEY);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.getIntent().getExtras();
		// On first start there is no saved state, so the intent extras stand in for it. After
		// recreation the saved bundle is used instead, and it carries the mode stored by
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			savedInstanceState = this.getIntent().getExtras();
		}

		restoreShowMode(savedInstanceState);

		setContentView(R.layout.activity_hot);
        // The fragment's class name doubles as its transaction tag, so an existing instance can be
        // found again by that tag after recreation.
        String TAG;
        if (SHOW_MODE_SECONDARY == showMode) {
            TAG = WorksListFragment.class.getName();
        } else if(SHOW_MODE_PRIMARY == showMode){
            TAG = HotFragment.class.getName();
        } else if(SHOW_MODE_ECARD == showMode) {
            TAG = EcardSettingFragment.class.getName();
        } else {
            // Any other mode, for example 3, finishes the activity before any fragment is added.
            this.finish();
            return;
        }
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(
                TAG);
        // A new fragment is built only when none carries the tag; an existing one is shown again
        // rather than added a second time.
        if (fragment == null) {
            BaseFragment newFragment;
            if (SHOW_MODE_SECONDARY == showMode) {
                newFragment = WorksListFragment.newInstance();
            } else if(SHOW_MODE_PRIMARY == showMode){
                newFragment = HotFragment.newInstance(true);
            } else if(SHOW_MODE_ECARD == showMode) {
                // Only the e-card screen receives arguments: the nested bundle from launchECard,
                // or null when it is absent.
                newFragment = EcardSettingFragment.newInstance(savedInstanceState == null?null:savedInstanceState.getBundle(FRAGMENT_DATA_KEY));
            } else {
                this.finish();
                return;
            }
            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.hot_content, newFragment, TAG).commit();
        } else {
            this.getSupportFragmentManager().beginTransaction()
                    .show(fragment).commit();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The flag is read and then cleared before the key is checked, so releasing any key resets
        // it.
        boolean isBackPressed = backPressed;
        backPressed = false;
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            // the back key is always consumed; it closes only when flagged as pressed
            if(isBackPressed) {
                closeActivity();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

	private void closeActivity() {
		this.finishToMainIfRoot();
		this.finish();
	}

	public static void launchWithFrom(Context context,int from) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context,
				BaseFragmentActivity.class);
		// For example, from 1 adds NEW_TASK and CLEAR_TOP, while from 0 or a negative value starts
		// with default flags.
		if(from > 0) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		Bundle bundle = new Bundle(2);
		bundle.putInt(SHOW_MODE_KEY,SHOW_MODE_PRIMARY);
		bundle.putInt("INTENT_FROM", from);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void launchECard(Context context,String ecard,int state) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context,
				BaseFragmentActivity.class);

		Bundle bundle = new Bundle(4);
		bundle.putInt(SHOW_MODE_KEY,SHOW_MODE_ECARD);
		// The card number and phone state travel as one nested bundle, which onCreate passes
		// unchanged to EcardSettingFragment.newInstance.
		Bundle data = new Bundle(2);
		data.putString("EXTRA_ECARD_NO",ecard);
		data.putInt("EXTRA_PHONE_STATE",state);
		bundle.putBundle(FRAGMENT_DATA_KEY,data);
		bundle.putInt("INTENT_FROM", 0);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		// Storing the mode lets onCreate restore the same screen even though the intent extras are
		// no longer consulted.
		outState.putInt(SHOW_MODE_KEY,showMode);
		super.onSaveInstanceState(outState);
	}
}
