/*
 * Wraps LocalBroadcastManager so screens can be closed by name and small results passed between
 * components of the app. Each registration builds a filter from an action string, either given
 * directly, taken from a LocalAction, or taken from each entry of a list. The filter is registered
 * with the manager obtained from the given context. Senders build an Intent carrying that same
 * action string, so a receiver fires only when the strings match exactly. Every public method
 * checks its arguments first and does nothing, or returns null, when a required one is missing.
 */
package com.pririto.custom.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pririto.custom.define.AppConstants2;

import java.util.List;

/**
 * Every register, send and unregister here goes through LocalBroadcastManager, so these broadcasts
 * reach only receivers registered with it in this process. Remove such receivers with
 * this class's unregisterReceiver, not Context.unregisterReceiver.
 */
@SuppressWarnings("unused")
public class BroadcastHelper {

	/**
	 * Used as the log tag when an upload result is sent.
	 */
	private static final String TAG = BroadcastHelper.class.getSimpleName();
	
	// 退出程序预定义广播
	public static final String EXIT_PAGE = "ExitPage";

	public static final String EXIT_LOMO = "ExitLomoPage";
	public static final String EXIT_ALBUM = "ExitAlbumPage";
	public static final String EXIT_ALBUM_BOOK = "ExitAlbumBookPage";
    public static final String EXIT_TEMPLATE = "ExitTemplate";

	// 添加图片的时候模拟广播
	public static final String ACTION_ADD_IMAGE_UPLOAD_RESULT = "action_add_image_upload_result";
	
	// 绑定手机成功的广播
	public static final String ACTION_BIND_TEL_SUCCESS = "action_bind_tel_success";

	/**
	 * Covers only the exit actions; the upload-result and phone-binding actions have no constant
	 * here and must go through the String overloads.
	 */
	public enum LocalAction {
		//退出
		EXIT_PAGE(BroadcastHelper.EXIT_PAGE),EXIT_LOMO(BroadcastHelper.EXIT_LOMO),
		EXIT_ALBUM(BroadcastHelper.EXIT_ALBUM),EXIT_ALBUMBOOK(BroadcastHelper.EXIT_ALBUM_BOOK),EXIT_TEMPLATE(BroadcastHelper.EXIT_TEMPLATE);

		final String action;
		LocalAction(final String action) {
			this.action = action;
		}
		
		public String getAction(){
			return action;
		}
	}
	
	// 注册finish的广播
	public static BroadcastReceiver registerFinishReceiver(final Activity activity,final LocalAction action) {
		// A null return means nothing was registered; unregisterReceiver also ignores a null
		// receiver, so passing the result straight back is harmless.
		if (null == activity || null == action) {
			return null;
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(action.getAction());
		BroadcastReceiver result = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppConstants2.logError("BroadcastReceiver", "onReceive"+action.action);
				// The receiver holds the activity until it is unregistered, so callers should
				// unregister it with the returned reference when the activity is destroyed.
				activity.finish();
			}
		};
		
		// Goes through the LocalAction overload, which unwraps the action string and registers
		// under a freshly built filter.
		registerReceiver(activity, result, action);
		return result;
	}
		
	// 注册finish的广播
	public static BroadcastReceiver registerFinishReceiver(final Activity activity,final String action) {
		if (null == activity || null == action) {
			return null;
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		BroadcastReceiver result = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unlike the LocalAction version, this one finishes without logging.
				activity.finish();
			}
		};
		
		registerReceiver(activity, result, action);
		return result;
	}
	
	/**
	 * A null action is ignored; other null arguments are ignored by registerReceiver.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, LocalAction action){
		
		if (null == action) {
			return;
		}
		
		registerReceiver(context, receiver, action.getAction());		
	}
	
	/**
	 * 把一个BroadcastReceiver 注册到LocalBroadcast
	 * @param context
	 * @param receiver
	 * @param action
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, String action){
		if (null == context || null == receiver || null == action) {
			return;
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}
	
	/**
	 * 一个Receiver 注册多个广播
	 * @param context
	 * @param receiver
	 * @param actionList
	 */
	public static void registerReceivers(Context context, BroadcastReceiver receiver, List<String> actionList){
		// An empty list registers nothing rather than a receiver whose filter has no actions.
		if (null == context || null == receiver || null == actionList || actionList.isEmpty()) {
			return;
		}
		
		IntentFilter filter = new IntentFilter();
		for (String a:actionList) {
			// IntentFilter keeps only one copy of a repeated action, so duplicates in the list
			// have no extra effect.
			filter.addAction(a);
		}
		
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}
	
	
	//发送一个广播模拟添加
	public static void sendImageUploadResult(Context context,String workNo, String message,long cid){
		// A null or empty workNo sends nothing; message and cid are not checked.
		if(null == context || TextUtils.isEmpty(workNo)){
			return;
		}
		
		AppConstants2.logError(TAG, "add message:"+workNo+","+message);
		
		Intent outIntent = new Intent();
		outIntent.setAction(ACTION_ADD_IMAGE_UPLOAD_RESULT);
		// The message is stored under a key equal to the action string itself, so receivers read
		// it with ACTION_ADD_IMAGE_UPLOAD_RESULT; cid is stored as a long.
		outIntent.putExtra(ACTION_ADD_IMAGE_UPLOAD_RESULT, message);
		outIntent.putExtra("KEY_WORK_NO", workNo);
		outIntent.putExtra("KEY_PHOTO_ID", cid);
				
		// LocalBroadcastManager delivers asynchronously on the main thread, so receivers have not
		// run when this returns.
		LocalBroadcastManager.getInstance(context).sendBroadcast(outIntent);
	}
	
	public static void sendBroadcast(Context context,Intent intent){
		if (null == context || null == intent) {
			return;
		}
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	//这仅仅在程序内部发送广播，使用localbroadcast
	public static void sendAction(Context context,LocalAction action){
		if(null == action){
			return;
		}
		
		sendAction(context, action.getAction());
	}
	
	//这仅仅在程序内部发送广播，使用localbroadcast
	public static void sendAction(Context context,String action){
		if(null == context || null == action){
			return;
		}
		
		// The Intent carries only the action and no extras, which is all the finish receivers
		// need.
		Intent outIntent = new Intent();
		outIntent.setAction(action);
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(outIntent);
	}
	
	public static void unregisterReceiver(Context context,BroadcastReceiver receiver){
		if (null == context || null == receiver) {
			return;
		}
		
		// LocalBroadcastManager drops every filter this receiver was registered with, including
		// all actions from registerReceivers.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
