/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the APK into
 * the external cache directory with an MD5 check, and starts the system installer. checkUpdate or
 * showUpdate hands the version record through a WeakHandler to onMessage, which runs on the
 * handler's thread and drives every dialog. The download runs on its own worker thread and reports
 * back only by posting message codes to the same handler. The two sides share fields: contextRef,
 * updateInfo, downloadUrl and md5, the progress strings, apkPath, and the busy, cancelled and
 * forceUpdate flags. An UpdateChoiceListener is told whether the user chose to wait or must exit.
 */
package com.pririto.custom.define;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.MessageReceiver;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.Md5Utils;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.ProgressDialog2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the MessageReceiver of its WeakHandlers, so onMessage is the one place where message
 * codes turn into UI actions; one shared instance is kept in the static field.
 */
public class UpdateManager implements MessageReceiver {
	private static final String TAG = "o0";
	/**
	 * Codes 1 to 3 belong to the version check and codes 10 to 15 to the confirm and download
	 * steps; every code is handled in onMessage.
	 */
	private static final int MSG_CHECK_START = 1;

	private static final int MSG_UPDATE_INFO = 2;

	private static final int MSG_CHECK_FAILED = 3;

	private static final int MSG_SD_ERROR = 10;
	private static final int MSG_PROGRESS = 11;
	private static final int MSG_INSTALL = 12;
	private static final int MSG_DOWNLOAD_FAILED = 13;
	private static final int MSG_URL_ERROR = 14;
	private static final int MSG_BROWSER_ERROR = 15;

	/**
	 * Status values passed to showResultDialog to choose which message it shows.
	 */
	private static final int RESULT_LATEST = 0;

	private static final int RESULT_FAILED = 1;
	/**
	 * Download files are named prefix-version plus .apk or .tmp; deleteOldFiles removes every file
	 * that has this prefix and either suffix.
	 */
	private final String FILE_PREFIX = "liuying";

	private final String APK_SUFFIX = ".apk";
	private final String TMP_SUFFIX = ".tmp";

	/**
	 * Held weakly so the manager does not keep a Context alive; every method reads it again and
	 * stops when it is null or cleared.
	 */
	private WeakReference<Context> contextRef;

	private ProgressDialog2 downloadDialog;

	private ProgressDialog checkDialog;
	private Dialog resultDialog;

	/**
	 * Written by the download thread just before it posts MSG_PROGRESS, then read in onMessage to
	 * refresh the download dialog.
	 */
	private String downloadedSize;
	private String totalSize;
	private int progress;

	private String title = "";

	/**
	 * When true, a checking dialog and the latest-version or failure dialogs are shown; when
	 * false, nothing appears unless a newer version exists.
	 */
	private boolean silent;

	/**
	 * Set by MSG_CHECK_START and cleared when the flow ends through a dialog choice, an error or
	 * an install; exposed through isBusy.
	 */
	private boolean busy;

	/**
	 * Only set to true, in MSG_UPDATE_INFO; it makes both dialogs non-cancelable and turns the
	 * listener callback into onExit.
	 */
	private boolean forceUpdate;
	private boolean released;

	/**
	 * Polled by the download loop; set by both cancel paths and cleared by getInstance.
	 */
	private boolean cancelled;

	/**
	 * Installed version code, compared with the record's version and minimum version.
	 */
	private int versionCode;
	/**
	 * 判断是否有新版本的回调
	 */
	public interface CheckCallback {
		/**
		 * 检测成功
		 */
		void onSuccess();

		/**
		 * 检测失败
		 */
		void onFail();
	}

	/**
	 * Last record received; the download thread reads its version and MD5 to name and check the
	 * files.
	 */
	private Update updateInfo;

	/**
	 * Browser page opened when the record has no download URL or MD5.
	 */
	private String jumpUrl = "";
	private String downloadUrl = "";
	private String md5;

	private Thread workThread;

