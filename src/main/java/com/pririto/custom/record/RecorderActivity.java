/*
 * Shows a web page full screen, records the screen while the page plays, and then hands the raw
 * video to FrameCropActivity for cropping. Start-up runs in this order: the storage permission,
 * then screen-capture consent in onActivityResult, which prepares the temp and output files and
 * checks free space. It then starts and binds ScreenCaptureService, whose MediaProjection arrives
 * in onServiceConnectedInit before the page loads. Page commands pass through CmdHelper into
 * JsBridgeListener: start builds a MediaEncoder sized from the WebView, progress drives the record
 * bar through handler messages, and stop closes the encoder and opens the crop screen. Fields such
 * as recorder, hasStarted, isBlinking and isSaving carry the recording state between these
 * callbacks.
 */
package com.pririto.custom.record;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.TextEditDialog;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.common.WebViewHelper;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.User;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.record.glec.MediaEncoder;
import com.pririto.custom.record.service.ScreenCaptureService;
import com.pririto.custom.screenrecorder.RecordingSolution;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RuntimePermissions
public class RecorderActivity extends BaseActivity implements View.OnClickListener,
		ShareDialogFragment.ShareDialogListener, MessageDialogFragment.ButtonClickListener,
		TextEditDialog.TextEditListener {
	private static final boolean DEBUG_ENABLED = false;

	public static final boolean RELEASE_MODE = false;

	/**
	 * Widest recording size in pixels; a wider WebView is scaled down to this width, and
	 * finishWithCrop uses the same limit for the minimum crop rectangle.
	 */
	public static final int MAX_RECORD_WIDTH = 720;

	/**
	 * Fallback bit rate and frame rate when MediaEncoder.chooseConfig gives no solution;
	 * finishWithCrop also passes them on to FrameCropActivity.
	 */
	public static final int RECORD_BITRATE = 6_144_000;
	public static final int RECORD_FRAME_RATE = 60;
	public static final int DEFAULT_FRAME_SIZE = 1;

	protected static final String TAG47 = "RecorderActivity";

	/**
	 * What codes handled in onMessage: the blink loop, a back press the page did not consume, the
	 * music restart after resume, and the record bar tick.
	 */
	private static final int MSG_BLINK = 1;
	private static final int MSG_BACK_PRESSED = 30;
	private static final int MSG_RESUME_CHECK = 40;

	private static final int MSG_PROGRESS_TICK = 55;

	/**
	 * Bundle keys shared by launch, restoreInstanceState and onSaveInstanceState, so intent extras
	 * and saved state are read the same way.
	 */
	private static final String URL_KEY = "URL_KEY";
	private static final String EXTRA_MUSIC_URL_KEY = "EXTRA_MUSIC_URL_KEY";
	private static final String TITLE_KEY = "TITLE_KEY";
	private static final String EXTRA_TEMPLATE_NAME = "EXTRA_TEMPLATE_NAME";
	private static final String EXTRA_SAVE_NAME = "EXTRA_SAVE_NAME";
	private static final String EXTRA_PROGRESS_BG = "EXTRA_PROGRESS_BG";
	private static final String EXTRA_SHOW_WEB_BACK = "EXTRA_SHOW_WEB_BACK";
	private static final String EXTRA_REC_FRAME_SIZE = "EXTRA_REC_FRAME_SIZE";
	private static final String EXTRA_REC_QUALITY = "EXTRA_REC_QUALITY";
	private static final String EXTRA_REC_RATE = "EXTRA_REC_RATE";
	private static final String EXTRA_PHOTO_COUNT = "EXTRA_PHOTO_COUNT";
	private static final String EXTRA_IS_SET_SEND_SUCCESS = "EXTRA_IS_SET_SEND_SUCCESS";
	private static final String EXTRA_MUSIC_TYPE = "EXTRA_MUSIC_TYPE";


	private static final int REQUEST_SCREEN_CAPTURE_CODE = 200;
	private static final int REQUEST_FOCUS_CODE = 1234;
	private static final int PERMISSION_REQUEST_CODE = 1;
	private static final int SUB_ACTIVITY_REQUEST_CODE = 112;

	static boolean sAppForeground = false;
	private static final int MAX_PROGRESS_STEP = 100;
	private static File sRecordDir = null;
	private static File sTempDir = null;

	private static final int MUSIC_NAME_MAX_LENGTH = 50;

	/**
	 * Main-thread handler that delivers delayed messages to onMessage and runs the posted encoder
	 * start and stop.
	 */
	private final BaseActivity.ActivityPresenter handler = new BaseActivity.ActivityPresenter(this);

	private WebView webView;
	private ProgressBar progressBar;

	private ProgressBar recordProgressBar;

	private RelativeLayout webContainer;
	private View blinkView;
	private View watermarkView;
	private View stopView;
	private TextView tipView;

	/**
	 * tempVideoFile receives the raw encoder output; outputVideoFile is the unique name reserved
	 * in the record directory. deleteTempFiles removes both.
	 */
	private File tempVideoFile;
	private File outputVideoFile;
	private String url = "";
	private String musicUrl = null;
	private int musicType = 0;
	private String k_title = "";
	private String k_template = "";
	private String templateName2;
	private String lastAccountId = "";

	private int progressBg = 0;

	/**
	 * Set once the encoder has started; onClick uses it to choose between asking to save and
	 * simply finishing, and onPause requires it before abandoning a recording.
	 */
	private boolean hasStarted;

	/**
	 * True while the encoder runs; it keeps the blink loop going, and onPause treats it as
	 * "recording in progress".
	 */
	private boolean isBlinking;

	private MediaEncoder recorder;

	/**
	 * isRequestingUpload blocks a second request while one is in flight; uploadRetryCount caps
	 * attempts at three in uploadRecordStat.
	 */
	private boolean isRequestingUpload = false;
	private int uploadRetryCount;

	private CmdHelper cmdHelper = new CmdHelper();

	/**
	 * Full screen size and on-screen WebView bounds captured when encoding starts; finishWithCrop
	 * passes both to the crop screen.
	 */
	private Rect screenRect = null;
	private Rect webViewRect = null;

	/**
	 * When set by a start command, the page reports exact progress and the bar shows it directly;
	 * otherwise updateProgress animates the bar in steps of one.
	 */
	private boolean isRecordingFlag = false;

	/**
	 * Target and maximum of the record bar; in animated mode both are scaled by 100 so the bar
	 * moves smoothly between reported steps.
	 */
	private int progressMax;
	private int progressValue;

	/**
	 * isUploaded stops any further statistic upload once one has succeeded; isSaving stops the
	 * progress ticks after recording ends.
	 */
	private boolean isUploaded = false;
	private boolean isSaving = false;

	private MediaProjection mediaProjection;
	private MediaProjectionManager mediaProjectionManager;

	private CmdHelper.DefaultCmdListener jsCallback = new JsBridgeListener(RecorderActivity.this);

	private ScreenCaptureService.LocalBinder serviceBinder;
	private ScreenCaptureService screenCaptureService;


	private WebClientListener webClientListener = new WebClientListener(this,
			REQUEST_FOCUS_CODE, SUB_ACTIVITY_REQUEST_CODE);

	private String savedName;

	private long lastBackPressTime = 0;
	private int frameSize;
	private int recordQuality;

	private int recordRate;
	private SharedPreferences prefs;

	private AudioManager audioManager;

	private TextEditDialog saveDialogFragment;
	private String lastAccountName;

	private void startCaptureService(int resultCode, Intent data) {
		startService(ScreenCaptureService.createStartIntent(this, resultCode,
				data));
	}

	private void stopCaptureService() {
		startService(ScreenCaptureService.createStopIntent(this));
	}
	/**
	 * Keeps the local success count from being incremented twice for one recording, including
	 * across recreation through saved state.
	 */
	private boolean isSendSuccessSet = false;
	private boolean isFinishingCrop;

	private int photoCount;


	/**
	 * Continues after capture consent: starts and binds the capture service with the consent
	 * result, then loads the page, or finishes if there is no URL.
	 */
	private void onProjectionGranted(
			int resultCode, Intent data) {
		// Without MoneyFormatter.isApi21Plus() or a projection manager, no capture is possible, so
		// the screen closes.
		if (!MoneyFormatter.isApi21Plus()
				|| mediaProjectionManager == null) {
			showShortToast("录制失败!");
			finish();
			return;
		}
		startCaptureService(resultCode, data);

		bindCaptureService(serviceConnection, resultCode, data);

		if (!TextUtils.isEmpty(url)) {
			MoneyFormatter.loadUrl(webView, url);
		} else
			finish();

	}

	/**
	 * Binds once; serviceBound guards against a second bind. The bind intent is the same start
	 * intent, so the service gets the consent result either way.
	 */
	protected void bindCaptureService(ServiceConnection conn, int resultCode,
			Intent data) {
		if (null == conn)
			return;

		if (serviceBound)
			return;

		Intent bindIntent = ScreenCaptureService.createStartIntent(this,
				resultCode, data);
		try {
			serviceBound = bindService(bindIntent, conn, BIND_AUTO_CREATE);
			if (!serviceBound) {
				AppLog.error(TAG47, "bind MediaProjectionService 失败!");
			}
		} catch (Exception e) {
			AppLog.errorWithThrowable(TAG47, "bind MediaProjectionService 异常",
					e);
		}
	}


	/**
	 * Clears serviceBound before tearing down, so a repeated call returns early. It sends the stop
	 * intent, unbinds, and then stops the service, logging rather than rethrowing any failure.
	 */
	protected void unbindCaptureService(ServiceConnection conn) {
		if (null == conn)
			return;

		if (!serviceBound)
			return;

		serviceBound = false;

		try {
			stopCaptureService();

			unbindService(conn);
			stopService(ScreenCaptureService.createStopIntent(
					this));

		} catch (Exception e) {
			AppLog.errorWithThrowable(TAG47,
					"releaseMediaProjectionService异常", e);
		}
	}

	/**
	 * Drops the binder and service references after unbinding so no later code reaches a released
	 * service.
	 */
	private void releaseCaptureService() {

		unbindCaptureService(serviceConnection);

		serviceBinder = null;
		screenCaptureService = null;
	}

	/**
	 * Restarts the page's music when focus is regained and gives focus up on a permanent loss.
	 */
	private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				CmdHelper.App2Js.playMusic(webView);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				if (audioManager != null)
					audioManager.abandonAudioFocus(audioFocusChangeListener);
				break;

			}
		}
	};
	/**
	 * Delay in milliseconds between record bar ticks in animated mode, tuned by updateProgress.
	 */
	private long progressDelay = 100;

	private long lastProgressTime;

	/**
	 * Receives page commands decoded by CmdHelper and maps them onto the activity's recording
	 * steps.
	 */
	private class JsBridgeListener extends CmdHelper.DefaultCmdListener {
		public final static int CMD_START = 10;
		public final static int CMD_PROGRESS = 20;
		public final static int CMD_STOP = 30;

		private long startTime = 0;

		public JsBridgeListener(Context context) {
			super(context);
		}

		@Override
		public void doSearchMusic(String code, String title, String composer) {

			Intent intent2 = NormalActivity.createWorkIntent(RecorderActivity.this, null,
					code, title, composer);
			if (null == intent2) {
				return;
			}
			RecorderActivity.this.startActivityForResult(intent2, SUB_ACTIVITY_REQUEST_CODE);
		}

		@Override
		public void doPlayScene(int type, int index, int total, String title,
								  String composer, String trackId) {

			switch (type) {
			case JsBridgeListener.CMD_START:
				startTime = System.currentTimeMillis();

				if (!TextUtils.isEmpty(title))
					RecorderActivity.this.k_title = title;

				if (!TextUtils.isEmpty(composer))
					RecorderActivity.this.k_template = composer;

				if (!TextUtils.isEmpty(trackId)) {
					// A track that WorksItem.isQwVideo accepts switches to direct progress mode
					// and starts the encoder at once; otherwise the start waits 100 ms.
					if (WorksItem.isQwVideo(trackId)) {
						RecorderActivity.this.isRecordingFlag = true;
					}
				}

				if (MoneyFormatter.isApi21Plus()) {
					if (RecorderActivity.this.isRecordingFlag) {
						RecorderActivity.this.handler.post(RecorderActivity.this::startRecorderEncoding);
					} else {
						RecorderActivity.this.handler.postDelayed(
							RecorderActivity.this::startRecorderEncoding, 100);
					}
				}

				// The bar gets total + 1 steps, so the last reported scene does not fill it. For
				// example, total 10 with index 3 reports 3 of 11.
				RecorderActivity.this.updateProgress(1, total+1);

				break;
			case JsBridgeListener.CMD_STOP:
				// Elapsed whole seconds since the start command are sent as the recording duration
				// event.
				RecorderActivity.this.handler.post(RecorderActivity.this::stopRecordingAndSave);

				long seconds = (System.currentTimeMillis() - startTime)/1000L;
				AppConstants2.UmengEvents.onEvent(RecorderActivity.this, "recorder_duration", (int)seconds);

				break;
			case JsBridgeListener.CMD_PROGRESS:
				// Index is raised to at least 1, so an index of 0 still reports the first step.
				RecorderActivity.this.updateProgress(Math.max(1, index), total+1);

				break;

			}

		}

        @Override
		public void onBackEvent(boolean success) {
			RecorderActivity.this.handler.removeMessages(MSG_BACK_PRESSED);

			if (!success) {
				RecorderActivity.this.handler.sendEmptyMessage(MSG_BACK_PRESSED);
			}
		}


	}

	private ServiceConnection serviceConnection = new ServiceConnection() {


		@Override
		public void onBindingDied(ComponentName name) {
			ServiceConnection.super.onBindingDied(name);
		}

		@Override
		public void onNullBinding(ComponentName name) {
			ServiceConnection.super.onNullBinding(name);
		}

		// The binder is cast to the service's local binder, so this works only for an in-process
		// ScreenCaptureService.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBinder = (ScreenCaptureService.LocalBinder) service;
			screenCaptureService = serviceBinder.getService();

			onServiceConnectedInit();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			screenCaptureService = null;
			serviceBinder = null;
		}
	};

	/**
	 * Starts the recorder for a page URL; a null context or empty URL does nothing. The other
	 * arguments go into the extras that restoreInstanceState reads back.
	 */
	public static void launch(Context context, String title, String client_url, String musicUrl, int musicType, int frameSize,
							  int recordQuality, int recordRate, int photoCount) {
		if (context == null)
			return;


		if (TextUtils.isEmpty(client_url))
			return;

		Intent intent = new Intent(context, RecorderActivity.class);
		Bundle bundle = new Bundle(8);
		bundle.putString(URL_KEY, client_url);
		bundle.putString(EXTRA_MUSIC_URL_KEY, musicUrl);
		bundle.putString(TITLE_KEY, title);
		bundle.putInt(EXTRA_REC_FRAME_SIZE, frameSize);
		bundle.putInt(EXTRA_REC_QUALITY, recordQuality);
		bundle.putInt(EXTRA_REC_RATE, recordRate);
		bundle.putInt(EXTRA_PHOTO_COUNT, photoCount);
		bundle.putInt(EXTRA_MUSIC_TYPE, musicType);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Creates and starts the encoder writing to output, then switches the UI to recording. Any
	 * exception while building or starting it shows an error and closes the screen.
	 */
	private void startEncoder(MediaProjection mediaProjection,
							  int srcWidth, int srcHeight, int density, int width, int height,
							  int cropTop, int cropBottom,
							  int videoBitRate, int videoFrameRate, @NonNull String output) {
		if (mediaProjection == null) {
			showShortToast("出错了!");
			return;
		}
		if (!MoneyFormatter.isApi21Plus())
			return;

		try {
			recorder = new MediaEncoder(mediaProjection,
						srcWidth, srcHeight, density,
						width, height, cropTop, cropBottom, output)
						.setBitRate(videoBitRate)
						.setFrameRate(videoFrameRate);

			if (recorder != null) {
				recorder.start();
				hasStarted = true;
				isBlinking = true;
				if (tipView!=null) {
					tipView.setText("正在录制...");
				}
			} else {
				showShortToast("出错了!");
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();

			showShortToast("出错了!");
			finish();
		}
	}

	/**
	 * Restarts the blink loop from a single message, so repeated calls do not stack blink timers.
	 */
	private void showBlinkAndStopViews() {
		handler.removeMessages(MSG_BLINK);
		handler.sendEmptyMessage(MSG_BLINK);

		if (stopView != null)
			stopView.setVisibility(View.VISIBLE);
	}

	private void showRecordedSeconds(long seconds) {
		if (tipView == null)
			return;
		tipView.setText("已录制" + seconds + "秒...");
	}

	/**
	 * Ends the recording UI: stops the blink, hides the stop button, shows the saving text, and
	 * sets isSaving so progress ticks stop.
	 */
	private void showSavingState() {
		handler.removeMessages(MSG_BLINK);
		if (blinkView != null)
			blinkView.setVisibility(View.INVISIBLE);

		if (stopView != null)
			stopView.setVisibility(View.INVISIBLE);

		if (tipView != null)
			tipView.setText("保存中...");

		isSaving = true;
	}

	private void bindStopClick() {
		stopView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// isRapidRepeat filters quick repeated taps before any action runs.
		if (isRapidRepeat())
			return;

		int id = view.getId();
		if (id == R.id.txt_title_bar_back
				|| id == R.id.btn_web_back) {
			handleBack();
		} else if (id == R.id.recorderStopView) {
			// The stop button discards the encoder; if recording had started, the user is asked
			// whether to keep the file, otherwise the screen just closes.
			cancelRecording();
			if (hasStarted)
				finishRecording(false);
			else
				finish();
		}
	}

	private void deleteTempFiles() {
		if (tempVideoFile!=null && tempVideoFile.exists())
			tempVideoFile.delete();

		if (outputVideoFile!=null && outputVideoFile.exists())
			outputVideoFile.delete();
	}

	private void pauseWebAndRecording() {
		showSavingState();

		if (webView != null) {
			CmdHelper.App2Js.pauseMusic(webView);
			webView.onPause();
		}
	}

	/**
	 * Normal end of recording: needs both a projection and a live encoder, closes the encoder's
	 * outputs and goes straight to cropping.
	 */
	private void stopRecordingAndSave() {
		if (mediaProjection == null || recorder == null)
			return;

		if (MoneyFormatter.isApi21Plus()) {
			recorder.closeOutputs();
			isBlinking = false;
			recorder = null;
		}

		showSavingState();
		finishRecording(true);
	}

	private void handleBack() {
		// The WebView goes back only if it has history and its current URL fails
		// MoneyFormatter.isWebUrl; otherwise the activity closes.
		if (webView != null && webView.canGoBack() && !MoneyFormatter.isWebUrl(webView.getUrl())) {
			AppLog.info(TAG47, "webView goBack:" + webView.getUrl());
			webView.goBack();
		} else {
			finishToMainIfRoot();
			finish();
		}
	}

	/**
	 * Closes the encoder without going on to crop; callers decide whether to delete files or ask
	 * to save.
	 */
	private void cancelRecording() {
		if (recorder == null)
			return;

		if (MoneyFormatter.isApi21Plus()) {
			recorder.closeOutputs();
			isBlinking = false;
			AppConstants2.UmengEvents.onEvent(this, "recorder_cancel");
		}
		recorder = null;

		showSavingState();
	}

	/**
	 * Works out the capture geometry and starts the encoder. It needs the projection, the temp
	 * file and the WebView, and otherwise stops with an error toast.
	 */
	private void startRecorderEncoding() {
		if (mediaProjection == null || tempVideoFile == null) {
			showShortToast("出错了!");
			return;
		}

		if (webView == null) {
			showShortToast("出错了!");
			return;
		}

		DisplayMetrics dm = new DisplayMetrics();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);


		Display display = wm.getDefaultDisplay();

		// Real metrics include system bars; plain metrics may not. The larger value of each
		// dimension is kept as the screen size.
		display.getRealMetrics(dm);
		int wp = dm.widthPixels;
		int hp = dm.heightPixels;

		display.getMetrics(dm);
		int wp1 = dm.widthPixels;
		int hp1 = dm.heightPixels;

		if (wp1> wp ||hp1>hp) {
			wp = Math.max(wp, wp1);
			hp = Math.max(hp, hp1);
		}

		screenRect = new Rect(0, 0, wp, hp);

		int width = webView.getWidth();
		int height = webView.getHeight();

		boolean adjustSize = false;
		// A wide WebView is scaled to 720 px keeping its aspect ratio. For example, 1080 x 1920
		// becomes 720 x 1280 before alignment.
		if (width > MAX_RECORD_WIDTH) {
			height = height * MAX_RECORD_WIDTH / width;
			width = MAX_RECORD_WIDTH;
			adjustSize = true;
		}

		width = MediaEncoder.alignSize(width);
		height = MediaEncoder.alignSize(height);

		RecordingSolution s = null;
		try {
			s = MediaEncoder.chooseConfig(width, height);
		} catch (Exception e) {
			AppLog.printError(e);
		}

		// A null or failed chooseConfig falls back to the aligned size with the default bit rate
		// and frame rate.
		if (s == null) {
			s = new RecordingSolution(width, height, RECORD_BITRATE, RECORD_FRAME_RATE, 1, MediaEncoder.ENCODER_NAME, "video/avc", null);
		}

		width = s.width;
		height = s.height;

		int bitrate = s.bitRate;
		int frameRate = s.frameRate;

		int[] location = new int[2];

		int cropTop = 0, cropBottom = 0;

		webView.getLocationOnScreen(location);
		// cropTop is the WebView's top on screen, and cropBottom is the screen height left below
		// it. In scaled mode the page height is converted back to screen pixels: with a 1080 px
		// WebView and a 1280 px recording height, old = 1080 * 1280 / 720 = 1920. On a 2340 px
		// screen with top 0, cropBottom = 420.
		if (adjustSize) {
			// 按缩放后的比例换算网页在屏幕上所占的高度
			int old = webView.getWidth() * height / MAX_RECORD_WIDTH;
			cropTop = location[1];
			cropBottom = hp - old - cropTop;

		} else {
			cropTop = location[1];
			cropBottom  = hp - height - cropTop;
		}

		webViewRect = new Rect(location[0], location[1], location[0] + webView.getWidth(), location[1] + webView.getHeight());

		AppConstants2.logError(TAG47, "WebView Frame:" + webViewRect.toShortString());

		AppConstants2.logInfo(
			TAG47,
			"solution:" + "recorderWidth=" + width
					+ ", recorderHeight=" + height
					+ ", bitrate=" + bitrate
					+ ", framerate=" + frameRate
					+ ", width=" + wp
					+ ", height=" + hp
					+ ", cropTop=" + cropTop
					+ ", cropBottom=" + cropBottom);

		// The recording size goes into startEncoder's srcWidth/srcHeight slots and the full screen
		// size into its width/height slots.
		startEncoder(mediaProjection,
				width, height,
				dm.densityDpi,
				wp, hp,
				cropTop, cropBottom,
				bitrate, frameRate, tempVideoFile.getAbsolutePath());

		if (recordProgressBar != null)
			recordProgressBar.setVisibility(View.VISIBLE);

		showBlinkAndStopViews();

		// The page's music is downloaded into MusicCache while recording, using the application
		// context.
		if (!TextUtils.isEmpty(musicUrl)) {
			MusicCache.getInstance().download(musicUrl, getApplicationContext());
		}
	}

	/**
	 * Asks the system for capture consent; the answer comes back in onActivityResult under request
	 * code 1.
	 */
	private void requestScreenCapture() {
		startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
				1);
	}

	/**
	 * Stops the page and UI, records the usage statistic for non-VIP users with a real file (over
	 * 1024 bytes), then either crops straight away or asks whether to save.
	 */
	private void finishRecording(boolean success) {
		pauseWebAndRecording();

		Account u = AccountManager.getInstance().getUser();
		boolean isVip = u != null && u.isVip();
		if (!isVip) {
			if (tempVideoFile != null && tempVideoFile.exists()) {
				if (tempVideoFile.length() > 1024)
					uploadRecordStat();
			}
		}

		if (success) {

		    finishWithCrop();

		} else {
			saveDialogFragment = TextEditDialog.showTextEditDialogWithOptions(getSupportFragmentManager(), "是否保存视频文件?", getSaveName(), MUSIC_NAME_MAX_LENGTH, false, "不保存", "保存", true, false);
		}
	}

	/**
	 * isFinishingCrop is checked first so this method returns early while it is set. The activity
	 * finishes before the crop screen opens, and overridePendingTransition(0, 0) removes the
	 * animation between the two screens.
	 */
	private void finishWithCrop() {
		if (isFinishingCrop)
			return;

		if (tempVideoFile != null && tempVideoFile.exists()) {
			if (MoneyFormatter.isApi21Plus()) {
				finish();
				Rect minimumRect = new Rect(webViewRect);
				// The minimum crop keeps the WebView's aspect ratio at a width of 720. A 1080 x
				// 1920 rect at (0,0) gives right 720 and bottom 1920 * 720 / 1080 = 1280.
				if (minimumRect.width() > MAX_RECORD_WIDTH) {
					minimumRect.right = minimumRect.left + MAX_RECORD_WIDTH;
					minimumRect.bottom = minimumRect.top + webViewRect.height() * MAX_RECORD_WIDTH/webViewRect.width();
				}
				FrameCropActivity.launchWithRects(RecorderActivity.this,
						screenRect, webViewRect, minimumRect,
						tempVideoFile.getAbsolutePath(), getSaveName(), RECORD_BITRATE, RECORD_FRAME_RATE, DEFAULT_FRAME_SIZE, musicUrl);

				overridePendingTransition(0, 0);
			} else {
				AppConstants2.logWarn(TAG47, "手机系统版本过低！");
				deleteTempFiles();
				finish();
			}

		} else {
			showShortToast("出错了!");
			deleteTempFiles();
			finish();
		}
	}

	/**
	 * Runs once the service is bound: takes its MediaProjection, which startRecorderEncoding
	 * needs, then loads the page. With no projection the screen closes.
	 */
	private void onServiceConnectedInit() {
		if (screenCaptureService == null) {
			AppLog.error(TAG47, "mService 为空");
			return;
		}

		mediaProjection = screenCaptureService.getMediaProjection();

		if (mediaProjection == null) {
			AppConstants2.logWarn(TAG47, "media projection is null");
			finish();
			return;
		}

		if (!TextUtils.isEmpty(url)) {
			MoneyFormatter.loadUrl(webView, url);
		} else
			finish();
	}

	/**
	 * Counts a successful recording locally once, then reports it to the server. It skips the
	 * report if one already succeeded, if the network is down, if a request is in flight, or after
	 * three attempts.
	 */
	private void uploadRecordStat() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		if (!this.isSendSuccessSet) {
			this.isSendSuccessSet = true;
			GuideTipPrefs.incrementRecorderSuccessCount(prefs);
		}

		if (isUploaded)
			return;

		if (!BApp.isNetworkAvailable())
			return;

		try {
			if (isRequestingUpload || uploadRetryCount > 2)
				return;

			isRequestingUpload = true;
			uploadRetryCount++;

			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl("https://recorder-api.example/")
					.addConverterFactory(GsonConverterFactory.create())
					.client(OkHttpUtil.getDefaultClient())
					.build();
			AccountApi api = retrofit.create(AccountApi.class);

			api.updateScreenRecCount(DataHelper.createAccountParams())
					.enqueue(new Callback<BaseResult>() {

						private void retry() {
							uploadRecordStat();
						}

						@Override
						public void onResponse(@NonNull Call<BaseResult> call,
								@NonNull Response<BaseResult> response) {
							isRequestingUpload = false;

							try {
								BaseResult result = response.body();

								if (result != null && result.isSuccess()) {
									isUploaded = true;
									// On server success the local pending count is taken back. The
									// account's remaining count is lowered by one but kept at zero
									// or above, and then the account is refreshed.
									GuideTipPrefs.decrementRecorderSuccessCount(prefs);
									Account account = AccountManager.getInstance().getUser();
									if (account != null) {
										account.setRemainRecCount(Math.max(
												account.getRemainRecCount() - 1, 0));
									}
									AccountManager.getInstance().refresh();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(@NonNull Call<BaseResult> call,
								@NonNull Throwable t) {
							t.printStackTrace();
							isRequestingUpload = false;

							// A failed request is retried after 15 seconds; each retry counts
							// toward the three-attempt limit.
							handler.postDelayed(this::retry, 15000L);
						}
					});
		} catch (Exception e) {
			isRequestingUpload = false;
			e.printStackTrace();
		}
	}

	/**
	 * An empty title, or the page's default title, becomes the default album name, prefixed with
	 * the composer and a full-width colon when there is one. For example, composer X gives
	 * X：留影音乐相册. The result is cut to 50 characters, and an empty result falls back to the default.
	 */
	public static String buildMusicAlbumName(String title, String composer) {
		final String defaultName = "留影音乐相册";
		String result;
		if (TextUtils.isEmpty(title) || "我的音乐相册".equals(title)) {
			result = TextUtils.isEmpty(composer) ? defaultName : composer + "：" + defaultName;
			result = TextEditDialog.truncateFileName(result, MUSIC_NAME_MAX_LENGTH);
		} else {
			result = TextEditDialog.truncateFileName(title, MUSIC_NAME_MAX_LENGTH);
		}
		return !TextUtils.isEmpty(result) ? result : defaultName;
	}

	/**
	 * Builds the default name only once; a name typed in the save dialog replaces it.
	 */
	private String getSaveName() {
		if (TextUtils.isEmpty(savedName)) {
			savedName = buildMusicAlbumName(k_title, k_template);
		}
		return savedName;
	}

	private void initWebSettings() {
		WebViewHelper.initWebViewSetting(webView, webClientListener);
	}

	/**
	 * Volume keys act on the music stream, and the page's music takes the audio focus
	 * (audioFocusChangeListener resumes it when the focus comes back).
	 */
	private void applySettingsAndInit() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (audioManager != null)
			audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * The WebView is built on the application context and inserted at index 0 to fill the
	 * container under the recording overlays. VIP users get no watermark.
	 */
	private void initViews() {
		webContainer = (RelativeLayout) findViewById(R.id.web_container);
		webView = new WebView(getApplicationContext());

		webContainer.addView(webView,0, new RelativeLayout.LayoutParams(-1,-1));

		recordProgressBar = (ProgressBar) findViewById(R.id.record_progress);

		blinkView = findViewById(R.id.recorderBlinkView);
		tipView = (TextView) findViewById(R.id.recordingTipView);
		stopView = findViewById(R.id.recorderStopView);
		watermarkView = findViewById(R.id.watermarkView);
		if (watermarkView != null && AccountManager.getInstance().isVip())
			watermarkView.setVisibility(View.GONE);

	}

	/**
	 * Reads the same keys from either launch extras or saved state. Keys missing from the launch
	 * extras come back as null, 0 or false.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			return;

		String client_url = savedInstanceState.getString(URL_KEY);
		url = client_url;
		k_title = savedInstanceState.getString(TITLE_KEY);
		k_template = savedInstanceState.getString(EXTRA_TEMPLATE_NAME);
		savedName = savedInstanceState.getString(EXTRA_SAVE_NAME);

		musicUrl = savedInstanceState.getString(EXTRA_MUSIC_URL_KEY);
		musicType = savedInstanceState.getInt(EXTRA_MUSIC_TYPE);
		progressBg = savedInstanceState.getInt(EXTRA_PROGRESS_BG, 0);

		frameSize = savedInstanceState.getInt(EXTRA_REC_FRAME_SIZE);
		recordQuality = savedInstanceState.getInt(EXTRA_REC_QUALITY);
		recordRate = savedInstanceState.getInt(EXTRA_REC_RATE);
		photoCount = savedInstanceState.getInt(EXTRA_PHOTO_COUNT);

		isSendSuccessSet = savedInstanceState.getBoolean(EXTRA_IS_SET_SEND_SUCCESS);
	}

	@Override
    public void setupStatusBar() {
        hideStatusBar();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
            // The first creation reads the launch extras, and recreation reads the saved state; an
            // empty URL ends the screen at once.
            restoreInstanceState(savedInstanceState == null ? getIntent()
					.getExtras() : savedInstanceState);

		if (TextUtils.isEmpty(url)) {
			showShortToast("数据错误!");
			finish();
			return;
		}

			cmdHelper.setListener(jsCallback);

			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			lastAccountId = Account.getCurrentUserId();
			lastAccountName = Account.getCurrentOpenid();

			jsCallback.setPrefs(prefs);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            setContentView(R.layout.activity_recorder);
            // Keeps the screen on so the display does not sleep during capture.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initViews();
            initWebSettings();
            bindStopClick();

		jsCallback.setWebView(webView);
            applySettingsAndInit();

		if (MoneyFormatter.isApi21Plus())
			mediaProjectionManager = (MediaProjectionManager) getApplicationContext()
					.getSystemService(
							android.content.Context.MEDIA_PROJECTION_SERVICE);

		// Everything after this waits for the storage permission and then capture consent.
		requestStoragePermission();

	}

    /**
     * onGranted goes straight to capture; onConfirm goes through the generated dispatcher so the
     * rationale and denial handlers can run. onCancel leaves the screen waiting.
     */
    private void requestStoragePermission() {
		requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE},
				"需要申请读写相册权限以便您能够保存录制的视频文件。",
				new BaseActivity.PermissionCallback() {
					@Override
					public void onGranted() {
						RecorderActivity.this.startScreenCapture();
					}

					@Override
					public void onConfirm() {
						RecorderActivityPermissionsDispatcher.startScreenCaptureWithPermissionCheck(RecorderActivity.this);
					}

					@Override
					public void onCancel() {
					}
				});
    }

	/**
	 * Closes an encoder that is still open before the capture service and WebView are released.
	 */
	@Override
	protected void onDestroy() {
		if (recorder != null && MoneyFormatter.isApi21Plus()) {
			recorder.closeOutputs();
			isBlinking = false;
			recorder = null;
		}

		releaseCaptureService();

		WebViewHelper.destroyWebView(webView, webContainer);
		webView = null;

		super.onDestroy();

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Two back presses within 1600 ms (nanoTime converted to milliseconds) cancel the
			// recording, delete its files, and let the default back handling close the screen; a
			// single press only shows a hint and is consumed.
			long clickTime = System.nanoTime();
			long nms = (clickTime - lastBackPressTime) / 1000000;
			if (nms < 1600) {

				cancelRecording();
				deleteTempFiles();

				return super.onKeyUp(keyCode, event);
			} else {
				lastBackPressTime = clickTime;
				showTopToast("再按一次取消录制");
				return true;
			}
		// Volume keys always change the music stream, with a feedback sound, and are consumed.
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onIdle() {
		if (!MoneyFormatter.isApi21Plus()) {
			if (!TextUtils.isEmpty(url)) {
				MoneyFormatter.loadUrl(webView, url);

			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards results so the generated dispatcher can call startScreenCapture or the denial
		// handlers.
		RecorderActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/**
	 * Reached only with storage permission granted; it then asks for capture consent.
	 */
	@NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void startScreenCapture() {

		if (!MoneyFormatter.isApi21Plus()) {
			return;
		}

		requestScreenCapture();

	}

	@OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void showStorageRationale(final PermissionRequest request) {
		new AlertDialog.Builder(this)
				.setMessage("保存文件需要读写存储卡权限")
				.setPositiveButton("开始授权", (dialog, i) -> confirmPermissionDialog(request, dialog, i))
				.setNegativeButton("取消", (dialog, i) -> cancelPermissionDialog(request, dialog, i))
				.show();
	}

	private static void cancelPermissionDialog(PermissionRequest request, DialogInterface d, int i) {
		request.cancel();
	}

	private static void confirmPermissionDialog(PermissionRequest request, DialogInterface d, int i) {
		request.proceed();
	}

	@OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void showSettingsRationale() {
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(
						"在设置-应用-"
								+ "留影" + "-权限中开启此权限，以正常使用所有功能,是否现在去设置？")
				.setPositiveButton("去设置", (d, i) -> openAppSettings(d, i))
				.setNegativeButton("取消", (d, i) -> cancelSettingsDialog(d, i))
				.show();
	}

	private static void cancelSettingsDialog(DialogInterface d, int i) {
		d.cancel();
	}

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void onStorageDenied() {
		showLongToast("授权被拒绝，无法保存保存录制的视频文件!");
    }

    private void openAppSettings(DialogInterface dialog, int which) {
		dialog.cancel();
		MoneyFormatter.openAppSettings(this);
    }

    @Override
	public void onShareError(SHARE_MEDIA media) {
		prefs.edit().putLong("get_active_lasttime", 0).apply();
	}

    @Override
	public void onShareCancel(SHARE_MEDIA media) {
		prefs.edit().putLong("get_active_lasttime", 0).apply();
	}

    @Override
	public void onShareSuccess(SHARE_MEDIA media) {
		prefs.edit().putLong("get_active_lasttime", 0).apply();
		showShortToast("分享成功");
	}

	@Override
	public void onMessage(Message message) {
		if (message == null)
			return;
		switch (message.what) {
		// Restarts the page's music 200 ms after resume; onPause removes this message so it cannot
		// fire after leaving.
		case MSG_RESUME_CHECK:
			CmdHelper.App2Js.playMusic(webView);
			break;
		// Blink cycle: visible for 600 ms, then invisible for 300 ms, repeating while isBlinking
		// is true. Once it turns false, the view is hidden and the loop stops.
		case MSG_BLINK:
			if (blinkView!=null) {
				if (!isBlinking) {
					blinkView.setVisibility(View.INVISIBLE);
				} else {

					if (blinkView.getVisibility() != View.VISIBLE) {
						blinkView.setVisibility(View.VISIBLE);
						handler.sendEmptyMessageDelayed(MSG_BLINK, 600);
					} else {
						blinkView.setVisibility(View.INVISIBLE);
						handler.sendEmptyMessageDelayed(MSG_BLINK, 300);
					}
				}
			}

			break;
		case MSG_BACK_PRESSED:
			handleBack();

			break;

		// Advances the bar one unit per tick and reschedules only while it is behind
		// progressValue, so ticks stop once the target is reached or saving begins. When the bar
		// reaches its maximum, the delay resets to 100 ms.
		case MSG_PROGRESS_TICK:
			if (recordProgressBar == null)
				return;

			if (isSaving)
				return;

			int progress = recordProgressBar.getProgress();
			if (progress < progressValue) {
				recordProgressBar.setProgress(progress + 1);
				lastProgressTime = System.currentTimeMillis();

				scheduleProgressTick();
			}

			if (recordProgressBar.getProgress()>=progressMax) {
				progressDelay = 100;
			}

			break;

		}

	}

	/**
	 * Saves the same keys restoreInstanceState reads, so a recreated activity has its URL, names
	 * and recording settings back.
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		outState.putString(URL_KEY, url);
		outState.putString(TITLE_KEY, k_title);
		outState.putString(EXTRA_TEMPLATE_NAME, k_template);
		outState.putString(EXTRA_SAVE_NAME, savedName);

		outState.putString(EXTRA_MUSIC_URL_KEY, musicUrl);
		outState.putInt(EXTRA_PROGRESS_BG, progressBg);
		outState.putInt(EXTRA_REC_FRAME_SIZE, frameSize);
		outState.putInt(EXTRA_REC_QUALITY, recordQuality);
		outState.putInt(EXTRA_REC_RATE, recordRate);
		outState.putInt(EXTRA_PHOTO_COUNT, photoCount);
		outState.putBoolean(EXTRA_IS_SET_SEND_SUCCESS, isSendSuccessSet);

		outState.putInt(EXTRA_MUSIC_TYPE, musicType);


		super.onSaveInstanceState(outState);
	}

    @Override
	protected boolean allowWelcomeOnResume() {
		return false;
	}

	/**
	 * Leaving the screen during active recording discards it: the encoder is closed, files are
	 * deleted and the activity finishes, since a paused page cannot be captured.
	 */
	@Override
	protected void onPause() {
		handler.removeMessages(MSG_RESUME_CHECK);
		CmdHelper.App2Js.pauseMusic(webView);

		if (webView != null) {
			webView.onPause();
		}
		final boolean isMyFinishing = isFinishing();

		if (recorder!=null && MoneyFormatter.isApi21Plus() && hasStarted && isBlinking) {
			recorder.closeOutputs();
			recorder = null;
			isBlinking = false;
			deleteTempFiles();

			if (!isMyFinishing)
				finish();
		}

		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (webView != null) {
			webView.onResume();
		}

		// Music is restarted after a short delay rather than right away; the account id and openid
		// are refreshed for onUserChanged to compare against.
		handler.sendEmptyMessageDelayed(MSG_RESUME_CHECK, 200);

		lastAccountId = Account.getCurrentUserId();
		lastAccountName = Account.getCurrentOpenid();
	}

	/**
	 * Updates the record bar; total 0 or no encoder hides it. In direct mode the bar shows v of
	 * total, with v capped at total.
	 */
	public void updateProgress(int v, int total) {
		if (recordProgressBar == null)
			return;
		if (total == 0 || recorder == null) {
			recordProgressBar.setVisibility(View.INVISIBLE);
			return;
		}
		if (isRecordingFlag) {
			progressMax = total;
			if (v < total) {
				progressValue = v;
			} else {
				progressValue = total;
			}
			recordProgressBar.setVisibility(View.VISIBLE);
			recordProgressBar.setMax(progressMax);
			recordProgressBar.setProgress(progressValue);
		} else {
			// 根据进度条实际推进情况调整每步的间隔时间
			if (v < total) {
				// The elapsed time is divided into seconds and adjusted only while under 20000. A
				// bar still behind its target gets 20 percent shorter ticks, otherwise 20 percent
				// longer ones. The long compound assignment truncates: 100 becomes 80, then 64,
				// then 51.
				long spentTime = System.currentTimeMillis() - lastProgressTime;
				spentTime /= 1000;

				if (spentTime < 20000) {
					if (recordProgressBar.getProgress() < progressValue ) {
						progressDelay *= 0.8;

					} else {
						progressDelay *= 1.2;
					}
				}

			} else {
				// On the final step the animation must finish within about 2 seconds: with 400
				// units left and a 100 ms delay (40000 ms total), the delay drops to 2000 / 400 =
				// 5 ms.
				int remaining = progressMax - recordProgressBar.getProgress();
				if (remaining * progressDelay > 2000) {
					progressDelay = 2000 / remaining;
				}

			}

			// Values are scaled by 100 so each reported step becomes 100 animated units; for
			// example, step 3 of 11 targets 300 of 1100.
			progressMax = total * 100;
			progressValue = v * 100;
			recordProgressBar.setVisibility(View.VISIBLE);
			recordProgressBar.setMax(progressMax);

			scheduleProgressTick();
		}
	}

	private void scheduleProgressTick() {
		handler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, progressDelay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the capture-consent answer; any refusal closes the screen.
		if (1 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {

				String rootPath = getTempDir(this);
				String outputPath = getRecordDir();
				if (rootPath != null && outputPath!=null) {
					// The temp directory is wiped and recreated, so leftovers from earlier
					// recordings are removed before a new one.
					FileUtils.deleteRecursively(new File(rootPath));
					new File(rootPath).mkdirs();
				} else {
					showLongToast("无法保存视频文件!");
					finish();
					return;
				}

				// Free space is the smaller of the temp and output locations, in MB. More than 100
				// MB is required, or more than 200 MB when photoCount is over 50.
				long s2 = Math.min(MoneyFormatter.getAvailableBytes(rootPath), MoneyFormatter.getAvailableBytes(outputPath)) / 1024 / 1024;

				AppConstants2.logError(TAG47, "可用空间:" + s2 + "M");
				if ((photoCount > 50 ? s2 > 200 : s2 > 100)) {

					String filename = new SimpleDateFormat("yyyyMMddHHmmss",
							Locale.US).format(new Date());
					String tempVideoFileString = rootPath + File.separator
							+ "tempVideo";
					tempVideoFile = new File(tempVideoFileString);

					outputVideoFile = new File(outputPath, filename + ".mp4");
					int i = 0;

					// Keeps the timestamp name unique: name.mp4, then name.0.mp4, name.1.mp4 and
					// so on until no such file exists.
					while (outputVideoFile.exists()) {
						outputVideoFile = new File(outputPath, filename + "."+i+".mp4");
						i++;
					}

					onProjectionGranted(
							resultCode, data);

					return;
				} else {
					showLongToast("存储空间不足!");
					finish();
					return;
				}
			} else {
				AppLog.warn(TAG47, "用户禁止录制屏幕！");
				finish();
                return;
			}

		}

		// Other results, such as file chooser and sub-screen results, go to the web client
		// listener first.
		if (webClientListener != null
				&& webClientListener.handleActivityResult(requestCode,
						resultCode, data, webView))
			return;

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserChanged(User changedUser) {
		AppConstants2.logError(TAG47, "onUserChanged");
		String currentId = Account.getCurrentUserId();

		// The page gets fresh user info when an id appears where there was none, or when a known
		// id changes; two empty ids send nothing.
		if (TextUtils.isEmpty(lastAccountId) && !TextUtils.isEmpty(currentId)) {
			CmdHelper.App2Js.sendUserInfo(webView, null);
		} else if (!TextUtils.isEmpty(lastAccountId) && !lastAccountId.equals(currentId)) {
			CmdHelper.App2Js.sendUserInfo(webView, null);
		}
		lastAccountId = currentId;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCancelClick(String message, String id) {
		deleteTempFiles();
		finish();
	}

	/**
	 * Confirming in the message dialog goes on to cropping, while cancelling deletes the recording
	 * and closes.
	 */
	@Override
	public void onOkClick(String message, String id) {
		finishWithCrop();
	}

	@Override
	public void onConfirm(String text) {
		if (TextUtils.isEmpty(text)) {
			showShortToast("文件名不能为空");
		} else {
			savedName = text;
			if (saveDialogFragment != null) {
				if (saveDialogFragment.isVisible()) {
					saveDialogFragment.dismissAllowingStateLoss();
					saveDialogFragment = null;
				}
			}
			finishWithCrop();
		}
	}

	@Override
	public void onCancel() {
		if (saveDialogFragment != null) {
			if (saveDialogFragment.isVisible()) {
				saveDialogFragment.dismissAllowingStateLoss();
				saveDialogFragment = null;
			}
		}
		deleteTempFiles();
		finish();
	}

	@Override
	public void onDismissRequested() {
	}

    /**
     * Picks the record folder once and caches it: DCIM first, then Movies, then a "liuying" folder
     * on external storage or in app files. The "留影视频" subfolder is created again if it has gone.
     */
    public static String getRecordDir() {
		if (sRecordDir == null) {
			// 可以外部访问
			File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if (root!=null) {
				if (!root.exists())
					root.mkdirs();
			}

			if (null == root || !root.exists()) {
				root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
				if (root!=null) {
					if (!root.exists())
						root.mkdirs();
				}
				if (null == root || !root.exists()) {
					if (MoneyFormatter.isExternalStorageMounted())
						root = new File(BApp.getExternalStorageDir(), "liuying");
					else {
						BApp app = BApp.getInstance();
						if (app != null)
							root = new File(BApp.getFilesDirOrFallback(app), "liuying");
					}
					if (null != root) {
						if (!root.exists())
							root.mkdirs();
					}
				}

			}
			sRecordDir = new File(root, "留影视频");
		}

		if (!sRecordDir.exists())
			sRecordDir.mkdirs();

		return sRecordDir.getAbsolutePath();

	}

	/**
	 * Only builds the path and does not create the folder.
	 */
	public static File getVideoDir() {
		File root = BApp.getExternalStorageDir();

		File videoRoot = new File(root, "liuying"
				+ File.separator + "liuying_video");
		return videoRoot;
	}

	/**
	 * Uses the external cache, falling back to the internal cache; returns null if neither exists,
	 * which makes onActivityResult refuse to record.
	 */
	public static String getTempDir(@NonNull Context context) {
		if (sTempDir==null) {
			File cacheDir = BApp.getExternalCacheOrDefault(context);
			if (cacheDir == null) {
				cacheDir = context.getCacheDir();
			}
			if (cacheDir == null) {
				return null;
			}

			File root = new File(cacheDir, ".video.temp");
			sTempDir = root;
		}

		if (!sTempDir.exists())
			sTempDir.mkdirs();

		return sTempDir.getAbsolutePath();
	}

	/**
	 * Web client callbacks for the recorded page, including file chooser results under the request
	 * codes given to the constructor.
	 */
	private class WebClientListener extends WebViewHelper.FileChooserHost {
		private boolean needClearHistory = false;

		public WebClientListener(Activity a, int requestCode,
				int subActivityRequestCode) {
			super(a, requestCode, subActivityRequestCode);

		}

		/**
		 * The page-load progress bar is hidden at 100 and shown below it.
		 */
		@Override
		public void onProgress(WebView view, int newProgress) {
			if (RecorderActivity.this.progressBar == null)
				return;

			if (newProgress >= 100) {
				RecorderActivity.this.progressBar.setProgress(newProgress);
				RecorderActivity.this.progressBar.setVisibility(View.INVISIBLE);
			} else {
				RecorderActivity.this.progressBar.setVisibility(View.VISIBLE);
				RecorderActivity.this.progressBar.setProgress(newProgress);

			}

		}

		@Override
		public void onPageStarted(WebView view, String url) {
		}

		@Override
		public boolean shouldShowError(String description) {
			if ("404 - 找不到文件或目录。".equals(description)
					|| "无法找到资源。".equals(description)) {
				needClearHistory = true;
				return true;
			}

			if (TextUtils.isEmpty(description))
				return false;

			if (description.contains("xmsign")) {
				description = MoneyFormatter.removeSign(description);
			}

			return description.equals(RecorderActivity.this.url);
		}

		@Override
		public boolean shouldOverrideUrl(final WebView view, final String url) {
			if (url == null)
				return true;

			AppLog.debug(TAG47, "OverrideUrl:"+url);

			// 非 http(s) 链接或特殊页面交给主线程处理
			if ((!url.startsWith("http://") && !url.startsWith("https://"))
					|| MoneyFormatter.isWebUrl(url)) {
				RecorderActivity.this.handler.post(() -> handleLink(url, view));
				return true;
			}

			if (!url.contains("://downmobile.zaltatro.com")
					&& !url.contains("://downmobiles.zaltatro.com")) {
				return false;
			}

			MoneyFormatter.openExternal(view.getContext(), url);
			return true;

		}

		private void handleLink(String url, WebView view) {

			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (MoneyFormatter.isExternalLink(url)) {
					WebViewActivity.openDetail(RecorderActivity.this, url);
				} else {
					MoneyFormatter.loadUrl(view, url);
				}

			} else if (!url.startsWith("kdcy-js-call://")) {
				MoneyFormatter.openExternal(RecorderActivity.this, url);
			}
		}

		@Override
		public void onUpdateHistory(WebView view, String url, boolean isReload) {

			if (needClearHistory) {
				needClearHistory = false;
				if (RecorderActivity.this.webView != null)
					RecorderActivity.this.webView.clearHistory();
			}

		}

		@Override
		public void onJsFun(String fun, String value) {
			if (TextUtils.isEmpty(fun))
				return;
			if (fun.equalsIgnoreCase("show")) {
				if (RecorderActivity.this.webView != null && !TextUtils.isEmpty(value)) {
					MoneyFormatter.loadUrl(RecorderActivity.this.webView, value);
				}
			} else if (fun.equalsIgnoreCase("music")) {
				CmdHelper.App2Js.playMusic(RecorderActivity.this.webView);
			}

		}

		@Override
		public void onJsCommand(String url) {

			if (RecorderActivity.this.cmdHelper != null)
				RecorderActivity.this.cmdHelper.doCmdList(url);
		}

		@Override
		public void onErrorReload() {
			if (TextUtils.isEmpty(RecorderActivity.this.url))
				return;

			if (RecorderActivity.this.webView != null) {
				needClearHistory = true;
				MoneyFormatter.loadUrl(RecorderActivity.this.webView, RecorderActivity.this.url);
			}
		}

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			RecorderActivity.this.startActivity(intent);
		}
	}
}
