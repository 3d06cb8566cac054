/*
 * Uploads local files and byte arrays to OSS storage through the OSS Android SDK, fetches the
 * temporary upload tokens that authorize those uploads, and asks an image segmentation service to
 * process an uploaded picture. A token comes from the app server through fetchUploadToken or
 * requestToken, which turn its expiration text into epoch seconds in expireTime; isTokenExpired
 * and TokenCredentialProvider then read that field before and during an upload. Object keys are
 * built by buildMediaKey, and put requests by buildPutRequest, which adds progress and retry hooks
 * that report to an UploadCallback. putObject, uploadBytes, uploadImage and registerUploadedImage
 * block on network I/O, while asyncUpload and the segmentation request return at once and report
 * through callbacks.
 */
package com.pririto.custom.upload;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.DateUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.adapter.ImagesAdapter;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.OssToken;
import com.pririto.custom.server.EcardApiService;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.CryptoUtil;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.TimeUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 请求阿里云OSS上传的token，并处理上传过程
 */
public class UploadHelper {
    private static final String TAG = "UploadHelper";
    public static final String TYPE_ALL = "all";
    public static final String TYPE_ECARD = "ecard";
    public static final String TYPE_HUODONG = "huodong";
    public static final String TYPE_TUWEN = "tuwen";
    public static final String TYPE_GUANWANG = "guanwang";
    public static final String TYPE_TEMP = "temp";
    public static final String TYPE_CARD = "card";
    public static final String TYPE_MVALBUM = "mvalbum";
    public static final String TYPE_MUSICALBUM = "musicalbum";
    public static final String TYPE_TEXTALBUM = "textalbum";
    public static final String TYPE_VIDEOPIC = "videopic";
    // 请柬扣图
    public static final String TYPE_SEGMENT = "segment";

    public static final String TYPE_WORK_COVER = "work_cover";
    public static final String TYPE_WORK_PHOTO = "work_photo";
    public static final String WORK_PHOTO_FLAG = "work_photo";
    public static final String TYPE_ECARD_COVER = "ecard_cover";
    public static final String TYPE_ECARD_PHOTO = "ecard_photo";
    public static final String TYPE_TUWEN_COVER = "tuwen_cover";
    public static final String WORK_PHOTO_TYPE = "work_photo";

    public static final String TYPE_WEBSITE_PHOTO = "website_photo";
    public static final String WORK_PHOTO_KIND = "work_photo";
    public static final String WORK_PHOTO_TAG = "work_photo";

    /**
     * Lazily created singleton, guarded by INSTANCE_LOCK in getInstance; the private constructor
     * makes getInstance the only source of an instance, and one is needed to call the non-static
     * asyncUpload.
     */
    private static UploadHelper instance = null;
    private static final Object INSTANCE_LOCK = new Object();
    private UploadHelper() {}

    /**
     * 上传图片到OSS，成功后请求抠图
     */
    public static void uploadMatting(Context ctx, final String sourcePath
            , byte[] sourceBytes
            , final SegmentCallback callback
    ) {

        // The key is always "matting/" plus 10 random characters plus ".jpg", whatever the real
        // image format; the same key is reused below to build the public URL sent for
        // segmentation.
        final String objectKey = "matting/" + MoneyFormatter.randomString(10) + ".jpg";
        String endpoint = OkHttpUtil.resolveUrl("https://"+"oss-cn-shanghai.aliyuncs.com");
        OSSResult result = putObjectWithCredentials(ctx, "", "", endpoint
                , "a03", sourcePath, sourceBytes
                , objectKey, new UploadCallback() {
                    @Override
                    public void onStart() {
                        AppLog.debug(TAG,"onStart");
                    }
                    @Override
                    public void onProgress(int percent, long currentSize, long totalSize) {
                    }
                    @Override
                    public void onRetry() {
                        AppLog.debug(TAG,"onRetry");
                    }
                    @Override
                    public void onSuccess(OssToken token, String objectKey) {
                        AppLog.debug(TAG,"上传成功");
                        if(callback!=null){
                            callback.onSuccess(token,objectKey);
                        }
                    }
                    @Override
                    public void onFailure(ClientException clientException, ServiceException serviceException) {
                        AppLog.debug(TAG,"上传失败");
                        if(callback!=null){
                            callback.onFailure(clientException,serviceException);
                        }
                    }
                }
        );
        // putObjectWithCredentials returns null when the SDK threw, so a null result is handled as
        // a failure before the status code is read.
        if(result==null){
            AppLog.debug(TAG,"出错了!");
            if(callback!=null){
                callback.onFailure(null,null);
            }
        }else if(result.getStatusCode() >=200 && result.getStatusCode() <300 ){
            try{
                String bucket = "a03";
                String url = "https://"+bucket+".oss-cn-shanghai.aliyuncs.com/"+objectKey;
                requestImageSegmentation("","",url,callback);
            }catch (Exception e){
                e.printStackTrace();
                if(callback!=null){
                    callback.onFailure(null,null);
                }
            }
        }else {
            AppLog.debug(TAG,"出错了!");
            if(callback!=null){
                callback.onFailure(null,null);
            }
        }

    }

