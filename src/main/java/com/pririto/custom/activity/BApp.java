/*
 * Sets up the process when it starts. onCreate creates the temp folder, initialises logging,
 * preferences and the account, template, font and card managers, sizes images from the memory
 * class, and starts push unless the user has yet to agree. Static fields hold state that the
 * screens share by reading and writing them directly. Static helpers give network state, package
 * version, names, URLs and storage folders. Most helpers go through the instance saved in
 * onCreate, so before that they return null, false, 0 or an empty string instead of failing.
 */
package com.pririto.custom.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pririto.custom.account.AccountManager;
import com.pririto.custom.card.VCardStore;
import com.pririto.custom.dao.ArticleDaoMaster;
import com.pririto.custom.dao.ArticleDaoSession;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.FontManager;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.push.PushHelper;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.LocationHelper;
import com.pririto.liuying.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The Application: holds the process-wide state the screens share and starts the managers the
 * app needs before its first screen.
 */
public class BApp extends Application {
    private static final String TAG = "BApp";

    /**
     * Set first thing in onCreate; getInstance and the static helpers read it.
     */
    private static BApp instance;

    /** The print job being configured (picker, preview, order). */
    public static App appConfig;
    /** The print job built from a work (WebViewWorksActivity). */
    public static App currentApp;
    /** The photo-print job being previewed (PreviewPrintActivity). */
    public static App app;
    /** Pages shared between the lomo/collage screens; also used as their lock. */
    public static final ArrayList<PaperModel> paperModels = new ArrayList<>();
    public static Object productCache;

    public static boolean phoneBindPrompted;
    public static boolean unionBindPrompted;
    public static long lastLaunchTime;
    public static boolean enableUmeng;
    public static boolean enableTencent;
    public static boolean showSplashAd;
    public static boolean worksChanged;
    /**
     * tempDir and processCacheDir both get the same temp folder path in onCreate.
     */
    public static String tempDir;
    public static String processCacheDir;
    /**
     * Set together with localCity when a location resolves to a non-empty city name.
     */
    public static long lastLocationTime;
    public static boolean needCheckUpdate;
    public static boolean checkUpdate;
    public static long lastShoppingCartItemId;
    public static boolean noWifiEnable;
    public static boolean channelAli;
    public static boolean mainRunning;
    public static String localCity;
    /**
     * True while a location request is running; startLocationUpdates returns early while it is
     * set.
     */
    public static boolean isLoadingLocation;
    public static boolean allowMobileDownload;
    public static boolean forceWifi;
    public static boolean bookDeleted;
    public static boolean cardDeleted;
    public static boolean articleDeleted;
    public static boolean cardCreated;
    public static boolean enableRewardAd;
    public static boolean enableCollage;
    public static boolean enableUpload;
    public static boolean enableMarket;
    public static boolean stowsChanged;
    public static boolean favoritesChanged;
    public static boolean useTestServer;
    public static boolean delayedPushInit;
    public static boolean mainLaunched;
    public static boolean messageCountPending;
    public static boolean skipWelcome;
    public static boolean needReloadMain;
    public static boolean exitRequested;
    public static boolean worksRefreshNeeded;
    public static boolean needRefreshWorks;
    public static boolean accountChanged;
    public static boolean isOfflineMode;
    public static boolean debugPush;
    public static boolean pushRefresh;
    public static boolean isAlbumEditing;
    public static boolean isDebugMode;
    public static boolean hasWeixin;
    public static boolean isLoggedIn;
    public static boolean sMessageDirty;
    /** Longest image side (px) decoded for editing, chosen from the memory class; 0 until set. */
    public static int memoryClassMb;