	/**
	 * Set on the download thread from the external cache directory; installApk later reads
	 * apkPath.
	 */
	private String cacheDirPath = "";

	private String apkPath = "";
	private String tmpPath = "";
	/**
	 * 更新流程结束时的监听
	 */
	public interface UpdateChoiceListener {
		/**
		 * 强制更新时回调
		 */
		void onExit();

		/**
		 * 普通更新时回调，稍后提醒
		 */
		void onLater();
	}

	private UpdateChoiceListener listener;

	private static UpdateManager instance;

	public UpdateManager() {}

	/**
	 * Used by the download thread and the confirm listener; checkUpdate and showUpdate build their
	 * own WeakHandler, which delivers to the same onMessage.
	 */
	private Handler handler = new WeakHandler(this);

	/**
	 * Clears cancelled on each call so an earlier cancelled download does not stop the next one.
	 */
	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		instance.cancelled = false;
		return instance;
	}

	/**
	 * Drops the shared instance and the context; code still holding this object sees released set,
	 * so the update and download dialogs are not shown.
	 */
	public void release() {
		released = true;
		contextRef = null;
		listener = null;
		instance = null;
	}

	/**
	 * Clears the released guard on this object only; the static instance stays null, so
	 * getInstance will build a new one.
	 */
	public void enable() {
		released = false;
	}

	public void setUpdateChoiceListener(UpdateChoiceListener listener) {
		this.listener = listener;
	}

	/**
	 * MSG_CHECK_START is posted before the request so busy and the checking dialog are in place
	 * before any reply; the reply becomes MSG_UPDATE_INFO or MSG_CHECK_FAILED.
	 */
	public void checkUpdate(Context context, boolean silent, CheckCallback callback) {

		// A null context returns without calling the callback.
		if (null == context) {
			return;
		}
		this.contextRef = new WeakReference<Context>(context);
		this.silent = silent;
		loadVersionCode();
		final WeakHandler resultHandler = new WeakHandler(this);
		resultHandler.sendEmptyMessage(MSG_CHECK_START);

		Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.app-server.example/")
				.addConverterFactory(GsonConverterFactory.create()).client(OkHttpUtil.getActiveClient()).build();
		MainApiService apiService = retrofit.create(MainApiService.class);
		apiService.getAppVersion(DataHelper.createAccountParams()).enqueue(new Callback<ResultData<Update>>() {
			@Override
			public void onResponse(@NonNull Call<ResultData<Update>> call,
					@NonNull Response<ResultData<Update>> response) {
				try {
					ResultData<Update> rd = response.body();
					// A reply counts only if the body parsed, isSuccess is true and data is
					// present; onSuccess means a record arrived, not that it is newer.
					if (rd != null && rd.isSuccess() && rd.data != null) {
						Update data = rd.data;
						Message msg = Message.obtain(resultHandler, MSG_UPDATE_INFO, data);
						msg.sendToTarget();

						// 成功之后才回调
						if (callback != null) callback.onSuccess();
					} else {
						resultHandler.sendEmptyMessage(MSG_CHECK_FAILED);

						if (callback != null) callback.onFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultHandler.sendEmptyMessage(MSG_CHECK_FAILED);

					if (callback != null) callback.onFail();
				}
			}

			@Override
			public void onFailure(@NonNull Call<ResultData<Update>> call, @NonNull Throwable t) {
				t.printStackTrace();
				resultHandler.sendEmptyMessage(MSG_CHECK_FAILED);

				if (callback != null) callback.onFail();
			}
		});
	}

	/**
	 * The context is only checked; the code itself comes from BApp.
	 */
	private void loadVersionCode() {
		if (null == this.contextRef) {
			return;
		}
		Context context = this.contextRef.get();
		if (null == context) {
			return;
		}
		this.versionCode = BApp.getAppVersionCode();
	}

	private void startDownloadThread() {
		Runnable task = new Runnable() {
			private void callShowUpdate() {
				showUpdateDialog();
			}
			@Override
			public void run() {
				// A record without an Android URL or MD5, or a missing context, ends as a download
				// failure.
				if (null == contextRef || null == updateInfo || TextUtils.isEmpty(updateInfo.getAndroidUrl()) || TextUtils.isEmpty(updateInfo.getAndroidMd5())) {
					handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
					return;
				}

				Context context = contextRef.get();
				if (null == context) {
					handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
					return;
				}
				try {
					// For example, record version 25 gives prefix-25.apk and prefix-25.tmp inside
					// an Update folder under the external cache directory.
					String fileName = FILE_PREFIX + "-" + updateInfo.getAndroidVersion() + APK_SUFFIX;
					String tmpName = FILE_PREFIX + "-" + updateInfo.getAndroidVersion() + TMP_SUFFIX;

					// getExternalCacheDir returns null when shared storage is unavailable, which
					// is reported as MSG_SD_ERROR.
					File cacheFile = getCacheDir(context);
					if (null == cacheFile) {
						handler.sendEmptyMessage(MSG_SD_ERROR);

						return;
					}

					cacheDirPath = cacheFile.getPath();

					cacheDirPath += File.separator + "Update" + File.separator;

                    File dir = new File(cacheDirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

					apkPath = cacheDirPath + fileName;

					tmpPath = cacheDirPath + tmpName;

					// A finished APK whose MD5 matches the record, compared case-insensitively, is
					// installed without downloading; one that does not match is deleted.
					File apkfile = new File(apkPath);
					if (apkfile.exists()) {
						String md5 = Md5Utils.fileMd5(apkfile);
						FeatureConfig.logError(TAG, "md5=" + updateInfo.getAndroidMd5() + ", file=" + md5);
						if (null != md5 && md5.equalsIgnoreCase(updateInfo.getAndroidMd5())) {
							// 已下载MD5校验过的安装包
							dismissCheckDialog();

							// For a forced update, showUpdateDialog is posted to the handler so
							// the prompt is shown again next to the installer.
							if (forceUpdate) {
								handler.post(() -> callShowUpdate());
							}

							installApk();
							return;
						} else {
							// 安装包将MD5验证不通过，删除
							apkfile.delete();
						}
					}

					// A temp file that already matches the MD5 is renamed and installed; any other
					// temp file is deleted and the download starts over from byte zero.
					File tmpfile = new File(tmpPath);
					if (tmpfile.exists()) {
						String md5 = Md5Utils.fileMd5(tmpfile);
						FeatureConfig.logError(TAG, "md5=" + updateInfo.getAndroidMd5() + ", file=" + md5);
						if (null != md5 && md5.equalsIgnoreCase(updateInfo.getAndroidMd5())) {
							if (tmpfile.renameTo(apkfile)) {
								handler.sendEmptyMessage(MSG_INSTALL);
								return;
							}
						}
						tmpfile.delete();
					}

					// delete old file
					deleteOldFiles(cacheDirPath);

					// 下载数据
					OutputStream output = new BufferedOutputStream(new FileOutputStream(tmpfile));
					// The download uses the downloadUrl field set in MSG_UPDATE_INFO, while the
					// checks above read updateInfo.
					URL url = new URL(downloadUrl);
					URLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream input = new BufferedInputStream(conn.getInputStream());
					int count = 0;
					int hasRead = 0;
					DecimalFormat df2 = new java.text.DecimalFormat("0.00");
					float apkTotalLen = length;
					// For example, a length of 5,242,880 bytes gives "5.00MB".
					totalSize = df2.format(apkTotalLen / (float) 1024 / (float) 1024) + "MB";
					byte[] buffer = new byte[1024];
					// Reads 1 KB chunks and posts MSG_PROGRESS after each read; with 2,621,440 of
					// 5,242,880 bytes read, progress is 50. The loop ends when read returns no
					// bytes or cancelled becomes true.
					do {
						count = input.read(buffer);
						hasRead += count;
						downloadedSize = df2.format(hasRead / (float) 1024 / (float) 1024) + "MB";
						progress = (int) (hasRead / apkTotalLen * 100);
						handler.sendEmptyMessage(MSG_PROGRESS);
						if (count > 0) {
							output.write(buffer, 0, count);
						} else {
							break;
						}
					} while (!cancelled);
					output.flush();
					try {
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only a download that was not cancelled is renamed to .apk and checked again;
					// a mismatch deletes the APK and reports failure.
					if (!cancelled) {
						// 下载正常完成
						boolean flag = tmpfile.exists() && tmpfile.renameTo(apkfile);
						if (flag) {
                            String md5 = null;
                            md5 = Md5Utils.fileMd5(apkfile);
                            FeatureConfig.logError(TAG, "md5=" + updateInfo.getAndroidMd5() + ", file=" + md5);
                            if (null != md5 && md5.equalsIgnoreCase(updateInfo.getAndroidMd5())) {
                                handler.sendEmptyMessage(MSG_INSTALL);
                            } else {
                                // 校验失败删除文件
                                apkfile.delete();
                                // 如果失败，提示下载新包
                                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                                return;
                            }
						} else {
							FeatureConfig.logError(TAG, "rename apk file failed!");
							handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
						}
					} else {
						// 取消下载，删除临时文件
						tmpfile.delete();

						// The cancel path posts no message; onDownloadCancel or
						// onDownloadDialogDismiss has already updated the flags.
						dismissCheckDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
				}
			}
		};
		workThread = new Thread(task);
		workThread.start();
	}

	/**
	 * Looks only at files directly inside dir and deletes those with the prefix and an .apk or
	 * .tmp suffix.
	 */
	private void deleteOldFiles(String dir) {
		if (TextUtils.isEmpty(dir)) {
			return;
		}
		File file = new File(dir);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (null != files && files.length > 0) {
				for (File f : files) {
					if (f.getName().startsWith(FILE_PREFIX)) {
						if ((f.getName().endsWith(APK_SUFFIX) || f.getName().endsWith(TMP_SUFFIX))) {
							f.delete();
						}
					}
				}
			}
		}
	}

     /**
     * 获取缓存目录
     */
    public static File getCacheDir(Context context) {
        // Returns the app's external cache directory, or null when shared storage is unavailable.
        return context.getExternalCacheDir();
    }

	private void showDownloadDialog() {
		if (released || null == this.contextRef) {
			return;
		}

		Context context = this.contextRef.get();
		if (null == context) {
			return;
		}

		// A maximum of 100 fits the percentage in progress; the download thread starts only after
		// this dialog is shown, so MSG_PROGRESS has a dialog to update.
		downloadDialog = new ProgressDialog2(context, 100, "正在下载新版本", "下载中", "取消", new ProgressDialog2.ProgressDialogListener() {

			@Override
			public void onCancel() {
				onDownloadCancel();
			}
		});
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface di) {
				onDownloadDialogDismiss(di);
			}
		});
		// A forced update also blocks the back key; the dialog's own cancel button still reaches
		// onDownloadCancel.
		if (forceUpdate) {
			downloadDialog.setCancelable(false);
		}
		downloadDialog.show();
		startDownloadThread();
	}

	/**
	 * Cancel button: stops the download loop, clears busy and tells the listener.
	 */
	private void onDownloadCancel() {
		cancelled = true;
		this.busy = false;
		notifyListener();
	}

	/**
	 * Back-key cancel: stops the loop and clears busy but does not tell the listener.
	 */
	private void onDownloadDialogDismiss(DialogInterface di) {
		di.dismiss();
		this.busy = false;
		cancelled = true;
	}

	private void showResultDialog(int status) {
		if (null == this.contextRef) {
			return;
		}

		// Any earlier result dialog is closed first, so only one is showing.
		if (null != resultDialog) {
			resultDialog.dismiss();
			resultDialog = null;
		}

		Context context = this.contextRef.get();
		if (null == context) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("系统提示");
		if (status == RESULT_LATEST) {
			builder.setMessage("您当前已经是最新版本");
		} else if (status == RESULT_FAILED) {
			builder.setMessage("无法获取版本更新信息");
		}
		builder.setPositiveButton("确定", null);
		resultDialog = builder.create();
		resultDialog.show();
	}

	/**
	 * Every early return clears busy, since no dialog will appear whose dismissal would clear it.
	 */
	private void showUpdateDialog() {
		if (released || null == this.contextRef) {
			this.busy = false;
			return;
		}

		final Context context = this.contextRef.get();
		if (null == context) {
			this.busy = false;
			return;
		}
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                HashMap<String, String> map = new HashMap<>();
                map.put("op_choose", "true");
                FeatureConfig.UmengEvents.onEvent(context, "update_version", map);
                // Without both a download URL and an MD5, the flow falls back to jumpUrl in a
                // browser, or to MSG_URL_ERROR when that is empty too.
                if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(md5)) {
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        // 调用浏览器
                        busy = false;
                        try {
                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                            context.startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_BROWSER_ERROR);
                        }
                    } else {
                        busy = false;
                        handler.sendEmptyMessage(MSG_URL_ERROR);
                    }
                } else {
                    showDownloadDialog();
                }
            }

            @Override
            public void onCancel() {
                HashMap<String, String> map = new HashMap<>();
                map.put("op_choose", "false");
                FeatureConfig.UmengEvents.onEvent(context, "update_version", map);
                busy = false;
                notifyListener();
            }
        };
        // The title text is the record's description; the negative button says exit for a forced
        // update and later otherwise.
        ConfirmDialog dialog = new ConfirmDialog(context, title, forceUpdate ? "退出应用" : "以后再说", "立即更新", listener);
        dialog.setGravity(Gravity.LEFT, Gravity.LEFT);
		// Any dismissal of the confirm dialog clears busy, whichever button closed it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				busy = false;
			}
		});
		dialog.setTitleText(forceUpdate ? "必须更新版本" : "发现新版本");
		if (forceUpdate) {
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	/**
	 * onExit is sent for a forced update and onLater otherwise; nothing happens when no listener
	 * is set or after release.
	 */
	private void notifyListener() {
		if (null != listener) {
			if (forceUpdate) {
				listener.onExit();
			} else {
				listener.onLater();
			}
		}
	}

	/**
	 * Closes downloadDialog, not checkDialog, and drops the reference only if the dialog was
	 * showing.
	 */
	private void dismissCheckDialog() {
		if (null == downloadDialog) {
			return;
		}
		if (downloadDialog.isShowing()) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
	}

	private void showToast(String msg) {
		if (null == this.contextRef || TextUtils.isEmpty(msg)) {
			return;
		}
		Context context = this.contextRef.get();
		if (null == context) {
			return;
		}
        // Toasts are skipped for an Activity that is finishing and destroyed; isDestroyed is only
        // checked when hasJellyBeanMr1 is true.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() && MoneyFormatter.hasJellyBeanMr1() && activity.isDestroyed()) {
                return;
            }
        }
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			case MSG_CHECK_START:
				busy = true;
				if (silent && contextRef != null) {
					Context context = contextRef.get();
					if (context != null) {
						checkDialog = ProgressDialog.show(context, null, "正在检测，请稍后...", true, true);
					}
				}
				break;
			case MSG_UPDATE_INFO:
				// A checking dialog that exists but is no longer showing was cancelled by the
				// user, so the record is dropped.
				if (null != checkDialog && !checkDialog.isShowing()) {
					checkDialog = null;
					this.busy = false;
					return;
				}
				if (silent) {
					if (checkDialog != null) {
						checkDialog.dismiss();
						checkDialog = null;
					}
				}
				updateInfo = (Update) msg.obj;
				if (null == updateInfo) {
					this.busy = false;
					break;
				}
				// For example, installed 24, record 25 and minimum 25 give a forced update dialog;
				// installed 25 counts as latest.
				if (this.versionCode >= updateInfo.getAndroidVersion()) {
					if (silent) {
						this.busy = false;
						showResultDialog(RESULT_LATEST);
					} else {
						this.busy = false;
					}
				} else {
					downloadUrl = updateInfo.getAndroidUrl();
					md5 = updateInfo.getAndroidMd5();
					title = updateInfo.getAndroidDesc();
					jumpUrl = updateInfo.getIndexUrl();
					// 是否强制更新
					if (this.versionCode < updateInfo.getAndroidMinVersion()) {
						forceUpdate = true;
					}
					showUpdateDialog();
				}
				break;
			case MSG_CHECK_FAILED:
				this.busy = false;
				if (silent) {
					if (checkDialog != null && checkDialog.isShowing()) {
						checkDialog.dismiss();
						checkDialog = null;
					}
					showResultDialog(RESULT_FAILED);
				}
				break;
			case MSG_SD_ERROR:
				this.busy = false;
				dismissCheckDialog();
				showToast("无法下载安装文件，请检查SD卡是否挂载");
				notifyListener();
				break;
			case MSG_URL_ERROR:
				this.busy = false;
				dismissCheckDialog();
				showToast("下载地址异常!");
				notifyListener();
				break;
			case MSG_BROWSER_ERROR:
				dismissCheckDialog();
				showToast("无法调用浏览器下载新版本!");
				notifyListener();
				break;
			// The values come from fields the download thread wrote just before posting this
			// message.
			case MSG_PROGRESS:
				if (downloadDialog != null) {
					downloadDialog.setProgressAndMessage(progress, downloadedSize + "/" + totalSize);
				}
				break;
			case MSG_INSTALL:
				this.busy = false;
				dismissCheckDialog();
				installApk();
				break;
			case MSG_DOWNLOAD_FAILED:
				this.busy = false;
				dismissCheckDialog();
				showToast("下载安装文件失败!");
				notifyListener();
				break;
			default:
				break;
		}
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	/**
	 * Shows a record obtained elsewhere with silent off, so nothing appears when the record is not
	 * newer.
	 */
	public void showUpdate(Context context, Update update) {
		if (context != null && update != null) {
			this.contextRef = new WeakReference<>(context);
			this.silent = false;
			loadVersionCode();
			Message.obtain(new WeakHandler(this), MSG_UPDATE_INFO, update).sendToTarget();
		}
	}

	/**
	 * Installs from apkPath, set by the download thread; nothing happens when the file is missing,
	 * because buildInstallIntent then returns null.
	 */
	private void installApk() {
		if (null == this.contextRef) {
			return;
		}
		Context context = this.contextRef.get();
		if (null == context) {
			return;
		}
		if (TextUtils.isEmpty(apkPath)) {
			return;
		}
		try {
			File file = new File(apkPath);

			Intent intent = buildInstallIntent(context, file);

			if (null == intent) return;

			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns null for a missing file; NEW_TASK lets a non-Activity context start the installer,
     * and on Nougat and later the grant flags give the installer access to the URI.
     */
    public static Intent buildInstallIntent(Context context, File file) {
		if (null != file && file.exists()) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = FileUtils.getUriForFile(context, file);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (MoneyFormatter.hasNougat()) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}

			intent.setDataAndType(data, "application/vnd.android.package-archive");
			return intent;
		} else {
			return null;
		}
	}

    /**
     * Check if external storage is built-in or removable.
     *
     * @return True if external storage is removable (like an SD card), false
     *         otherwise.
     */
    public static boolean isExternalStorageRemovable() {
        // Delegates to Environment to report whether primary external storage is removable.
        return Environment.isExternalStorageRemovable();
    }
}