    /**
     * Signs the request parameters with HMAC-SHA1 and sends them as a GET query; the call is
     * enqueued, so this method returns before any result, and the outcome reaches callback as
     * onSegmentResult or onFailure on Retrofit's callback thread.
     */
    public static void requestImageSegmentation(@NonNull String key, @NonNull String secret
            ,@NonNull String url, final SegmentCallback callback) throws Exception {

        // Every value in this map must be a String, because the signing loop below casts each
        // value to String before encoding it.
        Map<String, Object> parMap = new HashMap<>();
        parMap.put("Action", "SegmentCommonImage");
        parMap.put("ImageURL", url);
        parMap.put("Format","JSON");
        parMap.put("AccessKeyId",key);
        parMap.put("SignatureMethod", "HMAC-SHA1");
        // A fresh random UUID per request gives each signed request a unique nonce, so two
        // identical calls still produce different signatures.
        parMap.put("SignatureNonce",UUID.randomUUID().toString());

        parMap.put("SignatureVersion", "1.0");
        parMap.put("Timestamp",  TimeUtils.getUtcTimestamp());
        parMap.put("Version", "2019-12-30");
        // 根据请求参数计算参数签名
        // 要求请求参数要以参数名进行字典顺序排序
        TreeMap<String, Object> sortedParams = new TreeMap<>(parMap);
        // The TreeMap iterates keys in String natural order, which is case-sensitive; the signed
        // query must list parameters in exactly this sorted order.
        Iterator<String> iterator = sortedParams.keySet().iterator();
        StringBuilder canonicalizedQueryString = new StringBuilder();
        while (iterator.hasNext()) {
            String name = iterator.next();
            // Each pair is written as "&name=value" with both parts percent-encoded, so the first
            // character of the builder is always an extra "&".
            canonicalizedQueryString.append("&")
                    .append(percentEncode(name)).append("=").append(percentEncode((String)parMap.get(name)));
        }
        // substring(1) drops the leading "&" added by the first loop pass; with an empty map this
        // would throw, but the map always holds the fixed parameters added above.
        String subString = canonicalizedQueryString.substring(1);
        // 根据请求地址计算签名字符串的特定格式
        StringBuilder stringToSign = new StringBuilder();
        // The string to sign is "GET&%2F&" followed by the canonical query encoded a second time,
        // so "=" becomes "%3D", "&" becomes "%26" and an already encoded "%20" becomes "%2520".
        stringToSign.append("GET").append("&")
                .append(percentEncode("/")).append("&").append(percentEncode(subString));

        // The HMAC key is the secret with "&" appended, and the string to sign must use the same
        // HTTP method as the request actually sent, here GET through getSegment.
        String signData = CryptoUtil.hmacSha1(stringToSign.toString(),secret+"&");

        // Signature is added only after signing, so it is not part of the signed string but is
        // sent with the other query parameters.
        parMap.put("Signature", signData);
        // The base URL matters little here because both SegmentApi methods declare an absolute
        // URL, which Retrofit uses in place of the base.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://imageseg.cn-shanghai.aliyuncs.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        SegmentApi api = retrofit.create(SegmentApi.class);
        Call<SegmentResponse> call = api.getSegment(parMap);
        // Runs asynchronously; onFailure covers network or conversion errors, while any HTTP
        // response, including an error status, goes to onResponse.
        call.enqueue(new Callback<SegmentResponse>() {
            @Override
            public void onFailure(@NonNull Call<SegmentResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                if(callback!=null){
                    callback.onFailure(null,null);
                }
            }
            @Override
            public void onResponse(@NonNull Call<SegmentResponse> call, @NonNull Response<SegmentResponse> response) {
                try {
                    // Retrofit gives a null body for a non-2xx response, so onSegmentResult can
                    // receive a null SegmentResponse and the callback must check it.
                    SegmentResponse sr = response.body();
                    if(callback!=null){
                        callback.onSegmentResult(url,sr);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(callback!=null){
                        callback.onFailure(null,null);
                    }
                }
            }
        });
    }

    /**
     * URLEncoder produces form encoding, so its output is adjusted toward the percent-encoding the
     * signature needs: "a b*c~" encodes to "a+b*c%7E" and becomes "a%20b%2Ac~".
     */
    public static String percentEncode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8")
                        .replace("+", "%20")
                        .replace("*", "%2A")
                        .replace("%7E", "~");
    }

    /**
     * Used by FederationCredentialProvider; it passes straight to requestToken, which also checks
     * HTTP and result success flags.
     */
    static OssToken fetchToken(String userId, String applytype){
        return requestToken(userId, applytype);
    }


    /**
     * 创建一个存储在 userId 目录下的唯一文件名
     * @param userId -
     * @param ext 扩展名，如 .jpg
     * @return 文件名
     */
    public static String buildObjectKey(@NonNull String userId,String prefix, @NonNull String ext) {
        // Key layout is userId/[prefix/]<TimeUtils.nowString()>.<3 random chars><ext>. ext
        // must include its leading dot, for example ".jpg". An empty or null prefix adds no folder
        // level.
        StringBuilder oss = new StringBuilder(userId);
        oss.append("/");
        if (!TextUtils.isEmpty(prefix)) {
            oss.append(prefix);
            oss.append("/");
        }
        oss.append(TimeUtils.nowString());
        oss.append(".");
        oss.append(MoneyFormatter.randomString(3));
        oss.append(ext);
        return oss.toString();
    }

