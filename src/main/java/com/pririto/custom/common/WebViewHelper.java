/*
 * Configures Android WebViews and bridges their events to one WebViewListener. initWebViewSetting
 * builds a WebViewHelper per view, applies settings, and wires in a ChromeClient, a ViewClient, a
 * download listener and the helper itself as the JavaScript object "kdcy". Callbacks from the
 * WebView or from JavaScript arrive on various threads and are mostly re-posted through
 * mainHandler, so listener methods run on the main thread. ViewClient also serves files under
 * "/app_local_assets/" from local storage and swaps failed pages for bundled error pages.
 * FileChooserHost is a partial listener for an Activity that handles fullscreen custom views and
 * file or music picker results.
 */
package com.pririto.custom.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.mv.KugouMusicHelper;
import com.pririto.custom.util.MoneyFormatter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class WebViewHelper {
    /**
     * Both not-found strings are compared against the page title in onTitleUpdate, not against a
     * URL.
     */
    public static final String HTTP_NOT_FOUND_TITLE = "无法找到资源。";
    public static final String HTTP_NOT_FOUND_URL = "404 - 找不到文件或目录。";
    private final static String TAG = "n";
    /**
     * Appended once to the WebView user agent; applySettings checks for it first so
     * re-initialising a view does not append it twice.
     */
    private static final String USER_AGENT_TAG = "XM-Android/140";
    /**
     * Every listener call from the JS bridge, progress, title, history and download callbacks is
     * posted here, so listener code always runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly, so the helper, which the WebView's clients and JS bridge all reference, does
     * not keep the view itself alive; jsInvoke returns null once it is cleared.
     */
    private WeakReference<WebView> webViewRef;
    /**
     * Set once in initWebViewSetting; every use checks it for null, so a helper with no listener
     * silently drops events.
     */
    private WebViewListener listener;

    /**
     * Tears a WebView down in a fixed order: stop loading, replace the content with an empty page,
     * detach it, then destroy it. removeAllViews clears every child of parent, not only this
     * WebView. Any exception is logged and swallowed, so callers never see a failure; a null
     * webView does nothing.
     */
    public static void destroyWebView(WebView webView, ViewGroup parent) {
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

                if(parent!=null) {
                    parent.removeAllViews();
                }

                webView.removeAllViews();
                webView.destroy();
            } catch (Exception exception) {
                AppLog.errorWithThrowable(TAG, exception);
            }
        }
    }

    /**
     * Defaults: JavaScript on, long-press consumed, ViewClient installed.
     */
    public static void initWebViewSetting(WebView webView, WebViewListener listener) {
        initWebViewSetting(webView, listener, false, false, false);
    }

    /**
     * Same as above, but the caller chooses whether long-press is left alone.
     */
    public static void initWebViewSetting(WebView webView, WebViewListener listener, boolean disableLongClick) {
        initWebViewSetting(webView, listener, false, disableLongClick, false);
    }

    /**
     * A new helper is created on every call, so each WebView gets its own listener and weak
     * reference. With disableViewClient the URL override, error pages and local asset serving
     * below are not installed; the chrome client, download listener and JS bridge always are. A
     * null webView makes this a no-op.
     */
    public static void initWebViewSetting(WebView webView, WebViewListener listener, boolean disableJS, boolean disableLongClick, boolean disableViewClient) {
        if (webView == null) return;

        WebViewHelper helper = new WebViewHelper();
        helper.webViewRef = new WeakReference<>(webView);
        helper.setListener(listener);

        helper.applySettings(webView, disableJS);

        if (!disableLongClick) {
            webView.setOnLongClickListener(WebViewHelper::consumeLongClick);
        }
        webView.setWebChromeClient(new ChromeClient(helper));
        if (!disableViewClient) {
            webView.setWebViewClient(new ViewClient(helper));
        }
        // The download callback is re-posted to the main thread before reaching the listener.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                WebViewHelper.postDownload(helper, url, userAgent, contentDisposition, mimetype, contentLength));
        webView.addJavascriptInterface(helper, "kdcy");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void applySettings(WebView webView, boolean disableJS) {
        if (webView == null) return;

        // These three interface names are removed before anything else is configured, so no object
        // stays registered under them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings settings = webView.getSettings();

        String userAgent = settings.getUserAgentString();
        // Example: "Mozilla/5.0 ... Mobile" becomes "Mozilla/5.0 ... Mobile XM-Android/140"; a
        // string that already contains the tag is left untouched.
        if (userAgent == null || !userAgent.contains(USER_AGENT_TAG)) {
            userAgent = userAgent + " " + USER_AGENT_TAG;
            settings.setUserAgentString(userAgent);
        }

        settings.setMediaPlaybackRequiresUserGesture(false);
        // JavaScript is on unless the caller passes disableJS, but the "kdcy" bridge is still
        // registered either way.
        settings.setJavaScriptEnabled(!disableJS);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setUseWideViewPort(true);
        if (MoneyFormatter.supportsMediaPlaybackGesture()) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Compatibility mode is set only when MoneyFormatter.supportsMixedContentMode() is true.
        if (MoneyFormatter.supportsMixedContentMode()) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Returning true consumes the long-press, so the WebView's own long-press handling never runs.
     */
    private static boolean consumeLongClick(View view) {
        return true;
    }

    /**
     * The WebView may call this off the main thread; posting moves the listener call onto
     * mainHandler.
     */
    private static void postDownload(WebViewHelper helper, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        helper.mainHandler.post(() ->
                WebViewHelper.dispatchDownload(helper, url, userAgent, contentDisposition, mimetype, contentLength));
    }

    private static void dispatchDownload(WebViewHelper helper, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        WebViewListener listener = helper.listener;
        if (listener != null) {
            listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    private void onCommand(String cmd) {
        if (listener != null) {
            listener.onJsCommand(cmd);
        }
    }

    private void onFunCall(String action, String params) {
        if (listener != null) {
            listener.onJsFun(action, params);
        }
    }

    private void retryLoad() {
        if (listener != null) {
            listener.onErrorReload();
        }
    }

    /**
     * Called from page JavaScript on the WebView's bridge thread, not the main thread, so the
     * command is posted. Empty commands and a missing listener are dropped before posting.
     */
    @JavascriptInterface
    public void js2app(String cmd) {
        AppLog.debug(TAG, "js2app cmd:" + cmd);
        if (!TextUtils.isEmpty(cmd) && listener != null) {
            mainHandler.post(() -> onCommand(cmd));
        }
    }

    /**
     * Same threading as js2app: an empty funName is ignored, otherwise funName and params are
     * posted to onJsFun unchanged.
     */
    @JavascriptInterface
    public void jsFun(String funName, String params) {
        AppLog.debug(TAG, "jsFun action:" + funName + ",url:" + params);
        if (!TextUtils.isEmpty(funName) && listener != null) {
            mainHandler.post(() -> onFunCall(funName, params));
        }
    }

    /**
     * The only bridge method that returns a value to JavaScript, so it runs synchronously on the
     * bridge thread. It first reads the current page URL and returns null unless
     * MoneyFormatter.isWebUrl accepts it. The only recognised funName is "kgAuthor"; every other
     * name, and "kgAuthor" with no authUser, yields null.
     */
    @JavascriptInterface
    public String jsInvoke(String funName, String params) {
        AppLog.debug(TAG, "jsInvoke:" + funName + ", params:" + params);
        if (TextUtils.isEmpty(funName)) {
            return null;
        }

        // Without a live WebView there is no URL to check, so nothing is returned.
        WebView webView = webViewRef != null ? webViewRef.get() : null;
        if (webView == null) {
            return null;
        }
        AtomicReference<String> url = new AtomicReference<>();
        try {
            CountDownLatch latch = new CountDownLatch(1);
            // The current URL must be read on the WebView's thread
            webView.post(() -> readUrl(url, webView, latch));
            synchronized (latch) {
                // Bounds the wait for the posted readUrl to 100 ms; the check below then uses
                // whatever url holds, which is still null if readUrl has not run.
                latch.wait(100);
            }
            if (!MoneyFormatter.isWebUrl(url.get())) {
                AppLog.warn(TAG, "js error:" + url.get());
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        switch (funName) {
            case "kgAuthor": {
                if (KugouMusicHelper.authUser != null) {
                    Gson gson = new Gson();
                    // Gson serialises UserToken with its SerializedName keys, e.g.
                    // {"user_openid":"...","access_token":"..."}, and that JSON string is what
                    // JavaScript receives.
                    return gson.toJson(new UserToken(
                            KugouMusicHelper.authUser.getUserOpenid(),
                            KugouMusicHelper.authUser.getAccessToken()
                    ));
                }
                break;
            }
        }

        return null;
    }

    /**
     * Lets an error page ask for a reload; the request is posted and reaches the listener's
     * onErrorReload.
     */
    @JavascriptInterface
    public void errorReload() {
        AppLog.debug(TAG, "errorReload");
        if (listener != null) {
            mainHandler.post(() -> retryLoad());
        }
    }

    private void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    private WebViewListener getListener() {
        return listener;
    }

    /**
     * Runs on the WebView's thread via webView.post; it stores the URL before counting down so a
     * reader that sees the latch released also sees the value.
     */
    private static void readUrl(AtomicReference<String> url, WebView webView, CountDownLatch latch) {
        url.set(webView.getUrl());
        latch.countDown();
    }

    /**
     * Forwards WebChromeClient events to the host helper's listener. Progress and title are posted
     * to the main thread; custom-view and file-chooser calls are forwarded directly because their
     * callbacks must be answered in the same call.
     */
    private static class ChromeClient extends WebChromeClient {
        private final WebViewHelper host;

        public ChromeClient(WebViewHelper host) {
            this.host = host;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            host.mainHandler.post(() -> onProgressUpdate(view, progress));
        }

        private void onProgressUpdate(WebView view, int progress) {
            if (host.getListener() != null) {
                host.getListener().onProgress(view, progress);
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            AppLog.info(TAG, "onHideCustomView");
            if (host.getListener() == null) return;

            // Called synchronously, unlike progress and title, after the superclass has run.
            host.getListener().onHideCustomView2();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            host.mainHandler.post(() -> onTitleUpdate(view, title));
        }

        /**
         * The title is reported through the listener's onPageStarted. When the title equals either
         * not-found string, the bundled error404.html is loaded unless the listener returns false
         * from shouldShowError; the argument passed is always HTTP_NOT_FOUND_URL, not the page
         * URL. With no listener the error page is always shown.
         */
        private void onTitleUpdate(WebView view, String title) {
            if (host.getListener() != null) {
                host.getListener().onPageStarted(view, title);
            }

            if (HTTP_NOT_FOUND_URL.equals(title) || HTTP_NOT_FOUND_TITLE.equals(title)) {
                if (host.getListener() != null && !host.getListener().shouldShowError(HTTP_NOT_FOUND_URL)) {
                    return;
                }
                String assetsUrl = "file:///android_asset/error404.html";
                view.loadUrl(assetsUrl);
            }
        }
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            AppLog.info(TAG, "onShowCustomView1");

            if (host.getListener() == null) return;

            //noinspection deprecation
            host.getListener().onShowCustomView2(view, callback);
        }
        /**
         * With a listener, the decision and the callback belong to onShowFileChooser2; the
         * single-Uri callback slot is passed as null on this path.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (host.getListener() == null) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return host.getListener().onShowFileChooser2(webView, filePathCallback, null, fileChooserParams);
        }

        /**
         * Not an override of the public WebChromeClient API; it forwards a single-Uri chooser
         * request with its accept type and capture hint to openFileChooser2.
         */
        public void openFileChooser(ValueCallback<Uri> oldFilePathCallback, String acceptType, String capture) {
            if (host.getListener() == null) return;

            //noinspection deprecation
            host.getListener().openFileChooser2(oldFilePathCallback, acceptType, capture);
        }

    }

    /**
     * Handles navigation, errors, SSL and request interception for a helper's WebView. Only
     * history updates are posted to the main thread; the other methods return results to the
     * WebView and so run on the thread the WebView calls them from.
     */
    private static class ViewClient extends WebViewClient {
        private final WebViewHelper host;

        ViewClient(WebViewHelper host) {
            this.host = host;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            host.mainHandler.post(() -> notifyHistory(view, url, isReload));
        }

        private void notifyHistory(WebView view, String url, boolean isReload) {
            if (host.getListener() != null) {
                host.getListener().onUpdateHistory(view, url, isReload);
            }
        }

        /**
         * Older error callback with a bare error code. When MoneyFormatter.handlesResourceErrors()
         * is true this overload only logs, leaving error pages to the WebResourceRequest overload
         * below.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLog.debug(TAG, "onReceivedError:" + errorCode + ",desc:" + description + ",url:" + failingUrl);

            super.onReceivedError(view, errorCode, description, failingUrl);
            if (MoneyFormatter.handlesResourceErrors()) return;

            handleError(errorCode, failingUrl, view);
        }

        /**
         * Network failures (host lookup, auth scheme, connect, IO, timeout) load the bundled
         * error.html; file errors load about:blank; every other code leaves the page as it is. A
         * listener returning false from shouldShowError for failingUrl suppresses both
         * replacements.
         */
        private void handleError(int errorCode, String failingUrl, WebView view) {
            switch (errorCode) {
                case ERROR_HOST_LOOKUP:
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                case ERROR_CONNECT:
                case ERROR_IO:
                case ERROR_TIMEOUT: {
                    if (host.getListener() != null && !host.getListener().shouldShowError(failingUrl)) {
                        return;
                    }
                    String assetsUrl = "file:///android_asset/error.html";
                    view.loadUrl(assetsUrl);
                    break;
                }
                case ERROR_FILE_NOT_FOUND:
                case ERROR_FILE: {
                    if (host.getListener() != null && !host.getListener().shouldShowError(failingUrl)) {
                        return;
                    }
                    String assetsUrl = "about:blank";
                    view.loadUrl(assetsUrl);
                    break;
                }
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            AppLog.debug(TAG, "web error: url=" + request.getUrl().toString() + ",errCode=" + error.getErrorCode() + ",desc=" + error.getDescription());

            // Sub-resource failures such as an image or script are ignored, so only a failing main
            // document replaces the page.
            if (request.isForMainFrame()) {
                handleError(error.getErrorCode(), request.getUrl().toString(), view);
            }

        }

        /**
         * Returning true stops the WebView from loading the URL itself. A null URL and a missing
         * listener both return true, so with no listener this overload lets no navigation through;
         * otherwise the listener decides.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return true;
            }

            return host.getListener() == null || host.getListener().shouldOverrideUrl(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the request, so the page or resource with the certificate
            // problem does not load.
            handler.cancel();

        }

        /**
         * Serves requests whose URL contains "/app_local_assets/" and passes
         * MoneyFormatter.isWebUrl from the directory BApp.getLocalAssetsDir returns. Everything
         * else, and any exception, falls through to the default loading.
         */
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            try {
                String requestUrl = request.getUrl().toString();
                if (requestUrl.contains("/app_local_assets/")
                        && MoneyFormatter.isWebUrl(requestUrl)) {
                    String assetsPath = requestUrl.substring(requestUrl.indexOf("/app_local_assets/") + "/app_local_assets/".length());
                    if (!TextUtils.isEmpty(assetsPath)) {
                        int anchorIndex = assetsPath.lastIndexOf('#');
                        if (anchorIndex > 0) {
                            assetsPath = assetsPath.substring(0, anchorIndex);
                        }
                        int queryIndex = assetsPath.lastIndexOf('?');
                        if (queryIndex > 0) {
                            assetsPath = assetsPath.substring(0, queryIndex);
                        }
                        File file = new File(BApp.getLocalAssetsDir(view.getContext()), assetsPath);
                        if (!file.exists()) {
                            // A missing file yields an empty 404 response instead of falling back
                            // to the network.
                            WebResourceResponse response = new WebResourceResponse("text/html", "utf-8", null);
                            response.setStatusCodeAndReasonPhrase(404, "NOT FOUND!");
                            return response;
                        }

                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                        // BufferedInputStream supports mark and reset, which
                        // guessContentTypeFromStream needs to sniff the first bytes without
                        // consuming them, so the same stream is later served whole.
                        String mimeType = URLConnection.guessContentTypeFromStream(bis);
                        // MIME type fallbacks in order: file content, file name, the URL's
                        // extension via MimeTypeMap, then "application/octet-stream".
                        if (mimeType == null)
                            mimeType = URLConnection.guessContentTypeFromName(file.getName());
                        if (mimeType == null) {
                            String ext = MimeTypeMap.getFileExtensionFromUrl(requestUrl);
                            if (!TextUtils.isEmpty(ext)) {
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                            }
                            if (mimeType == null) {
                                mimeType = "application/octet-stream";
                            }
                        }

                        // The WebView reads and closes the stream; it is not closed here.
                        return new WebResourceResponse(mimeType, "utf-8", 200, "OK", null, bis);
                    }
                }
            } catch (Exception exception) {
                AppLog.errorWithThrowable(TAG, "shouldInterceptRequest异常", exception);
            }

            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * JSON payload returned to JavaScript by jsInvoke for "kgAuthor".
     */
    private static class UserToken {
        @SerializedName("user_openid")
        String openid;
        @SerializedName("access_token")
        String accessToken;

        public UserToken(String openid, String accessToken) {
            this.openid = openid;
            this.accessToken = accessToken;
        }
    }

    /**
     * Receives every event the helper forwards. Methods reached through mainHandler run on the
     * main thread; the custom-view, file-chooser, shouldOverrideUrl and shouldShowError methods
     * are called directly by the clients.
     */
    public interface WebViewListener {
        void onProgress(WebView webView, int progress);

        void onPageStarted(WebView webView, String title);

        boolean shouldOverrideUrl(WebView webView, String url);

        void onJsFun(String funName, String params);

        boolean shouldShowError(String failingUrl);

        void onUpdateHistory(WebView view, String url, boolean isReload);

        void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView2();

        void onErrorReload();

        void openFileChooser2(ValueCallback<Uri> oldFilePathCallback, String acceptType, String capture);

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        boolean onShowFileChooser2(WebView webView, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> oldFilePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        void onJsCommand(String cmd);

        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
    }

    /**
     * Partial WebViewListener bound to an Activity: it shows fullscreen custom views in a
     * container and runs file and music pickers through startActivityForResult. Subclasses supply
     * the remaining listener methods, call setCustomViewContainer before custom views can be
     * shown, and pass the Activity's results to handleActivityResult. Both picker styles share
     * fileRequestCode; at most one pending callback of each kind is kept, and a newer request
     * overwrites an older one.
     */
    public static abstract class FileChooserHost implements WebViewListener {
        private final Activity activity;
        private final int fileRequestCode;
        private final int musicRequestCode;
        private WebView webView;
        private FrameLayout container;
        private WebChromeClient.CustomViewCallback customViewCallback;
        private ValueCallback<Uri[]> fileCallbacks;
        private ValueCallback<Uri> fileCallback;

        public FileChooserHost(@NonNull Activity activity, int fileRequestCode, int musicRequestCode) {
            this.activity = activity;
            this.fileRequestCode = fileRequestCode;
            this.musicRequestCode = musicRequestCode;
        }

        public void setCustomViewContainer(WebView webView, FrameLayout container) {
            this.webView = webView;
            this.container = container;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void handleFileResult(int requestCode, int resultCode, Intent data) {
            Uri[] results = null;
            if (requestCode == fileRequestCode) {
                if (fileCallbacks == null) {
                    return;
                }

                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }

                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                }

                fileCallbacks.onReceiveValue(results);
                fileCallbacks = null;
            }
        }

        private void startChooser(Intent intent) {
            activity.startActivityForResult(intent, fileRequestCode);
        }

        /**
         * Takes over the chooser only when the page declares at least one accept type; returning
         * false hands the request back to the WebView. The intent comes from the platform's
         * FileChooserParams.createIntent.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser2(WebView webView, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> filePathCallback2, WebChromeClient.FileChooserParams fileChooserParams) {
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                    && fileChooserParams.getAcceptTypes().length > 0) {
                fileCallbacks = filePathCallback;
                fileCallback = filePathCallback2;
                Intent intent = fileChooserParams.createIntent();
                startChooser(intent);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback) {
            // With no container, no WebView or no view, the callback is told immediately that the
            // custom view is hidden, so the WebView does not stay waiting in fullscreen mode.
            if (webView == null || container == null || view == null) {
                if (callback != null) {
                    callback.onCustomViewHidden();
                }
                return;
            }
            AppLog.info(TAG, "onShowCustomView:" + view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
            customViewCallback = callback;
            // The WebView is hidden while the custom view fills the container; onHideCustomView2
            // reverses both steps.
            webView.setVisibility(View.GONE);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void openFileChooser2(ValueCallback<Uri> oldFilePathCallback, String acceptType, String capture) {
            fileCallback = oldFilePathCallback;

            // An empty accept type defaults to "image/jpeg".
            String type = TextUtils.isEmpty(acceptType) ? "image/jpeg" : acceptType;
            openFilePicker(type);
        }

        /**
         * Uses fileRequestCode, so results come back through the same branch of
         * handleActivityResult as the platform chooser. A failure to start the picker is only
         * printed, and the stored callback is left pending.
         */
        private void openFilePicker(String fileType) {
            try {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(fileType);
                activity.startActivityForResult(Intent.createChooser(i, "选择"),
                        fileRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * True between a shown custom view and onHideCustomView2, which clears the stored
         * callback.
         */
        public boolean hasCustomView() {
            return customViewCallback != null;
        }

        @Override
        public void onHideCustomView2() {
            // The callback is notified and dropped before the views are swapped back, so a
            // repeated call does not notify twice.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }

            if (webView != null && container != null) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Raw ValueCallback shares the single-Uri slot with openFileChooser2, so it receives one
         * Uri or null through handleActivityResult.
         */
        public void openImagePicker(ValueCallback valueCallback, String fileType) {
            this.fileCallback = valueCallback;
            fileType = TextUtils.isEmpty(fileType) ? "image/jpeg" : fileType;
            openFilePicker(fileType);
        }

        /**
         * @return true: 已经处理
         */
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data, WebView webView) {
            // Returns false for unrelated request codes and for a file result with no pending
            // callback. The multi-Uri callback takes priority; otherwise the single-Uri callback
            // gets data.getData(), or null on cancel, and is cleared. Exceptions are printed and
            // the result still counts as handled.
            Uri result = null;
            if (requestCode == fileRequestCode) {
                try {
                    if (fileCallback == null && fileCallbacks == null) {
                        return false;
                    }
                    result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    if (fileCallbacks != null) {
                        handleFileResult(requestCode, resultCode, data);
                    } else if (fileCallback != null) {
                        fileCallback.onReceiveValue(result);
                        fileCallback = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return true;
            } else if (requestCode == musicRequestCode) {
                try {
                    if (webView != null
                            && Activity.RESULT_OK == resultCode
                            && data != null && data.getExtras() != null) {
                        ArticleModel.WorkMusic selected;
                        MusicCategory.Music music = data.getExtras().getParcelable("EXTRA_SELECTED_MUSIC");
                        if (music == null || music.isNoMusic()) {//取消配乐
                            // A null or no-music selection is sent as a WorkMusic built from -1L
                            // and empty strings; any other selection is converted from the chosen
                            // Music.
                            selected = new ArticleModel.WorkMusic(-1L,
                                    "", "", "");
                        } else {
                            selected = new ArticleModel.WorkMusic(music);
                        }
                        // Hands the chosen music to the page through CmdHelper.App2Js.
                        CmdHelper.App2Js.sendChangeMusic(webView, selected);
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        }

    }

}
