/*
 * Searches e-cards by keyword and lets the user flip a result's favorite (stow) state. The search
 * and stow requests run through Retrofit callbacks that do not touch views themselves. They post
 * Messages to the WeakHandler, and onMessage applies them: it replaces the list, refreshes one row
 * or shows a toast. The shared requesting flag rejects a new search or stow while either is
 * pending. The keyword is kept across recreation in the saved-state bundle. The search repeats on
 * pull-to-refresh, on a user change, and on resume if a card-state event arrived while the
 * fragment was not resumed.
 */
package com.pririto.custom.ecard;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.product.RequestAddStow;
import com.pririto.custom.server.EcardApiService;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FormatUtils;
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

public class EcardSearchFragment extends BaseFragment {

    /**
     * Log tag passed to FeatureConfig.logInfo in onCreate and onDestroy.
     */
    private static final String TAG = "com.pririto.custom.ecard.n";
    /**
     * Bundle key for the keyword; restoreState reads it from the arguments or the saved state, and
     * onSaveInstanceState writes it.
     */
    private static final String PHONE_EXTRA_KEY = "EXTRA_SEARCH_PHONE";

    /**
     * Codes for messages posted to handler by the request paths and dispatched in onMessage.
     */
    private static final int MSG_START = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_DATA_LOADED = 11;
    private static final int MSG_LOAD_FAILED = 13;

    /**
     * MSG_STOW_OK carries the changed row index, or -1, in arg1 and the card in obj; MSG_ERROR
     * carries an optional reason text in obj.
     */
    private static final int MSG_STOW_OK = 111;
    private static final int MSG_ERROR = 112;

    PullLoadMoreRecyclerView listView;
    RelativeLayout emptyTipLayout;
    EditText searchEdit;

    /**
     * Given the same cards list in onCreate, so changing cards and then calling a notify method is
     * how the list on screen is updated.
     */
    private final FolderECardAdapter adapter = new FolderECardAdapter(2, "");

    /**
     * Current results; replaced as a whole on each successful search, while updateStowState
     * changes single entries in place.
     */
    private final ArrayList<FolderECard> cards = new ArrayList<>();

    /**
     * Last submitted keyword; when it is empty, searchCards posts MSG_LOAD_FAILED instead of
     * querying.
     */
    private String keyword;
    /**
     * Re-read from Account before a stow and on refresh, resume, user change and card-state
     * events; empty means no user is logged in.
     */
    private String accountId;

    private WeakHandler handler = new WeakHandler(this);
    /**
     * Shared guard for both requests: set before enqueue, cleared in each callback and again on
     * MSG_FINISH.
     */
    private boolean requesting;

    private boolean loaded10;

    /**
     * Host activity, set only if it implements OnBackListener; cleared in onDetach, so a back tap
     * does nothing while it is unset.
     */
    private OnBackListener listener;

    /**
     * Puts the restored keyword back into the field and routes keyboard actions to
     * onSearchEditorAction; returns early if the field was not found.
     */
    private void initSearchEditor() {
        TextView edit = searchEdit;
        if (edit == null) {
            return;
        }
        edit.setText(FormatUtils.nullToEmpty(keyword));
        searchEdit.setOnEditorActionListener(((v, actionId, event) -> {
            return onSearchEditorAction(v, actionId, event);
        }));
    }

