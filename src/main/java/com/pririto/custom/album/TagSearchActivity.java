/*
 * Runs the tag and keyword search screen. onCreate wires the search box, the list and the refresh
 * layout, then loads the hot tags. A tag click, the search button or the keyboard search key call
 * search. search saves the keyword, hides the tag panel and fires two independent requests: one
 * for templates and one for the first page of works. Each reply checks that the keyword it was
 * sent for is still current. Pull to refresh repeats the search, and load more asks for the works
 * after the last one in the adapter. Row taps reach the HomeListener methods, which open
 * templates, authors, groups, works or the share sheet, or send one like at a time.
 */
package com.pririto.custom.album;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.book.TemplatesActivity;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.feed.CommentLikeState;
import com.pririto.custom.main.HomeAdapter;
import com.pririto.custom.main.MainPageAdapter;
import com.pririto.custom.main.MainPageModel;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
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
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Search by tag or keyword from the home page: the hot tags come first; a search shows the
 * matching templates (MainPageAdapter's template rows) followed by the matching community works,
 * loaded in pages of TagSearchConstants.PAGE_SIZE (SearchResultListener fills the list).
 */
public class TagSearchActivity extends BaseActivity implements HomeAdapter.HomeListener {
    private static final String TAG = TagSearchConstants.TAG;
    private static final int MSG_LIKE_DONE = 1;

    public SmartRefreshLayout refreshLayout;
    public final MainPageAdapter adapter = new MainPageAdapter(this);

    private EditText searchEdit;
    private LinearLayout hotTagsLayout;
    private View hotTagsPanel;
    private TextView emptyTip;
    /**
     * Text of the current search; while it is empty, refresh does nothing and the empty tip stays
     * hidden.
     */
    private String keyword;
    /**
     * First default tag from the hot tag reply; it is shown as the hint and searched when the box
     * is empty.
     */
    private String defaultTag;
    /**
     * True while a like request is out; only onMessage clears it.
     */
    private boolean likeInProgress;
    private final WeakHandler handler = new WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_search);
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());
        searchEdit = findViewById(R.id.search_edit);
        hotTagsPanel = findViewById(R.id.hot_tags_panel);
        hotTagsLayout = findViewById(R.id.hot_tags_layout);
        emptyTip = findViewById(R.id.txt_empty_tip);
        findViewById(R.id.btn_search).setOnClickListener(v -> onSearchClicked());
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Either the IME search action or a hardware Enter key-down triggers the search.
            // Checking for key-down keeps one press from searching twice, and returning true
            // consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                onSearchClicked();
                return true;
            }
            return false;
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Passes the sort key of the last work in the adapter, so the next page continues
                // after it.
                loadWorks(adapter.getLastWorkId());
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // Nothing has been searched yet, so the refresh ends at once.
                if (TextUtils.isEmpty(keyword)) {
                    layout.finishRefresh();
                    return;
                }
                search(keyword);
            }
        });
        loadHotTags();
    }

    private void loadHotTags() {
        HotTagLoader.getInstance().loadHotTags(new LoadCallback<HotTag>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onListSuccess(List<HotTag> result) {
            }

            @Override
            public void onSuccess(HotTag tag) {
                showHotTags(tag);
            }

            @Override
            public void onError(int code, String err) {
                AppLog.debug(TAG, "hot tags: " + err);
            }
        });
    }

    private void showHotTags(HotTag tag) {
        // A reply that arrives after the screen started finishing is ignored.
        if (tag == null || isFinishing()) {
            return;
        }
        // Only the first default tag is used.
        if (tag.defaultTags != null && !tag.defaultTags.isEmpty()) {
            defaultTag = tag.defaultTags.get(0);
            searchEdit.setHint(defaultTag);
        }
        // Old tag views are removed first, so a second reply does not duplicate them; a reply with
        // null hotTags leaves the panel empty.
        hotTagsLayout.removeAllViews();
        if (tag.hotTags == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final String name : tag.hotTags) {
            TextView view = (TextView) inflater.inflate(R.layout.item_hot_tag, hotTagsLayout, false);
            view.setText(name);
            view.setOnClickListener(v -> {
                // Putting the tag in the box keeps the searched keyword visible.
                searchEdit.setText(name);
                search(name);
            });
            hotTagsLayout.addView(view);
        }
    }

    private void onSearchClicked() {
        String text = searchEdit.getText().toString().trim();
        // An empty box searches the suggested tag shown as the hint.
        if (TextUtils.isEmpty(text)) {
            // Trace: with an empty box and defaultTag "x", the search runs for "x". With no
            // default tag either, a toast asks for input.
            text = defaultTag;
        }
        if (TextUtils.isEmpty(text)) {
            showShortToast("请输入搜索内容");
            return;
        }
        search(text);
    }

    private void search(String text) {
        keyword = text;
        hideSoftKeyboard(this, searchEdit);
        // Nothing shows the hot tag panel again once a search has run.
        hotTagsPanel.setVisibility(View.GONE);
        // The template and work requests run in parallel and are each filtered by keyword when
        // they reply.
        loadTemplates(text);
        // Key 0 restarts the works list from the first page.
        loadWorks(0L);
    }

    private MainApiService createService() {
        // Builds a new Retrofit and service on each call; both searches use the client from
        // OkHttpUtil.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        return retrofit.create(MainApiService.class);
    }

    private void loadTemplates(final String text) {
        // Offline, the template search is skipped without a message; loadWorks reports the missing
        // network.
        if (!BApp.isNetworkAvailable()) {
            return;
        }
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("keyword", text);
        createService().searchTemplates(params).enqueue(new Callback<ResultData<TagTemplateModel>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<TagTemplateModel>> call, @NonNull Response<ResultData<TagTemplateModel>> response) {
                ResultData<TagTemplateModel> result = response.body();
                // A reply for an older keyword is dropped.
                if (isFinishing() || !text.equals(keyword)) {
                    return;
                }
                // A failed or empty reply leaves the previous templates in the adapter.
                if (result != null && result.isSuccess() && result.data != null) {
                    adapter.bindTemplates(result.data, text);
                    adapter.notifyDataSetChanged();
                    updateEmptyTip();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<TagTemplateModel>> call, @NonNull Throwable t) {
                AppLog.errorWithThrowable(TAG, t);
            }
        });
    }

    /**
     * key 0 loads the first page, otherwise the page after the work with that sort key.
     */
    private void loadWorks(final long key) {
        // The listener receives the page key, so it can tell a first page from a later one. Every
        // outcome, including the early failures below, goes through this dispatcher, so the
        // listener is told about every call.
        final CallbackDispatcher<SocialWorksMode> dispatcher = new CallbackDispatcher<>(new SearchResultListener(key, this));
        if (TextUtils.isEmpty(keyword)) {
            dispatcher.fail(-1, "请输入搜索内容");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            dispatcher.fail(-1, "无法访问到网络!");
            return;
        }
        Map<String, Object> params = DataHelper.createAccountParams();
        // The keyword is captured before the call, so the reply can be compared with whatever
        // keyword is current when it arrives.
        final String text = keyword;
        params.put("keyword", keyword);
        params.put("key", key);
        params.put("count", TagSearchConstants.PAGE_SIZE);
        // start is sent only after the checks pass, so the early failures above reach the listener
        // without a start.
        dispatcher.start();
        createService().searchSocialWorks(params).enqueue(new Callback<ResultList<SocialWorksMode>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<SocialWorksMode>> call, @NonNull Response<ResultList<SocialWorksMode>> response) {
                // A reply for an older keyword is dropped.
                if (!text.equals(keyword)) {
                    return;
                }
                dispatcher.handleList(response.body());
                // Posted through the handler, so the tip is updated as a separate task after
                // handleList returns.
                handler.post(() -> updateEmptyTip());
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<SocialWorksMode>> call, @NonNull Throwable t) {
                // Failures are not filtered by keyword; any failure is reported through the
                // dispatcher.
                t.printStackTrace();
                dispatcher.fail(-1, "出错了!");
            }
        });
    }

    private void updateEmptyTip() {
        // The tip shows only when a search has been made and the adapter has no rows at all.
        emptyTip.setVisibility(adapter.getItemCount() == 0 && !TextUtils.isEmpty(keyword) ? View.VISIBLE : View.GONE);
    }

    public void showError(String message) {
        // An empty message skips the toast, but the empty tip is still updated.
        if (!TextUtils.isEmpty(message)) {
            showShortToast(message);
        }
        updateEmptyTip();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == MSG_LIKE_DONE) {
            // Cleared for both outcomes. A work refreshes its row, a string shows as a toast, and
            // a null error message only clears the flag.
            likeInProgress = false;
            if (msg.obj instanceof SocialWorksMode) {
                adapter.refreshWork((SocialWorksMode) msg.obj);
            } else if (msg.obj instanceof String) {
                showShortToast((String) msg.obj);
            }
        }
    }

    // ---- HomeAdapter.HomeListener (rows of MainPageAdapter) ----

    @Override
    public void onProductSelected(MainPageModel.CustomProduct product) {
    }

    @Override
    public void onBannerClick(MainPageModel.MainBanner banner) {
    }

    @Override
    public void onTemplateClick(HomeAdapter.TemplateEntry<?> entry) {
        if (entry == null) {
            return;
        }
        Object model = entry.data;
        // Each template model opens its own editor; other model types are ignored.
        if (model instanceof MainPageModel.AlbumTemplateBean) {
            WebViewMouldActivity.launchAlbumMouldForBean(this, (MainPageModel.AlbumTemplateBean) model);
        } else if (model instanceof MainPageModel.ArticleTemplateBean) {
            MainPageModel.ArticleTemplateBean article = (MainPageModel.ArticleTemplateBean) model;
            WebViewMouldActivity.launchTemplateMould(this, "tuwen", article.getPlayUrl(), article.getTemplateNo(), article.getMemberLevel());
        } else if (model instanceof MusicCategory.Music) {
            WebViewMouldActivity.launchMusicMould(this, (MusicCategory.Music) model);
        }
    }

    @Override
    public void onCategoryMore(String category) {
        // Each category opens its own list screen, and only the "mvalbum" search receives the
        // current keyword. Unknown categories do nothing.
        if ("mvalbum".equals(category)) {
            NormalActivity.startMvAlbumSearch(this, keyword);
        } else if ("musicalbum".equals(category) || "tuwen".equals(category)) {
            AlbumTemplatesActivity.launchWithType(this, category, true);
        } else if ("photobook".equals(category)) {
            TemplatesActivity.openTemplateSelect(this);
        }
    }

    @Override
    public void onWorkAuthorClick(SocialWorksMode work) {
        if (work != null && work.getAuthor() != null) {
            UserActivity.start(this, work.getAuthor());
        }
    }

    @Override
    public void onWorkLike(final SocialWorksMode work) {
        // One like at a time: a tap while a request is out is ignored.
        if (work == null || likeInProgress) {
            return;
        }
        String userId = Account.getCurrentUserId();
        // A user who is not signed in is sent to the login screen instead.
        if (TextUtils.isEmpty(userId)) {
            LoginActivity.startLogin(this);
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        likeInProgress = true;
        // Asks for the opposite of the current state, so the same tap likes or unlikes.
        SocialRequests.likeWork(userId, work.getWorkNo(), !work.isLiked(), new SocialRequests.LikeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(CommentLikeState info) {
                // The work object is updated in place with the server's status and count; the
                // handler then refreshes its row.
                work.setLikeStatus(info.getLikeStatus());
                work.setLikeCount(info.getLikeCount());
                Message.obtain(handler, MSG_LIKE_DONE, work).sendToTarget();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Message.obtain(handler, MSG_LIKE_DONE, errorMsg).sendToTarget();
            }
        });
    }

    @Override
    public void onWorkDefault(SocialWorksMode work) {
        if (work != null) {
            WorksDetailActivity.start(this, work);
        }
    }

    @Override
    public void onWorkGroup(SocialWorksMode work) {
        // A work without a group does nothing.
        if (work != null && work.getGroup() != null) {
            GroupActivity.start(this, work.getGroup().getGroupId(), null);
        }
    }

    @Override
    public void onWorkShare(SocialWorksMode work) {
        if (work != null) {
            ShareDialogFragment.showShareDialog(getSupportFragmentManager(), work);
        }
    }
}
