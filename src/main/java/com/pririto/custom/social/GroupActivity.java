/*
 * Shows one group's page. A header carries the group's title, notice, follow count and heat count,
 * and a ViewPager holds two pull-to-refresh work lists fed by the group's first two categories.
 * onCreate reads the group id, builds the views and lists, and calls loadGroupInfo; when
 * MSG_GROUP_LOADED arrives, bindGroup fills the header and category ids, and the first page of the
 * selected tab's list is requested. Network callbacks post Messages with the MSG_ codes to an
 * ActivityPresenter, and onMessage switches on those same codes to update lists, flags and views.
 * The loadingWorks flag is shared by the group request and both list requests, so a new one is
 * refused while another is pending.
 */
package com.pririto.custom.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.article.ArticleEditActivity;
import com.pririto.custom.article.ArticlesActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.feed.CommentLikeState;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.main.SocialWorksAdapter;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.SocialApi;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.UnderLineTextView;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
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
 图集主题 详情页面
 */
public class GroupActivity extends BaseActivity {
    private static final String TAG=GroupActivity.class.getSimpleName();

    /**
     * Message what codes for the group info request; each request kind uses its own distinct
     * numbers so onMessage can tell the results apart.
     */
    private static final int MSG_GROUP_LOADED = 1;
    private static final int MSG_GROUP_FAILED = 2;

    /**
     * Hot list results: REFRESHED replaces the list (request key 0), APPENDED adds a page (key
     * above 0), FAILED stops the loading indicator and shows the error text.
     */
    private static final int MSG_HOT_REFRESHED = 41;
    private static final int MSG_HOT_APPENDED = 42;
    private static final int MSG_HOT_FAILED = 43;

    /**
     * The same three outcomes for the second list; loadWorkList picks this set or the hot set by
     * comparing the requested category id with hotCatId.
     */
    private static final int MSG_NEW_REFRESHED = 11;
    private static final int MSG_NEW_APPENDED = 12;
    private static final int MSG_NEW_FAILED = 13;

    /**
     * Product detail request codes; the LOADED and FAILED messages carry autoOpen in arg1 as 1 or
     * 0.
     */
    private static final int MSG_PRODUCT_LOADING = 31;
    private static final int MSG_PRODUCT_LOADED = 32;
    private static final int MSG_PRODUCT_FAILED = 33;

    private static final int MSG_FOLLOW_DONE = 61;
    private static final int MSG_FOLLOW_FAILED = 62;

    /**
     * Like request codes: START shows a cover while the request runs, DONE and FAILED remove it.
     */
    private static final int MSG_LIKE_START = 71;
    private static final int MSG_LIKE_DONE = 72;
    private static final int MSG_LIKE_FAILED = 73;

    /**
     * Sent as the count parameter; a returned page shorter than this turns off load-more for that
     * list, e.g. 12 items turn it off, while 20 leave it on.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Bundle keys used both for the launch intent and for saved instance state, so readArguments
     * can read either bundle.
     */
    private static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    private static final String EXTRA_CURRENT_TAB_INDEX = "EXTRA_CURRENT_TAB_INDEX";
    private static final String EXTRA_FROM_AUTHOR = "EXTRA_FROM_AUTHOR";

    AppBarLayout appBarLayout;
    
    TextView groupNameText;
    TextView groupDescText;
    TextView followButton;
    TextView groupFollowText;
    TextView groupHeatText;
    UnderLineTextView hotTab;
    UnderLineTextView newTab;

    TextView titleGroupNameText;
    TextView titleFollowText;
    ConstraintLayout titleBarRoot;
    ImageView backImage;

    ViewPager viewPager;

    PullLoadMoreRecyclerView hotRecyclerView;
    PullLoadMoreRecyclerView newRecyclerView;

    /**
     * Group loaded from the server; null until MSG_GROUP_LOADED, and follow clicks do nothing
     * while it is null.
     */
    private GroupBean group;

    /**
     * Must be above zero: onCreate closes the screen otherwise, and both loaders refuse to run
     * without it.
     */
    private int groupId ;
    /**
     * Index of the selected pager page (0 hot, 1 new), updated in onPageSelected and saved across
     * recreation.
     */
    private int currentTab;
    private String fromAuthor; //当从某个作者详情页跳转进来时，返回上个页面而不是新开一个

    /**
     热门
     */
    private final List<SocialWorksMode> hotWorks = new ArrayList<>();
    /**
     * Category id of the group's first category, sent as catid for the hot list; a request whose
     * category equals this value is routed to the hot message codes.
     */
    private long hotCatId;

