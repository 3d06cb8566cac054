/*
 * Lists the signed-in user's favorited works in a pull-to-refresh, load-more RecyclerView, and
 * lets the user like or unlike a work or open the work, its group or its author. loadWorks fetches
 * pages by sort key: 0 for the first page, otherwise the last loaded item's key. Network callbacks
 * post message codes through a WeakHandler, and onMessage applies them to works, the adapter and
 * the refresh layout. The loading flag serialises page requests and favoriteInProgress serialises
 * like requests. A "FavoriteWorks" event reloads the list at once when the page is visible,
 * otherwise at the next onResume.
 */
package com.pririto.custom.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.define.User;
import com.pririto.custom.feed.CommentLikeState;
import com.pririto.custom.main.SocialWorksAdapter;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.social.GroupActivity;
import com.pririto.custom.social.SocialRequests;
import com.pririto.custom.social.SocialWorksMode;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.social.WorksDetailActivity;
import com.pririto.liuying.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserFavoriteActivity extends BaseActivity {
    private static final String TAG = "UserFavoriteActivity";

    private static final int REQUEST_A = 11;
    private static final int REQUEST_B = 12;

    private static final int MSG_LOAD_FIRST_OK = 41;
    private static final int MSG_LOAD_MORE_OK = 42;
    private static final int MSG_LOAD_FAILED = 43;

    private static final int MSG_ALT_A = 51;
    private static final int MSG_ALT_B = 52;

    /**
     * A page that returns fewer items than this is treated as the last one.
     */
    private static final int PAGE_SIZE = 20;

    private static final int MSG_FAVORITE_START = 71;
    private static final int MSG_FAVORITE_OK = 72;
    private static final int MSG_FAVORITE_FAILED = 73;

    /**
     * Set when a page request starts and cleared only in onMessage on success or failure, so a
     * refresh and a load-more never overlap.
     */
    private boolean loading;

    /**
     * Set when a reload event arrives while the page is hidden; onResume consumes it.
     */
    private boolean pendingRefresh;
    private boolean favoriteInProgress;

    TextView titleView;
    RecyclerView listView;
    SmartRefreshLayout refreshLayout;

    /**
     * Works in display order; the last item's sort key drives the next page request.
     */
    private final List<SocialWorksMode> works = new ArrayList<>();
    private final SocialWorksAdapter adapter = new SocialWorksAdapter(true);
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Requests are dropped while one is already in flight, shown as a toast with no network, or
     * sent to login when there is no user. The server is asked for the opposite of item.isLiked().
     * On success the item is updated in place from the returned state and the row is refreshed by
     * work number; on failure the message is toasted. onStart raises a transparent cover that both
     * outcomes remove.
     */
    private void toggleFavorite(final SocialWorksMode item) {
        if (null == item) {
            return;
        }

        if (favoriteInProgress) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        String userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            goToLogin();
            return;
        }

        // Set before the request, so a second tap is ignored until onSuccess or onFailure clears
        // it.
        favoriteInProgress = true;
        final WeakHandler weakHandler = new WeakHandler(this);
        SocialRequests.likeWork(userId, item.getWorkNo(), !item.isLiked(), new SocialRequests.LikeCallback() {
            @Override
            public void onStart() {
                favoriteInProgress = true;
                weakHandler.sendEmptyMessage(MSG_FAVORITE_START);
            }

            @Override
            public void onSuccess(CommentLikeState likeState) {
                favoriteInProgress = false;
                item.setLikeStatus(likeState.getLikeStatus());
                item.setLikeCount(likeState.getLikeCount());
                Message.obtain(weakHandler, MSG_FAVORITE_OK, item).sendToTarget();
            }

            @Override
            public void onFailure(int code, String message) {
                favoriteInProgress = false;
                Message.obtain(weakHandler, MSG_FAVORITE_FAILED, message).sendToTarget();
            }
        });
    }

    /**
     * Skips while another page is loading and finishes the activity when no user is signed in.
     * With no network it only stops both refresh animations. None of these early returns sets
     * loading, so a later attempt is not blocked.
     */
    private void loadWorks(long sortKey) {
        if (loading) {
            return;
        }

        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            showShortToast("请登录!");
            finish();
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
            return;
        }

        loading = true;

        // key 0 asks for the first page, otherwise the page after that key
        Map<String, Object> map =  DataHelper.createAccountParams();
        map.put("cattype", "work");
        map.put("key", sortKey);
        map.put("count", PAGE_SIZE);

        // A new Retrofit instance is built for each call, reusing OkHttpUtil's default client and
        // Gson conversion.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        retrofit.create(MainApiService.class).getStowedSocialWorks(map).enqueue(new retrofit2.Callback<ResultList<SocialWorksMode>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<SocialWorksMode>> call, @NonNull Throwable t) {
                AppLog.errorWithThrowable(TAG, t);
                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<SocialWorksMode>> call, @NonNull Response<ResultList<SocialWorksMode>> response) {
                try {
                    ResultList<SocialWorksMode> data = response.body();
                    // Success needs a body, a success flag and a non-null list. Any key above 0 is
                    // reported as a load-more page, and any other key as a first page that
                    // replaces the list. Otherwise the server's result description, or null, goes
                    // out with the failure message.
                    if (data != null && data.isSuccess() && data.list != null) {
                        if (sortKey > 0) {
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE_OK, data.list));
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_LOAD_FIRST_OK, data.list));
                        }
                        return;
                    }
                    String msg = data != null ? data.getResultdesc() : null;
                    handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, msg));
                } catch (Exception e) {
                    AppLog.errorWithThrowable(TAG, e);
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        });
    }

    private void openGroupPage(SocialWorksMode item) {
        if (item != null && item.getGroup() != null) {
            GroupActivity.start(this, item.getGroup().getGroupId(), null);
        }
    }

    private void openUserPage(SocialWorksMode item) {
        if (item != null && item.getAuthor() != null) {
            UserActivity.start(this, item.getAuthor());
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_titlebar_title);
        listView = findViewById(R.id.data_list_layout);
        refreshLayout = findViewById(R.id.refreshLayout);
        findViewById(R.id.btn_titlebar_back).setOnClickListener(this::onViewClicked);
    }

    private void readArguments(Bundle bundle) {
    }

    /**
     * Pull-down calls reloadFirstPage and pull-up calls loadNextPage, with items spaced by the
     * space_9 dimension. Adapter clicks are routed as follows: likes go to toggleFavorite, work
     * taps open the detail page by work number, and group and author taps open their pages.
     */
    private void setupList() {
        titleView.setText("我的收藏");
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadNextPage();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reloadFirstPage();
            }
        });

        int margin = getResources().getDimensionPixelSize(R.dimen.space_9);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0,false).setEdgeSpace(0).setItemSpace(margin);
        listView.addItemDecoration(spaceItemDecoration);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        adapter.setListener(new SocialWorksAdapter.SocialWorksListener() {
            @Override
            public void onLikeClick(SocialWorksMode item) {
                toggleFavorite(item);
            }

            @Override
            public void onGroupClick(SocialWorksMode item) {
                openGroupPage(item);
            }

            @Override
            public void onWorkClick(SocialWorksMode item) {
                if (null == item) {
                    return;
                }

                WorksDetailActivity.start(UserFavoriteActivity.this, item.getWorkNo());
            }

            @Override
            public void onAuthorClick(SocialWorksMode item) {
                openUserPage(item);
            }
        });
    }

    /**
     * Starts the refresh layout's automatic refresh, which runs the onRefresh listener and so
     * reloads the first page.
     */
    private void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * With no items yet this falls back to a first-page load; otherwise it continues after the
     * last item's sort key.
     */
    private void loadNextPage() {
        if (works.isEmpty()) {
            reloadFirstPage();
            return;
        }
        loadWorks(works.get(works.size() - 1).getSortKey());
    }

    private void exitPage() {
        finishToMainIfRoot();
        finish();
    }

    private void reloadFirstPage() {
        loadWorks(0);
    }

    /**
     * A null context is ignored.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserFavoriteActivity.class);
        context.startActivity(intent);
    }

    /**
     * Taps flagged by isRapidRepeat are ignored, and only the back button is handled.
     */
    private void onViewClicked(View v) {
        if (isRapidRepeat()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_titlebar_back) {
            exitPage();
        }
    }


    @Override
    public void onMessage(Message msg) {
        // Messages that arrive once the activity is finishing are dropped.
        if (msg == null || isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_FAVORITE_START:
                showTransparentCover();
                break;

            case MSG_FAVORITE_FAILED:
                removeCoverOnUi();
                showShortToast(msg.obj != null ? msg.obj.toString() : "出错了");
                break;

            case MSG_FAVORITE_OK: {
                removeCoverOnUi();
                SocialWorksMode item = (SocialWorksMode) msg.obj;
                if (item != null && !TextUtils.isEmpty(item.getWorkNo())) {
                    adapter.notifyWorkChangedById(item.getWorkNo());
                }
            }
            break;

            // A null list counts as empty and ends the refresh normally. A list shorter than
            // PAGE_SIZE, say 7 of 20, disables further load-more. The list is then replaced and
            // the adapter's empty tip enabled before a full redraw.
            case MSG_LOAD_FIRST_OK: {
                loading = false;
                List<SocialWorksMode> data = (List<SocialWorksMode>) msg.obj;
                if (refreshLayout != null) {
                    if (data != null) {
                        if (data.size() < PAGE_SIZE) {
                            refreshLayout.finishRefreshWithNoMoreData();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                    } else {
                        refreshLayout.finishRefresh();
                    }
                }
                works.clear();
                if (data != null) {
                    works.addAll(data);
                }
                adapter.setWorks(works);
                adapter.setEmptyTipVisible(true);
                adapter.notifyDataSetChanged();
            }
            break;

            // A null or empty page means no more data. For example, 20 existing items plus 7 new
            // ones insert positions 20 to 26 and mark the end, since 7 < 20. The adapter is only
            // told about the inserted range; setWorks is not called again.
            case MSG_LOAD_MORE_OK: {
                loading = false;
                List<SocialWorksMode> data = (List<SocialWorksMode>) msg.obj;
                int oldSize = works.size();
                if (data == null || data.isEmpty()) {
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    if (refreshLayout != null) {
                        if (data.size() < PAGE_SIZE) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                    works.addAll(data);
                    adapter.notifyItemRangeInserted(oldSize, data.size());
                }
            }
            break;

            // Ends whichever animation the layout is showing, then toasts the server message or a
            // generic one.
            case MSG_LOAD_FAILED:
                loading = false;
                if (refreshLayout != null) {
                    RefreshState state = refreshLayout.getState();
                    if (RefreshState.Refreshing == state) {
                        refreshLayout.finishRefresh();
                    } else if (RefreshState.Loading == state) {
                        refreshLayout.finishLoadMore();
                    }
                }
                showShortToast(msg.obj != null ? msg.obj.toString() : "出错了");
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
    }

    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        final String action = event.getAction();
        if ("FavoriteWorks".equals(action)) {
            if (visible) {
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                } else {
                    reloadFirstPage();
                }
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state, when present, is read instead of the intent extras.
        readArguments(savedInstanceState==null?getIntent().getExtras(): savedInstanceState);

        // Users who are not signed in get a toast and leave before the layout is set, so views and
        // the list are never set up.
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            showShortToast("请登录!");
            exitPage();
            return;
        }

        setContentView(R.layout.activity_user_favorite);

        bindViews();
        setupList();

        // The first load starts 100 ms later through finishRefresh's auto refresh.
        handler.postDelayed(this::finishRefresh, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean back = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (back) {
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
        // Runs a reload deferred by an event that arrived while the page was hidden, clearing the
        // flag first so the reload happens once.
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            } else {
                reloadFirstPage();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
