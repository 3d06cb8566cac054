/*
 * Shows a contact-support screen with a fixed QQ number and email address. A copy button puts the
 * same QQ number on the clipboard and shows a toast. onCreate sets up the title bar, looks up the
 * views, fills in the text and only then attaches the copy listener, because the button field is
 * unset until bindViews runs.
 */
package com.pririto.custom.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.liuying.R;

/**
 * 联系客服界面
 */
public class ServiceActivity extends BaseActivity {
    private static final String TAG = "ServiceActivity";
    private TextView qqView;
    private TextView emailView;
    private View copyQqButton;

    private void onBackClicked(View v) {
        closeActivity();
    }

    /**
     * Copies only when the system service is a ClipboardManager. Otherwise it does nothing and
     * shows no toast.
     */
    private void copyQq(View v) {
        Object service = getSystemService(Context.CLIPBOARD_SERVICE);
        if (service instanceof ClipboardManager) {
            ClipboardManager clipboardManager = (ClipboardManager) service;
            // The copied text is the same literal that fillContactInfo shows, so the two must be
            // changed together.
            ClipData clipData = ClipData.newPlainText("客服QQ", "100000001");
            clipboardManager.setPrimaryClip(clipData);
            showShortToast("复制成功");
        }
    }

    private void closeActivity() {
        finish();
    }

    public static void start(Context ctx) {
        if (ctx == null) {
            return;
        }
        ctx.startActivity(new Intent(ctx, ServiceActivity.class));
    }

    /**
     * This screen handles no messages.
     */
    @Override
    public void onMessage(Message msg) {

    }

    private void initTitleBar() {
        View backBtn = findViewById(R.id.btn_titlebar_back);
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);
        backBtn.setOnClickListener(this::onBackClicked);
        title.setText("联系客服");
    }

    public void bindViews() {
        qqView = (TextView) findViewById(R.id.kefu_qq);
        emailView = (TextView) findViewById(R.id.kefu_email);
        copyQqButton = findViewById(R.id.btn_copy_qq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        initTitleBar();
        bindViews();

        fillContactInfo();
        // Attached after bindViews, since copyQqButton is null before it runs.
        copyQqButton.setOnClickListener(this::copyQq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void fillContactInfo() {
        emailView.setText("service@mail.example");
        qqView.setText("100000001");
    }

}
