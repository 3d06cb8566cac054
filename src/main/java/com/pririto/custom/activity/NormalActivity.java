/*
 * Hosts one of several screens picked by a show-type value: the wallet, a messages list, an MV
 * album picker, or a group picker used to contribute a work. Static starters and intent builders
 * pack the type and its arguments into extras. onCreate reads them back, or reads the saved-state
 * copy, then sets up the title bar and places the matching fragment under a class-name tag, so a
 * fragment restored by the FragmentManager is reused. The activity then acts as listener for its
 * fragments, dialogs and the join request: wallet and text-edit callbacks go to the wallet
 * fragment, a music pick becomes the activity result, and a group pick leads to a contribution. It
 * also runs a runtime-permission flow whose request code, permissions and dialog texts live in
 * fields and are read again when the result arrives.
 */
package com.pririto.custom.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.TextEditDialog;
import com.pririto.custom.account.WalletDetailFragment;
import com.pririto.custom.account.WalletFragment;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.feed.MessagesFragment;
import com.pririto.custom.mv.MvAlbumFragment;
import com.pririto.custom.social.GroupBean;
import com.pririto.custom.social.SocialRequests;
import com.pririto.custom.social.SelectGroupFragment;
import com.pririto.custom.util.MoneyFormatter;
import permissions.dispatcher.PermissionUtils;
import com.pririto.liuying.R;

import org.jetbrains.annotations.Nullable;

public class NormalActivity extends BaseActivity implements WalletFragment.WalletActionListener, TextEditDialog.TextEditListener, MessageDialogFragment.ButtonClickListener, SelectGroupFragment.GroupSelectListener, SocialRequests.CircleJoinCallback, MvAlbumFragment.MusicSelectListener, PermissionRequester {
    private static final String TAG10 = "NormalActivity";

    /**
     * A plain holder of int constants. It carries no value-restricting meta-annotation, so marking
     * an int with it does not limit the values passed in. A missing extra yields 0, which matches
     * none of these constants.
     */
    public @interface ShowType {
        int WALLET = 1;
        int WORKS = 2;
        int MV_ALBUM = 3;
        int GROUP = 4;
    }

    /**
     * The starters, readIntentArgs and onSaveInstanceState must agree on every key. Several keys
     * ("KEY_PRODUCT_TYPE", "KEY_WORK_DETAIL", "KEY_WORK_NO", "TEMPLATE_ID") are written as
     * literals at each use, so a rename has to touch all of those places.
     */
    private static final String KEY_SHOW_WORKS_AFTER_CREATE = "EXTRA_SHOW_WORKS_AFTER_CREATE";
    private static final String KEY_GROUP_ID = "EXTRA_GROUP_ID";
    private static final String KEY_SHOW_TYPE = "EXTRA_SHOW_TYPE";
    private static final String KEY_RETURN_MUSIC = "ARG_RETURN_MUSIC";
    private static final String KEY_MUSIC_ID = "ARG_MUSIC_ID";
    private static final String KEY_SONG_ID = "ARG_SONG_ID";
    private static final String KEY_KUGOU_AUDIO_ID = "ARG_KUGOU_AUDIO_ID";
    private static final String KEY_SEARCH_TEXT = "ARG_SEARCH_TEXT";
    private static final String KEY_CURRENT_MUSIC_NAME = "ARG_CURRENT_MUSIC_NAME";
    private static final String KEY_CURRENT_MUSIC_SINGER = "ARG_CURRENT_MUSIC_SINGER";
    private static final String KEY_KEY_WORD = "ARG_KEY_WORD";

    /**
     * This default only survives when onCreate gets neither saved state nor extras. Any bundle
     * without the key sets the value to 0.
     */
    private @ShowType int showType = ShowType.WALLET;
    private boolean showWorksAfterCreate;
    private boolean returnMusic;
    private String workNo;
    private String productType;
    private long musicId;
    private String songId;
    private String kugouAudioId;
    private String templateId;
    private String searchText;
    private String currentMusicName;
    private String keyWord;
    private long groupId;
    private WorksItem worksItem;