    /**
     * Finds the shown card with the same work id, sets its stow status in place and returns its
     * index so onMessage can redraw one row. Returns -1 for a null card, an empty list or no
     * match; e.g. ids 7, 9, 4 and a card with id 9 give 1.
     */
    private int updateStowState(FolderECard card, int state) {
        // 更新原显示列表
        if (null != card && !cards.isEmpty()) {
            for (int i = 0; i < cards.size(); i++) {
                FolderECard ecard = cards.get(i);
                if (ecard.getWorkId() == card.getWorkId()) {
                    ecard.setStowStatus(state);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Flips a card's favorite state on the server. The checks run in order: a card with a positive
     * work id, no request pending, network available, a logged-in user, and not the user's own
     * card, meaning not the repository's current product with the same work number.
     */
    private void addStow(FolderECard card) {
        if (null == card || 0 >= card.getWorkId()) {
            return;
        }

        if (requesting) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        accountId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(accountId)) {
            openLogin();
            return;
        }

        // 不能给自己的名片收藏
        ECardDetail detail = ECardRepository.getInstance().getProduct();

        if (detail != null && detail.getWorkNo() != null && detail.getWorkNo().equals(card.getWorkNo())) {
            Message.obtain(handler, MSG_ERROR, "无法收藏自己的名片").sendToTarget();

            return;
        }

        // Set before the call, so another favorite tap, or a search started before the callback,
        // is rejected.
        requesting = true;
        hideLoading();

        // This request gets its own Gson with a date format, while searchCards uses the default
        // converter.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd hh:mm:ss")
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getDefaultClient())
                .build();

        MainApiService apiService = retrofit.create(MainApiService.class);

        // The requested status is the opposite of the current one: a stowed card sends 0,
        // otherwise 1. The same value is written into the local card only on success.
        int stowStatus = card.isStowed() ? 0 : 1;
        apiService.addStow(new RequestAddStow("ecard", stowStatus, card.getWorkId(), accountId)).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                requesting = false;
                try {
                    BaseResult result = response.body();
                    if (result != null && result.isSuccess()) {
                        // The row index, or -1, goes in arg1 so onMessage can pick a one-row or a
                        // full redraw.
                        int pos = updateStowState(card, stowStatus);

                        Message.obtain(handler, MSG_STOW_OK, pos, 0, card).sendToTarget();
                    } else {
                        String reason = result != null ? result.getResultdesc() : "";

                        Message.obtain(handler, MSG_ERROR, reason).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // No obj is attached, so onMessage falls back to its generic error text.
                    Message.obtain(handler, MSG_ERROR).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                requesting = false;

                Message.obtain(handler, MSG_ERROR).sendToTarget();
            }
        });
    }

    /**
     * Hides the keyboard, stores the field text as the new keyword and searches; both the search
     * button and the keyboard search action end here.
     */
    private void submitSearch() {
        final TextView edit = searchEdit;
        if (edit == null) {
            return;
        }

        if (getContext() != null) {
            BaseActivity.hideSoftKeyboard(getContext(), edit);
        }

        keyword = edit.getText().toString();

        searchCards(keyword);
    }

    private void showInviteDialog() {
        MainActivity.showShareDialog(getChildFragmentManager(), keyword);
    }

    /**
     * Opens the card's chat URL in the web view; a missing card or URL only shows a toast.
     */
    private void openCardDetail(FolderECard card) {
        if (null == card || TextUtils.isEmpty(card.getChatUrl())) {
            showToast("数据错误!");
            return;
        }

        WebViewActivity.openChat(getContext(), card.getChatUrl());
    }

    /**
     * Same as openCardDetail, but opens the card's work URL as a detail page.
     */
    private void openCardPage(FolderECard card) {
        if (null == card || TextUtils.isEmpty(card.getWorkUrl())) {
            showToast("数据错误!");
            return;
        }

        WebViewActivity.openDetail(getContext(), card.getWorkUrl());
    }

    /**
     * The back, search and invite views all share onViewClick, which dispatches on the view id.
     */
    private void bindViews(View v) {
        listView = v.findViewById(R.id.data_list_layout);
        emptyTipLayout = v.findViewById(R.id.noneDataTipLayout);
        searchEdit = v.findViewById(R.id.edit_search);

        v.findViewById(R.id.txt_back).setOnClickListener(this::onViewClick);
        v.findViewById(R.id.btn_search).setOnClickListener(this::onViewClick);
        v.findViewById(R.id.inviteView).setOnClickListener(this::onViewClick);
    }

    /**
     * A missing key yields an empty keyword, so the field starts blank and refresh skips the
     * search.
     */
    private void restoreState(Bundle state) {
        if (state == null) {
            return;
        }

        keyword = state.getString(PHONE_EXTRA_KEY, "");
    }

    /**
     * Only the IME search action is consumed; returning false for other actions leaves them to the
     * default handling.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch();
            return true;
        }

        return false;
    }

    /**
     * @return a new instance of this class
     */

    public static EcardSearchFragment newInstance() {
        return new EcardSearchFragment();
    }

    private void onViewClick(View v) {
        final int id = v.getId();
        if (id == R.id.txt_back) {
            if (listener != null) {
                listener.onBackClick();
            }
        } else if (id == R.id.btn_search) {
            submitSearch();
        } else if (id == R.id.inviteView) {
            showInviteDialog();
        }
    }

    /**
     * Pull-to-refresh reruns the current search. onLoadMore is empty because each search replaces
     * the whole list.
     */
    private class SearchRefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            accountId = Account.getCurrentUserId();
            if (TextUtils.isEmpty(accountId)) {
                openLogin();
            }

            searchCards(keyword);
        }

