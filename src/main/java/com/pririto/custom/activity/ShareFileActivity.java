package com.pririto.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

public class ShareFileActivity extends BaseActivity implements View.OnClickListener, ShareDialogFragment.ShareDialogListener {
    private static final String TAG = "ShareFileActivity";
    private ShareDialogFragment shareFragment;
    /**
     * 1 means a local file and 2 means an http link. onCreate sets it before the sheet is built.
     */
    private int shareType=1;
    private String shareFilePath;

    @Override
    public void onClick(final View view) {


        final int id = view.getId();
        // Tapping the backdrop or cancel closes the screen. overridePendingTransition is called
        // after finish so the slide-down exit animation applies.
        if (id == R.id.main_content || id == R.id.txt_cancel) {
            finish();
            overridePendingTransition(0, R.anim.push_bottom_out);
        }
    }

    @Override
    public void onMessage(final Message message) {

    }

    @Override
    public void onDismissRequested() {
        finish();
    }

    @Override
    public void onShareError(final SHARE_MEDIA platform) {
        finish();
    }

    @Override
    public void onShareCancel(final SHARE_MEDIA platform) {
        finish();
    }

    @Override
    public void onShareSuccess(final SHARE_MEDIA platform) {
        showShortToast("分享成功");
        finish();
    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data) {
        try {
            // Results from the share platform's activity are forwarded to UMShareAPI so it can
            // deliver the share callbacks. Any exception is printed so super still runs.
            final UMShareAPI shareAPI = UMShareAPI.get(this);
            shareAPI.onActivityResult(requestCode, resultCode, data);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static final String EXTRA_SHARE_FILE_KEY = "EXTRA_SHARE_FILE";

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The saved bundle wins over the intent, so a recreated activity keeps the already
        // stripped path.
        if (bundle != null) {
            shareFilePath = bundle.getString(EXTRA_SHARE_FILE_KEY);
        } else {
            final Intent intent = getIntent();
            shareFilePath = intent.getStringExtra(EXTRA_SHARE_FILE_KEY);
        }
        // Missing or empty input shows an error and finishes before setContentView, so no sheet is
        // built.
        if (shareFilePath == null || TextUtils.isEmpty(shareFilePath)){
            showShortToast("出错了!");
            finish();
            return;
        }

        if(shareFilePath.startsWith("http")){
            shareType = 2;
        }else {
            shareType = 1;
            if(shareFilePath.startsWith("file://")){
                shareFilePath = shareFilePath.substring(7);
            }

            File file=new File(shareFilePath);
            if(!file.exists()){
                showShortToast("出错了!");
                finish();
                return;
            }
        }


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MoneyFormatter.setupWindow(getWindow());
        setContentView(R.layout.activity_share_file);

        // After recreation the fragment manager may already hold the sheet. It is shown again
        // instead of a second one being added.
        if (bundle != null) {
            shareFragment = (ShareDialogFragment) getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.getName());
            if (shareFragment != null) {
                getSupportFragmentManager().beginTransaction().show(shareFragment).commit();
            } else {
                showShareFragment();
            }
        } else {
            showShareFragment();
        }
    }

    private void showShareFragment() {
        // Skipped when isAlive is false, so no transaction is committed on a closing activity.
        if (!isAlive()) {
            return;
        }

        final String tag = ShareDialogFragment.class.getName();
        shareFragment = (ShareDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (shareFragment != null) {
            getSupportFragmentManager().beginTransaction().show(shareFragment).commit();
            // A reused sheet is given the current type and path again. A new one gets them through
            // newInstance and is placed in the share_fragment container under the same tag.
            shareFragment.setShareContent(shareType, shareFilePath, null);
        } else {
            shareFragment = ShareDialogFragment.newInstance(shareType, shareFilePath, null, false,false);
            getSupportFragmentManager().beginTransaction().replace(R.id.share_fragment, shareFragment, tag).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the share SDK handle that onActivityResult used.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (shareFilePath != null) {
            outState.putString(EXTRA_SHARE_FILE_KEY, shareFilePath);
        }
        super.onSaveInstanceState(outState);
    }

    public static Intent createLaunchIntent(Context context, String file){
        // Returns null for a null context or an empty value, so callers must check the result
        // before starting it.
        if (context==null || TextUtils.isEmpty(file)) return null;

        final Intent intent = new Intent(context, ShareFileActivity.class);
        final Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_SHARE_FILE_KEY, file);
        intent.putExtras(bundle);
        return intent;
    }

    public static void launch(Context context, String file){
        if (context==null || TextUtils.isEmpty(file)) return;

        final Intent intent = createLaunchIntent(context, file);
        // launch relies on the same null check, so an invalid call does nothing.
        if (intent==null) return;
        context.startActivity(intent);
    }
}
