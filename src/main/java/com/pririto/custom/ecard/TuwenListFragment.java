/*
 * Shows one list merging server-side works of type "tuwen" with the current user's locally stored
 * article drafts. Two independent loads feed it: fetchWorks calls the works API through Retrofit
 * and reports to worksCallback, while loadArticles reads drafts asynchronously and posts the
 * outcome to onMessage through the WeakHandler. renderList waits until both dataLoaded and
 * articlesLoaded are true, then merges the two lists with ArticleDrafts.mergeWorks and toggles the
 * empty view. Draft change events reload drafts at once when the fragment is resumed, or defer the
 * reload to onResume through needsReload; tapping a row opens a command, a web view or the draft
 * editor.
 */
package com.pririto.custom.ecard;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.article.ArticleAdapter;
import com.pririto.custom.article.ArticleDrafts;
import com.pririto.custom.article.ArticleEditActivity;
import com.pririto.custom.article.DraftModel;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.Logger;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import feature.FeatureGate;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 图文列表
 */
public class TuwenListFragment extends BaseFragment {
    private static final String TAG = "b";

    private static final int MSG_INIT = 1;
    private static final int MSG_LOAD_SUCCESS = 11;
    private static final int MSG_LOAD_FAILED = 12;

    /**
     * Draft load results come back through this handler to onMessage.
     */
    private final WeakHandler handler = new WeakHandler(this);

    private PullLoadMoreRecyclerView listView;
    private View emptyView;
    private final ArticleAdapter adapter = new ArticleAdapter();

    /**
     * Server works from the last non-null response; stays null until one arrives.
     */
    private List<WorksItem> works;
    /**
     * Written by the draft loader callback just before it posts MSG_LOAD_SUCCESS, so onMessage
     * finds the new list here.
     */
    private List<DraftModel> articles;

    private String accountId;

    /**
     * Set on a non-null works response or when no network is available; together with
     * articlesLoaded it gates renderList.
     */
    private boolean dataLoaded;
    /**
     * Blocks overlapping draft loads; cleared when a result message arrives, even after detach, so
     * later loads are not blocked for good.
     */
    private boolean loadingArticles;
    private boolean articlesLoaded;

    /**
     * Set when a draft event arrives while not resumed; onResume clears it and reloads.
     */
    private boolean needsReload;
    /**
     * Routes in order: a card carrying a non-empty command is dispatched through CmdHelper; a card
     * without a local key is a server work opened in the web view; otherwise it is a local draft
     * opened in the editor by its key.
     */
    private void openWork(WorksItem worksItem) {
        if (worksItem == null) {
            return;
        }

        FragmentActivity activity=this.getActivity();
        if (activity==null) {
            return;
        }

        if (worksItem.getCmd()!=null && !TextUtils.isEmpty(worksItem.getCmd().command)) {
            CmdHelper.dispatchCmd(worksItem.getCmd(), handler, new CmdHelper.DefaultCmdListener(getContext()));
        }
        else if (worksItem.getLocalDbKey() == null) {
            // The product type is written onto the item before it is handed to the web view.
            worksItem.setProductType("tuwen");
            WebViewWorksActivity.launch(activity, worksItem, null);
        }
        else {
            ArticleEditActivity.editDraft(activity, worksItem.getLocalDbKey());
        }
    }

    public static TuwenListFragment newInstance() {
        return new TuwenListFragment();
    }

    /**
     * 读取参数
     *
     * @param bundle 参数
     */
    private void readArguments(Bundle bundle) {
    }

    public TuwenListFragment() {
        super();
    }

