/*
 * Drives the user tab: one RecyclerView backed by WorksAdapter shows an account header, order
 * state counts, the user's works in pages, a category list and local article drafts, switching
 * between an all mode and a category mode. Network loads run as Retrofit calls whose callbacks
 * post Message codes to uiHandler, and onMessage applies each result to the works list, the
 * adapter and the refresh layout. Each loader has its own in-flight flag, so a repeated refresh
 * returns at once instead of stacking requests. Bus events in onEventMessage act at once when the
 * tab is resumed, or set flags that onResume consumes later. The more-action dialog reports back
 * through the ShareListener methods, which work on selectedItem.
 */
package com.pririto.custom.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountActivity;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.FavoriteActivity;
import com.pririto.custom.activity.MoreActionDialog;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.activity.WorksSettingActivity;
import com.pririto.custom.album.AlbumVideosActivity;
import com.pririto.custom.article.ArticleDrafts;
import com.pririto.custom.article.ArticleEditActivity;
import com.pririto.custom.article.ArticleImageCache;
import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.article.DraftModel;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.book.BookImagesEditActivity;
import com.pririto.custom.cart.CartActivity;
import com.pririto.custom.cart.CartManager;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.dao.ArticleDaoSession;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.feed.MessageCountManager;
import com.pririto.custom.order.OrdersActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.social.UsersActivity;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.custom.util.ShareHelper;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * User tab: account header, works list, categories and article drafts.
 */
public class UserWorksFragment extends BaseFragment implements MoreActionDialog.ShareListener {

    /**
     * Log tag passed to the AppLog calls in this class.
     */
    private static final String TAG = "l1";
    /**
     * Bundle key under which onSaveInstanceState stores selectedItem and onActivityCreated reads
     * it back.
     */
    private static final String EXTRA_SELECTED_WORKS = "EXTRA_SELECTED_WORKS";

    /**
     * Order state counts loaded
     */
    private static final int MSG_ORDER_STATE_OK = 11;
    /**
     * Order state counts failed
     */
    private static final int MSG_ORDER_STATE_FAIL = 12;
    /**
     * First page of works loaded
     */
    private static final int MSG_WORKS_REFRESHED = 21;
    /**
     * Next page of works loaded
     */
    private static final int MSG_WORKS_APPENDED = 22;

    /**
     * Loading works failed
     */
    private static final int MSG_WORKS_FAILED = 23;

    /**
     * Result codes for loadContributions, the category list request; onMessage fills the adapter
     * on success and stops the refresh spinner in both cases.
     */
    private static final int MSG_CONTRIBUTIONS_OK = 31;
    private static final int MSG_CONTRIBUTIONS_FAIL = 32;
    /**
     * Works deleted
     */
    private static final int MSG_DELETE_OK = 41;
    /**
     * Deleting works failed
     */
    private static final int MSG_DELETE_FAIL = 42;

    /**
     * Article drafts loaded
     */
    private static final int MSG_DRAFTS_LOADED = 51;
    /**
     * Loading article drafts failed
     */
    private static final int MSG_DRAFTS_FAILED = 52;

    private static final int DEFAULT_PAGE = 1;
    /**
     * Request code sent with the login intent, both from ensureLoggedIn and from the logged-out
     * refresh path in initList.
     */
    private static final int REQUEST_CODE_LOGIN = 0xCA9;
    /**
     * Sent as count with each works request; a page holding at least this many items means more
     * may follow, so 20 items keep load-more open while 13 mark the list as ended.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Handed to ImmersionBar.titleBar in initImmersion.
     */
    private View fakeStatusBar;

    private View titleBarRoot;

    /**
     * Pull-to-refresh container and its list, found in bindViews and wired in initList; the
     * callbacks null-check refreshLayout before finishing a refresh or load-more.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView worksList;

    private View titleMoreButton;

    /**
     * Default shared preferences, set in onCreateView; openFavorites clears its mylike_alter flag.
     */
    private SharedPreferences preferences;

    /**
     * Set when a user change or a works create/delete event arrives while not resumed; onResume
     * then clears works, categories and drafts and fetches them again.
     */
    private boolean needsFullReload;

    /**
     * Deferred work for onResume: an item to push into the adapter, a reload of order counts, and
     * a cart refresh; onResume clears each flag when it acts on it.
     */
    private WorksItem pendingUpdatedItem;
    private boolean needsReload;
    private boolean cartNeedsRefresh;

    /**
     * Set when a UserInfoChanged event arrives while the fragment is not resumed.
     */
    private boolean userInfoChanged;

    /**
     * Last order state counts from loadOrderStates, null after logout; refreshOrderStates copies
     * it into the adapter.
     */
    private OrderStateNum orderStateNum;

    private int tabIndex;

    /**
     * In-flight guards, one per loader; each is set before its request and cleared on every
     * callback and early exit, so a second call while one is pending returns without effect.
     */
    private boolean loadingOrderStates;
    private boolean loadingWorks;
    private boolean loadingContributions;
    private boolean loadingDrafts;


    /**
     * Article drafts
     */
    private List<DraftModel> drafts;

    /**
     * Current user id cached from Account; refreshed in onCreateView, onResume, ensureLoggedIn and
     * on user events, and an empty value stops the works and order loaders.
     */
    private String accountId;

    /**
     * Becomes true after the first category list arrives, so switching into category mode
     * auto-refreshes only until then.
     */
    private boolean contributionsLoaded;

    /**
     * Lets submitWorkNo keep at most one recycle-bin request in flight; both callbacks clear it.
     */
    private boolean submittingWorkNo;
    /**
     * Handler that carries loader results back to onMessage.
     */
    private final WeakHandler uiHandler = new WeakHandler(this);

    /**
     * Host activity when it implements ProgressListener; it is told progress 1.0 on each resume
     * and whenever the tab is shown, and cleared in onDetach.
     */
    private ProgressListener mainTabCallback;

    private HeaderClickListener headerClickListener = new HeaderClickListener();

    /**
     * Items loaded so far in all mode, in server order; the last item's sort key is the cursor for
     * the next page, and onAction, MSG_DELETE_OK and ContributeSuccess search it by works number.
     */
    private final ArrayList<WorksItem> works = new ArrayList<>();
    private final WorksAdapter worksAdapter = new WorksAdapter(headerClickListener,new WorksActionHandler());

    /**
     * Works item the action dialog was opened for
     */
    private WorksItem selectedItem;
    /**
     * True while selectedItem came from saved state and has not yet been matched to a freshly
     * loaded item; onMoreClick resets it because the selection then comes from a live row.
     */
    private boolean restoredSelection;

