/*
 * Caches one OSS upload token per upload category in static fields and uploads images or bytes
 * with the matching token. Each refresh method fetches a new token through UploadHelper only when
 * isTokenExpired reports the cached one as expired, so repeated calls reuse it. refreshTokens
 * clears every cache when the signed-in account changes, then refreshes a named group on a new
 * background thread. The upload methods instead refresh their own token synchronously before
 * uploading. uploadImage picks the upload method by key type, then registers the stored key with
 * the server, retrying once.
 */
package com.pririto.custom.upload;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.OssToken;

import java.util.HashMap;

import feature.FeatureGate;

/**
 * 上传Token管理器
 */
public class UploadTokenManager {
    /**
     * One cached token per upload category. All are static, written both by the thread started in
     * refreshTokens and by upload callers, and null until first fetched or after a reset.
     */
    public static OssToken tuwenToken;
    public static OssToken musicToken;
    public static OssToken mvToken;
    public static OssToken tempToken;
    public static OssToken textToken;
    public static OssToken videoPicToken;
    public static OssToken segmentToken;

    /**
     * Id of the user the cached tokens belong to; refreshTokens compares it with
     * Account.getCurrentUserId().
     */
    public static String accountId;

    /**
     * 刷新Token
     */
    public static void refreshTokens(String type) {
        // Runs on the caller's thread. A switch of account drops every cached token at once, so
        // later refreshes fetch tokens for the new user. A null type (sign-out) only does this reset,
        // always: tokens fetched by the uploads themselves leave accountId as it was.
        String currentAccountId = Account.getCurrentUserId();
        // The first call also resets, because accountId starts null. If the current user id is
        // null, accountId is set back to null, so every later call resets again until a user is
        // present.
        if (null == type || accountId == null || !accountId.equals(currentAccountId)) {
            // 清空Token
            tuwenToken = null;
            mvToken = null;
            musicToken = null;
            textToken = null;
            tempToken = null;
            videoPicToken = null;
            segmentToken = null;
            accountId = currentAccountId;
        }
        if (null == type) {
            return;
        }
        try {
            // The fetch runs on a new thread, so this method returns before any token is
            // refreshed. Uploads made right away still get a fresh token, because each upload
            // method refreshes its own token synchronously.
            Thread t = new Thread(() -> refreshByType(type));
            t.start();
        } catch (Exception e) {
            AppLog.printError(e);
        }
    }

    /**
     * Maps a refresh group to its tokens: all seven for all, temp and text for textalbum, temp,
     * tuwen and videopic for tuwen, and one token each for segment, videopic, temp and mvalbum.
     * musicalbum and unknown names do nothing here; musicToken is refreshed only by all or by
     * uploadMusicImage.
     */
    private static void refreshByType(String type) {
        switch (type) {
            case "all":
                refreshTuwenToken();
                refreshMusicToken();
                refreshTextToken();
                refreshMvToken();
                refreshTempToken();
                refreshVideoPicToken();
                refreshSegmentToken();
                break;

            case "segment":
                refreshSegmentToken();
                break;

            case "videopic":
                refreshVideoPicToken();
                break;

            case "temp":
                refreshTempToken();
                break;

            case "textalbum":
                refreshTempToken();
                refreshTextToken();
                break;

            case "mvalbum":
                refreshMvToken();
                break;

            case "tuwen":
                refreshTempToken();
                refreshTuwenToken();
                refreshVideoPicToken();
                break;

            default:
                break;
        }
    }

    private static void refreshTuwenToken() {
        // Fetches only when the cached token is reported expired, so repeated calls reuse a live
        // token. Each refresh method below follows the same pattern with its own key type.
        if (UploadHelper.isTokenExpired(tuwenToken)) {
            if (tuwenToken != null) {
                // Expiration is logged only for an existing token; the fetch result then replaces
                // the field, whatever it returns.
                OSSLog.logDebug("token expired: " + tuwenToken.expiration);
            }
            // In event mode the token is fetched under the huodong key but kept in the same field,
            // so a mode change takes effect only at the next fetch after expiry.
            String keyType = FeatureGate.isEventMode() ? "huodong" : "tuwen";
            tuwenToken = UploadHelper.fetchUploadToken(keyType);
        }
    }

