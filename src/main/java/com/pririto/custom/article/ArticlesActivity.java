/*
 * Shows the user's article works list in a pull-to-refresh RecyclerView, or a paged list of
 * recommended works when started with the reward list type. Product detail, work pages,
 * recommendation pages and recycle-bin deletes are Retrofit calls that run asynchronously. They
 * report back by posting MSG_* codes to an ActivityPresenter, so onMessage is where the works,
 * rewards and drafts lists and the refresh layout change. Local drafts load separately and are
 * merged with server works by mergeDraftsIntoAdapter, which waits until drafts have loaded and a
 * works response has set worksStale. Paging passes the sort key of the last item as the cursor,
 * with 0 for the first page and 20 items per page. The item menu, group picker and circle-join
 * callbacks share selectedWorkId, which shareWork or onAction sets before the later steps look the
 * work up.
 */
package com.pririto.custom.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.MoreActionDialog;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.activity.WorksSettingActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.dao.ArticleDaoSession;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.define.User;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.social.GroupBean;
import com.pririto.custom.social.SelectGroupFragment;
import com.pririto.custom.social.SocialRequests;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ShareHelper;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import feature.FeatureGate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 文件名：ArticlesActivity
 * 功能描述：文章主页
 */
public class ArticlesActivity extends BaseActivity implements MoreActionDialog.ShareListener, SelectGroupFragment.GroupSelectListener, SocialRequests.CircleJoinCallback {

    // 页面行为
    private static final String ACTION_EDIT = "ActionEdit";
    /**
     * These keys and ACTION_EDIT are given to MoreActionDialog by getActionConfigs and come back
     * as the action string in onAction, whose switch matches them, so a new action needs an entry
     * in both places.
     */
    private static final String ACTION_SETTING = "ActionSetting";
    private static final String ACTION_PUBLISH = "ActionPublish";
    private static final String ACTION_DELETE= "ActionDelete";

    // 日志TAG
    private final static String TAG26 = "ArticlesActivity";

    // 更新广播
    private static final String ARTICLE_LIST_UPDATE_ACTION = "UPDATE_ARTICLE_LIST_ACTION";
    /**
     * Extra read by the update receiver; when the adapter can mark the work with this id as status
     * 8 in place, the receiver skips the full reload.
     */
    private static final String EXTRA_UPLOADED_ID = "UPDATE_ARTICLE_SUCCESS_UPLOAD_ID";
    /**
     * Used both as the intent extra and as the saved-state key, so onCreate can read the list type
     * from either bundle with the same name.
     */
    private static final String EXTRA_LIST_TYPE = "EXTRA_TYPE";
    private static final int LIST_TYPE_DEFAULT = 1;
    /**
     * Only this value switches the page to the recommendation list; isRewardListType compares
     * against it, so any other stored number behaves like LIST_TYPE_DEFAULT.
     */
    private static final int LIST_TYPE_REWARD = 2;

    // 页面请求码
    private static final int REQUEST_LOGIN = 1;
    /**
     * Result of WorksSettingActivity; a non-OK result for this code is swallowed in
     * onActivityResult instead of reaching the superclass.
     */
    private static final int REQUEST_WORK_SETTING = 2;

    private static final int MSG_BEFORE = 1;
    /**
     * MSG_AFTER clears productLoading. Each product callback posts it before its own result
     * message, so fetchProductDetail can run again once a response or failure has arrived.
     */
    private static final int MSG_AFTER = 2;
    // 结束刷新/加载状态
    private static final int MSG_REFRESH_DONE = 4;

    /**
     * Stays null until a product detail response succeeds; onCreateClick refuses to open the
     * editor while it is null and starts a new fetch instead.
     */
    private ProductDetail productDetail;
    private boolean productLoading;

    private static final int MSG_PRODUCT_LOADED = 21;
    private static final int MSG_PRODUCT_FAILED = 22;

    private static final int MSG_DRAFTS_LOADED = 31;
    private static final int MSG_DRAFTS_FAILED = 32;

    /**
     * Guards loadDrafts against overlapping loads; it is cleared inside the load callback just
     * before the result message is posted.
     */
    private boolean draftsLoading;
    // 是否已加载过草稿箱
    private boolean draftsLoaded;
    /**
     * Local drafts from the last completed load; null until a load succeeds, and replaced whole
     * (possibly by null) by each MSG_DRAFTS_LOADED.
     */
    private List<DraftModel> drafts;
    /**
     * Set when a draft event or user change arrives while the page is not visible; onResume
     * consumes it and reloads drafts once.
     */
    private boolean draftsStale;

    private View createButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private final ArticleAdapter adapter = new ArticleAdapter();
    private String accountId;//账号Id
    private String selectedWorkId;//选中的作品Id
    /**
     * Social state of the work whose menu was last opened, or -1 when none; getActionConfigs
     * offers the contribute action only for -1 or 1.
     */
    private int selectedWorkType = -1;
    private SelectGroupFragment groupsFragment;

    /**
     * Guards fetchWorkList so only one works request is in flight; it is cleared in both Retrofit
     * callbacks.
     */
    private boolean worksLoading;
    /**
     * False only while a works request is in flight. mergeDraftsIntoAdapter pushes to the adapter
     * only while it is true, so drafts that finish loading mid-request are held until the works
     * response arrives and both are shown together.
     */
    private boolean worksStale;

    /**
     * Set when the user changes while the page is hidden or before the refresh layout exists;
     * onResume then clears it and triggers autoRefresh.
     */
    private boolean pendingRefresh;//用户信息更新，是否需要新刷新数据

    private boolean rewardsLoading;
    /**
     * Sent as the page "count"; a page holding at least this many items is taken to mean more may
     * follow.
     */
    private static final int PAGE_SIZE = 20;//每页数量
    private static final int MSG_WORKS_REFRESHED = 11;
    private static final int MSG_WORKS_APPENDED = 12;
    private static final int MSG_WORKS_FAILED = 13;
    // 作品列表
    private final ArrayList<WorksItem> works = new ArrayList<>();

    protected BroadcastReceiver updateReceiver = null;

    private int listType = LIST_TYPE_DEFAULT;
    /**
     * This same list instance is handed to the adapter in reward mode, so it is cleared and
     * refilled in place rather than replaced.
     */
    private final List<WorksItem> rewards = new ArrayList<>();

