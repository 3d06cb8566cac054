/*
 * Shows the user's stowed e-cards in a list with pull-to-refresh and load-more. From the list the
 * user can open a card, open its chat link, call it, or send their own card when the phone number
 * is hidden. Network callbacks never touch views: they set flags and post messages to a
 * WeakHandler, and onMessage then updates the folders list, the adapter and the list view. Loading
 * is paged by sort key: key 0 replaces the list, and a positive key appends the next page of up to
 * 20 items. The loading and sending flags allow at most one list request and one send request at a
 * time.
 */
package com.pririto.custom.ecard;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.server.EcardApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 名片夹列表
 */
public class FolderECardFragment extends BaseFragment {
    private static final String TAG = "com.pririto.custom.ecard.d";

    /**
     * Sent as count; a page shorter than this means no more pages, which turns off load-more.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Message codes posted to the handler and dispatched in onMessage.
     */
    private static final int MSG_LOADING = 1;
    private static final int MSG_LOAD_DONE = 2;
    private static final int MSG_REFRESH_LIST = 11;
    private static final int MSG_APPEND_LIST = 12;
    private static final int MSG_LOAD_FAILED = 13;
    private static final int MSG_SEND_OK = 21;
    private static final int MSG_SEND_FAILED = 22;


    /**
     * Set in onAttach only when the context implements FolderHost, and cleared in onDetach.
     */
    private FolderHost host;

    PullLoadMoreRecyclerView listView;
    RelativeLayout emptyTipLayout;
    TextView hotTitleText;
    ImageView tipImage;
    RelativeLayout titleBar;
    View titleBarLine;

    private final FolderECardAdapter adapter = new FolderECardAdapter();

    /**
     * The adapter receives this very list through setItems in onCreate, so it must be changed in
     * place and followed by an adapter notify call.
     */
    private final ArrayList<FolderECard> folders = new ArrayList<>();
    /**
     * Work numbers sent successfully since the last user change; sending one of them again shows
     * the success toast without a request.
     */
    private final ArrayList<String> sentWorkNos = new ArrayList<>();

    private WeakHandler handler = new WeakHandler(this);

    /**
     * True while a list request is in flight; cleared in both callbacks and again on
     * MSG_LOAD_DONE.
     */
    private boolean loading;
    /**
     * Current account id, re-read on resume, pull-to-refresh, user change and state updates; empty
     * means logged out.
     */
    private String userId;
    /**
     * True while an exchange request is in flight, so further send attempts during it are dropped.
     */
    private boolean sending;


