package com.pririto.custom.server;

import com.pririto.custom.account.Account;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's OkHttp clients and the small helpers that build request parts.
 * <p>
 * Every client handed out here sends each request to the server named by the system property
 * {@value #SERVER_PROPERTY} (e.g. http://127.0.0.1:8080/) when that property is set: scheme,
 * host and port are replaced and the path and query are kept. Unset, requests go to the
 * addresses the callers name.
 */
public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";

    /**
     * The one setting that points every HTTP request of the app at a server.
     */
    public static final String SERVER_PROPERTY = "liuying.server";

    private static final int CONNECT_TIMEOUT_S = 10;
    private static final int READ_TIMEOUT_S = 60;
    private static final int UPLOAD_TIMEOUT_S = 120;
    private static final long CACHE_SIZE = 20L * 1024 * 1024;

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType IMAGE = MediaType.parse("image/*");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private static OkHttpClient plainClient;
    private static OkHttpClient defaultClient;
    private static OkHttpClient uploadClient;
    private static OkHttpClient cacheClient;

    /**
     * The configured server, read at each call so a run can set it before its first request.
     * Null when the property is unset or not an http(s) URL.
     */
    public static HttpUrl getServer() {
        String value = System.getProperty(SERVER_PROPERTY);
        if (value == null || value.trim().isEmpty()) return null;
        return HttpUrl.parse(value.trim());
    }

    /**
     * The url with scheme, host and port of the configured server; unchanged when none is set.
     */
    public static HttpUrl redirect(HttpUrl url) {
        HttpUrl server = getServer();
        if (server == null || url == null) return url;
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    /**
     * String form of {@link #redirect(HttpUrl)}, for code that opens its own connections. A
     * string that is not an http(s) URL is returned as it is.
     */
    public static String resolveUrl(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : redirect(parsed).toString();
    }

    /**
     * Sends each request to the configured server.
     */
    static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = redirect(request.url());
            if (url != request.url()) {
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * Adds the X-XM-Sign header of the current user (DataHelper.buildSignHeader), as the app's
     * form posts carry it. A request that already has the header keeps its own.
     */
    public static class SignInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (request.header("X-XM-Sign") == null) {
                request = request.newBuilder()
                        .header("X-XM-Sign", DataHelper.buildSignHeader(Account.getCurrentUserId()))
                        .build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * Logs requests and responses at the chosen level through a Logger.
     */
    public static class HttpLoggingInterceptor implements Interceptor {
        public enum Level {
            /** No logs. */
            NONE,
            /** Request and response lines. */
            BASIC,
            /** Lines and headers. */
            HEADERS,
            /** Lines, headers and text bodies. */
            BODY
        }

        public interface Logger {
            void log(String message);

            /** Writes to the app log under the tag "OkHttp". */
            Logger DEFAULT = message -> AppLog.debug("OkHttp", message);
        }

        private final Logger logger;
        private volatile Level level = Level.NONE;

        public HttpLoggingInterceptor() {
            this(Logger.DEFAULT);
        }

        public HttpLoggingInterceptor(Logger logger) {
            this.logger = logger;
        }

        public HttpLoggingInterceptor setLevel(Level level) {
            this.level = level == null ? Level.NONE : level;
            return this;
        }

        public Level getLevel() {
            return level;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Level level = this.level;
            Request request = chain.request();
            if (level == Level.NONE) {
                return chain.proceed(request);
            }
            RequestBody requestBody = request.body();
            logger.log("--> " + request.method() + ' ' + request.url()
                    + (requestBody != null ? " (" + requestBody.contentLength() + "-byte body)" : ""));
            if (level.compareTo(Level.HEADERS) >= 0) {
                logHeaders(request.headers());
            }
            long start = System.nanoTime();
            Response response;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                logger.log("<-- HTTP FAILED: " + e);
                throw e;
            }
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            logger.log("<-- " + response.code() + ' ' + response.message() + ' '
                    + response.request().url() + " (" + tookMs + "ms)");
            if (level.compareTo(Level.HEADERS) >= 0) {
                logHeaders(response.headers());
            }
            if (level == Level.BODY && response.body() != null) {
                MediaType type = response.body().contentType();
                if (type == null || "text".equals(type.type()) || "json".equals(type.subtype())) {
                    logger.log(response.peekBody(64 * 1024).string());
                }
            }
            return response;
        }

        private void logHeaders(Headers headers) {
            for (int i = 0, count = headers.size(); i < count; i++) {
                logger.log(headers.name(i) + ": " + headers.value(i));
            }
        }
    }

    private static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_S, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_S, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT_S, TimeUnit.SECONDS)
                .addInterceptor(new ServerInterceptor());
    }

    /**
     * Redirected to the configured server, without the sign header.
     */
    public static synchronized OkHttpClient getPlainClient() {
        if (plainClient == null) {
            plainClient = newBuilder().build();
        }
        return plainClient;
    }

    /**
     * The client of the app's API calls: redirected and signed.
     */
    public static synchronized OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = newBuilder().addInterceptor(new SignInterceptor()).build();
        }
        return defaultClient;
    }

    /**
     * Same client as {@link #getDefaultClient()}.
     */
    public static OkHttpClient getActiveClient() {
        return getDefaultClient();
    }

    /**
     * Same client as {@link #getDefaultClient()}.
     */
    public static OkHttpClient getClient() {
        return getDefaultClient();
    }

    /**
     * For uploads and file downloads: the default client with long read and write timeouts.
     */
    public static synchronized OkHttpClient getUploadClient() {
        if (uploadClient == null) {
            uploadClient = getDefaultClient().newBuilder()
                    .readTimeout(UPLOAD_TIMEOUT_S, TimeUnit.SECONDS)
                    .writeTimeout(UPLOAD_TIMEOUT_S, TimeUnit.SECONDS)
                    .build();
        }
        return uploadClient;
    }

    /**
     * Same client as {@link #getUploadClient()}.
     */
    public static OkHttpClient getApiClient() {
        return getUploadClient();
    }

    /**
     * The default client with an HTTP cache in the temp directory, so replies the server marks
     * cacheable are served from disk.
     */
    public static synchronized OkHttpClient getCacheClient() {
        if (cacheClient == null) {
            File dir = new File(System.getProperty("java.io.tmpdir"), "http-cache");
            cacheClient = getDefaultClient().newBuilder().cache(new Cache(dir, CACHE_SIZE)).build();
        }
        return cacheClient;
    }

    /**
     * Runs the request on OkHttp's threads with the default client.
     */
    public static void enqueue2(Request request, Callback callback) {
        getDefaultClient().newCall(request).enqueue(callback);
    }

    /**
     * Blocking GET; the body text of a 2xx reply, else null.
     */
    public static String fetchText(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = getDefaultClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) return null;
            return body.string();
        }
    }

    /**
     * Blocking GET of url into file. False on any failure, leaving no partial file behind.
     */
    public static boolean downloadFile(String url, File file) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = getUploadClient().newCall(request).execute()) {
                return response.isSuccessful() && writeBodyToFile(response.body(), file);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "download failed: " + url + " " + e);
            return false;
        }
    }

    /**
     * Writes the whole body to file and closes the body. False (and the file removed) on failure.
     */
    public static boolean writeBodyToFile(ResponseBody body, File file) {
        if (body == null || file == null) return false;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            AppLog.error(TAG, "write failed: " + file + " " + e);
            file.delete();
            return false;
        } finally {
            body.close();
        }
    }

    /**
     * A text form part; null is sent as "".
     */
    public static RequestBody createStringBody(String value) {
        return RequestBody.create(TEXT, value == null ? "" : value);
    }

    /**
     * Same as {@link #createStringBody(String)}.
     */
    public static RequestBody toRequestBody(String value) {
        return createStringBody(value);
    }

    /**
     * Same as {@link #createStringBody(String)}.
     */
    public static RequestBody createPart(String value) {
        return createStringBody(value);
    }

    public static RequestBody createIntBody(int value) {
        return createStringBody(String.valueOf(value));
    }

    public static RequestBody createLongBody(long value) {
        return createStringBody(String.valueOf(value));
    }

    /**
     * An image file part under the given form name, sent with the file's own name.
     */
    public static MultipartBody.Part createFilePart(String name, File file) {
        return MultipartBody.Part.createFormData(name, file.getName(), RequestBody.create(IMAGE, file));
    }

    /**
     * A file part made from bytes in memory, under the form name and file name given.
     */
    public static MultipartBody.Part createPart(String name, String fileName, byte[] bytes) {
        return MultipartBody.Part.createFormData(name, fileName, RequestBody.create(OCTET, bytes));
    }
}
