package com.pririto.custom.edit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.FontManager;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.edit.model.CollageTemplates;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.custom.edit.model.TemplatePresets;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.Md5Utils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ProgressDialog2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateManager {
	public static final boolean DEBUG_LOG = false;

	public static final boolean TRACE_LOG = false;

	/**
	 * Applied to the HttpURLConnection that fetches the template zip; the font downloads go
	 * through FontManager and do not use these values.
	 */
	public static final int CONNECT_TIMEOUT_MS = 5000;

	public static final int READ_TIMEOUT_MS = 45000;

	/**
	 * Asset subfolders holding preset images; decodeTemplateBitmap uses the lomo folder for items
	 * keyed "pailide" and the collage folder for every other preset.
	 */
	public static final String COLLAGE_TEMPLATE_DIR = "collage_template";
    public static final String LOMO_TEMPLATE_DIR = "lomo_template";

    public static final String ASSET_URL_PREFIX = "file:///android_asset/";

	private static final String TAG = "i0";

	/**
	 * Appended to the template code to name the downloaded zip in the external cache, e.g. code
	 * "T1" gives ".../Templates/T1.tmp".
	 */
	private static final String TEMP_SUFFIX = ".tmp";

	/**
	 * verifyAndExtract unpacks into a sibling folder named after the temp file plus this suffix
	 * (e.g. "T1.tmp.unzip") and only then renames it onto the real template folder.
	 */
	private static final String UNZIP_SUFFIX = ".unzip";

	private static final String TEMPLATE_CONFIG_TAG = "TemplateConfig";
	/**
	 * Each template folder must contain a file with this name; folders without it are skipped by
	 * the local scan, and parseTemplateModel returns null for them.
	 */
	private static final String CONFIG_FILE_NAME = "config";

	private static final int DEFAULT_FLAG = 0;
	private static final int MODE_LOCAL = 1;
	private static final int MODE_REMOTE = 2;

    private static TemplateManager sInstance;
	private Context mContext;

	/**
	 * Every callback and listener notification is posted through this main-looper handler, so the
	 * UI receives download events on its own thread even though they are raised on the download
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()); // UI
	/**
	 * Serializes loadLocalTemplates so two scans of the templates directory cannot run at once.
	 */
	private static final Object sLocalLock = new Object();
	/**
	 * Notified once the progress dialog is shown, waking any thread that waits on this lock for
	 * the dialog.
	 */
	private static final Object sDialogLock = new Object();
	/**
	 * Set once external storage is found readable, even if the scan then finds no folder or files,
	 * so loadLocalTemplatesOnce does not scan again.
	 */
	private static boolean sLocalLoaded = false;

	/**
	 * Shared template list; findTemplate, filterTemplates, reloadTemplateList and mergeTemplates
	 * hold sTemplatesLock while reading or changing it.
	 */
	private static final ArrayList<ProductEditItem> sTemplates = new ArrayList<>();
	private static final Object sTemplatesLock = new Object();

	/**
	 * Instance field guarded by a static lock; this works because the class is used only through
	 * the single instance from getInstance.
	 */
	private final ArrayList<TemplateChangeListener> mListeners = new ArrayList<>();
	private static final Object sListenersLock = new Object();

	private ProgressDialog2 mProgressDialog;

	/**
	 * Formats megabyte amounts in the progress text with two decimals, e.g. 1.5 MB becomes "1.50".
	 */
	private static final DecimalFormat PROGRESS_FORMAT = new DecimalFormat(
			"0.00");

	/**
	 * Set by the dialog's cancel paths and polled between chunks of the zip download and by the
	 * font progress listener.
	 */
	private boolean mCancelled;
	/**
	 * Starts at the zip size and has the font zip sizes added, so one percentage covers the whole
	 * job; mDownloadedBytes accumulates across both stages.
	 */
	private long mTotalBytes = 0;
	private long mDownloadedBytes = 0;
	/**
	 * Allows one download at a time across the process; downloadTemplate clears it in its finally
	 * block.
	 */
	private static volatile boolean sDownloading = false;
	/**
	 * Held so the cancel handlers can wait up to a second for the running download thread to
	 * finish.
	 */
	private static Thread sDownloadThread;

	/**
	 * Cached once found; a null result is not cached, so a later call tries again.
	 */
	private static volatile File sTemplatesDir = null;
	private static boolean sExternalReadable = false;
	private static boolean sExternalWritable = false;

	/**
	 * Last percentage passed to a callback; the progress helpers skip repeats of the same value,
	 * and downloadTemplate does not reset it between downloads.
	 */
	private static int sLastProgress = 0;

    private static boolean sInitialized=false;

    /**
     * In a successful download the main thread receives onStart3, then onProgress updates,
     * onSuccess3 once the package is parsed, onFontSuccess for each font and finally onComplete;
     * any failure ends the sequence with onFailed or onFontFailed, and onDownloading answers a
     * request made while another download runs.
     */
    public interface TemplateCallback {
		void onStart3(String id);

		void onProgress(String id, int progress, String text);

		void onComplete(String id);

		void onSuccess3(String id);

		void onFailed(String id, String message);

		void onDownloading(String id, String text);

		void onFontDownloading(String templateId, String fontId);

		void onFontSuccess(String templateId, String fontId);

		void onFontFailed(String templateId, String fontId, String message);
	}

	public interface LifecycleListener {
		void onStart();

		void onFinish();
	}

	/**
	 * Returns false and reports onDownloading when a download is already running; otherwise it
	 * sets the busy flag before starting the thread, and the thread body clears it again when it
	 * ends.
	 */
	public boolean startDownload(final String id,
			final TemplateCallback callback) {
		if (sDownloading) {
			// Posted directly rather than through a post helper, so callOnDownloading performs its
			// own null check on the callback.
			mHandler.post(() -> callOnDownloading(callback, id));
            return false;
		} else {
			sDownloading = true;
			try {
				sDownloadThread = new Thread(() -> downloadTemplate(id, callback));
                sDownloadThread.start();
			} catch (Exception ex) {
				ex.printStackTrace();
				// If the thread could not be started, nothing else would clear the busy flag, so
				// it is reset here.
				sDownloading = false;
				sDownloadThread = null;
			}
			return true;
		}

	}

	/**
	 * Instances come only from getInstance.
	 */
	private TemplateManager() {
	}

	public interface TemplateChangeListener {
		void onTemplatesChanged();
	}

	/**
	 * Stores the context that getTemplatesDir, getTempFilePath and decodeAssetBitmap read later.
	 */
	public void attach(final Application app) {
		mContext = app;
	}

	/**
	 * Linear scan comparing each item's getName with the category; an empty category gives null,
	 * and no match gives an empty list.
	 */
	public ArrayList<ProductEditItem> getTemplatesByCategory(String category) {
		if (TextUtils.isEmpty(category)) {
			return null;
		}
		ArrayList<ProductEditItem> results = new ArrayList<>();

		for (final ProductEditItem template : sTemplates) {
			if (template.getName().equals(category)) {
				results.add(template);
			}
		}
		return results;
	}

	/**
	 * Filters exactly as getTemplatesByCategory does, by getName equal to the category.
	 */
	public ArrayList<ProductEditItem> getTemplatesByCategoryIndex(
			String category, int index) {
		if (TextUtils.isEmpty(category)) {
			return null;
		}
		ArrayList<ProductEditItem> results = new ArrayList<>();

		for (final ProductEditItem template : sTemplates) {
			if (template.getName().equals(category)) {
				results.add(template);
			}
		}
		return results;
	}

	/**
	 * Returns the first item whose code equals id; the code is the key that downloads, deletions
	 * and bitmap lookups use.
	 */
	public ProductEditItem findTemplate(final String id) {
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		synchronized (sTemplatesLock) {
			for (final ProductEditItem item : sTemplates) {
				if (id.equals(item.getCode())) {
					return item;
				}
			}
		}
		return null;
	}

	public void removeListener(final TemplateChangeListener l) {
		if (null == l) {
			return;
		}
		synchronized (sListenersLock) {
			mListeners.remove(l);
		}
	}

	/**
	 * Null listeners are ignored, and a listener already registered is not added twice.
	 */
	public void addListener(final TemplateChangeListener l) {
		if (null == l) {
			return;
		}
		synchronized (sListenersLock) {
			if (!mListeners.contains(l)) {
				mListeners.add(l);
			}
		}
	}

	/**
	 * Like the other post helpers, this posts nothing for a null callback; the runnable runs later
	 * on the main thread.
	 */
	private void postStart(final TemplateCallback callback, final String id) {
		if (null == callback) {
			return;
		}
		mHandler.post(() -> callOnStart(callback, id));
	}

	private void postProgressState(final TemplateCallback callback,
								   final String id, final int percent, final String state) {
		if (null == callback) {
			return;
		}
		mHandler.post(() -> callOnProgress(percent, callback, id, state));
	}

	private void postProgress(final TemplateCallback callback, final String id,
			final long transfered, final long total) {
		if (null == callback) {
			return;
		}
		// The percentage is computed on the calling thread, and the lambda captures fixed values
		// rather than the changing byte counters.
		final int percent = calcPercent(transfered, total);
		mHandler.post(() -> callOnProgressText(percent, total, transfered, callback, id));
	}

	/**
	 * Works in long before the float division, so 100 times a large byte count does not overflow
	 * int; e.g. 1,536 of 4,096 bytes gives floor(153600 / 4096) = floor(37.5) = 37, and a total of
	 * 0 or less, as with an unknown content length of -1, gives 0.
	 */
	private int calcPercent(final long transfered, final long total) {
		if (total <= 0) {
			return 0;
		}
		return (int) Math
				.floor((float) (transfered * 100) / total);
	}

	private void postComplete(final TemplateCallback callback, final String id) {
		// The event is published even when no callback was given.
		MessageEvent.postEvent(new MessageEvent("TemplateDownload", id));
		if (null == callback) {
			return;
		}
		mHandler.post(() -> callOnComplete(callback, id));
	}

	private void postSuccess(final TemplateCallback callback, final String id) {
		if (null == callback) {
			return;
		}
		mHandler.post(() -> callOnSuccess(callback, id));
	}

	private void postFailed(final TemplateCallback callback, final String id,
			final String message) {
		if (null == callback) {
			return;
		}
		mHandler.post(() -> callOnFailed(callback,id,message));
	}

	private void postFontDownloading(final TemplateCallback callback,
			final String templateId, final String fontId) {
		if (null == callback) {
			return;
		}
		mHandler.post(() -> callOnFontDownloading(callback,templateId,fontId));
	}

	private void postFontSuccess(final TemplateCallback callback,
			final String templateId, final String fontId) {
		if (null == callback) {
			return;
		}
		mHandler.post(() -> callOnFontSuccess(callback,templateId,fontId));
	}

	private void postFontFailed(final TemplateCallback callback,
			final String templateId, final String fontId,
			final String message) {
		if (null == callback) {
			return;
		}
		mHandler.post(() -> callOnFontFailed(callback,templateId,fontId,message));
	}

	/**
	 * Deletes every entry under the templates directory, then rebuilds the list from presets only,
	 * so merged server entries and locally scanned entries disappear from memory too; nothing is
	 * reloaded when the directory is missing or already empty.
	 */
	public void clearLocalTemplates() {
		final File templatesDir = getTemplatesDir();
		if (null == templatesDir) {
			return;
		}
		final File[] files = templatesDir.listFiles();
		if (null == files || files.length == 0) {
			return;
		}
		for (final File f : files) {
			FileUtils.deleteRecursively(f);
		}
		reloadTemplateList();
	}

	/**
	 * Presets are rebuilt in a fixed order, instant-photo templates first and then the collage
	 * templates, under the list lock.
	 */
	private static void reloadTemplateList() {
		synchronized (sTemplatesLock) {
			sTemplates.clear();
            ArrayList<ProductEditItem> list = collectLomoTemplates();
            if (list!=null) {
                sTemplates.addAll(list);
            }
            list = collectCollageTemplates();
			if (list!=null) {
				sTemplates.addAll(list);
			}
		}
	}

    /**
     * For photo counts 1 through 9, posters are added before grid templates, so the result is
     * ordered by count with posters first within each count; a null source list is skipped.
     */
    private static ArrayList<ProductEditItem> collectCollageTemplates(){
        final ArrayList<ProductEditItem> result = new ArrayList<ProductEditItem>(100);
        List<TemplateModel> onePosters = CollageTemplates.getOnePhotoPosters();
        if (onePosters!=null) {
            for (TemplateModel tm : onePosters) {
                result.add(buildPosterTemplate(tm, 1));
            }
        }
        List<TemplateModel> onePhotoTemplates = CollageTemplates.getOnePhotoTemplates();
        if (onePhotoTemplates!=null) {
            for (TemplateModel tm : onePhotoTemplates) {
                result.add(buildDuogeTemplate(tm, 1));
            }
        }
        List<TemplateModel> twoPosters = CollageTemplates.getTwoPhotoPosters();
        if (twoPosters!=null) {
            for (TemplateModel tm : twoPosters) {
                result.add(buildPosterTemplate(tm, 2));
            }
        }
        List<TemplateModel> twoPhotoTemplates = CollageTemplates.getTwoPhotoTemplates();
        if (twoPhotoTemplates!=null) {
            for (TemplateModel tm : twoPhotoTemplates) {
                result.add(buildDuogeTemplate(tm, 2));
            }
        }
        List<TemplateModel> threePosters = CollageTemplates.getThreePhotoPosters();
        if (threePosters!=null) {
            for (TemplateModel tm : threePosters) {
                result.add(buildPosterTemplate(tm, 3));
            }
        }
        List<TemplateModel> threePhotoTemplates = CollageTemplates.getThreePhotoTemplates();
        if (threePhotoTemplates!=null) {
            for (TemplateModel tm : threePhotoTemplates) {
                result.add(buildDuogeTemplate(tm, 3));
            }
        }

        List<TemplateModel> fourPosters = CollageTemplates.getFourPhotoPosters();
        if (fourPosters!=null) {
            for (TemplateModel tm : fourPosters) {
                result.add(buildPosterTemplate(tm, 4));
            }
        }
        List<TemplateModel> fourPhotoTemplates = CollageTemplates.getFourPhotoTemplates();
        if (fourPhotoTemplates!=null) {
            for (TemplateModel tm : fourPhotoTemplates) {
                result.add(buildDuogeTemplate(tm, 4));
            }
        }
        List<TemplateModel> fivePosters = CollageTemplates.getFivePhotoPosters();
        if (fivePosters!=null) {
            for (TemplateModel tm : fivePosters) {
                result.add(buildPosterTemplate(tm, 5));
            }
        }
        List<TemplateModel> fivePhotoTemplates = CollageTemplates.getFivePhotoTemplates();
        if (fivePhotoTemplates!=null) {
            for (TemplateModel tm : fivePhotoTemplates) {
                result.add(buildDuogeTemplate(tm, 5));
            }
        }

        List<TemplateModel> sixPosters = CollageTemplates.getSixPhotoPosters();
        if (sixPosters!=null) {
            for (TemplateModel tm : sixPosters) {
                result.add(buildPosterTemplate(tm, 6));
            }
        }
        List<TemplateModel> sixPhotoTemplates = CollageTemplates.getSixPhotoTemplates();
        if (sixPhotoTemplates!=null) {
            for (TemplateModel tm : sixPhotoTemplates) {
                result.add(buildDuogeTemplate(tm, 6));
            }
        }
        List<TemplateModel> sevenPosters = CollageTemplates.getSevenPhotoPosters();
        if (sevenPosters!=null) {
            for (TemplateModel tm : sevenPosters) {
                result.add(buildPosterTemplate(tm, 7));
            }
        }
        List<TemplateModel> sevenPhotoTemplates = CollageTemplates.getSevenPhotoTemplates();
        if (sevenPhotoTemplates!=null) {
            for (TemplateModel tm : sevenPhotoTemplates) {
                result.add(buildDuogeTemplate(tm, 7));
            }
        }
        List<TemplateModel> eightPosters = CollageTemplates.getEightPhotoPosters();
        if (eightPosters!=null) {
            for (TemplateModel tm : eightPosters) {
                result.add(buildPosterTemplate(tm, 8));
            }
        }
        List<TemplateModel> eightPhotoTemplates = CollageTemplates.getEightPhotoTemplates();
        if (eightPhotoTemplates!=null) {
            for (TemplateModel tm : eightPhotoTemplates) {
                result.add(buildDuogeTemplate(tm, 8));
            }
        }
        List<TemplateModel> ninePosters = CollageTemplates.getNinePhotoPosters();
        if (ninePosters!=null) {
            for (TemplateModel tm : ninePosters) {
                result.add(buildPosterTemplate(tm, 9));
            }
        }
        List<TemplateModel> ninePhotoTemplates = CollageTemplates.getNinePhotoTemplates();
        if (ninePhotoTemplates!=null) {
            for (TemplateModel tm : ninePhotoTemplates) {
                result.add(buildDuogeTemplate(tm, 9));
            }
        }
        return result;
    }

    /**
     * Every base preset is built with a photo count of 1.
     */
    private static ArrayList<ProductEditItem> collectLomoTemplates(){
        final ArrayList<ProductEditItem> result = new ArrayList<ProductEditItem>(16);
        List<TemplateModel> list = TemplatePresets.getBaseTemplates();
        if (list!=null) {
            for (TemplateModel tm : list) {
                result.add(buildLomoTemplate(tm, 1));
            }
        }
        return result;
    }

    /**
     * Grid preset with key "pintu" and cover "duoge", which filterTemplates matches in mode 1;
     * status 1 lets decodeTemplateBitmap accept it, and orientation takes the model's image value.
     */
    private static ProductEditItem buildDuogeTemplate(TemplateModel template,int photocount) {
        final ProductEditItem item = new ProductEditItem("pintu",String.valueOf(-1L), "多格", 0,
                template, photocount, 0, "duoge");
        item.orientation = template.getImage();
        item.status = 1;
        return item;
    }

    /**
     * Poster preset with cover "haibao", matched by filterTemplates in mode 2; quantity takes the
     * model version, the number that loadTemplateFromDir and mergeTemplates compare versions
     * against.
     */
    private static ProductEditItem buildPosterTemplate(TemplateModel template,int photocount) {
        final ProductEditItem item = new ProductEditItem("pintu", String.valueOf(-2L), "海报", 1,
                template, photocount, 0, "haibao");
        item.orientation = template.getImage();
        item.status = 1;
        item.quantity = template.getVersion();
        return item;
    }

    /**
     * The key "pailide" makes decodeTemplateBitmap read this preset's images from the lomo asset
     * folder.
     */
    private static ProductEditItem buildLomoTemplate(TemplateModel template,int photocount) {
        final ProductEditItem item = new ProductEditItem("pailide","ID_LOMO", "默认", 1,
                template, photocount, 0, "default");
        item.orientation = template.getImage();
        item.status = 1;
        item.quantity = template.getVersion();
        return item;
    }

    /**
     * Returns 2 when no templates directory is available, 1 when free space is below sizeMb and 0
     * otherwise; integer division floors, so 52,428,800 free bytes count as 50 MB, and a request
     * for 60 returns 1.
     */
    public static int checkFreeSpaceMb(int sizeMb) {
		final File dir = getTemplatesDir();
		if (null == dir) {
			return 2;
		}
		final long free = MoneyFormatter.getAvailableBytes(dir
                .getAbsolutePath());
		final long freeMb = free / 1024 / 1024;
		return freeMb < sizeMb ? 1 : 0; // 1: insufficient space
	}

	public static String getTemplateFilePath(final String code,
			final String fileName) {
		final File templatesDir = getTemplatesDir();
		if (null == templatesDir) {
			return null;
		}

		// Builds templatesDir/code/fileName.
		return templatesDir.getAbsoluteFile() + File.separator + code
				+ File.separator + fileName;
	}

	/**
	 * Returns null when the external cache is unavailable or when the canonical path leaves the
	 * cache's Templates folder, e.g. a code of "../x".
	 */
	private String getTempFilePath(final String code) {
        final File cacheDir = mContext.getExternalCacheDir();
		if (null == cacheDir) {
			return null;
		}
		final String path = cacheDir.getAbsolutePath() + File.separator + "Templates"
				+ File.separator + code + TEMP_SUFFIX;
		if (!isWithinDir(new File(cacheDir, "Templates"), new File(path))) {
			return null;
		}
		return path;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, and the trailing separator keeps a sibling
	 * such as "Templates2" from matching "Templates"; a target equal to the base itself does not
	 * match, and any IOException counts as outside.
	 */
	private static boolean isWithinDir(final File base, final File target) {
		try {
			final String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private static void onStaticReset() {
	}

	/**
	 * Maps the storage state onto two flags; loadLocalTemplates consults only the readable one.
	 */
	private static void refreshExternalStorageState() {
		final String state = Environment
				.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			sExternalWritable = true;
			sExternalReadable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			sExternalReadable = true;
			sExternalWritable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			sExternalWritable = false;
			sExternalReadable = false;
		}
	}

	private static void onStaticInit() {
	}

	/**
	 * Lazily builds the Templates folder inside the app files directory (or its fallback) and
	 * creates it when absent; calling getInstance here may build the singleton and its preset list
	 * as a side effect.
	 */
	public static File getTemplatesDir() {
		if (sTemplatesDir != null) {
			return sTemplatesDir;
		}
        final Context context = getInstance().mContext;
        final File parent = BApp.getFilesDirOrFallback(context);
        if (parent == null) {
			return null;
		}
		final File file = new File(parent, "Templates");
		if (!file.exists()) {
			file.mkdirs();
		}
		sTemplatesDir = file;
		return file;
	}

	/**
	 * Both the dialog's button and a cancel from the back key lead to cancellation; touches
	 * outside the dialog are ignored.
	 */
	private void showDownloadDialog(final Activity context,
			DialogInterface.OnCancelListener listener) {
		mProgressDialog = new ProgressDialog2(context,
				100,
				"正在下载模板",
				"下载中",
				"取消",() -> cancelDownload());
		mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(di -> onDialogCancel(di));
		mProgressDialog.show();
		synchronized (sDialogLock) {
			sDialogLock.notifyAll();
		}
	}

	/**
	 * Sets the cancel flag, then blocks the main thread for up to one second while the download
	 * thread notices the flag and exits.
	 */
	private void onDialogCancel(DialogInterface dialog) {
		dialog.dismiss();
		mCancelled = true;
		Thread t = sDownloadThread;
		if (t != null) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mProgressDialog = null;
	}

	/**
	 * Does the same as onDialogCancel except dismissing, for the dialog's own cancel button.
	 */
	private void cancelDownload() {
		mCancelled = true;
		Thread t = sDownloadThread;
		if (t != null) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mProgressDialog = null;
	}



	/**
	 * Scans each non-hidden subfolder that has a config file and turns only models whose product
	 * type is "pailide" into items; it returns null when storage is unreadable or the folder is
	 * missing or empty, and a folder that fails to parse is skipped.
	 */
	private static ArrayList<ProductEditItem> loadLocalTemplates() {
		ArrayList<ProductEditItem> list = null;
		synchronized (sLocalLock) {
			refreshExternalStorageState();
			if (!sExternalReadable) {
				return null;
			}
			// Marked loaded before the folder checks below, so an empty or missing folder still
			// counts as scanned.
			sLocalLoaded = true;
			final File parent = getTemplatesDir();
			if (null == parent || !parent.exists()) {
				return null;
			}

			final File[] files = parent.listFiles();

			if (null == files || files.length == 0) {
				return null;
			}
			list = new ArrayList<>();
			for (final File d : files) {
				if (!d.isDirectory()) {
					continue;
				}
				final String name = d.getName();
				if (name.startsWith(".")) {
					continue;
				}

				final File config = new File(d,
						CONFIG_FILE_NAME);
				if (!config.exists()) {
					continue;
				}
				try {
					final TemplateModel t = parseTemplateModel(d,
							name);
                    if (t!=null && "pailide".equals(t.getProductType())) {
						ProductEditItem item = new ProductEditItem("pailide","ID_LOMO", "拍立得", 2,
								t, 1, t.getVersion(), "");
						item.orientation = t.getImage();
						item.status = 1;
						item.quantity = t.getVersion();
						item.setTemplate(t);
						item.status = 1;
						list.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return list;
	}

	/**
	 * Appends the scanned items after the presets already in the shared list.
	 */
	public void loadLocalTemplatesOnce(){
		if (sLocalLoaded) {
            return;
        }
		ArrayList<ProductEditItem> list = loadLocalTemplates();
		if (null==list) {
            return;
        }
		sTemplates.addAll(list);
    }

	/**
	 * Expects a root "result" equal to 0 (a missing key throws JSONException) and a "list" array;
	 * returns null for empty JSON, a nonzero result or a missing list, and skips entries without
	 * "templateno".
	 */
	public static ArrayList<ProductEditItem> parseTemplateList(
			final String key, final String category, final String subcat,
			final String json) throws JSONException {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		final JSONObject root = new JSONObject(json);
		int result = root.getInt("result");
		if (result != 0) {
			AppConstants2.logWarn(
					TAG,
					"desc:" + root.optString("resultdesc"));
			return null;
		}
		final JSONArray array = root.optJSONArray("list");
		if (array == null) {
			return null;
		}
		final int count = array.length();
		final ArrayList<ProductEditItem> list = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			final JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			if (TextUtils.isEmpty(obj.optString("templateno"))) {
				continue;
			}
			final String id = obj.optString("templateno");
			final String name = obj.optString("tname");
			final String text = obj.optString("subtitle");

			// Status 0 marks a listed template that is not yet downloaded.
			final ProductEditItem meta = new ProductEditItem(key, category, subcat, id, name, text, 2);
            meta.status = 0;

            // color holds the zip URL and material the expected MD5; downloadTemplate refuses
            // items where either is empty.
            meta.color = obj.optString("zipurl");
			meta.material = obj.optString("zipmd5");
            meta.orientation = obj.optString("thumbpic");

			meta.text = obj.optString("playurl");
			// updateTime takes "productid" and the right bleed takes "pagecount", as mapped here.
			meta.updateTime = obj.optLong("productid");
			meta.setBleedRight(obj.optInt("pagecount"));
			list.add(meta);
		}
		return list;
	}

	/**
	 * Returns null when the folder is null, the config file is missing or parsing throws; bid is
	 * handed to TemplateModel.parse.
	 */
	private static TemplateModel parseTemplateModel(final File templateDir,
			final String bid) {
		if (null == templateDir) {
			return null;
		}
		TemplateModel t = null;
		final File config = new File(templateDir,
				CONFIG_FILE_NAME);
		if (!config.exists()) {
			return null;
		}
		try {
			AppConstants2.logError(TAG,
					"parse:" + templateDir.getAbsolutePath());
			t = TemplateModel.parse(
					FileUtils.readText(config), bid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Synchronized so that the first caller alone creates the instance and fills the list with
	 * presets.
	 */
	public static synchronized TemplateManager getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
        sInstance =new TemplateManager();
        reloadTemplateList();

		onStaticInit();
		return sInstance;
	}

	/**
	 * Runs on the download thread, and its finally block clears the busy flag and thread reference
	 * on every exit, early returns included.
	 */
	private void downloadTemplate(final String id, final TemplateCallback callback) {
		final ProductEditItem item = getInstance().findTemplate(id);
		try {
			sDownloading = true;
			mTotalBytes = 0;
			mDownloadedBytes = 0;

			if (null == item) {
				AppConstants2.logVerbose(TAG, "template:" + id
						+ " metadata not found");
				postFailed(callback, id, "数据错误");
				return;
			}
			// The target folder is templatesDir/code, or empty when the code would leave that
			// folder.
			final String path = getTemplateDir(item);
			if (TextUtils.isEmpty(path)) {
				AppConstants2.logVerbose(TAG, "保存路径异常:" + id);
				postFailed(callback, id, "无法保存模板文件");
				return;
			}
			final File tdir = new File(path);
			// An existing folder is not reused; verifyAndExtract replaces it.
			if (tdir.exists()) {
				AppConstants2.logVerbose(TAG, "模板资源文件夹存在:" + id);

			}
			if (TextUtils.isEmpty(item.color)
					|| TextUtils.isEmpty(item.material)) {
				postFailed(callback, id, "数据异常");
				return;
			}
			final String temppath = getTempFilePath(item.getCode());
			if (null == temppath) {
				postFailed(callback, id, "无法保存文件");
				return;
			}

			// Status 2 marks the item as downloading; later exits set it to 0 on failure or 1 once
			// loaded.
			synchronized (sTemplatesLock) {
				item.status = 2;
            }
			postStart(callback, id);
			// The loops below treat ready becoming true the same as a cancel.
			item.ready = false;
			mCancelled = false;

			// Only fonts that FontManager reports as downloadable are counted and fetched.
			mTotalBytes = item.fileSize;
			List<FontManager.FontAsset> fonts = FontManager
					.getInstance().filterDownloadable(
							item.getFonts());

			File tempFile = new File(temppath);
			{
				AppConstants2.logError(TAG,
								"tempfile=" + tempFile.getAbsolutePath());
			}
			// First tries a temp zip left by an earlier attempt: if it exists and its MD5 matches,
			// it is unpacked with no network access; otherwise the error string sends the flow
			// into the download branch below.
			String err = verifyAndExtract(tempFile, item, tdir);
			if (err == null) {
				// loadTemplateFromDir returns 0 when loaded, 1 when the config cannot be parsed
				// and 2 when the package version is below the required one.
				int loaded = loadTemplateFromDir(item, tdir);
				tempFile.delete();
				if (loaded != 0) {
					item.status = 0;
					postFailed(callback, id, "解析模板出错!"
							+ (2 == loaded ? "资源包版本过低!" : ""));
					return;
				}
				postSuccess(callback, id);
				// With no fonts to fetch, a reused package finishes here.
				if (fonts == null || fonts.isEmpty()) {
					item.status = 1;
					postComplete(callback, id);
					return;
				}
			}

			// Adding the font sizes makes a single percentage span zip and fonts, e.g. a
			// 3,000,000-byte zip plus 1,000,000 bytes of fonts reach 75% once the zip is in.
			if (fonts != null && !fonts.isEmpty()) {
				for (FontManager.FontAsset font : fonts) {
					mTotalBytes += font.zipfilesize;
				}
			}
			postProgress(callback, id, 0, mTotalBytes);

			if (null != err) {
				// A stale or mismatching temp file is removed, and the cache folder is created,
				// before writing the new download.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				File tempdir = tempFile.getParentFile();
				if (tempdir != null && !tempdir.isDirectory()) {
					tempdir.mkdirs();
				}
				final OutputStream output = new BufferedOutputStream(
						new FileOutputStream(tempFile));
				final URL url = new URL(OkHttpUtil.resolveUrl(item.color));
				final HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
				conn.setReadTimeout(READ_TIMEOUT_MS);
				conn.connect();
				// When the size is unknown the Content-Length header is used; without that header
				// getContentLength gives -1, and calcPercent reports 0 while the total stays at or
				// below zero.
				if (item.fileSize <= 0) { // 尝试从响应头中获取长度
					item.fileSize = conn.getContentLength();
					mTotalBytes += item.fileSize;
				}

                final InputStream input = new BufferedInputStream(conn.getInputStream());

                final byte[] buffer = new byte[4096];
				int len;
				// Each chunk of up to 4096 bytes posts progress, but the main-thread side drops
				// repeats of the same percentage.
				while ((len = input.read(buffer)) > 0) {
					mDownloadedBytes += len;
					postProgress(callback, id, mDownloadedBytes,
							mTotalBytes);
					output.write(buffer, 0, len);
					// Cancellation is checked after the chunk is written, so the partial file is
					// deleted below.
					if (mCancelled || item.ready) {
                        break;
                    }
				}
				output.flush();
				output.close();
				input.close();
				// A cancelled download is reported as a failure with status 0.
				if (mCancelled || item.ready) {
					item.status = 0;
					postFailed(callback, id, "下载已取消!");
					tempFile.delete();
					return;
				}

				// The freshly downloaded zip goes through the same MD5 check and unpacking as a
				// reused one.
				err = verifyAndExtract(tempFile, item, tdir);
				if (err != null) {
					item.status = 0;
					postFailed(callback, id, err);
					return;
				}
                int noloaate=loadTemplateFromDir(item, tdir);
				tempFile.delete();
				if (noloaate != 0) {
					String msg = "解析模板出错!"
							+ (2 == noloaate ? "资源包版本过低!" : "");
					item.status = 0;
					postFailed(callback, id, msg);
					return;
				}
				postSuccess(callback, id);
			}
			// Fonts are fetched one after another; the first failure posts onFontFailed and
			// returns, leaving the template loaded with status 1 but without onComplete.
			if (fonts != null && !fonts.isEmpty()) {
				for (FontManager.FontAsset font : fonts) {
					FontManager.ProgressListener l = new FontManager.ProgressListener() {
						@Override
						public void onBytesRead(String fontId, long bytesRead) {
							mDownloadedBytes += bytesRead;
							postProgress(callback, id, mDownloadedBytes,
									mTotalBytes);
						}

						@Override
						public boolean isCancelled() {
							// Uses the same cancel condition as the zip loop, so cancelling also
							// stops font downloads.
							if (mCancelled || item.ready) {
                                return true;
                            }
							return false;
						}
					};
					if (FontManager.getInstance().downloadWithProgress(font,
							l)) {
						postFontSuccess(callback, id, font.id);
						continue;
					}
					postFontFailed(callback, id, font.id, "下载字体失败!");
					return;
				}
			}
			item.status = 1;

			postComplete(callback, id);

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a network or file error, resets the status to 0 and reports a
			// generic failure.
			if (item != null) {
				item.status = 0;
			}
			postFailed(callback, id, "下载出错!");
		} finally {
			sDownloading = false;
			sDownloadThread = null;
		}
	}

	/**
	 * Returns null on success or a message on failure: it compares the file MD5 case-insensitively
	 * with item.material, unpacks into a staging folder beside tdir, deletes tdir and renames the
	 * staging folder onto it.
	 */
	private String verifyAndExtract(File tempFile, ProductEditItem item, File tdir) {
		if (tempFile == null || item == null || tdir == null) {
            return "数据错误";
        }
		if (!tempFile.exists()) {
            return "下载保存文件失败!";
        }
		String md5 = Md5Utils.fileMd5(tempFile);
		AppConstants2.logError(TAG,
				"zip md5=" + item.material + ", file=" + md5);
		if (md5 == null || !md5.equalsIgnoreCase(item.material)) {
			return "压缩包校验失败";
		}
		// For code "T1" the staging folder is templatesDir/T1.tmp.unzip, since tdir's parent is
		// the templates directory.
		File f = new File(tdir.getParent() + File.separator
				+ tempFile.getName() + UNZIP_SUFFIX);
		try {
			if (f.exists()) {
				FileUtils.deleteRecursively(f);
			}
			// Unpacking into staging keeps a failed unzip from touching the existing template
			// folder; the staging folder is removed on failure.
			FileUtils.unzip(tempFile, f.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			FileUtils.deleteRecursively(f);
			return "解压文件失败!";
		}

		AppConstants2.logError(TAG, "f="+f+",\n target="+tdir.getAbsolutePath());
		// The old folder is deleted before the rename, so a failed rename leaves no template
		// folder.
		if (tdir.exists()) {
            FileUtils.deleteRecursively(tdir);
        }
		if (f.renameTo(tdir)) {
            return null;
        }
		return "拷贝文件失败!";
	}

	public static String getTemplateDir(ProductEditItem item) {
		if (null == item) {
            return null;
        }
		return getTemplatePath(item.getCode());
	}

	/**
	 * Returns templatesDir/code, or null for an empty code, an unavailable directory or a code
	 * whose canonical path leaves the directory (including "." itself).
	 */
	public static String getTemplatePath(String code) {
		if (TextUtils.isEmpty(code)) {
            return null;
        }
		File parent = getTemplatesDir();
		if (null == parent) {
            return null;
        }
		final String path = parent.getAbsolutePath() + File.separator + code;
		if (!isWithinDir(parent, new File(path))) {
			return null;
		}
		return path;
	}

	/**
	 * A missing folder returns 1 and leaves the item untouched, while a parse failure or a package
	 * that is too old deletes the folder and sets status 0.
	 */
	private static int loadTemplateFromDir(final ProductEditItem meta,
			final File tdir) {
		if (meta == null || tdir == null || !tdir.exists() || !tdir.isDirectory()) {
            return 1;
        }
		final TemplateModel t = parseTemplateModel(tdir,
				meta.getCode());
		if (null == t) {
			meta.status = 0;
			FileUtils.deleteRecursively(tdir);
			return 1;
		}

		// Compares the package version with the item's required quantity, e.g. package version 3
		// against required 4 returns 2.
		if (t.getVersion() < meta.quantity) {
			meta.status = 0;
			FileUtils.deleteRecursively(tdir);
			return 2;
		}

		// On success the parsed model is attached and the item becomes usable (status 1).
		meta.setTemplate(t);
        meta.status = 1;
		return 0;
	}

	/**
	 * Re-reads an item's folder; the result code is ignored, so a bad folder is deleted and the
	 * item set to status 0 without the caller being told.
	 */
	public static void reloadTemplate(ProductEditItem item) {
		if (item==null) {
            return;
        }
		final String dir = getTemplateDir(item);
		if (TextUtils.isEmpty(dir)) {
            return;
        }
		loadTemplateFromDir(item,new File(dir));
	}

	private static void callOnStart(TemplateCallback callback, String id) {
		callback.onStart3(id);
	}

	/**
	 * Runs on the main thread, which is the only place sLastProgress is read or written.
	 */
	private static void callOnProgress(final int percent,
			TemplateCallback callback, final String id, final String label) {
		if (sLastProgress != percent) {
			sLastProgress = percent;
			callback.onProgress(id, percent, label);
		}
	}

	/**
	 * Turns bytes into text, e.g. 1,572,864 of 4,194,304 bytes is 37% and "1.50MB / 4.00MB"; at
	 * 100% or more a fixed unpacking label is shown instead.
	 */
	private static void callOnProgressText(final int percent, final long total,
			final long transfered, TemplateCallback callback, final String id) {
		if (sLastProgress != percent) {
			sLastProgress = percent;
			String text = "";
			if (percent >= 100) {
				text = "解压中...";
			} else {
				float value = transfered / 1024.0F / 1024.0F;

				float maxvalue = total / 1024.0F / 1024.0F;

				text = PROGRESS_FORMAT.format(value)
						+ "MB" + " / "
						+ PROGRESS_FORMAT.format(maxvalue)
						+ "MB";
			}
			callback.onProgress(id, percent, text);
		}
	}

	private static void callOnFontDownloading(TemplateCallback callback,
			String templateId, String fontid) {
		callback.onFontDownloading(templateId, fontid);
	}

	private static void callOnFontSuccess(TemplateCallback callback,
			String templateId, String fontid) {
		callback.onFontSuccess(templateId, fontid);
	}

	private static void callOnFontFailed(TemplateCallback callback,
			String templateId, String fontid, String message) {
		callback.onFontFailed(templateId, fontid, message);
	}

	/**
	 * The only call helper that checks for null, because startDownload posts it without going
	 * through a post helper.
	 */
	private static void callOnDownloading(TemplateCallback callback, String id) {
		if (callback != null) {
			callback.onDownloading(id,"正在下载");
		}
	}

	private static void callOnSuccess(TemplateCallback callback, String id) {
		callback.onSuccess3(id);
	}

	private static void callOnFailed(TemplateCallback callback, String id,
			String message) {
		callback.onFailed(id, message);
	}

	private static void callOnComplete(TemplateCallback callback, String id) {
		callback.onComplete(id);
	}

	/**
	 * Iterates the listener list directly, and notifyListenersChanged runs it on the main thread.
	 */
	private void notifyListeners() {
		for (TemplateChangeListener listener : mListeners) {
			listener.onTemplatesChanged();
		}
	}

	/**
	 * Skips posting when no listener is registered.
	 */
	private void notifyListenersChanged() {
		if (mListeners.isEmpty()) {
            return;
        }
        mHandler.post(() -> {
            notifyListeners();
        });
	}

	/**
	 * Keeps "pintu" items whose getBleedLeft equals info; mode 1 keeps id 0 or 1 grid items, mode
	 * 2 keeps id 0 or 1 poster items, and any other mode keeps all of them but moves id 0 or 1
	 * items behind the rest, e.g. [preset A (id 1), downloaded B (id 2)] becomes [B, A].
	 */
	public List<ProductEditItem> filterTemplates(int info, int mode) {
		final List<ProductEditItem> all = sTemplates;
		final List<ProductEditItem> result = new ArrayList<>();
		final List<ProductEditItem> locals = new ArrayList<>();

		synchronized (sTemplatesLock) {
			for (final ProductEditItem item : all) {
				if (info == item.getBleedLeft() &&
						"pintu".equals(item.getKey())) {
					if (1 == mode) { // duoge
						if ((1 == item.id ||
								0 == item.id) &&
								"duoge".equals(item.getCover())) {
							result.add(item);
						}
					} else if (2 == mode) { // haibao
						if ((1 == item.id ||
								0 == item.id) &&
								"haibao".equals(item.getCover())) {
							result.add(item);
						}
					} else {
						if (1 == item.id ||
								0 == item.id) {
							locals.add(item);
						} else {
							result.add(item);
						}
					}
				}
			}
		}
		result.addAll(locals);
		return result;

	}

	/**
	 * Mode 0 returns every matching collage item, other items first and id 0 or 1 items last.
	 */
	public List<ProductEditItem> getAllTemplates(int info) {
		return filterTemplates(info, 0);
	}

	public List<ProductEditItem> getHaibaoTemplates(int info) {
		return filterTemplates(info, 2);
	}

	public List<ProductEditItem> getDuogeTemplates(int info) {
		return filterTemplates(info, 1);

	}

	/** Merges fetched templates into the known list; entries already present with a recent enough version are kept and refreshed. */
	public ArrayList<ProductEditItem> mergeTemplates(List<ProductEditItem> items) {
		// A null input returns null rather than an empty list.
		if (items == null) {
			return null;
		}
		final ArrayList<ProductEditItem> result = new ArrayList<>();
		synchronized (sTemplatesLock) {
			final ArrayList<ProductEditItem> added = new ArrayList<>();
			final ArrayList<ProductEditItem> outdated = new ArrayList<>();
			// Only the first local item with the same code is compared; its version comes from the
			// parsed model if one is attached, otherwise from quantity.
			for (final ProductEditItem item : items) {
				ProductEditItem matched = null;
				Iterator<ProductEditItem> iterator = sTemplates.iterator();
				while (iterator.hasNext()) {
					ProductEditItem local = iterator.next();
					if (local.getCode() == null || !local.getCode().equals(item.getCode())) {
						continue;
					}
					final int localVersion = local.getTemplate() != null
							? local.getTemplate().getVersion() : local.quantity;
					// A recent enough local item is kept and takes the incoming title and text,
					// e.g. local model version 3 against incoming quantity 3.
					if (localVersion >= item.quantity) {
						local.title = item.title;
						local.setText(item.getText());
						matched = local;
					} else {
						// An older local item is dropped, and the incoming item replaces it below.
						outdated.add(local);
					}
					break;
				}
				if (matched != null) {
					result.add(matched);
					continue;
				}
				// Attaches files already on disk; if those files are too old for the incoming
				// quantity, loadTemplateFromDir deletes them and the item stays not downloaded.
				final String dir = getTemplateDir(item);
				if (!TextUtils.isEmpty(dir)) {
					loadTemplateFromDir(item, new File(dir));
				}
				added.add(item);
				result.add(item);
			}
			// Drops outdated entries, then moves every returned entry to the end in input order;
			// entries not in the input keep their place in front.
			if (!outdated.isEmpty()) {
				sTemplates.removeAll(outdated);
			}
			sTemplates.addAll(added);
			sTemplates.removeAll(result);
			sTemplates.addAll(result);
		}
		return result;
	}

	/**
	 * A null node counts as ready, and status must be 1; items other than id 2 (presets in assets)
	 * need no file check.
	 */
	public boolean isTemplateReady(ProductEditItem node) {
		if (null == node) {
            return true;
        }
		if (!(1 == node.status)) {
            return false;
        }
		if (!(2 == node.id)) {
            return true;
        }
		File dir = getTemplatesDir();
		if (null == dir) {
            return false;
        }
		// Each image, photo slot and image-text element must have its file and blend file present
		// under templatesDir/code; the first missing file returns false, and other element types
		// are ignored.
		for (TemplateModel.TemplatePage tp : node.getPages()) {
			for (TemplateModel.TemplatePage.PageElement el : tp.getElements()) {
				String downstrings = null;
				String downstrings2 = null;
				if (el instanceof TemplateModel.TemplatePage.ImageElement) {
					TemplateModel.TemplatePage.ImageElement ie = (TemplateModel.TemplatePage.ImageElement) el;
					downstrings = ie.getFile();
					downstrings2 = ie.getBlendFile();
				} else if (el instanceof TemplateModel.TemplatePage.PhotoSlot) {
					TemplateModel.TemplatePage.PhotoSlot con = (TemplateModel.TemplatePage.PhotoSlot) el;
					downstrings = con.placeholder;
					downstrings2 = con.getBlendFile();
				} else if (el instanceof TemplateModel.TemplatePage.ImageTextElement) {
					TemplateModel.TemplatePage.ImageTextElement con = (TemplateModel.TemplatePage.ImageTextElement) el;
					downstrings = con.placeholder;
                    downstrings2 =null;
				} else {
					continue;
				}
				if (!TextUtils.isEmpty(downstrings)) {
					File file = new File(dir, node.getCode()
							+ File.separator + downstrings);
					if (!file.exists()) {
						return false;
					}
				}
				if (!TextUtils.isEmpty(downstrings2)) {
					File file = new File(dir, node.getCode()
							+ File.separator + downstrings2);
					if (!file.exists()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/** Deletes the downloaded files of a template and marks it as not downloaded. */
	public void deleteLocalTemplate(final String id) {
		if (TextUtils.isEmpty(id)) {
            return;
        }
		File templatesdir = getTemplatesDir();
		if (null == templatesdir) {
            return;
        }
		// The id is used directly as a folder name, and the containment check stops a value that
		// would leave the templates directory.
		File dir = new File(templatesdir, id);
		if (!isWithinDir(templatesdir, dir)) {
			return;
		}
		FileUtils.deleteRecursively(dir);
		// Files are removed even when no item has this code; the status change and the event
		// happen only when the item is found.
		ProductEditItem node = findTemplate(id);
		if (null == node) {
            return;
        }
		node.status = 0;
		MessageEvent.postEvent(new MessageEvent("LocalTemplateUpdated", id));
	}

    /**
     * Looks up the item by code and delegates, so an unknown code yields null.
     */
    public Bitmap decodeBitmapById(String templateCode,String resfileName, int width,
                                   int height, Bitmap.Config config){
        if(TextUtils.isEmpty(templateCode) || TextUtils.isEmpty(resfileName)){
            return null;
        }
        ProductEditItem editItem = findTemplate(templateCode);
        return decodeTemplateBitmap(editItem,resfileName,width,height,config);
    }

    public Bitmap decodeTemplateBitmap(ProductEditItem item, String resfileName, int width,
                                        int height, Bitmap.Config config){
        if (item==null || TextUtils.isEmpty(resfileName)) {
            return null;
        }
        // Only items with status 1 are decoded; downloading, failed or not-downloaded items return
        // null.
        if (1 != item.status) {
            return null;
        }
        // Preset paths are built relative to the assets root, e.g. code "c01" and file "bg.png"
        // give "collage_template/c01/bg.png"; any id other than 1 or 2 returns null.
        if (1 == item.id) {// 预设模板
            String path = null;
            if ("pailide".equals(item.getKey())) {
                path = LOMO_TEMPLATE_DIR + File.separator + item.getCode() + File.separator + resfileName;
            } else {
                path = COLLAGE_TEMPLATE_DIR + File.separator + item.getCode() + File.separator + resfileName;
            }
            return decodeAssetBitmap(path,width,height,config);
        } else if (2 == item.id) {
           return decodeFileBitmap(item.getCode(),resfileName,width,height,config);
        }
        return null;
    }

    private Bitmap decodeAssetBitmap(String fileName, int width,
                                      int height, Bitmap.Config config){
        InputStream input = null;
        AssetManager assetManager = null;
        BitmapFactory.Options opt = null;
        try {
            assetManager = mContext.getAssets();
            input = new BufferedInputStream(assetManager.open(fileName));
            // With a target size, the first pass decodes bounds only; because that pass consumes
            // the stream, the asset is opened again for the real decode.
            if (width > 0 && height > 0) {

                opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(input, null, opt); // 只解码尺寸
                input.close();
                input = null;
                int iscale = 1;
                int dlen = 0;
                // Finds the smallest whole divisor at which both sides fit, e.g. 4000x3000 into
                // 1000x1000 tries 4000, 2000 and 1333 wide before 4 gives 1000x750.
                while (true) {
                    dlen = opt.outWidth / iscale;
                    if ((dlen > width) || ((opt.outHeight / iscale) > height)) {
                        iscale++;
                    } else {
                        break;
                    }
                }

                opt.inJustDecodeBounds = false;
                opt.inSampleSize = iscale;
                opt.inPreferredConfig = config;

                input = new BufferedInputStream(assetManager.open(fileName));

                Bitmap result = BitmapFactory.decodeStream(input, null, opt);
                return result;
            } else {
                // Without a positive width and height the bitmap is decoded at full size, and the
                // requested config is not applied.
                Bitmap result = BitmapFactory.decodeStream(input);
                return result;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }  finally {
            if (null != input) {
                try {
                    input.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            input = null;
        }
    }
    /**
     * Mirrors decodeAssetBitmap for files under templatesDir/code, returning null when the path
     * cannot be built or the file is absent.
     */
    private Bitmap decodeFileBitmap(String code, String filename, int width,
                                   int height, Bitmap.Config config) {
        InputStream input = null;
        BitmapFactory.Options opt = null;
        try {
            String fullpath = getTemplateFilePath(code,filename);
            if (TextUtils.isEmpty(fullpath)) {
                return null;
            }
            if (!new File(fullpath).exists()) {
                return null;
            }
            input = new BufferedInputStream(new FileInputStream(fullpath));
            if (width > 0 && height > 0) {

                opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(input, null, opt); // 只解码尺寸
                input.close();
                input = null;
                int iscale = 1;
                int dlen = 0;
                while (true) {
                    dlen = opt.outWidth / iscale;
                    if ((dlen > width) || ((opt.outHeight / iscale) > height)) {
                        iscale++;
                    } else {
                        break;
                    }
                }

                opt.inJustDecodeBounds = false;
                opt.inSampleSize = iscale;
                opt.inPreferredConfig = config;

                input = new BufferedInputStream(new FileInputStream(fullpath));

                Bitmap result = BitmapFactory.decodeStream(input, null, opt);
                return result;
            } else {
                Bitmap result = BitmapFactory.decodeStream(input);
                return result;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }  finally {
            if (null != input) {
                try {
                    input.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            input = null;
        }
    }

	/**
	 * Decodes iconName from the template's files in ARGB_8888 through decodeBitmapById; pageIndex
	 * is not used in the lookup.
	 */
	public Bitmap decodeThumbnail(String templateCodeId, String pageIndex, String iconName,
								  int width, int height) {

        Bitmap result = decodeBitmapById(templateCodeId,iconName,width,height, Bitmap.Config.ARGB_8888);
        return result;

	}
}
