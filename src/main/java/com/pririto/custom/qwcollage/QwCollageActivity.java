/*
 * Shows a collage work's edit page in a WebView with JavaScript and DOM storage turned on. The URL
 * and work number come from the start intent or, after re-creation, from saved state. Saved state
 * stores whatever page the WebView is showing at that moment, and Back steps through the web
 * history before leaving.
 */
package com.pririto.custom.qwcollage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.liuying.R;

/**
 * 编辑拼图作品：在网页中打开作品的编辑页
 */
public class QwCollageActivity extends BaseActivity {
    private WebView webView;
    private String workNo;

    public static void start(Context context, String url, String workNo) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, QwCollageActivity.class);
        intent.putExtra(QwCollageArgs.ARG_URL, url);
        intent.putExtra(QwCollageArgs.ARG_WORKNO, workNo);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so a rebuilt page reopens the URL it last showed
        // rather than the one it was started with.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        String url = args != null ? args.getString(QwCollageArgs.ARG_URL) : null;
        workNo = args != null ? args.getString(QwCollageArgs.ARG_WORKNO) : null;
        // An empty URL from either source leaves nothing to show, so the page closes at once.
        if (TextUtils.isEmpty(url)) {
            showShortToast("数据错误!");
            finish();
            return;
        }
        setContentView(R.layout.activity_qw_collage);
        TextView titleView = findViewById(R.id.tv_titlebar_title);
        titleView.setText("拼图");
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> onBackPressed());

        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // webView is null if onCreate returned early; a null URL saved here makes the next
        // onCreate close the page.
        outState.putString(QwCollageArgs.ARG_URL, webView != null ? webView.getUrl() : null);
        outState.putString(QwCollageArgs.ARG_WORKNO, workNo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public void onBackPressed() {
        // Back first steps back in the web history, and the page closes only when no history is
        // left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
