/*
 * Shows a three-page social screen: works from followed accounts, hot works, and the user's
 * groups, switched by tab buttons or by swiping a ViewPager. tabIndex is the one shared selection,
 * and it equals the pager position. updateTabs highlights the matching button and starts a first
 * load when that page has no data. Each load is an asynchronous Retrofit call whose callback
 * clears a loading flag and posts a Message with one of the MSG_ codes. onMessage then replaces or
 * extends the backing lists, turns load-more on or off, and shows toasts. The tab index and both
 * work lists are saved and restored across state loss.
 */
package com.pririto.custom.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.User;
import com.pririto.custom.feed.CommentLikeState;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.SocialApi;
import com.pririto.custom.social.FollowInfo;
import com.pririto.custom.social.GroupActivity;
import com.pririto.custom.social.GroupBean;
import com.pririto.custom.social.GroupListResponse;
import com.pririto.custom.social.GroupsActivity;
import com.pririto.custom.social.SocialRequests;
import com.pririto.custom.social.SocialWorksMode;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.social.UsersActivity;
import com.pririto.custom.social.WorksDetailActivity;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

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

import feature.FeatureGate;

/**
 * 社交页面：关注、热门、群组切换
 */

public class SocialFragment extends BaseFragment {
    /**
     * Tag passed to AppConstants2.logInfo in onPause and onResume.
     */
    private final static String TAG = "b1";

    /**
     * Bundle keys under which onSaveInstanceState stores the two work lists and onCreateView reads
     * them back.
     */
    private final static String KEY_HOT_WORKS = "EXTRA_HOT_WORKS";
    private final static String KEY_FOLLOW_WORKS = "EXTRA_Follow_WORKS";

    /**
     * Message codes for the followed-works request: first page, next page, and failure. onMessage
     * switches on these values, so each code must stay unique across all the MSG_ constants.
     */
    private final static int MSG_FOLLOW_LOADED = 11;
    private final static int MSG_FOLLOW_MORE = 12;
    private final static int MSG_FOLLOW_ERROR = 13;
    /**
     * Same three outcomes for the hot-works request, handled by the MSG_HOT_ cases in onMessage.
     */
    private final static int MSG_HOT_LOADED = 41;
    private final static int MSG_HOT_MORE = 42;
    private final static int MSG_HOT_ERROR = 43;

    /**
     * Group list load result (51, 52), and the result of a follow or unfollow on a single group
     * (61, 62).
     */
    private final static int MSG_GROUPS_LOADED = 51;
    private final static int MSG_GROUPS_ERROR = 52;
    private final static int MSG_GROUPS_CHANGED = 61;
    private final static int MSG_GROUPS_ACTION_ERROR = 62;

    /**
     * One key serves both the newInstance argument and the saved-state entry, so readArguments can
     * read the tab from either bundle.
     */
    private final static String KEY_ARG_INDEX = "ARG_INDEX";

    /**
     * Sent as "count" with every works request and compared with the returned size. A full page of
     * 20 keeps load-more on, and anything shorter turns it off.
     */
    private final static int PAGE_SIZE = 20;
    /**
     * Codes posted by the like request in toggleWorkFollow: started, done (carries the updated
     * work), and failed (carries the message).
     */
    private final static int MSG_FOLLOW_START = 71;
    private final static int MSG_FOLLOW_DONE = 72;
    private final static int MSG_FOLLOW_FAILED = 73;

    /**
     * These values equal the page positions because initLists adds the follow, hot and group lists
     * in this order. tabIndex is passed straight to viewPager.setCurrentItem.
     */
    public static final int TAB_FOLLOW = 0;
    public static final int TAB_HOT = 1;
    public static final int TAB_GROUP = 2;

    /**
     * Current tab. It defaults to TAB_FOLLOW (0), is set from the newInstance argument or saved
     * state, and changes on tab clicks and page swipes.
     */
    private int tabIndex;

    View followButton;
    View hotButton;
    View groupButton;

    ViewPager viewPager;

    PullLoadMoreRecyclerView followList;
    PullLoadMoreRecyclerView hotList;
    PullLoadMoreRecyclerView groupList;

    WorksPagerAdapter pagerAdapter;

    TextView noWorksTip;
    View loginTip;

    /**
     * Set in onAttach only when the context implements MainView, and cleared in onDetach. Its page
     * URL seeds the request parameters for both works loads.
     */
    private MainView host;

    /**
     * Current user id, read in onCreate and again in onUserChanged. An empty value means logged
     * out, which shows the login tip and sends group actions to login.
     */
    private String account;
    private String userId;