    private static void refreshMusicToken() {
        if (UploadHelper.isTokenExpired(musicToken)) {
            if (musicToken != null) {
                OSSLog.logDebug("token expired: " + musicToken.expiration);
            }
            musicToken = UploadHelper.fetchUploadToken("musicalbum");
        }
    }

    private static void refreshMvToken() {
        if (UploadHelper.isTokenExpired(mvToken)) {
            if (mvToken != null) {
                OSSLog.logDebug("token expired: " + mvToken.expiration);
            }
            mvToken = UploadHelper.fetchUploadToken("mvalbum");
        }
    }

    /**
     * Public, unlike the other refresh methods, so callers can invoke it directly; it runs on the
     * caller's thread.
     */
    public static void refreshSegmentToken() {
        if (UploadHelper.isTokenExpired(segmentToken)) {
            if (segmentToken != null) {
                OSSLog.logDebug("token expired: " + segmentToken.expiration);
            }
            segmentToken = UploadHelper.fetchUploadToken("segment");
        }
    }

    private static void refreshTempToken() {
        if (UploadHelper.isTokenExpired(tempToken)) {
            if (tempToken != null) {
                OSSLog.logDebug("token expired: " + tempToken.expiration);
            }
            tempToken = UploadHelper.fetchUploadToken("temp");
        }
    }

    private static void refreshTextToken() {
        if (UploadHelper.isTokenExpired(textToken)) {
            if (textToken != null) {
                OSSLog.logDebug("token expired: " + textToken.expiration);
            }
            textToken = UploadHelper.fetchUploadToken("textalbum");
        }
    }

    private static void refreshVideoPicToken() {
        if (UploadHelper.isTokenExpired(videoPicToken)) {
            if (videoPicToken != null) {
                OSSLog.logDebug("token expired: " + videoPicToken.expiration);
            }
            videoPicToken = UploadHelper.fetchUploadToken("videopic");
        }
    }

    /**
     * Uploads one local image under the token for keyType, then registers the stored key. It
     * returns null for an unsupported keyType, a failed upload or a failed registration, so
     * callers get no reason. Here accountId is the parameter, not the cached static field.
     */
    public static ResultData<Asset> uploadImage(@NonNull Context context, @NonNull String path, @NonNull String accountId, @NonNull String keyType, @NonNull String source) {
        UploadHelper.ImageBean imageBean = new UploadHelper.ImageBean(path);
        BaseResult imageBaseResult;
        // For tuwen, only the work_photo source uses the tuwen token; any other source goes
        // through the temp token. Key types not listed return null before any upload.
        switch (keyType) {
            case "tuwen":
                if ("work_photo".equals(source)) {
                    imageBaseResult = uploadWorkPhoto(context, imageBean);
                } else {
                    imageBaseResult = uploadTempImage(context, imageBean);
                }
                break;
            case "textalbum":
                imageBaseResult = uploadTextImage(context, imageBean);
                break;
            case "mvalbum":
                imageBaseResult = uploadMvImage(context, imageBean);
                break;
            case "musicalbum":
                imageBaseResult = uploadMusicImage(context, imageBean);
                break;
            default:
                return null;
        }
        // Registration needs the bean's ossKey, so an empty key counts as failure even when the
        // upload reports success.
        if (imageBaseResult.isSuccess() && !TextUtils.isEmpty(imageBean.ossKey)) {
            // 上传成功后登记图片
            ResultData<ResUploadImage> resultData = UploadHelper.registerUploadedImage(accountId, imageBean.ossKey, source);
            // A registration counts only when the result is non-null and successful, with data and
            // a photoid above 0. For example, photoid 0 on the first try triggers one retry, and a
            // second failure returns null.
            if (resultData == null || !resultData.isSuccess() || resultData.data == null || resultData.data.photoid <= 0) {
                // 尝试第二次
                resultData = UploadHelper.registerUploadedImage(accountId, imageBean.ossKey, source);
                if (resultData == null || !resultData.isSuccess() || resultData.data == null || resultData.data.photoid <= 0) {
                    // 放弃
                    return null;
                }
            }

            // name is set on the bean but not copied into the returned Asset.
            imageBean.photoid = resultData.data.photoid;
            imageBean.smallpic = resultData.data.smallpic;
            imageBean.name = resultData.data.name;
            imageBean.pic = resultData.data.pic;

            ResultData<Asset> assetData = new ResultData<>();
            // Result 0 with this description marks success; photoid is stored as its decimal
            // string.
            assetData.result = 0;
            assetData.resultdesc = "成功";
            assetData.data = new Asset(null, 0, 0);
            assetData.data.setSmallpic(imageBean.smallpic);
            assetData.data.setPic(imageBean.pic);
            assetData.data.setPhotoid(String.valueOf(imageBean.photoid));
            return assetData;
        }

        return null;
    }

