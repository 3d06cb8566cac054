/*
 * Hosts one of three screens in fragmentLayout, chosen by the show mode: the website editor
 * (EcardEditFragment), the card code page (ECardQrFragment) or the card search page
 * (EcardSearchFragment). onCreate sends a logged-out user to login, reads webNo and the mode from
 * the intent or saved state, and sets up the shared title bar. It then shows the fragment for that
 * mode; search mode hides the title bar and relies on the fragment's own back callback,
 * onBackClick. Saving goes from the title bar's save button to the editor's submitCard, and
 * onCardLoaded posts EWEB_CONTENT_UPDATE and closes the page.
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

import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.card.CardPreviewActivity;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.MessageEvent;
import com.pririto.liuying.R;

/**
 * 官网编辑/名片码/搜索名片 容器Activity
 *
 * 内容显示在 fragmentLayout 中
 */
public class WebEditActivity extends BaseActivity implements EcardEditFragment.ResultListener, EcardSearchFragment.OnBackListener {

    /** 官网编辑页面 */
    public static final int MODE_WEB_EDIT = 0;
    /** 名片码页面 */
    public static final int MODE_CARD_CODE = 1;
    /** 搜索页面 */
    public static final int MODE_SEARCH_CARD = 2;


    /**
     * The same keys serve intent extras and saved state, so restoreInstanceState can read either one.
     */
    private static final String EXTRA_WEB_NO = "EXTRA_WEB_NO";
    private static final String EXTRA_SHOW_MODE = "EXTRA_SHOW_MODE";

    /**
     * Log tag for onActivityResult.
     */
    private static final String TAG35 = WebEditActivity.class.getSimpleName();
    //整个标题栏
    View titleBarRoot;
    TextView titleText;
    TextView nextButton;

    /**
     * onCreate assigns only the fragment for the chosen mode and the other two fields stay null,
     * so in card-code and search modes the save click finds webEditFragment null and does nothing.
     */
    private EcardEditFragment webEditFragment;//官网编辑
    private ECardQrFragment cardCodeFragment;//名片码
    private EcardSearchFragment searchFragment;//搜索名片

    private String accountId;//当前账号
    /**
     * A value missing from the bundle reads as 0, MODE_WEB_EDIT, and any value other than 1 or 2
     * also falls through to the editor.
     */
    private int showMode;//显示模式
    /**
     * Null unless the activity was launched through startWithWebNo or restored; it is passed as-is
     * to EcardEditFragment.newInstance.
     */
    private String webNo;//官网编号

    //初始化标题栏
    private void initTitle() {
        titleText.setText("官网编辑");
        nextButton.setText("保存");
        nextButton.setVisibility(View.VISIBLE);
    }

    //退出
    private void exitPage() {
        hideFocusedKeyboard();
        finish();
    }



