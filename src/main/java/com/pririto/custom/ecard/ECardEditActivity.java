/*
 * Hosts the business-card edit form. onCreate sends a logged-out user to login and finishes;
 * otherwise it restores the jump-to-preview flag, inflates the layout, sets up the title bar and
 * shows EcardEditFragment2 in fragmentLayout. The save button calls submitCard on that fragment,
 * which reports back through the EcardEditListener callbacks. onEditDone shows the QR tip fragment
 * in qr_tip_fragment, while onCardLoaded broadcasts the saved card and then either opens the
 * preview or leaves the page. The title-bar back button and the back key first dismiss a visible
 * QR tip, and only the next press hides the keyboard and finishes.
 */
package com.pririto.custom.ecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.card.CardPreviewActivity;
import com.pririto.custom.card.CardQrFragment;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.MessageEvent;
import com.pririto.liuying.R;

/**
 * 名片编辑容器Activity
 *
 * 编辑表单显示在 fragmentLayout 中
 */
public class ECardEditActivity extends BaseActivity implements EcardEditFragment2.EcardEditListener {

    private static final String TAG33 = ECardEditActivity.class.getSimpleName();
    /**
     * Assigned in initViews, so initTitle must run after it.
     */
    TextView titleText;
    TextView nextButton;

    private EcardEditFragment2 editFragment;

    private static final String EXTRA_JUMP_TO_PREVIEW = "EXTRA_JUMP_TO_PREVIEW";

    /**
     * Read from the launch extras on first creation and from saved state after recreation;
     * onSaveInstanceState writes it back under the same key.
     */
    private boolean jumpToPreview;//保存后跳转名片预览
    /**
     * Only used for the login check in onCreate.
     */
    private String accountId;//当前账号

    /**
     * A null bundle, which includes an intent with no extras, leaves jumpToPreview at false.
     */
    private void loadJumpFlag(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        jumpToPreview = savedInstanceState.getBoolean(EXTRA_JUMP_TO_PREVIEW);
    }


    //初始化标题栏
    private void initTitle() {
        titleText.setText("编辑名片");
        nextButton.setText("保存");
        nextButton.setVisibility(View.VISIBLE);
    }

    //退出
    private void exitPage() {
        // A press that finds the QR tip visible only removes the tip; the page closes on the next
        // one.
        if (hideQrTipIfVisible()) {
            return;
        }

        hideFocusedKeyboard();
        finish();
    }




    //显示名片编辑表单
    private void showEditFragment() {

        String tag_one = EcardEditFragment2.class.getName();
        // After recreation the fragment manager restores the fragment under this tag, so it is
        // reused and refreshed instead of stacking a second copy.
        editFragment = (EcardEditFragment2) getSupportFragmentManager().findFragmentByTag(tag_one);
        if (editFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(editFragment)
                    .commit();

            editFragment.refresh();
            return;
        }

        editFragment = EcardEditFragment2.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentLayout, editFragment, tag_one)
                .commit();
    }


    public static void start(Context context, boolean jumpToPreview) {
        if (context == null) return;
        Intent i = new Intent(context, ECardEditActivity.class);
        // The flag travels under EXTRA_JUMP_TO_PREVIEW, the same key that loadJumpFlag and
        // onSaveInstanceState use.
        Bundle b = new Bundle(1);
        b.putBoolean(EXTRA_JUMP_TO_PREVIEW, jumpToPreview);
        i.putExtras(b);
        context.startActivity(i);
    }

    //事件处理
    private void onViewClicked(View view) {
        // Clicks for which the base class's isRapidRepeat returns true are ignored.
        if (isRapidRepeat()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btn_titlebar_back) {
            exitPage();
        } else if (id == R.id.btn_titlebar_next) {
            // Saving is delegated entirely to the fragment, whose result arrives later through
            // onCardLoaded or onEditDone.
            if (editFragment != null) {
                editFragment.submitCard();
            }
        }
    }


    private void onCreateHook() {
    }

    private void initViews() {
        //标题部分
        titleText = findViewById(R.id.tv_titlebar_title);
        nextButton = findViewById(R.id.btn_titlebar_next);
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> onViewClicked(v));
        findViewById(R.id.btn_titlebar_next).setOnClickListener(v -> onViewClicked(v));
    }

    @Override
    public void onCardLoaded(ECardDetail card) {
        // The saved card travels as the event data with code 0, so subscribers see isSuccess()
        // true and read the ECardDetail via getData().
        MessageEvent.postEvent(new MessageEvent(MessageEvent.EventName.ECARD_CONTENT_UPDATE, card));

        showShortToast("成功!");

        if (jumpToPreview) {
            // This path finishes directly and skips exitPage, so neither the QR tip check nor
            // the keyboard hiding runs here.
            ECardPreviewActivity.startWithDetail(this, card, 1);
            this.finish();
        } else {
            exitPage();
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onEditDone() {
        showQrTipFragment();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FeatureConfig.logError(TAG33, "onActivityResult:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountId = Account.getCurrentUserId();
        // Returning before setContentView means no views or fragments are created for a logged-out
        // user.
        if (TextUtils.isEmpty(accountId)) {
            LoginActivity.startLogin(this);
            finish();
            return;
        }

        // Saved state is preferred; on first launch the intent extras supply the flag.
        loadJumpFlag(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        setContentView(R.layout.activity_ecard_edit);
        initViews();
        initTitle();
        onCreateHook();

        showEditFragment();
    }

    private void showQrTipFragment() {
        if (!isAlive()) {
            return;
        }

        String tag_one = CardQrFragment.class.getName();
        FragmentManager fm = getSupportFragmentManager();
        // Reuses an existing tip fragment found by tag; otherwise it adds a new one to
        // qr_tip_fragment, which leaves the edit form in fragmentLayout in place.
        CardQrFragment fragment = (CardQrFragment) fm.findFragmentByTag(tag_one);
        if (fragment != null) {
            fm.beginTransaction().show(fragment).commit();
        } else {
            fragment = CardQrFragment.newInstance();
            fm.beginTransaction().add(R.id.qr_tip_fragment, fragment, tag_one).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //释放
        CardPreviewActivity.clearPendingUploads();
    }

    // 返回处理
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The base class's backPressed flag is read and cleared on every key-up, so its value
        // never carries over; the back key-up is always consumed and triggers an exit only when
        // the flag was set.
        boolean pressed = this.backPressed;
        this.backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (pressed) {
                exitPage();
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(EXTRA_JUMP_TO_PREVIEW, jumpToPreview);

        super.onSaveInstanceState(outState);
    }


    boolean hideQrTipIfVisible() {
        if (!isAlive()) {
            return false;
        }

        String tag_one = CardQrFragment.class.getName();
        FragmentManager fm = getSupportFragmentManager();
        CardQrFragment fragment = (CardQrFragment) fm.findFragmentByTag(tag_one);
        // The tip is removed rather than hidden, so the next showQrTipFragment creates a new
        // instance; a tip that exists but is not visible returns false and lets the page close.
        if (fragment != null && fragment.isVisible()) {
            fm.beginTransaction().remove(fragment).commit();
            return true;
        }

        return false;
    }
}