    /**
     * Stays null until the first successful group load. updateTabs uses null to decide that the
     * group page still needs loading.
     */
    private GroupListResponse groupsData;
    /**
     * Each loading flag is set before a request and cleared in both callbacks. While it is set,
     * another call to the same loader returns at once, which stops double loads when a tab click
     * and a page change both call updateTabs. The loaded flags are only read by onBack.
     */
    private boolean groupsLoading;
    private boolean groupsLoaded;
    /**
     * The busy flags block a second follow or like tap while one is in flight. They are cleared in
     * the success and failure callbacks.
     */
    private boolean groupActionBusy;
    private boolean hotLoading;
    private boolean followLoading;
    private boolean followLoaded;
    private boolean followActionBusy;

    /**
     * Backing lists handed to the adapters in initLists. onMessage mutates them in place and then
     * notifies the adapter, so they must never be reassigned.
     */
    private final ArrayList<SocialWorksMode> hotWorks = new ArrayList<>();
    private final ArrayList<SocialWorksMode> followWorks = new ArrayList<>();
;
    /**
     * The adapters are fragment fields, so their listeners and data links are set up again in each
     * onCreateView without creating new instances.
     */
    private SocialWorksAdapter hotAdapter = new SocialWorksAdapter();
    private SocialWorksAdapter followAdapter = new SocialWorksAdapter();
    private GroupAdapter groupsAdapter = new GroupAdapter(0);

    /**
     * Group data has no paging, so a refresh is just a full reload.
     */
    private void refreshGroupList() {
        loadGroupList();
    }

    /**
     * A cursor of 0 asks for the first page and makes onMessage replace the hot list instead of
     * appending to it.
     */
    private void refreshHotWorks() {
        loadHotWorks(0L);
    }

    /**
     * Called after any tab change and from onActivityCreated. It marks exactly one button selected
     * and triggers the first load only when that tab's data is missing. Tabs that already hold
     * data are not reloaded.
     */
    private void updateTabs() {
        if (TAB_FOLLOW == tabIndex) {
            followButton.setSelected(true);
            hotButton.setSelected(false);
            groupButton.setSelected(false);
            if (followWorks.isEmpty()) {
                refreshFollow();
            }
        } else if (TAB_GROUP == tabIndex) {
            followButton.setSelected(false);
            hotButton.setSelected(false);
            groupButton.setSelected(true);
            if (groupsData == null) {
                refreshGroupList();
            }
        } else {
            followButton.setSelected(false);
            hotButton.setSelected(true);
            groupButton.setSelected(false);
            if (hotWorks.isEmpty()) {
                refreshHotWorks();
            }
        }
        // The tips depend on the tab, so they are recomputed after every switch.
        updateEmptyViews();
    }