        @Override
        public void onLoadMore() {
        }
    }

    /**
     * Repeats the search for the current keyword (the page was shown again).
     */
    public void refresh() {
        // An empty keyword is skipped here, whereas searchCards would show the failure toast.
        if (!TextUtils.isEmpty(keyword)) {
            searchCards(keyword);
        }
    }

    /**
     * Sends the keyword with the account params and passes the outcome to onMessage. An empty
     * keyword posts MSG_LOAD_FAILED, and no network shows the network error; both stop the list's
     * loading indicator. While a request is pending the call returns early and does nothing.
     */
    private void searchCards(String keyword) {

        if (TextUtils.isEmpty(keyword)) {
            completeLoadMore();
            Message.obtain(handler, MSG_LOAD_FAILED).sendToTarget();
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNetworkError();

            completeLoadMore();
            return;
        }

        if (requesting) {
            return;
        }

        // Turns on the spinner when the search came from the button, an event or resume rather
        // than a pull, where it is already showing.
        if (listView != null && !listView.isRefresh()) {
            listView.setRefreshing(true);
        }

        requesting = true;

        handler.sendEmptyMessage(MSG_START);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        EcardApiService apiService = retrofit.create(EcardApiService.class);

        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("keyword", keyword);

        apiService.searchCards(params).enqueue(new Callback<ResultList<FolderECard>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<FolderECard>> call, @NonNull Response<ResultList<FolderECard>> response) {
                requesting = false;

                // MSG_FINISH is posted first, so the spinner stops and requesting is cleared
                // before the data or the failure is handled.
                handler.sendEmptyMessage(MSG_FINISH);

                try {
                    ResultList list = response.body();
                    // A successful reply with a null list is treated as a failure.
                    if (list != null && list.isSuccess() && list.list != null) {
                        Message.obtain(handler, MSG_DATA_LOADED, list.list).sendToTarget();
                    } else {
                        String msg = list != null ? list.getResultdesc() : null;

                        Message.obtain(handler, MSG_LOAD_FAILED, msg).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<FolderECard>> call, @NonNull Throwable t) {
                requesting = false;
                t.printStackTrace();

                handler.sendEmptyMessage(MSG_FINISH);

                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        });
    }

    /**
     * Ends the list's pull/load state; returns early before the view exists.
     */
    private void completeLoadMore() {
        if (listView == null) {
            return;
        }
        listView.setPullLoadMoreCompleted();
    }

    @Override
    public void onMessage(Message msg) {
        if (null == msg) {
            return;
        }

        // The callbacks that post these messages can finish after the fragment is removed or
        // detached, so such messages are dropped.
        if (!isAdded()) {
            return;
        }

        switch (msg.what) {
            case MSG_FINISH:
                // Cleared here as well as in the callbacks.
                requesting = false;
                if (listView != null) {
                    listView.setPullLoadMoreCompleted();
                }
                break;
            case MSG_DATA_LOADED:
                completeLoadMore();

                // Without views the results are dropped and cards keeps its old content.
                if (listView == null) {
                    return;
                }

                // Results replace the old list rather than being appended, so only the current
                // keyword's matches are shown.
                cards.clear();
                ArrayList<FolderECard> list = (ArrayList<FolderECard>) msg.obj;
                if (list != null) {

                    cards.addAll(list);

                    // An empty result shows the empty tip and a non-empty one hides it below; a
                    // null list leaves the tip as it was and shows a toast.
                    if (cards.isEmpty()) {
                        emptyTipLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    showToast("获取数据失败!");
                }

                if (!cards.isEmpty()) {
                    emptyTipLayout.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
                break;
            case MSG_LOAD_FAILED:
                completeLoadMore();
                showToast("获取数据失败!");
                break;
            case MSG_STOW_OK:
                notifyBaseActivity();

                // arg1 is -1 when the card was no longer in cards, for example after a new search
                // replaced the list, so the whole list is redrawn.
                if (msg.arg1 >= 0) {
                    adapter.notifyItemChanged(msg.arg1);
                } else {
                    adapter.notifyDataSetChanged();
                }
                showToast("成功!");
                break;
            case MSG_ERROR:
                notifyBaseActivity();

                Object obj = msg.obj;
                // Uses the posted reason text, or a generic message when none was attached.
                showToast(obj == null ? "出错了!" : obj.toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBackListener) {
            listener = (OnBackListener) context;
        }
    }

    /**
     * Restores the keyword from saved state, or from the arguments on first creation, then
     * connects the adapter's row callbacks. Favorite taps skip the fast-click check because
     * addStow has its own requesting guard; the other taps are debounced.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureConfig.logInfo(TAG, "onCreate");

        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);

        adapter.setListener(new FolderECardAdapter.FolderECardListener() {
            @Override
            public void onFavoriteClick(FolderECard card) {
                addStow(card);
            }

            @Override
            public void onMessageClick(FolderECard card) {
                if (isFastClick()) {
                    return;
                }

                openCardDetail(card);
            }

            @Override
            public void onCallClick(FolderECard card) {
                if (isFastClick()) {
                    return;
                }
            }

            @Override
            public void onItemClick(FolderECard card) {
                if (isFastClick()) {
                    return;
                }

                openCardPage(card);
            }
        });

        // The adapter holds this same list instance, so later changes to cards appear after a
        // notify call.
        adapter.setItems(cards);
    }

    /**
     * The order matters: bindViews must run before listView is used, and initSearchEditor needs
     * the keyword restored in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_card_search, container, false);

        bindViews(v);

        listView.getRecyclerView().setHasFixedSize(true);
        // Pull-down refresh is enabled and push-up loading is disabled.
        listView.setPullRefreshEnable(true);
        listView.setPushRefreshEnable(false);

        listView.setLinearLayout();

        listView.setOnPullLoadMoreListener(new SearchRefreshListener());

        BaseActivity.disableChangeAnimations(listView.getRecyclerView());

        listView.setAdapter(adapter);

        initSearchEditor();

        return v;
    }

    @Override
    public void onDestroy() {
        FeatureConfig.logInfo(TAG, "onDestroy");
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the deferred search once if onEventMessage set loaded while the fragment was not
        // resumed, then clears the flag.
        if (loaded && !TextUtils.isEmpty(keyword)) {
            searchCards(keyword);
        }

        loaded = false;

        accountId = Account.getCurrentUserId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the keyword so a recreated fragment restores it in onCreate.
        outState.putString(PHONE_EXTRA_KEY, keyword);

        super.onSaveInstanceState(outState);
    }

    /**
     * After a login or account change the search reruns for the new user; with an empty keyword
     * this shows the failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User event) {
        accountId = Account.getCurrentUserId();

        searchCards(keyword);
    }

    /**
     * Only ECardStateUpdate is handled: it searches again now if resumed, otherwise it sets loaded
     * so onResume does the search.
     */
    @Override
    protected void onEventMessage(@NonNull MessageEvent event) {
        String action = event.getAction();
        if ("ECardStateUpdate".equals(action)) {
            if (resumed) {
                accountId = Account.getCurrentUserId();
                if(!TextUtils.isEmpty(keyword)) {
                    searchCards(keyword);
                }
            } else {
                loaded = true;
            }
        }
    }

    /**
     * Implemented by the host activity to handle the back button in the search bar.
     */
    public interface OnBackListener {
        void onBackClick();
    }

}
