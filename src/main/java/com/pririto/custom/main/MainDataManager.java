/*
 * Keeps the home page model and per-product detail records in one process-wide singleton.
 * fetchMainData requests the first page and applies its custom product list to static product-id
 * fields in AppConstants2. It then stores the model under LOCK, writes it as JSON to an
 * app-private file on a shared pool thread, and posts MessageEvent notifications. getCachedModel
 * reads that file back when no model is held in memory, so setContext must be called first or
 * every disk path does nothing. The load...Detail methods read the ids set by applyCustomProducts
 * and fetch a product's detail unless the held detail already has that id or a request for that
 * type is in flight.
 */
package com.pririto.custom.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.TaskExecutors;

import java.io.File;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainDataManager {

    /**
     * Name of the saved model file under getFilesDir; the same String object is the monitor taken
     * around every read, write and delete of that file.
     */
    private static final String DATA_FILE_NAME = "main_data_json";
    /**
     * Guards pageModel and loaded; taken by getCachedModel and by the success path of
     * fetchMainData.
     */
    private static final Object LOCK = new Object();

    private static final MainDataManager INSTANCE = new MainDataManager();

    /**
     * Set by setContext; while null, clearCache, saveModel and the disk read in getCachedModel
     * return without touching the file.
     */
    private Context appContext;
    private MainPageModel pageModel;
    /**
     * Reported as the first element of getCachedModel's pair: true once a disk read was attempted,
     * and reset to false when fetchMainData stores a network model.
     */
    private boolean loaded;

    /**
     * Filled by the response handler of requestProductDetail, with productid overwritten by the
     * requested id; compared with the current AppConstants2 id to skip repeat requests.
     */
    public ProductDetail musicAlbumDetail;
    public ProductDetail tuwenDetail;
    public ProductDetail mvAlbumDetail;
    public ProductDetail qwVideoDetail;
    public ProductDetail textAlbumDetail;

    /**
     * In-flight flags, one per type; each is set before the request and cleared through
     * clearLoadingFlag on every exit after that point.
     */
    private boolean musicLoading;
    private boolean tuwenLoading;
    private boolean mvLoading;
    private boolean qwVideoLoading;
    private boolean textLoading;

    private MainDataManager() {
    }

    public static MainDataManager getInstance(){
        return INSTANCE;
    }

    /**
     * Maps type to one of five product-id fields, drops the request when the id is zero or below,
     * already matches the held detail, or the type is in flight, then posts the id with account
     * params. Example: with AppConstants2.prevTime at 42 and mvAlbumDetail holding productid 42,
     * loadMvAlbumDetail returns at once; after prevTime becomes 43, a new fetch starts.
     */
    private void requestProductDetail(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }

        long productId = 0;
        if (AppConstants2.isMusicAlbum(type)) {
            productId = AppConstants2.startTimeMs;
            // These early returns come before the loading flag is set, so they need no
            // clearLoadingFlag.
            if (0 >= productId) {
                return;
            }

            if (musicAlbumDetail != null && musicAlbumDetail.getProductid() == productId) {
                return;
            }

            if (musicLoading) {
                return;
            }
            // The flag is raised before the network check, which is why the no-network path below
            // must clear it.
            musicLoading = true;
        } else if (AppConstants2.isTextAlbum(type)) {
            productId = AppConstants2.cacheSize;
            if (0 >= productId) {
                return;
            }

            if (textAlbumDetail != null && textAlbumDetail.getProductid() == productId) {
                return;
            }

            if (textLoading) {
                return;
            }
            textLoading = true;

        }  else if (AppConstants2.isMvAlbum(type)) {
            productId = AppConstants2.prevTime;
            if (0 >= productId) {
                return;
            }

            if (mvAlbumDetail != null && mvAlbumDetail.getProductid() == productId) {
                return;
            }

            if (mvLoading) {
                return;
            }
            mvLoading = true;
        }
        else if (AppConstants2.isQwVideo(type)) {
            productId = AppConstants2.freeBytes;
            if (0 >= productId) {
                return;
            }

            if (qwVideoDetail != null && qwVideoDetail.getProductid() == productId) {
                return;
            }

            if (qwVideoLoading) {
                return;
            }
            qwVideoLoading = true;
        }
        else if (AppConstants2.isTuwen(type)) {
            productId = AppConstants2.totalBytes;
            if (0 >= productId) {
                return;
            }

            if (tuwenDetail != null && tuwenDetail.getProductid() == productId) {
                return;
            }

            if (tuwenLoading) {
                return;
            }
            tuwenLoading = true;
        } else {
            return;
        }

        // The flag is already set here; leaving it set would make every later call for this type
        // return early.
        if (!BApp.isNetworkAvailable()) {
            clearLoadingFlag(type);
            return;
        }

        try {

            // A new Retrofit instance is built per call on the client from OkHttpUtil, with the
            // default Gson converter.
            MainApiService apiService = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getActiveClient())
                    .build().create(MainApiService.class);

            Map<String, Object> params = DataHelper.createAccountParams();
            params.put("productid", productId);

            // Effectively final copy for capture by the anonymous callback, since productId is
            // reassigned above.
            final long productIdShadow = productId;
            apiService.fetchProductDetail(params).enqueue(new Callback<ResultData<ProductDetail>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Response<ResultData<ProductDetail>> response) {
                    // Cleared before parsing, so an exception while handling the body still lets
                    // the type be requested again.
                    clearLoadingFlag(type);
                    try {
                        ResultData<ProductDetail> result = response.body();
                        if (result != null && null != result.data) {
                            // Writing the requested id into the detail makes the equality check at
                            // the top of requestProductDetail compare against the id that was
                            // asked for.
                            result.data.setProductid(productIdShadow);
                            result.data.updateRelationImageFlags();

                            if (AppConstants2.isMusicAlbum(type)) {
                                musicAlbumDetail = result.data;
                            } else if (AppConstants2.isTextAlbum(type)) {
                                textAlbumDetail = result.data;
                            } else if (AppConstants2.isMvAlbum(type)) {
                                mvAlbumDetail = result.data;

                                // Only a positive picture count is passed to GuideTipPrefs,
                                // together with the max vip power from the same detail.
                                if (mvAlbumDetail.getMaxPicCount() > 0) {
                                    GuideTipPrefs.getInstance().setMvImageMaxCounts(result.data.getMaxPicCount(), result.data.getMaxVipPower());
                                }

                            } else if (AppConstants2.isQwVideo(type)) {
                                qwVideoDetail = result.data;
                            } else if (AppConstants2.isTuwen(type)) {
                                tuwenDetail = result.data;

                                if (tuwenDetail.getMaxPicCount() > 0) {
                                    GuideTipPrefs.getInstance().setArticleSectionMaxCounts(result.data.getMaxPicCount(), result.data.getMaxVipPower());
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLog.printError(e);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<ProductDetail>> call, @NonNull  Throwable t) {
                    // A failed request only clears the flag; any detail held from an earlier
                    // response stays in place.
                    t.printStackTrace();
                    clearLoadingFlag(type);
                }
            });

        } catch (Exception e) {
            // Covers errors while building or enqueuing the call; the flag is cleared so the type
            // can be retried.
            AppLog.printError(e);
            clearLoadingFlag(type);
        }
    }

    /**
     * Uses the same type checks as requestProductDetail; a type that matches none of them changes
     * no flag.
     */
    private void clearLoadingFlag(String type){
        if (AppConstants2.isMusicAlbum(type)) {
            musicLoading = false;
        } else if (AppConstants2.isTextAlbum(type)) {
            textLoading = false;
        } else if (AppConstants2.isMvAlbum(type)) {
            mvLoading = false;
        }else if (AppConstants2.isTuwen(type)) {
            tuwenLoading = false;
        } else if (AppConstants2.isQwVideo(type)) {
            qwVideoLoading = false;
        }
    }

    /**
     * Deletes only the saved file; pageModel and loaded in memory are left as they are, so
     * getCachedModel keeps returning the held model.
     */
    public void clearCache(){
        if(null == appContext)return;
        try {
            File file = new File(appContext.getFilesDir(), DATA_FILE_NAME);
            synchronized (DATA_FILE_NAME) {
                FileUtils.deleteRecursively(file);
            }
        }catch (Exception ignored){
            AppLog.printError(ignored);
        }
    }

    /**
     * getFilesDir is read on the calling thread and the file work runs on the shared pool, so the
     * write may finish after the caller returns; a null model deletes the file instead of writing
     * it.
     */
    private void saveModel(final MainPageModel model){
        if (null == appContext)return;

        final File fileDir = appContext.getFilesDir();
        TaskExecutors.getSharedPool().execute(()->{
            try {
                File file = new File(fileDir, DATA_FILE_NAME);

                synchronized (DATA_FILE_NAME) {
                    if (null == model) {
                        FileUtils.deleteRecursively(file);
                    } else {
                        String text = new Gson().toJson(model);
                        FileUtils.writeText(file, text);
                    }
                }
            }catch (Exception e){
                AppLog.printError(e);
            }
        });
    }

    /**
     * 按产品类型记录后台配置的产品信息
     * @param customs 首页配置的定制产品列表
     */
    public static void applyCustomProducts(List<MainPageModel.CustomProduct> customs) {
        // A null list is ignored and entries with a null type are skipped.
        if(null == customs)return;

        for (MainPageModel.CustomProduct custom:customs){
            if(null == custom || null == custom.getProdtype())continue;
            // Each recognised type writes its product id, and for qwcollage, chongyin and
            // photobook also its url, into a static AppConstants2 field; other types are ignored
            // and a later entry of the same type overwrites an earlier one. Example: a musicalbum
            // entry with id 7 sets startTimeMs to 7, which loadMusicAlbumDetail then requests.
            switch (custom.getProdtype()){
                case "musicalbum":
                    AppConstants2.startTimeMs = custom.getProductId();
                    break;
                case "qwcollage":
                    AppConstants2.maxCacheBytes = custom.getProductId();
                    AppConstants2.currentUserId = custom.getUrl();
                    break;
                case "pailide":
                    AppConstants2.endTimeMs = custom.getProductId();
                    break;
                case "tuwen":
                    AppConstants2.totalBytes = custom.getProductId();
                    break;
                case "mvalbum":
                    AppConstants2.prevTime= custom.getProductId();
                    break;
                case "chongyin":
                    AppConstants2.lastUploadTime = custom.getProductId();
                    AppConstants2.lastUploadId = custom.getUrl();
                    break;
                case "photobook":
                    AppConstants2.lastPauseTime = custom.getProductId();
                    AppConstants2.lastPauseId = custom.getUrl();
                    break;
                case "qwvideo":
                    AppConstants2.freeBytes = custom.getProductId();
                    break;
                case "textalbum":
                    AppConstants2.cacheSize = custom.getProductId();
                    break;
                case "pintu":
                    AppConstants2.sentBytes = custom.getProductId();
                    break;
                case "namecard"://名片
                    AppConstants2.elapsedMs = custom.getProductId();
                    break;
                case "book":
                    AppConstants2.extraGroupId = custom.getProductId();
                    break;
            }
        }

    }

    /**
     * Reports each failure both to the callback and as a "MainDataUpdateFailed" event; on success
     * it stores the model, posts "MainDataUpdated", starts the save, and then calls onSuccess.
     */
    public static void fetchMainData(final LoadCallback<MainPageModel> callback){
        // Without network onStart is never called; only onError with code 1 and the failure event
        // are sent.
        if(!BApp.isNetworkAvailable()){
            String message = "无法连接到网络!";
            if(null != callback){
                callback.onError(1, message);
            }
            MessageEvent.postEvent(new MessageEvent("MainDataUpdateFailed").setTarget("无法连接到网络"));
            return;
        }

        try {
            if (null != callback) {
                callback.onStart();
            }

            // Request params are built from the current user id.
            Map<String,Object> params = DataHelper.createParams(Account.getCurrentUserId());

            // Unlike the product detail call, this converter uses the Gson from CmdHelper.newGson.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
                    .client(OkHttpUtil.getActiveClient())
                    .build();

            MainApiService apiService = retrofit.create(MainApiService.class);
            apiService.getFirstPage(params).enqueue(new Callback<ResultData<MainPageModel>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<MainPageModel>> call, @NonNull Response<ResultData<MainPageModel>> response) {
                    try{
                        ResultData<MainPageModel> result = response.body();
                        // A null body, an unsuccessful result and missing data are all failures;
                        // with a null body the code stays 1 and the message null.
                        if (null == result || !result.isSuccess() || null == result.data) {
                            // checkAuthorization receives the result even when it is null.
                            DataHelper.checkAuthorization(result);

                            int error = 1;
                            String message = null;
                            if(null != result){
                                message = result.getResultdesc();
                                error = result.result;
                            }
                            if(null != callback){
                                callback.onError(error, message);
                            }
                            MessageEvent.postEvent(new MessageEvent("MainDataUpdateFailed").setTarget(message));
                            return;
                        }

                        BApp.skipWelcome = false;

                        // Ad banners are stripped when no ad provider can be created.
                        if (null == AdManager.createAdProvider()) {
                            result.data.removeAdBanners();
                        }

                        result.data.assignTemplateTypes();

                        // Runs before removeHiddenCustoms, so product ids from hidden entries are
                        // still recorded in AppConstants2.
                        MainDataManager.applyCustomProducts(result.data.getCustoms());
                        result.data.removeHiddenCustoms();//移出隐藏的格子板块

                        // Swapped under LOCK so getCachedModel never sees the model and flag out
                        // of step.
                        synchronized (LOCK) {
                            MainDataManager.getInstance().pageModel = result.data;
                            MainDataManager.getInstance().loaded = false;
                        }
                        MessageEvent.postAction("MainDataUpdated");

                        // The save is asynchronous and may complete after onSuccess has run.
                        MainDataManager.getInstance().saveModel(result.data);

                        if(null != callback){
                            callback.onSuccess(result.data);
                        }
                    }catch (Exception e){
                        // Any exception while handling the response is reported as code 1 with the
                        // exception message.
                        e.printStackTrace();
                        if(null != callback){
                            callback.onError(1, e.getMessage());
                        }
                        MessageEvent.postAction("MainDataUpdateFailed");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<MainPageModel>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    if (null != callback) {
                        callback.onError(1, t.getMessage());
                    }
                    MessageEvent.postAction("MainDataUpdateFailed");
                }
            });
        }catch (Exception e){
            // Errors while building the request reach the callback as code 1, like transport
            // failures.
            e.printStackTrace();
            if (null != callback) {
                callback.onError(1, e.getMessage());
            }
            MessageEvent.postAction("MainDataUpdateFailed");
        }
    }

    /**
     * Returns (loaded, pageModel). The disk read happens at most once while no model is held,
     * because loaded is set before reading and a failed read is not retried. Example: a first call
     * with a saved file gives (true, model); with no file it gives (true, null), and later calls
     * return that without rereading.
     */
    @NonNull
    public Pair<Boolean,MainPageModel> getCachedModel(){
        synchronized (LOCK) {
            if (null == pageModel && !loaded && null != appContext) {
                loaded = true;
                try {
                    File file = new File(appContext.getFilesDir(), DATA_FILE_NAME);
                    String text = null;
                    // LOCK is held while the file monitor is taken; saveModel and clearCache take
                    // only the file monitor.
                    synchronized (DATA_FILE_NAME) {
                        if (file.exists()) {
                            text = FileUtils.readText(file);
                        }
                    }
                    if (!TextUtils.isEmpty(text)) {
                        pageModel = MainPageModel.fromJson(text);
                    }

                } catch (Exception e) {
                    AppLog.printError(e);
                }
            }
            return new Pair<>(loaded, pageModel);
        }
    }

    public void setContext(Context context) {
        this.appContext = context;
    }

    /**
     * Each loader passes a fixed type string; requestProductDetail makes a request only if one of
     * its five type checks accepts it.
     */
    public void loadMusicAlbumDetail(){
        requestProductDetail("musicalbum");
    }

    public void loadTuwenDetail(){
        requestProductDetail("tuwen");
    }

    public void loadMvAlbumDetail(){
        requestProductDetail("mvalbum");
    }

    public void loadQwCollageDetail(){
        requestProductDetail("qwcollage");
    }

    public void loadQwVideoDetail(){
        requestProductDetail("qwvideo");
    }

    public void loadTextAlbumDetail(){
        requestProductDetail("textalbum");
    }
}
