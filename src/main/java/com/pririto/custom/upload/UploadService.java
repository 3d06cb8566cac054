/*
 * Runs an Android background service that takes App records from the local database, prepares each
 * record's image assets and uploads them, then confirms the result with the server and reports
 * progress through listeners, broadcasts and a foreground notification. The worker thread started
 * in onCreate runs processUploadQueue, which blocks on LOCK_QUEUE until enqueueApp appends to
 * pendingApps. For each app, uploadImages starts a second thread (enqueueAssets) that prepares
 * files and hands them through the two-slot assetQueue, while the worker uploads them one by one.
 * Stop and cancel calls from other threads go into the id lists under LOCK_CART, and
 * waitForUploadable picks them up between uploads. waitForUploadable also blocks on LOCK_NETWORK
 * until the network receiver, the handler, wakeWaiters or a stop or cancel call wakes it.
 */
package com.pririto.custom.upload;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.album.AlbumWorksActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.MessageReceiver;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.book.TemplatesActivity;
import com.pririto.custom.card.CardsActivity;
import com.pririto.custom.cart.CartActivity;
import com.pririto.custom.define.App;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppDatabaseHelper;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.order.DetailOrderActivity;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.OrderApi;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.upload.ImageExporter;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements MessageReceiver so the WeakHandler in handler can deliver delayed messages to
 * onMessage; what == 1 is the debounced network-change wakeup.
 */
public class UploadService extends Service implements MessageReceiver
{
	private static final String TAG = "UploadService";
	/**
	 * The app the worker thread is working on, or null between apps. Other threads read it: the
	 * network receiver, the cancel and stop methods, and the asset processor thread. The processor
	 * reads it once per asset and stops when it turns null.
	 */
	public volatile App currentApp;
	private LocalBinder binder = new LocalBinder();
	/**
	 * FIFO of apps waiting for the worker, guarded by LOCK_QUEUE. enqueueApp appends to it,
	 * processUploadQueue removes from the head, and the stop and cancel methods remove matching
	 * entries before they start.
	 */
	private final ArrayList<App> pendingApps = new ArrayList<>();

	private ArrayList<AppUploadListener> appListeners = new ArrayList<>();
	private ArrayList<CancelListener> cancelListeners = new ArrayList<>();

	/**
	 * Called when the worker finds the queue empty, and again after every connectivity broadcast.
	 */
	private QueueIdleListener idleListener;
	/**
	 * True from the moment an app is taken off the queue until the next loop pass resets it;
	 * hasPendingWork reads it.
	 */
	private boolean isActive;
	private static final int STATE_WAITING = 1;
	private static final int STATE_PROCESSING = 2;
	private static final int STATE_UPLOADING = 3;
	/**
	 * Id of the app whose notification is showing; cancelNotification only drops the foreground
	 * state when its id still matches here or in notifyCartId.
	 */
	private String notifyAppId;
	private Thread workerThread;
	/**
	 * Set only by onDestroy; the worker loop and the asset processor check it to stop between
	 * steps.
	 */
	private volatile boolean stopRequested = false;
	/**
	 * Caps counted attempts: uploads per asset, upload rounds per app and server checks each stop
	 * at 2. For file preparation, an asset is passed on anyway once tryNum exceeds it, so the
	 * third failure (tryNum 3) yields result 1.
	 */
	private final int retryLimit = 2;

	private String pendingAppUuid;

	/**
	 * Capacity 2, so the processor thread blocks in put once two prepared assets are waiting,
	 * staying at most two ahead of the uploader. EMPTY_ASSET is put last to mark the end.
	 */
	private final ArrayBlockingQueue<Asset> assetQueue = new ArrayBlockingQueue<>(2);
	private static final int STATE_READY = 1;
	private final int STATE_IDLE = 0;
	private final int STATE_RUNNING = 1;
	private final int STATE_DONE = 2;

	private ActivityManager activityManager;
	/**
	 * These four lists, guarded by LOCK_CART, hold stop (cancelled*) and delete (deleted*)
	 * requests aimed at the current app. removeCancelled matches and empties them at each
	 * waitForUploadable call.
	 */
	private final ArrayList<Long> cancelledCartIds = new ArrayList<>();
	private final ArrayList<String> cancelledAppIds = new ArrayList<>();
	private final ArrayList<Long> deletedCartIds = new ArrayList<>();
	private final ArrayList<String> deletedAppIds = new ArrayList<>();
	/**
	 * Bit removeCancelled sets for a delete request; bit 1 marks a stop request, so a result of 3
	 * means both.
	 */
	private final int FLAG_CANCELLED = 2;
	private final int FLAG_NONE = 0;
	/**
	 * Negative return codes of uploadImages and waitForUploadable, kept apart from the
	 * non-negative count of assets left unuploaded.
	 */
	private final int CODE_ERROR = -1;
	private final int CODE_CANCEL = -2;
	private final int CODE_DELETE = -3;
	private final int CODE_FAILED = -4;
	boolean hasError = false;

	private Handler handler = new WeakHandler(this);
	/**
	 * Limit the disk-space and permission log for a failed JPEG save to once per app;
	 * processUploadQueue resets both before each app.
	 */
	private static boolean spaceWarningShown;
	private static boolean spaceExceptionReported;

	private BroadcastReceiver networkReceiver;

	private SharedPreferences prefs;

	public static final int ORDER_STATE_DONE = 1;
	public static final int ORDER_STATE_NONE = 0;
	public static final int ORDER_STATE_ERROR = 2;
	public static final int ASSET_CANCEL_CODE = 1;

	public static final int MAX_PROGRESS_CODE = 5;
	public static final int CODE_PROCESSING = 6;
	public static final int CODE_UPLOAD_START = 7;
	public static final int CODE_UPLOAD_PROGRESS = 11;
	public static final int CODE_UPLOAD_IMAGE = 12;
	public static final int CODE_UPLOAD_RETRY = 13;
	public static final int CODE_UPLOAD_FAILED = 18;
	public static final int CODE_UPLOAD_DONE = 19;
	public static final int CODE_UPLOAD_WAIT = 20;

	private long notifyCartId;

	public static final String TEMP_PREFIX = "u_a_";
	public static final String TEMP_SUFFIX = ".tmp";

	/**
	 * Feed the notification progress bar and the remaining count uploadImages returns (total minus
	 * done).
	 */
	private final AtomicInteger totalCount = new AtomicInteger();
	private final AtomicInteger doneCount = new AtomicInteger();

	/**
	 * Whether waitForUploadable shows the non-WiFi question with sound; the network receiver sets
	 * it back to true when the connection drops.
	 */
	private boolean showNonWifiPrompt = true;
	private static final Object LOCK_LISTENERS = new Object();
	private static final Object LOCK_NETWORK = new Object();
	private static final Object LOCK_QUEUE = new Object();
	/**
	 * End-of-list sentinel, compared by identity in uploadImages, so no real asset can be mistaken
	 * for it.
	 */
	private static final Asset EMPTY_ASSET = new Asset(null, 0, 0);
	private static final Object LOCK_CART = new Object();

	public static final String ACTION_ORDER_STATE_BROADCAST = "com.pririto.liuying.order_state_broadcast";

	public static final String ACTION_CREATE_RESULT_FAILED = "com.pririto.liuying.create_result_failed";
	public static final String CHANNEL_UPLOAD = "upload";
	public static final String ACTION_CREATE_RESULT_SUCCESS = "com.pririto.liuying.create_result_success";
	public static final String ACTION_FILE_DELETED = "com.pririto.liuying.file_deleted";
	private static final int RESULT_ERROR = -1;
	public static final String EXTRA_CREATE_APPID = "com.pririto.liuying.create_appid";
	public static final String EXTRA_CREATE_DATA = "com.pririto.liuying.create_data";
	public static final String EXTRA_CREATE_RESULT = "com.pririto.liuying.create_result";
	public static final String EXTRA_CREATE_TYPE = "com.pririto.liuying.create_type";
	private static final int RESULT_CANCELLED = -2;
	private static final int RESULT_OK = 0;
	public static final String ACTION_ASSET_UPLOAD_CANCEL = "com.pririto.liuying.asset_upload_cancel";
	public static final String EXTRA_CREATE_TARGET = "com.pririto.liuying.create_target";
	public static final String EXTRA_CREATE_ASSETUUID = "com.pririto.liuying.create_assetuuid";
	private static final int RESULT_DELETED = -3;
	private static final int RESULT_NONE = 0;
	public static final String CHANNEL_GROUP_MESSAGE = "group_message";
	public static final String CHANNEL_IMPORTANT = "important";
	public static final String CHANNEL_NAME_IMPORTANT = "重要通知";

	public static final String CHANNEL_MESSAGE = "message";
	public static final String CHANNEL_DESC_MESSAGE = "评论点赞消息";

	public static final String CHANNEL_ORDER = "order";
	public static final String EXTRA_CREATE_CARTID = "com.pririto.liuying.create_cartid";

	public static final String CHANNEL_NEWS = "news";
	public static final String CHANNEL_NAME_NEWS = "资讯";
	public static final String CHANNEL_NAME_ORDER = "订单";
	public static final String CHANNEL_NAME_UPLOAD = "上传";
	/**
	 * Process-wide flag so channels are set up at most once; it is set before the SDK check, so
	 * older devices also skip later calls at once.
	 */
	private static boolean channelsCreated = false;

	private static int MAX_THREADS = 4;