    /**
     * Only the follow tab shows tips. Logged out shows the login tip. Logged in shows "no content"
     * only once loading has ended and the list is empty. While a load runs, noWorksTip keeps
     * whatever state it had. The null check covers calls that arrive before bindViews has run.
     */
    private void updateEmptyViews() {
        if (loginTip == null) {
            return;
        }
        if (isFollowTab()) {
            if (TextUtils.isEmpty(account)) {
                loginTip.setVisibility(View.VISIBLE);
                noWorksTip.setVisibility(View.GONE);
            } else {
                loginTip.setVisibility(View.GONE);
                // Skipping this update while loading keeps the empty tip from flashing during a
                // refresh. MSG_FOLLOW_LOADED and MSG_FOLLOW_ERROR call this method again once the
                // flag is cleared.
                if (!followLoading) {
                    if (followWorks.isEmpty()) {
                        noWorksTip.setVisibility(View.VISIBLE);
                    } else {
                        noWorksTip.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            loginTip.setVisibility(View.GONE);
            noWorksTip.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the three list pages in code and hands them to the pager. Every list starts with
     * pull-to-refresh on and load-more off. onMessage turns load-more on only after a full page
     * arrives.
     */
    private void initLists() {
        followAdapter.setWorks(followWorks);
        hotAdapter.setWorks(hotWorks);
        // Add order fixes the page positions that TAB_FOLLOW, TAB_HOT and TAB_GROUP rely on.
        ArrayList<View> pages = new ArrayList<>();

        followList = new PullLoadMoreRecyclerView(getContext());
        // Each list gets a fixed id, which lets its view state be matched up again after
        // recreation.
        followList.setId(R.id.list_follow_works);
        followList.setLinearLayout();
        followList.setPullRefreshEnable(true);
        followList.setPushRefreshEnable(false);
        // Each list gets its own listener instance, but the listener dispatches on tabIndex, not
        // on the list that fired.
        followList.setOnPullLoadMoreListener(new RefreshLoadMoreListener());
        BaseActivity.disableChangeAnimations(followList.getRecyclerView());
        followList.setAdapter(followAdapter);
        pages.add(followList);

        hotList = new PullLoadMoreRecyclerView(getContext());
        hotList.setId(R.id.list_hot_works);
        hotList.setLinearLayout();
        hotList.setPullRefreshEnable(true);
        hotList.setPushRefreshEnable(false);
        hotList.setOnPullLoadMoreListener(new RefreshLoadMoreListener());
        BaseActivity.disableChangeAnimations(hotList.getRecyclerView());
        hotList.setAdapter(hotAdapter);
        pages.add(hotList);

        groupList = new PullLoadMoreRecyclerView(getContext());
        groupList.setId(R.id.list_groups);
        groupList.setLinearLayout();
        groupList.setPullRefreshEnable(true);
        groupList.setPushRefreshEnable(false);
        groupList.setOnPullLoadMoreListener(new RefreshLoadMoreListener());
        BaseActivity.disableChangeAnimations(groupList.getRecyclerView());
        groupList.setAdapter(groupsAdapter);
        pages.add(groupList);

        pagerAdapter = new WorksPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        // Keeps tabIndex in step with swipes. setCurrentItem in onTabClick also lands here when
        // the page actually changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabIndex = position;
                updateTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Views must already be bound, since this uses loginTip and viewPager.
        loginTip.setOnClickListener(this::onLoginTipClick);
        updateEmptyViews();
    }

    /**
     * Follows or unfollows a group. Checks run in order: busy, null group, logged out (opens
     * login), offline. Unfollowing needs confirmation in a dialog, while following is sent at
     * once. The toggle itself happens in SocialRequests.followGroup, which is given the group and
     * the callback.
     */
    private void toggleGroupFollow(final GroupBean group) {
        if (groupActionBusy) {
            return;
        }
        if (group == null) {
            showToast("数据错误!");
            return;
        }
        if (TextUtils.isEmpty(account)) {
            openLogin();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        // The callbacks only update flags and the GroupBean, then post a message. All adapter
        // refreshes and toasts happen in onMessage.
        final WeakHandler weakHandler = new WeakHandler(this);
        final SocialRequests.FollowCallback callback = new SocialRequests.FollowCallback() {
            @Override
            public void onSuccess(FollowInfo info) {
                groupActionBusy = false;
                // A follow status above 0 counts as followed. For example, 1 sets true and 0 sets
                // false. The count from the server replaces the local one.
                group.setFollowed(info.getFollowStatus() > 0);
                group.setFollowCount(info.getFollowCount());
                Message.obtain(weakHandler, MSG_GROUPS_CHANGED).sendToTarget();
            }

            @Override
            public void onFailure(int code, String message) {
                groupActionBusy = false;
                Message.obtain(weakHandler, MSG_GROUPS_ACTION_ERROR, message).sendToTarget();
            }

            @Override
            public void onStart() {
                // groupActionBusy is raised here and nowhere else in this method. The first guard
                // therefore only blocks taps made after the request reports that it has started.
                groupActionBusy = true;
            }
        };
        // Reads the group's current state, so the dialog appears only when the action would
        // unfollow.
        if (group.isFollowed()) {
            ConfirmDialog.ConfirmDialogListener dialogListener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    SocialRequests.followGroup(account, group, callback);
                }
            };
            new ConfirmDialog(getContext(), "取消关注?", dialogListener).show();
        } else {
            SocialRequests.followGroup(account, group, callback);
        }
    }

    /**
     * Likes or unlikes a work by sending the opposite of its current state. For example, a liked
     * work sends false. The user id is read fresh from Account rather than from the account field.
     * The like count and status returned by the server are written into the same SocialWorksMode
     * object the adapter shows.
     */
    private void toggleWorkFollow(final SocialWorksMode work) {
        if (work == null) {
            return;
        }
        if (followActionBusy) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        String currentAccount = Account.getCurrentUserId();
        if (TextUtils.isEmpty(currentAccount)) {
            openLogin();
            return;
        }
        // Set before the call, not only in onStart, so a second tap during the request's setup is
        // already blocked.
        followActionBusy = true;
        final WeakHandler weakHandler = new WeakHandler(this);
        SocialRequests.likeWork(currentAccount, work.getWorkNo(), !work.isLiked(), new SocialRequests.LikeCallback() {
            @Override
            public void onStart() {
                followActionBusy = true;
                weakHandler.sendEmptyMessage(MSG_FOLLOW_START);
            }

            @Override
            public void onSuccess(CommentLikeState state) {
                followActionBusy = false;
                // The work is changed here, and MSG_FOLLOW_DONE only redraws its row by work
                // number.
                work.setLikeStatus(state.getLikeStatus());
                work.setLikeCount(state.getLikeCount());
                Message.obtain(weakHandler, MSG_FOLLOW_DONE, work).sendToTarget();
            }

            @Override
            public void onFailure(int code, String message) {
                followActionBusy = false;
                Message.obtain(weakHandler, MSG_FOLLOW_FAILED, message).sendToTarget();
            }
        });
    }

    /**
     * Loads followed-account works. lastId 0 is the first page and replaces the list. A larger
     * lastId is the sort key of the last shown item and appends. Offline, it only stops the list's
     * refresh indicator and leaves the loading flag untouched.
     */
    private void loadFollowWorks(final long lastId) {
        if (followLoading) {
            return;
        }
        if (BApp.isNetworkAvailable()) {
            followLoading = true;
            // The spinner is shown only for a first-page load that did not start from the user's
            // own pull, which already shows one.
            if (0L == lastId && null != followList && !followList.isRefresh()) {
                followList.setRefreshing(true);
            }
        } else {
            followList.setPullLoadMoreCompleted();
            return;
        }

        final WeakHandler weakHandler = new WeakHandler(this);
        SocialApi socialApi = new Retrofit.Builder().baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build().create(SocialApi.class);
        // "key" is the paging cursor and "count" the page size. The other parameters come from
        // DataHelper for the host's page URL.
        Map<String, Object> params = DataHelper.createParams(host.getPageUrl());
        params.put("key", lastId);
        params.put("count", PAGE_SIZE);
        Call<ResultList<SocialWorksMode>> call = socialApi.getFollowingWorks(params);
        call.enqueue(new Callback<ResultList<SocialWorksMode>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<SocialWorksMode>> arg0, @NonNull Throwable arg1) {
                followLoading = false;
                arg1.printStackTrace();
                weakHandler.sendEmptyMessage(MSG_FOLLOW_ERROR);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<SocialWorksMode>> arg0, @NonNull Response<ResultList<SocialWorksMode>> arg1) {
                // The flag is cleared before parsing, so a malformed body still frees the loader
                // for the next attempt.
                followLoading = false;
                try {
                    ResultList<SocialWorksMode> result = arg1.body();
                    if (null != result && result.isSuccess() && result.list != null) {
                        // A cursor of 0 yields MSG_FOLLOW_LOADED and any positive cursor yields
                        // MSG_FOLLOW_MORE. That choice decides between replacing and appending.
                        Message.obtain(weakHandler, lastId > 0L ? MSG_FOLLOW_MORE : MSG_FOLLOW_LOADED, result.list).sendToTarget();
                    } else {
                        // The server's description becomes the toast text. A null description
                        // falls back to the default text in onMessage.
                        String errorMsg = result != null ? result.getResultdesc() : null;
                        Message.obtain(weakHandler, MSG_FOLLOW_ERROR, errorMsg).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    weakHandler.sendEmptyMessage(MSG_FOLLOW_ERROR);
                }
            }
        });
    }

    /**
     * Loads the user's full group data in one request, with no cursor. Apart from that it has the
     * same guard, spinner and message flow as the works loaders.
     */
    private void loadGroupList() {
        if (groupsLoading) {
            return;
        }
        if (BApp.isNetworkAvailable()) {
            groupsLoading = true;
            if (null != groupList && !groupList.isRefresh()) {
                groupList.setRefreshing(true);
            }
        } else {
            groupList.setPullLoadMoreCompleted();
            return;
        }

        // The group request carries only account parameters, not the page URL or paging keys.
        Map<String, Object> params = DataHelper.createAccountParams();

        final WeakHandler weakHandler = new WeakHandler(this);
        SocialApi socialApi = new Retrofit.Builder().baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build().create(SocialApi.class);
        Call<ResultData<GroupListResponse>> call = socialApi.getUserCircles(params);
        call.enqueue(new Callback<ResultData<GroupListResponse>>() {
            @Override
            public void onFailure(@NonNull Call<ResultData<GroupListResponse>> arg0, @NonNull Throwable arg1) {
                groupsLoading = false;
                arg1.printStackTrace();
                weakHandler.sendEmptyMessage(MSG_GROUPS_ERROR);
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<GroupListResponse>> arg0, @NonNull Response<ResultData<GroupListResponse>> arg1) {
                groupsLoading = false;
                try {
                    ResultData<GroupListResponse> result = arg1.body();
                    if (null != result && result.isSuccess() && result.data != null) {
                        Message.obtain(weakHandler, MSG_GROUPS_LOADED, result.data).sendToTarget();
                    } else {
                        String errorMsg = result != null ? result.getResultdesc() : null;
                        weakHandler.sendMessage(weakHandler.obtainMessage(MSG_GROUPS_ERROR, errorMsg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    weakHandler.sendEmptyMessage(MSG_GROUPS_ERROR);
                }
            }
        });
    }

    /**
     * Loads hot works with the same cursor rules as loadFollowWorks. A 0 replaces the list and a
     * positive sort key appends the next page of up to 20.
     */
    private void loadHotWorks(final long lastId) {
        if (hotLoading) {
            return;
        }
        if (BApp.isNetworkAvailable()) {
            hotLoading = true;
            if (0L == lastId && null != hotList && !hotList.isRefresh()) {
                hotList.setRefreshing(true);
            }
        } else {
            hotList.setPullLoadMoreCompleted();
            return;
        }

        Map<String, Object> params = DataHelper.createParams(host.getPageUrl());
        params.put("key", lastId);
        params.put("count", PAGE_SIZE);

        final WeakHandler weakHandler = new WeakHandler(this);
        SocialApi socialApi = new Retrofit.Builder().baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build().create(SocialApi.class);
        Call<ResultList<SocialWorksMode>> call = socialApi.getHotWorks(params);
        call.enqueue(new Callback<ResultList<SocialWorksMode>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<SocialWorksMode>> arg0, @NonNull Throwable arg1) {
                hotLoading = false;
                arg1.printStackTrace();
                weakHandler.sendEmptyMessage(MSG_HOT_ERROR);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<SocialWorksMode>> arg0, @NonNull Response<ResultList<SocialWorksMode>> arg1) {
                hotLoading = false;
                try {
                    ResultList<SocialWorksMode> result = arg1.body();
                    if (null != result && result.isSuccess() && result.list != null) {
                        // lastId is captured when the request starts, so the reply is routed by
                        // the cursor it was sent with, not by the list's current state.
                        if (lastId > 0) {
                            Message.obtain(weakHandler, MSG_HOT_MORE, result.list).sendToTarget();
                        } else {
                            Message.obtain(weakHandler, MSG_HOT_LOADED, result.list).sendToTarget();
                        }
                    } else {
                        String errorMsg = result != null ? result.getResultdesc() : null;
                        weakHandler.sendMessage(weakHandler.obtainMessage(MSG_HOT_ERROR, errorMsg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    weakHandler.sendEmptyMessage(MSG_HOT_ERROR);
                }
            }
        });
    }

    private void openGroups() {
        GroupsActivity.launch(getActivity());
    }

    /**
     * A null group, for example from a work with no group, is ignored instead of opening an empty
     * page.
     */
    private void openGroup(GroupBean bean) {
        if (bean == null) {
            return;
        }
        GroupActivity.start(getActivity(), bean.getGroupId(), null);
    }

    private void openUserSearch() {
        UsersActivity.start(getActivity(), 4, 0);
    }
    private void openWorkDetail(SocialWorksMode item) {
        if (item == null) {
            return;
        }
        WorksDetailActivity.start(getActivity(), item);
    }

    /**
     * Looks up the tab buttons, pager and tips. The search icon shares onTabClick, which tells the
     * clicks apart by view id. Must run before setupListeners and initLists, which use these
     * views.
     */
    private void bindViews(@NonNull View rootView) {
        followButton = rootView.findViewById(R.id.btn_social_follow);
        hotButton = rootView.findViewById(R.id.btn_social_hot);
        groupButton = rootView.findViewById(R.id.btn_social_group);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        noWorksTip = (TextView) rootView.findViewById(R.id.txt_no_works_tip);
        loginTip = rootView.findViewById(R.id.txt_login_tip);

        followButton.setOnClickListener(this::onTabClick);
        hotButton.setOnClickListener(this::onTabClick);
        groupButton.setOnClickListener(this::onTabClick);
        rootView.findViewById(R.id.img_search).setOnClickListener(this::onTabClick);
    }

    /**
     * A null bundle leaves tabIndex unchanged, which is TAB_FOLLOW for a new fragment. onCreate
     * passes saved state if present and otherwise the newInstance arguments.
     */
    private void readArguments(@Nullable Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            return;
        }

        tabIndex = savedInstanceState.getInt(KEY_ARG_INDEX);
    }

    /**
     * One works listener is shared by the hot and follow adapters, so both pages behave the same
     * on like, group, work and author taps.
     */
    private void setupListeners() {
        noWorksTip.setText("暂无内容");

        SocialWorksAdapter.SocialWorksListener listener = new SocialWorksAdapter.SocialWorksListener() {
            @Override
            public void onLikeClick(SocialWorksMode item) {
                toggleWorkFollow(item);
            }

            @Override
            public void onGroupClick(SocialWorksMode item) {
                if (item == null) {
                    return;
                }
                openGroup(item.getGroup());
            }

            @Override
            public void onWorkClick(SocialWorksMode item) {
                openWorkDetail(item);
            }

            @Override
            public void onAuthorClick(SocialWorksMode item) {
                // Author pages open only when FeatureGate is enabled and the work carries a
                // non-empty author value. A value equal to the current openid, the user's own
                // works, is ignored.
                if (!FeatureGate.isEnabled() || item == null || TextUtils.isEmpty(item.getAuthorExtra())) {
                    return;
                }
                if (item.getAuthorExtra().equals(Account.getCurrentOpenid())){
                    return;
                }
                UserActivity.startWithUid(getActivity(), item.getAuthorExtra(), 0, 0);
            }

        };
        hotAdapter.setListener(listener);
        followAdapter.setListener(listener);

        // Group rows can toggle follow or open the group. The header opens the full groups screen.
        groupsAdapter.setListener(new GroupAdapter.GroupActionListener() {
            @Override
            public void onFollowClick(GroupBean item) {
                // Null items are dropped here, before toggleGroupFollow would show its "data
                // error" toast.
                if (item == null) {
                    return;
                }
                toggleGroupFollow(item);
            }

            @Override
            public void onItemClick(GroupBean item) {
                openGroup(item);
            }

            @Override
            public void onHeaderClick() {
                openGroups();
            }
        });
    }

    private boolean isFollowTab() {
        return TAB_FOLLOW == tabIndex;
    }

    private boolean isGroupTab() {
        return TAB_GROUP == tabIndex;
    }

    private boolean isHotTab() {
        return TAB_HOT == tabIndex;
    }

    private void onLoginTipClick(View view) {
        openLogin();
    }

    /**
     * Uses the last item's sort key as the cursor. For example, if the last work has sort key
     * 1050, the next request sends key=1050. An empty list falls back to a first-page load.
     */
    private void loadMoreFollow() {
        if (followWorks.isEmpty()) {
            refreshFollow();
        } else {
            loadFollowWorks(followWorks.get(followWorks.size() - 1).getSortKey());
        }
    }

    /**
     * Same cursor rule for the hot list. An empty list reloads from the start instead of paging.
     */
    private void loadMoreHot() {
        if (hotWorks.isEmpty()) {
            refreshHotWorks();
        } else {
            loadHotWorks(hotWorks.get(hotWorks.size() - 1).getSortKey());
        }
    }

    /**
     * The index is stored under KEY_ARG_INDEX. onCreate reads it back through readArguments when
     * there is no saved state.
     */
    public static SocialFragment newInstance(int index) {
        SocialFragment fragment = new SocialFragment();
        Bundle b = new Bundle(1);
        b.putInt(KEY_ARG_INDEX, index);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Taps that isFastClick rejects are dropped. A tab tap sets tabIndex before moving the pager,
     * so if onPageSelected fires it sees the same index. Any second updateTabs call is stopped
     * from double loading by the loading flags.
     */
    private void onTabClick(View view) {
        if (isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btn_social_follow) {
            tabIndex = TAB_FOLLOW;
            viewPager.setCurrentItem(tabIndex);
            updateTabs();
        } else if (id == R.id.btn_social_hot) {
            tabIndex = TAB_HOT;
            viewPager.setCurrentItem(tabIndex);
            updateTabs();
        } else if (id == R.id.btn_social_group) {
            tabIndex = TAB_GROUP;
            viewPager.setCurrentItem(tabIndex);
            updateTabs();
        } else if (id == R.id.img_search) {
            openUserSearch();
        }
    }

    private void refreshFollow() {
        loadFollowWorks(0);
    }

    /**
     * 有网络状态的基础上，按钮的刷新功能
     */
    @Override
    public void onRetry() {
        if (!BApp.isNetworkAvailable()) {
            return;
        }
        if (isHotTab()) {
            refreshHotWorks();
        } else if (isFollowTab()) {
            refreshFollow();
        } else if (isGroupTab()) {
            refreshGroupList();
        }
    }

    /**
     * Messages that arrive after the fragment is detached or its activity is finishing are dropped
     * before any view is touched. Data lists are updated even for tabs not showing, but list
     * widgets and toasts are only touched for the current tab.
     */
    @Override
    public void onMessage(Message msg) {
        if (null == msg || isDetached() || null == getActivity() || getActivity().isFinishing()) {
            return;
        }

        switch (msg.what) {
            case MSG_HOT_LOADED: {
                // Replaces the hot list. For example, a first page of 20 turns load-more on, while
                // 12 items or a null list turn it off.
                List<SocialWorksMode> list = (List<SocialWorksMode>) msg.obj;
                if (isHotTab()) {
                    hotList.setPullLoadMoreCompleted();
                    if (null != list) {
                        if (list.size() < PAGE_SIZE) {
                            hotList.setPushRefreshEnable(false);
                        } else {
                            hotList.setPushRefreshEnable(true);
                        }
                    } else {
                        hotList.setPushRefreshEnable(false);
                    }
                }
                hotWorks.clear();
                if (null != list) {
                    hotWorks.addAll(list);
                }
                hotAdapter.notifyDataSetChanged();
                break;
            }
            case MSG_HOT_MORE: {
                List<SocialWorksMode> list = (List<SocialWorksMode>) msg.obj;
                // Taken before appending, so the insert notice starts at the old end. For example,
                // 20 existing plus 20 new inserts positions 20 to 39.
                final int preItemCount = hotWorks.size();
                if (isHotTab()) {
                    hotList.setPullLoadMoreCompleted();
                    // On the hot tab an empty page ends paging and appends nothing. Off-tab, an
                    // empty list still goes through and inserts zero rows.
                    if (null == list || list.isEmpty()) {
                        hotList.setPushRefreshEnable(false);
                        break;
                    }
                    if (list.size() < PAGE_SIZE) {
                        hotList.setPushRefreshEnable(false);
                    } else {
                        hotList.setPushRefreshEnable(true);
                    }
                }
                if (null != list) {
                    hotWorks.addAll(list);
                    hotAdapter.notifyItemRangeInserted(preItemCount, list.size());
                }
                break;
            }
            case MSG_HOT_ERROR: {
                if (isHotTab()) {
                    hotList.setPullLoadMoreCompleted();
                    final Object obj = msg.obj;
                    // Shows the server's message if one was posted, otherwise the default text.
                    showToast(null == obj ? "出错了" : obj.toString());
                }
                break;
            }
            case MSG_FOLLOW_LOADED: {
                // Marks that a follow reply has arrived at least once. onBack uses this to skip
                // reloading.
                followLoaded = true;
                List<SocialWorksMode> list = (List<SocialWorksMode>) msg.obj;
                if (isFollowTab()) {
                    followList.setPullLoadMoreCompleted();
                    if (null != list) {
                        if (list.size() < PAGE_SIZE) {
                            followList.setPushRefreshEnable(false);
                        } else {
                            followList.setPushRefreshEnable(true);
                        }
                    } else {
                        followList.setPushRefreshEnable(false);
                    }
                }
                followWorks.clear();
                if (null != list) {
                    followWorks.addAll(list);
                }
                followAdapter.notifyDataSetChanged();
                // Loading has ended by now, so the empty tip can reflect the new list.
                updateEmptyViews();
                break;
            }
            case MSG_FOLLOW_MORE: {
                List<SocialWorksMode> list = (List<SocialWorksMode>) msg.obj;
                // Same append and paging rule as MSG_HOT_MORE, applied to the follow list.
                final int preItemCount = followWorks.size();
                if (isFollowTab()) {
                    followList.setPullLoadMoreCompleted();
                    if (null == list || list.isEmpty()) {
                        followList.setPushRefreshEnable(false);
                        break;
                    }
                    if (list.size() < PAGE_SIZE) {
                        followList.setPushRefreshEnable(false);
                    } else {
                        followList.setPushRefreshEnable(true);
                    }
                }
                if (null != list) {
                    followWorks.addAll(list);
                    followAdapter.notifyItemRangeInserted(preItemCount, list.size());
                }
                break;
            }
            case MSG_FOLLOW_ERROR: {
                if (isFollowTab()) {
                    followList.setPullLoadMoreCompleted();
                    final Object obj = msg.obj;
                    showToast(null == obj ? "出错了" : obj.toString());
                }

                // Runs even when the follow tab is hidden, so the tips are right if it becomes
                // visible.
                updateEmptyViews();
                break;
            }
            case MSG_FOLLOW_DONE: {
                // The work was already updated in the like callback. Only the row on the current
                // works tab is redrawn, matched by work number. A work with no number exits the
                // method.
                SocialWorksMode work = (SocialWorksMode) msg.obj;
                if (null == work || TextUtils.isEmpty(work.getWorkNo())) {
                    return;
                }
                if (isFollowTab()) {
                    followAdapter.notifyWorkChangedById(work.getWorkNo());
                } else if (isHotTab()) {
                    hotAdapter.notifyWorkChangedById(work.getWorkNo());
                }
                break;
            }
            case MSG_FOLLOW_FAILED: {
                final Object obj = msg.obj;
                showToast(null == obj ? "出错了" : obj.toString());
                break;
            }
            // Groups arrive as a single response, so load-more stays off. A null payload keeps the
            // previous groupsData and adapter contents.
            case MSG_GROUPS_LOADED: {
                groupsLoaded = true;
                GroupListResponse list = (GroupListResponse) msg.obj;
                if (isGroupTab()) {
                    groupList.setPullLoadMoreCompleted();
                    groupList.setPushRefreshEnable(false);
                }
                if (null != list) {
                    groupsData = list;
                    groupsAdapter.setGroupData(list);
                    groupsAdapter.notifyDataSetChanged();
                }
                break;
            }
            case MSG_GROUPS_CHANGED: {
                // The GroupBean was changed in the follow callback, so a full redraw shows the new
                // state and count.
                groupsAdapter.notifyDataSetChanged();
                break;
            }
            case MSG_GROUPS_ERROR: {
                if (isGroupTab()) {
                    groupList.setPullLoadMoreCompleted();
                    final Object obj = msg.obj;
                    showToast(null == obj ? "出错了" : obj.toString());
                }
                break;
            }
            case MSG_GROUPS_ACTION_ERROR: {
                final Object obj = msg.obj;
                showToast(null == obj ? "出错了" : obj.toString());
                break;
            }
        }
    }

    /**
     * Inside MainActivity, sets the activity's fake bar height to 0 for this page.
     */
    @Override
    public void initImmersion() {
        super.initImmersion();
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setFakeBarHeight(0);
        }
    }

    /**
     * By now the views exist and tabIndex is restored. Moving the pager first and then calling
     * updateTabs shows the right page and starts its first load.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewPager.getCurrentItem() != tabIndex) {
            viewPager.setCurrentItem(tabIndex);
        }
        updateTabs();
    }

    /**
     * host stays null for contexts that do not implement MainView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainView) {
            host = (MainView) context;
        } else {
            host = null;
        }
    }

    /**
     * Reads the tab from saved state or from the newInstance arguments. It also takes the current
     * user id and openid once, and onUserChanged updates account later.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments(savedInstanceState == null ? getArguments() : savedInstanceState);

        account = Account.getCurrentUserId();
        userId = Account.getCurrentOpenid();
    }

    /**
     * Saved lists are copied into the existing backing lists before the views are built, so the
     * adapters show them and updateTabs does not reload tabs that already have data. bindViews
     * must come first because setupListeners sets noWorksTip's text and initLists uses viewPager
     * and loginTip.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<SocialWorksMode> hotSavedWorks = savedInstanceState.getParcelableArrayList(KEY_HOT_WORKS);
            ArrayList<SocialWorksMode> followSavedWorks = savedInstanceState.getParcelableArrayList(KEY_FOLLOW_WORKS);
            if (hotSavedWorks != null) {
                hotWorks.clear();
                hotWorks.addAll(hotSavedWorks);
            }
            if (followSavedWorks != null) {
                followWorks.clear();
                followWorks.addAll(followSavedWorks);
            }
            // The tab is read again here even though onCreate already took it from the same
            // bundle.
            tabIndex = savedInstanceState.getInt(KEY_ARG_INDEX);
        }

        final View view = inflater.inflate(R.layout.fragment_tab_social, container, false);
        bindViews(view);
        setupListeners();
        initLists();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * A group event reloads the group list only while the group tab is shown. Other tabs ignore
     * it, and groupsData keeps its last value.
     */
    @Subscribe
    public void onGroupEvent(GroupBean group) {
        if (!isGroupTab()) {
            return;
        }
        loadGroupList();
    }

    @Override
    public void onPause() {
        AppConstants2.logInfo(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConstants2.logInfo(TAG, "onResume");
    }

    /**
     * The index and both work lists are stored so that onCreate and onCreateView can restore the
     * same tab and content. The group data is not stored and is fetched again.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(KEY_ARG_INDEX, tabIndex);
        outState.putParcelableArrayList(KEY_HOT_WORKS, hotWorks);
        outState.putParcelableArrayList(KEY_FOLLOW_WORKS, followWorks);
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User e) {
        // Refreshed before updateEmptyViews so the login tip matches the new login state.
        account = Account.getCurrentUserId();
        updateEmptyViews();
        // After a login change the group tab reloads. The follow tab clears or reloads, or is
        // cleared for a later load when another tab is shown, and the hot tab is left as it is.
        if (!isFollowTab()) {
            followWorks.clear();
            followAdapter.notifyDataSetChanged();
        }
        if (isGroupTab()) {
            loadGroupList();
        } else if (isFollowTab()) {
            // clear if log out or reload if log in
            if (TextUtils.isEmpty(account)) {
                followWorks.clear();
                followAdapter.notifyDataSetChanged();
            } else {
                loadFollowWorks(0L);
            }
        }
    }

    /**
     * Always true. onBack then only reloads the current tab if its data has not yet arrived, and
     * does nothing offline.
     */
    @Override
    public boolean isInterceptBackPressed() {
        return true;
    }

    @Override
    public void onBack() {
        if (!BApp.isNetworkAvailable()) {
            return;
        }
        // The follow and group tabs check their loaded flags, while the hot tab checks whether its
        // list is empty.
        if (isFollowTab() && !followLoaded) {
            refreshFollow();
        } else if (isHotTab() && hotWorks.isEmpty()) {
            refreshHotWorks();
        } else if (isGroupTab() && !groupsLoaded) {
            refreshGroupList();
        }
    }

    /**
     * Serves a fixed list of page views. instantiateItem adds the view at a position and returns
     * that view as the page key. destroyItem removes it, and isViewFromObject compares by
     * identity.
     */
    public static class WorksPagerAdapter extends PagerAdapter {
        List<View> pages;

        public WorksPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Shared by all three lists, but it picks the action from tabIndex, not from the list that
     * fired. The group page never pages, so onLoadMore ignores it.
     */
    private class RefreshLoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onLoadMore() {
            // Load-more asks for the next page after the last shown item's sort key, through
            // loadMoreHot or loadMoreFollow.
            if (isHotTab()) {
                loadMoreHot();
            } else if (isFollowTab()) {
                loadMoreFollow();
            }
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh always restarts from the first page of the current tab.
            if (isHotTab()) {
                refreshHotWorks();
            } else if (isFollowTab()) {
                refreshFollow();
            } else if (isGroupTab()) {
                refreshGroupList();
            }
        }
    }

}