    /**
     * Listener used when runCommand dispatches a command; onAttach replaces it with one built from
     * the attached context.
     */
    private CmdHelper.DefaultCmdListener commandRunner = new CmdHelper.DefaultCmdListener(getContext());

    /**
     * Routes taps on the adapter's rows to the fragment's actions.
     */
    private class WorksActionHandler implements WorksAdapter.WorksActionListener {

        @Override
        public void onProductClick(ProductItemBean item) {
            runCommand(item);
        }

        @Override
        public void onMoreClick(WorksItem item) {
            // The item is stored before the dialog opens because getActionConfigs and onAction
            // read selectedItem to build and then run the dialog's choices; a null item is still
            // stored but opens no dialog.
            restoredSelection = false;
            selectedItem = item;
            if( item == null ) {
                return;
            }
            ShareHelper.WebContent shareContent = new ShareHelper.WebContent(item);
            // The dialog shows share targets for the item's web content plus the actions from
            // getActionConfigs, and calls back into this fragment as the ShareListener.
            MoreActionDialog.showForWorks(getChildFragmentManager(),shareContent,"tuwen", item);
        }

        @Override
        public void onDeleteClick(WorksItem item) {
            deleteWork(item);
        }

        @Override
        public void onUploadClick(WorksItem item) {
            // isFastClick drops rapid repeat taps so one tap starts at most one upload screen.
            if( isFastClick() ) {
                return;
            }
            // A null item or one whose status is 8 starts no upload.
            if( item == null || item.getStatus() == 8 ) {
                return;
            }
            uploadPhotobook(item.getWorkNo());
        }

        @Override
        public void onWorkClick(WorksItem item) {
            runWorkAction(item,null);
        }
    }