    /**
     * Set by the wallet, works and MV album paths and read for the needs-login back handling. The
     * group path never assigns it, so it stays null there and back always exits.
     */
    private BaseFragment currentFragment;
    /**
     * Non-null only on the WALLET path. Every dialog and text-edit callback below checks it for
     * null before forwarding.
     */
    private WalletFragment walletFragment;
    private SelectGroupFragment groupFragment;

    View titleBarRoot;
    TextView titleText;
    TextView nextButton;

    /**
     * A null context makes this a no-op. The new-task flag lets it start from a non-activity
     * context. Only MV_ALBUM gets a product type; for the other types productType reads back as
     * null.
     */
    public static void startWithType(Context context, @ShowType int type) {
        if (null == context) {
            return;
        }

        Intent intent = new Intent(context, NormalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(KEY_SHOW_TYPE, type);
        if (ShowType.MV_ALBUM == type) {
            args.putString("KEY_PRODUCT_TYPE", "mvalbum");
        }
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Always opens the GROUP screen. The work is stored parcelled so that onGroupSelected can
     * later read its permission and work number.
     */
    public static void startWithWorks(Context context, WorksItem item, long groupId) {
        if (null == context || null == item) {
            return;
        }

        Intent intent = new Intent(context, NormalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(KEY_SHOW_TYPE, ShowType.GROUP);
        args.putParcelable("KEY_WORK_DETAIL", item);
        args.putLong(KEY_GROUP_ID, groupId);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Cuts keyWord at its last " - ", but only when that separator is past index 0. For example,
     * "Song - Singer" becomes "Song", "A - B - C" becomes "A - B", and " - X" stays whole. The
     * intent is returned, not started, and carries no new-task flag; the pick comes back through
     * setResult in onMusicSelected.
     */
    public static Intent createMusicIntent(Context context, String productType, String currentMusicName, String keyWord, @Nullable MusicCategory.Music music) {
        if (null == context) {
            return null;
        }

        String keyWordTrim = keyWord;
        if(null != keyWord) {
            int index = keyWord.lastIndexOf(" - ");
            if(index > 0) {
                keyWordTrim = keyWord.substring(0, index);
            }
        }

        Intent intent = new Intent(context, NormalActivity.class);

        // The capacity is only a sizing hint. It matches five entries when there is no music and
        // eight when the three music fields are added.
        Bundle args = new Bundle(null == music ? 5: 8);
        args.putInt(KEY_SHOW_TYPE, ShowType.MV_ALBUM);
        args.putString("KEY_PRODUCT_TYPE", productType);
        args.putBoolean(KEY_RETURN_MUSIC, true);
        if(null != music) {
            args.putLong(KEY_MUSIC_ID, music.getId());
            args.putString(KEY_SONG_ID, music.getSongId());
            args.putString(KEY_KUGOU_AUDIO_ID, music.getKgAudioId());
        }
        args.putString(KEY_CURRENT_MUSIC_NAME, currentMusicName);
        args.putString(KEY_KEY_WORD, keyWordTrim);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Uses the same keyword trimming and result-returning setup as createMusicIntent. It passes a
     * work number instead of music ids.
     */
    public static Intent createWorkIntent(Context context,String workNo, String productType, String currentMusicName, String keyWord) {
        if (null == context) {
            return null;
        }

        String keyWordTrim = keyWord;
        if(null != keyWord) {
            int index = keyWord.lastIndexOf(" - ");
            if(index > 0) {
                keyWordTrim = keyWord.substring(0, index);
            }
        }

        Intent intent = new Intent(context, NormalActivity.class);

        Bundle args = new Bundle(6);
        args.putInt(KEY_SHOW_TYPE, ShowType.MV_ALBUM);
        args.putString("KEY_PRODUCT_TYPE", productType);
        args.putBoolean(KEY_RETURN_MUSIC, true);
        args.putString("KEY_WORK_NO",workNo);
        args.putString(KEY_CURRENT_MUSIC_NAME, currentMusicName);
        args.putString(KEY_KEY_WORD, keyWordTrim);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Opens the album picker from a template, with showWorksAfterCreate set. startMvAlbumSearch
     * below does the same but seeds search text instead of a template id.
     */
    public static void startMvAlbum(Context context, String templateId) {
        if (null == context) {
            return;
        }

        Intent intent = new Intent(context, NormalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle(3);
        args.putInt(KEY_SHOW_TYPE, ShowType.MV_ALBUM);
        args.putBoolean(KEY_SHOW_WORKS_AFTER_CREATE, true);
        args.putString("TEMPLATE_ID", templateId);
        args.putString("KEY_PRODUCT_TYPE", "mvalbum");
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public static void startMvAlbumSearch(Context context, String searchText) {
        if (null == context) {
            return;
        }

        Intent intent = new Intent(context, NormalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle(3);
        args.putInt(KEY_SHOW_TYPE, ShowType.MV_ALBUM);
        args.putBoolean(KEY_SHOW_WORKS_AFTER_CREATE, true);
        args.putString(KEY_SEARCH_TEXT, searchText);
        args.putString("KEY_PRODUCT_TYPE", "mvalbum");
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    public boolean shouldSetStatusBar() {
        // True only for the GROUP screen.
        return showType == ShowType.GROUP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the extras, because on recreation it holds the same keys, written
        // by onSaveInstanceState. The fields are filled before super.onCreate, so any override
        // called during the base setup, such as shouldSetStatusBar, already sees the right
        // showType.
        readIntentArgs(null != savedInstanceState ? savedInstanceState : getIntent().getExtras());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_normal);
        bindViews();

        setDefaultTitle();
        // The order matters: views must be bound before the title methods touch them, and the
        // title bar is set before the fragment methods, some of which hide it again.
        updateTitleForType();
        showFragmentForType();
    }

    private void readIntentArgs(Bundle args) {
        if (null == args) {
            return;
        }
        // Absent keys read as 0, false or null. With showType 0, neither switch matches, so the
        // default title stays and no fragment is added.
        showType = args.getInt(KEY_SHOW_TYPE);
        showWorksAfterCreate = args.getBoolean(KEY_SHOW_WORKS_AFTER_CREATE);
        worksItem = args.getParcelable("KEY_WORK_DETAIL");
        groupId = args.getLong(KEY_GROUP_ID);
        returnMusic = args.getBoolean(KEY_RETURN_MUSIC);
        workNo = args.getString("KEY_WORK_NO");
        productType = args.getString("KEY_PRODUCT_TYPE");
        musicId = args.getLong(KEY_MUSIC_ID);
        songId = args.getString(KEY_SONG_ID);
        kugouAudioId = args.getString(KEY_KUGOU_AUDIO_ID);
        templateId = args.getString("TEMPLATE_ID");
        searchText = args.getString(KEY_SEARCH_TEXT);
        currentMusicName = args.getString(KEY_CURRENT_MUSIC_NAME);
        keyWord = args.getString(KEY_KEY_WORD);
    }

    private void bindViews() {
        titleBarRoot = findViewById(R.id.title_bar_root);
        titleText = findViewById(R.id.tv_titlebar_title);
        nextButton = findViewById(R.id.btn_titlebar_next);
        // Back and next both go through onViewClicked, which applies the shared rapid-repeat
        // guard.
        findViewById(R.id.btn_titlebar_back).setOnClickListener(this::onViewClicked);
        nextButton.setOnClickListener(this::onViewClicked);

    }

    private void setDefaultTitle() {
        titleText.setText("留影");
        // The next button stays visible but has empty text, and its handler does nothing.
        nextButton.setText("");
        nextButton.setVisibility(View.VISIBLE);
    }

    private void updateTitleForType() {
        switch (showType) {
            case ShowType.WALLET:
                titleText.setText("我的钱包");
                break;
            case ShowType.WORKS:
            case ShowType.MV_ALBUM:
            case ShowType.GROUP:
                // Every non-wallet screen hides the title bar, so those fragments have the whole
                // layout to themselves.
                titleBarRoot.setVisibility(View.GONE);
                break;
        }
    }

    private void showFragmentForType() {
        switch (showType) {
            case ShowType.WALLET:
                showWalletFragment();
                break;
            case ShowType.WORKS:
                showWorksFragment();
                break;
            case ShowType.MV_ALBUM:
                showMvAlbumFragment();
                break;
            case ShowType.GROUP:
                showGroupFragment();
                break;
        }
    }

    private void showWalletFragment() {
        // Each show method checks the type itself, so a call reached for the wrong type does
        // nothing.
        if (ShowType.WALLET != showType) {
            return;
        }

        titleBarRoot.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        String walletFragmentTag = WalletFragment.class.getName();
        // After recreation the FragmentManager restores the fragment under this tag. Reusing it
        // avoids stacking a second copy in fragmentLayout.
        walletFragment = (WalletFragment) fm.findFragmentByTag(walletFragmentTag);

        if (null != walletFragment) {
            currentFragment = walletFragment;
            return;
        }

        currentFragment = walletFragment = WalletFragment.newInstance();
        fm.beginTransaction()
                .replace(R.id.fragmentLayout, walletFragment, walletFragmentTag)
                .commit();
    }

    private void showWorksFragment() {
        if (ShowType.WORKS != showType) {
            return;
        }

        titleBarRoot.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        String messagesTag = MessagesFragment.class.getName();
        MessagesFragment messagesFragment = (MessagesFragment) fm.findFragmentByTag(messagesTag);

        if (null != messagesFragment) {
            currentFragment = messagesFragment;
            return;
        }

        // Passes true to the messages fragment; the flag's meaning lives in that class.
        currentFragment = messagesFragment = MessagesFragment.newInstance(true);

        fm.beginTransaction()
                .replace(R.id.fragmentLayout, messagesFragment, messagesTag)
                .commit();
    }

    private void showMvAlbumFragment() {
        if (ShowType.MV_ALBUM != showType) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        String tag = MvAlbumFragment.class.getName();
        MvAlbumFragment fg = (MvAlbumFragment) fm.findFragmentByTag(tag);
        if (null != fg) {
            currentFragment = fg;
            // A restored album fragment may have been left hidden, so it is shown again instead of
            // replaced.
            if (!fg.isVisible()) {
                fm.beginTransaction().show(fg).commit();
            }

            return;
        }

        // Every stored argument goes to the fragment. Unset ones arrive as 0, false or null, for
        // example musicId 0 when no music was given.
        currentFragment = fg = MvAlbumFragment.newInstance(musicId, songId, kugouAudioId, showWorksAfterCreate, returnMusic, productType, templateId, searchText, currentMusicName, keyWord, workNo);

        fm.beginTransaction()
                .replace(R.id.fragmentLayout, fg, tag)
                .commit();
    }

    private void showGroupFragment() {
        if (ShowType.GROUP != showType) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // Committing after state is saved would throw, so the call returns and nothing is shown
        // until a later call.
        if (fm.isStateSaved()) {
            return;
        }

        String tag = SelectGroupFragment.class.getName();
        groupFragment = (SelectGroupFragment) fm.findFragmentByTag(tag);
        if (null != groupFragment) {
            fm.beginTransaction()
                    .show(groupFragment)
                    .commit();
            return;
        }

        // The preselected group id comes from startWithWorks; it is 0 when absent.
        groupFragment = SelectGroupFragment.newInstance(groupId);
        fm.beginTransaction()
                .replace(R.id.fragmentLayout, groupFragment, tag)
                .commit();
    }

    private void hideGroupFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }

        if (groupFragment != null && groupFragment.isVisible()) {
            fm.beginTransaction()
                    .hide(groupFragment)
                    .commit();
        }
    }

    private void showAccountFragmentTab0() {
        FragmentManager fm = getSupportFragmentManager();
        String walletDetailFragmentTag = WalletDetailFragment.class.getName();
        WalletDetailFragment walletDetailFragment = (WalletDetailFragment) fm.findFragmentByTag(walletDetailFragmentTag);

        // A fresh detail fragment takes the tab index as an argument. An existing one is removed
        // and then re-added below with its tab reset, instead of creating a new instance.
        if (null == walletDetailFragment) {
            walletDetailFragment = WalletDetailFragment.newInstance(0);
        } else {
            // Flushes queued transactions so that the remove and add below apply to the current
            // fragment state, in that order.
            fm.executePendingTransactions();
            fm.beginTransaction().remove(walletDetailFragment).commit();
            walletDetailFragment.setShowType(0);
        }

        // add keeps the wallet fragment underneath, and the back-stack entry lets back pop the
        // detail page and return to it.
        fm.beginTransaction()
                .add(R.id.fragmentLayout, walletDetailFragment, walletDetailFragmentTag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Same flow as tab 0, with index 1; this tab is reached from onWithdrawClick.
     */
    private void showAccountFragmentTab1() {
        FragmentManager fm = getSupportFragmentManager();
        String walletDetailFragmentTag = WalletDetailFragment.class.getName();
        WalletDetailFragment walletDetailFragment = (WalletDetailFragment) fm.findFragmentByTag(walletDetailFragmentTag);

        if (null == walletDetailFragment) {
            walletDetailFragment = WalletDetailFragment.newInstance(1);
        } else {
            fm.executePendingTransactions();
            fm.beginTransaction().remove(walletDetailFragment).commit();
            walletDetailFragment.setShowType(1);
        }

        fm.beginTransaction()
                .add(R.id.fragmentLayout, walletDetailFragment, walletDetailFragmentTag)
                .addToBackStack(null)
                .commit();
    }

    private void onViewClicked(View view) {
        // Drops taps that follow too closely on the previous one, so a double tap cannot finish
        // twice.
        if (isRapidRepeat()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.btn_titlebar_back) {
            // While the current fragment reports it needs login, the back button does nothing.
            // When no fragment is set, it always exits.
            if (null == currentFragment || !currentFragment.isNeedLogin()) {
                exitActivity();
            }
        } else if (viewId == R.id.btn_titlebar_next) {
            onNextClicked();
        }
    }

    private void onNextClicked() {

    }

    public void exitActivity() {
        // Runs before finish so that, when this is the task's root activity, the main screen can
        // be brought up first.
        finishToMainIfRoot();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The flag is read and cleared in one step, so each back press it records is used once.
        // Only a back key-up that follows such a press can be consumed.
        boolean isPress = backPressed;
        backPressed = false;

        if (KeyEvent.KEYCODE_BACK == keyCode && isPress) {
            if (currentFragment != null && currentFragment.isNeedLogin()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Mirrors readIntentArgs key for key; a field added to one must be added to the other, or
        // it is lost on recreation.
        outState.putInt(KEY_SHOW_TYPE, showType);
        outState.putBoolean(KEY_SHOW_WORKS_AFTER_CREATE, showWorksAfterCreate);
        outState.putParcelable("KEY_WORK_DETAIL", worksItem);
        outState.putLong(KEY_GROUP_ID, groupId);
        outState.putBoolean(KEY_RETURN_MUSIC, returnMusic);
        outState.putString("KEY_WORK_NO", workNo);
        outState.putString("KEY_PRODUCT_TYPE", productType);
        outState.putLong(KEY_MUSIC_ID, musicId);
        outState.putString(KEY_SONG_ID, songId);
        outState.putString(KEY_KUGOU_AUDIO_ID, kugouAudioId);
        outState.putString("TEMPLATE_ID", templateId);
        outState.putString(KEY_SEARCH_TEXT, searchText);
        outState.putString(KEY_CURRENT_MUSIC_NAME, currentMusicName);
        outState.putString(KEY_KEY_WORD, keyWord);
        super.onSaveInstanceState(outState);
    }

    public void handleWalletBack() {
        if (null == walletFragment) {
            return;
        }

        // Re-applies the wallet fragment's immersion setup when it has immersion enabled. It is a
        // no-op on non-wallet screens.
        if (walletFragment.isImmersionEnabled()) {
            walletFragment.initImmersion();
        }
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
    public void onMessage(Message msg) {

    }

    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        // Closes this screen once an album is reported as created, for example after a picker
        // opened through startMvAlbum.
        if ("MvAlbumCreated".equals(event.getAction())) {
            finish();
        }
    }

    /**
     * These defaults hold only until requestPermissions stores the caller's values.
     * onRequestPermissionsResult and the rationale dialog always use the stored values, not their
     * own arguments.
     */
    private int requestCode = 1;
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    private com.pririto.custom.activity.PermissionCallback permissionCallback;
    private String rationaleTitle = null;
    private String rationaleMessage = null;

    @Override
    public void requestPermissions(int requestCode, @NonNull String[] permissions, @NonNull String rationaleTitle, @NonNull String rationaleMessage, com.pririto.custom.activity.PermissionCallback callback) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.rationaleTitle = rationaleTitle;
        this.rationaleMessage = rationaleMessage;
        this.permissionCallback = callback;

        // There are three paths. If everything is already granted, the callback fires at once with
        // no system dialog. If a rationale should be shown, the rationale dialog runs first.
        // Otherwise the system request starts directly. The last two paths end in
        // onRequestPermissionsResult.
        if (PermissionUtils.hasSelfPermissions(this, permissions)) {
            if (null != permissionCallback) {
                permissionCallback.onPermissionsGranted(this.requestCode, this.permissions);
            }
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, this.permissions)) {
            requestCameraPermission();
        } else {
            ActivityCompat.requestPermissions(this, this.permissions, this.requestCode);
        }
    }

    private void requestCameraPermission() {
        // Shows rationaleTitle as the dialog text. OK starts the system request with the stored
        // permissions and code; cancel only shows a toast, and the callback is never called.
        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(), rationaleTitle, "取消", "开始授权", new MessageDialogFragment.ButtonClickListener() {
            @Override
            public void onOkClick(String tag, String s1) {
                //提示授权, 请求权限
                ActivityCompat.requestPermissions(NormalActivity.this, permissions, requestCode);
            }

            @Override
            public void onCancelClick(String tag, String s1) {
                //直接取消->提示用户需要去开启权限
                showLongToast("授权被拒绝!");
            }
        });
    }

    private void promptGoToSettings() {
        // Shows rationaleMessage. OK opens this app's system settings page, and cancel does
        // nothing.
        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(), rationaleMessage, "取消", "去设置", new MessageDialogFragment.ButtonClickListener() {
            @Override
            public void onOkClick(String s, String s1) {
                MoneyFormatter.openAppSettings(NormalActivity.this);
            }

            @Override
            public void onCancelClick(String s, String s1) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The base class sees the result first. What follows is decided from grantResults alone,
        // together with the stored permission list.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //如果有权限没有被允许
        if (!PermissionUtils.verifyPermissions(grantResults)) {
            // This checks the stored permissions, not the callback arguments. If no rationale is
            // allowed any more (denied for good), the user is offered the settings screen;
            // otherwise only a toast is shown.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, this.permissions)) {
                promptGoToSettings();
            } else {
                showLongToast("授权被拒绝!");
            }
        } else {
            // The callback receives the stored code and permissions, matching what it got on the
            // already-granted path.
            if (null != permissionCallback) {
                permissionCallback.onPermissionsGranted(this.requestCode, this.permissions);
            }
        }
    }

    @Override
    public void onWithdrawClick() {
        // Withdraw opens detail tab 1, and balance below opens tab 0.
        showAccountFragmentTab1();
    }

    @Override
    public void onBalanceClick() {
        showAccountFragmentTab0();
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onOkClick(String tag, String s1) {
        // Dialog OK and cancel are forwarded to the wallet fragment's pending action. On other
        // screens they do nothing.
        if (null != walletFragment) {
            walletFragment.handlePendingAction();
        }
    }

    @Override
    public void onCancelClick(String tag, String s1) {
        if (null != walletFragment) {
            walletFragment.resetPendingAction();
        }
    }

    @Override
    public void onConfirm(String keyword) {
        // The text-edit dialog's confirmed word and its cancel also go to the wallet fragment.
        if (null != walletFragment) {
            walletFragment.onGuideWordsChanged(keyword);
        }
    }

    @Override
    public void onCancel() {
        if (null != walletFragment) {
            walletFragment.dismissGuideDialog();
        }
    }

    @Override
    public void onMusicSelected(@Nullable MusicCategory.Music music) {
        // A null music is still returned with RESULT_OK, so the caller must handle a null extra.
        Intent data = new Intent();
        data.putExtra("EXTRA_SELECTED_MUSIC", music);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onStart2(long groupId, String workNo) {
        // Covers the screen while the join request from contributeWork is running.
        showTransparentCover();
    }

    @Override
    public void onSuccess2(long groupId, String workNo) {
        // Once finishing has begun, no cover removal, event or toast is done.
        if (isFinishing()) {
            return;
        }

        removeCoverOnUi();
        // Announces the contribution with its work number and group id, then closes this screen.
        MessageEvent.postEvent(new MessageEvent("ContributeSuccess", workNo, groupId));
        showLongToast("投稿成功");
        finish();
    }

    @Override
    public void onFailure3(long groupId, String worksId, int status, String err) {
        if (isFinishing()) {
            return;
        }

        removeCoverOnUi();
        // Uses the server's error text when there is one, otherwise a fixed message.
        showShortToast(null == err ? "出错了!" : err);
    }

    @Override
    public void onGroupSelected(GroupBean group) {
        //选择分组成功后，进行投稿
        if (null == group) {
            // A null group or a missing worksItem, for example when GROUP was reached without
            // startWithWorks, only shows a toast and makes no request.
            showShortToast("出错了");
            return;
        }

        if (null == worksItem) {
            showShortToast("数据错误!");
            return;
        }

        // permission 4 is contributed directly, any other asks to make the work public first
        if (4 != worksItem.getPermission()) {
            // The dialog shows the work's permission text. Confirming goes through
            // publishFromActivity to contributeWork with the same user, group and work number;
            // cancelling does nothing.
            confirmPublishPermission(worksItem.getPermissionText(), Account.getCurrentUserId(), group.getGroupId(), worksItem.getWorkNo());
        } else {
            contributeWork(Account.getCurrentUserId(), group.getGroupId(), worksItem.getWorkNo());
        }
    }

    private void contributeWork(String userId, long groupId, @NonNull String workNo) {
        // Passes this activity as the callback, so the request's progress arrives at onStart2,
        // onSuccess2 and onFailure3.
        SocialRequests.joinCircle(userId, groupId, workNo, this);
    }

    private void confirmPublishPermission(String privateText, String userId, long groupId, @NonNull String workNo) {
        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(), "当前作品权限为" + privateText + "，是否将作品权限设为公开并投稿？", "取消", "投稿", new MessageDialogFragment.ButtonClickListener() {
            @Override
            public void onOkClick(String tag, String s1) {
                publishFromActivity(NormalActivity.this, userId, groupId, workNo);
            }

            @Override
            public void onCancelClick(String tag, String s1) {

            }
        });
    }

    static String[] permissionsOf(NormalActivity activity) {
        return activity.permissions;
    }

    static int requestCodeOf(NormalActivity activity) {
        return activity.requestCode;
    }

    static void publishFromActivity(NormalActivity activity, String userId, long groupId, String workdNo) {
        // Static bridge that the confirmation dialog's listener uses to reach the private
        // contributeWork.
        activity.contributeWork(userId, groupId, workdNo);
    }
}