	/**
	 * Runs on the processor thread that uploadImages starts. It walks the assets in order,
	 * prepares each one and puts the usable ones on assetQueue. It always ends with EMPTY_ASSET
	 * unless the thread was interrupted, because uploadImages blocks in take() until it sees that
	 * sentinel.
	 */
	private void enqueueAssets(ArrayList<Asset> arrayList)
	{
		try
		{
			// A null list still posts the sentinel, so the uploader returns at once instead of
			// waiting forever.
			if (null == arrayList)
			{
				assetQueue.put(EMPTY_ASSET);
				return;
			}

			AppConstants2.logError(TAG, "process count:" + arrayList.size());

			for (Asset asset : arrayList)
			{
				if (Thread.interrupted()) return;

				// Skips null entries, assets already at status 2 (what uploadImages writes after a
				// successful upload) and assets without a uuid. They are never queued, so they
				// count toward the remaining total.
				if (null == asset || 2 == asset.status || TextUtils.isEmpty(asset.getAssetuuid()))
				{
					// 跳过无效数据
					continue;
				}

				// currentApp is read once per asset; null means the worker has left this app, so
				// the rest of the list is dropped.
				final App app = currentApp;

				if (null == app)
				{
					break;
				}

				// A missing source file marks the asset 3, saves it and tells listeners, then
				// moves on. The asset is never queued or counted done, so it shows up in
				// uploadImages' remaining count.
				File assetFile = new File(asset.file());
				if (!assetFile.exists())
				{
					if (Thread.interrupted()) return;

					asset.status = 3;
					AppDatabaseHelper.getInstance(UploadService.this).updateAssetStatusFor(asset);
					updateProgressNotification(CODE_PROCESSING, app.getAppid());
					notifyAssetUploaded(app, asset);

					AppLog.error(TAG, "图片文件不存在，"
							+ "orderId:" + app.getOrderNo() + ", appId:" + app.getAppid() + ",imageUid:" + asset.getAssetuuid() + ",file:" + asset.file());
					// 跳过该图片
					continue;
				}

				int result;

				if (stopRequested)
				{
					break;
				}

				// This uses the same test as uploadImages. An asset that needs no processing, has
				// a known MIME type and is not HEIC or WebP is uploaded straight from its source
				// path, so it is marked 5 and queued with no temp copy.
				if (!asset.needProcess() && !TextUtils.isEmpty(asset.getMime()) && !asset.isHeicOrWebp())
				{
					asset.status = 5;
					AppDatabaseHelper.getInstance(UploadService.this).updateAssetStatusFor(asset);
					notifyAssetUploaded(app, asset);

					result = 1;
				}
				else
				{
					result = uploadSingleAsset(app, asset);
				}

				// From uploadSingleAsset, 1 queues the asset and 0 skips it (it stays unuploaded).
				// 2 means this thread was interrupted, which only uploadImages does when it
				// abandons the app, so no sentinel is needed.
				if (1 == result)
				{
					if (Thread.interrupted()) return;

					assetQueue.put(asset);
				}
				else if (2 == result)
				{
					// 已中断,无需继续
					return;
				}
			}

			if (Thread.interrupted()) return;

			// put blocks while both slots are full, so the sentinel arrives only after the
			// uploader has taken the earlier assets.
			assetQueue.put(EMPTY_ASSET);

		}
		catch (Exception e)
		{
			AppLog.printError(e);
			// Even after an unexpected error the sentinel is posted, so the uploader ends with
			// whatever count it has.
			try
			{
				if (Thread.interrupted()) return;

				assetQueue.put(EMPTY_ASSET);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Picks the upload call by product type: album and MV go through UploadTokenManager with
	 * different type strings, book and card send the asset index, and every other type goes to the
	 * order upload with cart id and print count. A blank app id is sent as "0". It returns null on
	 * any exception, which isUploadSuccessful treats as a failed attempt.
	 */
	private ResultData<Asset> uploadAsset(App app, Asset asset, String filePath)
	{
		ResultData<Asset> ret = null;
		try
		{
			if (app.isAlbum())
			{
				ret = UploadTokenManager.uploadImage(getApplicationContext(), filePath, app.getAppid(), "musicalbum", "work_photo");
			}
			else if (app.isMv())
			{
				ret = UploadTokenManager.uploadImage(getApplicationContext(), filePath, app.getAppid(), "mvalbum", "work_photo");
			}
			else if (app.isBook() || app.isCard())
			{
				ret = DataHelper.uploadImage(app.getUserid(), app.getAppid(), filePath, asset.getAssetuuid(), asset.getIndex());
			}
			else
			{
				// Once tryNum exceeds 2, order uploads send the source file instead of filePath.
				// tryNum only grows in uploadSingleAsset when preparation fails.
				if (asset.getTryNum() > 2)
				{
					// 改用原文件上传
					ret = DataHelper.uploadOrderImage(app.getUserid()
							, TextUtils.isEmpty(app.getAppid()) ? "0" : app.getAppid()
							, app.getCartId()
							, asset.getPrintNum(), asset.getAssetuuid(), asset.file());
				}
				else
				{
					ret = DataHelper.uploadOrderImage(app.getUserid()
							, TextUtils.isEmpty(app.getAppid()) ? "0" : app.getAppid()
							, app.getCartId()
							, asset.getPrintNum(), asset.getAssetuuid(), filePath);
				}
			}
		}
		catch (Exception e)
		{
			AppLog.printError(e);
			ret = null;
		}

		return ret;
	}

	/**
	 * Loads an app's assets by uuid and app id from the database; null results are handled by
	 * callers.
	 */
	private ArrayList<Asset> loadAssets(String uuid, String appId)
	{
		return AppDatabaseHelper.getInstance(UploadService.this).getAssetsByApp(uuid, appId);
	}

	/**
	 * Opens the system settings page for a single notification channel; the channel settings
	 * action needs API 26.
	 */
	@RequiresApi(api = 26)
	public static void openChannelSettings(
			Context context, String channelId)
	{
		Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
		context.startActivity(intent);
	}

	/**
	 * 启动时重置数据库中的上传状态
	 */
	private void resetStaleStates()
	{
		// Runs in onCreate before the worker thread exists, so whatever the database helper
		// rewrites to "3008" is in place before processUploadQueue reloads apps by status.
		AppDatabaseHelper.getInstance(this).resetStatuses("3008");
	}

	/**
	 * "0" counts as empty too, matching the "0" that uploadAsset sends for a blank app id.
	 */
	public static boolean isEmptyId(String id)
	{
		return TextUtils.isEmpty(id) || "0".equals(id);
	}

	/**
	 * True for empty, non-numeric or non-positive ids: "12" gives false, while "-5", "0" and "abc"
	 * give true.
	 */
	public static boolean isInvalidCartId(String id)
	{
		if (TextUtils.isEmpty(id)) return true;
		try
		{
			String cartId = id;

			long cartIdNum = Long.parseLong(cartId);
			return (cartIdNum <= 0L);
		}
		catch (Exception e)
		{
		}

		return true;
	}

	/**
	 * @return 位标记：2-已删除，1-已取消
	 */
	private int removeCancelled(String appId, long cartId)
	{
		// Consumes the stop and delete requests for this app or cart and returns their bits: 2 for
		// delete, 1 for stop. Example: stopApp then cancelApp on the current app gives 3, and
		// waitForUploadable reports delete because it tests bit 2 first. Every call leaves all
		// four lists empty. Requests for other ids are drained and reported with type 1.
		int ret = FLAG_NONE;
		synchronized (LOCK_CART)
		{
			if (cartId > 0L)
			{
				for (Iterator<Long> it = deletedCartIds.iterator(); it.hasNext(); )
				{
					final long cartIdCancel = it.next();
					if (cartIdCancel == cartId)
					{
						it.remove();
						ret |= FLAG_CANCELLED;
					}
				}

				for (Iterator<Long> it = cancelledCartIds.iterator(); it.hasNext(); )
				{
					final long cartIdCancel = it.next();
					if (cartIdCancel == cartId)
					{
						it.remove();
						ret |= 1;
					}
				}
			}

			if (!isEmptyId(appId))
			{
				for (Iterator<String> it = deletedAppIds.iterator(); it.hasNext(); )
				{
					String appIdCancel = (String) it.next();
					if (appId.equals(appIdCancel))
					{
						it.remove();
						ret |= FLAG_CANCELLED;
					}
				}

				for (Iterator<String> it = cancelledAppIds.iterator(); it.hasNext(); )
				{
					String appIdCancel = (String) it.next();
					if (appId.equals(appIdCancel))
					{
						it.remove();
						ret |= 1;
					}
				}
			}

			// Entries still here belong to ids other than the one asked about; they are removed
			// and reported so that none survive to a later app.
			for (Iterator<Long> it = deletedCartIds.iterator(); it.hasNext(); )
			{
				final long cartIdCancel = it.next();
				it.remove();
				notifyCancelState(null, cartIdCancel, 1);
			}

			for (Iterator<Long> it = cancelledCartIds.iterator(); it.hasNext(); )
			{
				final long cartIdCancel = it.next();
				notifyCancelListeners(null, cartIdCancel, 1);
				it.remove();
			}

			for (Iterator<String> it = deletedAppIds.iterator(); it.hasNext(); )
			{
				String appIdCancel = (String) it.next();
				it.remove();
				notifyCancelState(appIdCancel, 0, 1);
			}

			for (Iterator<String> it = cancelledAppIds.iterator(); it.hasNext(); )
			{
				String appIdCancel = (String) it.next();
				notifyCancelListeners(appIdCancel, 0, 1);
				it.remove();
			}

			// A delete removes the database rows even when a stop was also requested. A stop alone
			// writes "3008" through updateAppStatus, which acts on currentApp rather than on the
			// ids passed in.
			if ((ret & FLAG_CANCELLED) > 0)
			{
				if (cartId > 0L)
				{
					AppDatabaseHelper.getInstance(UploadService.this).deleteAppsByCartId(cartId);
				}

				if (!isEmptyId(appId))
				{
					AppDatabaseHelper.getInstance(UploadService.this).deleteAppAndAssets(null, appId);
				}
			}
			else if ((ret & 1) > 0)
			{
				updateAppStatus("3008");
			}

			if ((ret & 1) > 0)
			{
				notifyCancelListeners(appId, cartId, 0);
			}

			if ((ret & FLAG_CANCELLED) > 0)
			{
				notifyCancelState(appId, cartId, 0);
			}
		}
		return ret;
	}

	/**
	 * A result counts only when it is marked successful, carries data and has at least one of the
	 * full-size or small picture URLs.
	 */
	private boolean isUploadSuccessful(ResultData<Asset> ret)
	{
		if (null != ret && ret.isSuccess() && null != ret.data && (!TextUtils.isEmpty(ret.data.getPic()) || !TextUtils.isEmpty(ret.data.getSmallpic())))
		{
			return true;
		}

		return false;
	}

	/**
	 * Deletes each asset's source file, then the app and asset rows; any exception is logged and
	 * the rest is skipped.
	 */
	private static void removeAssetFilesAndRows(AppDatabaseHelper helper, String uuid, String appId) {
		try {
			ArrayList<Asset> assets = helper.getAssetsByApp(uuid, appId);
			if (assets != null) {
				for (Asset asset : assets) {
					File file = new File(asset.file());
					file.delete();
				}
			}
			helper.deleteAppAndAssets(uuid, appId);
		} catch (Exception e) {
			AppLog.printError(e);
		}
	}

	/**
	 * Entry point of the processor thread created in uploadImages.
	 */
	private void runAssetList(ArrayList arrayList)
	{
		enqueueAssets(arrayList);
	}

	/**
	 * 通知监听者，某个订单取消
	 *
	 * @param appId
	 */
	private void notifyCancelListeners(String appId, long cartId, int type)
	{
		// type is 0 when a pending or non-current app was stopped or a match was consumed, 2 when
		// the current app was flagged, and 1 for an invalid id or a drained entry for some other
		// app.
		AppConstants2.logError(TAG, "onAppCancel, state:" + type);

		synchronized (LOCK_LISTENERS)
		{
			for (CancelListener listener : cancelListeners)
			{
				listener.onAppCancel(appId, cartId, type);
			}
		}
	}

	/**
	 * Forwards a state change to every CancelListener under the listener lock.
	 */
	private void notifyAppStateListeners(App app, int state, String sub)
	{
		synchronized (LOCK_LISTENERS)
		{
			for (CancelListener listener : cancelListeners)
			{
				listener.onAppState(app, state, sub);
			}
		}
	}

	/**
	 * Besides the listeners, it posts one MessageEvent action chosen by product type, tested in
	 * the order album, book, card, MV, and "AddOrder" for the rest.
	 */
	private void notifyAppUpdated(App app, String from)
	{
		synchronized (LOCK_LISTENERS)
		{
			for (AppUploadListener listener : appListeners)
			{
				listener.onAppUpdated(app, from);
			}
		}
		if (null != app)
		{
			String action = app.isAlbum() ? "AlbumWorksUpdated" :
					(app.isBook() ? "BookWorksUpdated" :
							(app.isCard() ? "CartUpdate" :
									(app.isMv() ? "MvAlbumUpdated" : "AddOrder")));
			MessageEvent.postAction(action);
		}
	}

	/**
	 * Forwards a deleted app to every AppUploadListener under the listener lock.
	 */
	private void notifyAppDeleted(App app, String from)
	{
		synchronized (LOCK_LISTENERS)
		{
			for (AppUploadListener listener : appListeners)
			{
				listener.onAppDeleted(app, from);
			}
		}
	}

	/**
	 * Reports cancelApp and cancelCart outcomes through onAppDelete, using the same 0, 1 and 2
	 * type values as notifyCancelListeners.
	 */
	private void notifyCancelState(String appId, long cartId, int type)
	{
		synchronized (LOCK_LISTENERS)
		{
			for (CancelListener listener : cancelListeners)
			{
				listener.onAppDelete(appId, cartId, type);
			}
		}
	}

	/**
	 * Forwards a progress value to every AppUploadListener under the listener lock.
	 */
	private void notifyAppProgress(App app, int numerator, String loc)
	{
		synchronized (LOCK_LISTENERS)
		{
			for (AppUploadListener listener : appListeners)
			{
				listener.onAppProgress(app, numerator, loc);
			}
		}
	}

	/**
	 * Logs, then passes the status string and message to every AppUploadListener under the
	 * listener lock.
	 */
	private void notifyUploadStatus(App app, String status, String msg)
	{
		AppConstants2.logError(TAG, "onAppUpload, state:" + status + ",msg:" + msg);

		synchronized (LOCK_LISTENERS)
		{
			for (AppUploadListener listener : appListeners)
			{
				listener.onUploadStatus(app, status, msg);
			}
		}
	}

	/**
	 * 通知监听者，某个图片状态变化
	 *
	 * @param app
	 */
	private void notifyAssetUploaded(App app, Asset file)
	{
		// Called after each status change on an asset, so listeners always see the value just
		// saved to the database.
		AppConstants2.logError(TAG, "onAssetUpload");

		synchronized (LOCK_LISTENERS)
		{
			for (AppUploadListener listener : appListeners)
			{
				listener.onAssetChanged(app, file);
			}
		}
	}

	/**
	 * @param app
	 * @param asset
	 * @return 0-跳过，1-可上传，2-已中断
	 */
	private int uploadSingleAsset(@NonNull App app, @NonNull Asset asset)
	{
		// Writes an upload-ready copy of the asset to the temp path keyed by its uuid. Assets that
		// need no processing are copied or compressed; print layout 3 is downscaled and JPEG
		// encoded; other layouts are exported cropped through ImageExporter. Several failure paths
		// fall back to copying the original. Each preparation failure raises tryNum; once it
		// passes retryLimit the asset is returned as 1 anyway.
		int result = 1;

		// The temp name depends only on the asset uuid, so a file left by an earlier run is found
		// and reused below.
		File temp = new File(AppDatabaseHelper.assetTempPath(asset.getAssetuuid()));

		boolean processed = false;
		boolean isVipUser = false;
		boolean needCopy = false;
		int exportResult = 0;
		Bitmap source = null;
		File tempFile = null;

		final boolean needProcess = asset.needProcess();
		if (!needProcess)
		{
			try
			{
				// When MIME detection is on and none is stored, it is read from the file so
				// isHeicOrWebp can decide on compression.
				if (MoneyFormatter.shouldDetectMime() && TextUtils.isEmpty(asset.getMime()))
				{
					BitmapUtils.ImageMeta imageMeta = BitmapUtils.readImageMeta(asset.file());
					if (imageMeta != null)
					{
						asset.setMime(imageMeta.mimeType);
						asset.setAnimate(imageMeta.animated);
					}
				}

				// HEIC and WebP files are compressed into temp. Any other file, or a failed
				// compression, is copied byte for byte.
				if (!asset.isHeicOrWebp()  || !BitmapUtils.compressImageFile(new File(asset.file()), temp) )
				{
					// 直接复制原图
					FileUtils.copyFile(new File(asset.file()), temp);
				}

				// With no temp file the attempt failed: tryNum 1 or 2 returns 0 (skip for now),
				// and tryNum 3 returns 1 so the asset still goes to upload.
				if (!temp.exists())
				{
					asset.setTryNum(asset.getTryNum() + 1);
					if (retryLimit < asset.getTryNum())
					{
						return 1;
					}
					return 0;
				}
			}
			catch (Exception ex)
			{
				AppLog.errorWithThrowable(TAG, ex);
				return 0;
			}

			try
			{
				asset.status = 5;
				AppDatabaseHelper.getInstance(UploadService.this).updateAssetStatusFor(asset);
				notifyAssetUploaded(app, asset);
			}
			catch (Exception ex)
			{
				AppLog.errorWithThrowable(TAG, ex);
			}

			return result;
		}

		try
		{
			// Status 4 is saved before the slow work so listeners can show the asset as in
			// progress.
			asset.status = 4;
			AppDatabaseHelper.getInstance(UploadService.this).updateAssetStatusFor(asset);
			if (Thread.interrupted()) return 2;
			updateProgressNotification(CODE_UPLOAD_DONE, app.getAppid());
			notifyAssetUploaded(app, asset);

			if (Thread.interrupted()) return 2;
			// A temp file from an earlier run is taken as already prepared, skipping any decode or
			// export.
			if (temp.exists())
			{
				// 已有处理好的文件
				if (Thread.interrupted()) return 2;
				processed = true;
			}
			else if (3 == asset.getPrintLayout())
			{
				// 压缩
				asset.getLongSide();
				asset.getShortSide();

				// VIP users with saved quality 1 get a 1280-pixel cap and JPEG quality 90;
				// everyone else gets 640 and 85.
				Account user = AccountManager.getInstance().getUser();
				isVipUser = (user != null && user.isVip() && 1 == PickerActivity.savedQuality);
				int maxLongSide = isVipUser ? 1280 : 640;

				// Example with a 640 cap: a 600x400 file of at most 500 KB with EXIF orientation 0
				// or 1 sets needCopy and is later copied unchanged. If the size fits but those
				// file checks fail, it is decoded with orientation applied. A 4000x3000 image is
				// decoded scaled to fit 640x640.
				if (Math.max(asset.getSrcHeight(), asset.getSrcWidth()) <= maxLongSide && Math.min(asset.getSrcHeight(), asset.getSrcWidth()) <= maxLongSide)
				{
					File originFile = new File(asset.file());
					if (originFile.exists() && originFile.isFile() && originFile.length() > 0L && originFile.length() <= 500 * 1024L)
					{
						int o = BitmapUtils.readExifOrientation(asset.file());
						if (o == 0 || 1 == o)
						{
							needCopy = true;
						}
					}

					if (!needCopy)
					{
						source = BitmapUtils.decodeWithOrientation(asset.file());
					}
				}
				else
				{
					source = BitmapUtils.decodeScaledToFit(asset.file(), maxLongSide, maxLongSide, false, true);
				}

				if (Thread.interrupted()) return 2;

				// The JPEG is written to temp + ".tmp" and renamed only after a full write, so a
				// partial file is never mistaken for a prepared one at the temp.exists() check
				// above.
				if (source != null)
				{
					tempFile = new File(temp.getAbsolutePath() + TEMP_SUFFIX);

					// 创建图片文件路径
					if (!tempFile.getParentFile().exists())
					{
						tempFile.getParentFile().mkdirs();
					}

					// 删除无效文件
					if (tempFile.exists() && !tempFile.delete())
					{
						AppLog.error(TAG, "清理失败!，" + "orderId:" + app.getOrderNo() + ", appId:" + app.getAppid() + ",imageUid:" + asset.getAssetuuid());
					}
				}
				else
				{
					// A failed decode leaves source null and result 0, then falls through to the
					// copy-original block at the end, which can still set result to 1.
					result = 0;
				}
			}
			else
			{
				// The crop rectangle is first rescaled if the file's size no longer matches the
				// stored size. exportResult stays -1 when none of the three modes matches, which
				// counts as a failure.
				syncImageSize(asset);

				if (Thread.interrupted()) return 2;

				long start = System.nanoTime();
				exportResult = -1;
				if (asset.isBlankMode())
				{
					exportResult = ImageExporter.exportFullSize(asset, temp.getAbsolutePath(), asset.getLongSide(), asset.getShortSide());
				}
				else if (asset.isClipMode())
				{
					exportResult = ImageExporter.exportCropped(asset, temp.getAbsolutePath(), asset.getLongSide(), asset.getShortSide());
				}
				else if (asset.isClipScaleRotateMode())
				{
					exportResult = ImageExporter.exportCropped(asset, temp.getAbsolutePath(), asset.getLongSide(), asset.getShortSide());
				}

				if (Thread.interrupted()) return 2;

				if (exportResult == 0)
				{
					processed = true;
				}
				else
				{
					AppLog.error(TAG, "处理图片失败!，" + "orderId:" + app.getOrderNo() + ", appId:" + app.getAppid() + ",imageUid:" + asset.getAssetuuid());

					// 记录失败次数
					asset.setTryNum(asset.getTryNum() + 1);
					// Export failures return below without the copy-original fallback, passing the
					// asset on only after the third failure.
					if (retryLimit < asset.getTryNum())
					{
						result = 1;
					}
					else
					{
						result = 0;
					}
				}
			}
		}
		catch (Exception ex)
		{
			AppLog.printError(ex);
			return 0;
		}

		// Reached by reusing a temp file or by a successful export; status 5 is stored and the
		// asset is ready.
		if (processed)
		{
			try
			{
				asset.status = 5;
				AppDatabaseHelper.getInstance(UploadService.this).updateAssetStatusFor(asset);
				notifyAssetUploaded(app, asset);
			}
			catch (Exception ex)
			{
				AppLog.printError(ex);
			}
			return 1;
		}

		if (exportResult != 0)
		{
			// For export result -9 the process cache directory is created again before returning.
			if (-9 == exportResult)
			{
				try
				{
					// 确保缓存目录存在
					File tempDir = new File(BApp.processCacheDir);
					if (!tempDir.exists())
					{
						tempDir.mkdirs();
					}
				}
				catch (Exception e)
				{
					AppLog.printError(e);
				}
			}

			if (Thread.interrupted()) return 2;
			return result;
		}

		if (source != null)
		{
			boolean saveResult = false;
			try
			{
				try
				{
					// PNG transparency is flattened onto white before JPEG encoding, since JPEG
					// has no alpha channel.
					if (BitmapUtils.isPng(asset.file()))
					{
						source = BitmapUtils.flattenOnWhite(source, true);
					}

					OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
					saveResult = source.compress(Bitmap.CompressFormat.JPEG, (isVipUser ? 90 : 85), outputStream);

					try
					{
						outputStream.close();
					}
					catch (Exception eo)
					{
						eo.printStackTrace();
					}

					if (!source.isRecycled())
					{
						BitmapUtils.recycleBitmap(source);
					}

					// The first failed save for this app logs free space in MB and whether storage
					// write permission is granted.
					if (!(saveResult && tempFile.exists()) && !spaceWarningShown)
					{
						spaceWarningShown = true;
						long spaceSize = MoneyFormatter.getAvailableBytes(tempFile.getParent()) / 1024L / 1024L;
						boolean hasPermission = ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
						AppLog.error(TAG, "压缩保存图片失败!，" + "orderId:" + app.getOrderNo() + ", appId:" + app.getAppid() + ",imageUid:" + asset.getAssetuuid()
								+ ",space size:" + spaceSize + "M,permission:" + hasPermission);
					}
				}
				catch (Exception ex)
				{
					AppLog.printError(ex);

					if (!spaceExceptionReported) {
						spaceExceptionReported = true;
						long spaceSize = MoneyFormatter.getAvailableBytes(tempFile.getParent()) / 1024L / 1024L;
						boolean hasPermission = ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
						AppLog.error(TAG, "压缩保存异常!，" + "orderId:" + app.getOrderNo() + ", appId:" + app.getAppid() + ",imageUid:" + asset.getAssetuuid()
								+ ",space size:" + spaceSize + "M,permission:" + hasPermission
								+ ",Exception:" + ex.getMessage());
					}
				}

				// Only a full save that renames cleanly counts. An interrupt right after removes
				// the new file so a cancelled app leaves no prepared copy behind.
				if (saveResult && tempFile.renameTo(temp))
				{
					if (Thread.interrupted())
					{
						temp.delete();
						return 2;
					}

					try
					{
						asset.status = 5;
						AppDatabaseHelper.getInstance(UploadService.this).updateAssetStatusFor(asset);
						notifyAssetUploaded(app, asset);
					}
					catch (Exception ex)
					{
						AppLog.printError(ex);
						return 1;
					}

					if (Thread.interrupted()) return 2;
					return 1;
				}

				// A failed save removes the partial file and counts a try; the code then still
				// falls through to copying the original.
				tempFile.delete();

				asset.setTryNum(asset.getTryNum() + 1);
				if (retryLimit < asset.getTryNum())
				{
					result = 1;
				}
				else
				{
					result = 0;
				}
			}
			catch (Exception ex)
			{
				AppLog.printError(ex);
				return 0;
			}

			if (saveResult)
			{
				AppLog.error(TAG, "重命名图片失败!，" + "orderId:" + app.getOrderNo() + ", appId:" + app.getAppid() + ",imageUid:" + asset.getAssetuuid());
			}
		}

		// 使用原图
		try
		{
			// Last fallback, shared by the needCopy case, a failed decode and a failed save:
			// upload an unchanged or compressed copy of the source.
			if (needCopy)
			{
				AppLog.warn(TAG, "拷贝原图上传");
			}
			else
			{
				AppLog.debug(TAG, "传原图，orderId:" + app.getOrderNo() + ", appId:" + app.getAppid() + ",imageUid:" + asset.getAssetuuid());
			}

			if (MoneyFormatter.shouldDetectMime() && TextUtils.isEmpty(asset.getMime()))
			{
				BitmapUtils.ImageMeta imageMeta = BitmapUtils.readImageMeta(asset.file());
				if (imageMeta != null)
				{
					asset.setMime(imageMeta.mimeType);
					asset.setAnimate(imageMeta.animated);
				}
			}

			if (!asset.isHeicOrWebp() || !BitmapUtils.compressImageFile(new File(asset.file()), temp))
			{
				FileUtils.copyFile(new File(asset.file()), temp);
			}

			if (Thread.interrupted()) return 2;

			// A successful copy always yields 1, whatever the earlier steps set.
			if (temp.exists())
			{
				try
				{
					asset.status = 5;
					AppDatabaseHelper.getInstance(UploadService.this).updateAssetStatusFor(asset);
					notifyAssetUploaded(app, asset);
				}
				catch (Exception ex)
				{
					AppLog.printError(ex);
					return 1;
				}
				result = 1;
			}
			else
			{
				// With no copy either, result keeps its earlier value unless tryNum now passes the
				// limit.
				asset.setTryNum(asset.getTryNum() + 1);
				if (retryLimit < asset.getTryNum())
				{
					result = 1;
				}
			}
		}
		catch (Exception ex)
		{
			AppLog.printError(ex);
			return result;
		}

		if (Thread.interrupted()) return 2;
		return result;
	}

	/**
	 * This and the static accessors below give the anonymous network receiver and the
	 * cancelNotification runnable access to private state.
	 */
	static Handler getHandler(UploadService service)
	{
		return service.handler;
	}

	/**
	 * 移出广播接收器
	 */
	private void unregisterNetworkReceiver()
	{
		// Guarded so that a second call, or a call before registration, does nothing.
		if (null != networkReceiver)
		{
			this.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	static String getNotifyAppId(UploadService service)
	{
		return service.notifyAppId;
	}

	static void setNotifyAppId(UploadService service, String appId)
	{
		service.notifyAppId = appId;
	}

	static QueueIdleListener getIdleListener(UploadService service)
	{
		return service.idleListener;
	}

	/**
	 * Returns false for null or an app with neither cart id nor app id. It returns true without
	 * changes when the cart id (or, without a cart, the app id) or the uuid is already current or
	 * pending. Otherwise it writes "3001" to the database, gives up if that returns -1, and
	 * appends the app, waking the worker blocked on LOCK_QUEUE.
	 */
	private boolean enqueueApp(App app)
	{
		if (app == null || app.getCartId() <= 0L && isEmptyId(app.getAppid())) return false;
		if (app.getCartId() > 0L)
		{
			if (isCartQueued(app.getCartId(), app.getUuid()))
			{
				return true;
			}
		}
		else
		{
			if (isAppQueued(app.getAppid(), app.getUuid()))
			{
				return true;
			}
		}

		long updated = AppDatabaseHelper.getInstance(UploadService.this).updateAppStatus(app.getUuid(), app.getAppid(), app.getCartId(), "3001");

		if (-1L == updated)
		{
			return false;
		}

		app.setStatus("3001");

		synchronized (LOCK_QUEUE)
		{
			pendingApps.add(app);
			LOCK_QUEUE.notifyAll();
			return true;
		}
	}

	static long getNotifyCartId(UploadService service)
	{
		return service.notifyCartId;
	}

	static void setNotifyCartId(UploadService service, long appId)
	{
		service.notifyCartId = appId;
	}

	static void setShowNonWifiPrompt(UploadService service, boolean b)
	{
		service.showNonWifiPrompt = b;
	}

	/**
	 * 显示或更新通知栏
	 *
	 * @param app
	 * @param problem
	 * @param message
	 */
	static void callUpdateNotification(UploadService service, App app, boolean problem, String message)
	{
		// Lets the network receiver refresh the notification through the private showNotification.
		service.showNotification(app, problem, message);
	}

	/**
	 * Every call refreshes the notification when an app is given, but only type CODE_UPLOAD_START
	 * sends the state broadcast. The CODE_UPLOAD_FAILED and CODE_UPLOAD_RETRY calls in
	 * processUploadQueue therefore only update the notification. A success for a real app id also
	 * sends the order-list refresh action.
	 */
	private void sendCreateBroadcast(int type, String from, String what, App app, String appId, long cartId)
	{
		if (app != null)
		{
			showNotification(app, false, null);
		}

		if (type == CODE_UPLOAD_START)
		{
			Bundle bundle = new Bundle(6);
			bundle.putInt(UploadService.EXTRA_CREATE_TYPE, type);
			if (!TextUtils.isEmpty(from))
			{
				bundle.putString(EXTRA_CREATE_TARGET, from);
			}
			if (!TextUtils.isEmpty(what))
			{
				bundle.putString(UploadService.EXTRA_CREATE_RESULT, what);
			}
			if (appId != null)
			{
				bundle.putString(UploadService.EXTRA_CREATE_APPID, appId);
			}

			bundle.putLong(UploadService.EXTRA_CREATE_CARTID, cartId);

			Intent intent = new Intent();
			intent.setAction(UploadService.ACTION_ORDER_STATE_BROADCAST);
			intent.putExtras(bundle);

			if (!isEmptyId(appId) && ACTION_CREATE_RESULT_SUCCESS.equals(what))
			{
				// 下单成功，通知刷新列表
				BroadcastHelper.sendAction(getApplicationContext(), "UPDATE_ORDERS_ACTION");
			}
			BroadcastHelper.sendBroadcast(getApplicationContext(), intent);
		}
	}

	/**
	 * Body of the worker thread created in onCreate.
	 */
	static void runUploadLoop(UploadService service)
	{
		service.processUploadQueue();
	}

	/**
	 * Acts only when step equals MAX_PROGRESS_CODE (5), note is non-null and an app is current.
	 * uploadImages calls it with 5 before each asset; every other step value leaves the
	 * notification unchanged.
	 */
	private void updateProgressNotification(int step, String note)
	{
		if (note != null && currentApp != null && MAX_PROGRESS_CODE == step)
		{
			showNotification(currentApp, false, null);
		}
	}

	/**
	 * Changes the status of currentApp, not of a given app, in both the database and memory; does
	 * nothing when no app is current.
	 */
	private void updateAppStatus(String status)
	{
		if (currentApp == null) return;

		AppDatabaseHelper.getInstance(UploadService.this).updateAppStatus(currentApp.getUuid(), currentApp.getAppid(), currentApp.getCartId(), status);
		currentApp.setStatus(status);
	}

	static String getTag()
	{
		return TAG;
	}

	static Object getNetworkLock()
	{
		return LOCK_NETWORK;
	}

	/**
	 * Apps in replace mode get no notification. Status "3009" is handed to showOrderNotification.
	 * Otherwise it builds a sticky notification with progress from doneCount/totalCount, opening
	 * UploadingActivity, and keeps the service in the foreground under id R.string.uploading.
	 * Problems and status "3007" play the sound chosen in prefs (falling back to the system
	 * default); other updates are silent with lights only.
	 */
	private void showNotification(App app, boolean problem, String message)
	{
		if (null == app) return;

		if ("upload.mode.change".equals(app.getUploadMode()))
		{
			// 替换模式不显示通知
			return;
		}

		String appId = app.getAppid();
		String status = app.getStatus();
		long cartId = app.getCartId();

		// A null message falls back to the text App gives for the current status.
		if (null == message)
		{
			message = App.getStatusStr(status);
		}

		createNotificationChannels(this, null);

		this.notifyAppId = appId;
		this.notifyCartId = cartId;

		// Building a notification
		NotificationCompat.Builder nb = new NotificationCompat.Builder(this, ("3009".equals(status))?CHANNEL_ORDER:CHANNEL_UPLOAD);
		// The channel is the order channel for "3009" and the upload channel for everything else.
		nb.setContentTitle(getString(R.string.app_name));
		nb.setContentText(message);
		nb.setSmallIcon(R.drawable.ic_notification);
		nb.setProgress(totalCount.get(), doneCount.get(), false);

		TaskStackBuilder stackBuilder = androidx.core.app.TaskStackBuilder.create(this);
		if ("3009".equals(status))
		{
			// 下单成功后，由showOrderNotification显示
			showOrderNotification(app, message);
		}
		else
		{
			if (problem || "3007".equals(status))
			{
				nb.setDefaults(Notification.DEFAULT_ALL);
				nb.setSound(Uri.parse(prefs.getString("notification_sound",
						Settings.System.DEFAULT_NOTIFICATION_URI.toString())));
			}
			else
			{
				nb.setSound(null);
				nb.setDefaults(Notification.DEFAULT_LIGHTS);
			}

			Intent intent = UploadingActivity.createIntent(this, null, appId, cartId, 1);
			if (null == intent) return;
			stackBuilder.addParentStack(UploadingActivity.class);
			stackBuilder.addNextIntent(intent);

			// Create the PendingIntent
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

			if (null != resultPendingIntent)
			{
				nb.setContentIntent(resultPendingIntent);
			}
			Notification notification = nb.build();

			// FLAG_NO_CLEAR stops the user from swiping the notification away while work is
			// running.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

			// call startForeground(), and place in foreground state
			startForeground(R.string.uploading, notification);
		}
	}

	/**
	 * Builds the finish notification under the same foreground id, so it replaces the progress
	 * notification and can be dismissed with a tap. The tap target depends on the app: an empty
	 * app id opens the cart; album, MV, book and card open the works page; other apps open order
	 * details with the app id parsed as a number (0 if it fails). It also sets refresh flags,
	 * broadcasts and events; book and card also have their local files and rows purged.
	 */
	private void showOrderNotification(App app, String message)
	{
		if (null == app) return;

		String appId = app.getAppid();
		String status = app.getStatus();
		long cartId = app.getCartId();

		if (TextUtils.isEmpty(message))
		{
			message = App.getStatusStr(status);
		}

		createNotificationChannels(this, null);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();

		this.notifyAppId = appId;
		this.notifyCartId = cartId;

		Intent targetIntent = null;
		PendingIntent resultPendingIntent = null;

		NotificationCompat.Builder nb = new NotificationCompat.Builder(this, CHANNEL_UPLOAD);
		nb.setDefaults(Notification.DEFAULT_ALL)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_notification)
				.setProgress(totalCount.get(), doneCount.get(), false);

		Notification notification;
		TaskStackBuilder stackBuilder = androidx.core.app.TaskStackBuilder.create(this);
		if (isEmptyId(appId))
		{
			targetIntent = new Intent(this, CartActivity.class);
			targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			targetIntent.putExtra("EXTRA_CART_ID", cartId);
			BApp.lastLocationTime = cartId;

			try
			{
				GuideTipPrefs.getInstance().setTipNewCartMessage(true);
				MessageEvent.postAction("AddCart");
				editor.putBoolean("shopping_need_refresh", true);
				editor.commit();
				BroadcastHelper.sendAction(getApplicationContext(), "shopping_need_refresh");
			}
			catch (Exception ex)
			{
				AppLog.printError(ex);
			}
		}
		else if (app.isAlbum())
		{
			targetIntent = WebViewWorksActivity.createIntent(this, appId, app.getProductType(), 1);
			if (null == targetIntent)
			{
				AppConstants2.logError(TAG, "创建音乐相册详情通知异常:id=" + appId);
				return;
			}
			stackBuilder.addParentStack(WebViewWorksActivity.class);

			nb.setContentText(App.getAlbumFinishStr());

			try
			{
				AlbumWorksActivity.sendUpdateBroadcast(getApplicationContext(), appId);
			}
			catch (Exception ex)
			{
				AppLog.printError(ex);
			}
			MessageEvent.postAction("AlbumWorksCreate");
		}
		else if (app.isMv())
		{
			targetIntent = WebViewWorksActivity.createIntent(this, appId, app.getProductType(), 1);
			if (null == targetIntent)
			{
				AppConstants2.logError(TAG, "创建MV相册详情通知异常:id=" + appId);
				return;
			}
			stackBuilder.addParentStack(WebViewWorksActivity.class);

			nb.setContentText(App.getMvAlbumFinishStr());
			MessageEvent.postAction("MvAlbumCreated");
		}
		else if (app.isBook())
		{
			MobclickAgent.onEvent(this, "book_upload_success");
			targetIntent = WebViewWorksActivity.createIntent(this, appId, app.getProductType(), 1);
			if (null == targetIntent)
			{
				AppConstants2.logError(TAG, "创建照片书详情通知异常:id=" + appId);
				return;
			}
			stackBuilder.addParentStack(WebViewWorksActivity.class);

			nb.setContentText(App.getAlbumBookFinishStr());

			// 刷新书列表
			BApp.enableRewardAd = true;
			TemplatesActivity.sendUpdateBooksBroadcast(getApplicationContext(), appId);

			purgeLocalWork(app.getProductType(), appId, null);
		}
		else if (app.isCard())
		{
			MobclickAgent.onEvent(this, "card_upload_success");
			targetIntent = WebViewWorksActivity.createIntent(this, appId, app.getProductType(), 1);
			if (null == targetIntent)
			{
				AppConstants2.logError(TAG, "创建名片详情通知异常:id=" + appId);
				return;
			}
			stackBuilder.addParentStack(WebViewWorksActivity.class);

			nb.setContentText(App.getCardFinishStr());

			// 刷新列表
			BApp.enableCollage = true;
			CardsActivity.startWithProductType(getApplicationContext(), "namecard", 0);

			purgeLocalWork(app.getProductType(), appId, null);
		}
		else
		{
			long orderId = 0L;
			try
			{
				orderId = Long.parseLong(appId);
			}
			catch (Exception ex) {
			}

			targetIntent = DetailOrderActivity.buildIntent(this, orderId, 0, 1, false);
			stackBuilder.addParentStack(DetailOrderActivity.class);

			try
			{
				BApp.showSplashAd = true;
				editor.putBoolean("order_detail_need_refresh", true);
				editor.putBoolean("orderlist_need_refresh", true);
				editor.apply();

				BroadcastHelper.sendAction(getApplicationContext(), "orderlist_need_refresh");
			}
			catch (Exception ex)
			{
				AppLog.printError(ex);
			}
		}

		// Create the PendingIntent
		if (targetIntent != null)
		{
			stackBuilder.addNextIntent(targetIntent);
			// Request code 2 keeps this PendingIntent apart from the code 1 used by the upload
			// notification; FLAG_UPDATE_CURRENT swaps in the newest target's extras.
			resultPendingIntent = PendingIntent.getActivity(
					this,
					2,
					targetIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		}

		if (null != resultPendingIntent)
		{
			nb.setContentIntent(resultPendingIntent);
		}
		notification = nb.build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// call startForeground(), and place in foreground state
		startForeground(R.string.uploading, notification);
	}

	/**
	 * Worker loop. At start it purges finished apps and queues again the app left at "3006" plus
	 * every "3001" app, each with its assets loaded. It then takes apps one at a time, uploads
	 * them in up to retryLimit rounds, checks the result with the server and writes the final
	 * status. Between apps it waits on LOCK_QUEUE and returns once stopRequested is set or it is
	 * interrupted.
	 */
	private void processUploadQueue()
	{
		AppDatabaseHelper.getInstance(this).purgeFinishedApps();

		// 将未完成的作品加入队列
		App processingApp = AppDatabaseHelper.getInstance(UploadService.this).getAppByStatus("3006");
		// enqueueApp rewrites each of these apps to "3001" as it queues it, so the interrupted
		// "3006" app goes back into the queue first.
		ArrayList<App> input = AppDatabaseHelper.getInstance(UploadService.this).getAppsByStatus("3001");

		if (processingApp != null)
		{
			// 设置图片数
			if (processingApp.getCartId() > 0L) {
				ArrayList<Asset> assets = AppDatabaseHelper.getInstance(UploadService.this).getAssetsByCartId(processingApp.getCartId());
				if (null != assets)
				{
					processingApp.appImages.clear();
					processingApp.appImages.addAll(assets);
				}
			}
			else {
				ArrayList<Asset> assets = AppDatabaseHelper.getInstance(UploadService.this).getAssetsByApp(processingApp.getUuid(), processingApp.getAppid());
				if (null != assets)
				{
					processingApp.appImages.clear();
					processingApp.appImages.addAll(assets);
				}
			}

			enqueueApp(processingApp);
		}

		if (input != null)
		{
			for (App app : input)
			{
				if (app != null)
				{
					// 设置图片数
					if (app.getCartId() > 0L) {
						ArrayList<Asset> assets = AppDatabaseHelper.getInstance(UploadService.this).getAssetsByCartId(app.getCartId());
						if (null != assets)
						{
							app.appImages.clear();
							app.appImages.addAll(assets);
						}
					}
					else
					{
						ArrayList<Asset> assets = AppDatabaseHelper.getInstance(UploadService.this).getAssetsByApp(app.getUuid(), app.getAppid());
						if (null != assets) {
							app.appImages.clear();
							app.appImages.addAll(assets);
						}
					}

					enqueueApp(app);
				}
			}
		}

		while (!stopRequested)
		{
			currentApp = null;
			isActive = false;

			synchronized (LOCK_QUEUE)
			{
				// With nothing queued it calls the idle listener and waits; enqueueApp and
				// onDestroy both notify LOCK_QUEUE.
				if (pendingApps.isEmpty())
				{
					if (null != idleListener)
					{
						try
						{
							idleListener.onQueueIdle();
						}
						catch (Exception ex)
						{
							AppLog.printError(ex);
						}
					}

					try
					{
						LOCK_QUEUE.wait();
					}
					catch (InterruptedException e)
					{
						AppLog.printError(e);
						if (Thread.currentThread().isInterrupted()) return;
					}

					if (stopRequested) return;
					continue;
				}

				App app = pendingApps.remove(0);
				if (null == app) continue;

				isActive = true;

				// The queued object only supplies keys; the app is read again so status changes
				// made after queuing are seen. A null read is dropped by the validity check below.
				currentApp = AppDatabaseHelper.getInstance(UploadService.this).getApp(app.getUuid(), app.getAppid(), app.getCartId());
			}

			if (currentApp == null || (isEmptyId(currentApp.getAppid()) && currentApp.getCartId() <= 0L))
			{
				AppConstants2.logError(TAG, "待上传订单无效");
				continue;
			}

			// An app already at "3009" just has its success broadcast and listener update
			// repeated.
			if ("3009".equals(currentApp.getStatus()))
			{
				// 上传成功，无需重复上传
				sendCreateBroadcast(CODE_UPLOAD_START, currentApp.getAppid(), ACTION_CREATE_RESULT_SUCCESS, currentApp, currentApp.getAppid(), currentApp.getCartId());
				notifyAppUpdated(currentApp, "3009");
				currentApp = null;

				continue;
			}

			totalCount.set(0);
			doneCount.set(0);

			spaceWarningShown = false;
			spaceExceptionReported = false;

			// Without a user id nothing can be uploaded, so the app fails at once with "3007".
			if (TextUtils.isEmpty(currentApp.getUserid()))
			{
				updateAppStatus("3007");
				sendCreateBroadcast(CODE_UPLOAD_FAILED, currentApp.getAppid(), ACTION_CREATE_RESULT_FAILED, currentApp, currentApp.getAppid(), currentApp.getCartId());
				notifyUploadStatus(currentApp, currentApp.getStatus(), "上传图片失败!请重新登录!");

				currentApp = null;
				continue;
			}

			// Assets are reloaded from the database, by cart id when there is one, so statuses
			// saved in earlier rounds or runs decide what is uploaded again.
			currentApp.appImages.clear();

			if (currentApp.getCartId() > 0L) {
				// 加载最新文件
				ArrayList<Asset> assets = AppDatabaseHelper.getInstance(UploadService.this).getAssetsByCartId(currentApp.getCartId());
				if (null != assets) {
					currentApp.appImages.addAll(assets);
				}
			}
			else {
				// 加载最新文件
				ArrayList<Asset> assets = AppDatabaseHelper.getInstance(UploadService.this).getAssetsByApp(currentApp.getUuid(), currentApp.getAppid());
				if (null != assets) {
					currentApp.appImages.addAll(assets);
				}
			}

			if (currentApp.appImages.isEmpty()) {
				// 异常
				AppLog.error(TAG, "无上传数据:" + currentApp.toString());
			}

			updateAppStatus("3006");
			updateProgressNotification(CODE_UPLOAD_WAIT, currentApp.getAppid());
			notifyUploadStatus(currentApp, currentApp.getStatus(), "正在上传图片");

			boolean canUpload;
			int result = -1;
			int interruptResult = 0;
			int replyCount = 0;

			// Up to retryLimit rounds, each first waiting for network and checking for stop or
			// delete. A round counts only if the network was up when it started. Example: 10
			// assets, 2 fail in round one, so uploadImages returns 2. Round two retries only
			// assets not at status 2 and ends the loop whether or not it succeeds.
			do
			{
				try
				{
					interruptResult = waitForUploadable(currentApp.getAppid(), currentApp.getCartId());
				}
				catch (InterruptedException e)
				{
					AppLog.printError(e);

					currentApp = null;
					return;
				}

				if (CODE_CANCEL == interruptResult || CODE_DELETE == interruptResult)
				{
					break;
				}

				canUpload = BApp.isNetworkAvailable();
				if (canUpload) replyCount += 1;

				try
				{
					result = uploadImages();
				}
				catch (Exception e)
				{
					AppLog.printError(e);
				}

				if (CODE_CANCEL == result || CODE_DELETE == result) break;
				if (result == 0) break;
				if (replyCount >= retryLimit) break;
			} while (true);

			// interruptResult comes from waitForUploadable; the CODE_CANCEL and CODE_DELETE values
			// that uploadImages returns are handled further down through result.
			if (CODE_CANCEL == interruptResult)
			{
				AppConstants2.logError(TAG, "cancel v");
				updateAppStatus("3008");
				notifyUploadStatus(currentApp, currentApp.getStatus(), "已暂停上传");

				currentApp = null;
				continue;
			}
			else if (CODE_DELETE == interruptResult)
			{
				AppConstants2.logError(TAG, "delete v");
				cancelNotification(currentApp.getAppid(), currentApp.getCartId());
				currentApp = null;
				continue;
			}

			// All assets are uploaded. Album and MV apps count as done right away; others are
			// checked with the server up to retryLimit counted times, stopping early on stop,
			// delete or a 0 result.
			if (result == 0)
			{
				updateAppStatus("3011");
				if (stopRequested)
				{
					// 退出程序
					return;
				}

				int orderResult = 0;
				if (!currentApp.isAlbum() && !currentApp.isMv()) {
					int checkCount = 0;
					int checkResult = -1;
					do
					{
						try
						{
							interruptResult = waitForUploadable(currentApp.getAppid(), currentApp.getCartId());
						}
						catch (InterruptedException e)
						{
							AppLog.printError(e);
							currentApp = null;
							return;
						}

						if (CODE_CANCEL != interruptResult && CODE_DELETE != interruptResult)
						{
							if (BApp.isNetworkAvailable()) checkCount += 1;

							try
							{
								if (currentApp.isBook() || currentApp.isCard())
								{
									checkResult = checkCartResult(currentApp.getUserid(), currentApp.getAppid());
								}
								else
								{
									checkResult = checkOrder(currentApp.getUserid(), currentApp.getAppid(), currentApp.getCartId());
								}
							}
							catch (Exception e)
							{
								AppLog.printError(e);
							}

							if (checkResult != 0 && checkCount < retryLimit) continue;
						}
						break;
					} while (true);
					orderResult = checkResult;
				}

				// A 0 from the check moves the app to "3009" and triggers the finish notification
				// through sendCreateBroadcast.
				if (orderResult == 0)
				{
					updateAppStatus("3009");
					sendCreateBroadcast(CODE_UPLOAD_START, currentApp.getAppid(), ACTION_CREATE_RESULT_SUCCESS, currentApp, currentApp.getAppid(), currentApp.getCartId());
					// 通知监听者
					notifyAppUpdated(currentApp, currentApp.getStatus());

					currentApp = null;
					continue;
				}

				if (CODE_CANCEL == interruptResult)
				{
					currentApp = null;
					continue;
				}
				if (CODE_DELETE == interruptResult)
				{
					cancelNotification(currentApp.getAppid(), currentApp.getCartId());
					currentApp = null;
					continue;
				}

				// The check never returned 0, so the app is set to "3008" and reported as failed.
				updateAppStatus("3008");
				sendCreateBroadcast(CODE_UPLOAD_START, currentApp.getAppid(), ACTION_CREATE_RESULT_FAILED, currentApp, currentApp.getAppid(), currentApp.getCartId());
				notifyAppUpdated(currentApp, currentApp.getStatus());
				currentApp = null;
				continue;
			}

			// A positive result is the number of assets left unuploaded after the last round.
			if (result > 0)
			{
				updateAppStatus("3007");
				sendCreateBroadcast(CODE_UPLOAD_RETRY, currentApp.getAppid(), String.valueOf(result), currentApp, currentApp.getAppid(), currentApp.getCartId());
				notifyUploadStatus(currentApp, currentApp.getStatus(), "上传图片失败!");
				currentApp = null;
				continue;
			}

			if (CODE_CANCEL == result)
			{
				updateAppStatus("3008");
				sendCreateBroadcast(CODE_UPLOAD_FAILED, currentApp.getAppid(), ACTION_ASSET_UPLOAD_CANCEL, currentApp, currentApp.getAppid(), currentApp.getCartId());
				notifyUploadStatus(currentApp, currentApp.getStatus(), "上传图片已取消!");
				currentApp = null;
				continue;
			}

			if (CODE_DELETE == result)
			{
				cancelNotification(currentApp.getAppid(), currentApp.getCartId());
				notifyUploadStatus(currentApp, currentApp.getStatus(), "订单已删除");
				currentApp = null;
				continue;
			}

			// Any other negative result is reported with its sign flipped.
			if (CODE_ERROR != result && CODE_FAILED != result)
			{
				updateAppStatus("3007");
				sendCreateBroadcast(CODE_UPLOAD_FAILED, currentApp.getAppid(), String.valueOf(result * -1), currentApp, currentApp.getAppid(), currentApp.getCartId());
				notifyUploadStatus(currentApp, currentApp.getStatus(), "上传图片失败!!!");
				currentApp = null;
				continue;
			}

			// CODE_ERROR or CODE_FAILED: an exception or an interrupted wait inside uploadImages.
			updateAppStatus("3007");
			sendCreateBroadcast(CODE_UPLOAD_FAILED, currentApp.getAppid(), ACTION_CREATE_RESULT_FAILED, currentApp, currentApp.getAppid(), currentApp.getCartId());
			notifyUploadStatus(currentApp, currentApp.getStatus(), "上传图片失败!处理图片出错!");
			currentApp = null;
		}
	}

	/**
	 * Only photo book and name card works are purged; the deletion of files and rows runs on the
	 * shared pool, off the calling thread. All current callers pass a null uuid, so the app id
	 * selects the rows.
	 */
	private void purgeLocalWork(String productType, String appId, String uuid)
	{
		if (AppConstants2.isPhotoBook(productType) || AppConstants2.isNameCard(productType))
		{
			// 删除本地作品记录及图片文件
			if (null == uuid && null == appId) return;

			final AppDatabaseHelper helper = AppDatabaseHelper.getInstance(this);
			TaskExecutors.getSharedPool().execute(() -> removeAssetFilesAndRows(helper, uuid, appId));
		}
	}

	/**
	 * 上传所有图片
	 *
	 * @return 返回剩余数量
	 */
	private int uploadImages()
	{
		// Uploads the current app's assets and returns how many stay unuploaded, or CODE_CANCEL,
		// CODE_DELETE, CODE_FAILED or CODE_ERROR. Assets at status 2 count as done; the rest go to
		// the processor thread. Each prepared asset is tried up to retryLimit counted times.
		// Example: 10 assets, 4 already done, 5 uploaded and 1 failing gives 10 - 9 = 1.
		int result = 0;
		Thread processorThread = null;

		try
		{
			assetQueue.clear();
			totalCount.set(currentApp.appImages.size());
			doneCount.set(0);

			final ArrayList arrayList = new ArrayList();
			for (Asset asset : currentApp.appImages)
			{
				if (2 == asset.status)
				{
					doneCount.incrementAndGet();
				}
				else
				{
					arrayList.add(asset);
				}
			}

			processorThread = new Thread(() -> runAssetList(arrayList));

			processorThread.start();

			// Blocks in take() until the processor hands over a prepared asset or the EMPTY_ASSET
			// sentinel.
			for (; ; )
			{
				// 获取可进入上传队列的图片
				final Asset item = assetQueue.take();

				if (item == EMPTY_ASSET || item == null || currentApp == null)
				{
					result = totalCount.get() - doneCount.get();
					AppConstants2.logError(TAG, "uploadImages:" + result);
					return Math.max(result, 0);
				}

				// Entries from a different app uuid are skipped without counting.
				if (!item.getAppuuid().equals(currentApp.getUuid()))
				{
					continue;
				}

				boolean isProcessed;
				final String filePaths;
				// This must match the test in enqueueAssets: unprocessed assets upload from their
				// source path, the rest from the temp file that uploadSingleAsset wrote.
				if (!item.needProcess() && (!TextUtils.isEmpty(item.getMime()) && !item.isHeicOrWebp()))
				{
					isProcessed = false;
					filePaths = item.file();
				}
				else
				{
					isProcessed = true;
					filePaths = AppDatabaseHelper.assetTempPath(item.getAssetuuid());
				}

				// 更新订单
				updateProgressNotification(MAX_PROGRESS_CODE, "(" + doneCount.get() + "/" + totalCount.get() + ")");
				notifyUploadStatus(currentApp, currentApp.getStatus(), "正在上传图片(" + doneCount.get() + "/" + totalCount.get() + ")");

				int replyCount = 0;

				// 上传图片
				ResultData<Asset> ret = null;

				{
					int interruptResult = 0;

					try
					{
						item.status = 1;
						AppDatabaseHelper.getInstance(UploadService.this).updateAssetStatusFor(item);
						notifyAssetUploaded(currentApp, item);

						do
						{
							try
							{
								// Checked before every attempt, so stop and delete requests take
								// effect between retries of one asset.
								interruptResult = waitForUploadable(currentApp.getAppid(), currentApp.getCartId());
							}
							catch (InterruptedException e)
							{
								AppLog.printError(e);

								if (processorThread == null)
								{
									return CODE_FAILED;
								}
								else
								{
									processorThread.interrupt();
									assetQueue.clear();
									return CODE_FAILED;
								}
							}

							if (CODE_CANCEL == interruptResult || CODE_DELETE == interruptResult)
							{
								break;
							}

							if (BApp.isNetworkAvailable())
							{
								replyCount += 1;
							}

							ret = uploadAsset(currentApp, item, filePaths);
							// A server result of 37 calls cancelByApp, which for the current app
							// records a delete request. If this attempt then fails and may retry,
							// the next waitForUploadable returns CODE_DELETE.
							if (null != ret && 37 == ret.result)
							{
								cancelByApp(currentApp);
							}

							if (!isUploadSuccessful(ret))
							{
								// After a failed attempt with the network up it pauses 100 ms
								// before the next one.
								if (BApp.isNetworkAvailable())
								{
									// 间歇
									Thread.sleep(100L);
								}
							}

							if (!isUploadSuccessful(ret) && replyCount < retryLimit)
							{
								continue;
							}
							break;
						} while (true);

						if (CODE_CANCEL == interruptResult || CODE_DELETE == interruptResult)
						{
							if (CODE_CANCEL == interruptResult)
							{
								AppConstants2.logError(TAG, "cancel item=" + item.toString());
							}
							else
							{
								AppConstants2.logError(TAG, "delete item=" + item.toString());
							}

							// Interrupting stops the processor; clearing frees queue slots so a
							// blocked put can finish. A stop also puts the asset back to status 0.
							if (null != processorThread)
							{
								processorThread.interrupt();
								assetQueue.clear();
								processorThread = null;
							}

							if (CODE_CANCEL == interruptResult)
							{
								item.status = 0;
								AppDatabaseHelper.getInstance(UploadService.this).updateAssetStatusFor(item);
								// 更新订单
								updateProgressNotification(CODE_PROCESSING, currentApp.getAppid());
								notifyAssetUploaded(currentApp, item);
							}
							return interruptResult;
						}
					}
					catch (Exception ex)
					{
						AppLog.printError(ex);
					}

					// The asset failed after all attempts: it is marked -1 and skipped, so it
					// counts toward the remaining total.
					if (!isUploadSuccessful(ret))
					{
						item.status = -1;
						AppDatabaseHelper.getInstance(UploadService.this).updateAssetStatusFor(item);
						// 更新订单
						updateProgressNotification(CODE_PROCESSING, currentApp.getAppid());
						notifyAssetUploaded(currentApp, item);
						continue;
					}

					// Only temp copies are deleted; original files are never removed here.
					if (isProcessed)
					{
						// 删除临时文件
						File imageFile = new File(filePaths);
						imageFile.delete();
					}

					item.status = 2;
					item.setPic(ret.data.getPic());
					item.setPhotoid(ret.data.getPhotoid());
					item.setSmallpic(ret.data.getSmallpic());

					doneCount.incrementAndGet();

					AppDatabaseHelper.getInstance(UploadService.this).updateAsset(item);
					// 更新订单
					updateProgressNotification(CODE_PROCESSING, "(" + doneCount.get() + "/" + totalCount.get() + ")");

					notifyAssetUploaded(currentApp, item);
					notifyUploadStatus(currentApp, currentApp.getStatus(), "正在上传图片(" + doneCount.get() + "/" + totalCount.get() + ")");

					// Add and replace modes, and the "musicalbum" product, also broadcast each
					// uploaded image with its small picture and photo id. The id is 0 when it is
					// missing or not a number.
					if ("upload.mode.add".equals(currentApp.getUploadMode())
							|| "musicalbum".equals(currentApp.getProductType())
							|| "upload.mode.change".equals(currentApp.getUploadMode())
					)
					{
						// 通知图片已更新
						long photoId = 0L;
						try
						{
							if (!TextUtils.isEmpty(ret.data.getPhotoid()))
							{
								photoId = Long.parseLong(ret.data.getPhotoid());
							}
						}
						catch (Exception ex)
						{
							AppLog.printError(ex);
						}
						BroadcastHelper.sendImageUploadResult(UploadService.this, currentApp.getAppid(), ret.data.getSmallpic(), photoId);
					}
				}
			}
		}
		catch (Exception ex)
		{
			AppLog.printError(ex);

			// Any unexpected error abandons the app: the processor is interrupted and its queue
			// cleared so it cannot stay blocked in put.
			result = CODE_ERROR;
			if (null != processorThread)
			{
				processorThread.interrupt();
				assetQueue.clear();
			}
		}
		return result;
	}

	/**
	 * Returns CODE_DELETE, CODE_CANCEL or 0 (go ahead). Pending requests are checked first.
	 * Otherwise it blocks on LOCK_NETWORK while offline and, off WiFi, while BApp.forceWifi is
	 * false, unless location is restricted. Each wake checks requests again. Wakers are the
	 * handler message sent 500 ms after a connectivity change, wakeWaiters, stopApp and cancelApp.
	 */
	private int waitForUploadable(String appId, long cartId) throws InterruptedException
	{
		int interruptResult = removeCancelled(appId, cartId);

		if ((interruptResult & FLAG_CANCELLED) > 0)
		{
			// 已删除
			AppConstants2.logError(TAG, "CurrDeleted");
			return CODE_DELETE;
		}
		if ((interruptResult & 1) > 0)
		{
			// 已取消
			AppConstants2.logError(TAG, "CurrCanceled");
			return CODE_CANCEL;
		}

		// Each wait starts by showing the non-WiFi question with sound.
		showNonWifiPrompt = true;
		boolean canUpload = false;

		while (true)
		{
			boolean networkAvailable = BApp.isNetworkAvailable();
			if (!networkAvailable)
			{
				showNotification(currentApp, false, "等待网络连接...");
				synchronized (LOCK_NETWORK)
				{
					LOCK_NETWORK.wait();
				}

				interruptResult = removeCancelled(appId, cartId);

				if ((interruptResult & FLAG_CANCELLED) > 0)
				{
					return CODE_DELETE;
				}
				if ((interruptResult & 1) > 0)
				{
					return CODE_CANCEL;
				}
				networkAvailable = BApp.isNetworkAvailable();
			}

			if (networkAvailable)
			{
				// Only a non-WiFi connection without location restriction and without
				// BApp.forceWifi needs the user's choice; any other live connection returns 0
				// below.
				if (!BApp.isWifiConnected(getApplicationContext()) && !BApp.isLocationRestricted(this) && !BApp.forceWifi)
				{
					// 非Wifi，询问
					if (showNonWifiPrompt)
					{
						// 询问是否继续上传
						final String netWorkTip = "当前非WiFi网络，是否继续上传?";

						// 通知监听者
						showNotification(currentApp, true, netWorkTip);
					}

					// 等待用户选择
					synchronized (LOCK_NETWORK)
					{
						// Waits for a connectivity change or an explicit wake; the choice is read
						// from BApp.forceWifi afterwards.
						LOCK_NETWORK.wait();
					}

					interruptResult = removeCancelled(appId, cartId);

					if ((interruptResult & FLAG_CANCELLED) > 0)
					{
						return CODE_DELETE;
					}
					if ((interruptResult & 1) > 0)
					{
						return CODE_CANCEL;
					}

					// Still no choice: the question is shown again, with sound only if the network
					// dropped or a location lookup was pending, and the loop waits again.
					if (!BApp.forceWifi)
					{
						if ((!BApp.isNetworkAvailable()) || BApp.isLoadingLocation)
						{
							// 重新询问
							showNonWifiPrompt = true;
						}
						else
						{
							showNonWifiPrompt = false;
						}

						BApp.isLoadingLocation = false;

						final String netWorkTip = "当前非WiFi网络，是否继续上传?";

						// 通知监听者
						showNotification(currentApp, false, netWorkTip);
					}
					else
					{
						String netWorkTip = "正在上传照片...";

						// 通知监听者
						showNotification(currentApp, false, netWorkTip);
						canUpload = true;
					}
				}
				else
				{
					canUpload = true;
				}

				if (canUpload)
				{
					// 正在上传
					String netWorkTip = "正在上传照片...";
					// 通知监听者
					showNotification(currentApp, false, netWorkTip);
					return 0;
				}
			}
		}
	}

	/**
	 * Listens for connectivity broadcasts. On WiFi it refreshes the notification if the current
	 * app is at "3006" or "3011"; on another connection it clears BApp.forceWifi; with no
	 * connection it makes the next non-WiFi question audible. It replaces any pending handler
	 * message 1 with a new one 500 ms later, so a burst of broadcasts wakes the waiting worker
	 * once. It wakes waiters at once only if posting fails.
	 */
	private void registerNetworkReceiver()
	{
		// 监听网络事件
		final IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		networkReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (noConnection)
				{
					AppConstants2.logError(UploadService.getTag(), "netWork has lost");
				}

				ConnectivityManager connectivityManager = (ConnectivityManager)
						UploadService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
				AppConstants2.logError(UploadService.getTag(), "getActiveNetworkInfo:" + networkInfo);

				if (networkInfo != null && networkInfo.isConnected())
				{
					int type = networkInfo.getType();
					if (ConnectivityManager.TYPE_WIFI == type)
					{
						final App app = currentApp;
						if (app != null && ("3006".equals(app.getStatus())
								|| "3011".equals(app.getStatus()))
						)
						{
							String netWorkTip = "正在上传照片...";
							// 通知监听者
							callUpdateNotification(UploadService.this, app, false, netWorkTip);
						}
					}
					else
					{
						// 网络改变时取消Wifi标记
						BApp.forceWifi = false;
					}
				}
				else
				{
					UploadService.setShowNonWifiPrompt(UploadService.this, true);
				}

				// 延迟通知网络变化
				getHandler(UploadService.this).removeMessages(1);
				if (!getHandler(UploadService.this).sendEmptyMessageDelayed(1, 500))
				{
					synchronized (getNetworkLock())
					{
						getNetworkLock().notifyAll();
					}
				}

				if (null != getIdleListener(UploadService.this))
				{
					try
					{
						getIdleListener(UploadService.this).onQueueIdle();
					}
					catch (Exception ex)
					{
						AppLog.printError(ex);
					}
				}
			}
		};

		registerReceiver(networkReceiver, filter);
	}

	/**
	 * Maps the work query to RESULT_OK (0) on success and RESULT_ERROR (-1) otherwise, matching
	 * how checkOrder results are tested.
	 */
	private int checkCartResult(String userId, String id)
	{
		BaseResult ret = DataHelper.queryWork(userId, id);

		if (null != ret && ret.isSuccess())
		{
			return RESULT_OK;
		}

		return RESULT_ERROR;
	}

	/**
	 * When the file's pixel size differs from the stored size, it scales the crop rectangle by the
	 * width ratio alone and stores the new size on the asset in memory. Example: stored width
	 * 4000, file width 2000 gives scale 0.5, so crop (400,300,2400,1800) becomes
	 * (200,150,1200,900). Nothing changes if either width is 0.
	 */
	private void syncImageSize(Asset item)
	{
		Point wh = BitmapUtils.getImageSize(item.file());
		if (wh.x != item.getSrcWidth() || wh.y != item.getSrcHeight())
		{
			// 文件尺寸改变，校正参数
			String log = "db image size=" + item.getSrcWidth() + "x" + item.getSrcHeight() + ", image:" + wh.x + "x" + wh.y + ", rect:" + item.getCropRect().toShortString();

			if (wh.x > 0 && item.getSrcWidth() > 0)
			{
				float scale = wh.x * 1.0f / item.getSrcWidth();

				// 按宽度比例调整裁剪矩形
				Rect rect = new Rect();
				RectF rectF = new RectF(item.getCropRectLeft() * scale, item.getCropRectTop() * scale, item.getCropRectRight() * scale, item.getCropRectBottom() * scale);
				rectF.round(rect);

				item.setSrcHeight(wh.y);
				item.setSrcWidth(wh.x);
				item.setCropRect(rect);
			}

			log += ", new rect=" + item.getCropRect().toShortString();

			// 记录方向
			int orientation = BitmapUtils.readExifOrientation(item.file());
			log += "db o=" + item.getOrientation() + ", file o=" + orientation;

			AppLog.warn(TAG, log);
		}
	}

	/**
	 * Builds a Retrofit client on each call and runs the request on the calling thread. It returns
	 * the server's result field, where processUploadQueue treats 0 as success, or RESULT_ERROR for
	 * an HTTP failure, an empty body or an exception.
	 */
	public static int checkOrder(String userId, String orderNo, long cartId)
	{
		try
		{
			final Retrofit retrofit = new Retrofit.Builder()
					.baseUrl("https://api.upload-host.example/")
					.addConverterFactory(GsonConverterFactory.create())
					.client(OkHttpUtil.getDefaultClient())
					.build();

			OrderApi orderApi = retrofit.create(OrderApi.class);

			Map<String, Object> params = DataHelper.createParams(userId);
			params.put("orderkey", FormatUtils.nullToEmpty(orderNo));
			params.put("suborderkey", cartId);

			Response<BaseResult> response = orderApi.checkUser(params).execute();
			if (response.isSuccessful())
			{
				BaseResult result = response.body();
				if (result != null)
				{
					return result.result;
				}
			}
		}
		catch (Exception ex)
		{
			AppLog.errorMessage(TAG, "checkOrder异常", ex);
		}
		return RESULT_ERROR;
	}

	/**
	 * Album, book, card and MV are cancelled by app id; other products by cart id when set,
	 * otherwise by app id.
	 */
	private void cancelByApp(App app)
	{
		if (app.isAlbum() || app.isBook() || app.isCard() || app.isMv())
		{
			if (!isEmptyId(app.getAppid()))
			{
				cancelApp(app.getAppid());
			}
		}
		else
		{
			if (app.getCartId() > 0L)
			{
				cancelCart(app.getCartId());
			}
			else if (!isEmptyId(app.getAppid()))
			{
				cancelApp(app.getAppid());
			}
		}
	}

	/**
	 * Receives whether notification bubbles are enabled, reported only when
	 * createNotificationChannels actually creates channels.
	 */
	public interface BubbleStateCallback {
		void onBubbleState(boolean bubblesEnabled);
	}

	public interface ServiceProvider {
		UploadService getService();
	}

	/**
	 * Creates the message group and the upload, order, message and news channels on API 26 and
	 * above. If the order channel and the group already exist it returns without calling the
	 * callback. Bubble state is read from the system on API 31 and above and reported as true
	 * below that.
	 */
	public static void createNotificationChannels(@NonNull Context context, BubbleStateCallback bubbleStateCallback) {
		if (channelsCreated) return;

		channelsCreated = true;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return;

		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				boolean hasGroup = false;
				NotificationChannel exists = nm.getNotificationChannel(CHANNEL_ORDER);
				List<NotificationChannelGroup> groups = nm.getNotificationChannelGroups();
				if (groups != null) {
					for (NotificationChannelGroup channelGroup : groups) {
						if (CHANNEL_GROUP_MESSAGE.equals(channelGroup.getId())) {
							hasGroup = true;
							break;
						}
					}
				}

				if (exists != null && hasGroup) {
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (bubbleStateCallback != null) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					boolean areBubblesEnabled = nm.areBubblesEnabled();
					bubbleStateCallback.onBubbleState(areBubblesEnabled);
				} else {
					bubbleStateCallback.onBubbleState(true);
				}
			}

			NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(CHANNEL_GROUP_MESSAGE, "推送消息");
			nm.createNotificationChannelGroup(notificationChannelGroup);

			ArrayList<NotificationChannel> channels = new ArrayList<>();

			NotificationChannel channel1 = new NotificationChannel(CHANNEL_UPLOAD, CHANNEL_NAME_UPLOAD, NotificationManager.IMPORTANCE_HIGH);
			channel1.setDescription("上传图片");
			channel1.enableLights(false);
			channel1.setShowBadge(false);
			channel1.enableVibration(false);
			channel1.setGroup(CHANNEL_GROUP_MESSAGE);

			channels.add(channel1);

			NotificationChannel channel2 = new NotificationChannel(CHANNEL_ORDER, CHANNEL_NAME_ORDER, NotificationManager.IMPORTANCE_HIGH);
			channel2.setDescription("订单进度");
			channel2.setGroup(CHANNEL_GROUP_MESSAGE);

			channels.add(channel2);

			NotificationChannel channel3 = new NotificationChannel(CHANNEL_MESSAGE, CHANNEL_DESC_MESSAGE, NotificationManager.IMPORTANCE_DEFAULT);
			channel3.setDescription(CHANNEL_DESC_MESSAGE);
			channel3.setGroup(CHANNEL_GROUP_MESSAGE);

			channels.add(channel3);

			NotificationChannel channel4 = new NotificationChannel(CHANNEL_NEWS, CHANNEL_NAME_NEWS, NotificationManager.IMPORTANCE_DEFAULT);
			channel4.setDescription("新资讯提醒");
			channel4.setGroup(CHANNEL_GROUP_MESSAGE);

			channels.add(channel4);

			nm.createNotificationChannels(channels);

			AppLog.info(TAG, "createNotificationChannels");
		} catch (Exception e) {
			AppLog.errorWithThrowable(TAG, e);
		}
	}

	/**
	 * A pending cart is removed, recorded as "3012", its rows deleted and it is reported with 0.
	 * The current cart is queued in deletedCartIds and reported with 2; the worker acts on it at
	 * its next waitForUploadable. Any other cart has its rows and notification removed and is
	 * reported with 0; a non-positive id is reported with 1. Locks are taken LOCK_CART then
	 * LOCK_QUEUE, the same order as the other cancel and stop methods.
	 */
	public void cancelCart(long cartId)
	{
		synchronized (LOCK_CART)
		{
			if (cartId > 0L)
			{
				synchronized (LOCK_QUEUE)
				{
					// 删除待处理
					for (Iterator<App> it = pendingApps.iterator(); it.hasNext(); )
					{
						final App next = it.next();
						if (cartId == next.getCartId())
						{
							it.remove();
							updateAppStatusRecord(next, "3012");

							AppDatabaseHelper.getInstance(UploadService.this).deleteAppsByCartId(cartId);
							notifyCancelState(null, cartId, 0);
							return;
						}
					}
				}

				if (currentApp != null && cartId == currentApp.getCartId())
				{
					// 当前订单
					deletedCartIds.add(cartId);

					notifyCancelState(null, cartId, 2);
				}
				else
				{
					// 设为移除状态
					AppDatabaseHelper.getInstance(UploadService.this).deleteAppsByCartId(cartId);
					cancelNotification(null, cartId);

					notifyCancelState(null, cartId, 0);
				}
			}
			else
			{
				notifyCancelState(null, cartId, 1);
			}
		}
	}

	/**
	 * Same outcomes as cancelCart, keyed by app id. The rows are deleted even for the current app,
	 * and waiters on LOCK_NETWORK are woken so a worker blocked on network sees the delete request
	 * at once.
	 */
	public void cancelApp(String appId)
	{
		synchronized (LOCK_CART)
		{
			if (!isEmptyId(appId))
			{
				synchronized (LOCK_QUEUE)
				{
					// 删除待处理
					for (Iterator<App> it = pendingApps.iterator(); it.hasNext(); )
					{
						final App next = it.next();
						if (appId.equals(next.getAppid()))
						{
							it.remove();
							updateAppStatusRecord(next, "3012");

							AppDatabaseHelper.getInstance(UploadService.this).deleteAppAndAssets(null, appId);
							notifyCancelState(appId, 0L, 0);
							return;
						}
					}
				}

				AppDatabaseHelper.getInstance(UploadService.this).deleteAppAndAssets(null, appId);

				if (currentApp != null && appId.equals(currentApp.getAppid()))
				{
					// 当前订单
					deletedAppIds.add(appId);

					notifyCancelState(appId, 0L, 2);
					synchronized (LOCK_NETWORK)
					{
						LOCK_NETWORK.notifyAll();
					}
				}
				else
				{
					// 设为移除状态
					cancelNotification(appId, 0L);

					notifyCancelState(appId, 0L, 0);
				}
			}
			else
			{
				notifyCancelState(appId, 0L, 1);
			}
		}

	}

	public App findApp(String uuid, String appid, long cartId)
	{
		return AppDatabaseHelper.getInstance(UploadService.this).getApp(uuid, appid, cartId);
	}

	/**
	 * Cart id takes priority; without one a blank uuid gives null.
	 */
	public ArrayList<Asset> findAssets(String uuid, long cartId)
	{
		if (cartId > 0L)
		{
			return AppDatabaseHelper.getInstance(UploadService.this).getAssetsByCartId(cartId);
		}
		else if (TextUtils.isEmpty(uuid)) return null;
		return AppDatabaseHelper.getInstance(UploadService.this).getAssetsByApp(uuid, null);
	}

	/**
	 * True while an app is being worked on or any app waits in the queue.
	 */
	public boolean hasPendingWork()
	{
		return isActive || !pendingApps.isEmpty() || currentApp != null;
	}

	/**
	 * Matches by cart id against the current and queued apps, then by uuid, so a record whose cart
	 * id is not yet known is still found.
	 */
	public boolean isCartQueued(long cartId, String uuid)
	{
		if (cartId > 0L)
		{
			synchronized (LOCK_QUEUE)
			{
				if (currentApp != null && cartId == currentApp.getCartId())
				{
					return true;
				}

				for (App app3 : pendingApps)
				{
					if (cartId == app3.getCartId())
					{
						return true;
					}
				}
			}
		}

		if (!TextUtils.isEmpty(uuid))
		{
			synchronized (LOCK_QUEUE)
			{
				if (currentApp != null && uuid.equals(currentApp.getUuid()))
				{
					return true;
				}

				for (App app3 : pendingApps)
				{
					if (uuid.equals(app3.getUuid()))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Same check as isCartQueued, using the app id (ignored when empty or "0") before falling back
	 * to uuid.
	 */
	public boolean isAppQueued(String appId, String uuid)
	{
		if (!isEmptyId(appId))
		{
			synchronized (LOCK_QUEUE)
			{
				if (currentApp != null && appId.equals(currentApp.getAppid()))
				{
					return true;
				}

				for (App app3 : pendingApps)
				{
					if (appId.equals(app3.getAppid()))
					{
						return true;
					}
				}
			}
		}

		if (!TextUtils.isEmpty(uuid))
		{
			synchronized (LOCK_QUEUE)
			{
				if (currentApp != null && uuid.equals(currentApp.getUuid()))
				{
					return true;
				}

				for (App app3 : pendingApps)
				{
					if (uuid.equals(app3.getUuid()))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean hasAppRecord(String uuid, String appId, long cartId)
	{
		return AppDatabaseHelper.getInstance(UploadService.this).appExists(uuid, appId, cartId);
	}

	public boolean hasCurrentApp()
	{
		return currentApp != null;
	}

	/**
	 * Message 1 is posted by the network receiver 500 ms after a connectivity change.
	 */
	@Override
	public void onMessage(Message msg)
	{
		if (null == msg) return;
		if (msg.what == 1)
		{
			AppConstants2.logError(TAG, "延迟通知网络变化!");

			// 唤醒等待网络的线程
			synchronized (LOCK_NETWORK)
			{
				LOCK_NETWORK.notifyAll();
			}
		}
	}

	/**
	 * Lets code outside the service wake a worker blocked in waitForUploadable so it checks
	 * requests and network state again.
	 */
	public void wakeWaiters()
	{
		synchronized (LOCK_NETWORK)
		{
			LOCK_NETWORK.notifyAll();
		}
	}

	/**
	 * Loads the app by key and queues it; false when no valid app is found or the status update
	 * fails.
	 */
	public boolean requestUploadCart(long cartId)
	{
		AppConstants2.logError(TAG, "requestUploadCart, cartid=" + cartId);

		App app = AppDatabaseHelper.getInstance(UploadService.this).getAppByCartId(cartId);
		return enqueueApp(app);
	}

	public boolean requestUploadByAppId(String appId)
	{
		App app = AppDatabaseHelper.getInstance(UploadService.this).getApp(null, appId, 0L);
		return enqueueApp(app);
	}

	public boolean requestUploadForApp(String appId)
	{
		App app = AppDatabaseHelper.getInstance(UploadService.this).getApp(null, appId, 0L);
		return enqueueApp(app);
	}


	/**
	 * Writes the status to the database and to the given object, unlike updateAppStatus, which
	 * only touches currentApp.
	 */
	public void updateAppStatusRecord(App app, String updateTo)
	{
		if (null == app) return;

		AppDatabaseHelper.getInstance(UploadService.this).updateAppStatus(app.getUuid(), app.getAppid(), app.getCartId(), updateTo);

		app.setStatus(updateTo);
	}

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public void addAppListener(AppUploadListener listener)
	{
		if (null == listener) return;
		synchronized (LOCK_LISTENERS)
		{
			if (!appListeners.contains(listener))
			{
				appListeners.add(listener);
			}
		}
	}

	public void setIdleListener(QueueIdleListener listener)
	{
		idleListener = listener;
	}

	public void addCancelListener(CancelListener listener)
	{
		if (null == listener) return;

		synchronized (LOCK_LISTENERS)
		{
			if (!cancelListeners.contains(listener))
			{
				cancelListeners.add(listener);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	/**
	 * The order matters: states are reset and the receiver registered before the worker starts
	 * reading the database. prefs must be loaded before any notification with sound is built.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// 重置上传状态
		resetStaleStates();

		registerNetworkReceiver();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Start worker thread
		this.workerThread = new Thread()
		{
			@Override
			public void run()
			{
				runUploadLoop(UploadService.this);
			}
		};

		this.workerThread.start();
	}

	/**
	 * Sets the stop flag and wakes a worker idle on LOCK_QUEUE, then waits at most 20 ms for it
	 * without interrupting it.
	 */
	@Override
	public void onDestroy()
	{
		stopRequested = true;

		synchronized (LOCK_QUEUE)
		{
			LOCK_QUEUE.notifyAll();
		}

		try
		{
			if (this.workerThread != null)
				this.workerThread.join(20);
		}
		catch (InterruptedException e)
		{
			AppLog.printError(e);
		}

		this.workerThread = null;

		unregisterNetworkReceiver();

		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed; onCreate then
	 * reloads unfinished apps.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return Service.START_STICKY;
	}

	public void removeAppListener(AppUploadListener listener)
	{
		if (null == listener) return;

		synchronized (LOCK_LISTENERS)
		{
			appListeners.remove(listener);
		}
	}

	public void removeCancelListener(CancelListener listener)
	{
		if (null == listener) return;
		synchronized (LOCK_LISTENERS)
		{
			cancelListeners.remove(listener);
		}
	}

	public void setCartStatus(long cartId, String updateTo)
	{
		if (cartId > 0L && !TextUtils.isEmpty(updateTo))
		{
			AppDatabaseHelper.getInstance(UploadService.this).updateAppStatus(null, null, cartId, updateTo);
		}
	}

	/**
	 * onAppCancel carries stop outcomes and onAppDelete carries cancel/delete outcomes; state 0
	 * means handled, 2 means flagged on the running app, 1 means invalid or drained for another
	 * id.
	 */
	public interface CancelListener
	{
		void onAppState(App app, int reason, String message);

		void onAppCancel(String appId, long cartId, int state);

		void onAppDelete(String appId, long cartId, int state);
	}

	public interface AppUploadListener
	{
		void onAppProgress(App app, int progress, String msg);

		void onAppUpdated(App app, String from);

		void onUploadStatus(App app, String line, String msg);

		void onAppDeleted(App app, String from);

		void onAssetChanged(App app, Asset asset);
	}

	public interface QueueIdleListener
	{
		void onQueueIdle();
	}

	/**
	 * Lets bound clients in the same process call the service directly.
	 */
	public class LocalBinder extends Binder
	{
		public UploadService getService()
		{
			return UploadService.this;
		}
	}

	/**
	 * After 500 ms it drops the foreground notification only if it still belongs to this cart
	 * (checked first) or this app id. A notification that a newer app has taken over in the
	 * meantime is left alone.
	 */
	public void cancelNotification(String noteId, long cartId) {
		AppConstants2.logError(TAG, "cancelNotify:" + noteId + ",cartid:" + cartId);

		// 延迟移除前台通知
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (0 < cartId && cartId == getNotifyCartId(UploadService.this))
				{
					UploadService.setNotifyAppId(UploadService.this, null);
					UploadService.setNotifyCartId(UploadService.this, 0L);
					stopForeground(true);
				}
				else if (noteId != null && noteId.equals(UploadService.getNotifyAppId(UploadService.this)))
				{
					UploadService.setNotifyAppId(UploadService.this, null);
					UploadService.setNotifyCartId(UploadService.this, 0L);
					stopForeground(true);
				}
			}
		}, 500L);
	}

	/**
	 * Like cancelCart but keeps the rows: a pending cart is set to "3008"; the current cart is
	 * queued in cancelledCartIds so the worker pauses it at its next check.
	 */
	public void stopCart(long cartId)
	{
		synchronized (LOCK_CART)
		{
			if (cartId > 0L)
			{
				synchronized (LOCK_QUEUE)
				{
					// 删除待处理
					for (Iterator<App> it = pendingApps.iterator(); it.hasNext(); )
					{
						final App next = it.next();
						if (cartId == next.getCartId())
						{
							it.remove();
							updateAppStatusRecord(next, "3008");
							notifyCancelListeners(null, cartId, 0);
							return;
						}
					}
				}
				if (currentApp != null && cartId == currentApp.getCartId())
				{
					// 当前订单 阻止继续
					cancelledCartIds.add(cartId);
					notifyCancelListeners(null, cartId, 2);
				}
				else
				{
					notifyCancelListeners(null, cartId, 0);
				}
			}
			else
			{
				notifyCancelListeners(null, cartId, 1);
			}
		}
	}

	/**
	 * Same as stopCart, keyed by app id, and it also wakes waiters on LOCK_NETWORK so a worker
	 * blocked on network sees the stop at once.
	 */
	public void stopApp(String appId)
	{
		synchronized (LOCK_CART)
		{
			if (!isEmptyId(appId))
			{
				synchronized (LOCK_QUEUE)
				{
					// 删除待处理
					for (Iterator<App> it = pendingApps.iterator(); it.hasNext(); )
					{
						final App next = it.next();
						if (appId.equals(next.getAppid()))
						{
							it.remove();
							updateAppStatusRecord(next, "3008");
							notifyCancelListeners(appId, 0L, 0);
							return;
						}
					}
				}

				if (currentApp != null && appId.equals(currentApp.getAppid()))
				{
					// 当前订单 阻止继续
					cancelledAppIds.add(appId);
					notifyCancelListeners(appId, 0L, 2);

					synchronized (LOCK_NETWORK)
					{
						LOCK_NETWORK.notifyAll();
					}
				}
				else
				{
					notifyCancelListeners(appId, 0L, 0);
				}
			}
			else
			{
				notifyCancelListeners(appId, 0L, 1);
			}
		}
	}
}