    private ListHostCallback host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is kept only when the activity implements ListHostCallback; otherwise taps on
        // the empty view do nothing.
        if (context instanceof ListHostCallback) {
            this.host = (ListHostCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo(TAG, "onCreate");

        // Saved state takes precedence over the fragment arguments.
        Bundle args = savedInstanceState != null ? savedInstanceState : this.getArguments();
        readArguments(args);

        accountId = Account.getCurrentUserId();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pullloadmore, container, false);
        view.setBackgroundResource(R.color.main_gray);

        this.listView = view.findViewById(R.id.pullLoadMoreRecyclerView);

        this.emptyView = view.findViewById(R.id.createPromotionView);
        // The empty view doubles as a create button that forwards to the host.
        this.emptyView.setOnClickListener(this::onCreateClick);

        int spaceDimen=(int) getResources().getDimensionPixelSize(R.dimen.space_13);

        listView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled; a refresh refetches server works only, while drafts
        // reload through events, onResume or onRetry.
        listView.setPushRefreshEnable(false); //不需要加载更多
        listView.setLinearLayout();
        listView.addItemDecoration(new SpaceItemDecoration(spaceDimen, true, false, true, true));

        listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                fetchWorks(worksCallback);
            }

            @Override
            public void onLoadMore() {
            }
        });

        adapter.setListener(new ArticleAdapter.OnArticleActionListener() {
            @Override
            public void onItemClick(View view, WorksItem item) {
                openWork(item);
            }

            @Override
            public void onMenuClick(WorksItem item) {
            }
        });

        BaseActivity.disableChangeAnimations(listView.getRecyclerView());
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // fetchWorks resets isOfflineMode to false, so this refetch runs once for each time the
        // flag gets set elsewhere.
        if (BApp.isOfflineMode) {
            if (TextUtils.isEmpty(accountId)) {
                accountId = Account.getCurrentUserId();
            }

            fetchWorks(worksCallback);
        }

        // The flag is cleared before loading so a later event while paused can set it again.
        if (needsReload) {
            needsReload = false;
            loadArticles();
        }
    }

    @Override
    protected void onEventMessage(@NonNull MessageEvent event) {
        if (event==null || TextUtils.isEmpty(event.getAction())) {
            return;
        }
        String action = event.getAction();
        switch (action){
            case "ArticleDraftSaved":
            case "ArticleDraftDeleted":
            case "ArticleDraftUpdated": {
                // Reload now when visible; otherwise defer to the next onResume so a hidden list
                // is not reloaded for every event.
                if (resumed) {
                    loadArticles();
                }
                else {
                    this.needsReload = true;
                }
                break;
            }
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.hideLoading();
        // Both loads start together; the one that finishes second produces the real render,
        // because renderList returns early until both loaded flags are set.
        loadArticles();
        fetchWorks(worksCallback);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.logInfo(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMessage(Message message) {
        if (message == null) {
            return;
        }
        // Handler messages may arrive after detach; they are dropped then, though a draft result
        // still ends the running draft load.
        if (isDetached()) {
            if (message.what == MSG_LOAD_SUCCESS || message.what == MSG_LOAD_FAILED) {
                loadingArticles = false;
            }
            return;
        }
        switch (message.what) {
            case MSG_LOAD_SUCCESS: {
                loadingArticles = false;
                // A null draft list still counts as loaded but is not rendered here; the works
                // callback renders later once dataLoaded is set.
                articlesLoaded = true;
                if (articles != null) {
                    renderList();
                }

                break;
            }
            case MSG_LOAD_FAILED: {
                loadingArticles = false;
                // Failure also marks drafts as loaded so a works result arriving afterwards can
                // still render; articles keeps its previous value and nothing renders here.
                articlesLoaded = true;

                break;
            }
        }
    }

    private LoadCallback<WorksItem> worksCallback = new LoadCallback<WorksItem>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(WorksItem work) {
        }

        @Override
        public void onListSuccess(List<WorksItem> items) {
            // 完成下载
            notifyBaseActivity();

            // Stops the pull-refresh indicator whether or not the response carried a list.
            listView.setPullLoadMoreCompleted();

            // A null list does not set dataLoaded and keeps the previous works, so renderList
            // proceeds only if an earlier fetch already set the flag.
            if (items == null) {
                renderList();
                return;
            }

            works = items;
            dataLoaded = true;

            renderList();
        }

        @Override
        public void onError(int errno, String errMessage) {
            notifyBaseActivity();
            // Guards against the view being gone when the error arrives.
            if (listView == null) {
                return;
            }
            listView.setPullLoadMoreCompleted();
        }
    };

    public void fetchWorks(final LoadCallback<WorksItem> callback) {
        // Any fetch clears offline mode, which ends the onResume refetch until something sets the
        // flag again.
        BApp.isOfflineMode = false;
        final CallbackDispatcher<WorksItem> dispatcher = new CallbackDispatcher<>(callback);
        // With no network the works count as loaded, so drafts can render alone, and the callback
        // gets errno -1.
        if (!BApp.isNetworkAvailable()) {
            dataLoaded = true;
            dispatcher.fail(-1, "无法访问到网络!");
            return;
        }

        // Exceptions while building the client or the request go down the same failure path as
        // network errors, with errno -1.
        try {
            dispatcher.start();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();

            MainApiService service = retrofit.create(MainApiService.class);

            Map<String, Object> map = DataHelper.createAccountParams();

            // Request parameters are the account parameters plus prodtype "tuwen".
            map.put("prodtype", "tuwen");

            Call<ResultList<WorksItem>> call = service.getWorks(map);

            call.enqueue(new Callback<ResultList<WorksItem>>() {
                @Override
                public void onFailure(@NonNull Call<ResultList<WorksItem>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    dispatcher.fail(-1, "出错了!");
                }

                @Override
                public void onResponse(@NonNull Call<ResultList<WorksItem>> call, @NonNull Response<ResultList<WorksItem>> response) {
                    // Retrofit returns a null body for unsuccessful HTTP responses; that null is
                    // passed to handleList as is.
                    ResultList<WorksItem> resultList = response.body();
                    dispatcher.handleList(resultList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dispatcher.fail(-1, "出错了!");
        }
    }

    @Override
    public void onRetry() {
        // The user id is refreshed before both loads restart.
        accountId = Account.getCurrentUserId();
        loadArticles();
        fetchWorks(worksCallback);
    }

    private void loadArticles() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (loadingArticles) {
            return;
        }
        // articlesLoaded is reset so renderList waits for this load's result instead of rendering
        // with the earlier draft list.
        loadingArticles = true;
        articlesLoaded = false;

        // Drafts are keyed by the user id read at call time, not by the accountId field.
        ArticleDrafts.loadDraftsAsync(activity, Account.getCurrentUserId(), new LoadCallback<DraftModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(DraftModel one) {
            }

            @Override
            public void onError(int errno, String errMessage) {
                Message.obtain(handler, MSG_LOAD_FAILED, errMessage).sendToTarget();
            }

            @Override
            public void onListSuccess(List<DraftModel> items) {
                articles = items;
                Message.obtain(handler, MSG_LOAD_SUCCESS, items).sendToTarget();
            }
        });
    }

    private void renderList() {
        // For example, drafts arriving while works are still pending return here; the works
        // callback then renders both.
        if (!(articlesLoaded && dataLoaded)) {
            return;
        }

        // With both lists null the adapter is left untouched; the empty view is shown only when
        // FeatureGate is enabled and is not hidden on this path.
        if ((this.articles == null && this.works == null)) {
            if (FeatureGate.isEnabled()) {
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }

        List<WorksItem> items = ArticleDrafts.mergeWorks(this.works, this.articles);

        // The empty view appears only when the gate is enabled and the merged list is null or
        // empty; otherwise it is hidden.
        if (FeatureGate.isEnabled() && (items == null || items.isEmpty())) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setItems(items, false);
        adapter.notifyDataSetChanged();
    }

    private void onCreateClick(View view){
        if(host!=null){
            host.onCreatePromotionClick();
        }
    }

    /**
     * 宿主
     */
    public interface ListHostCallback {
        /**
         * 创建推广
         */
        void onCreatePromotionClick();
    }

}