    /**
     * Handles taps on the header views inside the list; a null view or a rapid repeat tap is
     * ignored before any view id is matched.
     */
    private class HeaderClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if( v == null ) {
                return;
            }
            if( isFastClick() ) {
                return;
            }
            int id = v.getId();
            if (id == R.id.txt_buy_vip) {
                openAccountWebPage();
            } else if( id == R.id.img_edit_tip || id == R.id.vip_center_view || id == R.id.account_layout  ) {
                openAccountPage();
            } else if (id == R.id.txt_follow) {
                openFollowing();
            } else if (id == R.id.txt_fans) {
                openFans();
            } else if (id == R.id.orderLayout) {
                openOrders(0);
            } else if (id == R.id.cartLayout) {
                openCart();
            } else if (id == R.id.txt_all_works) {
                // Tapping the all-works tab from category mode switches to mode 0 with load-more
                // on and fetches only when nothing is cached; tapping it while already shown
                // forces a refresh.
                if (!worksAdapter.isAllMode()) {
                    if( refreshLayout != null) {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    worksAdapter.setMode(0);
                    worksAdapter.notifyDataSetChanged();
                    if( works.isEmpty() && refreshLayout != null) {
                        refreshLayout.autoRefresh();
                    }
                } else {
                    if( refreshLayout != null) {
                        refreshLayout.autoRefresh();
                    }
                }
            } else if (id == R.id.txt_category_works) {
                // Category mode turns load-more off because categories arrive as one list; the
                // first switch triggers a load, later switches reuse the loaded list until the
                // user refreshes.
                if( worksAdapter.isAllMode() ) {
                    worksAdapter.setMode(1);
                    worksAdapter.notifyDataSetChanged();
                    if( refreshLayout != null) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if( !contributionsLoaded && refreshLayout != null) {
                        refreshLayout.autoRefresh();
                    }
                } else {
                    if( refreshLayout != null) {
                        refreshLayout.autoRefresh();
                    }
                }
            } else if (id == R.id.txt_local_video) {
                // Opens the local video album directly, with no login or network check.
                AlbumVideosActivity.start(getContext());
            }
        }
    }

    /**
     * Opens the account screen only with a host activity and a logged-in user.
     */
    private void openAccountPage() {
        if (getActivity() == null) {
            return;
        }
        if( !ensureLoggedIn() ) {
            return;
        }
        AccountActivity.launch(getActivity(), 0);
    }

    /**
     * Opens the upload screen for a photobook works number, but only with a network connection;
     * offline shows the network error instead.
     */
    private void uploadPhotobook(final String workno){
        if( !BApp.isNetworkConnected() ) {
            showNetworkError();
            return;
        }
        UploadingActivity.startWithOptions(getActivity(), "photobook", workno, 0L, true, true, false);
    }

    /**
     * Opens the account home page
     */
    private void openAccountWebPage() {
        // Fetches the account through AccountManager and opens its homepage in a web view for
        // result; a missing account or homepage, or a failure, does nothing.
        AccountManager.getInstance().requestAccount(new AccountManager.LoginListener() {
            @Override
            public void onSuccess4(Account account) {
                if( account != null && !TextUtils.isEmpty(account.getHomepage()) ) {
                    final Intent intent = WebViewActivity.createVipIntent(getActivity(),account.getHomepage());
                    startActivityForResult(intent,1);
                }
            }

            @Override
            public void onFailure2() {

            }
        });
    }

    /**
     * Opens the shopping cart
     */
    private void openCart(){
        CartActivity.start(getContext());
    }

    private void openWork(WorksItem up) {
        // Publishing goes on only with the feature gate on and a non-null item; social states 0, 2
        // and 3 stop with a toast. ContributeSuccess sets state 2, so a works item just
        // contributed is refused here.
        if( !feature.FeatureGate.isContributeEnabled() ) {
            return;
        }
        if( up == null ) {
            return;
        }
        switch( up.getSocialState() ) {
            case 0:
            case 2:
            case 3:
                showToast("\u8be5\u4f5c\u54c1\u5df2\u6295\u7a3f");
                return;
        }

        NormalActivity.startWithWorks(getContext(), up, 0L);
    }

    /**
     * Edits a works item or a draft
     *
     * @param up
     */
    private void editWork(final WorksItem up) {
        // A null item is ignored, so editWork is safe to call from onAction without a check.
        if (up == null) {
            return;
        }
        // Server works (no local key) whose social state is not -1 need confirmation first. On
        // confirm album and photo album works open their editors; other types do nothing.
        if (up.getLocalDbKey() == null && -1 != up.getSocialState() ) {
            String tip = "\u7f16\u8f91\u540e\u9700\u518d\u6b21\u5ba1\u6838\u624d\u80fd\u5728\u793e\u533a\u663e\u793a\uff0c\u662f\u5426\u7ee7\u7eed\u7f16\u8f91\uff1f";
            ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    if( up.isAlbumType() ) {
                        ArticleEditActivity.editWorks(getContext(), up.getWorkNo());
                    } else if( up.isPhotoAlbumType() ) {
                        SelectedAssets.getInstance().clearSelected();
                        BookImagesEditActivity.start(getContext(), up.getWorkNo(), up.getTemplateNo(), up.getSkuId());
                    }
                }

                @Override
                public void onCancel(){

                }
            };
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), tip, "\u53d6\u6d88","\u7f16\u8f91", listener);
            confirmDialog.show();
            return;
        }
        // Without the confirmation, album works open the editor by works number for server items
        // or by local key for drafts; photo albums clear the shared asset selection before the
        // image editor starts. Other types do nothing.
        if ( up.isAlbumType() ) {
            if( up.getLocalDbKey() == null ) {
                ArticleEditActivity.editWorks(getContext(), up.getWorkNo());
            } else {
                ArticleEditActivity.editDraft(getContext(), up.getLocalDbKey());
            }
        } else if( up.isPhotoAlbumType() ) {
            SelectedAssets.getInstance().clearSelected();
            BookImagesEditActivity.start(getContext(), up.getWorkNo(), up.getTemplateNo(), up.getSkuId());
        }
    }

    /**
     * Fans and following both need a login and a network connection; UsersActivity gets 2 here and
     * 1 in openFollowing.
     */
    private void openFans() {
        if( getActivity() == null ) {
            return;
        }
        if( !ensureLoggedIn() ) {
            return;
        }
        if( !BApp.isNetworkConnected() ) {
            showNetworkError();
            return;
        }
        UsersActivity.start(getActivity(), 2, 0);
    }

    /**
     * Clears the mylike_alter preference before opening favorites; any exception while doing so is
     * printed and reported with a toast.
     */
    private void openFavorites() {
        if( getActivity() == null ) {
            return;
        }
        if( !ensureLoggedIn() ) {
            return;
        }
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("mylike_alter",false);
            editor.apply();
            FavoriteActivity.startFavorite(getActivity());
        } catch (Exception ignored) {
            ignored.printStackTrace();
            showToast("\u51fa\u9519\u4e86!");
        }
    }

    private void openFollowing() {
        if( getActivity() == null ) {
            return;
        }
        if( !ensureLoggedIn() ) {
            return;
        }
        if( !BApp.isNetworkConnected() ) {
            showNetworkError();
            return;
        }
        UsersActivity.start(getActivity(), 1, 0);
    }

    /**
     * Opens the orders screen for the given item type after the login check; the header passes 0.
     */
    private void openOrders(int itemType) {
        if( getActivity() == null ) {
            return;
        }
        if( !ensureLoggedIn() ) {
            return;
        }
        OrdersActivity.start(getActivity(),itemType,0);
    }

    /**
     * Runs an action on a works item
     * @param up
     * @param action
     */
    private void runWorkAction(WorksItem up,MoreActionDialog.Action action) {
        // Server items (no local key) open the works web view with the optional action; local
        // album drafts reopen the draft editor; any other local item only gets a toast. The item
        // must not be null.
        if ( up.getLocalDbKey() == null ) {
            WebViewWorksActivity.launch(getContext(),up,action);
        } else if( up.isAlbumType() ) {
            ArticleEditActivity.editDraft(getContext(), up.getLocalDbKey());
        } else {
            showLongToast("\u6682\u4e0d\u652f\u6301\u6b64\u64cd\u4f5c!");
        }
    }

    /**
     * Runs the command, opens the page or starts the action of a category item
     */
    private void runCommand(ProductItemBean item) {
        // Precedence is a non-empty command, then a URL, then a product type; an item with none of
        // these does nothing.
        if( item == null ) {
            return;
        }
        CmdHelper.CmdDetail detail = item.cmd;
        if( detail != null && !TextUtils.isEmpty(detail.command) ) {
            CmdHelper.dispatchCmd(detail, uiHandler, commandRunner);
        } else if( !TextUtils.isEmpty(item.url) ) {
            WebViewActivity.openDetail(getActivity(), item.url);
        } else if( !TextUtils.isEmpty(item.prodType) ) {
            // A new listener bound to the activity opens the product list for that type.
            new CmdHelper.DefaultCmdListener(getActivity()).doOpenProdList(item.prodType, 0L, false, 0L, null);
        }
    }

    /**
     * Opens the works settings
     * @param up
     */
    private void openWorkSettings(final WorksItem up) {
        // The item's group id goes to the settings intent; a null intent from newIntent is
        // reported with a toast instead of starting anything.
        if( up == null ) {
            showToast("\u51fa\u9519\u4e86!");
            return;
        }
        long groupId = up.getGroupId();
        Intent intent = WorksSettingActivity.newIntent(getContext(),up,groupId,false);
        if( intent == null ) {
            showToast("\u6570\u636e\u9519\u8bef");
        } else {
            startActivity(intent);
        }
    }

    /**
     * title_more is looked up inside the included title bar, so tab_user must contain
     * title_bar_root or this throws.
     */
    private void bindViews(View rootView){
        fakeStatusBar = rootView.findViewById(R.id.fake_bar);

        View include;

        include = rootView.findViewById(R.id.title_bar_root);
        titleBarRoot = include;
        titleMoreButton = include.findViewById(R.id.title_more);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        worksList = rootView.findViewById(R.id.data_list_layout);
    }

    /**
     * Refreshes accountId as a side effect; with no user it shows a toast, starts login for
     * REQUEST_CODE_LOGIN and returns false so the caller stops.
     */
    private boolean ensureLoggedIn() {
        accountId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(accountId)) {
            showToast("\u8bf7\u767b\u5f55");
            startActivityForResult(LoginActivity.getLoginIntent(getActivity()), REQUEST_CODE_LOGIN);
            return false;
        }
        return true;
    }

    public static UserWorksFragment newInstance() {
        return new UserWorksFragment();
    }


    /**
     * Title bar more button: opens the drawer only when hosted by MainActivity, otherwise the tap
     * does nothing.
     */
    private void onMoreClick(View view){
        Activity activity = getActivity();
        if( activity instanceof MainActivity  ) {
            ((MainActivity) activity).openDrawer();
        }
    }

    /**
     * Loads the article drafts
     */
    private void loadDrafts() {
        // Draft loading is asynchronous; the callback stores the list in drafts before posting
        // MSG_DRAFTS_LOADED, and onMessage pushes that field into the adapter. Failures are posted
        // but change nothing on screen.
        Activity activity = getActivity();
        if( activity == null ) {
            return;
        }
        if( loadingDrafts ) {
            return;
        }
        loadingDrafts = true;
        ArticleDrafts.loadDraftsAsync(activity, Account.getCurrentUserId(), new LoadCallback<DraftModel>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int error, String resultDesc) {
                loadingDrafts = false;
                Message.obtain(uiHandler, MSG_DRAFTS_FAILED, resultDesc).sendToTarget();
            }

            @Override
            public void onListSuccess(List<DraftModel> list) {
                loadingDrafts = false;
                drafts = list;
                Message.obtain(uiHandler, MSG_DRAFTS_LOADED, list).sendToTarget();
            }

            @Override
            public void onSuccess(DraftModel draftModel) {

            }
        });
    }

    /**
     * Deletes a works item; items without a works number are local drafts
     */
    private void deleteWork(WorksItem up) {
        if( up == null ) {
            return;
        }
        String workNo = up.getWorkNo();
        // An empty works number marks a local draft: it is deleted from the database at once
        // without confirmation, then dropped from drafts and the adapter. deleteDraft runs first
        // because it finds the draft by scanning drafts.
        if( TextUtils.isEmpty(workNo) ) {
            Long draftId = up.getLocalDbKey();
            if( draftId != null ) {
                deleteDraft(draftId);
                if (drafts != null ) {
                    for(int i = 0;i<drafts.size();i++) {
                        DraftModel p = drafts.get(i);
                        Long id = p.getId();
                        if( draftId.equals(id) ) {
                            drafts.remove(i);
                            worksAdapter.setArticles(drafts);
                            worksAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
            return;
        }
        // Server works go through a delete confirmation, which hands the works number to
        // submitWorkNo.
        BaseActivity.showDeleteConfirm(getChildFragmentManager(), workNo, this::submitWorkNo);
    }

    /**
     * Redraws only the header row at position 0.
     */
    private void refreshHeader(){
        worksAdapter.notifyItemChanged(0);
    }

    /**
     * Shows the current order state counts
     */
    private void refreshOrderStates(){
        // The counts are always stored in the adapter. The list is redrawn in category mode; in
        // all mode only the orders row (position 1) is, as it may already be bound.
        worksAdapter.setOrderState(orderStateNum);
        if( !worksAdapter.isAllMode() ) {
            worksAdapter.notifyDataSetChanged();
        } else {
            worksAdapter.notifyItemChanged(1);
        }
    }

    /**
     * Wires refresh and load-more, the list's layout and adapter, and the title more button;
     * bindViews must run first, as onCreateView does.
     */
    private void initList(){
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Logged out: finish with no more data, empty any shown works and categories, and
                // ask for login instead of fetching.
                if (TextUtils.isEmpty(accountId)) {
                    if (UserWorksFragment.this.refreshLayout != null) {
                        UserWorksFragment.this.refreshLayout.finishRefreshWithNoMoreData();
                    }
                    if( !works.isEmpty() ) {
                        works.clear();
                        worksAdapter.setWorks(works);
                        worksAdapter.setProducts(null);
                        worksAdapter.notifyDataSetChanged();
                    }
                    openLoginForResult(REQUEST_CODE_LOGIN);
                    return;
                }
                // Refresh loads the first works page in all mode and the category list in category
                // mode.
                if( worksAdapter.isAllMode() ) {
                    loadWorksPage(0);
                } else {
                    loadContributions();
                }
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Only all mode pages; with nothing loaded there is no cursor, so load-more ends
                // with no more data.
                if( !worksAdapter.isAllMode() || works.isEmpty() ) {
                    UserWorksFragment.this.refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                // The cursor is the last loaded item's sort key: if the last row's key is 5120,
                // the next request asks for the page after key 5120.
                WorksItem last = works.get(works.size() -1);
                long key = last.getSortKey();
                loadWorksPage(key);
            }
        });
        worksList.setHasFixedSize(true);
        worksList.setLayoutManager(new LinearLayoutManager(getContext()));
        worksList.setAdapter(worksAdapter);

        titleMoreButton.setOnClickListener(this::onMoreClick);
    }

    /**
     * Removes a draft by local id; it must be in drafts and have a stored ArticleModel. The
     * database rows and the article's image cache are cleared, then ArticleDraftDeleted is posted
     * with the works number and id. Any missing step returns silently.
     */
    private void deleteDraft(Long draftId){
        Activity activity = getActivity();
        if( activity == null ) {
            return;
        }
        BApp application = (BApp)activity.getApplication();
        ArticleDaoSession daoSession = application.getDaoSession();
        if( daoSession == null ) {
            return;
        }
        DraftModel draft = null;
        if( drafts == null ) {
            return;
        }
        for(DraftModel p:drafts) {
            if( draftId.equals(p.getId() )) {
                draft = p;
                break;
            }
        }
        if( draft == null ) {
            return;
        }
        ArticleModel articleModel = ArticleDrafts.loadArticleModel(draft.getId(),daoSession);
        if( articleModel == null ) {
            return;
        }
        ArticleDrafts.deleteDrafts(articleModel,daoSession);
        ArticleImageCache imageCache = ArticleImageCache.createForArticle(activity,draft.getDescription());
        imageCache.clearCache();
        AppLog.info(TAG, "\u5220\u9664\u8349\u7a3f:"+draftId);

        MessageEvent.postEvent(new MessageEvent("ArticleDraftDeleted").setExtra(draft.getWorkNo()).setData(draft.getId()));
    }

    /**
     * Deletes the local draft of a works item
     * @param workNo
     */
    private void removeDraftByWorkNo(String workNo){
        // Same cleanup as deleteDraft but found by works number; submitWorkNo calls it after a
        // server delete succeeds so the matching local draft goes too.
        Activity activity = getActivity();
        if( activity == null ) {
            return;
        }
        BApp application = (BApp)activity.getApplication();
        ArticleDaoSession daoSession = application.getDaoSession();
        if( daoSession == null ) {
            return;
        }
        DraftModel draft = ArticleDrafts.findDraftByNo(drafts, workNo);
        if( draft== null ) {
            return;
        }
        ArticleModel articleModel = ArticleDrafts.loadArticleModel(draft.getId(),daoSession);
        if( articleModel == null ) {
            return;
        }
        ArticleDrafts.deleteDrafts(articleModel,daoSession);
        ArticleImageCache imageCache = ArticleImageCache.createForArticle(activity,draft.getDescription());
        imageCache.clearCache();
        AppLog.info(TAG, "\u5220\u9664\u8349\u7a3f:"+workNo);

        MessageEvent.postEvent(new MessageEvent("ArticleDraftDeleted").setExtra(draft.getWorkNo()).setData(draft.getId()));
    }

    /**
     * Submits the deletion of a works item
     * @param workno
     */
    private void submitWorkNo(final String workno){
        // Returns quietly on an empty works number, no login or a pending request; only a missing
        // network is reported to the user.
        if( TextUtils.isEmpty(workno) ) {
            return;
        }
        if( !BApp.isNetworkConnected() ) {
            showNetworkError();
            return;
        }
        if( TextUtils.isEmpty(accountId) ) {
            return;
        }
        if( submittingWorkNo ) {
            return;
        }
        submittingWorkNo = true;
        hideLoading();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService api = retrofit.create(MainApiService.class);
        Map<String, Object> params = new HashMap<>();
        params.put("workno",workno);
        // The works item is moved to the recycle bin by its works number.
        Call<BaseResult> call = api.addToRecycleBin(params);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                // The guard is cleared first so every outcome, including an exception below,
                // allows a new request.
                submittingWorkNo = false;
                try {
                    BaseResult result = response.body();
                    if( result != null && result.isSuccess() ) {
                        // Local draft cleanup runs before the success message, so the draft is
                        // gone by the time onMessage drops the row from works.
                        removeDraftByWorkNo(workno);

                        Message.obtain(uiHandler,MSG_DELETE_OK,workno).sendToTarget();
                    } else {
                        String message = result == null?null:result.getResultdesc();
                        Message.obtain(uiHandler,MSG_DELETE_FAIL,message).sendToTarget();
                    }
                } catch (Exception e) {
                    AppLog.printError(e);
                    Message.obtain(uiHandler,MSG_DELETE_FAIL).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable throwable) {
                submittingWorkNo = false;
                AppLog.printError(throwable);
                Message.obtain(uiHandler,MSG_DELETE_FAIL).sendToTarget();
            }
        });
    }

    /**
     * Loads a page of works; 0 loads the first page
     */
    private void loadWorksPage(final long afterTime) {
        // afterTime 0 asks for the first page; any positive value is the sort key to continue
        // after.
        if( loadingWorks ) {
            return;
        }
        loadingWorks = true;
        // With no user the spinner is ended with no more data, so load-more stays off until a new
        // refresh.
        if( TextUtils.isEmpty(accountId) ) {
            loadingWorks = false;
            if( worksAdapter.isAllMode() && refreshLayout!= null ) {
                if (afterTime > 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishRefreshWithNoMoreData();
                }
            }
            return;
        }

        // Offline ends the spinner normally and leaves load-more open for a later retry.
        if( !BApp.isNetworkConnected() ) {
            loadingWorks = false;
            showNetworkError();
            if( worksAdapter.isAllMode() && refreshLayout!= null ) {
                if (afterTime > 0) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
            return;
        }
        if( 0 == afterTime) {
            // The first page also reloads the drafts
            loadDrafts();
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        AccountApi api = retrofit.create(AccountApi.class);
        // Account params plus count and key, the page size and the cursor.
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("count",PAGE_SIZE);
        params.put("key",afterTime);
        Call<ResultList<WorksItem>> call = api.getUserWorks(params);
        call.enqueue(new Callback<ResultList<WorksItem>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<WorksItem>> call, @NonNull Response<ResultList<WorksItem>> response) {
                loadingWorks = false;
                try {
                    ResultList<WorksItem> result = response.body();
                    if( result != null && result.isSuccess() && result.list != null ) {

                        // Re-link the selection restored from saved state to the loaded item
                        if( restoredSelection ) {
                            if( selectedItem != null && !TextUtils.isEmpty(selectedItem.getWorkNo()) ) {
                                String w2 = selectedItem.getWorkNo();
                                for(WorksItem item:result.list) {
                                    if( w2.equals(item.getWorkNo() )) {
                                        selectedItem = item;

                                        // A local draft with the same works number overlays its
                                        // local cover, key, titles and image keys on the item, so
                                        // the dialog acts on the draft; the server cover URL is
                                        // kept when the draft has none.
                                        DraftModel draftItem = ArticleDrafts.findDraftByNo(drafts, w2);
                                        if( draftItem != null ) {
                                            item.setLocalCover(draftItem.getCoverPicLocal());
                                            item.setLocalDbKey(draftItem.getId());

                                            item.setTitle(draftItem.getTitle());
                                            item.setShareTitle(draftItem.getTitle());
                                            item.setDesc(draftItem.getThemeTitle());
                                            if( !TextUtils.isEmpty(draftItem.getCoverPicUrl())) {
                                                item.setCoverPic(draftItem.getCoverPicUrl());
                                            }
                                            item.setCoverOssKey(draftItem.getPreviewUrl());
                                            item.setCoverOrigOssKey(draftItem.getOrigImgUrl());
                                        }

                                        // Matching happens once; later pages no longer try to
                                        // re-link the selection.
                                        restoredSelection = false;
                                        break;
                                    }
                                }
                            }
                        }
                        // The message code follows the cursor: 0 replaces the list, any other
                        // value appends to it.
                        uiHandler.sendMessage(uiHandler.obtainMessage(0L == afterTime ? MSG_WORKS_REFRESHED : MSG_WORKS_APPENDED, result.list));
                    } else {
                        String message = result == null?null:result.getResultdesc();
                        // arg1 tells onMessage which spinner to stop: 1 for load-more, 0 for
                        // refresh.
                        Message.obtain(uiHandler,MSG_WORKS_FAILED,afterTime > 0L ? 1 : 0, 0,message).sendToTarget();
                    }
                } catch (Exception e) {
                    AppLog.printError(e);
                    Message.obtain(uiHandler,MSG_WORKS_FAILED,afterTime > 0L ? 1 : 0, 0).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<WorksItem>> call, @NonNull Throwable throwable) {
                AppLog.printError(throwable);
                loadingWorks = false;
                Message.obtain(uiHandler,MSG_WORKS_FAILED,afterTime > 0L ? 1 : 0, 0).sendToTarget();
            }
        });
    }

    /**
     * Loads the user's order state counts
     */
    private void loadOrderStates(){
        // Skipped silently without a user or network; on success the counts are stored here and
        // sent in the message as well.
        if( loadingOrderStates ) {
            return;
        }
        loadingOrderStates = true;
        if( TextUtils.isEmpty(accountId) ) {
            loadingOrderStates = false;
            return;
        }
        if( !BApp.isNetworkConnected() ) {
            loadingOrderStates = false;
            return;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService api = retrofit.create(MainApiService.class);
        Map<String, Object> params = DataHelper.createParams(accountId);

        Call<ResultData<OrderStateNum>> call = api.getOrderStateCount(params);
        call.enqueue(new Callback<ResultData<OrderStateNum>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<OrderStateNum>> call, @NonNull Response<ResultData<OrderStateNum>> response) {
                loadingOrderStates = false;
                try {
                    ResultData<OrderStateNum> result = response.body();
                    if( result != null && result.isSuccess() && result.data != null ) {
                        orderStateNum = result.data;
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ORDER_STATE_OK, result.data));
                    } else {
                        String message = result == null?null:result.getResultdesc();
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ORDER_STATE_FAIL, message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(MSG_ORDER_STATE_FAIL);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<OrderStateNum>> call, @NonNull Throwable throwable) {
                loadingOrderStates = false;
                throwable.printStackTrace();
                uiHandler.sendEmptyMessage(MSG_ORDER_STATE_FAIL);
            }
        });
    }

    /**
     * Finds a loaded works item by its works number
     *
     * @param id
     * @return
     */
    private WorksItem findWorkById(String id) {
        // Linear search of works by works number; returns null for an empty id or when nothing
        // matches.
        if( TextUtils.isEmpty(id) ) {
            return null;
        }
        for(WorksItem p:works) {
            if( id.equals(p.getWorkNo())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Reads the user id from Account rather than accountId; without one it returns before touching
     * the flag or the spinner.
     */
    private void loadContributions() {
        String userId = Account.getCurrentUserId();
        if( TextUtils.isEmpty(userId) ) {
            return;
        }
        if( loadingContributions ) {
            return;
        }
        loadingContributions = true;
        if( !BApp.isNetworkConnected() ) {
            showNetworkError();
            loadingContributions = false;
            // Only category mode owns the refresh spinner here, so it is finished only then.
            if( !worksAdapter.isAllMode() && refreshLayout!= null) {
                refreshLayout.finishRefresh();
            }
            return;
        }
        // Building the client and enqueuing are wrapped so any exception clears the flag and
        // reaches the handler as a failure.
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi mainApiService = retrofit.create(AccountApi.class);
            Map<String, Object> params = DataHelper.createParams(userId);
            Call<ResultList<ProductItemBean>> call = mainApiService.getUserWorkCount(params);
            call.enqueue(new Callback<ResultList<ProductItemBean>>() {
                @Override
                public void onResponse(@NonNull Call<ResultList<ProductItemBean>> call, @NonNull Response<ResultList<ProductItemBean>> response) {
                    loadingContributions = false;
                    try {
                        ResultList<ProductItemBean> body = response.body();
                        if (body != null && body.isSuccess() && body.list != null) {
                            Message.obtain(uiHandler, MSG_CONTRIBUTIONS_OK, body.list).sendToTarget();
                        } else {
                            String message = body == null?null:body.resultdesc;
                            Message.obtain(uiHandler, MSG_CONTRIBUTIONS_FAIL, message).sendToTarget();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Message.obtain(uiHandler, MSG_CONTRIBUTIONS_FAIL).sendToTarget();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultList<ProductItemBean>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    loadingContributions = false;
                    Message.obtain(uiHandler, MSG_CONTRIBUTIONS_FAIL).sendToTarget();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loadingContributions = false;
            Message.obtain(uiHandler, MSG_CONTRIBUTIONS_FAIL).sendToTarget();
        }
    }


    @Override
    public boolean isShareHidden(String shareGroup) {
        // Share targets are hidden when the dialog gives no share group.
        return TextUtils.isEmpty(shareGroup);
    }

    @Override
    public void onRetry() {
        // Refreshes the account and redraws the header once it arrives, then refreshes message
        // counts; called from onActivityCreated and on every onResume.
        AccountManager.getInstance().requestAccountWithRefresh(new AccountManager.LoginListener() {
            @Override
            public void onSuccess4(Account account) {
                refreshHeader();
            }

            @Override
            public void onFailure2() {
            }
        },true);
        MessageCountManager.getInstance().refreshCount();
    }

    @Override
    public void onCancelClick(){

    }

    @Override
    public void onAction(String action,String data) {
        if( TextUtils.isEmpty(action) ) {
            return;
        }

        WorksItem item;
        // No data means the dialog's selectedItem; data equal to its works number still prefers
        // selectedItem, which may carry draft fields from loadWorksPage; other data is looked up
        // in works.
        if( TextUtils.isEmpty(data) ) {
            item = selectedItem;
        } else {
            if( selectedItem != null && data.equals(selectedItem.getWorkNo())) {
                item = selectedItem;
            } else {
                item = findWorkById(data);
            }
        }
        if( item == null ) {
            AppLog.warn(TAG, "\u672a\u627e\u5230\u4f5c\u54c1!" + data);
            showToast("\u6570\u636e\u51fa\u9519!");
            return;
        }
        // Action strings match those getActionConfigs offers; unknown ones are ignored.
        switch (action) {
            case "actionedit":
                editWork(item);
                break;
            case "actiondelete":
                deleteWork(item);
                break;
            case "actionsetting":
                openWorkSettings(item);
                break;
            case "actionpublish":
                openWork(item);
                break;
            case "changetemplate":
                runWorkAction(item,new MoreActionDialog.Action("changetemplate"));
                break;
            case "moreaction":
                runWorkAction(item,new MoreActionDialog.Action("moreaction"));
                break;
            case "downloadvideo":
                runWorkAction(item,new MoreActionDialog.Action("downloadvideo"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(Message msg){
        if( msg == null ) {
            return;
        }
        final int what = msg.what;
        // Results that arrive after the fragment is detached are dropped.
        if( isDetached() ) {
            return;
        }
        switch (what) {
            // Success also clears BApp.showSplashAd, which stops onResume from reloading counts
            // unless needsReload is set.
            case MSG_ORDER_STATE_OK:
                BApp.showSplashAd = false;
                orderStateNum = (OrderStateNum) msg.obj;
                refreshOrderStates();
                break;
            case MSG_ORDER_STATE_FAIL:
                // On failure the last known counts, possibly null, are shown again.
                refreshOrderStates();
                break;
            case MSG_CONTRIBUTIONS_OK:
                @SuppressWarnings("unchecked")
                List<ProductItemBean> list = (List<ProductItemBean>) msg.obj;
                // Marking the list loaded means later switches into category mode skip the
                // auto-refresh.
                contributionsLoaded = true;
                worksAdapter.setProducts(list);
                worksAdapter.notifyDataSetChanged();
                if(refreshLayout!= null) {
                    refreshLayout.finishRefresh();
                }
                break;
            case MSG_CONTRIBUTIONS_FAIL:
                if(refreshLayout!= null) {
                    refreshLayout.finishRefresh();
                }
                showError(msg.obj);
                break;
            case MSG_WORKS_REFRESHED:
                // The first page replaces everything; a null or empty list leaves works empty.
                // With 20 items load-more stays open, with fewer the layout is marked as having no
                // more data.
                works.clear();
                @SuppressWarnings("unchecked")
                List<WorksItem> list2 = (List<WorksItem>) msg.obj;
                if( list2 != null && !list2.isEmpty() ) {
                    works.addAll(list2);
                }
                boolean hasMore = list2 != null && list2.size() >= PAGE_SIZE;
                worksAdapter.setWorks(list2);
                worksAdapter.notifyDataSetChanged();

                if( refreshLayout!= null) {
                    if (hasMore) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishRefreshWithNoMoreData();
                    }
                }
                break;
            case MSG_WORKS_FAILED:
                showToast("\u83b7\u53d6\u4f5c\u54c1\u5217\u8868\u6570\u636e\u5931\u8d25");
                if(refreshLayout!= null) {
                    // arg1 from the loader picks the spinner: 1 was a load-more, 0 a refresh.
                    if (msg.arg1 > 0) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                }
                break;
            case MSG_WORKS_APPENDED:
                @SuppressWarnings("unchecked") List<WorksItem> list3 = (List<WorksItem>) msg.obj;
                // An empty page adds nothing and ends load-more with no more data.
                boolean hasMore2 = false;
                if( list3 != null && !list3.isEmpty() ) {
                    works.addAll(list3);

                    worksAdapter.addWorks(list3);
                    worksAdapter.notifyDataSetChanged();

                    hasMore2 = list3.size() >= PAGE_SIZE;
                }
                if(refreshLayout!= null) {
                    if (hasMore2) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                break;
            case MSG_DELETE_FAIL:
                notifyBaseActivity();
                showLongToast("\u5220\u9664\u5931\u8d25");
                break;
            case MSG_DELETE_OK:
                notifyBaseActivity();
                showLongToast("\u5220\u9664\u6210\u529f");
                // The deleted row is found by works number; the return leaves onMessage as soon as
                // it is removed.
                String workNo = (String)msg.obj;
                if( !TextUtils.isEmpty(workNo) ) {
                    for(int i = 0;i<works.size();i++) {
                        WorksItem item = works.get(i);
                        if( workNo.equals(item.getWorkNo()) ) {
                            works.remove(i);
                            worksAdapter.setWorks(works);
                            worksAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                break;
            case MSG_DRAFTS_LOADED:
                // Uses the drafts field stored by the load callback; it holds the same list that
                // was posted as msg.obj.
                worksAdapter.setArticles(drafts);
                worksAdapter.notifyDataSetChanged();
                break;
            case MSG_DRAFTS_FAILED:
                break;

            default:break;
        }
    }

    @Override
    public void initImmersion() {
        // The status bar height is read before the immersion setup and handed to
        // MainActivity.setFakeBarHeight.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .titleBar(fakeStatusBar)
                .init();
        FragmentActivity activity = getActivity();
        // Only MainActivity receives the measured height; other hosts get the immersion setup
        // alone.
        if( activity instanceof MainActivity  ) {
            ((MainActivity) activity).setFakeBarHeight(statusBarHeight);
        }
    }

    /**
     * Builds the dialog's actions from selectedItem's type, checked in order: other, text album or
     * single image; album; photo album; verified. The second argument of each entry is the string
     * onAction switches on.
     */
    @Override
    public ArrayList<MoreActionDialog.ActionConfig> getActionConfigs() {
        ArrayList<MoreActionDialog.ActionConfig> actions = new ArrayList<>();
        if( selectedItem != null ) {
            if( selectedItem.isOtherType() || selectedItem.isTextAlbumType() || selectedItem.isSingleImageType() ) {
                actions.add(new MoreActionDialog.ActionConfig("\u64cd\u4f5c","moreaction"));
                if( selectedItem.isSingleImageType() || selectedItem.isOtherType() ) {
                    actions.add(new MoreActionDialog.ActionConfig("\u6362\u6a21\u677f","changetemplate"));
                }
            } else if( selectedItem.isAlbumType() ) {
                actions.add(new MoreActionDialog.ActionConfig("\u7f16\u8f91","actionedit"));
                // Local drafts have no settings
                if( selectedItem.getLocalDbKey() == null ) {
                    actions.add(new MoreActionDialog.ActionConfig("\u8bbe\u7f6e", "actionsetting"));
                }
            } else if (selectedItem.isPhotoAlbumType()) {
                // Photo albums offer edit only when the item says it is editable; settings are
                // always offered for them.
                if( selectedItem.isEditable() ) {
                    actions.add(new MoreActionDialog.ActionConfig("\u7f16\u8f91", "actionedit"));
                }
                actions.add(new MoreActionDialog.ActionConfig("\u8bbe\u7f6e", "actionsetting"));
            } else if( selectedItem.isVerifiedType()){
                actions.add(new MoreActionDialog.ActionConfig("\u64cd\u4f5c","moreaction"));
                actions.add(new MoreActionDialog.ActionConfig("\u8bbe\u7f6e","actionsetting"));
                actions.add(new MoreActionDialog.ActionConfig("\u4e0b\u8f7d","downloadvideo"));
            }
            // Contribution is offered only for card works whose social state is unset or private and that are not local drafts. The
            // same isContributeEnabled() check that openWork makes must also pass.
            if( feature.FeatureGate.isContributeEnabled() && selectedItem.isCardType() && selectedItem.isSocialUnsetOrPrivate() && selectedItem.getLocalDbKey() == null) {
                actions.add(new MoreActionDialog.ActionConfig("\u6295\u7a3f","actionpublish"));
            }
        }
        // Delete is always offered, even when no item is selected. onAction then finds an
        // item only if data names a loaded works number.
        actions.add(new MoreActionDialog.ActionConfig("\u5220\u9664","actiondelete"));
        return actions;
    }

    @Override
    public void onShareError(SHARE_MEDIA platform) {

    }

    @Override
    public void onShareCancel(SHARE_MEDIA platform) {

    }

    @Override
    public void onShareResult(SHARE_MEDIA platform) {
        // Only a successful share gives feedback; error and cancel do nothing.
        showToast("\u5206\u4eab\u6210\u529f");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marking the restore lets the first works page swap the parceled copy for the live item.
        if( savedInstanceState != null ) {
            restoredSelection = true;
            selectedItem = savedInstanceState.getParcelable(EXTRA_SELECTED_WORKS);
        }
        // accountId was set in onCreateView, which runs before this; with a user, order counts,
        // the cart and the first works page load now.
        if( !TextUtils.isEmpty(accountId)) {
            loadOrderStates();
            CartManager.getInstance().refresh(accountId);
            loadWorksPage(0);
        }
        onRetry();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rebuild the command listener with the real context and register as MainActivity's share
        // listener; onDetach undoes the registration.
        commandRunner = new CmdHelper.DefaultCmdListener(context);
        if( context instanceof MainActivity ) {
            ((MainActivity)context).shareListener = this;
        }

        if (context instanceof ProgressListener) {
            mainTabCallback = (ProgressListener) context;
        } else {
            mainTabCallback = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences and the user id are cached before views are bound, since the refresh
        // listener set up in initList reads accountId.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        accountId = Account.getCurrentUserId();
        View rootView = inflater.inflate(R.layout.tab_user, container, false);
        bindViews(rootView);
        initList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Drops both references to the host so nothing calls into a detached activity.
        mainTabCallback = null;
        Context ctx = getContext();
        if( ctx instanceof MainActivity ) {
            ((MainActivity)ctx).shareListener = null;
        }
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab again reports full progress to the host.
        if( !hidden ) {
            if( this.mainTabCallback != null ) {
                this.mainTabCallback.onProgress(1.0f);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is always redrawn and the account refreshed; then the flags left by
        // onEventMessage while the tab was in the background are consumed.
        refreshHeader();
        onRetry();
        accountId = Account.getCurrentUserId();

        final String uuid = accountId;
        // Order counts reload when a user event asked for it or while BApp.showSplashAd is still
        // true.
        if (needsReload || BApp.showSplashAd) {
            needsReload = false;
            if (TextUtils.isEmpty(uuid)) {
                // Logged out: clear the order state counts
                orderStateNum = null;
                refreshOrderStates();
            } else {
                loadOrderStates();
            }
        }

        if( cartNeedsRefresh ) {
            cartNeedsRefresh = false;
            CartManager.getInstance().refresh(accountId);
        }


        // A full reload clears works, categories and drafts before fetching; a pending updated
        // item is applied only when no full reload runs this time.
        if (needsFullReload) {
            needsFullReload = false;
            works.clear();
            worksAdapter.setWorks(works);
            worksAdapter.setProducts(null);

            drafts = null;
            worksAdapter.setArticles(null);

            worksAdapter.notifyDataSetChanged();
            if( !TextUtils.isEmpty(accountId) ) {
                loadWorksPage(0);
                loadContributions();
            }
        } else if( pendingUpdatedItem != null ) {
            worksAdapter.updateWork(pendingUpdatedItem);
            pendingUpdatedItem = null;
        }

        if (this.mainTabCallback != null) {
            this.mainTabCallback.onProgress(1.0f);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the selection is saved; onActivityCreated fetches the lists again after recreation.
        outState.putParcelable(EXTRA_SELECTED_WORKS, selectedItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onEventMessage(@NonNull MessageEvent event) {
        // Each event acts now when the fragment is resumed, or sets a flag for onResume.
        String action = event.getAction();
        switch (action){
            case "CartUpdate":
                // CartUpdate redraws the order counts already held; it fetches nothing new.
                refreshOrderStates();
                break;
            case "UserInfoChanged":
                accountId = Account.getCurrentUserId();
                if( resumed ) {
                    refreshHeader();
                } else {
                    userInfoChanged = true;
                }
                break;
            case "UserChanged":
                // userChanged covers login, logout and a switch of id: "a" to "" and "a" to "b"
                // both count, while "" to "" and "a" to "a" do not.
                final String oldUserId = accountId;
                accountId = Account.getCurrentUserId();
                boolean userChanged = false;
                if( TextUtils.isEmpty(oldUserId) ) {
                    if( !TextUtils.isEmpty(accountId)) {
                        userChanged = true;
                    }
                } else if( !oldUserId.equals(accountId) ){
                    userChanged = true;
                }
                if( resumed ) {
                    refreshHeader();
                    if (TextUtils.isEmpty(accountId)) {
                        // Logged out: clear the order state counts
                        orderStateNum = null;
                        refreshOrderStates();
                    } else {
                        loadOrderStates();
                        CartManager.getInstance().refresh(accountId);
                    }

                    // A changed user drops all cached lists; they are fetched again only if
                    // someone is now logged in.
                    if (userChanged) {
                        works.clear();
                        worksAdapter.setWorks(works);
                        worksAdapter.setProducts(null);

                        drafts = null;
                        worksAdapter.setArticles(null);

                        worksAdapter.notifyDataSetChanged();

                        if( !TextUtils.isEmpty(accountId) ) {
                            loadWorksPage(0);
                            loadContributions();
                        }
                    }
                } else {
                    // In the background the work is deferred: counts and cart always, the lists
                    // only when the user changed.
                    needsReload = true;
                    cartNeedsRefresh = true;
                    if( userChanged ) {
                        needsFullReload = true;
                    }
                }
                break;
            case "QwVideoDeleted":
            case "MvAlbumDeleted":
            case "BookWorksDeleted":
            case "AlbumWorksDeleted":
            case "ArticleWorksDeleted":
            case "TextAlbumDeleted":
                // A works number in extra removes just that row from the adapter; without one the
                // whole list reloads, now or on resume.
                String extra4 = event.getExtra();
                if( TextUtils.isEmpty(extra4)) {
                    if( resumed ) {
                        accountId = Account.getCurrentUserId();
                        if (!TextUtils.isEmpty(accountId)) {
                            loadWorksPage(0);
                            loadContributions();
                        }
                    } else {
                        needsFullReload = true;
                    }
                } else {
                    worksAdapter.removeWork(extra4);
                }
                break;
            case "QwVideoCreated":
            case "RecycleBinRestore":
            case "MvAlbumCreated":
            case "BookWorksCreate":
            case "ArticleWorksCreate":
            case "AlbumWorksCreate":
            case "TextAlbumCreated":
                // Creation or restore reloads the first works page and the categories when
                // resumed, otherwise on the next resume.
                if( resumed ) {
                    accountId = Account.getCurrentUserId();
                    if (!TextUtils.isEmpty(accountId)) {
                        loadWorksPage(0);
                        loadContributions();
                    }
                } else {
                    needsFullReload = true;
                }
                break;
            case "BookWorksUpdated":
            case "AlbumWorksUpdated":
            case "TextAlbumWorksSettingChanged":
            case "MvAlbumWorksSettingChanged":
            case "ArticleWorksSettingChanged":
            case "TextAlbumUpdated":
            case "QwVideoUpdated":
            case "BookWorksCoverChanged":
            case "QwVideoWorksSettingChanged":
            case "ArticleDraftUpdated":
            case "AlbumWorksSettingChanged":
            case "MvAlbumUpdated":
                // Update events carry the changed WorksItem as data; any other payload is ignored.
                if( event.getData() instanceof WorksItem ) {
                    worksAdapter.updateWork((WorksItem)event.getData());
                }
                break;
            case "ContributeSuccess":
                // The matching loaded item gets permission 4 and social state 2 and the list is
                // redrawn; openWork then refuses to publish it again.
                String workno = event.getExtra();
                WorksItem up = null;
                if( !TextUtils.isEmpty(workno)) {
                    for(int i = 0;i<works.size();i++) {
                        WorksItem p = works.get(i);
                        if( workno.equals(p.getWorkNo())) {
                            up = p;
                            break;
                        }
                    }
                }
                if( up != null ) {
                    up.setPermission(4);
                    up.setSocialState(2);
                    worksAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