    /**
     最新
     */
    private final List<SocialWorksMode> newWorks = new ArrayList<>();
    /**
     * Category id of the group's second category, or 0 when the group has only one category.
     */
    private long newCatId;

    /**
     * Both adapters are attached in initLists and share the one listener set in bindListeners.
     */
    private SocialWorksAdapter hotAdapter = new SocialWorksAdapter();
    private SocialWorksAdapter newAdapter = new SocialWorksAdapter();

    private ViewListPagerAdapter pagerAdapter;

    /**
     * Set when the group request or a list request starts, and cleared by the matching result
     * message in onMessage; while set, further group or list loads are refused.
     */
    private boolean loadingWorks; //加载中

    /**
     * Builds the two list pages in pager order, hot at index 0 and new at index 1, which is the
     * order isHotPageShown and the tab selectors rely on.
     */
    private void initLists(){
        List<View> views = new ArrayList<>();

        hotRecyclerView = new PullLoadMoreRecyclerView(getBaseContext());
        hotRecyclerView.setLinearLayout();
        hotRecyclerView.setPullRefreshEnable(true);
        // Push load-more stays off until a refresh returns a full page of PAGE_SIZE items.
        hotRecyclerView.setPushRefreshEnable(false);
        hotRecyclerView.setFooterViewText("loading");
        hotRecyclerView.setOnPullLoadMoreListener(new PullRefreshListener());
        disableChangeAnimations(hotRecyclerView.getRecyclerView());
        hotRecyclerView.setAdapter(hotAdapter);
        views.add(hotRecyclerView);

        newRecyclerView = new PullLoadMoreRecyclerView(getBaseContext());
        newRecyclerView.setLinearLayout();
        newRecyclerView.setPullRefreshEnable(true);
        newRecyclerView.setPushRefreshEnable(false);
        newRecyclerView.setFooterViewText("loading");
        newRecyclerView.setOnPullLoadMoreListener(new PullRefreshListener());
        disableChangeAnimations(newRecyclerView.getRecyclerView());
        newRecyclerView.setAdapter(newAdapter);
        views.add(newRecyclerView);

        pagerAdapter = new ViewListPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentTab and the two tab highlights in step when the user swipes; the
                // hot tab's selected state is what refreshWorks and loadMoreWorks read.
                currentTab = position;
                if(position == 0){
                    hotTab.setSelected(true);
                    newTab.setSelected(false);
                }else{
                    hotTab.setSelected(false);
                    newTab.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Restores the page from currentTab, which readArguments may have taken from saved state.
        if(currentTab == 0){
            selectHotTab();
        }else{
            selectNewTab();
        }
    }

    /**
     切换我关注的
     */
    private boolean followInProgress;

    /**
     * Checks run in order: request busy, null bean, no login (opens login), no network. A group
     * already followed needs confirmation in a dialog before the request; otherwise the request
     * goes out at once. The same followGroup call is made in both cases with the bean passed in.
     */
    private void toggleFollow(GroupBean bean){
        if(followInProgress){
            return;
        }

        if(bean == null){
            showShortToast("数据错误!");
            return;
        }

        if(TextUtils.isEmpty(loginUid)){
            goToLogin();
            return;
        }

        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }

        final ActivityPresenter handler = new ActivityPresenter(this);

        final SocialRequests.FollowCallback callback = new SocialRequests.FollowCallback() {
            @Override
            public void onSuccess(FollowInfo info) {
                followInProgress = false;

                //刷新
                bean.setFollowed(info.getFollowStatus() > 0);
                bean.setFollowCount(info.getFollowCount());

                // The bean is updated before this message, so MSG_FOLLOW_DONE reads the new state
                // from group (the same object when called from onViewClicked); a follow status
                // above 0 counts as followed.
                Message.obtain(handler, MSG_FOLLOW_DONE).sendToTarget();

                // Other screens receive the updated bean through a GroupInfoChanged event.
                MessageEvent.postEvent(new MessageEvent("GroupInfoChanged", bean));
            }

            @Override
            public void onFailure(int i, String errMsg) {
                followInProgress = false;

                Message.obtain(handler, MSG_FOLLOW_FAILED, errMsg).sendToTarget();
            }

            @Override
            public void onStart() {
                followInProgress = true;
            }
        };

        if(bean.isFollowed()){
            ConfirmDialog.ConfirmDialogListener listener=new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    SocialRequests.followGroup(loginUid, bean, callback);
                }
            };
            ConfirmDialog dialog=new ConfirmDialog(this,"取消关注?",listener);
            dialog.show();
        }else{
            SocialRequests.followGroup(loginUid, bean, callback);
        }
    }

    /**
     喜欢
     */
    private boolean likeInProgress;

    /**
     * Requests the opposite of the work's current liked state, e.g. a liked work sends false. It
     * reads the account id at call time rather than using loginUid. On success the work object is
     * updated in place, and MSG_LIKE_DONE refreshes the row with that work number in both
     * adapters.
     */
    private void likeWork(SocialWorksMode mode){
        if(mode == null){
            return;
        }

        if(likeInProgress){
            return;
        }
        
        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }

        String accId = Account.getCurrentUserId();
        if(TextUtils.isEmpty(accId)){
            goToLogin();
            return;
        }

        likeInProgress = true;

        ActivityPresenter handler = new ActivityPresenter(this);

        SocialRequests.LikeCallback callback = new SocialRequests.LikeCallback() {
            @Override
            public void onStart() {
                likeInProgress = true;

                handler.sendEmptyMessage(MSG_LIKE_START);
            }

            @Override
            public void onSuccess(CommentLikeState result) {
                likeInProgress = false;

                mode.setLikeStatus(result.getLikeStatus());
                mode.setLikeCount(result.getLikeCount());

                Message.obtain(handler, MSG_LIKE_DONE, mode).sendToTarget();
            }

            @Override
            public void onFailure(int errNo, String errMsg) {
                likeInProgress = false;

                Message.obtain(handler, MSG_LIKE_FAILED, errMsg).sendToTarget();
            }
        };

        SocialRequests.likeWork(accId, mode.getWorkNo(), !mode.isLiked(), callback);
    }

    /**
     * Uses the last loaded item's sort key as the paging key for the selected tab; an empty list
     * falls back to a refresh. The list callback treats only a key above 0 as an append, so a last
     * item whose sort key is 0 or less gets its page treated as a replacement.
     */
    private void loadMoreWorks(){
        long key = 0L;

        if(hotTab.isSelected()){
            if(hotWorks.isEmpty()){
                refreshWorks();
                return;
            }

            key = hotWorks.get(hotWorks.size() - 1).getSortKey();
        }else{
            if(newWorks.isEmpty()){
                refreshWorks();
                return;
            }

            key = newWorks.get(newWorks.size() - 1).getSortKey();
        }

        loadWorkList(key, groupId, hotTab.isSelected() ? hotCatId : newCatId);
    }

    /**
     * Key 0 asks for the first page and makes the result replace the selected tab's list.
     */
    private void refreshWorks(){
        loadWorkList(0L, groupId, hotTab.isSelected() ? hotCatId : newCatId);
    }

    /**
     * Sets the highlights directly as well as moving the pager, because hotTab.isSelected() is
     * what the loaders read to choose a category.
     */
    private void selectHotTab(){
        viewPager.setCurrentItem(0);
        hotTab.setSelected(true);
        newTab.setSelected(false);
    }

    private void selectNewTab(){
        viewPager.setCurrentItem(1);
        hotTab.setSelected(false);
        newTab.setSelected(true);
    }

    /**
     打开社区图集
     */
    public static void start(Context context, int groupId, String formAuthor) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, GroupActivity.class);

        Bundle b = new Bundle(2);
        b.putInt(EXTRA_GROUP_ID, groupId);
        b.putString(EXTRA_FROM_AUTHOR, formAuthor);

        intent.putExtras(b);

        context.startActivity(intent);
    }

    /**
     * Fills the header and title bar from group. A followed group gets the unselected button
     * style, and a group not followed gets the selected one. The first category sets hotCatId and
     * the hot tab title; with two or more, the second sets newCatId and the new tab title, and
     * later ones are not read. With exactly one, the hot tab is selected and newCatId is 0; with
     * none, both ids keep their previous values.
     */
    private void bindGroup(){
        GroupBean bean = group;
        if(bean == null){
            return;
        }

        groupNameText.setText(FormatUtils.nullToEmpty(bean.getTitle()));
        groupDescText.setText(FormatUtils.nullToEmpty(group.getNotice()));
        titleGroupNameText.setText(FormatUtils.nullToEmpty(group.getTitle()));
        if(group.isFollowed()){
            followButton.setSelected(false);
            followButton.setText("已关注");
            titleFollowText.setSelected(false);
            titleFollowText.setText("已关注");
        }else{
            followButton.setSelected(true);
            followButton.setText("+关注");
            titleFollowText.setSelected(true);
            titleFollowText.setText("+关注");
        }

        // The heat label shows the group's work count.
        groupFollowText.setText("关注 "+group.getFollowCount());
        groupHeatText.setText("热度 "+group.getWorkCount());

        List<GroupBean.Category> cats = group.getCategories();
        if(cats != null && !cats.isEmpty()){
            hotCatId = cats.get(0).getCatId();

            if(cats.size() == 1){
                //只有热门
                hotTab.setText(FormatUtils.nullToEmpty(cats.get(0).getTitle()));
                selectHotTab();
                newCatId = 0L;
            }else{
                hotTab.setText(FormatUtils.nullToEmpty(cats.get(0).getTitle()));
                newTab.setText(FormatUtils.nullToEmpty(cats.get(1).getTitle()));
                newCatId = cats.get(1).getCatId();
            }
        }
    }

    /**
     * True before the pager exists and for page 0; only page 1 counts as the new tab being shown.
     */
    private boolean isHotPageShown(){
        return viewPager == null || viewPager.getCurrentItem() < 1;
    }

    /**
     * One instance per list, but both lead to the same methods, which pick the list from the
     * selected tab, not from which list fired.
     */
    private class PullRefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener{
        @Override
        public void onRefresh() {
            refreshWorks();
        }

        @Override
        public void onLoadMore() {
            loadMoreWorks();
        }
    }

    /**
     * Shares loadingWorks with the list loads and shows a cover until MSG_GROUP_LOADED or
     * MSG_GROUP_FAILED removes it. A Retrofit instance is built for this call only. Any exception
     * while building or sending the request still posts MSG_GROUP_FAILED, and that message clears
     * loadingWorks.
     */
    private void loadGroupInfo(long id){
        if(loadingWorks){
            return;
        }

        if(groupId <= 0){
            showShortToast("数据错误!");
            return;
        }

        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }

        loadingWorks = true;

        showCover(true);

        ActivityPresenter presenter = new ActivityPresenter(this);
       
        try {
            Map<String, Object> map = DataHelper.createParams(loginUid);
            map.put("circleid", id);

            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();

            SocialApi socialApi = retrofit.create(SocialApi.class);

            socialApi.getCircleInfo(map).enqueue(new Callback<ResultData<GroupBean>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<GroupBean>> call, @NonNull Response<ResultData<GroupBean>> response) {
                    try {
                        ResultData<GroupBean> result = response.body();
                        // A null body, an unsuccessful result or missing data all count as
                        // failure; when there is a body, its result description becomes the toast
                        // text.
                        if (result == null || !result.isSuccess() || result.data == null) {
                            Message.obtain(presenter, MSG_GROUP_FAILED, result != null ? result.getResultdesc() : null).sendToTarget();
                        } else {
                            Message.obtain(presenter, MSG_GROUP_LOADED, result.data).sendToTarget();
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Message.obtain(presenter, MSG_GROUP_FAILED).sendToTarget();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<GroupBean>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Message.obtain(presenter, MSG_GROUP_FAILED).sendToTarget();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            Message.obtain(presenter, MSG_GROUP_FAILED).sendToTarget();
        }
    }

    /**
     * Key 0 loads the first page, and a key above 0 loads the page after the item with that sort
     * key; cat chooses the category. If another load is pending, the pull indicator of the list
     * matching cat is completed so it stops spinning, and nothing is sent.
     */
    private void loadWorkList(long key, long circleId, long cat) {
        if(loadingWorks){
            if(cat == hotCatId){
                hotRecyclerView.setPullLoadMoreCompleted();
            }else{
                newRecyclerView.setPullLoadMoreCompleted();
            }
            return;
        }

        if(groupId <= 0){
            showShortToast("数据错误!");
            return;
        }

        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }

        loadingWorks = true;

        Map<String, Object> map = DataHelper.createParams(loginUid);
        map.put("key", key);
        map.put("count", PAGE_SIZE);
        map.put("circleid", circleId);
        map.put("catid", cat);

        ActivityPresenter presenter = new ActivityPresenter(this);

        // The result codes are fixed here from cat and captured by the callback, so a result goes
        // to the list whose category was requested even if the tab changes meanwhile.
        int msgOk,msgMore,msgError;
        if(cat == hotCatId){
            msgOk=MSG_HOT_REFRESHED;
            msgMore=MSG_HOT_APPENDED;
            msgError=MSG_HOT_FAILED;
        }else{
            msgOk=MSG_NEW_REFRESHED;
            msgMore=MSG_NEW_APPENDED;
            msgError=MSG_NEW_FAILED;
        }

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        SocialApi socialApi = retrofit.create(SocialApi.class);

        socialApi.getCircleWorks(map).enqueue(new Callback<ResultList<SocialWorksMode>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<SocialWorksMode>> call, @NonNull Response<ResultList<SocialWorksMode>> response) {
                try {
                    ResultList<SocialWorksMode> result = response.body();
                    // Only a missing list counts as failure; an empty list is a success and is
                    // handled by the refresh or append cases.
                    if (result == null || !result.isSuccess() || result.list == null) {
                        Message.obtain(presenter, msgError, result != null ? result.getResultdesc() : null).sendToTarget();
                    } else {
                        //有数据，则加载
                        if(key > 0L){
                            //加载更多
                            Message.obtain(presenter, msgMore, result.list).sendToTarget();
                        }else{
                            Message.obtain(presenter, msgOk, result.list).sendToTarget();
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    Message.obtain(presenter, msgError).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<SocialWorksMode>> call, @NonNull Throwable t) {
                t.printStackTrace();
                Message.obtain(presenter, msgError).sendToTarget();
            }
        });
    }

    /**
     * Picture limits cached from GuideTipPrefs or the product detail; a maxPicCount of 0 or less
     * means not known yet, which makes createWork fetch the product.
     */
    private int maxPicCount;
    private int maxVipPower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read in preference to the launch extras, so the restored tab and group id
        // survive recreation.
        Bundle b = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        readArguments(b);

        // groupId stays 0 when the bundle is null or lacks the key, and that closes the screen.
        if(groupId <= 0){
            showShortToast("数据错误!");
            finish();
            return;
        }

        setContentView(R.layout.activity_group);

        bindViews();

        // Set before loadGroupInfo, whose request parameters are built from it.
        loginUid = Account.getCurrentUserId();

        bindListeners();

        initLists();

        loadGroupInfo(groupId);
    }

    private void readArguments(Bundle b){
        if(b == null){
            return;
        }

        groupId = b.getInt(EXTRA_GROUP_ID);
        currentTab = b.getInt(EXTRA_CURRENT_TAB_INDEX);
        fromAuthor = b.getString(EXTRA_FROM_AUTHOR);
    }
    
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(EXTRA_GROUP_ID, groupId);
        outState.putInt(EXTRA_CURRENT_TAB_INDEX, currentTab);
        outState.putString(EXTRA_FROM_AUTHOR, fromAuthor);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Current user id, re-read in onCreate and onUserChanged; an empty value makes toggleFollow
     * open the login flow.
     */
    private String loginUid;
    
    /**
     * EventBus subscriber run on the main thread for a posted User event: re-reads the user id and
     * reloads the first page of the selected tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        loginUid = Account.getCurrentUserId();
        refreshWorks();
    }

    /**
     * Every clickable view here routes to onViewClicked, which switches on the view id.
     */
    private void bindViews() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        
        groupNameText = findViewById(R.id.txt_group_name);
        groupDescText = findViewById(R.id.txt_group_desc);
        followButton = findViewById(R.id.txt_follow);
        groupFollowText = findViewById(R.id.txt_group_follow);
        groupHeatText = findViewById(R.id.txt_group_heat);
        hotTab = findViewById(R.id.txt_hot);
        newTab = findViewById(R.id.txt_new);

        titleGroupNameText = findViewById(R.id.txt_title_group_name);
        titleFollowText = findViewById(R.id.txt_title_follow);
        titleBarRoot = findViewById(R.id.title_bar_root);

        backImage = findViewById(R.id.img_back);
        viewPager = findViewById(R.id.view_pager);

        followButton.setOnClickListener(this::onViewClicked);
        groupFollowText.setOnClickListener(this::onViewClicked);
        hotTab.setOnClickListener(this::onViewClicked);
        newTab.setOnClickListener(this::onViewClicked);
        titleFollowText.setOnClickListener(this::onViewClicked);
        backImage.setOnClickListener(this::onViewClicked);

        findViewById(R.id.btn_create).setOnClickListener(this::onViewClicked);
    }

    private void bindListeners(){
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Fades in the title bar over the second half of the collapse: with range 200 and
                // offset -150 the ratio is 0.75 and alpha is 0.5, and with an offset of -100 or
                // less collapse the alpha is 0. With a zero range and offset 0, the ratio is NaN,
                // the comparison is false, and alpha is 0.
                float total = appBarLayout.getTotalScrollRange() * 1f;
                float ratio = Math.abs(i) / total;
                if(ratio > 0.5){
                    titleBarRoot.setAlpha((ratio - 0.5f) * 2);
                }else{
                    titleBarRoot.setAlpha(0);
                }
            }
        });

        // One listener shared by both adapters; group clicks do nothing on this screen.
        SocialWorksAdapter.SocialWorksListener listener = new SocialWorksAdapter.SocialWorksListener() {
            @Override
            public void onLikeClick(SocialWorksMode mode) {
                likeWork(mode);
            }

            @Override
            public void onGroupClick(SocialWorksMode mode) {

            }

            @Override
            public void onWorkClick(SocialWorksMode mode) {
                openWorkDetail(mode);
            }

            @Override
            public void onAuthorClick(SocialWorksMode mode) {
                openAuthor(mode);
            }
        };

        hotAdapter.setListener(listener);
        newAdapter.setListener(listener);
    }

    /**
     * Rapid repeated taps are dropped before the switch. A tab tap only switches when the other
     * page is shown, and follow taps from the header or the title bar do nothing until the group
     * has loaded.
     */
    private void onViewClicked(View view) {
        if (isRapidRepeat()) {
            return;
        }
        
        int id = view.getId();
        if(id == R.id.img_back){
            finish();
        }else if(id == R.id.btn_create){
            //新建图集
            createWork();
        }else if(id == R.id.txt_hot){
            if(!isHotPageShown()){
                selectHotTab();
            }
        }else if(id == R.id.txt_new){
            if(isHotPageShown()){
                selectNewTab();
            }
        }else if(id == R.id.txt_follow || id == R.id.txt_title_follow){
            if(group != null){
                toggleFollow(group);
            }
        }
    }

    /**
     打开图集详情
     */
    private void openWorkDetail(SocialWorksMode mode){
        // Opens the work by its number and social URL; a null work is ignored.
        if(mode == null){
            return;
        }

        WorksDetailActivity.startWithUrl(this, mode.getWorkNo(), mode.getSocialUrl(), 0);
    }

    /**
     创建社区图集
     */
    private void createWork() {
        if (!ArticlesActivity.checkStorageSpace(this)) {
            return;
        }

        //检查图片大小和张数限制
        if (maxPicCount <= 0) {
            Pair<Integer, Integer> pair = GuideTipPrefs.getInstance().getArticleSectionMaxCounts();
            maxPicCount = pair.first;
            maxVipPower = pair.second;
        }

        if (maxPicCount <= 0) {
            loadProductDetail(true);
            return;
        }
       
        //新建编辑
        ArticleEditActivity.start(this, groupId, true, null, true, false);
    }

    /**
     获取当前产品信息，用于校验图片个数和大小
     */
    private boolean productLoading;

    /**
     * autoOpen marks a request the user is waiting on: only then are toasts shown and the cover
     * removed, and it travels in arg1 of the result messages. productLoading allows one request at
     * a time and is cleared by MSG_PRODUCT_LOADED or MSG_PRODUCT_FAILED. The product id is read
     * from FeatureConfig.totalBytes; if that value is 0 or less, MainDataManager is asked to fetch
     * main data and the method stops.
     */
    private void loadProductDetail(boolean autoOpen) {
        if (productLoading) {
            return;
        }

        long productId = FeatureConfig.totalBytes;
        if (0L >= productId) {
            MainDataManager.fetchMainData(null);
            if(autoOpen){
                showShortToast("数据错误");
            }
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            //没网
            if(autoOpen){
                showNoNetworkToast();
            }
            return;
        }

        productLoading = true;

        ActivityPresenter presenter = new ActivityPresenter(this);

        if(autoOpen){
            presenter.sendEmptyMessage(MSG_PRODUCT_LOADING);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getActiveClient())
                .build();

        MainApiService service = retrofit.create(MainApiService.class);

        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("productid", productId);

        Call<ResultData<ProductDetail>> call = service.fetchProductDetail(map);

        call.enqueue(new Callback<ResultData<ProductDetail>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Response<ResultData<ProductDetail>> response) {
                try {
                    ResultData<ProductDetail> result = response.body();
                    if (result != null && result.isSuccess() && result.data != null) {
                        // arg1 is 1 for autoOpen and 0 otherwise; arg2 is always 0.
                        Message.obtain(presenter, MSG_PRODUCT_LOADED, autoOpen?1:0, 0, result.data).sendToTarget();
                    } else {
                        Message.obtain(presenter, MSG_PRODUCT_FAILED, autoOpen?1:0, 0, result != null ? result.getResultdesc() : null).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Message.obtain(presenter, MSG_PRODUCT_FAILED, autoOpen?1:0, 0).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Throwable t) {
                t.printStackTrace();

                Message.obtain(presenter, MSG_PRODUCT_FAILED, autoOpen?1:0, 0).sendToTarget();
            }
        });
    }

    /**
     打开作者详情
     */
    private void openAuthor(SocialWorksMode work) {

        // When fromAuthor matches the work's getAuthorExtra(), the screen finishes to return to
        // that author's page instead of stacking another; otherwise UserActivity opens with this
        // group id.
        if(work == null){
            return;
        }

        if(fromAuthor != null && fromAuthor.equals(work.getAuthorExtra())){
            finish();
        }else{
            UserActivity.startWithUid(this, work.getAuthorExtra(), groupId, 0);
        }
    }

    @Override
    public void onMessage(Message message) {
        if(message == null){
            return;
        }

        if(isFinishing()){
            return;
        }

        switch (message.what){
            case MSG_GROUP_LOADED:
                // loadingWorks is released first so that the list load started below is not
                // refused.
                loadingWorks = false;
                removeCoverOnUi();

                group = (GroupBean)message.obj;

                bindGroup();
                
                if(group != null){
                    // Loads the first page for the selected tab, using the category ids bindGroup
                    // has just set.
                    loadWorkList(0L, groupId, hotTab.isSelected() ? hotCatId : newCatId);
                }

                break;

            case MSG_GROUP_FAILED:
                loadingWorks = false;
                removeCoverOnUi();

                showShortToast(message.obj != null ? message.obj.toString() : "出错了");

                break;

            case MSG_NEW_REFRESHED:
                loadingWorks = false;

                // A null list empties the new list and turns load-more off.
                List<SocialWorksMode> news = (List<SocialWorksMode>)message.obj;

                newRecyclerView.setPullLoadMoreCompleted();
                
                if(news != null){
                    if(news.size() < PAGE_SIZE){
                        newRecyclerView.setPushRefreshEnable(false);
                    }else{
                        newRecyclerView.setPushRefreshEnable(true);
                    }
                }else{
                    newRecyclerView.setPushRefreshEnable(false);
                }
                
                newWorks.clear();
                if(news != null){
                    newWorks.addAll(news);
                }

                newAdapter.setWorks(newWorks);
                newAdapter.notifyDataSetChanged();

                break;
            case MSG_NEW_APPENDED:
                loadingWorks = false;
               
                List<SocialWorksMode> moreNews = (List<SocialWorksMode>)message.obj;
                
                // The old size is taken before appending so the inserted range starts at the first
                // new row, e.g. 20 old and 20 new items notify rows 20 to 39.
                int nc = newWorks.size();

                newRecyclerView.setPullLoadMoreCompleted();
                
                // An empty or null page turns load-more off and leaves the list unchanged.
                if(moreNews == null || moreNews.isEmpty()){
                    newRecyclerView.setPushRefreshEnable(false);
                }else{
                    if(moreNews.size() < PAGE_SIZE){
                        newRecyclerView.setPushRefreshEnable(false);
                    }else{
                        newRecyclerView.setPushRefreshEnable(true);
                    }

                    newWorks.addAll(moreNews);

                    newAdapter.notifyItemRangeInserted(nc, moreNews.size());
                }

                break;
            case MSG_NEW_FAILED:
                loadingWorks = false;

                newRecyclerView.setPullLoadMoreCompleted();
                
                showShortToast(message.obj != null ? message.obj.toString() : "出错了");

                break;
                
            case MSG_HOT_REFRESHED:

                loadingWorks = false;
                
                List<SocialWorksMode> hots = (List<SocialWorksMode>)message.obj;

                hotRecyclerView.setPullLoadMoreCompleted();
                
                if(hots != null){
                    if(hots.size() < PAGE_SIZE){
                        hotRecyclerView.setPushRefreshEnable(false);
                    }else{
                        hotRecyclerView.setPushRefreshEnable(true);
                    }
                }else{
                    hotRecyclerView.setPushRefreshEnable(false);
                }

                hotWorks.clear();
                if(hots != null){
                    hotWorks.addAll(hots);
                }

                // The new list is rebound too, with whatever it currently holds.
                hotAdapter.setWorks(hotWorks);
                hotAdapter.notifyDataSetChanged();

                //更新最新的列表，都刷新
                newAdapter.setWorks(newWorks);
                newAdapter.notifyDataSetChanged();

                break;
            case MSG_HOT_APPENDED:
                loadingWorks = false;
                
                List<SocialWorksMode> moreHots = (List<SocialWorksMode>)message.obj;
                
                int n = hotWorks.size();

                hotRecyclerView.setPullLoadMoreCompleted();
                
                // Same handling as the new list's append: an empty page stops load-more, and n
                // marks where the new rows begin.
                if(moreHots == null || moreHots.isEmpty()){
                    hotRecyclerView.setPushRefreshEnable(false);
                }else{
                    if(moreHots.size() < PAGE_SIZE){
                        hotRecyclerView.setPushRefreshEnable(false);
                    }else{
                        hotRecyclerView.setPushRefreshEnable(true);
                    }

                    hotWorks.addAll(moreHots);

                    hotAdapter.notifyItemRangeInserted(n, moreHots.size());
                }

                break;
            case MSG_HOT_FAILED:
                loadingWorks = false;
                
                hotRecyclerView.setPullLoadMoreCompleted();
                
                showShortToast(message.obj != null ? message.obj.toString() : "出错了");
                
                break;

            case MSG_FOLLOW_DONE:
                followInProgress = false;
                // Repeats bindGroup's button styling from the group object the follow callback
                // updated.
                if(group != null){
                    if(group.isFollowed()){
                        followButton.setSelected(false);
                        followButton.setText("已关注");
                        titleFollowText.setSelected(false);
                        titleFollowText.setText("已关注");
                    }else{
                        followButton.setSelected(true);
                        followButton.setText("+关注");
                        titleFollowText.setSelected(true);
                        titleFollowText.setText("+关注");
                    }
                }

                break;
            case MSG_FOLLOW_FAILED:

                followInProgress = false;

                showShortToast(message.obj != null ? message.obj.toString() : "出错了");

                break;

            case MSG_LIKE_START:

                showCover(false);

                break;
            case MSG_LIKE_DONE:

                removeCoverOnUi();

                SocialWorksMode work = (SocialWorksMode)message.obj;
                // Refreshes the row for this work number in both adapters; a work with an empty
                // number is skipped.
                if(work != null && !TextUtils.isEmpty(work.getWorkNo())){
                    //都刷新一下
                    hotAdapter.notifyWorkChangedById(work.getWorkNo());
                    newAdapter.notifyWorkChangedById(work.getWorkNo());
                }

                break;

            case MSG_LIKE_FAILED:
                removeCoverOnUi();

                showShortToast(message.obj != null ? message.obj.toString() : "出错了");

                break;
            case MSG_PRODUCT_LOADING:
                if(message.arg1>0){
                    showCover(false);
                }
                break;
            case MSG_PRODUCT_LOADED:
                productLoading = false;
				// arg1 above 0 means the request was made with autoOpen, so the cover it raised is
				// removed.
				if(message.arg1>0){
					removeCoverOnUi();
				}

                ProductDetail product = message.obj!=null?(ProductDetail)message.obj:null;
                if (product != null) {
                    maxPicCount = product.getMaxPicCount();
                    maxVipPower = product.getMaxVipPower();
                } else {
                    maxPicCount = 0;
                    maxVipPower = 0;
                }

                // A positive count is stored in GuideTipPrefs so later createWork calls skip the
                // request; with autoOpen, createWork runs again and now reaches the editor.
                if (maxPicCount > 0) {
                    //保存起来
                    GuideTipPrefs.getInstance().setArticleSectionMaxCounts(maxPicCount, maxVipPower);

                    //需要继续进入编辑界面
					if(message.arg1>0) {
                        createWork();
                    }
                }else{
					if(message.arg1>0) {
                        showShortToast("获取商品详情失败!");
                    }
                }

                break;

            case MSG_PRODUCT_FAILED:
                productLoading = false;
				// Without autoOpen, a failure produces no toast.
				if(message.arg1>0) {
                    removeCoverOnUi();
                    showShortToast(message.obj != null ? message.obj.toString() : "获取商品详情失败!");
                }

                break;
        }
    }

    /**
     * Pager adapter over a fixed list of views; each page's key object is the view itself, so
     * isViewFromObject is an identity check and destroyItem removes that view. A null list gives
     * zero pages.
     */
    public static class ViewListPagerAdapter extends PagerAdapter {

        List<View> views;

        public ViewListPagerAdapter(List<View> lists){
            views=lists;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view for this position to the container and returns that same view
            // as the page key.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
