/*
 * Shows a web page in a WebView, built from the launching Intent's extras and the SDK app id, and
 * hands certain custom-scheme links to JumpKugouAPPUtils helpers instead of loading them. onCreate
 * inflates the layout, finds the WebView, configures it through initWebView and then loads the
 * URL. The lifecycle callbacks pass pause and resume on to the WebView, the back key walks its
 * history, and onDestroy tears it down.
 */
package com.zaltatro.sdk.webpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.R;
import com.zaltatro.sdk.common.device.UrlUtils;
import com.zaltatro.sdk.common.uitls.JumpKugouAPPUtils;

public class KGWebActivity extends Activity {

    public WebView webView;//用于包裹显示页面的视图
    public WebViewClient webViewClient;//用于处理页面加载


    /**
     * webView must already be assigned, since it is dereferenced here; sets up link routing, a
     * default chrome client, and settings for wide viewport, pinch zoom without on-screen buttons,
     * JavaScript and cache-first loading.
     */
    public final void initWebView(){

        webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!TextUtils.isEmpty(url)){
                    if (url.startsWith("kugou://start.weixin")){
                        JumpKugouAPPUtils.openKugou(KGWebActivity.this,url);
                    }else if(url.startsWith("fanxing://")){
                        JumpKugouAPPUtils.openKugouZhiBo(KGWebActivity.this,url);
                    }else if (url.startsWith("kugoukge://start.ktv")){
                        JumpKugouAPPUtils.openKugouKtv(KGWebActivity.this,url);
                    }else if (url.startsWith("ringapps://")){
                        JumpKugouAPPUtils.openKugouRing(KGWebActivity.this,url);
                    }else {
                        return false;
                    }

                    return true;
                }else {
                    // A null or empty URL is passed straight to loadUrl and reported as handled.
                    view.loadUrl(url);
                    return true;
                }

            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings wvcSetting = webView.getSettings();
        //设置支持缩放
        wvcSetting.setUseWideViewPort(true);
        wvcSetting.setLoadWithOverviewMode(true);
        wvcSetting.setJavaScriptEnabled(true);
        wvcSetting.setSupportZoom(true);
        wvcSetting.setBuiltInZoomControls(true);
        wvcSetting.setDisplayZoomControls(false);
        // A cached copy is used even if expired, and the network only when nothing is cached.
        wvcSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wvcSetting.setAllowFileAccess(true);

        wvcSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        wvcSetting.setLoadsImagesAutomatically(true);
        wvcSetting.setDefaultTextEncodingName("utf-8");
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_kugou_web);
        webView = findViewById(R.id.webView);

        Intent intent = getIntent();
        String openappid = KGMiniPlayerSDK.mAppid;
        String hash = intent.getStringExtra("hash");
        String albumAudioId = intent.getStringExtra("albumAudioId");
        // Only name is URL-encoded; hash and albumAudioId are appended as they are, and a missing
        // extra appears as the text "null".
        String name = UrlUtils.encode( intent.getStringExtra("name"));

        // Must come after findViewById, because initWebView uses webView.
        initWebView();


        String url = "https://activity.zaltatro.com/vo-activity/fa339ef0-2270-11ea-8b2a-c3556712becb/index.html?openappid="+openappid+"&hash="+hash+"&album_audio_id="+albumAudioId+"&name="+name;


        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Setting the fields to null after destroy makes the null checks in onPause, onResume
            // and onKeyDown skip the dead view.
            webViewClient = null;
            webView.removeAllViews();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, Back goes back one page and consumes the event; otherwise the default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();//应该在Activity的onPause()中执行
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();//应该在Activity的onResume()中执行
        }
    }


}
