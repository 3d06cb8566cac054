/*
 * Keeps a singleton list of font entries, downloads and verifies font archives, and builds cached
 * Typeface objects from those entries. init holds a weak application context and, 3 s later, a
 * background thread builds the instance from the default entry plus qualifying files in the cache
 * font directory. Both download paths follow the same steps. They check an existing font file's
 * MD5 and try a leftover temp zip; otherwise they fetch the zip over HTTP, verify its MD5, unzip
 * it, verify the font's MD5 and copy the font into place. startDownload posts events to the main
 * thread, while downloadWithProgress reports bytes synchronously on the caller's thread.
 */
package com.pririto.custom.define;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.Md5Utils;
import com.pririto.custom.view.ProgressDialog2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字体管理器。
 *
 * <p>该类是单例，负责在应用启动后异步加载已缓存的字体清单，
 * 并提供下载、解压、{@link Typeface} 创建与缓存等能力。</p>
 *
 * <p>下载提供两套接口：</p>
 * <ul>
 *   <li>内部 UI 流程：{@link #startDownload(String, DownloadListener, boolean, Activity)}，
 *       支持进度对话框与 {@link DownloadListener} 回调。</li>
 *   <li>第三方进度流程：{@link ProgressListener} + {@link #downloadWithProgress}，
 *       <b>不弹对话框、不依赖 Activity</b>，进度回调在下载线程内同步触发。</li>
 * </ul>
 */
public class FontManager {
	/**
	 * Id of the built-in system entry; FontAsset.DEFAULT uses the same literal as its id, and
	 * createTypeface maps it to Typeface.DEFAULT.
	 */
	public static final String DEFAULT_ID = "DEFAULT";
    /**
     * Both timeouts are in milliseconds and apply to every HttpURLConnection opened by either
     * download path; a connect or read stall longer than 5 s throws and ends in that path's catch
     * block, which resets the entry to STATE_NET.
     */
    public static final int CONNECT_TIMEOUT = 5000;
    public static final int READ_TIMEOUT = 5000;

    /**
     * 日志 Tag。
     */
    protected static final String LOG_TAG = "FontManager";
    /**
     * 字体目录名前缀（位于 Cache 目录下）。
     */
    private static final String FONT_DIR_NAME = "Fonts";

    /**
     * TTF_SUFFIX is stripped from cached file names to recover ids, and TMP_SUFFIX names the
     * temporary archive as <id>.tmp in getTempPath.
     */
    private static final String TTF_SUFFIX = ".ttf";
    private static final String FILE_PREFIX = "font_";
    private static final String PNG_SUFFIX = ".png";
    private static final String TMP_SUFFIX = ".tmp";
    private static final String UNZIP_SUFFIX = ".unzip";
    /**
     * listCachedFonts skips a file with exactly this name, so it never becomes a font entry.
     */
    private static final String CONFIG_NAME = "FontConfig";

    /** 单例锁：保证首次创建实例时只执行一次初始化。 */
    private static final Object INSTANCE_LOCK = new Object();

    @SuppressWarnings("unused")
    private static final Object FILE_LOCK = new Object();

    /** 等待锁：下载线程在等待 Activity 准备进度对话框时使用。 */
    private static final Object WAIT_LOCK = new Object();
    /** 资产锁：保护 {@link #assets} 列表的并发访问。 */
    private static final Object ASSET_LOCK = new Object();

    /** Typeface 缓存，避免重复创建。 */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    /** 监听器锁：保护 {@link #stateListener} 的注册。 */
    private static final Object LISTENER_LOCK = new Object();

    @SuppressWarnings("unused")
    public static volatile boolean initialized = false;

    @SuppressWarnings("unused")
    private static boolean storageChecked = false;

    /** 外部存储可读状态。 */
    private static boolean externalReadable = false;

    /** 外部存储可写状态。 */
    private static boolean externalWritable = false;

    // ───────────────────── 静态资源 ─────────────────────

    /** 单例实例。 */
    private static FontManager instance;

    /** 应用 Context，仅持弱引用避免内存泄漏。 */
    private static WeakReference<Context> contextRef;

    /** 全局状态监听器。 */
    private static StateListener stateListener;

    /** 正在执行下载的后台线程。 */
    private static Thread loadThread;

    // ───────────────────── 实例字段 ─────────────────────

    /** 当前进度对话框（仅内部 UI 流程使用）。 */
    private ProgressDialog2 progressDialog;

    /** 主线程 Handler，用于把回调派发到主线程。 */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 已加载的字体资产列表（含默认字体）。 */
    private final ArrayList<FontAsset> assets = new ArrayList<>();

    /** 当前下载进度（0-100）。 */
    private int progressPercent;

    /** 已下载大小文案。 */
    private String speedText = "";

    /** 当前文件大小文案。 */
    private String sizeText = "";

    /**
     * 下载过程中的进度 / 状态监听器。
     */
    public interface DownloadListener {
        /** 开始下载。 */
        void onStart(String id);

        /** 下载进度（0-100）。 */
        void onProgress(String id, int progress);

        /** 下载成功。 */
        void onSuccess(String id);

        /** 下载或解压失败。 */
        void onFailure4(String id, String message);
    }

    /**
     * 字体资产对象，描述一款字体的元数据与状态。
     *
     * <p>类型常量：</p>
     * <ul>
     *   <li>{@link #TYPE_SYSTEM}：系统默认字体（Typeface.DEFAULT/SERIF/...）。</li>
     *   <li>{@link #TYPE_ASSET}：APK assets 中自带的字体。</li>
     *   <li>{@link #TYPE_FILE}：本地缓存目录下的字体文件（下载得到）。</li>
     * </ul>
     * <p>状态常量：</p>
     * <ul>
     *   <li>{@link #STATE_NET}：未下载。</li>
     *   <li>{@link #STATE_OK}：可直接使用。</li>
     *   <li>{@link #STATE_DOWNLOADING}：下载或解压阶段。</li>
     * </ul>
     */
    public static class FontAsset implements Serializable, Parcelable {
        private static final long serialVersionUID = 1L;

        @SerializedName("title")
        public String name;

        @SerializedName("key")
        public String id;

        @SerializedName("fontname")
        public String familyName;
        /**
         * Final, so update and downloads never change it; only TYPE_ASSET entries read it, as the
         * asset name passed to createFromAsset, while file fonts get their location from
         * getFontPath using the id.
         */
        public final String path;
        /**
         * One of the TYPE_ constants; downloadWithProgress forces it to TYPE_FILE before
         * downloading, and createTypeface chooses its loading branch by it.
         */
        public int type;
        /**
         * One of the STATE_ constants; written by the download paths and read by
         * filterDownloadable and createTypeface, which only loads a file font when it is STATE_OK.
         */
        public int state;
        /**
         * Expected MD5 of the extracted font file, compared case-insensitively both against a font
         * file already on disk and against the freshly unzipped file.
         */
        @SerializedName("md5")
        public String md5;

        @SerializedName("filezie")
        public long size;
        /**
         * Address of the zip archive; an empty value makes both download paths stop before any
         * network access.
         */
        @SerializedName("zipurl")
        public String url;

        /**
         * Expected MD5 of the downloaded archive, checked in unzipAndCopy before anything is
         * extracted.
         */
        @SerializedName("zipmd5")
        public String zipMd5;
        @SerializedName("zipfilesize")
        public long zipfilesize;
        @SerializedName("image")
        public String icon;

        public String productType;

        /** 系统默认字体。 */
        public static final int TYPE_SYSTEM = 0;
        /** 随 APK 打包的 assets 字体。 */
        public static final int TYPE_ASSET = 1;
        /** 通过下载得到、缓存在本地的字体文件。 */
        public static final int TYPE_FILE = 2;

        /** 未下载状态。 */
        public static final int STATE_NET = 0;
        /** 已下载、可用状态。 */
        public static final int STATE_OK = 1;
        /** 下载 or 解压中状态。 */
        public static final int STATE_DOWNLOADING = 2;

        /** 内置默认字体占位对象（系统字体族）。 */
        static final FontAsset DEFAULT = new FontAsset("默认", "DEFAULT",  "", "", TYPE_SYSTEM, STATE_OK, null, "DEFAULT", null, "pailide");

        /**
         * 根据 Json字符串 创建对象。
         * @param jsonData Json字符串
         */
        public static FontAsset objectFromData(String jsonData) {
            // A new Gson is built per call. The class has no no-argument constructor, so Gson
            // creates the object without running the public constructor. The empty-id check is
            // therefore skipped, and fields absent from the JSON keep default values: for example,
            // type and state both stay 0, which means TYPE_SYSTEM and STATE_NET.
            return new Gson().fromJson(jsonData, FontAsset.class);
        }

        /**
         * 完整构造器。
         * @param type 字体类型，{@link #TYPE_SYSTEM} / {@link #TYPE_ASSET} / {@link #TYPE_FILE}
         * @param state 当前状态，{@link #STATE_NET} / {@link #STATE_OK} / {@link #STATE_DOWNLOADING}
         */
        public FontAsset(String name, String familyName, String icon, String path, int type, int state, String md5, String id, String url, String productType) {
            // An empty id is rejected because findAsset, the Typeface cache and the font and temp
            // file names are all keyed by it.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id can not be null");
            }
            this.name = name;
            this.familyName = familyName;
            this.icon = icon;
            this.path = path;
            this.type = type;
            this.state = state;
            this.md5 = md5;
            this.id = id;
            this.url = url;
            this.productType= productType;
        }

        /**
         * 用新数据覆盖当前对象的可变字段（id/path/type/state 不变）。
         */
        void update(FontAsset fontAsset) {
            // Copies only metadata. path, type, state, id and productType keep their current
            // values, so refreshing an entry does not change its download state or where its file
            // lives.
            this.name = fontAsset.name;
            this.familyName = fontAsset.familyName;
            this.icon = fontAsset.icon;
            this.md5 = fontAsset.md5;
            this.size = fontAsset.size;
            this.zipfilesize = fontAsset.zipfilesize;
            this.url = fontAsset.url;
            this.zipMd5 = fontAsset.zipMd5;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel values are read back by position, so this write order must match the Parcel
            // constructor exactly; a new field has to be added at the same place in both.
            dest.writeString(path);
            dest.writeInt(type);
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(familyName);
            dest.writeString(icon);
            dest.writeString(md5);
            dest.writeLong(size);
            dest.writeLong(zipfilesize);
            dest.writeString(url);
            dest.writeString(zipMd5);
            dest.writeInt(state);
            dest.writeString(productType);
        }

        /**
         * Rebuilds entries through the protected Parcel constructor, which assigns fields directly
         * and so skips the empty-id check of the public constructor.
         */
        public static final Creator<FontAsset> CREATOR = new Creator<FontAsset>() {
            @Override
            public FontAsset createFromParcel(Parcel in) {
                return new FontAsset(in);
            }

            @Override
            public FontAsset[] newArray(int size) {
                return new FontAsset[size];
            }
        };

        protected FontAsset(Parcel in) {
            // path is final, so this constructor must assign it; reads follow the order used in
            // writeToParcel.
            path = in.readString();
            type = in.readInt();
            id = in.readString();
            name = in.readString();
            familyName = in.readString();
            icon = in.readString();
            md5 = in.readString();
            size = in.readLong();
            zipfilesize = in.readLong();
            url = in.readString();
            zipMd5 = in.readString();
            state = in.readInt();
            productType = in.readString();
        }
    }


    /**
     * 全局状态监听器：在下载状态变化后被回调。
     */
    public interface StateListener {
        /** 状态（缓存 / 下载态）发生变化。 */
        void onStateChanged();
    }

    /**
     * 单例构造函数（仅供 {@link #getInstance()} 调用）。
     */
    private FontManager() {
    }

    // ───────────────────── 初始化与加载 ─────────────────────

    /**
     * 初始化 FontManager：在主线程延迟 3s 后启动异步加载字体列表。
     */
    public static void init(Application application) {
        // Only a weak reference is kept. When the context is gone, loadAssets, getFontDir and
        // createTypeface's asset branch return early. getTempPath reads contextRef without a null
        // check, so init must run before any download.
        contextRef = new WeakReference<Context>(application);
        Handler handler = new Handler(Looper.getMainLooper());
        // The 3000 ms delay runs on the main looper, but the loading itself is moved to a new
        // thread so the directory scan stays off the main thread; a getInstance call before then
        // builds the instance on the caller's thread instead.
        handler.postDelayed(() -> startLoadThread(), 3000);
    }

    /**
     * 启动字体加载线程（不带下载对话框）。
     */
    private static void startLoadThread() {
        // createInstance returns at once when getInstance has already built the instance, so the
        // delayed load does not replace it.
        new Thread(() -> createInstance()).start();
    }

    /**
     * 在下载线程中执行下载，交由 {@link #doDownload} 处理。
     */
    private void downloadFont(String id, DownloadListener listener, Activity activity) {
        // Runs on loadThread; doDownload does all the work, including clearing the downloading
        // flag and loadThread in its finally block.
        doDownload(id, listener, activity);
    }

    /**
     * 创建 FontManager 实例，并在内部加载已缓存字体清单。
     */
    private static void createInstance() {
        // INSTANCE_LOCK is held across loading, so a concurrent getInstance waits instead of
        // building a second instance. The new manager is published by loadAssets itself, and only
        // when the context is still available.
        synchronized (INSTANCE_LOCK) {
            if (instance != null) {
                return;
            }
            FontManager manager = new FontManager();
            manager.assets.clear();
            manager.assets.add(FontAsset.DEFAULT);
            loadAssets(manager);
        }
    }

    /**
     * 在 UI 线程通知下载开始：触发回调，并按需弹出进度对话框。
     */
    private static void notifyDownloading(
            final DownloadListener listener,
            final String id,
            final Activity activity,
            final DialogInterface.OnCancelListener cancelListener
    ) {
        // Runs on the main thread via postDownloading. Showing the dialog also wakes the download
        // thread waiting on WAIT_LOCK; without a dialog, that thread resumes after its 400 ms
        // wait.
        if (listener != null) {
            listener.onStart(id);
        }
        if (stateListener != null) {
            stateListener.onStateChanged();
        }
        // showDialog is the static flag set by the latest startDownload and is read when this
        // runnable runs, not when it was posted.
        boolean show = showDialog;
        if (show && activity != null && !activity.isFinishing()) {
            FontManager mgr = FontManager.getInstance();
            mgr.showProgressDialog(activity, cancelListener);
        }
    }

    /**
     * 加载已缓存的字体资产列表到实例。
     */
    private static void loadAssets(FontManager mgr) {
        if (mgr == null) {
            return;
        }
        try {
            Context context = contextRef.get();
            // Returns without assigning instance when the context has been collected, so
            // createInstance leaves the singleton unset and a later getInstance builds it again.
            if (context == null) {
                return;
            }
            // Clearing and re-adding the default entry makes a repeated call rebuild the list
            // rather than append duplicates.
            mgr.assets.clear();
            mgr.assets.add(FontAsset.DEFAULT);

            ArrayList<File> files = listCachedFonts();
            if (files != null) {
                // Each cached file's name, minus any .ttf suffix, is compared with every id
                // already in the list, and a match skips the file. For example, files "abc" and
                // "abc.ttf" together yield one entry with id "abc", and a file named "DEFAULT"
                // adds nothing.
                outer:
                for (File file : files) {
                    for (FontAsset as : mgr.assets) {
                        String fileName = file.getName();
                        // 去掉 .ttf 后缀名
                        if (fileName.endsWith(TTF_SUFFIX)) {
                            fileName = fileName.substring(0, fileName.length() - TTF_SUFFIX.length());
                        }
                        if (fileName.equals(as.id)) {
                            continue outer;
                        }
                    }
                    String fileName = file.getName();
                    if (fileName.endsWith(TTF_SUFFIX)) {
                        fileName = fileName.substring(0, fileName.length() - TTF_SUFFIX.length());
                    }
                    // Entries rebuilt from disk have no md5, url or productType. getProductAssets
                    // therefore leaves them out, and the download paths cannot fetch them again
                    // because their url is empty.
                    FontAsset fontAsset = new FontAsset(fileName, fileName, "", "", FontAsset.TYPE_FILE, FontAsset.STATE_OK, null, fileName, null, null);
                    mgr.assets.add(fontAsset);
                }
            }
            // Assigned only after the list is filled; this is also how createInstance publishes
            // the manager it built.
            instance = mgr;
        } catch (Exception e) {
            // Any failure, such as contextRef being null because init never ran, is only printed,
            // and instance is left unassigned here.
            e.printStackTrace();
        }
    }

    /**
     * 在 UI 线程通知下载成功：触发回调、关闭对话框、提示 Toast。
     */
    private void notifySuccess(
            DownloadListener listener,
            String id,
            Activity activity
    ) {
        // Runs on the main thread. The dialog is closed only when showDialog is set and an
        // Activity was given, and the toast is skipped while that Activity is finishing.
        if (listener != null) {
            listener.onSuccess(id);
        }
        if (stateListener != null) {
            stateListener.onStateChanged();
        }
        boolean show = showDialog;
        if (show && activity != null) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!activity.isFinishing()) {
                Toast.makeText(activity, "下载成功!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Main-thread counterpart of notifySuccess for errors: the listener receives the specific
     * message, while the toast always shows a fixed failure text.
     */
    private void notifyFailure(
            DownloadListener listener,
            String id,
            String msg,
            Activity activity
    ) {
        if (listener != null) {
            listener.onFailure4(id, msg);
        }
        if (stateListener != null) {
            stateListener.onStateChanged();
        }
        boolean show = showDialog;
        if (show && activity != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (!activity.isFinishing()) {
                Toast.makeText(activity, "下载失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the field into a local first, so a concurrent setStateListener(null) between the check
     * and the call cannot lead to a call on null.
     */
    private static void notifyStateListener() {
        StateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    /**
     * Called from the dialog's button on the thread that handles it. Setting cancelled makes
     * doDownload's read loop stop after its current chunk. The join then blocks the caller for at
     * most 1000 ms, waiting for loadThread, which doDownload clears in its finally block.
     */
    private void cancelDownload() {
        cancelled = true;
        Thread t = loadThread;
        if (t != null) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        progressDialog = null;
    }

    /**
     * Handles cancellation reported through the dialog's OnCancelListener: it dismisses the
     * dialog, then follows the same steps as cancelDownload.
     */
    private void onDialogCancel(DialogInterface dialog) {
        dialog.dismiss();

        cancelled = true;
        Thread t = loadThread;
        if (t != null) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        progressDialog = null;
    }

    /**
     * 解析服务端返回的字体列表 Json。
     * @param json 接口响应原文
     */
    public static ArrayList<FontAsset> parseFontList(String json) throws JSONException {
        // Returns null for empty input or a nonzero result code, but an empty list when "list" is
        // missing, so callers can tell a failed response from an empty one. getInt throws
        // JSONException when "result" is absent.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(json);
        int result = jsonObject.getInt("result");
        if (0 != result) {
            AppConstants2.logWarn(LOG_TAG, "desc:" + jsonObject.optString("resultdesc"));
            return null;
        }
        ArrayList<FontAsset> assets = new ArrayList<>();

        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray == null) {
            return assets;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object == null) {
                continue;
            }
            // optString yields an empty string for a missing key, so absent fields become ""
            // rather than null; an item without a key is dropped because FontAsset requires an id.
            String key = object.optString("key");
            String title = object.optString("title");
            String fontname = object.optString("fontname");
            String image = object.optString("image");
            String md5 = object.optString("md5");
            String zipmd5 = object.optString("zipmd5");
            String zipurl = object.optString("zipurl");
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Parsed entries start in STATE_NET as TYPE_FILE with productType "pailide". path
            // stays null because file locations come from getFontPath, and the two size fields
            // stay 0.
            FontAsset asset = new FontAsset(title, fontname, image, null, FontAsset.TYPE_FILE, FontAsset.STATE_NET, md5, key, zipurl, "pailide");
            asset.zipMd5 = zipmd5;
            assets.add(asset);
        }
        return assets;
    }

    /**
     * 主线程派发"开始下载"事件。
     */
    private void postDownloading(
            final DownloadListener listener,
            final String id,
            final Activity activity,
            final DialogInterface.OnCancelListener cancelListener
    ) {
        // Skips posting when nothing would observe the event; the runnable re-reads stateListener
        // and showDialog when it runs on the main thread.
        if (listener != null || stateListener != null || showDialog) {
            handler.post(() -> notifyDownloading(listener, id, activity, cancelListener));
        }
    }

    /**
     * 主线程派发"下载成功"事件。
     */
    private void postSuccess(
            DownloadListener listener,
            String id,
            Activity activity
    ) {
        if (listener != null || stateListener != null || showDialog) {
            handler.post(() -> notifySuccess(listener, id, activity));
        }
    }

    /**
     * 主线程派发"下载失败"事件。
     */
    private void postFailure(
            DownloadListener listener,
            String id,
            String error,
            Activity activity
    ) {
        if (listener != null || stateListener != null || showDialog) {
            handler.post(() -> notifyFailure(listener, id, error, activity));
        }
    }

    /**
     * 主线程派发"下载进度"事件（有 listener 或需显示对话框时才派发）。
     */
    private void postProgress(
            final DownloadListener listener, final String id, final int progress, final Activity activity
    ) {
        // Unlike the other post methods, this one ignores stateListener, so progress reaches only
        // the listener and the dialog. The dialog text joins speedText and sizeText, e.g.
        // "1.25MB/3.40MB". Both are read when the runnable runs, so the text can show a later
        // total than the posted percentage.
        if (listener != null || showDialog) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(id, progress);
                    }
                    boolean show = showDialog;
                    if (show && activity != null && getDialog(FontManager.this) != null) {
                        getDialog(FontManager.this).setProgressAndMessage(progress, getSpeedText(FontManager.this) + "/"+getSizeText(FontManager.this));
                    }
                }
            });
        }
    }

    // ───────────────────── 内部工具与 Getter ─────────────────────

    static String getSpeedText(FontManager mgr) {
        // Despite the name, this holds the total downloaded so far in MB, not a rate, as set in
        // doDownload's read loop.
        return mgr.speedText;
    }

    /**
     * Total size text set before reading, e.g. "3.40MB", or an unknown-size text when the server
     * gives no length.
     */
    static String getSizeText(FontManager mgr) {
        return mgr.sizeText;
    }

    static ProgressDialog2 getDialog(FontManager mgr) {
        return mgr.progressDialog;
    }

    static boolean isShowDialog() {
        return showDialog;
    }

    /**
     * 投递"状态变化"事件到主线程。
     */
    private void postStateNotify() {
        // Called from the finally blocks of both download paths, so a state listener hears about
        // every finished attempt, successful or not, on the main thread.
        if (stateListener == null) {
            return;
        }
        handler.post(() -> notifyStateListener());
    }

    /**
     * 创建并显示进度对话框，然后通过 WAIT_LOCK 唤醒下载线程继续下载。
     */
    private void showProgressDialog(
            Activity activity,
            DialogInterface.OnCancelListener cancelListener
    ) {
        // Builds and shows a dialog, so it must run on the main thread. Its maximum of 100 matches
        // the percentages posted by postProgress, and its button is routed to cancelDownload.
        progressDialog = new ProgressDialog2(activity, 100, "正在下载字体", "下载中", "取消", () -> cancelDownload());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(dialog -> onDialogCancel(dialog));
        progressDialog.show();
        // Wakes the download thread from its bounded wait on WAIT_LOCK, so reading starts once the
        // dialog is shown instead of after the full 400 ms.
        synchronized (WAIT_LOCK) {
            WAIT_LOCK.notifyAll();
        }
    }

    /**
     * 实际下载与解压流程。
     * 由 {@code loadThread} 在后台执行，回调与对话框操作全部经由 {@link #handler} 派发到主线程。
     *
     * @param id       字体 id
     * @param listener 下载回调，可为 {@code null}
     * @param activity 用于弹出进度对话框，可为 {@code null}
     */
    private void doDownload(String id, DownloadListener listener, Activity activity) {
        FontAsset asset = null;
        try {
            // startDownload has already set this flag; the finally block always clears it, which
            // lets the next startDownload through.
            downloading = true;

            // Uses the shared list entry, so the state changes made below are seen by
            // filterDownloadable and createTypeface.
            asset = getInstance().findAsset(id);
            if (asset == null) {
                // 列表里没有这个 id，直接失败。
                AppConstants2.logError(LOG_TAG, "font:" + id + " metadata not found");
                postFailure(listener, id, "数据错误", activity);
                return;
            } else {
                // 已存在文件？校验 md5，匹配则标记为已就绪。
                String path = getFontPath(asset);
                // getFontPath returns null when the context is gone or the id would resolve
                // outside the font directory.
                if (TextUtils.isEmpty(path)) {
                    AppConstants2.logError(LOG_TAG, "保存路径异常:" + id);
                    postFailure(listener, id, "无法保存字体文件", activity);
                    return;
                } else {
                    File fontFile = new File(path);
                    if (fontFile.exists()) {
                        // 存在字体文件
                        AppConstants2.logDebug(LOG_TAG, "字体文件存在:" + id);
                        // A file already at the target is accepted only if its MD5 matches;
                        // otherwise it is deleted so the later copy writes a fresh file.
                        String md5 = Md5Utils.fileMd5(fontFile);
                        AppConstants2.logDebug(LOG_TAG, "md5=" + asset.md5 + ", file=" + md5);
                        if (md5 != null && md5.equalsIgnoreCase(asset.md5)) {
                            asset.state = FontAsset.STATE_OK;
                            postSuccess(listener, id, activity);
                            return;
                        } else {
                            // 删除文件
                            fontFile.delete();
                        }
                    }

                    // All three values are needed: url to fetch, zipMd5 to verify the archive and
                    // md5 to verify the extracted font.
                    if (TextUtils.isEmpty(asset.url) || TextUtils.isEmpty(asset.zipMd5) || TextUtils.isEmpty(asset.md5)) {
                        postFailure(listener, id, "数据异常", activity);
                        return;
                    }

                    String tempPath = getTempPath(asset);
                    if (tempPath == null) {
                        postFailure(listener, id, "无法保存文件", activity);
                        return;
                    }

                    // 标记为下载中
                    synchronized (ASSET_LOCK) {
                        // Marks the entry so filterDownloadable treats it as not ready while the
                        // download runs.
                        asset.state = FontAsset.STATE_DOWNLOADING;
                    }

                    // 派发"开始下载"事件，按需弹出进度对话框。
                    postDownloading(listener, id, activity, null);

                    // Reset after posting the start event and before any read, so a cancel from an
                    // earlier download does not stop this one.
                    cancelled = false;

                    // 最多等待 400ms，给 UI 线程时间创建并显示对话框。
                    synchronized (WAIT_LOCK) {
                        // The wait ends early when showProgressDialog calls notifyAll, otherwise
                        // after 400 ms, so when no dialog is shown the download only starts 400 ms
                        // later.
                        try {
                            WAIT_LOCK.wait(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    File tempFile = new File(tempPath);
                    AppConstants2.logDebug(LOG_TAG, "tempfile=" + tempFile.getAbsolutePath());

                    // 判断如果临时目录存在文件，校验md5，md5失败删除文件，md5正确解压
                    String unzip = unzipAndCopy(tempFile, asset, fontFile);
                    // A temp archive left by an earlier attempt is reused if it passes every
                    // check; any non-null message means it is unusable, so it is deleted and
                    // downloaded again.
                    if (unzip == null) {
                        asset.state = FontAsset.STATE_OK;
                        tempFile.delete(); // 解压成功，删除压缩文件
                        postSuccess(listener, id, activity);
                        return;
                    } else {
                        if (tempFile.exists()) {
                            tempFile.delete(); // 解压失败，删除压缩文件
                        }
                    }

                    // getTempPath only builds the path, so the FontsTemp directory is created here
                    // on first use.
                    File dir = tempFile.getParentFile();
                    if (dir != null && !dir.isDirectory()) {
                        dir.mkdirs();
                    }

                    // The output stream is opened, truncating any old file, before the connection
                    // is made.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));

                    // 打开连接
                    HttpURLConnection connection = (HttpURLConnection) new URL(asset.url).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.connect();

                    // getContentLength returns -1 when no length is sent; the percentage then
                    // stays 0 and the size text says the size is unknown.
                    int lengthOfFile = connection.getContentLength();

                    // 下载文件
                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    byte[] data = new byte[4096];
                    int total = 0;
                    int count;
                    progressPercent = 0;
                    speedText = "0";
                    sizeText = "未知";
                    // Two decimal places; e.g. 3565158 bytes / 1024 / 1024 is about 3.39999, shown
                    // as "3.40MB".
                    NumberFormat df = new DecimalFormat("0.00");

                    if (lengthOfFile > 0) {
                        sizeText = df.format(lengthOfFile / 1024F / 1024F) + "MB";
                    } else {
                        sizeText = "未知大小";
                    }
                    // read returns -1 at end of stream. That -1 is still added to total before the
                    // loop exits, and that final pass posts 100 instead of the computed
                    // percentage.
                    while (true) {
                        count = inputStream.read(data);
                        total += count;

                        speedText = df.format(total / 1024F / 1024F) + "MB";
                        if (lengthOfFile > 0) {
                            // The ratio is floored: 1,500,000 of 3,000,000 bytes gives 50, and
                            // 2,999,999 gives 99, so 100 is only posted on the final pass.
                            progressPercent = (int) Math.floor((total * 100F) / ((float) lengthOfFile));
                        }
                        if (count <= 0) {
                            // 最后一块
                            postProgress(listener, id, 100, activity);
                        } else {
                            postProgress(listener, id, progressPercent, activity);
                            bos.write(data, 0, count);
                        }
                        // 是否取消
                        if (cancelled) {
                            // Cancel is checked after the chunk is written, so a cancelled
                            // download leaves a partial archive, which then normally fails the zip
                            // MD5 check below and ends in a failure callback.
                            break;
                        }
                        // 读取完毕时跳出
                        if (count <= 0) {
                            break;
                        }
                    }

                    // Flushing and closing before verification puts every buffered byte on disk
                    // before unzipAndCopy hashes the file.
                    bos.flush();

                    // close stream
                    bos.close();
                    inputStream.close();
                    // 校验下载的压缩包并解压到字体文件路径
                    String unzip2 = unzipAndCopy(tempFile, asset, fontFile);
                    // Unlike the earlier reuse attempt, a failed check here keeps the temp file
                    // and passes unzipAndCopy's specific message to the failure callback.
                    if (unzip2 == null) {
                        asset.state = FontAsset.STATE_OK;
                        tempFile.delete(); // 解压成功，删除压缩文件
                        postSuccess(listener, id, activity);
                        return;
                    } else {
                        asset.state = FontAsset.STATE_NET;
                        postFailure(listener, id, unzip2, activity);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any network, file or URL error lands here; the entry goes back to STATE_NET so it
            // can be requested again.
            e.printStackTrace();
            if (asset != null) {
                asset.state = FontAsset.STATE_NET;
            }
            postFailure(listener, id, "下载出错!", activity);
        } finally {
            // Runs on every exit, including the early returns: it clears downloading, notifies the
            // state listener and releases loadThread.
            downloading = false;
            postStateNotify();
            loadThread = null;
        }
    }

    /**
     * 将缓存的 zip 文件解压并复制到目标路径。
     *
     * @param tempFile 已下载的临时 zip 文件
     * @param asset    字体元数据
     * @param fontFile 解压后字体文件目标路径
     * @return {@code null} 表示成功；否则为对应的错误文案
     */
    private String unzipAndCopy(File tempFile, FontAsset asset, File fontFile) {
        // The checks run in order: temp file exists, archive MD5, extraction, extracted-file MD5,
        // copy. The first failure picks the returned message; null means the font is in place.
        String unzip = "数据错误";
        if (tempFile != null && asset != null && fontFile != null) {
            if (!tempFile.exists()) {
                return "下载保存文件失败!";
            }
            String zipMD5 = Md5Utils.fileMd5(tempFile);
            AppConstants2.logDebug(LOG_TAG, "zip md5=" + asset.zipMd5 + ", file=" + zipMD5);
            if (zipMD5 != null && zipMD5.equalsIgnoreCase(asset.zipMd5)) {
                File uz = null;
                try {
                    // Extracts to the sibling path "<temp name>.unzip"; an exception leaves uz
                    // null, which yields the extraction-failed message.
                    uz = FileUtils.unzipFile(tempFile.getCanonicalPath(), tempFile.getParent() + File.separator + tempFile.getName() + ".unzip");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uz != null && uz.exists()) {
                    String md5 = Md5Utils.fileMd5(uz);
                    AppConstants2.logDebug(LOG_TAG, "md5=" + asset.md5 + ", file=" + md5);
                    if (md5 != null && md5.equalsIgnoreCase(asset.md5)) {
                        try {
                            AppConstants2.logDebug(LOG_TAG, "f=" + uz.getCanonicalPath() + ",\n target=" + fontFile.getCanonicalPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 文件可用，复制到要使用的路径
                        try {
                            // Copies rather than moves, so the extracted file stays next to the
                            // temp archive.
                            FileUtils.copyFile(uz, fontFile);
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            unzip = "拷贝文件失败!";
                        }
                    } else {
                        unzip = "文件校验失败!";
                    }
                } else {
                    unzip = "解压文件失败!";
                }
            } else {
                unzip = "压缩包校验失败";
            }
        } else {
            unzip = "数据错误";
        }
        return unzip;
    }

    // ───────────────────── 外部存储状态 ─────────────────────

    /**
     * 检查外部存储可读写状态并缓存结果。
     */
    private static void updateStorageState() {
        // Mounted gives read and write, mounted read-only gives read only, and any other state
        // gives neither.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalWritable = true;
            externalReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalReadable = true;
            externalWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need
            //  to know is we can neither read nor write
            externalWritable = false;
            externalReadable = false;
        }
    }


    /**
     * 获取单例实例。
     */
    public static FontManager getInstance() {
        // The fast path reads the field without locking. Otherwise it builds and loads the
        // instance under INSTANCE_LOCK on the calling thread. Unlike createInstance, it assigns
        // instance before loadAssets, so it returns a manager holding only the default entry even
        // when the context is unavailable.
        FontManager manager = instance;
        if (manager != null) {
            return manager;
        }
        synchronized (INSTANCE_LOCK) {
            if (instance != null) {
                return instance;
            }
            instance = new FontManager();
            instance.assets.clear();
            instance.assets.add(FontAsset.DEFAULT);
            loadAssets(instance);
        }
        return instance;
    }

    /**
     * 注册/清除全局状态监听器。
     * @param listener 监听器；传 {@code null} 表示清除
     */
    public static void setStateListener(StateListener listener) {
        // Only one listener is kept, and a new call replaces the previous one; the notify methods
        // read the field without this lock.
        synchronized (LISTENER_LOCK) {
            FontManager.stateListener = listener;
        }
    }

    /**
     * 根据 id 在内存资产列表中查找对应项。
     */
    private FontAsset findAsset(String id) {
        // Returns the first entry with an equal id, or null for an empty id or no match; the scan
        // holds ASSET_LOCK.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        FontAsset found = null;
        synchronized (ASSET_LOCK) {
            for (FontAsset asset : assets) {
                if (id.equals(asset.id)) {
                    found = asset;
                    break;
                }
            }
        }
        return found;
    }

    // ───────────────────── 文件路径与缓存存取 ─────────────────────

    /**
     * 获取字体根目录（位于应用 Cache 目录下）。
     */
    private static File getFontDir() {
        // Returns null when init was never called or the context is gone; the external cache is
        // preferred, with the internal cache as fallback.
        Context ctx = null;
        WeakReference<Context> ref = contextRef;
        if (ref != null) {
            ctx = ref.get();
        }
        if (ctx == null) {
            return null;
        }
        // 优先使用应用外部缓存目录，不可用时使用内部缓存目录。
        File base = ctx.getExternalCacheDir();
        if (base == null) {
            base = ctx.getCacheDir();
        }
        if (base == null) {
            return null;
        }
        // The directory name is FONT_DIR_NAME plus "Use", i.e. FontsUse, separate from the
        // FontsTemp directory used for archives.
        File dir = new File(base, FONT_DIR_NAME + "Use");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取单个字体的存储路径（{@code <fontDir>/<id>}）。
     */
    private static String getFontPath(FontAsset asset) {
        if (asset == null) {
            return null;
        }
        File fontDir = getFontDir();
        if (fontDir == null) {
            return null;
        }
        // Font files are named by the bare id with no extension, e.g. <cache>/FontsUse/abc for id
        // "abc".
        String path = fontDir.getAbsolutePath() + File.separator + asset.id;
        // An id such as "../x" resolves to <cache>/x, which lies outside FontsUse, so the path is
        // refused and null returned.
        if (!isInsideDir(fontDir, path)) {
            return null;
        }
        return path;
    }

    /**
     * 判断路径是否位于指定目录之内。
     */
    private static boolean isInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Requiring the separator after the base rejects the directory itself and sibling
            // names that share the prefix, e.g. a path under FontsUseX.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If canonical resolution fails, the path counts as outside the directory.
            return false;
        }
    }

    /**
     * 列出已缓存的字体文件：扫描字体目录，过滤掉过小/非字体文件。
     * @return 字体文件列表，目录不存在时返回 {@code null}
     */
    private static ArrayList<File> listCachedFonts() {
        ArrayList<File> files = new ArrayList<File>();
        File fontDir = getFontDir();
        if (fontDir == null || !fontDir.exists()) {
            return null;
        }
        // A file is kept only if it is a regular file larger than 2048 bytes, its name has at
        // least two characters and is not FontConfig, and the name has no dot or ends in .ttf. For
        // example, "abc" and "abc.ttf" qualify but "abc.png" does not.
        for (File file : fontDir.listFiles()) {
            if (!file.isFile()) {
                continue;
            }
            if (file.length() <= 2048) {
                continue;
            }
            if (file.getName().length() < 2) {
                continue;
            }
            // 跳过配置文件
            if (CONFIG_NAME.equals(file.getName())) {
                continue;
            }
            // 跳过非字体文件（含 "." 但不以 .ttf 结尾）
            if (file.getName().contains(".") && !file.getName().endsWith(TTF_SUFFIX)) {
                continue;
            }
            files.add(file);
        }
        return files;
    }

    /**
     * 获取临时下载文件路径（{@code <cacheDir>/FontsTemp/<id>.tmp}）。
     */
    private static String getTempPath(FontAsset asset) {
        // Builds <cache>/FontsTemp/<id>.tmp without creating the directory, using the same
        // external-then-internal cache choice as getFontDir. contextRef is read without a null
        // check, so init must have run.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
            if (cacheDir == null) {
                return null;
            }
        }
        File tempDir = new File(cacheDir.getAbsolutePath() + File.separator + FONT_DIR_NAME + "Temp");
        String path = tempDir.getAbsolutePath() + File.separator + asset.id + TMP_SUFFIX;
        if (!isInsideDir(tempDir, path)) {
            return null;
        }
        return path;
    }

    // ───────────────────── Typeface 创建 ─────────────────────

    /**
     * 根据资产信息创建 {@link Typeface}，结果会被缓存。
     * @param asset 字体元数据
     * @param style Typeface 风格（NORMAL/BOLD/ITALIC 等）
     */
    private static Typeface createTypeface(FontAsset asset, int style) {
        // Order matters: system ids are mapped first, then the cache is consulted, then files or
        // assets are loaded. Only successful loads are cached, so a failed or early attempt is
        // retried on the next call.
        if (asset == null) {
            return Typeface.DEFAULT;
        }
        // 系统字体族固定映射。
        if (FontAsset.TYPE_SYSTEM == asset.type) {
            if (FontManager.DEFAULT_ID.equals(asset.id)) {
                return Typeface.DEFAULT;
            } else if ("SANS_SERIF".equals(asset.id)) {
                return Typeface.SANS_SERIF;
            } else if ("SERIF".equals(asset.id)) {
                return Typeface.SERIF;
            } else if ("MONOSPACE".equals(asset.id)) {
                return Typeface.MONOSPACE;
            }
        }
        Hashtable<String, Typeface> cache = FontManager.typefaceCache;
        // The cache key is the id alone, so a cached font is returned whatever style is requested.
        if (cache.containsKey(asset.id)) {
            return cache.get(asset.id);
        }
        Typeface typeface = null;
        try {
            if (FontAsset.TYPE_FILE == asset.type) {
                // A file entry that is not yet downloaded falls back to the default without
                // caching, so once it reaches STATE_OK the next call loads the real file.
                if (FontAsset.STATE_OK != asset.state) {
                    return Typeface.DEFAULT;
                }
                String path = getFontPath(asset);
                if (TextUtils.isEmpty(path)) {
                    return Typeface.DEFAULT;
                }
                File file = new File(path);
                if (!file.exists() || !file.canRead()) {
                    return Typeface.DEFAULT;
                }
                typeface = Typeface.createFromFile(file);
            } else if (FontAsset.TYPE_ASSET == asset.type) {
                Context context = contextRef.get();
                if (context != null) {
                    // For asset fonts, path is the name of the font inside the APK assets.
                    typeface = Typeface.createFromAsset(context.getAssets(), asset.path);
                }
            } else {
                // Reached for TYPE_SYSTEM entries whose id is not one of the four mapped names, or
                // for other type values; only here does style matter, giving DEFAULT_BOLD for
                // BOLD.
                if (Typeface.BOLD == style) {
                    return Typeface.DEFAULT_BOLD;
                }
                return Typeface.DEFAULT;
            }
            if (typeface != null) {
                cache.put(asset.id, typeface);
            }
        } catch (Exception e) {
            // 自定义字体解析失败时使用系统字库兜底。
            e.printStackTrace();
        }
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * 根据 id 与 style 解析对应的 {@link Typeface}。
     * 优先返回缓存；未命中时按本地状态加载，失败兜底系统默认字体。
     * @param id    字体 id；为空时退化为系统默认字体
     * @param style Typeface 风格
     * @return 解析后的 Typeface
     */
    public Typeface resolveTypeface(String id, int style) {
        if (TextUtils.isEmpty(id)) {
            // With an empty id, the four standard style values map through
            // Typeface.defaultFromStyle, e.g. BOLD gives the bold default, and any other value
            // gives DEFAULT.
            if (Typeface.NORMAL == style || Typeface.BOLD == style || Typeface.ITALIC == style || Typeface.BOLD_ITALIC == style) {
                Typeface typeface = Typeface.defaultFromStyle(style);
                return typeface;
            } else {
                return Typeface.DEFAULT;
            }
        }
        // A cache hit skips the list scan and ASSET_LOCK entirely; createTypeface repeats the
        // cache lookup for misses.
        if (typefaceCache.containsKey(id)) {
            return typefaceCache.get(id);
        }
        FontAsset tempAsset = null;
        synchronized (ASSET_LOCK) {
            for (FontAsset asset : assets) {
                if (id.equals(asset.id)) {
                    tempAsset = asset;
                    break;
                }
            }
        }
        // A null tempAsset, meaning the id is unknown, yields Typeface.DEFAULT in createTypeface.
        return createTypeface(tempAsset, style);
    }

    /**
     * 过滤出"尚未就绪"的字体列表（用于批量下载预检）。
     * list 为 {@code null} 或为空时返回 {@code null}。
     *
     * @param list 候选字体清单
     * @return 仍需下载的字体
     */
    public List<FontAsset> filterDownloadable(List<FontAsset> list) {
        if (list == null || list.isEmpty()) return null;

        ArrayList<FontAsset> target = new ArrayList<>();
        outer:
        for (FontAsset info : list) {
            if (TextUtils.isEmpty(info.id)) {
                // id 为空：直接记为待下载
                target.add(info);
                continue;
            }
            // The first manager entry with the same id decides: STATE_OK drops the candidate, any
            // other state keeps it, and an id not in the list keeps it too. For example,
            // candidates A (ready locally), B (downloading) and C (unknown) give [B, C].
            for (FontAsset asset : assets) {
                if (info.id.equals(asset.id)) {
                    if (FontAsset.STATE_OK == asset.state) {
                        // 已就绪：跳过
                        continue outer;
                    } else {
                        // 未就绪：记为待下载
                        break;
                    }
                }
            }
            target.add(info);
        }
        return target;
    }

    /**
     * 清空 Typeface 缓存。
     */
    public void clearTypefaceCache() {
        // The cache is static, so clearing it affects every caller; later lookups rebuild each
        // Typeface from its file or asset.
        typefaceCache.clear();
    }

    // ────────────────────────────────────────────────────────
    // 第三方进度回调接口（独立下载能力，不依赖 Activity / 对话框）
    // ────────────────────────────────────────────────────────

    /**
     * 第三方进度回调：在下载线程内同步触发，UI 线程安全由调用方处理。
     */
    public interface ProgressListener {
        /**
         * 下载线程每读取一批字节后回调。
         *
         * @param id    字体 id
         * @param bytes 本次读取到的字节数
         */
        void onBytesRead(String id, long bytes);

        /**
         * 查询调用方是否请求取消。
         *
         * @return {@code true} 表示应终止下载
         */
        boolean isCancelled();
    }

    /**
     * 第三方进度下载：不弹对话框、不依赖 Activity，进度回调在下载线程内同步执行。
     * 下载完成后校验压缩包 MD5，并解压、校验后复制到字体目录。
     *
     * @param asset         字体资产（{@code state} 会被改写）
     * @param progressListener 进度回调与取消查询
     * @return {@code true} 字体可用；{@code false} 失败（异常 / 取消 / MD5 不一致）
     */
    public boolean downloadWithProgress(FontAsset asset, ProgressListener progressListener) {
        // Everything runs on the calling thread, including network I/O, so it must not be called
        // from the main thread; the shared downloading flag is still set and cleared.
        if (asset == null || TextUtils.isEmpty(asset.id)) {
            downloading = false;
            return false;
        }
        String id = asset.id;
        FontAsset backUp = null;
        try {
            downloading = true;

            // If the manager already holds an entry with this id, that shared entry replaces the
            // argument, so its url and MD5 values are used; otherwise the argument is appended to
            // the list.
            backUp = getInstance().findAsset(id);
            if (backUp == null) {
                assets.add(asset);
                backUp = asset;
            } else {
                asset = backUp;
            }

            // Forced to TYPE_FILE so createTypeface later loads it from the font directory.
            if (FontAsset.TYPE_FILE != asset.type) {
                asset.type = FontAsset.TYPE_FILE;
            }
            String path = getFontPath(asset);
            if (TextUtils.isEmpty(path)) {
                AppConstants2.logError(LOG_TAG, "保存路径异常:" + id);
                return false;
            }
            final File fontFile = new File(path);
            if (fontFile.exists()) {
                AppConstants2.logDebug(LOG_TAG, "字体文件存在:" + id);
                String md5 = Md5Utils.fileMd5(fontFile);
                AppConstants2.logDebug(LOG_TAG, "md5=" + asset.md5 + ", file=" + md5);
                // A matching existing file returns true at once, and progressListener is never
                // called in that case.
                if (md5 != null && md5.equalsIgnoreCase(asset.md5)) {
                    asset.state = FontAsset.STATE_OK;
					return true;
                }
                fontFile.delete();
            }
            // These early failures return false without changing the entry's state.
            if (TextUtils.isEmpty(asset.url) || TextUtils.isEmpty(asset.zipMd5) || TextUtils.isEmpty(asset.md5)) {
                AppConstants2.logDebug(LOG_TAG, "数据异常:" + id);
                return false;
            }
            String tempPath = getTempPath(asset);
            if (tempPath == null) {
                AppConstants2.logDebug(LOG_TAG, "字体文件存在:" + id);
                return false;
            }
            // 标记为下载中
            synchronized (ASSET_LOCK) {
                asset.state = FontAsset.STATE_DOWNLOADING;
            }
            final File tempFile = new File(tempPath);
            AppConstants2.logDebug(LOG_TAG, "tempfile=" + tempFile.getAbsolutePath());
            // 判断如果临时目录存在文件，校验md5，md5失败删除文件，md5正确解压
            if (unzipAndCopy(tempFile, asset, fontFile) == null) {
                asset.state = FontAsset.STATE_OK;
                tempFile.delete(); // 解压成功，删除压缩文件
				return true;
            } else {
                if (tempFile.exists()) {
                    tempFile.delete(); // 解压失败，删除压缩文件
                }
            }
            File dir = tempFile.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));

            // 打开连接
            HttpURLConnection connection = (HttpURLConnection) new URL(asset.url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.connect();

            // 下载文件
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            byte[] data = new byte[4096];
            int count;

            // Unlike doDownload, this loop exits before reporting when read returns -1, so
            // onBytesRead only receives positive chunk sizes, and their sum equals the bytes
            // written. progressListener must be non-null once the download starts.
            while (true) {
                count = inputStream.read(data);
				if (count <= 0) {
					break;
				}
                // onBytesRead 回调大小。
                progressListener.onBytesRead(id, count);
                bos.write(data, 0, count);
                // Cancellation is polled after each written chunk; a cancelled download still goes
                // through the checks below and normally returns false.
                if (progressListener.isCancelled()) {
                    // 调用方取消时结束下载
                    break;
                }
            }
            bos.flush();
            bos.close();
            inputStream.close();
            // 校验下载的压缩包并解压到字体文件路径
            if (unzipAndCopy(tempFile, asset, fontFile) == null) {
				asset.state = FontAsset.STATE_OK;
                tempFile.delete(); // 解压成功，删除压缩文件
                return true;
            } else {
				// On failure the temp file is kept; the next call tries it first and deletes it if
				// it fails the checks.
				asset.state = FontAsset.STATE_NET;
                return false;
			}
        } catch (Exception e) {
            e.printStackTrace();
            // backUp is the entry actually stored in the list, so resetting it makes the failure
            // visible to later lookups.
            if (backUp != null) {
                backUp.state = FontAsset.STATE_NET;
            }
        } finally {
            // Clears the same shared flag and loadThread field as doDownload, and posts a state
            // change to the main thread.
            downloading = false;
            postStateNotify();
            loadThread = null;
        }
        // Reached only after an exception, since every other path returns inside the try block.
        return false;
    }

    // ────────────────────────────────────────────────────────
    // 内部 UI 下载接口（带对话框、DownloadListener 回调）
    // ────────────────────────────────────────────────────────

    /**
     * 启动下载。
     *
     * <p>内部流程：已有下载进行中时直接回调失败；否则在子线程中检测是否已就绪、
     * 弹出进度对话框（取决于 {@code showDialog} 与 {@code activity}）、下载并解压到目标目录，
     * UI 派发经 {@code handler}。</p>
     *
     * @param id       字体 id
     * @param listener 下载回调（开始 / 进度 / 成功 / 失败），可为 {@code null}
     * @param isShowDialog 是否显示带取消按钮的进度对话框
     * @param activity 弹出对话框所需的 Activity，可为 {@code null}
     */
    public void startDownload(String id, DownloadListener listener, boolean isShowDialog, Activity activity) {
        // A second call while a download is running gets only a failure callback, posted with no
        // Activity, so no dialog or toast appears.
        if (downloading) {
            postFailure(listener, id, "正在下载", null);
            return;
        }
        downloading = true;
        // Stored in a static field read by every post and notify method during this download.
        showDialog = isShowDialog;
        try {
            // loadThread is kept so cancelDownload can join it; doDownload clears it when
            // finished.
            loadThread = new Thread(() -> downloadFont(id, listener, activity));
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            // If the thread cannot start, the flag is reset so later calls are not rejected.
            downloading = false;
        }
    }

    /** 当前已加载的所有字体资产（含默认 + 已缓存）。 */
    public ArrayList<FontAsset> getAssets() {
        // Returns the live list itself, so callers see entries added later, for example by
        // downloadWithProgress.
        return assets;
    }

    /** 仅过滤出"拍立得"产品类型的字体资产。 */
    public ArrayList<FontAsset> getProductAssets() {
        // The local list shadows the field. Entries with productType "pailide" are kept, which
        // includes DEFAULT and entries from parseFontList but not fonts rebuilt from disk.
        ArrayList<FontAsset> assets = new ArrayList<>();
        for (FontAsset asset : this.assets) {
            if ("pailide".equals(asset.productType)) {
                assets.add(asset);
            }
        }
        return assets;
    }

    /**
     * 以普通风格解析 id 对应的 {@link Typeface}，见 {@link #resolveTypeface}。
     *
     * @param id 字体 id
     * @return 已解析的 Typeface
     */
    public Typeface getTypeface(String id) {
        // Style 0 is Typeface.NORMAL.
        return resolveTypeface(id, 0);
    }

    /**
     * 是否正在下载字体。
     */
    private static volatile boolean downloading = false;
    /**
     * 是否显示进度对话框（仅内部 UI 流程生效）。
     */
    private static volatile boolean showDialog = false;
    /**
     * 取消标志：UI 线程写、下载线程读，通过 volatile 保证可见性。
     */
    private volatile boolean cancelled;
}
