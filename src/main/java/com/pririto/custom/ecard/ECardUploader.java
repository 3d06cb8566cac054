/*
 * Saves an edited e-card in the background. startUpload runs submitInBackground on an
 * UploadThread, which first uploads any new cover, user photo and gallery images through
 * UploadHelper. It then posts the card's contact fields and photo ids to the server in a blocking
 * Retrofit call. Progress and the outcome go to an UploadCallback from that background thread, and
 * the returned UploadTask can ask the thread to stop. Upload tokens live in static fields shared
 * by every instance; they are refreshed right before each upload and dropped whenever the user id
 * differs from the cached one.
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

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ECardUploader {
    private static final String TAG = "r0";

    /**
     * Handle returned by startUpload. The lock makes concurrent cancel calls run one after
     * another.
     */
    public static class UploadTask {
        private final Object lock = new Object();
        private UploadThread thread;
        public UploadTask(UploadThread thread) {
            this.thread = thread;
        }

        /**
         * Cancellation is cooperative first: it sets the flag, waits up to 2000 ms for the thread
         * to end, and interrupts the thread only if it is still running after that. A thread that
         * has ended, was never started or is already interrupted is left alone.
         */
        public void cancel() {
            synchronized (lock) {
                if (thread != null && !thread.isInterrupted() && thread.isAlive()) {
                    thread.setCancelled(true);
                    try {
                        thread.join(2000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (!thread.isInterrupted() && thread.isAlive()) {
                            thread.interrupt();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public static class UploadThread extends Thread {
        /**
         * Volatile so that a cancel set from the caller's thread is seen by the upload thread
         * without further locking.
         */
        private volatile boolean cancelled;
        UploadThread(Runnable runnable) {
            super(runnable);
        }

        private void setCancelled(boolean cancelled){
            this.cancelled = cancelled;
        }

        /**
         * Reads the flag of whichever thread calls it, so it returns false on any thread that is
         * not an UploadThread. uploadPending and submitInBackground rely on running on the thread
         * that startUpload created.
         */
        private static boolean isCancelled() {
            Thread t = Thread.currentThread();
            return t instanceof UploadThread && ((UploadThread) t).cancelled;
        }

        @Override
        public void run() {
            super.run();
        }
    }

    /**
     * All methods are called on the upload thread, so UI work must be posted elsewhere. A normal
     * run calls onStart with the number of pending images, onProgress after each one, and finishes
     * with onSuccess, onError or onCancel.
     */
    public interface UploadCallback {
        void onStart(int total);

        void onProgress(int currentIndex, int total);

        void onItemDone(int currentIndex, int total, String ossKey);

        void onSuccess(ECardDetail publishSuccessModel);

        void onError(String msg);

        void onCancel();
    }

    /**
     * Input for one save. uploadPending writes upload results back into the ImageBean objects, so
     * the same request carries photo ids and image keys on into submitCard.
     */
    public static class SaveRequest {
        public String userId;
        public String cardId;

        public final UploadHelper.ImageBean coverImage = new UploadHelper.ImageBean();
        public final UploadHelper.ImageBean userPhotoImage = new UploadHelper.ImageBean();
        public final ArrayList<UploadHelper.ImageBean> photoImages = new ArrayList<>();
        public final ContactInfo contact = new ContactInfo();

        /**
         * A null detail resets the images and contact but leaves userId and cardId as they were. A
         * non-null detail appends its photos to photoImages without clearing the list first, and
         * keeps the previous contact values when the detail has no content list.
         */
        public void fillFrom(ECardDetail detail){
            if(detail==null){
                coverImage.reset();
                userPhotoImage.reset();
                photoImages.clear();
                contact.clear();
            }
            else{
                // The saved card is identified by the detail's workNo, which submitCard passes to
                // ReqModifyECard.
                this.cardId = detail.getWorkNo();

                coverImage.smallpic = detail.getCoverPic();
                coverImage.pic = coverImage.smallpic;

                userPhotoImage.smallpic = detail.getUserWxPic();
                userPhotoImage.pic = detail.getUserWxPic();

                if(detail.getPhotoList()!=null) {
                    for (ResUploadImage item : detail.getPhotoList()) {
                        photoImages.add(new UploadHelper.ImageBean(item));
                    }
                }
                if(detail.getContentList()!=null) {
                    contact.name = detail.getContactField("name");
                    contact.jobTitle = detail.getContactField("jobtitle");
                    contact.company = detail.getContactField("company");

                    contact.phone = detail.getContactField("phone");
                    contact.weixin = detail.getContactField("weixin");
                    contact.tel = detail.getContactField("tel");
                    contact.email = detail.getContactField("email");
                    contact.addr = detail.getContactField("addr");
                    contact.personalIntro = detail.getContactField("personalintro");
                }
            }
        }
    }

    public static class ContactInfo {
        public String name;
        public String jobTitle;
        public String company;

        public String phone;
        public String weixin;
        public String tel;
        public String email;
        public String addr;
        public String personalIntro;

        void clear(){
            name = null;
            jobTitle = null;
            company = null;

            phone = null;
            weixin = null;
            tel = null;
            email = null;
            addr = null;
            personalIntro = null;
        }

        void copyFrom(ContactInfo other){
            if(other==null){
                clear();
            }
            else {
                this.name = other.name;
                this.jobTitle = other.jobTitle;
                this.company = other.company;

                this.phone = other.phone;
                this.weixin = other.weixin;
                this.tel = other.tel;
                this.email = other.email;
                this.addr = other.addr;
                this.personalIntro = other.personalIntro;
            }
        }
    }

    /**
     * Shared by every uploader and thread. cachedUserId records whose tokens these are, so they
     * can be dropped when another user is seen.
     */
    public static OssToken tempToken = null;
    public static OssToken ecardToken = null;
    public static String cachedUserId = null;

    /**
     * Blocking call that must run off the main thread. Each failure it handles itself returns a
     * ResultData with code 1 and a message. A server response without a body returns null, which
     * submitInBackground treats as failure.
     */
    private ResultData<ECardDetail> submitCard(SaveRequest request){
        String userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            return new ResultData<>(1, "用户未登录!");
        }
        if (!BApp.isNetworkAvailable()) {
            return new ResultData<>(1, "无法连接到网络!");
        }

        try {
            // 创建网络客户端
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();

            EcardApiService apiService = retrofit.create(EcardApiService.class);
            ReqModifyECard req = new ReqModifyECard(userId, request.cardId);
            // An empty ossKey leaves the cover key out of the request, so an image with no
            // uploaded key is not sent.
            if (!TextUtils.isEmpty(request.coverImage.ossKey)) {
                req.setCoverOssKey(request.coverImage.ossKey);
            }
            if (!TextUtils.isEmpty(request.userPhotoImage.ossKey)) {
                req.setQrOssKey(request.userPhotoImage.ossKey);
            }

            ContactInfo contact = request.contact;
            // All nine contact entries are sent on every save, in this fixed order and including
            // null values.
            req.contentList.add(new ReqModifyECard.ContentItem("name", contact.name));
            req.contentList.add(new ReqModifyECard.ContentItem("jobtitle", contact.jobTitle));
            req.contentList.add(new ReqModifyECard.ContentItem("company", contact.company));
            req.contentList.add(new ReqModifyECard.ContentItem("phone", contact.phone));
            req.contentList.add(new ReqModifyECard.ContentItem("weixin", contact.weixin));
            req.contentList.add(new ReqModifyECard.ContentItem("tel", contact.tel));
            req.contentList.add(new ReqModifyECard.ContentItem("email", contact.email));
            req.contentList.add(new ReqModifyECard.ContentItem("addr", contact.addr));
            req.contentList.add(new ReqModifyECard.ContentItem("personalintro", contact.personalIntro));

            if(!request.photoImages.isEmpty()){
                for(UploadHelper.ImageBean photoBean : request.photoImages){
                    // Only photos already holding a server photo id are listed. uploadPending
                    // gives new photos an id before this runs.
                    if(photoBean.photoid<=0){
                        continue;
                    }
                    req.photoIdList.add(photoBean.photoid);
                }
            }

            // 同步作品
            retrofit2.Call<ResultData<ECardDetail>> call = apiService.syncEcardWork(req);
            Response<ResultData<ECardDetail>> call_result = call.execute();
            if (call_result == null) {
                return new ResultData<>(1, "出错了!");
            }
            return call_result.body();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return new ResultData<>(1, "出错了!");
        }
    }


    /**
     * Runs on the upload thread: images first, then the card, with one extra submit attempt if the
     * first returns no data. Any exception ends in onError with its message, including the
     * RuntimeException uploadPending throws after a second failed upload.
     */
    private void submitInBackground(Context context, SaveRequest request, UploadCallback callback) {
        try {
            uploadPending(context, request, callback);
            // uploadPending returns early when cancelled, and this check turns that into onCancel
            // before anything is submitted.
            if (UploadThread.isCancelled()) {
                callback.onCancel();
                return;
            }
            ResultData<ECardDetail> result = submitCard(request);
            // 再试一次
            if (result == null || !result.isSuccess() || result.data == null) {
                result = submitCard(request);
            }
            if (result == null || !result.isSuccess() || null == result.data) {
                callback.onError(result != null ? result.getResultdesc() : "出错了!");
            } else {
                callback.onSuccess(result.data);
            }
        }
        catch (Exception ex) {
            callback.onError(ex.getMessage());
        }
    }

    private static void refreshTokens(){
        refreshTempToken();
        refreshEcardToken();
    }

    private static void refreshTempToken(){
        if (UploadHelper.isTokenExpired(tempToken)) {
            if(tempToken!=null){
                OSSLog.logDebug(" token expired: " + tempToken.token);
            }
            tempToken = UploadHelper.fetchUploadToken("temp");
        }
    }

    private static void refreshEcardToken(){
        if (UploadHelper.isTokenExpired(ecardToken)) {
            if(ecardToken!=null){
                OSSLog.logDebug("token expired: " + ecardToken.token);
            }
            ecardToken = UploadHelper.fetchUploadToken("ecard");
        }
    }

    /**
     * Drops the cached tokens when the current user differs from cachedUserId, then refreshes both
     * tokens on a new thread without waiting. Each refresh fetches a new token only when
     * UploadHelper.isTokenExpired reports expiry.
     */
    public static void refreshAllTokensAsync(){
        String userId = Account.getCurrentUserId();

        // 当前用户登陆变更, 之前的令牌不能继续用
        if(cachedUserId==null || !cachedUserId.equals(userId)){
            tempToken = null;
            ecardToken = null;
            cachedUserId = userId;
        }

        try{
            new Thread(() -> {
                refreshTokens();
            }).start();
        }
        catch (Exception ex){
            ex.printStackTrace();;
        }
    }
    /**
     * Example: a cover with a local file and no ossKey, a user photo that already has an ossKey,
     * and three gallery photos with photoid 12, 0 and 0 give total 1 + 0 + 2 = 3. Each image gets
     * two upload attempts before a RuntimeException with the result description stops the run.
     */
    private void uploadPending(@NonNull Context context, @NonNull final SaveRequest request, @NonNull UploadCallback callback){
        // 计算有多少个要上传的
        int total = 0;
        boolean isNeedCover = TextUtils.isEmpty(request.coverImage.ossKey) && !TextUtils.isEmpty(request.coverImage.file);
        boolean isNeedAvatar = TextUtils.isEmpty(request.userPhotoImage.ossKey) && !TextUtils.isEmpty(request.userPhotoImage.file);
        if(isNeedCover){
            total++;
        }
        if(isNeedAvatar){
            total++;
        }
        if(!request.photoImages.isEmpty()){
            for(UploadHelper.ImageBean photoBean : request.photoImages){
                if(photoBean.photoid<=0){ // 要上传
                    total++;
                }
            }
        }


        callback.onStart(total);
        int uploaded = 0;

        if(isNeedCover){
            // The cover and user photo go up with the temp token, gallery photos with the ecard
            // token. Each refresh happens right before use, so a token that expired since the last
            // upload is replaced.
            refreshTempToken();
            BaseResult uploadResult = UploadHelper.uploadImageBean(context, tempToken, request.coverImage);
            if (!uploadResult.isSuccess()) {
                uploadResult = UploadHelper.uploadImageBean(context, tempToken, request.coverImage);
                if (!uploadResult.isSuccess()) {
                    throw new RuntimeException(uploadResult.getResultdesc());
                }
            }
            uploaded++;
            callback.onProgress(uploaded, total);
        }

        if(isNeedAvatar){
            refreshTempToken();
            BaseResult uploadResult = UploadHelper.uploadImageBean(context, tempToken, request.userPhotoImage);
            if (!uploadResult.isSuccess()) {
                uploadResult = UploadHelper.uploadImageBean(context, tempToken, request.userPhotoImage);
                if (!uploadResult.isSuccess()) {
                    throw new RuntimeException(uploadResult.getResultdesc());
                }
            }
            uploaded++;
            callback.onProgress(uploaded, total);
        }

        if(!request.photoImages.isEmpty()){
            // Photos with a positive photoid are skipped. After a failed run, a retry with the
            // same request therefore does not upload again the photos that were already
            // registered.
            for(UploadHelper.ImageBean photoBean : request.photoImages){
                if(photoBean.photoid>0){
                    continue;
                }
                // Cancellation is checked only here, before each gallery photo. It does not stop
                // the cover and user photo uploads.
                if (UploadThread.isCancelled()) return;
                refreshEcardToken();
                BaseResult uploadResult = UploadHelper.uploadImageBean(context, ecardToken, photoBean);
                if (!uploadResult.isSuccess()) {
                    uploadResult = UploadHelper.uploadImageBean(context, ecardToken, photoBean);
                    if (!uploadResult.isSuccess()) {
                        throw new RuntimeException(uploadResult.getResultdesc());
                    }
                }
                // 注册 photoid

                ResultData<ResUploadImage> registerResult = UploadHelper.registerUploadedImage(
                        request.cardId,
                        photoBean.ossKey,
                        "ecard_photo");

                // Registration counts as failed unless it returns success, data and a positive
                // photoid. It is tried twice before the run stops.
                if (registerResult == null || !registerResult.isSuccess() || registerResult.data==null || registerResult.data.photoid<=0) {
                    registerResult = UploadHelper.registerUploadedImage(
                            request.cardId,
                            photoBean.ossKey,
                            "ecard_photo");
                    if (registerResult == null || !registerResult.isSuccess() || registerResult.data==null || registerResult.data.photoid<=0) {
                        throw new RuntimeException(registerResult != null ? registerResult.getResultdesc() : "出错了!");
                    }

                }
                // Writing the server's photoid back is what lets submitCard include this photo in
                // photoIdList.
                photoBean.photoid = registerResult.data.photoid;
                photoBean.smallpic = registerResult.data.smallpic;
                photoBean.name = registerResult.data.name;
                photoBean.pic = registerResult.data.pic;
                uploaded++;
                callback.onProgress(uploaded, total);
            }
        }
    }

    /**
     * The token reset here uses request.userId, so the caller must fill it. If the thread fails to
     * start, onError is called and the UploadTask is still returned; its cancel then does nothing
     * because the thread is not alive.
     */
    public UploadTask startUpload(@NonNull Context context, @NonNull final SaveRequest request, @NonNull UploadCallback callback){
        // 当前用户登陆变更, 之前的令牌不能继续用
        if(cachedUserId==null || !cachedUserId.equals(request.userId)){
            tempToken = null;
            ecardToken = null;
            cachedUserId = request.userId;
        }

        UploadThread thread = new UploadThread(()-> {
            submitInBackground(context, request, callback);
        });
        try{
            thread.start();
        }
        catch(Exception ex){
            callback.onError(ex.getMessage());
        }
        return new UploadTask(thread);
    }
}
