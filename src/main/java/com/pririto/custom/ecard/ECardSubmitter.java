/*
 * Submits an edited e-card draft on a background worker thread and reports results only through a
 * callback. A start call first resets the shared static upload token when the account differs from
 * the cached one, then launches the worker. The worker uploads and registers every image lacking a
 * positive photoid, renewing the token before each upload, then sends the company text fields and
 * photo ids in one modify request. Each upload, registration and modify request is tried at most
 * twice. Cancellation sets a per-thread stop flag that the worker checks between steps.
 */
package com.pririto.custom.ecard;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.OssToken;
import com.pririto.custom.server.EcardApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.upload.UploadHelper;
import com.pririto.custom.upload.UploadHelper.ImageBean;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ECardSubmitter {

    /**
     * Account the cached upload token belongs to; when a new account differs from it, the token is
     * cleared so it is fetched again.
     */
    public static String cachedAccount;
    /**
     * Shared by all instances and threads; null forces renewOssToken to fetch a fresh token.
     */
    private static OssToken ossToken;

    /**
     * Fails fast with code 1, without a network call, when no user is logged in or the network is
     * down; a null response or any exception also maps to code 1, while a non-2xx reply returns
     * Retrofit's null body, which the caller treats as failure.
     */
    private ResultData<ECardDetail2> requestModify(ECardDraft data) {
        String userid = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userid)){
            return new ResultData<>(1,"用户未登录!");
        }
        if (!BApp.isNetworkAvailable()) {
            return new ResultData<>(1, "无法连接到网络!");
        }
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.ecard.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            EcardApiService requestService = retrofit.create(EcardApiService.class);
            ReqModifyECard modify = new ReqModifyECard(userid, data.cardId);
            CompanyInfo company = data.company;
            modify.contentList.add(new ReqModifyECard.ContentItem("companyintro", company.companyIntro));
            modify.contentList.add(new ReqModifyECard.ContentItem("prodintro", company.prodIntro));
            modify.contentList.add(new ReqModifyECard.ContentItem("companytel", company.companyTel));
            modify.contentList.add(new ReqModifyECard.ContentItem("companyaddr", company.companyAddr));
            // Photo ids are sent in draft order; images never registered (photoid not positive)
            // are left out.
            if (!data.images.isEmpty()) {
                for (ImageBean bean : data.images) {
                    if (bean.photoid <= 0) continue;
                    modify.photoIdList.add(bean.photoid);
                }
            }
            Call<ResultData<ECardDetail2>> call = requestService.syncEcardWorkV240(modify);
            // execute blocks until the reply arrives, so this must run on the worker thread, never
            // the main thread.
            Response<ResultData<ECardDetail2>> response = call.execute();
            if (response == null) return new ResultData(1, "出错了!");
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
            return new ResultData(1, "出错了!");
        }
    }

    private void submitInBackground(Context context, ECardDraft data, ECardCallback callback) {
        try {

            // 上传图片
            uploadPendingImages(context,data, callback);
            // uploadPendingImages returns silently when stopped, so the cancel is reported here.
            if (ECardThread.isStopRequested()) {
                callback.onCancel();
                return;
            }
            // Any image still without a photoid means an upload or registration failure, already
            // reported through onError, so nothing is submitted.
            for (ImageBean item : data.images) {
                if (item.photoid <= 0) return;
            }

            // 提交
            ResultData<ECardDetail2> res = requestModify(data);
            // One retry when the first attempt yields no usable data.
            if (res == null || !res.isSuccess() || res.data == null) {
                res = requestModify(data);
            }
            if (res != null && res.isSuccess() && res.data != null) {
                callback.onSuccess(res.data);
            } else if (ECardThread.isStopRequested()) {
                callback.onCancel();
            } else {
                callback.onError(res != null ? res.getResultdesc() : "出错了!");
            }
        } catch (Exception e) {
            if (ECardThread.isStopRequested()) {
                callback.onCancel();
            } else {
                callback.onError(e.getMessage());
            }
        }
    }

    //检查账号是否已切换,需要重新取得凭证
    public static void refreshOnAccountChange() {
        // Compares against the logged-in user id rather than a draft's account key, then always
        // renews the token in advance on a new thread, even when the account is unchanged.
        String userid = Account.getCurrentUserId();
        if (cachedAccount==null || !cachedAccount.equals(userid)) {
            ossToken = null;
            cachedAccount = userid;
        }
        try {
            new Thread(() -> {
                renewOssToken();
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void renewOssToken(){
        // Fetches only when the token is missing or expired; otherwise the cached token is reused.
        if (UploadHelper.isTokenExpired(ossToken)) {
            if (ossToken != null) OSSLog.logDebug("token expired: " + ossToken.expiration);
            ossToken = UploadHelper.fetchUploadToken("guanwang");
        }
    }

    /**
     * 上传待上传的图片（如果有）
     */
    private static void uploadPendingImages(@NonNull Context context, @NonNull ECardDraft data, @NonNull ECardCallback callback){
        // Counting first lets onPendingCount report the total before any progress, e.g. three
        // images with one already holding photoid 12 give pending 2, then progress (1,2) and
        // (2,2).
        int pendingCount = 0;
        for (ImageBean item : data.images) {
            if (item.photoid <= 0) {
                pendingCount++;
            }
        }

        //初始化上传进度
        callback.onPendingCount(pendingCount);
        int processedCount = 0;
        if (!data.images.isEmpty()) {
            for (ImageBean item : data.images) {
                if (item.photoid <= 0) {
                    // Checked before each upload; returning here leaves the cancel report to
                    // submitInBackground.
                    if (ECardThread.isStopRequested()) return;
                    // Renewed per image so a long batch does not upload with a token that expired
                    // mid-way.
                    renewOssToken();
                    //上传图片
                    BaseResult uploadResult = UploadHelper.uploadImageBean(context, ossToken, item);
                    if (!uploadResult.isSuccess()) {
                        // One retry with the same token.
                        uploadResult = UploadHelper.uploadImageBean(context, ossToken, item);
                    }
                    if (!uploadResult.isSuccess()) {
                        callback.onError(uploadResult.getResultdesc());
                        return;
                    }
                    //提交图片
                    ResultData<ResUploadImage> res = UploadHelper.registerUploadedImage(data.cardId, item.ossKey, "website_photo");
                    // Registration counts as failed unless it returns a positive photoid. A second
                    // failure reports an error and stops.
                    if (res == null || !res.isSuccess() || res.data == null || res.data.photoid <= 0) {
                        res = UploadHelper.registerUploadedImage(data.cardId, item.ossKey, "website_photo");
                        if (res == null || !res.isSuccess() || res.data == null || res.data.photoid <= 0) {
                            //最终失败
                            callback.onError(res != null ? res.getResultdesc() : "出错了!");
                            return;
                        }
                    }
                    //更新图片数据
                    item.photoid = res.data.photoid;
                    item.smallpic = res.data.smallpic;
                    item.name = res.data.name;
                    item.pic = res.data.pic;

                    processedCount++;
                    callback.onProgress(processedCount, pendingCount);
                }
            }
        }
    }

    public ECardTaskHandle start(@NonNull Context context, @NonNull ECardDraft data, @NonNull ECardCallback callback) {

        //检查账号是否已切换,需要重新取得凭证
        if (cachedAccount==null || !cachedAccount.equals(data.accountKey)) {
            ossToken = null;
            cachedAccount = data.accountKey;
        }

        ECardThread thread = new ECardThread(()->{
            submitInBackground(context, data, callback);
        });
        try {
            thread.start();
        } catch (Exception e) {
            callback.onError(e.getMessage());
        }
        // A handle is returned even if the thread failed to start; cancel then returns at once
        // because the worker is not alive.
        return new ECardTaskHandle(thread);
    }


    /**
     * Cancels one submission; the lock serializes concurrent cancel calls on the same handle.
     */
    public static class ECardTaskHandle {

        private ECardThread worker;
        private final Object lock = new Object();

        public ECardTaskHandle(ECardThread worker) {
            this.worker =worker;
        }

        /**
         * 取消任务：设置停止标志，并等待工作线程结束，最多等待2秒。
         */
        public void cancel() {
            synchronized (lock) {
                if (worker == null || worker.isInterrupted() || !worker.isAlive()) return;

                // 设置停止标志
                ECardThread.setStopRequested(worker,true);
                try {
                    worker.join(2000);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    if (!worker.isInterrupted() && worker.isAlive()) {
                        worker.interrupt();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Methods are called on the worker thread: onPendingCount first, onProgress after each
     * registered image, then onSuccess, onError or onCancel.
     */
    public interface ECardCallback {
        void onPendingCount(int count);
        void onProgress(int current, int total);
        void onUploadStatus(int current, int total, String message);
        void onError(String error);
        void onSuccess(ECardDetail2 resultData);
        void onCancel();
    }

    /**
     * The four fields are sent as content items keyed companyintro, prodintro, companytel and
     * companyaddr.
     */
    public static class CompanyInfo {
        public String companyIntro;   // 公司介绍
        public String prodIntro;     // 产品及服务介绍
        public String companyTel;    // 联系方式
        public String companyAddr;   // 公司地址

        void clear() {
            this.companyIntro = null;
            this.prodIntro = null;
            this.companyTel = null;
            this.companyAddr = null;
        }

        void copyFrom(CompanyInfo data) {
            // A null source clears every field rather than keeping old values.
            if (data == null) {
                clear();
                return;
            }

            companyIntro = data.companyIntro;
            prodIntro = data.prodIntro;
            companyTel = data.companyTel;
            companyAddr = data.companyAddr;
        }
    }

    public static class ECardDraft {
        /**
         * Compared with the cached account in start to decide whether the upload token must be
         * dropped.
         */
        public String accountKey;
        public String cardId;
        public final ArrayList<ImageBean> images = new ArrayList<>();
        public final CompanyInfo company = new CompanyInfo();

        public void loadFrom(ECardDetail2 data) {
            // Null clears images and company text but keeps cardId and accountKey; non-null data
            // appends photos to the existing list rather than replacing it.
            if (data == null) {
                this.images.clear();
                this.company.clear();
                return;
            }

            this.cardId = data.getWorkNo();
            if (data.getPhotoList() != null) {
                for (ResUploadImage image : data.getPhotoList()) {
                    this.images.add(new ImageBean(image));
                }
            }

            // Company fields change only when a content list exists; otherwise earlier values
            // remain.
            if (data.getContentList() != null) {
                this.company.companyIntro = data.getContactField("companyintro");
                this.company.prodIntro = data.getContactField("prodintro");
                this.company.companyTel = data.getContactField("companytel");
                this.company.companyAddr = data.getContactField("companyaddr");
            }
        }
    }

    public static class ECardThread extends Thread {

        /**
         * Volatile so a flag set by the cancelling thread is seen by the worker.
         */
        private volatile boolean stopRequested;

        ECardThread(Runnable r){
            super(r);
        }

        static void setStopRequested(ECardThread th,boolean stopRequested){
            th.stopRequested = stopRequested;
        }

        /**
         * Reads the flag of the calling thread, so it returns false on any thread that is not an
         * ECardThread.
         */
        private static boolean isStopRequested() {
            Thread t = Thread.currentThread();
            return t instanceof ECardThread && ((ECardThread) t).stopRequested;
        }

        @Override
        public void run() {
            super.run();
        }
    }

}
