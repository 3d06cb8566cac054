/*
 * Wraps blocking network calls for the SDK. handleSSLHandshake installs a default TLS socket
 * factory for HttpsURLConnection. doPost sends a URL-encoded form through OkHttpUtil's plain
 * client on the calling thread and turns every failure into an unchecked exception.
 */
package com.zaltatro.sdk.common.uitls;

import com.pririto.custom.server.OkHttpUtil;

import java.io.IOException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP of the SDK. Requests go through the app's HTTP client, so they reach the server
 * that the app is configured for (OkHttpUtil).
 */
public class HttpClientUtil {
    private static final String TAG = "KGLog-HttpClientUtil";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Sets up the default TLS context of HttpsURLConnection (platform trust managers, so
     * certificates are still checked).
     */
    public static void handleSSLHandshake() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make init use the platform defaults; only
            // HttpsURLConnection picks this factory up, not the OkHttp calls below.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            KGLog.e(TAG, "handleSSLHandshake: " + e.getMessage());
        }
    }

    /**
     * Posts a form body and returns the response text. Any failure (I/O or a non-2xx status) is
     * thrown as a RuntimeException carrying the reason.
     */
    public static String doPost(String url, String body) {
        // A null body is sent as an empty form.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(FORM, body == null ? "" : body))
                .build();
        // try-with-resources closes the response, and with it the connection, on every path.
        try (Response response = OkHttpUtil.getPlainClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Thrown inside the try but not an IOException, so it leaves the method as it is
                // instead of being wrapped again.
                throw new RuntimeException("http status " + response.code());
            }
            ResponseBody responseBody = response.body();
            // string() reads the whole body into memory; a missing body yields the empty string.
            return responseBody == null ? "" : responseBody.string();
        } catch (IOException e) {
            // I/O failures, including those while reading the body, become unchecked exceptions
            // with the same message.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