    /**
     * Created on first use by getDaoSession.
     */
    private ArticleDaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Saved before anything else, so the managers started below can already use the static
        // helpers.
        instance = this;
        AppLog.init(this);
        // The default preferences are handed over here because needsAppAgreement reads them
        // further down.
        GuideTipPrefs.getInstance().setPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        File temp = new File(getExternalCacheOrDefault(this), FeatureConfig.tempFolder);
        // The result of mkdirs is ignored; the path is recorded even if the folder could not be
        // made.
        temp.mkdirs();
        processCacheDir = tempDir = temp.getAbsolutePath();
        AppConstants.init(this);
        AccountManager.getInstance().init(this);
        TemplateManager.getInstance().attach(this);
        FontManager.init(this);
        VCardStore.getInstance().init(this);
        initImageQuality();
        // Read after AccountManager.init, so it reflects the stored account.
        isLoggedIn = AccountManager.getInstance().isLoggedIn();
        if (GuideTipPrefs.getInstance().needsAppAgreement()) {
            // Push registers only after the user agreed; MainActivity starts it then.
            delayedPushInit = true;
        } else {
            initPush();
        }
    }

    public static BApp getInstance() {
        return instance;
    }

    /** Starts the push channel of this device. */
    public void initPush() {
        // Clearing the flag records that push no longer waits for the agreement.
        delayedPushInit = false;
        PushHelper.initXiaomiPush();
    }

    public void initImageQuality() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am == null ? 0 : am.getMemoryClass();
        // Trace: a memory class of 192 MB is below 256 but at least 128, so the result is 1600. A
        // class of 512 gives 2048. A class of 64, or 0 when no ActivityManager is found, gives
        // 1024.
        memoryClassMb = memoryClass >= 256 ? 2048 : memoryClass >= 128 ? 1600 : 1024;
    }

    /** Finds the city once (for templates with a place label) and stops listening. */
    public void startLocationUpdates() {
        // Allows only one location request at a time.
        if (isLoadingLocation) {
            return;
        }
        final Context context = this;
        // The flag takes the return value of requestLocation, so a request that does not start
        // leaves it false and a later call tries again. The two numbers are passed to
        // LocationHelper unchanged.
        isLoadingLocation = LocationHelper.requestLocation(context, 60000L, 1000L, new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                // Both callbacks share the same handling.
                onLocationChanged(location);
            }

            @Override
            public void onLocationChanged(Location location) {
                // A null location is skipped and listening continues.
                if (location == null) return;
                String city = LocationHelper.getLocality(context, location.getLatitude(), location.getLongitude());
                // Listening stops only once a non-empty city name is found. A location whose city
                // cannot be resolved leaves the request running and isLoadingLocation set.
                if (!TextUtils.isEmpty(city)) {
                    localCity = city;
                    lastLocationTime = System.currentTimeMillis();
                    LocationHelper.stopLocation();
                    isLoadingLocation = false;
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        });
    }

    public ArticleDaoSession getDaoSession() {
        // The check outside the lock skips locking once the session exists. The second check
        // inside the lock keeps two first callers from each creating a session for "article.db".
        if (daoSession == null) {
            synchronized (this) {
                if (daoSession == null) {
                    daoSession = ArticleDaoMaster.createSession(this, "article.db");
                }
            }
        }
        return daoSession;
    }

    private static NetworkInfo activeNetwork() {
        // Before onCreate there is no context, so the network helpers report no network.
        if (instance == null) return null;
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // Needs only an available network. isNetworkConnected below also needs the link to be up.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        // Uses the given context rather than the saved instance, so it does not depend on onCreate
        // having run.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A connected mobile network gives false; only a connected WiFi network gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the user allows transfers off WiFi (setting "is_no_wifi_enable", default on), so
     * downloads and uploads start without asking.
     */
    public static boolean isLocationRestricted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_no_wifi_enable", true);
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        // Returns 0 when the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionString() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        if (instance == null) return null;
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, e);
            return null;
        }
    }

    /** Time stamp to the millisecond, used to name new files. */
    public static String formatNow() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and this
        // helper can be called from any thread. The pattern gives 17 digits: 4 for the year, 2
        // each for month, day, hour, minute and second, and 3 for milliseconds. Two calls within
        // the same millisecond return the same string.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    public static String uniqueId() {
        // Removing the dashes leaves the 32 hexadecimal digits of a random UUID.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isSupportedTemplateType(String productType) {
        return WorksItem.isSocialType(productType);
    }

    public static boolean isPhotoPrintType(String productType) {
        // True when the type matches any of the five photo-print kinds; the last two are compared
        // with equals, so a null type gives false for them.
        return FeatureConfig.isChongyin(productType) || FeatureConfig.isPailide(productType)
                || FeatureConfig.isPintu(productType) || FeatureConfig.lomoType.equals(productType)
                || FeatureConfig.collageType.equals(productType);
    }

    public static boolean isBookType(String productType) {
        return FeatureConfig.isPhotoBook(productType) || FeatureConfig.isBook(productType);
    }

    public static boolean isSplashAdEnabled() {
        return AdManager.isAdEnabled();
    }

    public static void openMarket(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            // The flag is needed when the context is not an Activity, such as the Application,
            // because starting an activity from outside one requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.errorThrowable(TAG, e);
        }
    }

    /** A not yet shown loading dialog with a spinner and the given text. */
    public static Dialog createLoadingDialog(Activity activity, String text) {
        // Returns null instead of a dialog bound to a closing activity, so callers must check for
        // null.
        if (activity == null || activity.isFinishing()) return null;
        Dialog dialog = new Dialog(activity, R.style.dialogNoTitleNoFrame);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels: a density of 2.0 gives 32 px on each side.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        TextView textView = new TextView(activity);
        textView.setText(text);
        layout.addView(textView);
        dialog.setContentView(layout);
        // Back and a tap outside can dismiss it.
        dialog.setCancelable(true);
        return dialog;
    }

    public static String getWebsiteUrl() {
        return OkHttpUtil.resolveUrl(AppConstants.BASE_URL);
    }

    /** Signed API call: the parameters are appended after the "?". */
    public static String getApiUrl(String apiName) {
        // Example: "order" becomes API_URL + "api/service/order?" before resolveUrl, and the
        // caller appends the query parameters.
        return OkHttpUtil.resolveUrl(AppConstants.API_URL + "api/service/" + apiName + "?");
    }

    public static String getLogUrl(String logType) {
        return OkHttpUtil.resolveUrl(AppConstants.LOG_URL + "api/log/" + logType + "?");
    }

    public static String getServiceUrl() {
        return OkHttpUtil.resolveUrl(AppConstants.API_URL + "api/service/?");
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getExternalCacheOrDefault(Context context) {
        File dir = context.getExternalCacheDir();
        // Falls back to the internal cache when getExternalCacheDir returns null, as it does when
        // external storage is unavailable.
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getFilesDirOrFallback(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Falls back to internal files when no external files folder is available.
        return dir != null ? dir : context.getFilesDir();
    }

    /** Local template assets (served to the template pages, cleared in the settings). */
    public static File getLocalAssetsDir(Context context) {
        File dir = new File(getFilesDirOrFallback(context), FeatureConfig.localAssetsDir);
        // Created on each call if missing; the result of mkdirs is ignored.
        dir.mkdirs();
        return dir;
    }

    /** Images prepared for album segments before upload. */
    public static File getSegmentDir(Context context) {
        File dir = new File(getFilesDirOrFallback(context), FeatureConfig.segmentType);
        // Like getLocalAssetsDir, but the folder is named by FeatureConfig.segmentType.
        dir.mkdirs();
        return dir;
    }
}