    /**
     * Builds the same userId/[prefix/]time.random layout as buildObjectKey, but derives the
     * extension itself: userId "u1", prefix "work" and a PNG file give "u1/work/<time>.abc.png".
     */
    public static String buildMediaKey(@NonNull String userId, String prefix, String path, boolean video) {
        StringBuilder oss = new StringBuilder(userId);
        oss.append("/");
        if (!TextUtils.isEmpty(prefix)) {
            oss.append(prefix);
            oss.append("/");
        }
        oss.append(TimeUtils.nowString());
        oss.append(".");
        oss.append(MoneyFormatter.randomString(3));
        // Videos always get ".mp4" without reading the file; for images the extension comes from
        // guessExtension, so a null path gives ".jpg".
        String ext = video?".mp4":guessExtension(path);
        oss.append(ext);
        return oss.toString();
    }

    /**
     * Returns an extension with its leading dot, first from the decoded image MIME type, then from
     * the path suffix, defaulting to ".jpg"; it never returns null.
     */
    @NonNull
    public static String guessExtension(String path){
        if(path!=null&&!path.isEmpty()){
            try{
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding reads the header to fill outMimeType without allocating
                // pixel memory, so this check stays cheap even for large images.
                options.inJustDecodeBounds = true;
                options.inSampleSize = 1;
                BitmapFactory.decodeFile(path,options);
                // A null MIME type means the file could not be decoded as an image, and ".jpg" is
                // returned at once without trying the path suffix.
                if(options.outMimeType==null){
                    return ".jpg";
                }
                // An unlisted MIME type such as "image/bmp" matches no case and falls through to
                // the suffix check below.
                switch (options.outMimeType){
                    case "image/jpeg":
                    case "image/jpg":
                        return ".jpg";
                    case "image/png":
                        return ".png";
                    case "image/gif":
                        return ".gif";
                    case "image/webp":
                        return ".webp";
                    case "image/heic":
                    case "image/heif":
                        return ".heic";
                    case "image/avif":
                        return ".avif";
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The suffix is taken after the last dot of the whole path, and pos>0 ignores a dot at
            // index 0; "/dir.v2/file" gives "v2/file", which is longer than 5 characters, so
            // ".jpg" is used.
            int pos = path.lastIndexOf('.');
            if(pos>0){
                String suffix = path.substring(pos+1);
                // Only a non-empty suffix of at most 5 characters is kept, for example "bmp"
                // becomes ".bmp"; a trailing dot yields an empty suffix and falls back to ".jpg".
                if(!suffix.isEmpty()&&suffix.length()<=5){
                    return "." + suffix;
                }
            }
        }
        return ".jpg";
    }

    /**
     * Pairs a local file waiting for upload with the server image fields it inherits; uploadImage
     * reads file and isVideo and, on success, fills pic, smallpic and ossKey.
     */
    public static class ImageBean extends ResUploadImage implements ImagesAdapter.ImagePathProvider {
        /**
         * 待上传的文件
         */
        public String file;
        /**
         * 上传后在阿里云OSS存储空间上的key，用来标识一个具体的文件
         */
        public String ossKey;

        /**
         * Set by the caller; when true, buildMediaKey gives the object a ".mp4" extension instead
         * of reading the file's image type.
         */
        public boolean isVideo;

        public ImageBean(){}

        public ImageBean(String file){
            this.file = file;
        }

        /**
         * Copies only the four inherited server fields, so file and ossKey stay null and isVideo
         * false, and getPath falls back to smallpic or pic.
         */
        public ImageBean(ResUploadImage image){
            this.photoid = image.photoid;
            this.smallpic = image.smallpic;
            this.pic = image.pic;
            this.name = image.name;
        }

        /**
         * Prefers the local file, then smallpic, then pic; if all three are empty it returns pic,
         * which may be null or empty.
         */
        @Override
        public String getPath() {
            if(TextUtils.isEmpty(file)){
                if(TextUtils.isEmpty(smallpic)){
                    return pic;
                }
                return smallpic;
            }
            return file;
        }

        /**
         * Clears both the inherited server fields and the upload fields, so the bean can be reused
         * for a new picture.
         */
        public void reset(){
            photoid = 0;
            smallpic = null;
            pic = null;
            name = null;
            file = null;
            ossKey = null;
            isVideo=false;
        }

        @Override
        public String toString() {
            return "ImageBean{" +
                    "file='" + file + '\'' +
                    ", ossKey='" + ossKey + '\'' +
                    ", pic='" + pic + '\'' +
                    '}';
        }
    }

    /**
     * Reports an uploaded object key to the app server with a flag and work number, blocking on
     * call.execute, so it must not run on the main thread; it returns null on a missing argument,
     * no user, no network or any exception.
     */
    public static ResultData<ResUploadImage> registerUploadedImage(
            @NonNull String workno, @NonNull String ossfile, @NonNull String flag) {
        // Each argument is checked for empty as well as null, since @NonNull alone does not stop
        // an empty string from being passed.
        if(TextUtils.isEmpty(workno)||TextUtils.isEmpty(ossfile)||TextUtils.isEmpty(flag)){
            return null;
        }
        final String userId = Account.getCurrentUserId();
        if(TextUtils.isEmpty(userId)){
            return null;
        }
        if (!BApp.isNetworkAvailable()) {
            return null;
        }
        try {

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            EcardApiService svr = retrofit.create(EcardApiService.class);
            Map<String,Object> params = DataHelper.createParams(userId) ;
            if(!TextUtils.isEmpty(flag)) params.put("flag",flag);
            params.put("ossfile",ossfile);
            params.put("workno",workno);
            Call<ResultData<ResUploadImage>> call = svr.reportUploadCallback(params);
            // execute() performs the HTTP request on the current thread; body() is null for a
            // non-2xx response, so callers get null in that case too.
            Response<ResultData<ResUploadImage>> response = call.execute();
            if(response==null){
                return null;
            }
            return response.body();
        } catch (Exception e) {
            AppLog.printError(e);
        }
        return null;
    }

    /**
     * 查询请柬扣图上传的结果
     */
    public static ResultData<ResUploadImage> querySegmentRecord(@NonNull String ossfile) {
        // Sends flag "segment" with the object key to the same report endpoint as
        // registerUploadedImage, but without a work number; it blocks like that method and returns
        // null on empty input, no user, no network or an exception.
        if(TextUtils.isEmpty(ossfile)){
            return null;
        }
        String userId = Account.getCurrentUserId();
        if(TextUtils.isEmpty(userId)){
            return null;
        }
        if(!BApp.isNetworkAvailable()){
            return null;
        }
        try{
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            EcardApiService svr = retrofit.create(EcardApiService.class);

            Map<String,Object> params = DataHelper.createParams(userId);

            // 操作标志位
            params.put("flag","segment");
            params.put("ossfile",ossfile);
            Call<ResultData<ResUploadImage>> call = svr.reportUploadCallback(params);
            Response<ResultData<ResUploadImage>> response = call.execute();

            // A non-2xx response gives a null body, so the caller sees null here as well as on the
            // early-return paths.
            return response.body();
        }catch (Exception e){
            AppLog.printError(e);
        }
        return null;
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" as UTC into epoch seconds; DateFormat.parse ignores trailing
     * text, so a trailing "Z" or fraction does not cause a failure.
     */
    private static long parseExpireTime(String expiration) {
        long realExpiration;
        try {
            // A new SimpleDateFormat is made on each call because SimpleDateFormat instances are
            // not thread-safe and these parsers may run on several upload threads.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINESE);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date retDate = df.parse(expiration);
            realExpiration = retDate.getTime() / 1000;
        } catch (ParseException e) {
            if (OSSLog.isEnableLog()) {
                e.printStackTrace();
            }
            // When the text cannot be parsed, the token is given 30 seconds from the SDK's
            // skew-corrected clock; isTokenExpired subtracts a 5-minute margin, so such a token
            // already counts as expired there.
            realExpiration = DateUtil.getFixedSkewedTimeMillis()/1000 + 30;
        }
        return realExpiration;
    }

    /**
     * Same parsing as parseExpireTime, differing only in the locale passed; token fetches use this
     * variant to fill OssToken.expireTime.
     */
    private static long parseExpireTimeChina(String expiration) {
        long realExpiration;
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date retDate = df.parse(expiration);
            realExpiration = retDate.getTime() / 1000;
        } catch (ParseException e) {
            if (OSSLog.isEnableLog()) {
                e.printStackTrace();
            }
            realExpiration = DateUtil.getFixedSkewedTimeMillis()/1000 + 30;
        }
        return realExpiration;
    }

    /**
     * Double-checked creation: the unsynchronized null test avoids taking the lock once the
     * instance exists, and the second test inside the lock stops two threads from each creating
     * one.
     */
    public static UploadHelper getInstance() {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new UploadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 按 applytype 为当前用户请求上传令牌
     */
    public static OssToken fetchUploadToken(@NonNull final String apptype){
        // Uses the current account's user ID; an empty user ID or no network returns null without
        // a request.
        final String userId = Account.getCurrentUserId();
        if(TextUtils.isEmpty(userId)){
            return null;
        }
        if (!BApp.isNetworkAvailable()) {
            return null;
        }
        try{
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            MainApiService svr = retrofit.create(MainApiService.class);

            Map<String,Object> params = DataHelper.createParams(userId);

            //参数
            params.put("applytype", apptype);

            Call<ResultData<OssToken>> call = svr.getStsCredentials(params);

            Response<ResultData<OssToken>> r = call.execute();
            if(r==null){
                return null;
            }
            ResultData<OssToken> response = r.body();

            // Unlike requestToken, this path does not check the HTTP status or result.isSuccess();
            // it accepts any body whose data is non-null.
            if(response!=null&&response.data!=null){
                // expireTime must be filled here because the server sends only the expiration
                // text, and isTokenExpired and TokenCredentialProvider read only expireTime.
                response.data.expireTime = parseExpireTimeChina(response.data.getExpiration());
                return response.data;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking token fetch that returns a token only when the HTTP call succeeded, the result
     * reports success and data is present; every other outcome, including exceptions, gives null.
     */
    private static OssToken requestToken(@NonNull String userId,@NonNull String apptype){
        if(TextUtils.isEmpty(userId)){
            return null;
        }
        if(!BApp.isNetworkAvailable()){
            return null;
        }
        try{
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();

            MainApiService svr = retrofit.create(MainApiService.class);

            Map<String,Object> params = DataHelper.createParams(userId);

            //参数
            params.put("applytype", apptype);

            Call<ResultData<OssToken>> call = svr.getStsCredentials(params);
            Response<ResultData<OssToken>> response = call.execute();
            // Retrofit's isSuccessful is true only for HTTP 2xx; otherwise the body is null and
            // the error body is not read.
            if(response==null
                    || !response.isSuccessful()){
                return null;
            }
            ResultData<OssToken> result = response.body();
            // All three checks are needed: a 2xx response can still carry a failure result or a
            // null data field.
            if (result!=null&&result.isSuccess()&&result.data!=null) {
                result.data.expireTime = parseExpireTimeChina(result.data.getExpiration());
                return result.data;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The SDK's default settings; when a server is set for the app (OkHttpUtil), the SDK's requests go to it as
     * every other client's do (as a proxy), and an IP endpoint gets the Host header the SDK needs for it.
     */
    private static ClientConfiguration clientConf(String endpoint) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader(android.net.Uri.parse(endpoint).getHost());
        // When no server is configured, the SDK connects to the endpoint directly with no proxy
        // settings.
        okhttp3.HttpUrl server = OkHttpUtil.getServer();
        if (server != null) {
            conf.setProxyHost(server.host());
            conf.setProxyPort(server.port());
        }
        return conf;
    }

    /**
     * Synchronous upload with a new client built from the token for each call; it returns the SDK
     * result, or null after reporting the error through callback's exception argument that matches
     * its type.
     */
    public static PutObjectResult putObject(Context ctx, @NonNull final OssToken ossToken,
                                     String sourceFilePath, byte[] bytes,
                                     @NonNull String objectKey, Map<String,String> metaMap, final UploadCallback callback
    ) {

        // A null key, secret or security token in ossToken throws NullPointerException in
        // TokenCredentialProvider's trim calls, which lands in the generic catch and reports
        // onFailure(null,null).
        try {
            // 通过STS创建OSSCLient
            OSS oss = new OSSClient(ctx, ossToken.getEndpoint(), new TokenCredentialProvider(ossToken), clientConf(ossToken.getEndpoint()));

            // 构造上传请求
            PutObjectRequest request = buildPutRequest(ossToken.getBucket(),
                    sourceFilePath, bytes, objectKey, callback
            );

            // User metadata is attached only when the map has entries, so a null or empty map
            // sends no metadata object at all.
            if(metaMap!=null&&!metaMap.isEmpty()){
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.setUserMetadata(metaMap);
                request.setMetadata(metadata);
            }

            // 同步上传，返回值可以获得上传成功的相关信息
            PutObjectResult result = oss.putObject(request);
            return result;
        } catch (ClientException e) {
            // ClientException covers local and network errors and ServiceException covers error
            // replies from OSS; each is passed in its own argument so the callback can tell which
            // side failed.
            AppLog.errorWithThrowable(TAG, "oss upload1:"+ossToken.getEndpoint()+"/"+objectKey+ " 异常", e);
            if(callback!=null){
                callback.onFailure(e,null);
            }
        } catch (ServiceException e) {
            AppLog.errorWithThrowable(TAG, "oss upload2:"+ossToken.getEndpoint()+"/"+objectKey+ " 异常", e);
            if(callback!=null){
                callback.onFailure(null,e);
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "oss upload3:"+ossToken.getEndpoint()+"/"+objectKey+" 异常", e);
            if(callback!=null){
                callback.onFailure(null,null);
            }
        }
        // Reached only after an exception; uploadBytes and uploadImage pass a null callback and
        // see only this null result.
        return null;
    }

    /**
     * Like putObject but signs with a fixed key ID and secret instead of an STS token, and builds
     * its own request, so progress and retry reporting are repeated here.
     */
    public static PutObjectResult putObjectWithCredentials(Context ctx, @NonNull final String accessKeyID,
                                                @NonNull final String accessKeySecret,
                                                @NonNull String endPoint,
                                                @NonNull String bucket,
                                                final String sourceFilePath, final byte[] bytes,
                                                @NonNull String objectKey, final UploadCallback callback
    ) {

        try {
            // 使用明文AK/SK创建OSSClient
            OSS oss = new OSSClient(ctx, endPoint, new OSSPlainTextAKSKCredentialProvider(accessKeyID, accessKeySecret), clientConf(endPoint));

            // 构造上传请求
            PutObjectRequest request;
            // An empty path selects the byte-array body; this is the reverse test of
            // buildPutRequest, but both prefer the file whenever a path is given.
            if(TextUtils.isEmpty(sourceFilePath)){
                request = new PutObjectRequest(bucket, objectKey, bytes);
            }else {
                request = new PutObjectRequest(bucket, objectKey, sourceFilePath);
            }

            // lastPercent belongs to this one request's listener, so progress throttling is not
            // shared between uploads.
            request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                private int lastPercent = -1;
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Events with zero sizes are skipped, which also prevents a division by zero
                    // when totalSize is 0.
                    if (currentSize > 0 && totalSize > 0){
                        // Rounds to the nearest whole percent: 512 of 1024 bytes gives 50, and 1
                        // of 3 gives 33.
                        int percent = Math.round(currentSize * 100.0f/totalSize);
                        // lastPercent stays -1 until the first multiple of ten is reported, so
                        // onStart is called on each progress event before that point, not just
                        // once.
                        if(lastPercent<0){
                            if(callback!=null){
                                callback.onStart();
                            }
                        }
                        // Only whole tens are forwarded: 33 is skipped, 50 is reported once, and a
                        // repeated 50 is dropped because lastPercent already equals it.
                        if(percent!=lastPercent){
                            if(percent%10==0){
                                lastPercent = percent;
                                AppConstants2.logError("PutObject", percent + "%, currentSize: " + currentSize + " totalSize: " + totalSize);
                                if(callback!=null){
                                    callback.onProgress(percent, currentSize, totalSize);
                                }
                            }
                        }
                    }
                }
            });
            // 重试时通知回调
            request.setRetryCallback(() -> logDirectPutRetry(callback));
            // 同步上传，返回值可以获得上传成功的相关信息
            PutObjectResult result = oss.putObject(request);
            return result;
        }catch (ClientException e){
            AppLog.errorWithThrowable(TAG, "oss upload", e);
            if(callback!=null){
                callback.onFailure(e,null);
            }
        } catch (ServiceException e) {
            AppLog.errorWithThrowable(TAG, "oss upload", e);
            if(callback!=null){
                callback.onFailure(null,e);
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "oss upload", e);
            if(callback!=null){
                callback.onFailure(null,null);
            }
        }
        // Reached only after an exception has been reported to callback; callers such as
        // uploadMatting must treat null as failure.
        return null;
    }


    /**
     * Uploads bytes under a fresh key and returns code 0 with the object key as the message on
     * success, or code 1 with an error text; it blocks on the upload.
     */
    public static BaseResult uploadBytes(@NonNull Context ctx,@NonNull OssToken ossToken,
                                  Map<String,String> metaMap, String prefix, byte[] bytes){
        // Empty or null data is refused before the token or network is touched.
        if(bytes==null||bytes.length<=0){
            return new BaseResult(1,"数据为空!");
        }

        // An expired or near-expired token is rejected rather than refreshed; the caller must
        // fetch a new one and retry.
        if(isTokenExpired(ossToken)){
            return new BaseResult(1,"获取令牌出错!");
        }

        // No path is given, so guessExtension(null) yields ".jpg" and every byte upload gets a
        // ".jpg" key whatever the bytes hold.
        final String objectKey = buildMediaKey(ossToken.getKeyPrefix(),prefix,null,false);

        // The null callback means errors surface only as a null result, which maps to the generic
        // error below.
        final PutObjectResult result = putObject(ctx,ossToken
                ,null,bytes,objectKey,metaMap,null);

        if(result == null){
            return new BaseResult(1,"出错了!");
        }else if(result.getStatusCode() >=200 && result.getStatusCode() <300 ){
            AppLog.debug(TAG,"oss:"+ossToken.getEndpoint()+"/"+objectKey);
            // On success the message field carries the object key, not a text, so callers read the
            // key from it.
            return new BaseResult(0,objectKey);
        }else{
            return new BaseResult(1,"出错了!");
        }
    }

    /**
     * Same as uploadImage with no metadata and no key prefix folder.
     */
    public static BaseResult uploadImageBean(@NonNull Context ctx, @NonNull OssToken ossToken, ImageBean imageBean){
        return uploadImage(ctx,ossToken,null,null,imageBean);
    }

    /**
     * 上传单个文件，请在子线程调用
     */
    public static BaseResult uploadImage(@NonNull Context ctx, @NonNull OssToken ossToken,
                                 Map<String,String> metaMap, String prefix, ImageBean imageBean){
        // The file must exist on disk; a missing or empty path returns code 1 before any token
        // check.
        String absSourcePath = imageBean.file;
        if(TextUtils.isEmpty(absSourcePath)||!new File(absSourcePath).exists()){
            return new BaseResult(1,"找不到图片文件!");
        }

        if(isTokenExpired(ossToken)){
            return new BaseResult(1,"获取令牌出错!");
        }

        // The key's extension follows isVideo and the file's decoded image type, for example
        // ".mp4" or ".png".
        final String objectKey = buildMediaKey(ossToken.getKeyPrefix(),prefix,absSourcePath,imageBean.isVideo);

        final PutObjectResult result = putObject(ctx,ossToken
                ,absSourcePath,null,objectKey,metaMap,null);

        if(result == null){
            return new BaseResult(1,"出错了!");
        }else if(result.getStatusCode() >=200 && result.getStatusCode() <300 ){
            imageBean.pic = ossToken.getEndpoint()+"/"+objectKey;
            imageBean.smallpic = imageBean.pic;
            imageBean.ossKey = objectKey;
            return new BaseResult(0,"成功!");
        }else{
            return new BaseResult(1,"出错了!");
        }
    }

    /**
     * A null token, one marked invalid, or one within 5 minutes of expireTime counts as expired.
     */
    public static boolean isTokenExpired(OssToken ossToken) {
        // Uses the SDK's skew-corrected clock so the comparison matches the time basis the SDK
        // signs with.
        long currentTimeStamp = DateUtil.getFixedSkewedTimeMillis()/1000;
        // 可以事先留好时间
        return ossToken==null || currentTimeStamp>ossToken.expireTime-5L*60||ossToken.isInvalid();
    }

    /**
     * Gives the SDK a token with a fixed expiry taken from OssToken.expireTime; it has no way to
     * refresh, so an upload that outlasts the token fails.
     */
    public static class TokenCredentialProvider extends OSSStsTokenCredentialProvider {
        private long expireTime;
        public TokenCredentialProvider(@NonNull OssToken ossToken) {
            // Values are trimmed because stray whitespace in any of the three fields would make
            // the request signature wrong.
            super(ossToken.getAccessKeyId().trim(), ossToken.getAccessKeySecret().trim(), ossToken.getSecurityToken().trim());
            this.expireTime = ossToken.expireTime;
        }

        /**
         * Returns the stored credentials with the stored expiry on every call instead of the
         * default provider's behavior.
         */
        @Override
        public OSSFederationToken getFederationToken() {
            return new OSSFederationToken(this.getAccessKeyId(),this.getSecretKeyId(),this.getSecurityToken(),expireTime);
        }
    }

    /**
     * Fetches a new token from the app server each time the SDK asks for credentials, through
     * fetchToken and requestToken; it blocks on the network.
     */
    public static class FederationCredentialProvider  extends OSSFederationCredentialProvider {
        private OssToken token;
        private String accessKeyId,accessKeySecret;
        /**
         * The user ID and apply type are stored in the fields named accessKeyId and
         * accessKeySecret, and passed in that order to fetchToken.
         */
        public FederationCredentialProvider(@NonNull String userId,@NonNull String apptype){
            accessKeyId = userId;
            accessKeySecret = apptype;
        }
        @Override
        public OSSFederationToken getFederationToken() throws ClientException {
            // The ClientException thrown for a null token is itself caught below and wrapped
            // again, so the SDK receives a ClientException whose cause is that ClientException.
            try{
                OssToken ossToken = UploadHelper.fetchToken(accessKeyId,accessKeySecret);
                token = ossToken;
                // The token field is assigned before this check, so it holds null after a failed
                // fetch.
                if(ossToken==null){
                    throw new ClientException("出错了!");
                }
                return new OSSFederationToken(
                        ossToken.getAccessKeyId(), ossToken.getAccessKeySecret(),
                        ossToken.getSecurityToken(), ossToken.expireTime);
            } catch (Exception e) {
                // Any failure, including network errors inside requestToken that already returned
                // null, reaches the SDK as a ClientException.
                throw new ClientException(e);
            }
        }
    }

    /**
     * Retention SOURCE means this annotation is not visible through reflection at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained{};

    /**
     * Both methods target the same absolute URL; getSegment sends the map as query parameters,
     * which is what requestImageSegmentation uses, and postSegment sends it as form fields.
     */
    public interface SegmentApi{
        /**
         * Form encoding requires at least one field in the map, otherwise Retrofit rejects the
         * request.
         */
        @FormUrlEncoded
        @POST("https://imageseg.cn-shanghai.aliyuncs.com/")
        Call<SegmentResponse> postSegment(@FieldMap Map<String,Object> params);
        @GET("https://imageseg.cn-shanghai.aliyuncs.com/")
        Call<SegmentResponse> getSegment(@QueryMap Map<String,Object> params);
    }

    /**
     * Gson maps the service's capitalized JSON names onto these fields; on success data.imageUrl
     * holds the result image URL, and code and message describe an error.
     */
    public static class SegmentResponse{
        @SerializedName("RequestId")
        public String requestId;
        @SerializedName("HostId")
        public String hostId;
        @SerializedName("Code")
        public String code;
        @SerializedName("Message")
        public String message;
        @SerializedName("Data")
        public SegmentData data;

        public static class SegmentData{
            @SerializedName("ImageURL")
            public String imageUrl;
        }
    }

    /**
     * Receives the two stages of uploadMatting: upload failures through onFailure with possibly
     * both arguments null, and the segmentation reply through onSegmentResult with the uploaded
     * image URL.
     */
    public interface SegmentCallback{
        void onFailure(ClientException clientException, ServiceException serviceException);
        void onSuccess(OssToken ossToken,String objectKey);
        void onSegmentResult(String imageUrl, SegmentResponse response);
        void onStart();
    }

    /**
     * Progress is reported only at whole tens of percent; onFailure receives the ClientException,
     * the ServiceException, or both null for other errors.
     */
    public interface UploadCallback {
        void onFailure(ClientException clientException, ServiceException serviceException);
        void onSuccess(OssToken ossToken,String objectKey);
        void onProgress(int percent,long currentSize, long totalSize);
        void onRetry();
        void onStart();
    }

    /**
     * Starts a background upload and returns the SDK task, which can cancel or wait; the result
     * arrives through callback, and null is returned after onFailure if setup throws.
     */
    public OSSAsyncTask asyncUpload(Context ctx,@NonNull OssToken ossToken, String prefix,@NonNull String absSourcePath, final UploadCallback callback){
        try{
            OSS oss = new OSSClient(ctx, ossToken.getEndpoint(), new TokenCredentialProvider(ossToken), clientConf(ossToken.getEndpoint()));

            // isVideo is fixed to false, so the extension always comes from the file's image type
            // or path suffix.
            final String objectKey = buildMediaKey(ossToken.getKeyPrefix(),prefix,absSourcePath,false);

            // 构造上传请求
            PutObjectRequest request = buildPutRequest(ossToken.getBucket(),
                    absSourcePath, null, objectKey, callback
            );

            // 通过callback.onSuccess()获取上传成功的结果
            return oss.asyncPutObject(request, createUploadCallback(callback, ossToken, absSourcePath));
        }catch (Exception e){
            e.printStackTrace();
            if(callback!=null){
                callback.onFailure(null,null);
            }
        }
        return null;
    }

    /**
     * Adapts the SDK completion callback to UploadCallback, passing on the token and the key
     * actually stored.
     */
    @NonNull
    private OSSCompletedCallback<PutObjectRequest,PutObjectResult> createUploadCallback(
            final UploadCallback callback,
            final OssToken ossToken,
            final String absSourcePath){
        // The SDK calls these methods on its own thread, so UploadCallback implementations must
        // switch threads before touching UI.
        return new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                AppConstants2.logError("PutObject", "UploadSuccess");
                if(callback!=null){
                    // The key is read from the request so the callback gets exactly the key that
                    // was uploaded.
                    callback.onSuccess(ossToken, request.getObjectKey());
                }
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExceptionErrors, ServiceException serviceException) {
                AppConstants2.logError("PutObject", "Failure");

                // Either exception may be null, and both may be present, so each is logged only if
                // set.
                if (clientExceptionErrors != null) {
                    clientExceptionErrors.printStackTrace();
                }
                if (serviceException != null) {
                    AppConstants2.logWarn("ErrorCode", serviceException.getErrorCode());
                    AppConstants2.logWarn("RequestId", serviceException.getRequestId());
                    AppConstants2.logWarn("HostId", serviceException.getHostId());
                    AppConstants2.logWarn("RawMessage", serviceException.getRawMessage());
                }
                if(callback!=null){
                    callback.onFailure(clientExceptionErrors, serviceException);
                }
            }
        };
    }

    /**
     * Prefers the file path when it is non-empty and otherwise uploads bytes; the returned request
     * carries progress and retry hooks tied to callback, which may be null.
     */
    public static PutObjectRequest buildPutRequest(String bucket,
                                                   String sourceFilePath, byte[] bytes,
                                                   @NonNull String objectKey, final UploadCallback callback){
        PutObjectRequest request;
        // An empty path with null bytes still builds a request; the failure then appears only when
        // the SDK sends it.
        if(!TextUtils.isEmpty(sourceFilePath)){
            request = new PutObjectRequest(bucket, objectKey, sourceFilePath);
        }else {
            request = new PutObjectRequest(bucket, objectKey, bytes);
        }

        // A new listener is created per request, so lastPercent starts at -1 for each upload.
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            private int lastPercent = -1;
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (currentSize > 0 && totalSize > 0){
                    // For example 700 of 1000 bytes gives 70, which is a multiple of ten and is
                    // reported; 705 of 1000 rounds to 71 and is skipped.
                    int percent = Math.round(currentSize * 100.0f/totalSize);
                    if(lastPercent<0){
                        if(callback!=null){
                            callback.onStart();
                        }
                    }
                    // onStart fires on every event until lastPercent is first set, and each
                    // multiple of ten is passed on once.
                    if(percent!=lastPercent){
                        if(percent%10==0){
                            lastPercent = percent;
                            AppConstants2.logError("PutObject", percent + "%, currentSize: " + currentSize + " totalSize: " + totalSize);
                            if(callback!=null){
                                callback.onProgress(percent,currentSize, totalSize);
                            }
                        }
                    }
                }
            }
        });

        // 重试时通知回调
        request.setRetryCallback(() -> logPutRetry(callback));

        // The caller still must send the request through an OSS client; this only prepares it.
        return request;
    }

    /**
     * Called by the SDK before each retry of a request from buildPutRequest; it logs and then
     * tells the callback, if any.
     */
    private static void logPutRetry(UploadCallback callback){
        AppConstants2.logError("PutObject", "retry");
        if(callback!=null){
            callback.onRetry();
        }
    }

    /**
     * Same behavior as logPutRetry, used by the request built in putObjectWithCredentials.
     */
    private static void logDirectPutRetry(UploadCallback callback){
        AppConstants2.logError("PutObject", "retry");
        if(callback!=null){
            callback.onRetry();
        }
    }
}