    /**
     * Order matters: the logged-out case clears the list even when offline or while a request is
     * running, and only after that are the network and the loading flag checked.
     */
    private void loadCards(final long key) {
        if (TextUtils.isEmpty(userId)) {
            stopLoadMore();

            // Posting an empty list through MSG_REFRESH_LIST empties the shown cards instead of
            // keeping the previous user's cards.
            Message.obtain(handler, MSG_REFRESH_LIST, new ArrayList<FolderECard>()).sendToTarget();

            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            stopLoadMore();
            return;
        }

        // A call made while a request is in flight is dropped, not queued.
        if (loading) {
            return;
        }

        // Only a first-page load shows the pull-down spinner, and only if it is not already
        // showing.
        if (0 == key && null != listView) {
            if (!listView.isRefresh())
                listView.setRefreshing(true);
        }

        loading = true;

        handler.sendEmptyMessage(MSG_LOADING);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.cardhost.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        EcardApiService service = retrofit.create(EcardApiService.class);

        Map<String, Object> params = DataHelper.createAccountParams();
        // key is the sort key of the last loaded card, or 0 for the first page.
        params.put("key", key);
        params.put("count", PAGE_SIZE);
        params.put("cattype", "ecard");

        Call<ResultList<FolderECard>> call = service.getStowedCards(params);

        call.enqueue(new Callback<ResultList<FolderECard>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<FolderECard>> call, @NonNull Throwable t) {
                loading = false;
                t.printStackTrace();

                // MSG_LOAD_DONE is posted before the failure, so the list's completion state is
                // reset before the toast.
                handler.sendEmptyMessage(MSG_LOAD_DONE);

                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<FolderECard>> call, @NonNull Response<ResultList<FolderECard>> response) {
                loading = false;
                handler.sendEmptyMessage(MSG_LOAD_DONE);

                try {
                    ResultList<FolderECard> result = response.body();

                    // A null body, an unsuccessful result or a null list counts as a failure; the
                    // server's description is attached as msg.obj, while the toast uses fixed
                    // text.
                    if (result == null || !result.isSuccess() || result.list == null) {
                        String msg = result != null ? result.getResultdesc() : null;
                        handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, msg));
                        return;
                    }

                    // key 0 replaces the list and any positive key appends; e.g. key 0 returning
                    // 20 items refreshes the list and keeps load-more enabled.
                    if (key > 0)
                        handler.sendMessage(handler.obtainMessage(MSG_APPEND_LIST, result.list));
                    else
                        handler.sendMessage(handler.obtainMessage(MSG_REFRESH_LIST, result.list));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }

            }
        });
    }

    /**
     * 拨电话
     */
    private void dialCard(FolderECard card) {
        Context con = getContext();

        if (con == null) {
            return;
        }

        if (card == null) {
            showToast("数据错误!");
            return;
        }

        // A hidden number leads to the send-card dialog instead of dialling.
        if (card.isPhoneHidden()) {
            showSendDialog(card);
            return;
        }

        if (TextUtils.isEmpty(card.getPhone())) {
            showToast("电话号码为空");
            return;
        }

        MoneyFormatter.callPhone(getContext(), card.getPhone());
    }

    /**
     * 电话不可见时，提示递名片给对方
     */
    private void showSendDialog(final FolderECard card) {
        Context con = getContext();
        if (con == null) {
            return;
        }

        // Confirming calls sendCard with this card; cancelling does nothing.
        new ConfirmDialog(con, "对方收藏我的名片后可见", "取消", "递名片给TA", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                sendCard(card);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    private void openWebEditor() {
        WebEditActivity.startWithMode(getContext(), 2);
    }

    private void openCardLink(FolderECard card) {
        if (card != null && !TextUtils.isEmpty(card.getChatUrl())) {
            WebViewActivity.openChat(getContext(), card.getChatUrl());
            return;
        }

        showToast("数据错误!");
    }

    private void openCardDetail(FolderECard card) {
        if (card != null && !TextUtils.isEmpty(card.getWorkUrl())) {
            WebViewActivity.openDetail(getContext(), card.getWorkUrl());
            return;
        }

        showToast("数据错误!");
    }

    /**
     * 下拉刷新与加载更多
     */
    private class ListLoadListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onLoadMore() {
            // The next page starts after the last item's sort key; with an empty list it falls
            // back to 0, which reloads the first page instead of appending.
            long key = folders.isEmpty() ? 0 : folders.get(folders.size() - 1).getSortKey();
            loadCards(key);
        }

        @Override
        public void onRefresh() {
            // The id is re-read first; if it is empty the login screen opens, and loadCards(0)
            // then clears the list.
            userId = Account.getCurrentUserId();

            if (TextUtils.isEmpty(userId)) {
                openLogin();
            }

            loadCards(0);
        }
    }

    private void bindViews(View v) {
        listView = v.findViewById(R.id.data_list_layout);
        emptyTipLayout = v.findViewById(R.id.noneDataTipLayout);
        hotTitleText = v.findViewById(R.id.txt_hot_title);
        titleBarLine = v.findViewById(R.id.view_title_bar_line);
        titleBar = v.findViewById(R.id.title_bar);
        tipImage = v.findViewById(R.id.tipImage);

        v.findViewById(R.id.searchView).setOnClickListener(this::onSearchClick);
    }

    @SuppressWarnings("EmptyMethod")
    private void readArguments(Bundle args) {

    }


    public static FolderECardFragment newInstance() {
        return new FolderECardFragment();
    }

    /**
     * 顶部搜索按钮：打开名片编辑页
     */
    private void onSearchClick(View view) {
        if (isFastClick()) {
            return;
        }

        openWebEditor();
    }

    /**
     * 发送名片
     */
    private void sendCard(FolderECard card) {
        // A card without a work number cannot be sent and is ignored without a message.
        if (card == null || TextUtils.isEmpty(card.getWorkNo())) {
            return;
        }

        userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            openLogin();
            return;
        }

        // A card already sent for this user shows the success toast again without a new request.
        if (sentWorkNos.contains(card.getWorkNo())) {
            showLongToast("请求发送成功!");
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        if (sending) {
            return;
        }

        // Each callback path below posts either MSG_SEND_OK or MSG_SEND_FAILED, and both call
        // hideLoading, so this indicator is always closed once the request completes.
        setLoading(true);

        sending = true;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.cardhost.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        EcardApiService service = retrofit.create(EcardApiService.class);

        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("workno", card.getWorkNo());

        Call<ResultData<FolderECard>> call = service.exchangeCard(params);

        call.enqueue(new Callback<ResultData<FolderECard>>() {
            @Override
            public void onFailure(@NonNull Call<ResultData<FolderECard>> call, @NonNull Throwable t) {
                sending = false;

                t.printStackTrace();

                handler.sendEmptyMessage(MSG_SEND_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<FolderECard>> call, @NonNull Response<ResultData<FolderECard>> response) {
                sending = false;

                try {
                    ResultData<FolderECard> result = response.body();

                    if (result != null && result.isSuccess() && result.data != null) {
                        // The work number is recorded only on a successful result with data, so
                        // failed sends can be retried.
                        sentWorkNos.add(card.getWorkNo());
                        Message.obtain(handler, MSG_SEND_OK, result.data).sendToTarget();
                        return;
                    }

                    String msg = result != null ? result.getResultdesc() : null;
                    handler.sendMessage(handler.obtainMessage(MSG_SEND_FAILED, msg));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_SEND_FAILED);
                }

            }
        });
    }

    /**
     * 加载更多停止加载
     */
    private void stopLoadMore() {
        if (null == listView) {
            return;
        }

        listView.setPullLoadMoreCompleted();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }

        // Messages that arrive after the fragment is detached are dropped, so no views are
        // touched.
        if (isDetached()) {
            return;
        }

        switch (msg.what) {
            case MSG_LOAD_DONE:
                // Clears loading again and ends the pull or load-more indicator.
                loading = false;
                if (null != listView)
                    listView.setPullLoadMoreCompleted();
                break;
            case MSG_REFRESH_LIST: {
                stopLoadMore();

                // Without a list view the refresh is skipped entirely, so folders keeps its old
                // contents.
                if (null == listView)
                    return;

                folders.clear();
                ArrayList<FolderECard> list = (ArrayList<FolderECard>) msg.obj;
                if (list != null) {
                    folders.addAll(list);

                    // A short page turns off load-more; e.g. 7 items against a page size of 20
                    // means nothing more to fetch, and 0 items also shows the empty tip.
                    if (list.size() < PAGE_SIZE) {
                        listView.setPushRefreshEnable(false);
                        if (folders.isEmpty()) {
                            emptyTipLayout.setVisibility(View.VISIBLE);
                        }
                    } else
                        listView.setPushRefreshEnable(true);
                } else {
                    listView.setPushRefreshEnable(false);
                    showToast("获取数据失败!");
                }

                // The empty tip is hidden whenever the list has items, undoing an earlier empty
                // state.
                if (!folders.isEmpty()) {
                    emptyTipLayout.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
                break;
            }
            case MSG_APPEND_LIST: {
                stopLoadMore();

                ArrayList<FolderECard> list = (ArrayList<FolderECard>) msg.obj;
                if (list != null) {
                    // A short appended page turns off load-more and tells the user everything has
                    // been loaded.
                    if (list.size() < PAGE_SIZE) {
                        if (listView != null)
                            listView.setPushRefreshEnable(false);
                        showToast("加载完毕!");
                    }

                    if (!list.isEmpty()) {
                        folders.addAll(list);

                        int start = 0;

                        // start is the index of the first appended item; e.g. 20 existing items
                        // plus 5 new ones gives 25 items and start 20.
                        if (!folders.isEmpty()) {
                            start = folders.size() - list.size();
                        }

                        adapter.notifyItemRangeInserted(start, list.size());
                    }
                }
                break;
            }
            case MSG_LOAD_FAILED:
                stopLoadMore();
                showToast("获取数据失败!");
                break;
            case MSG_SEND_OK:
                hideLoading();
                showLongToast("请求发送成功!");
                break;
            case MSG_SEND_FAILED:
                hideLoading();
                showLongToast("发送失败!");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // host stays null when the activity does not implement FolderHost.
        if (context instanceof FolderHost) {
            this.host = (FolderHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstants2.logInfo(TAG, "onCreate");

        // Saved state takes precedence over the original arguments when the fragment is recreated.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;

        readArguments(args);

        adapter.setListener(new FolderECardAdapter.FolderECardListener() {
            @Override
            public void onItemClick(FolderECard card) {
                if (isFastClick()) {
                    return;
                }

                openCardDetail(card);
            }

            @Override
            public void onFavoriteClick(FolderECard card) {

            }

            @Override
            public void onCallClick(FolderECard card) {
                if (isFastClick()) {
                    return;
                }

                dialCard(card);
            }

            @Override
            public void onMessageClick(FolderECard card) {
                if (isFastClick()) {
                    return;
                }

                openCardLink(card);
            }
        });

        adapter.setItems(folders);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_card_folder, container, false);
        bindViews(v);

        // Lets RecyclerView skip re-measuring itself when only item contents change.
        listView.getRecyclerView().setHasFixedSize(true);
        listView.setPullRefreshEnable(true);
        listView.setPushRefreshEnable(true);
        listView.setLinearLayout();
        listView.setOnPullLoadMoreListener(new ListLoadListener());

        BaseActivity.disableChangeAnimations(listView.getRecyclerView());

        listView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onDestroy() {
        AppConstants2.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads the first page with a freshly read user id; loaded is reset here and
        // set by onEventMessage when an update arrives while not resumed.
        loaded = false;
        userId = Account.getCurrentUserId();

        loadCards(0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        AppConstants2.logInfo(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        userId = Account.getCurrentUserId();

        // Sent cards were recorded for the previous account, so they are forgotten before the
        // first page reloads.
        sentWorkNos.clear();

        loadCards(0);
    }

    @Override
    protected void onEventMessage(@NonNull MessageEvent message) {
        final String action = message.getAction();
        // A card state update reloads at once while resumed; otherwise only loaded is set, and
        // onResume reloads anyway.
        if ("ECardStateUpdate".equals(action)) {
            if (resumed) {
                userId = Account.getCurrentUserId();
                loadCards(0);
            } else {
                loaded = true;
            }
        }
    }

    public interface FolderHost {
    }
}
