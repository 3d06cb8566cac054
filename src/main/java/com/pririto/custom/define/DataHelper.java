/*
 * Static helpers for the app's server traffic. They build parameter maps that carry the client
 * type, app version and user id, and turn those maps into URLs with URL-encoded values. They
 * compute the "X-XM-Sign" header from the current time and a signature keyed by the account
 * session. Images go up in one of two ways: as Retrofit multipart calls, whose responses are
 * turned into ResultData<Asset>, or as a raw HttpURLConnection POST that returns the response
 * text. Most network methods block the calling thread; only reportAsync (through the shared
 * executor) and reportShare (through Retrofit enqueue) return before the request completes.
 */
package com.pririto.custom.define;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.article.ReqUploadImage;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.model.RequestBase;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.SocialApi;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.util.CryptoUtil;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.Md5Utils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.custom.util.TimeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataHelper {
    /**
     * Sent as the "count" parameter by fetchTopicList.
     */
    public static final int PAGE_SIZE = 20;  //分页每页的条数
	public static final String ENV_SPEC = "spec";
	public static final String ENV_PROD = "prod";

	public static final String TYPE_ONE = "1";
	public static final String TYPE_TWO = "2";

	/**
	 * Connect and read timeouts applied by postForm and uploadCartImage to their HttpURLConnection
	 * requests.
	 */
	public static final int CONNECT_TIMEOUT_MS = 10*1000;  //连接超时
	public static final int READ_TIMEOUT_MS = 120*1000;  //读取超时

	private static boolean enabled;

	private static final String TAG = DataHelper.class.getSimpleName();

    private static final int DEFAULT_CONNECT_TIMEOUT_MS = 10*1000;  //连接超时
    public static final int POLL_INTERVAL_MS = 1 * 1000;

    private static final int WRITE_TIMEOUT_MS = 30 * 1000;  //写入超时

    /**
     * Shared by every reportAsync call; the report jobs run here, not on the caller's thread.
     */
    private static final TaskExecutors.ThreadPoolWrapper executor =new TaskExecutors.ThreadPoolWrapper(1, 2, POLL_INTERVAL_MS);

    /**
     * The argument order changes when passing to uploadCartImage (file comes before orderKey). Any
     * failure there yields "" rather than an exception, and that text goes to
     * UploadResult.parseCartUpload unchanged.
     */
    public static ResultData<Asset> uploadCart(String userId, String orderKey, long cartKey, String file, Asset asset, boolean checkOrder) throws Exception{
        String response = uploadCartImage(userId, file, orderKey, cartKey, asset);
        return UploadResult.parseCartUpload(response);
    }

    /**
     * 图片上传
     * @param random  自行生成一个辨别码
     */
    private static ResultData<ResUploadImage> uploadWorkImage(String userId, String workno,  int pageIndex, File file, String random) {

        // Returns null on missing input, without network, on an empty file hash, on a
        // non-2xx response or on any exception, so callers cannot tell these cases apart.
        if (TextUtils.isEmpty(workno)||file==null||TextUtils.isEmpty(random)) return null;
        if (!BApp.isNetworkAvailable()) return null;
        try {
            // The MD5 of the file is sent as the "hash" part, so the file is read in full once
            // before the upload and again when the part is streamed.
            String filehash = Md5Utils.fileMd5(file);
            if (TextUtils.isEmpty(filehash)) return null;

            //用fileMd5方式
            ReqUploadImage req = new ReqUploadImage(userId, workno, filehash, random);
            Map<String, RequestBody> params = buildRequestBodies(req);
            params.put("random", OkHttpUtil.createStringBody(req.getRandom()));
            params.put("hash", OkHttpUtil.createStringBody(req.getHash()));
            params.put("workno", OkHttpUtil.createStringBody(req.getWorkno()));
            // pageIndex comes from uploadImage, which passes 0 when its string form was empty or
            // not a number.
            params.put("pageindex", OkHttpUtil.createIntBody(pageIndex));
            MultipartBody.Part body = OkHttpUtil.createFilePart("image", file);
            Response<ResultData<ResUploadImage>> data = null;
            Retrofit retrofit = null;
            // A fresh Retrofit instance, with a Gson converter and the API OkHttp client, is built
            // on every call.
            Retrofit.Builder  builder= new Retrofit.Builder ().baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getApiClient());

            retrofit = builder.build();
            MainApiService uploadApi = retrofit.create(MainApiService.class);

            Call<ResultData<ResUploadImage>> call = uploadApi.uploadWorkPhoto(params, body);
            // execute() is synchronous: the calling thread waits for the full upload and response,
            // and I/O errors surface as exceptions caught below.
            data = call.execute();
            // For a non-2xx status the body is not read and the caller gets null, the same value
            // as for bad input.
            if (!data.isSuccessful()) return null;

            return data.body();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    //订单海报的上传  订单模板单张图片
    public static ResultData<Asset> uploadOrderImage(String userId, String orderKey, long subOrderKey, int pageIndex, String random, String file) {

        // The path is wrapped in a File with no existence check; a missing file fails inside the
        // hash step, which gives null.
        ResultData<ResUploadImage> result = uploadSuborderImage(userId, orderKey, subOrderKey, pageIndex, random,  new File(file));
        if (result==null) return null;
        // Only the result code and description are copied to the top level. The payload becomes a
        // new Asset with just smallpic, pic and photoid, and photoid is turned into a string (e.g.
        // 42 becomes "42").
        ResultData<Asset> ret = new ResultData<>();
        ret.result = result.result;
        ret.resultdesc =result.resultdesc;
        // When the server sent no data, the caller still receives the result code and description,
        // with data left null.
        if (result.data==null) return ret;

        Asset asset = new Asset(null, 0, 0) ;
        ret.data = asset;

        asset.setSmallpic(result.data.smallpic);
        asset.setPic(result.data.pic);
        asset.setPhotoid(String.valueOf(result.data.photoid));

        return ret;
    }


    /**
     * 订单包子的图片上传
     * @param userId 用户id
     * @param orderKey  订单编号
     * @param subOrderKey  子订单编号
     * @param pageIndex  页序号
     * @param random  随机字符串
     * @param file 图片文件
     * @return  图片信息
     */
    private static ResultData<ResUploadImage> uploadSuborderImage(String userId, String orderKey, long subOrderKey, int pageIndex, String random, File file) {

        // Unlike uploadWorkImage, this requires a non-empty userId and a positive subOrderKey;
        // orderKey is not checked and is sent as given.
        if (TextUtils.isEmpty(userId)||file==null||TextUtils.isEmpty(random)||subOrderKey<=0) return null;
        if (!BApp.isNetworkAvailable()) return null;

        try {
            String filehash = Md5Utils.fileMd5(file);
            if (TextUtils.isEmpty(filehash)) return null;


            // A plain RequestBase is enough, because every order-specific field is added as a
            // separate part below.
            RequestBase req = new RequestBase(userId);
            Map<String, RequestBody> params = buildRequestBodies(req);

            params.put("random", OkHttpUtil.createStringBody(random));
            params.put("hash", OkHttpUtil.createStringBody(filehash));
            params.put("orderkey", OkHttpUtil.createStringBody(orderKey));
            params.put("suborderkey", OkHttpUtil.createLongBody(subOrderKey));
            // The page index goes out under the name "number", not "pageindex" as in the work
            // upload.
            params.put("number", OkHttpUtil.createIntBody(pageIndex));

            MultipartBody.Part body = OkHttpUtil.createFilePart("image", file);
            Response<ResultData<ResUploadImage>> data = null;

            // The same synchronous multipart flow as uploadWorkImage, built in one chain and
            // ending in uploadOrderPhoto.
            data = new Retrofit.Builder().baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getApiClient())
                    .build()
                    .create(MainApiService.class)
                    .uploadOrderPhoto(params, body).execute();
            if (!data.isSuccessful()) return null;

            return data.body();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

	/**
	 * Only result code 403 triggers the "AuthorizationFailed" action; a null result or any other
	 * code does nothing.
	 */
	public static void checkAuthorization(BaseResult result) {
    	if (result==null) return;
    	if( isForbidden(result.result) ) {
    		MessageEvent.postAction("AuthorizationFailed");
    	}
	}

	/**
	 * Synchronous check that uses the default OkHttp client rather than the API client used for
	 * uploads. A null workno is sent as "", and a non-2xx status or an exception returns null.
	 */
	public static BaseResult queryWork(String userId, String workno) {
		try {
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl("https://api.example/")
					.addConverterFactory(GsonConverterFactory.create())
							.client(OkHttpUtil.getDefaultClient())
					.build();
			TemplateApiService api = retrofit.create(TemplateApiService.class);
			Map<String, Object> params = createParams(userId);
			params.put("workno",  nullToEmpty(workno) );
			Response<BaseResult> response = api.workCheck(params).execute();
			return response != null && response.isSuccessful() ? response.body() : null;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


    /**
     * An empty message is dropped here. The numeric type is mapped through LogTypes.of, and the
     * url, user and title slots are left blank.
     */
    public static void logWithType(int type, String message) {
        if (TextUtils.isEmpty(message)) return;

        reportAsync(LogTypes.of(type), "", "", "", message);
    }

    /**
     * Always uses log type 1; empty messages are filtered by reportAsync.
     */
    public static void logMessage(String message) {
        reportAsync(LogTypes.of(1), "", "", "", message);
    }

    /**
     * sendReport looks up the current account's user id on its own; the value passed here as
     * userId reaches it as the "tag" field.
     */
    public static void reportAsync(final String logType, final String url, final String userId, final String title, final String message) {
	    if (TextUtils.isEmpty(message)) return;

	    // Returns at once; any exception from the report is printed inside sendReport and never
	    // reaches the caller.
	    executor.execute(() -> sendReport(logType, userId, title,  message ));
    }

    /**
     * Each entry is appended as "&key=value" with the value encoded. The final replace turns a
     * base that ends in "?" into a valid query, e.g. "…/api?" plus {a=1} gives "…/api?&a=1" and
     * then "…/api?a=1". Entries come out in HashMap iteration order.
     */
    public static String buildSignedUrl(final String apiName, Map<String, Object> replacements) {
        final StringBuilder url = new StringBuilder(BApp.getApiUrl(apiName));
        if (replacements != null) {
            for (Map.Entry<String, Object> item: replacements.entrySet()) {
                url.append('&');
                url.append(item.getKey());
                url.append('=');
                url.append(urlEncodeValue(item.getValue()));
            }
        }
        return url.toString().replace("?&", "?");
    }

    /**
     * clienttype=1, the version string and the current time in milliseconds come before the
     * caller's entries, so the "?&" replace only matters when the log URL ends in "?".
     */
    public static String buildTimedUrl(final String apiType, Map<String, Object> replacements) {
        final StringBuilder url = new StringBuilder(BApp.getLogUrl(apiType));
        url.append("&clienttype=1&clientversion=").append(BApp.getVersionString());
        url.append("&time=").append(System.currentTimeMillis());

        if (replacements != null) {
            for (Map.Entry<String, Object> item: replacements.entrySet()) {
                url.append('&');
                url.append(item.getKey());
                url.append('=');
                url.append(urlEncodeValue(item.getValue()));
            }
        }
        return url.toString().replace("?&", "?");
    }

    /**
     * Same joining as buildSignedUrl, starting from the service URL; used by uploadCartImage to
     * carry all its fields in the query string.
     */
    public static String buildQueryUrl(Map<String, Object> replacements) {
        final StringBuilder url = new StringBuilder(BApp.getServiceUrl());

        if (replacements != null) {
            for (Map.Entry<String, Object> item: replacements.entrySet()) {
                url.append('&');
                url.append(item.getKey());
                url.append('=');
                url.append(urlEncodeValue(item.getValue()));
            }
        }
        return url.toString().replace("?&", "?");
    }

    /**
     * Creates the three common multipart text parts in a new mutable HashMap; callers add their
     * own parts to the same map.
     */
    @NonNull
    public static Map<String, RequestBody> buildRequestBodies(@NonNull RequestBase requestBase) {
		Map<String, RequestBody> params = new HashMap<String, RequestBody>();
		params.put("clienttype", OkHttpUtil.createIntBody(requestBase.getClientType()));
		params.put("clientversion", OkHttpUtil.createIntBody(requestBase.getClientVersion()));
		params.put("userid", OkHttpUtil.createStringBody(requestBase.getUserId()));
		return params;
	}

    /**
     * When no user is logged in (empty id), the map has no "userid" key at all.
     */
    public static Map<String, Object> createAccountParams() {
        return createParams(Account.getCurrentUserId());
    }

	public static Map<String, Object> createParams(String userId) {
		return createTypedParams(null, userId);
	}

	/**
	 * Empty keys are left out rather than sent blank. For example, ("upload", "7") gives
	 * {type=upload, clienttype=1, clientversion=<version code>, userid=7}, while (null, null)
	 * gives only clienttype and clientversion.
	 */
	public static Map<String, Object> createTypedParams(String type, String userId) {
		Map<String, Object> params = new HashMap<>();
		if (!TextUtils.isEmpty(type)) {
			params.put("type", type);
		}
		params.put("clienttype", TYPE_ONE);
		params.put("clientversion", BApp.getAppVersionCode());
		if (!TextUtils.isEmpty(userId))
			params.put("userid", userId);
		return params;
	}

    /**
     * Reads 1024-byte chunks until end of stream; the input stream is left open for the caller to
     * close.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n = 0;
        while ((n = inputStream.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        bos.close();
        return bos.toByteArray();
    }

    /**
     * bufferSize must be at least the stream's total length, or ByteBuffer.put throws
     * BufferOverflowException. flip() sets the limit to the bytes written, so the result is
     * trimmed to exactly dataStartPos bytes.
     */
    public static byte[] readFully(InputStream inputStream, int bufferSize) throws IOException {
        byte[] buf = new byte[4096];
        ByteBuffer bb =  ByteBuffer.allocate( bufferSize );
        int bytesRead = 0;
        int dataStartPos = 0;
        while ((bytesRead = inputStream.read(buf)) != -1) {
            bb.put(buf, 0, bytesRead);
                dataStartPos += bytesRead;
        }

        byte[] ret = new byte[dataStartPos];
        bb.flip();
        bb.get(ret, 0, dataStartPos);
        return ret;
    }

    /**
     * An empty URL gives null without a request; fetch errors from OkHttpUtil propagate to the
     * caller.
     */
    public static String requestJson(final String strUrl) throws Exception {
        if (TextUtils.isEmpty(strUrl)) return null;
        return OkHttpUtil.fetchText(strUrl);
    }

    /**
     * Asks for PAGE_SIZE entries per request. The raw text, or null, is handed to TopicList.parse,
     * and network exceptions propagate.
     */
    public static TopicList fetchTopicList(String userId, String key, String catType) throws Exception{
        Map<String, Object> params = createParams(userId);
        params.put("cattype", catType);
        params.put("key", key);
        params.put("count", PAGE_SIZE); //分页提取每次20条
        String url = buildSignedUrl("userstows", params);
        return TopicList.parse(requestJson(url));
    }

    /**
     * Returns the raw response text for the current account, unparsed.
     */
    public static String fetchFonts() throws Exception {
        Map<String, Object> params = DataHelper.createAccountParams();
        String url = buildSignedUrl("getfonts", params);
        return requestJson(url);
    }

    /**
     * The signed content joins the fields with no separator, e.g. time "1700" and user "7" give
     * "time=1700userid=7". It is signed with the current session; null comes back when either
     * input is empty, there is no session, or signing throws.
     */
    public static String signPayload(String userId, String time) {
        if (TextUtils.isEmpty(userId)||TextUtils.isEmpty(time)) return null;

        String session = Account.getCurrentSession();

        if (TextUtils.isEmpty(session)) return null;

        String content = "time=" + time + "userid=" + userId;

        try {
            return CryptoUtil.sign(content, session);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds "1:<versionCode>:<time>", and with a user adds ":<userId>:<signature>". The same time
     * string goes into both the header and the signed content, and a failed signature leaves that
     * last field empty.
     */
    public static String buildSignHeader(final String userId) {
        final String time = String.valueOf(TimeUtils.currentTime());
        StringBuilder content = new StringBuilder();
        content.append(TYPE_ONE).append(":");
        content.append(BApp.getAppVersionCode()).append(":");
        content.append(time);
        if (!TextUtils.isEmpty(userId)) {
            content.append(":").append(userId).append(":");
            content.append(FormatUtils.nullToEmpty(DataHelper.signPayload(userId, time)));
        }
        return content.toString();
    }

    /**
     * A null value becomes "" and anything else goes through toString; URLEncoder with UTF-8 turns
     * spaces into '+'. An encoding exception yields "" rather than the raw value.
     */
    public static String urlEncodeValue(Object value) {
        String result = value == null ? "" : value.toString();
        try {
            if (!TextUtils.isEmpty(result)) {
                result = URLEncoder.encode(result, "utf-8");
            }
        }catch (Exception e) {
            result = "";
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isForbidden(int result) {
	    return 403 == result;
    }

    /**
     * Runs on the executor, so the user id is read when the job runs, not when it was queued.
     * Device model, brand and OS release are added, and the response text is ignored.
     */
    private static void sendReport(final String logType,  final String tag, final String title, final String message) {
        try {
            String userId = Account.getCurrentUserId();
            // Double-brace initialisation: an anonymous HashMap subclass whose initializer
            // captures the effectively final locals.
            Map<String, Object> params = new HashMap<String, Object>() {
                {
                    this.put("userid", userId);
                    this.put("tag", tag);
                    this.put("title", title);
                    this.put("message", message);
                    this.put("phonemodel", Build.MODEL);
                    this.put("phonebrand", Build.BRAND);
                    this.put("phonerelease", Build.VERSION.RELEASE);
                }
            };
            String url = buildTimedUrl(logType, params);
            requestJson(url);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are joined raw while values are URL-encoded. The sign header uses params' "userid" cast
     * to String, so a non-String value throws ClassCastException, which is caught and gives null.
     */
    public static String postForm( final String strUrl, Map<String, Object> params) {
        if (TextUtils.isEmpty(strUrl)) return null;

        try {
            StringBuilder content = new StringBuilder();
            if (params != null && !params.isEmpty()) {
                int n = 0;
                for (Map.Entry<String, Object> item: params.entrySet()) {
                    if (n > 0) {
                        content.append("&");
                    }
                    content.append(item.getKey());
                    content.append('=');
                    content.append(urlEncodeValue(item.getValue()));
                    n++;
                }
            }

            byte[] bytes = content.toString().getBytes();
            URL url = new URL(strUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            httpURLConnection.setReadTimeout(READ_TIMEOUT_MS);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("X-XM-Sign", buildSignHeader(params == null ? null : (String) params.get("userid")));

            // The connection opens before the body is written; the response code is read only
            // after the output stream is closed.
            httpURLConnection.connect();

            //输出内容
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            dataOutputStream.write(bytes);
            dataOutputStream.flush();
            dataOutputStream.close();

            //记录相应结果
            if(HttpURLConnection.HTTP_OK == httpURLConnection.getResponseCode()) {
                InputStream in = httpURLConnection.getInputStream();
                return MoneyFormatter.readStreamAsString(in);
            }
            else httpURLConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
	 * 增加分享统计
	 *
	 */
	public  static void reportShare(String workno) {
		// An empty workno gives no request and no event.
		if ( TextUtils.isEmpty(workno) ) return;
		try {
			Map<String, Object> params = createAccountParams();
			params.put("workno",workno);
			
			Retrofit retrofit = new Retrofit.Builder ()
					.baseUrl("https://api.example/")
					.addConverterFactory(GsonConverterFactory.create())  
					.client(OkHttpUtil.getDefaultClient())
					.build();
			
			SocialApi api = retrofit.create(SocialApi.class);
			Call<BaseResult> call = api.addShare(params);
			// enqueue is asynchronous: the "ShareReport" event carrying workno is posted only when
			// the body reports success, and failures are silently ignored.
			call.enqueue(new Callback<BaseResult>() {
				@Override
				public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
					if( null != response && null != response.body() && response.body().isSuccess() ) {
						MessageEvent.postEvent( new MessageEvent("ShareReport").setExtra(workno));
					}
				}
				
				@Override
				public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable throwable) {
				}
			});
		} catch (Exception e) {
            // Only exceptions thrown while building or enqueuing the call reach here; network
            // errors go to onFailure.
            AppLog.errorWithThrowable(TAG, e);
		}
	}
	
	/**
	 * Every field goes in the query string and the file is the raw POST body, not a multipart one.
	 * asset must be non-null, since its uuid and print count become "random" and "number". A null
	 * path, a hash failure or any I/O error gives "".
	 */
	public static String uploadCartImage(final String userId, final  String filePath, final String orderKey, final long cartKey, final Asset asset) {
		if( null == filePath ) {
			return "";
		}

		String filehash = "";
		try{
			filehash = Md5Utils.fileMd5(new File(filePath));
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}

		if( TextUtils.isEmpty(filehash) ) {
			return "";
		}

    	String result = "";
    	InputStream fis = null;
    	InputStream is = null;
    	OutputStream os = null;
    	HttpURLConnection connection = null;



		Map<String, Object> params = createTypedParams("upload", userId);
		params.put("orderkey",orderKey);
		params.put("cart",cartKey);
		params.put("hash",filehash);
		params.put("random",asset.getAssetuuid());
		params.put("number",asset.getPrintNum());

		String reqUrl = buildQueryUrl(params);

    	try{

        	File file = new File( filePath );

        	fis = new BufferedInputStream(new FileInputStream(file));

        	URL url = new URL(reqUrl);
        	connection = (HttpURLConnection) url.openConnection();
        	connection.setConnectTimeout(CONNECT_TIMEOUT_MS);//连接超时
        	connection.setReadTimeout(READ_TIMEOUT_MS);//读取超时
        	// A chunk length of 0 selects the default chunk size, so the body streams without a
        	// Content-Length and is not buffered whole in memory.
        	connection.setChunkedStreamingMode(0); //分块
        	connection.setRequestProperty("connection", "keep-alive");
        	connection.setRequestProperty("accept", "application/json;text/xml;text/html");
        	connection.setRequestProperty("Content-Type", "image/jpeg;charset=utf-8");
            // Signed with the same userId that goes into the query parameters.
            connection.setRequestProperty("X-XM-Sign", buildSignHeader(userId));

        	connection.setRequestMethod("POST");
			connection.setDoOutput(true);
            connection.setDoInput(true);
        	os = new BufferedOutputStream(connection.getOutputStream());

        	byte[] buff = new byte[4096];
        	int readed;
        	while ( (readed=fis.read(buff))!= -1) {
                os.write(buff, 0, readed);
            }
        	os.flush();
        	os.close();
            fis.close();


	        is = new DataInputStream(connection.getInputStream());
	        result = MoneyFormatter.readStreamAsString(is);
	        is.close();

    	}catch(Exception e){
        	e.printStackTrace();
			if( null != connection ) {
				connection.disconnect();
				connection = null;
			}
        	result = "";
		}finally {
    		// Runs on every path, including after the catch has already disconnected; connection
    		// is set to null there, so this check skips a second call.
    		if( null != connection ) {
    			connection.disconnect();
    			connection = null;
    		}
    	}

    	return result;
    }

    /**
     * A pageindex that is not a number prints its stack trace and falls back to 0 instead of
     * aborting the upload.
     */
    public static ResultData<Asset> uploadImage(String userId, String workno, String file, String random, String pageindex) {

        int iPageIndex = 0;
        if (!TextUtils.isEmpty(pageindex)) {
            try {
                iPageIndex = Integer.parseInt(pageindex);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A failed upload gives null; otherwise the payload is mapped to an Asset exactly as in
        // uploadOrderImage.
        ResultData<ResUploadImage> result = uploadWorkImage(userId, workno, iPageIndex, new File(file), random);
        if (result==null)
            return null;
        ResultData<Asset> ret = new ResultData<>();
        ret.result = result.result;
        ret.resultdesc =result.resultdesc;
        if (result.data==null) return ret;

        Asset asset = new Asset(null, 0, 0) ;
        ret.data = asset;

        asset.setSmallpic(result.data.smallpic);
        asset.setPic(result.data.pic);
        asset.setPhotoid(String.valueOf(result.data.photoid));

        return ret;
    }

}