    //显示官网编辑界面
    private void showWebEditFragment() {

        String tag_one = EcardEditFragment.class.getName();
        // Found by its class-name tag after recreation and reused with refresh(), so a restored
        // fragment is not replaced by a duplicate; otherwise a new one is built with webNo.
        webEditFragment = (EcardEditFragment) getSupportFragmentManager().findFragmentByTag(tag_one);
        if (webEditFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(webEditFragment)
                    .commit();

            webEditFragment.refresh();
        } else {
            webEditFragment = EcardEditFragment.newInstance(webNo);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentLayout, webEditFragment, tag_one)
                    .commit();
        }
    }


    private void showCardCodeFragment() {
        String tag_one = ECardQrFragment.class.getName();
        cardCodeFragment = (ECardQrFragment) getSupportFragmentManager().findFragmentByTag(tag_one);
        if (cardCodeFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(cardCodeFragment)
                    .commit();

            // The card code fragment is refreshed through onRetry rather than refresh.
            cardCodeFragment.onRetry();
        } else {
            cardCodeFragment = ECardQrFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentLayout, cardCodeFragment, tag_one)
                    .commit();
        }
    }

    //显示搜索界面Fragment
    private void showSearchFragment() {
        String tag_one = EcardSearchFragment.class.getName();
        searchFragment = (EcardSearchFragment) getSupportFragmentManager().findFragmentByTag(tag_one);
        if (searchFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(searchFragment)
                    .commit();

            searchFragment.refresh();
        } else {
            searchFragment = EcardSearchFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentLayout, searchFragment, tag_one)
                    .commit();
        }
    }

    /**
     * Only the mode goes into the extras, so webNo stays null for these launches.
     */
    public static void startWithMode(Context context, int showMode) {
        if (context == null) return;
        Intent i = new Intent(context, WebEditActivity.class);
        Bundle b = new Bundle(1);
        b.putInt(EXTRA_SHOW_MODE, showMode);
        i.putExtras(b);

        context.startActivity(i);
    }

    public static void startWithWebNo(Context context, String webNo) {
        if (context == null) return;
        Intent i = new Intent(context, WebEditActivity.class);
        Bundle b = new Bundle(1);
        // Only webNo goes into the extras, so the mode reads back as 0 and the website editor
        // opens.
        b.putString(EXTRA_WEB_NO, webNo);
        i.putExtras(b);

        context.startActivity(i);
    }

    //事件处理
    private void onViewClicked(View view) {
        // Clicks for which the base class's isRapidRepeat returns true are ignored.
        if (isRapidRepeat()) {
            return;
        }

        if (view.getId() == R.id.btn_titlebar_back) {
            exitPage();
        } else if (view.getId() == R.id.btn_titlebar_next) {
            if (webEditFragment != null) {
                webEditFragment.submitCard();
            }
        }
    }

    /**
     * Called by the search fragment; it is the way out of search mode, where the title bar and its
     * back button are hidden.
     */
    @Override
    public void onBackClick() {
        exitPage();
    }

    //隐藏标题栏
    private void hideTitleBarIfSearch() {
        if (MODE_SEARCH_CARD == showMode) {
            titleBarRoot.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        //标题部分
        titleBarRoot = findViewById(R.id.title_bar_root);
        titleText = findViewById(R.id.tv_titlebar_title);
        nextButton = findViewById(R.id.btn_titlebar_next);
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> onViewClicked(v));
        findViewById(R.id.btn_titlebar_next).setOnClickListener(v -> onViewClicked(v));
    }


    /**
     * 读取官网编号和显示模式
     */
    private void restoreInstanceState(Bundle savedInstanceState){
        if(null == savedInstanceState){
            return;
        }

        // Absent keys give null for webNo and 0 for showMode, so a bundle missing both opens the
        // website editor with no number.
        webNo = savedInstanceState.getString(EXTRA_WEB_NO);
        showMode = savedInstanceState.getInt(EXTRA_SHOW_MODE);
    }


    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onCardLoaded(ECardDetail2 card) {
        showShortToast("成功!");

        // Posts the action alone: unlike ECardEditActivity, the saved ECardDetail2 is not
        // attached, so subscribers get null from getData().
        MessageEvent.postAction(MessageEvent.EventName.EWEB_CONTENT_UPDATE);
        this.exitPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FeatureConfig.logError(TAG35, "onActivityResult:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountId = Account.getCurrentUserId();
        // Returns before setContentView, so a logged-out user gets no views or fragments.
        if (TextUtils.isEmpty(accountId)) {
            LoginActivity.startLogin(this);
            finish();
            return;
        }

        //从Intent或保存的状态中读取参数
        restoreInstanceState(savedInstanceState == null?getIntent().getExtras():savedInstanceState);
        setContentView(R.layout.activity_ecard_edit);
        initViews();
        // initTitle sets the editor's title text first and the mode branches below overwrite it;
        // hideTitleBarIfSearch must follow initViews, which assigns titleBarRoot.
        initTitle();
        hideTitleBarIfSearch();

        if(MODE_CARD_CODE == showMode){
            titleText.setText("名片码");
            showCardCodeFragment();
        }
        else if(MODE_SEARCH_CARD == showMode){
            titleText.setText("搜索名片");
            showSearchFragment();
        }
        else{
            showWebEditFragment();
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
        // The base class's backPressed flag is read and cleared on each key-up; the back key-up is
        // always consumed and triggers an exit only when the flag was set.
        boolean pressed = this.backPressed;
        this.backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if(pressed){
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
        // Stores both values under the keys restoreInstanceState reads, so a recreated activity
        // reopens the same mode and website.
        outState.putString(EXTRA_WEB_NO, webNo);
        outState.putInt(EXTRA_SHOW_MODE, showMode);
        super.onSaveInstanceState(outState);
    }
}