    private static final int MSG_REWARDS_REFRESHED = 41;
    private static final int MSG_REWARDS_APPENDED = 42;
    private static final int MSG_REWARDS_FAILED = 43;
    private static final int MSG_DELETE_OK = 51;
    private static final int MSG_DELETE_FAILED = 52;

    /**
     * Blocks a second recycle-bin request while one is pending; both callbacks of publishWork
     * clear it.
     */
    private boolean submitting;

    /**
     * Runs commands attached to works items (see onWorkItemClick); it receives the default shared
     * preferences in onCreate.
     */
    private CmdHelper.DefaultCmdListener cmdHandler = new CmdHelper.DefaultCmdListener(this);

    /**
     * Presenter whose messages land in onMessage; most background callbacks post through it so
     * list and view changes happen there.
     */
    private BaseActivity.ActivityPresenter handler = new BaseActivity.ActivityPresenter(this);

    @Override
    public void onMessage(Message msg) {
        // Central dispatcher for every MSG_* code posted by the network and draft callbacks. Codes
        // it does not list, such as MSG_BEFORE, fall through to default and do nothing.
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_AFTER:
                productLoading = false;
                break;
            // Sent when no request could be started (no network or no account). It marks works as
            // stale so drafts may merge, then closes whichever spinner is running; an idle layout
            // is left as it is.
            case MSG_REFRESH_DONE:
                worksStale = true;
                if (refreshLayout != null) {
                    RefreshState state = refreshLayout.getState();
                    if (RefreshState.Refreshing == state) {
                        refreshLayout.finishRefresh();
                    } else if (RefreshState.Loading == state) {
                        refreshLayout.finishLoadMore();
                    }
                }
                break;
            // A null first page leaves the existing works untouched and an empty one clears them; drafts held back
            // while it was loading are shown. A full page (20 items) means more may follow; 19 or
            // fewer means the end was reached.
            case MSG_WORKS_REFRESHED:
                {
                    @SuppressWarnings({"unchecked", "rawtype"})
                    ArrayList<WorksItem> newWorks = (ArrayList<WorksItem>) msg.obj;
                    boolean hasMore = false;
                    if (newWorks != null && !newWorks.isEmpty()) {
                        works.clear();
                        works.addAll(newWorks);
                        // worksStale was set to true before this message was posted, so this call
                        // rebuilds the adapter from the new works plus the loaded drafts.
                        mergeDraftsIntoAdapter();
                        if (newWorks.size() >= PAGE_SIZE) {
                            hasMore = true;
                        }
                    } else {
                        if (newWorks != null) {
                            works.clear();
                            // The adapter is cleared directly because mergeDraftsIntoAdapter
                            // returns early when both drafts and works are empty, which would
                            // otherwise leave the old rows on screen.
                            adapter.setItems(new ArrayList<WorksItem>(), false);
                            adapter.notifyDataSetChanged();
                        }
                        mergeDraftsIntoAdapter();
                    }
                    if (refreshLayout != null) {
                        if (hasMore) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }
                }
                break;
            // Appends a load-more page. A page of 20 closes load-more normally; a page of 7, an
            // empty one or null marks the end, and the last two leave works unchanged.
            case MSG_WORKS_APPENDED:
                {
                    @SuppressWarnings({"unchecked", "rawtype"})
                    ArrayList<WorksItem> newWorks = (ArrayList<WorksItem>) msg.obj;
                    boolean hasMore = false;
                    if (newWorks != null && !newWorks.isEmpty()) {
                        works.addAll(newWorks);
                        mergeDraftsIntoAdapter();
                        if (newWorks.size() >= PAGE_SIZE) {
                            hasMore = true;
                        }
                    }
                    if (refreshLayout != null) {
                        if (hasMore) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                }
                break;
            // Posted by publishWork after the recycle-bin call succeeded and any matching local
            // draft was removed; msg.obj carries the work number.
            case MSG_DELETE_OK:
                removeCoverOnUi();
                showLongToast("删除成功");
                {
                    // Removes only the first row with this work number, from the works list and
                    // from the adapter.
                    String workNo = (String) msg.obj;
                    if (!TextUtils.isEmpty(workNo)) {
                        for (int i = 0; i < works.size(); i++) {
                            if (workNo.equals(works.get(i).getWorkNo())) {
                                works.remove(i);
                                break;
                            }
                        }
                    }
                    // The adapter list is searched separately because, once drafts are merged in,
                    // its positions can differ from those in works, and notifyItemRemoved needs
                    // the adapter position.
                    List<WorksItem> items = adapter.getItems();
                    if (items != null && !TextUtils.isEmpty(workNo)) {
                        for (int i = 0; i < items.size(); i++) {
                            WorksItem item = items.get(i);
                            if (workNo.equals(item.getWorkNo())) {
                                items.remove(i);
                                adapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                    }
                }
                break;
            case MSG_DELETE_FAILED:
                removeCoverOnUi();
                showLongToast("删除失败");
                break;
            // Stores the detail that onCreateClick checks. A positive max picture count is saved
            // to GuideTipPrefs together with the max VIP power; a zero count keeps the detail but
            // saves nothing.
            case MSG_PRODUCT_LOADED:
                {
                    Object data = msg.obj;
                    if (data instanceof ProductDetail) {
                        productDetail = (ProductDetail) data;
                        if (productDetail.getMaxPicCount() > 0) {
                            GuideTipPrefs.getInstance().setArticleSectionMaxCounts(productDetail.getMaxPicCount(), productDetail.getMaxVipPower());
                        }
                    } else {
                        showShortToast("获取商品详情失败!");
                    }
                }
                break;
            case MSG_PRODUCT_FAILED:
                {
                    Object obj = msg.obj;
                    // Shows the server's result description when the callback supplied one,
                    // otherwise the default text.
                    showShortToast(obj != null ? obj.toString() : "获取商品详情失败!");
                }
                break;
            // Passing false to finishRefresh or finishLoadMore closes the spinner as failed;
            // nothing happens if the layout is idle.
            case MSG_WORKS_FAILED:
                showShortToast("获取数据失败!");
                if (refreshLayout != null) {
                    RefreshState state = refreshLayout.getState();
                    if (RefreshState.Refreshing == state) {
                        refreshLayout.finishRefresh(false);
                    } else if (RefreshState.Loading == state) {
                        refreshLayout.finishLoadMore(false);
                    }
                }
                break;

            case MSG_DRAFTS_LOADED:
                // draftsLoaded must be set before merging, because mergeDraftsIntoAdapter returns
                // early until it is true.
                draftsLoaded = true;
                {
                    @SuppressWarnings({"unchecked", "rawtype"})
                    List<DraftModel> list = (List<DraftModel>) msg.obj;
                    drafts = list;
                }
                if (drafts != null) {
                    mergeDraftsIntoAdapter();
                }
                break;

            case MSG_DRAFTS_FAILED:
                // 草稿箱加载失败，仍标记为已加载
                draftsLoaded = true;
                break;

            // Load-more stays enabled only when exactly 20 items came back. For example, 20 items
            // enable it and 12 disable it. An empty or null page still reaches setItems, so the
            // list shows empty rather than stale rows.
            case MSG_REWARDS_REFRESHED:
                rewardsLoading = false;
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                rewards.clear();

                {
                    @SuppressWarnings({"unchecked", "rawtype"})
                    List<WorksItem> recommends = (List<WorksItem>) msg.obj;
                    if (recommends != null && !recommends.isEmpty()) {
                        if (refreshLayout != null) {
                            refreshLayout.setEnableLoadMore(recommends.size() == PAGE_SIZE);
                        }
                        rewards.addAll(recommends);
                    }else{
                        if (refreshLayout != null) {
                            refreshLayout.setEnableLoadMore(false);
                        }
                    }
                }

                adapter.setItems(rewards, true);
                adapter.notifyDataSetChanged();
                break;
            // A non-empty page is appended and load-more is re-enabled only for a full page of 20.
            // An empty or null page ends paging with no more data and leaves the list as it was.
            case MSG_REWARDS_APPENDED:
                rewardsLoading = false;

                {
                    @SuppressWarnings({"unchecked", "rawtype"})
                    List<WorksItem> otherworks = (List<WorksItem>) msg.obj;
                    if (otherworks != null && !otherworks.isEmpty()) {
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMore();
                            refreshLayout.setEnableLoadMore(otherworks.size() == PAGE_SIZE);
                        }
                        rewards.addAll(otherworks);

                        adapter.setItems(rewards, true);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                }
                break;
            case MSG_REWARDS_FAILED:
                // The arg1 flag that fetchRewards sets is not read here; the layout's current
                // state decides which spinner is closed as failed.
                rewardsLoading = false;
                if (refreshLayout != null) {
                    RefreshState state = refreshLayout.getState();
                    if (RefreshState.Refreshing == state) {
                        refreshLayout.finishRefresh(false);
                    } else if (RefreshState.Loading == state) {
                        refreshLayout.finishLoadMore(false);
                    }
                }
                {
                    Object obj = msg.obj;
                    showShortToast(obj == null ? "出错了" : obj.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * NEW_TASK lets a context that is not an activity start the page; CLEAR_TOP makes an existing
     * instance in the task come to the top instead of stacking another one. A null context is
     * ignored.
     */
    public static void startFromOutside(Context context, int intentFrom) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ArticlesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_FROM", intentFrom);
        context.startActivity(intent);
    }

    /**
     * Opens a separate instance in recommendation mode; the list type is read back from this extra
     * in onCreate.
     */
    public static void launchRewardList(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ArticlesActivity.class);
        intent.putExtra(EXTRA_LIST_TYPE, LIST_TYPE_REWARD);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so a recreated activity keeps its mode, since onCreate prefers savedInstanceState
        // over the intent extras.
        outState.putInt(EXTRA_LIST_TYPE, listType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A zero or negative FeatureConfig.totalBytes makes the page request main data and close
        // at once. The same value is later sent as the "productid" in fetchProductDetail.
        if (0 >= FeatureConfig.totalBytes) {
            MainDataManager.fetchMainData(null);
            finish();
            return;
        }

        readListType(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_articles);
        findViews();

        accountId = Account.getCurrentUserId();

        // The command handler needs the preferences before any item click can dispatch a command
        // through it.
        cmdHandler.setPrefs(prefs);
        registerUpdateReceiver();

        initTitleBar();

        if (isRewardListType()) {
            createButton.setVisibility(View.GONE);
        }

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 上拉加载
                if (isRewardListType()) {
                    loadMoreRewards();
                } else {
                    loadNewerWorks();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 下拉刷新
                if (isRewardListType()) {
                    refreshRewards();
                } else {
                    // When logged out but rows are already shown, the refresh ends, offline mode
                    // is cleared, and login is opened; a successful login refetches the first page
                    // in onActivityResult.
                    if (TextUtils.isEmpty(accountId) && !works.isEmpty()) {
                        // 未登录但已有数据，结束刷新并去登录
                        SmartRefreshLayout layout = ArticlesActivity.this.refreshLayout;
                        if (layout != null) {
                            layout.finishRefreshWithNoMoreData();
                        }
                        BApp.isOfflineMode = false;
                        goToLoginForResult(REQUEST_LOGIN);
                    } else {
                        fetchWorkList(0L);
                    }
                }
            }
        });

        int spaceN = getResources().getDimensionPixelSize(R.dimen.space_13);
        int space2 = getResources().getDimensionPixelSize(R.dimen.grid_create_space);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(spaceN, true, false, true, true).setGridSpace(space2));
        disableChangeAnimations(recyclerView);
        adapter.setListener(new ArticleAdapter.OnArticleActionListener() {

            @Override
            public void onMenuClick(WorksItem item) {
                shareWork(item);
            }

            @Override
            public void onItemClick(View view, WorksItem item) {
                onWorkItemClick(item);
            }
        });
        recyclerView.setAdapter(adapter);

        // autoRefresh fires the onRefresh listener above, which performs the first fetch in both
        // modes.
        if (isRewardListType()) {
            refreshLayout.autoRefresh();
        } else {
            createButton.setOnClickListener(v -> onCreateButtonClick(v));

            refreshLayout.autoRefresh();
            // With no account, fetchWorkList returns without a request. Marking works stale here
            // lets the drafts from loadDrafts below reach the adapter as soon as they load.
            if (TextUtils.isEmpty(accountId)) {
                worksStale = true;
            }

            fetchProductDetail();
            loadDrafts();
        }

        // 新建按钮提示气泡
        GuideTipPrefs.showGuideIfNeeded(this, prefs, createButton,
                "CREATE_ARTICLE_TIP_VERSION", 1,
                getResources().getDimensionPixelOffset(R.dimen.space_1), null, false);
    }

    /**
     * A null bundle keeps the current listType, which starts as LIST_TYPE_DEFAULT; a bundle
     * without the key also yields the default.
     */
    private void readListType(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        listType = bundle.getInt(EXTRA_LIST_TYPE, LIST_TYPE_DEFAULT);
    }
    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate so it does not outlive the activity.
        BroadcastHelper.unregisterReceiver(this, updateReceiver);
        super.onDestroy();
    }

    // 获取商品信息
    private void fetchProductDetail() {
        if (productLoading) {
            return;
        }
        if (0 >= FeatureConfig.totalBytes) {
            MainDataManager.fetchMainData(null);
            showShortToast("数据错误!");
            finish();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        productLoading = true;

        handler.sendEmptyMessage(MSG_BEFORE);

        final long totalBytes = FeatureConfig.totalBytes;
        // A dedicated presenter instance delivers the callbacks' messages; MSG_AFTER always goes
        // out before the success or failure message.
        final BaseActivity.ActivityPresenter presenter = new BaseActivity.ActivityPresenter(this);

        final Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd hh:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getActiveClient())
                .build();

        final MainApiService service = retrofit.create(MainApiService.class);
        final Map<String, Object> map = DataHelper.createAccountParams();
        map.put("productid", totalBytes);

        final Call<ResultData<ProductDetail>> call = service.getProductDetail(map);
        call.enqueue(new Callback<ResultData<ProductDetail>>() {

            @Override
            public void onFailure(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Throwable t) {
                t.printStackTrace();
                // MSG_PRODUCT_FAILED
                presenter.sendEmptyMessage(MSG_AFTER);
                presenter.sendEmptyMessage(MSG_PRODUCT_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Response<ResultData<ProductDetail>> response) {
                presenter.sendEmptyMessage(MSG_AFTER);
                try {
                    ResultData<ProductDetail> result = response.body();

                    if (result != null && result.isSuccess() && result.data != null) {
                        // The response is stamped with the product id that was requested and
                        // shared through MainDataManager before the UI message is posted.
                        result.data.setProductid(totalBytes);
                        result.data.updateRelationImageFlags();

                        MainDataManager manager = MainDataManager.getInstance();
                        manager.tuwenDetail = result.data;

                        ProductDetail newDetail = result.data;

                        presenter.sendMessage(presenter.obtainMessage(MSG_PRODUCT_LOADED, newDetail));

                    } else {
                        // MSG_PRODUCT_FAILED
                        String msg = result == null ? null : result.getResultdesc();
                        Message.obtain(presenter, MSG_PRODUCT_FAILED, msg).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // MSG_PRODUCT_FAILED
                    presenter.sendEmptyMessage(MSG_PRODUCT_FAILED);
                }
            }
        });
    }

    /**
     * Resetting draftsLoaded makes mergeDraftsIntoAdapter wait for this load instead of merging an
     * older drafts list. Only the list callback and the error callback post messages.
     */
    private void loadDrafts() {
        if (draftsLoading) {
            return;
        }
        draftsLoading = true;
        draftsLoaded = false;
        ArticleDrafts.loadDraftsAsync(this, accountId, new LoadCallback<DraftModel>() {

            @Override
            public void onStart() {
                // do nothing
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                draftsLoading = false;
                Message.obtain(handler, MSG_DRAFTS_FAILED, errorMsg).sendToTarget();
            }

            @Override
            public void onSuccess(DraftModel model) {
                // do nothing
            }

            @Override
            public void onListSuccess(List<DraftModel> list) {
                draftsLoading = false;
                Message.obtain(handler, MSG_DRAFTS_LOADED, list).sendToTarget();
            }
        });
    }

    /**
     * Loads the next recommendation page using the sort key of the last loaded item as the cursor;
     * with nothing loaded yet there is no cursor, so load-more is closed with no more data.
     */
    private void loadMoreRewards() {
        if (rewards.isEmpty()) {
            if (refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            return;
        }
        fetchRewards(rewards.get(rewards.size() - 1).getSortKey());
    }

    private void refreshRewards() {
        fetchRewards(0L);
    }

    /**
     * Walks backwards from the last work to the nearest one with a positive sort key and a work
     * number, skipping rows such as local drafts. For example, for [A(key 50, no W1), B(key 0)] it
     * requests from 50. If no row qualifies, paging ends with no more data.
     */
    private void loadNewerWorks() {
        if (works.isEmpty()) {
            if (refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            return;
        }
        long sortKey = 0;
        for (int i = works.size() - 1; i >= 0; i--) {
            WorksItem item = works.get(i);
            if (item.getSortKey() > 0 && !TextUtils.isEmpty(item.getWorkNo())) {
                sortKey = item.getSortKey();
                break;
            }
        }
        if (0 == sortKey) {
            if (refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            return;
        }
        fetchWorkList(sortKey);
    }

    private boolean isRewardListType() {
        return LIST_TYPE_REWARD == listType;
    }

    private void onTitleBackClick(View v) {
        handleBack();
    }

    private void onTitleNextClick(View v) {
        openRewardList();
    }

    private void onCreateButtonClick(View v) {
        onCreateClick();
    }

    private void noOp()  {
        // do nothing
    }

    private void openRewardList() {
        Intent intent = new Intent(this, ArticlesActivity.class);
        intent.putExtra(EXTRA_LIST_TYPE, LIST_TYPE_REWARD);
        startActivity(intent);
    }

    // 检测存储卡剩余空间
    public static boolean checkStorageSpace(BaseActivity activity) {
        File dir = ArticleDrafts.getCachedDraftDir(activity, "tuwen");
        if (dir != null) {
            long avail = MoneyFormatter.getAvailableBytes(dir.getAbsolutePath());
            long avail2 = avail / 1024 / 1024;
            FeatureConfig.logDebug(TAG26, "可用空间:" + avail2 + "M");
            if (avail2 < 60) {
                activity.showShortToast("存储空间不足!");
                return false;
            }
            return true;
        } else {
            activity.showShortToast("找不到存储卡!");
            return false;
        }
    }

    /**
     * Opens the editor for a new article only when there is enough storage and a loaded product
     * detail with a positive max picture count. A missing detail starts a fetch when online and
     * asks the user to retry.
     */
    private void onCreateClick() {
        if (!checkStorageSpace(this)) {
            return;
        }

        if (productDetail == null) {
            if (BApp.isNetworkAvailable()) {
                fetchProductDetail();
                showShortToast("商品信息刷新中，请稍后!");
            } else {
                showNoNetworkToast();
            }
            return;
        }
        if (productDetail.getMaxPicCount() <= 0) {
            showShortToast("定制数据错误!");
            return;
        }

        ArticleEditActivity.start(this, 0L, false, null, false, false);
    }

    /**
     * Fetches one page of works; a sortKey of 0 is the first page. With no network or no account
     * it only closes the spinner through MSG_REFRESH_DONE. The account id is re-read on each call
     * so a login is seen.
     */
    private void fetchWorkList(final long sortKey) {
        if (!BApp.isNetworkAvailable()) {
            worksStale = true;

            // 结束刷新状态
            handler.sendEmptyMessage(MSG_REFRESH_DONE);
            showNoNetworkToast();
            return;
        }
        accountId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(accountId)) {
            worksStale = true;

            // 结束刷新状态
            handler.sendEmptyMessage(MSG_REFRESH_DONE);
            return;
        }

        if (worksLoading) {
            return;
        }

        worksLoading = true;
        // worksStale stays false until a response or failure arrives, which holds back draft
        // merges that would use the old works.
        worksStale = false;
        BApp.isOfflineMode = false;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        final MainApiService service = retrofit.create(MainApiService.class);

        final Map<String, Object> map = DataHelper.createAccountParams();
        map.put("prodtype", "tuwen");
        map.put("key", sortKey);
        map.put("count", PAGE_SIZE);

        final Call<ResultList<WorksItem>> call = service.getWorks(map);
        call.enqueue(new Callback<ResultList<WorksItem>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<WorksItem>> call, @NonNull Response<ResultList<WorksItem>> response) {

                worksLoading = false;
                // Set before the success message is posted so that onMessage's merge uses the new
                // page.
                worksStale = true;
                try {

                    ResultList<WorksItem> result = response.body();

                    // 格式不正确
                    if (result == null || !result.isSuccess() || result.list == null) {
                        // MSG_WORKS_FAILED
                        String msg = result == null ? null : result.getResultdesc();
                        handler.sendMessage(handler.obtainMessage(MSG_WORKS_FAILED, msg));
                        return;
                    }

                    // tuwen
                    for (WorksItem item : result.list) {
                        item.setProductType("tuwen");
                    }

                    // The cursor decides the message: 0 replaces the list, any other value appends
                    // to it.
                    handler.sendMessage((handler.obtainMessage(0L == sortKey ? MSG_WORKS_REFRESHED : MSG_WORKS_APPENDED, result.list)));

                } catch (Exception e) {
                    e.printStackTrace();

                    // MSG_WORKS_FAILED
                    handler.sendEmptyMessage(MSG_WORKS_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<WorksItem>> call, @NonNull Throwable t) {
                t.printStackTrace();
                worksLoading = false;
                worksStale = true;

                // MSG_WORKS_FAILED
                handler.sendEmptyMessage(MSG_WORKS_FAILED);
            }
        });
    }

    /**
     * Fetches recommendations; only the works list of the first returned ArticleInfo is used. A
     * sort of 0 refreshes and a positive sort appends; arg1 records which of the two failed.
     */
    private void fetchRewards(final long sort) {

        if (rewardsLoading) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            // 结束刷新状态
            showNoNetworkToast();
            handler.sendEmptyMessage(MSG_REFRESH_DONE);
            return;
        }

        rewardsLoading = true;

        final Map<String,Object> map = DataHelper.createAccountParams();
        map.put("prodtype", "tuwen");
        map.put("sortkey", sort);
        map.put("count",PAGE_SIZE);

        final BaseActivity.ActivityPresenter presenter = new BaseActivity.ActivityPresenter(this);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
                .client(OkHttpUtil.getActiveClient())
                .build();
        final TemplateApiService service = retrofit.create(TemplateApiService.class);
        final Call<ResultList<ArticleInfo>> call = service.getRecommendList(map);

        call.enqueue(new Callback<ResultList<ArticleInfo>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<ArticleInfo>> call, @NonNull Response<ResultList<ArticleInfo>> response) {

                rewardsLoading = false;
                try {

                    ResultList<ArticleInfo> result = response.body();
                    if (result == null || !result.isSuccess() || result.list == null) {
                        String msg = result == null ? null : result.getResultdesc();
                        Message.obtain(presenter, MSG_REWARDS_FAILED, sort > 0 ? 1 : 0, 0, msg).sendToTarget();
                    } else {
                        List<ArticleInfo> dlist = result.list;
                        // 取第一项中的作品列表
                        Object firstWorks = dlist.size() > 0 ? dlist.get(0).getWorksList() : null;
                        if (sort > 0) {
                            // 加载更多
                            presenter.sendMessage(presenter.obtainMessage(MSG_REWARDS_APPENDED, firstWorks));
                        } else {
                            // 下拉刷新
                            presenter.sendMessage(presenter.obtainMessage(MSG_REWARDS_REFRESHED, firstWorks));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(presenter, MSG_REWARDS_FAILED, sort > 0 ? 1 : 0, 0).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<ArticleInfo>> call, @NonNull Throwable t) {
                t.printStackTrace();

                rewardsLoading = false;
                Message.obtain(presenter, MSG_REWARDS_FAILED, sort > 0 ? 1 : 0, 0).sendToTarget();
            }
        });
    }

    /**
     * Searches the adapter's items, which can include merged drafts, not the works list; it
     * returns the first match, or null for an empty id or no match.
     */
    private WorksItem findWorkById(String workNo) {
        WorksItem work = null;
        if (!TextUtils.isEmpty(workNo) && adapter.getItems() != null) {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (workNo.equals(adapter.getItems().get(i).getWorkNo())) {
                    work = adapter.getItems().get(i);
                    break;
                }
            }
        }
        return work;
    }

    /**
     * An item carrying a command runs that command first. Otherwise an item without a local
     * database key is opened as a published work in the web view, and an item with a key opens the
     * draft editor.
     */
    private void onWorkItemClick(WorksItem item) {
        AppLog.debug(TAG26, "onItemClick:" + item);
        if (null == item) {
            return;
        }
        if (item.getCmd() != null && !TextUtils.isEmpty(item.getCmd().command)) {
            // 自定义行为菜单
            CmdHelper.dispatchCmd(item.getCmd(), handler, cmdHandler);
        } else if (item.getLocalDbKey() == null) {
            // 已发布
            item.setProductType("tuwen");
            WebViewWorksActivity.launch(this, item, null);
        } else {
            // 未发布草稿
            ArticleEditActivity.editDraft(this, item.getLocalDbKey());
        }
    }

    /**
     * Social states 0, 2 and 3 count as already contributed and only show a toast; any other state
     * opens the group picker, whose choice comes back to onGroupSelected.
     */
    private void onPublishAction(WorksItem item) {
        if (!FeatureGate.isEnabled()) {
            return;
        }
        if (item == null) {
            return;
        }
        int state = item.getSocialState();
        if (!(0 == state || 2 == state || 3 == state)) {
            // 显示群列表
            showGroupsFragment();
        } else {
            showShortToast("该作品已投稿");
        }
    }

    /**
     * Drafts and works with social state -1 open the editor directly; any other work first asks
     * for confirmation, since the dialog warns that editing sends it back for review.
     */
    private void onEditAction(WorksItem item) {
        if (item == null || TextUtils.isEmpty(item.getWorkNo())) {
            return;
        }

        if (item.getLocalDbKey() != null || -1 == item.getSocialState()) {
            ArticleEditActivity.editWorks(this, item.getWorkNo());
        } else {
            ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    ArticleEditActivity.editWorks(ArticlesActivity.this, item.getWorkNo());
                }

                @Override
                public void onCancel() {
                    // do nothing
                }
            };
            ConfirmDialog dialog = new ConfirmDialog(this, "编辑后需再次审核才能在社区显示，是否继续编辑？", "取消", "编辑", listener);
            dialog.show();
        }
    }

    /**
     * A null intent from WorksSettingActivity is reported as a data error; otherwise the settings
     * page is opened for a result.
     */
    private void onSettingAction(WorksItem item) {
        if (item == null) {
            showShortToast("出错了!");
            return;
        }
        Intent intent = WorksSettingActivity.newIntent(this, item, item.getGroupId(), false);
        if (intent == null) {
            showShortToast("数据错误");
            return;
        }
        startActivityForResult(intent, REQUEST_WORK_SETTING);
    }

    /**
     * Records the work as selected and shows the delete dialog, whose callback passes its value on
     * to publishWork.
     */
    private void confirmDelete(WorksItem item) {
        if (item == null || TextUtils.isEmpty(item.getWorkNo())) {
            return;
        }
        selectedWorkId = item.getWorkNo();
        showDeleteDialog(item.getWorkNo(), m -> publishWork(m));
    }

    /**
     * Sends the work number to addToRecycleBin. It does nothing for an empty number, no account or
     * a pending request, and shows a toast when offline. The transparent cover shown here is
     * removed by MSG_DELETE_OK or MSG_DELETE_FAILED.
     */
    private void publishWork(final String workNo) {
        if (TextUtils.isEmpty(workNo)) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        if (submitting) {
            return;
        }
        submitting = true;

        showTransparentCover();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService service = retrofit.create(MainApiService.class);
        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("workno", workNo);
        Call<BaseResult> call = service.addToRecycleBin(map);
        call.enqueue(new Callback<BaseResult>() {

            @Override
            public void onResponse(@NonNull Call<BaseResult> call, Response<BaseResult> response) {

                submitting = false;
                try {
                    BaseResult result = response.body();
                    if (result != null && result.isSuccess()) {
                        // The local draft is removed on the callback thread before the UI message
                        // is posted, so it is gone before the row is removed.
                        removeLocalDraft(workNo);
                        Message.obtain(handler, MSG_DELETE_OK, workNo).sendToTarget();
                        return;
                    }
                    String msg = result == null ? null : result.getResultdesc();
                    Message.obtain(handler, MSG_DELETE_FAILED, msg).sendToTarget();
                } catch (Exception e) {
                    AppLog.printError(e);
                    Message.obtain(handler, MSG_DELETE_FAILED).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                submitting = false;
                AppLog.printError(t);
                Message.obtain(handler, MSG_DELETE_FAILED).sendToTarget();
            }
        });
    }

    /**
     * Deletes the local draft that matches a work number, if drafts are loaded and a match and its
     * article model exist. It clears that draft's image cache and posts ArticleDraftDeleted, which
     * makes this page reload drafts.
     */
    private void removeLocalDraft(String workNo) {
        BApp app = (BApp) getApplication();
        ArticleDaoSession session = app.getDaoSession();
        if (session == null) {
            return;
        }
        DraftModel draftModel = ArticleDrafts.findDraftByNo(drafts, workNo);
        if (draftModel == null) {
            return;
        }
        ArticleModel model = ArticleDrafts.loadArticleModel(draftModel.getId(), session);
        if (model == null) {
            return;
        }
        // 删掉草稿
        ArticleDrafts.deleteDrafts(model, session);
        ArticleImageCache.createForArticle(this, draftModel.getDescription()).clearCache();
        AppLog.info(TAG26, "删除草稿:" + workNo);
        MessageEvent.postEvent(new MessageEvent("ArticleDraftDeleted").setExtra(draftModel.getWorkNo()).setData(draftModel.getId()));
    }

    /**
     * Merges only when something exists to show, drafts have finished loading, and no works
     * request is in flight; otherwise the adapter is left as it is until a later message calls
     * again.
     */
    private void mergeDraftsIntoAdapter() {
        if (drafts == null && works.isEmpty()) {
            return;
        }

        if (!draftsLoaded) {
            return;
        }

        if (worksStale) {
            adapter.setItems(ArticleDrafts.mergeWorks(works, drafts), false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // backPressed is read and reset on every key-up, so a back key-up acts only after a
        // matching key-down was recorded; back key-ups are always consumed.
        final boolean pressed = backPressed;
        backPressed = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (pressed) {
                handleBack();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        if (event == null || TextUtils.isEmpty(event.getAction())) {
            return;
        }
        switch (event.getAction()) {
            // Marks the matching row as contributed: permission 4 and social state 2, as
            // onSuccess2 does. work is reset on each miss so it stays null when nothing matches,
            // and the index found in works is used as the adapter position.
            case "ContributeSuccess": {
                // 切换为已投稿
                String workNo = event.getExtra();
                WorksItem work = null;
                int pos = 0;
                if (!TextUtils.isEmpty(workNo)) {
                    for (int i = 0; i < works.size(); i++) {
                        work = works.get(i);
                        if (workNo.equals(work.getWorkNo())) {
                            pos = i;
                            break;
                        }
                        work = null;
                    }
                }
                if (work != null) {
                    work.setPermission(4);
                    work.setSocialState(2);
                    adapter.notifyItemChanged(pos);
                }
                break;
            }
            case "ArticleWorksSettingChanged": {
                // 修改后权限 社交状态
                String workNo = null;
                // Copies the new permission and social state onto the first adapter row with the
                // same work number and refreshes only that row.
                if (event.getData() instanceof WorksItem) {
                    WorksItem item = (WorksItem) event.getData();
                    workNo = item.getWorkNo();
                    if (!TextUtils.isEmpty(workNo)) {
                        List<WorksItem> items = adapter.getItems();
                        if(items != null){
                            for (int i = 0; i < items.size(); i++) {
                                WorksItem wi = items.get(i);
                                if (workNo.equals(wi.getWorkNo())) {
                                    wi.setPermission(item.getPermission());
                                    wi.setSocialState(item.getSocialState());
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            }
            case "ArticleDraftDeleted": // 草稿删除
            case "ArticleDraftUpdated": // 草稿更新
            case "ArticleDraftSaved": // 保存到草稿
                // 重新加载草稿箱
                if (visible) {
                    loadDrafts();
                } else {
                    draftsStale = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In works mode a pending user change or offline mode causes a refresh when the page
        // returns, and a deferred draft reload runs once.
        if (!isRewardListType()) {
            if (pendingRefresh || BApp.isOfflineMode) {
                // 换号 未完成加载
                pendingRefresh = false;
                if (TextUtils.isEmpty(accountId)) {
                    accountId = Account.getCurrentUserId();
                }
                refreshLayout.autoRefresh();
            }
            if (draftsStale) {
                draftsStale = false;
                loadDrafts();
            }
        }
    }

    // 用户换了
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        // A new user means new drafts and works. Drafts reload now or on resume, and the list
        // refreshes now only when the page is visible and its layout exists.
        accountId = Account.getCurrentUserId();
        if (!isRewardListType()) {
            if (visible) {
                loadDrafts();
            } else {
                draftsStale = true;
            }
        }
        if (!visible) {
            // 非前台
            pendingRefresh = true;
        } else if (refreshLayout == null) {
            pendingRefresh = true;
        } else {
            // 前台 直接刷新
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public boolean isShareHidden(String shareTo) {
        return false;
    }

    // 弹出菜单被关闭
    @Override
    public void onCancelClick() {

    }

    // 选择弹出菜单中的某一项
    @Override
    public void onAction(String action, String workNo) {
        // Stored before any check, so getActionConfigs and the group callbacks see this work even if the
        // action itself is ignored.
        selectedWorkId = workNo;
        if (TextUtils.isEmpty(action) || adapter.getItems() == null || TextUtils.isEmpty(workNo)) {
            return;
        }

        WorksItem work = findWorkById(workNo);

        if (work == null) {
            return;
        }
        if (!TextUtils.isEmpty(workNo) && !workNo.equals(work.getWorkNo())) {
            return;
        }
        // 处理
        switch (action) {
            case ACTION_EDIT:
                onEditAction(work);
                break;
            case ACTION_SETTING:
                onSettingAction(work);
                break;
            case ACTION_PUBLISH:
                onPublishAction(work);
                break;
            case ACTION_DELETE:
                confirmDelete(work);
                break;
            default:
                break;
        }
    }

    @Override
    public ArrayList<MoreActionDialog.ActionConfig> getActionConfigs() {
        // Edit and Delete are always offered. Settings appears only for a server work (no local
        // key), and Contribute also needs the feature gate and a selected type of -1 or 1; for
        // example, a work in social state 2 gets no Contribute entry.
        ArrayList<MoreActionDialog.ActionConfig> actions = new ArrayList<>();
        actions.add(new MoreActionDialog.ActionConfig("编辑", ACTION_EDIT));

        WorksItem work = findWorkById(selectedWorkId);
        if (work != null && work.getLocalDbKey() == null) {
            actions.add(new MoreActionDialog.ActionConfig("设置", ACTION_SETTING));
        }

        if (FeatureGate.isEnabled() && ((selectedWorkId == null || -1 == selectedWorkType || 1 == selectedWorkType) && work != null && work.getLocalDbKey() == null)) {
            actions.add(new MoreActionDialog.ActionConfig("投稿", ACTION_PUBLISH));
        }
        actions.add(new MoreActionDialog.ActionConfig("删除", ACTION_DELETE));
        return actions;
    }

    @Override
    public void onShareResult(SHARE_MEDIA shareMEDIA) {
        showShortToast("分享成功");
    }

    @Override
    public void onShareError(SHARE_MEDIA shareMEDIA) {

    }

    //取消按钮回调
    //SHARE_MEDIA分享平台
    @Override
    public void onShareCancel(SHARE_MEDIA shareMEDIA) {

    }

    // 作品加入到群组
    @Override
    public void onGroupSelected(GroupBean group) {
        // A null group closes the picker with an error. Otherwise the selected work is looked up
        // in works, and when it is found the contribution is sent at once if its permission is 4,
        // or after a confirm dialog that offers to make it public.
        if (group == null) {
            hideGroupsFragment();
            showShortToast("出错了");
            return;
        }

        if (TextUtils.isEmpty(selectedWorkId)) {
            return;
        }

        WorksItem targetWork = null;
        for (WorksItem item : works) {
            if (selectedWorkId.equals(item.getWorkNo())) {
                targetWork = item;
                break;
            }
        }
        if (targetWork == null) {
            return;//已在列表中不存在
        }

        if (4 != targetWork.getPermission()) {
            showContributeConfirm(targetWork.getPermissionText(), accountId, group.getGroupId(), targetWork.getWorkNo());
        } else {
            submitContribution(accountId, group.getGroupId(), targetWork.getWorkNo());
        }
    }

    @Override
    public void onBackClicked() {
        hideGroupsFragment();
    }

    /**
     * Confirming passes the same account, group and work number to submitContribution; cancelling
     * does nothing.
     */
    private void showContributeConfirm(String permission, final String accountId, final long groupId, @NonNull final String workNo) {
        MessageDialogFragment.showDialogWithListenerNoTitle(
                getSupportFragmentManager(), "当前作品的查看权限为" + permission + "，是否将作品的查看权限设为公开并投稿？",
                "取消", "投稿", new MessageDialogFragment.ButtonClickListener() {
                    @Override
                    public void onOkClick(String ldata, String rdata) {
                        // 修改权限并投稿
                        submitContribution(accountId, groupId, workNo);
                    }

                    @Override
                    public void onCancelClick(String ldata, String rdata) {

                    }

                }
        );
    }

    private void submitContribution(String accountId, long groupId, @NonNull String workNo) {
        // Results come back through this activity's onStart2, onSuccess2 and onFailure3.
        SocialRequests.joinCircle(accountId, groupId, workNo, this);
    }

    /**
     * Records the work's number and social state before opening the menu so getActionConfigs and
     * onAction can find it; a null item clears both.
     */
    private void shareWork(WorksItem item) {
        if (item == null) {
            selectedWorkId = null;
            selectedWorkType = -1;
            return;
        }

        selectedWorkId = item.getWorkNo();
        selectedWorkType = item.getSocialState();
        ShareHelper.WebContent content = new ShareHelper.WebContent(item);
        MoreActionDialog.showForWorks(getSupportFragmentManager(), content, "tuwen", item);
    }

    @Override
    public void onStart2(long groupId, String workNo) {
        showTransparentCover();
    }

    @Override
    public void onSuccess2(long groupId, String workNo) {
        // Ignored while finishing. Otherwise it removes the cover, closes the picker, marks the
        // row as contributed, and broadcasts ContributeSuccess with the work and group.
        if (isFinishing()) {
            return;
        }
        removeCoverOnUi();
        // 关闭 群选择面板
        if (isAlive()) {
            hideGroupsFragment();
        }

        // 切换为已投稿
        if (!TextUtils.isEmpty(workNo)) {

            WorksItem work = null;
            int pos = 0;
            for (int i = 0; i < works.size(); i++) {
                WorksItem item = works.get(i);
                if (workNo.equals(item.getWorkNo())) {
                    work = item;
                    pos = i;
                    break;
                }
            }
            if (work != null) {
                work.setPermission(4);
                work.setSocialState(2);
                adapter.notifyItemChanged(pos);
            }
        }
        MessageEvent.postEvent(new MessageEvent("ContributeSuccess", workNo, groupId));
        showLongToast("投稿成功");
    }

    @Override
    public void onFailure3(long circleId, String workNo, int errorCode, String msg) {
        // Removes the cover shown by onStart2 and shows the server message or a default text.
        if (isFinishing()) {
            return;
        }
        removeCoverOnUi();

        showShortToast(msg == null ? "出错了!" : msg);
    }

    /**
     * Does nothing once state is saved, since a commit after that would throw. An existing picker
     * found by its tag is shown again instead of a new one being added.
     */
    private void showGroupsFragment() {
        if (!isAlive()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        // 群列表
        final String groupsFragmentTag = SelectGroupFragment.class.getName();
        groupsFragment = (SelectGroupFragment) manager.findFragmentByTag(groupsFragmentTag);
        if (groupsFragment != null) {
            manager.beginTransaction().show(groupsFragment).commit();
            return;
        }
        groupsFragment = SelectGroupFragment.newInstance(0L);
        manager.beginTransaction().replace(R.id.fragment_groups_select, groupsFragment, groupsFragmentTag).commit();
    }

    private void hideGroupsFragment() {
        if (!isAlive()) {
            return;
        }
        if (groupsFragment != null && groupsFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(groupsFragment).commit();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_LOGIN == requestCode) {
            if (RESULT_OK == resultCode) {
                accountId = Account.getCurrentUserId();
                if (!isRewardListType()) {
                    fetchWorkList(0L);
                }
                return;
            }
        } else if (requestCode == REQUEST_WORK_SETTING) {
            if (resultCode != RESULT_OK) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTitleBar() {
        View back = findViewById(R.id.btn_titlebar_back);
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);
        TextView next = (TextView) findViewById(R.id.btn_titlebar_next);
        back.setOnClickListener(v -> onTitleBackClick(v));
        // Reward mode has no title action. The works page shows a title button that opens a new
        // reward list instance.
        if (isRewardListType()) {
            title.setText("作品欣赏");
            next.setText("");
        } else {
            title.setText("音乐图文作品");
            next.setText("作品欣赏");
            next.setVisibility(View.VISIBLE);
            next.setOnClickListener(v -> onTitleNextClick(v));
        }
    }

    private void findViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.data_list_layout);
        createButton = findViewById(R.id.btn_create);
    }

    /**
     * An open group picker is closed first; only a second back press leaves the page.
     */
    private void handleBack() {
        if (groupsFragment != null && groupsFragment.isVisible()) {
            hideGroupsFragment();
            return;
        }

        finishToMainIfRoot();
        finish();
    }

    private void registerUpdateReceiver() {
        // A broadcast with an upload id is absorbed when the adapter can mark that item as status
        // 8 in place. Otherwise, in works mode, the first page is fetched again.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent != null) {
                    String articleId = intent.getStringExtra(EXTRA_UPLOADED_ID);
                    // 已在列表中更新状态则无需刷新
                    if (!TextUtils.isEmpty(articleId) && !works.isEmpty() && adapter.updateItemStatus(articleId, 8)) {
                        return;
                    }
                }
                if(!isRewardListType()) {
                    fetchWorkList(0L);
                }
            }
        };
        BroadcastHelper.registerReceiver(this, updateReceiver, ARTICLE_LIST_UPDATE_ACTION);
    }
}