    /**
     * 作品照片
     */
    public static BaseResult uploadWorkPhoto(@NonNull Context context, UploadHelper.ImageBean image) {
        // Each upload method below refreshes its token on the calling thread before uploading, so
        // the caller waits for any fetch that this needs.
        refreshTuwenToken();
        return UploadHelper.uploadImageBean(context, tuwenToken, image);
    }

    /**
     * 临时图片
     */
    public static BaseResult uploadTempImage(@NonNull Context context, UploadHelper.ImageBean image) {
        refreshTempToken();
        return UploadHelper.uploadImageBean(context, tempToken, image);
    }

    /**
     * 作品拆分出来的图片
     */
    public static BaseResult uploadSegmentImage(@NonNull Context context, UploadHelper.ImageBean image) {
        refreshSegmentToken();
        return UploadHelper.uploadImageBean(context, segmentToken, image);
    }

    /**
     * 等待上传的照片
     */
    public static BaseResult uploadTempPhoto(@NonNull Context context, UploadHelper.ImageBean image) {
        // Behaves like uploadTempImage: it uses the same temp token and the same upload call.
        refreshTempToken();
        return UploadHelper.uploadImageBean(context, tempToken, image);
    }

    /**
     * 音乐相册照片
     */
    public static BaseResult uploadMusicImage(@NonNull Context context, UploadHelper.ImageBean image) {
        refreshMusicToken();
        return UploadHelper.uploadImageBean(context, musicToken, image);
    }

    /**
     * MV相册照片
     */
    public static BaseResult uploadMvImage(@NonNull Context context, UploadHelper.ImageBean image) {
        refreshMvToken();
        return UploadHelper.uploadImageBean(context, mvToken, image);
    }

    /**
     * 文字相册照片
     */
    public static BaseResult uploadTextImage(@NonNull Context context, UploadHelper.ImageBean image) {
        refreshTextToken();
        return UploadHelper.uploadImageBean(context, textToken, image);
    }

    /**
     * 上传图片
     */
    public static BaseResult uploadVideoCover(@NonNull Context context, byte[] data, @NonNull String workNo, @NonNull String videoUrl) {
        // Uploads raw bytes instead of a file and attaches x-oss-meta- headers, which OSS stores
        // as user metadata on the object.
        refreshVideoPicToken();
        HashMap<String, String> metadata = new HashMap<>();
        {
            metadata.put("x-oss-meta-workno", workNo);
            metadata.put("x-oss-meta-videourl", videoUrl);
            metadata.put("x-oss-meta-clienttype", "1");
            metadata.put("x-oss-meta-clientversion", String.valueOf(BApp.getAppVersionCode()));
        }
        return UploadHelper.uploadBytes(context, videoPicToken, metadata, null, data);
    }

}
