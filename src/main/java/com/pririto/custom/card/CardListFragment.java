/*
 * Shows the signed-in user's name-card works in a pull-to-refresh staggered grid and lets the user
 * open, print or delete each one. The list fetch and the recycle-bin delete run as Retrofit calls
 * whose callbacks post result codes to a WeakHandler; onMessage then updates the adapter, the
 * empty tip, the loading view and the shared loading flag. That flag turns away a second list or
 * delete request until a result code clears it. The list is first loaded in onCreateView after
 * views and listeners exist, then again on pull-to-refresh, on resume while BApp.enableCollage is
 * set, and when a User event arrives.
 */
package com.pririto.custom.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.ServiceActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.define.User;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.main.CartFragment;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;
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

import feature.FeatureGate;

/*
 名片作品列表界面
 */
public class CardListFragment extends BaseFragment {
    /**
     * Result and UI codes switched on in onMessage; deleteWork and loadWorks post them from their
     * network callbacks, and the list-result cases post MSG_ERROR_HIDE themselves.
     */
    private static final int MSG_LOADING_SHOW = 1;
    private static final int MSG_LOADING_HIDE = 2;
    private static final int MSG_DELETE_FAILED = 21;
    private static final int MSG_DELETE_SUCCESS = 22;
    private static final int MSG_ERROR_SHOW = 3;
    private static final int MSG_ERROR_HIDE = 4;
    private static final int MSG_UNUSED_11 = 11;
    private static final int MSG_LIST_LOADED = 12;
    private static final int MSG_LIST_FAILED = 13;
    private static final int MSG_LIST_CLEARED = 14;
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String KEY_SHOW_MODEL = "ARG_SHOW_MODEL";

    private static final String TAG = "t0";

    /**
     * Display modes accepted by newInstance and kept in showModel.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;


    private PullLoadMoreRecyclerView listLayout;
    /**
     * Built with the fragment, so it already exists when initListeners attaches it; onMessage and
     * the user-change paths replace or trim its items.
     */
    private final CardAdapter adapter = new CardAdapter();

    private View createCardView;
    private View loadingView;
    private TextView emptyTipView;
    private View errorTipView;
    private int itemDividerSpan;

    /**
     * 当前登录用户的Id
     */
    private String userId;

    /**
     * Last list delivered by MSG_LIST_LOADED, or null after MSG_LIST_CLEARED; updateEmptyTip reads
     * it to decide whether the empty tip shows.
     */
    private ArrayList<WorksItem> works;
    /**
     * 当前的展示模式
     */
    private int showModel;

    /**
     * Built on this fragment; the codes posted through it are handled in onMessage.
     */
    private Handler handler = new WeakHandler(this);

    /**
     * Set when a list or delete request starts and reset only in onMessage on a result code, so
     * while one request is in flight loadWorks, deleteWork and onRefreshClick return at once.
     */
    private boolean loading;

    /**
     * Lets the host activity give both the account id and the upload service through one
     * reference.
     */
    public interface CardHostCallback extends CartFragment.AccountProvider, UploadService.ServiceProvider {
    }

    /**
     * Set in onAttach only when the context implements CardHostCallback and cleared in onDetach,
     * so it can be null; each use checks it first.
     */
    private CardHostCallback host;

    /**
     * These static accessors let the inner listener classes and anonymous callbacks reach the
     * fragment's private fields and methods.
     */
    static PullLoadMoreRecyclerView getListLayout(CardListFragment fragment) {
        return fragment.listLayout;
    }

    static CardHostCallback getHost(CardListFragment fragment) {
        return fragment.host;
    }

    static Handler getHandler(CardListFragment fragment) {
        return fragment.handler;
    }

    static void reloadWorks(CardListFragment fragment) {
        fragment.loadWorks();
    }

    static void printWorkFromList(CardListFragment fragment, String workNo) {
        fragment.printWork(workNo);
    }

    static void showMenuFor(CardListFragment fragment, WorksItem item) {
        fragment.showWorkMenu(item);
    }


    /**
     * 初始化事件监听器
     */
    private void initListeners() {
        // INVISIBLE hides the create button while keeping the space it takes in the layout.
        if (!FeatureGate.isCardCreateEnabled()) {
            createCardView.setVisibility(View.INVISIBLE);
        }
        errorTipView.setOnClickListener(this::onRefreshClick);
        adapter.setListener(itemListener);
        BaseActivity.disableChangeAnimations(listLayout.getRecyclerView());
        listLayout.setAdapter(adapter);
        // The empty tip doubles as a create button: its click opens template selection just like
        // createCardView.
        emptyTipView.setText("点击创建名片");
        emptyTipView.setOnClickListener(this::onEmptyTipClick);
        createCardView.setOnClickListener(this::onAddCardClick);
    }

    /*
     * 删除作品
     */
    private void deleteWork(String userId, final String workNo) {
        // A busy fragment, an empty user id or an empty work number ends the call silently, with
        // no toast.
        if (loading) {
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(workNo)) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            // 网络检测
            showNetworkError();
            return;
        }
        // Set before the call is queued so a second confirm is refused; MSG_DELETE_SUCCESS or
        // MSG_DELETE_FAILED resets it.
        loading = true;
        MobclickAgent.onEvent(getContext(), "card_delete");
        handler.sendEmptyMessage(MSG_LOADING_SHOW);
        // A new Retrofit instance is built for each request, on the shared default OkHttp client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.printshop.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService apiService = retrofit.create(MainApiService.class);
        // DataHelper builds the base request map from the user id; the work number is added to it
        // under "workno".
        Map<String, Object> params = DataHelper.createParams(userId);
        params.put("workno", workNo);
        // Deleting moves the work to the server's recycle bin.
        Call<BaseResult> call = apiService.addToRecycleBin(params);
        call.enqueue(new Callback<BaseResult>() {

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                if (getHandler(CardListFragment.this) == null)
                    return;
                // Every outcome hides the loading view first; a transport failure posts no text,
                // so the plain failure toast shows.
                getHandler(CardListFragment.this).sendEmptyMessage(MSG_LOADING_HIDE);
                getHandler(CardListFragment.this).sendEmptyMessage(MSG_DELETE_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                if (getHandler(CardListFragment.this) == null)
                    return;
                getHandler(CardListFragment.this).sendEmptyMessage(MSG_LOADING_HIDE);
                try {
                    BaseResult res = response.body();
                    if (res != null && res.isSuccess()) {
                        // The work number rides in msg.obj so onMessage can remove that item and
                        // cancel its upload.
                        getHandler(CardListFragment.this).sendMessage(getHandler(CardListFragment.this).obtainMessage(MSG_DELETE_SUCCESS, workNo));
                    } else {
                        // A body without success passes the server's description as the toast
                        // suffix; a missing body passes null and gives the plain toast.
                        String s = res != null ? res.getResultdesc() : null;
                        getHandler(CardListFragment.this).sendMessage(getHandler(CardListFragment.this).obtainMessage(MSG_DELETE_FAILED, s));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getHandler(CardListFragment.this).sendEmptyMessage(MSG_DELETE_FAILED);
                }
            }
        });
    }


    /*
    获取作品列表
     */
    private void loadWorks() {
        // Checks run in order: busy, then network (which also stops the spinner), then user; an
        // empty user id clears the grid without a request.
        if (loading) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            // 网络检测
            showNetworkError();
            if (listLayout != null)
                listLayout.setRefreshing(false);
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            Message.obtain(handler, MSG_LIST_CLEARED).sendToTarget();
            return;
        }
        loading = true;
        if (listLayout != null) {
            // A pull gesture already shows the spinner, so it is only started here for loads not
            // begun by a pull.
            if (!listLayout.isRefresh())
                listLayout.setRefreshing(true);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.printshop.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService apiService = retrofit.create(MainApiService.class);
        Map<String, Object> params = DataHelper.createParams(userId);
        // 加载名片类型
        params.put("prodtype", "namecard");
        Call<ResultList<WorksItem>> call = apiService.getWorks(params);
        // A separate WeakHandler on this fragment receives this request's result codes.
        Handler uiHandler = new WeakHandler(this);
        call.enqueue(new Callback<ResultList<WorksItem>>() {

            @Override
            public void onFailure(@NonNull Call<ResultList<WorksItem>> call, @NonNull Throwable t) {
                t.printStackTrace();
                uiHandler.sendEmptyMessage(MSG_LIST_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<WorksItem>> call, @NonNull Response<ResultList<WorksItem>> response) {
                try {
                    ResultList<WorksItem> res = response.body();
                    // Success needs a body, its success flag and a non-null list; an empty list
                    // still counts and ends with the empty tip shown.
                    if (res != null && res.isSuccess() && res.list != null) {
                        // The product type is overwritten on every item, whatever the server
                        // returned.
                        for (WorksItem work : res.list) {
                            // 给作品的类型赋值为名片
                            work.setProductType("namecard");
                        }
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_LIST_LOADED, res.list));
                    } else {
                        String s = res != null ? res.getResultdesc() : null;
                        // The description stored here is not shown: MSG_LIST_FAILED always shows a
                        // fixed toast and keeps the current items.
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_LIST_FAILED, s));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(MSG_LIST_FAILED);
                }
            }
        });
    }

    // 打开名片创建界面
    private void openCreateCard() {
        CardsActivity.startTemplateSelect(getActivity());
    }

    /**
     * Handles taps on a card; each action is dropped when isFastClick reports a repeated tap.
     */
    private class WorkItemListener implements CardAdapter.OnCardActionListener {
        @Override
        public void onItemClick(View v, WorksItem work) {
            if (isFastClick()) return;
            if (work == null) return;
            // 进入作品
            WebViewWorksActivity.launchWithType(getActivity(), "namecard", work.getWorkNo());
        }

        @Override
        public void onUploadClick(View v, WorksItem item) {
            if (isFastClick()) return;
            // A null item, or one whose status is 8, is not sent to printing.
            if (item != null && item.getStatus() != 8) {
                printWorkFromList(CardListFragment.this, item.getWorkNo());
            }
        }

        @Override
        public void onDeleteClick(View v, WorksItem item) {
            if (isFastClick()) return;
            // 点击删除按钮
            showMenuFor(CardListFragment.this, item);
        }
    }

    /**
     * 打印指定的作品
     */
    private void printWork(String workno) {
        if (!BApp.isNetworkAvailable()) {
            // 网络检测
            showNetworkError();
            return;
        }
        // Opens the upload screen for this work as a name card.
        UploadingActivity.startWithOptions(getActivity(), "namecard", workno, 0L, true, true, false);
    }

    /**
     * Created when the fragment is constructed, before initListeners hands it to the adapter.
     */
    private CardAdapter.OnCardActionListener itemListener = new WorkItemListener();


    /**
     * 初始化标题
     */
    private void initTitleBar(View rootView) {
        // The back button is hidden, and the right-hand title button is reused as the
        // customer-service entry.
        rootView.findViewById(R.id.btn_titlebar_back).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_titlebar_title)).setText("名片印刷");
        TextView serviceBtn = rootView.findViewById(R.id.btn_titlebar_next);
        // 客服
        serviceBtn.setText("客服");
        serviceBtn.setVisibility(View.VISIBLE);
        serviceBtn.setOnClickListener(this::onServiceClick);
    }


    private void initViews(View rootView) {
        // The same column count feeds both the staggered grid and the spacing decoration, so the
        // gaps match the columns.
        int spanCount = getResources().getInteger(R.integer.card_item_column);
        itemDividerSpan = getResources().getDimensionPixelSize(R.dimen.template_item_divider_span);
        int topSpace = getResources().getDimensionPixelSize(R.dimen.grid_create_space);
        listLayout = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.data_list_layout);
        listLayout.getRecyclerView().setHasFixedSize(true);
        listLayout.setPullRefreshEnable(true);
        // Only pull-down refresh is on; load-more is off, and onLoadMore is empty to match.
        listLayout.setPushRefreshEnable(false);
        listLayout.setStaggeredGridLayout(spanCount);
        listLayout.addItemDecoration(new GridSpacingDecoration(spanCount, itemDividerSpan, true, topSpace));
        listLayout.setOnPullLoadMoreListener(new RefreshListener());
        // show loading
        loadingView = rootView.findViewById(R.id.view_loading);
        // no network error tip
        errorTipView = rootView.findViewById(R.id.txt_net_error_tip);
        // Both views start hidden; onMessage shows and hides them on the loading and error codes.
        loadingView.setVisibility(View.GONE);
        errorTipView.setVisibility(View.GONE);
        emptyTipView = (TextView) rootView.findViewById(R.id.txt_no_works_tip);
        // The tip image sits above the tip text.
        Drawable d = getResources().getDrawable(R.drawable.tip_no_cards);
        emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        createCardView = rootView.findViewById(R.id.cardCreateView);
    }

    /**
     * 点击刷新按钮的事件回调
     */
    private void onRefreshClick(View v) {
        // Network is checked before the busy flag; the error tip is hidden only once a reload will
        // actually be attempted.
        if (!BApp.isNetworkAvailable()) {
            // 网络检测
            showNetworkError();
            return;
        }
        if (loading) {
            return;
        }
        errorTipView.setVisibility(View.GONE);
        loadWorks();
    }

    private void onEmptyTipClick(View v) {
        openCreateCard();
    }

    /**
     * 添加按钮点击
     */
    private void onAddCardClick(View v) {
        openCreateCard();
    }

    private void onServiceClick(View v) {
        // A repeated tap is ignored so the service screen does not open twice.
        if (isFastClick()) {
            return;
        }
        ServiceActivity.start(getContext());
    }

    /**
     * 下拉刷新监听器
     */
    private class RefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        /**
         * With a host and an empty account id, the spinner is stopped and nothing loads; with no
         * host, the reload goes ahead and loadWorks relies on the userId field.
         */
        @Override
        public void onRefresh() {
            // 可能未登录
            if (getHost(CardListFragment.this) != null) {
                String accountId = getHost(CardListFragment.this).getAccountId();
                if (TextUtils.isEmpty(accountId)) {
                    if (getListLayout(CardListFragment.this) != null)
                        getListLayout(CardListFragment.this).setRefreshing(false);
                    return;
                }
            }
            // loadWorks uses the userId field, not the accountId read above.
            reloadWorks(CardListFragment.this);
        }

        @Override
        public void onLoadMore() {

        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) return;
        switch (msg.what) {
            default:
                break;
            case MSG_LOADING_SHOW:
                if (loadingView != null)
                    loadingView.setVisibility(View.VISIBLE);
                break;
            case MSG_LOADING_HIDE:
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                break;
            case MSG_ERROR_HIDE:
                if (errorTipView != null)
                    errorTipView.setVisibility(View.GONE);
                break;
            // Clearing BApp.enableCollage stops onResume from reloading again until that flag is
            // set again.
            case MSG_LIST_LOADED:
                loading = false;
                BApp.enableCollage = false;
                if (listLayout != null) {
                    listLayout.setRefreshing(false);
                }
                // Unchecked cast; loadWorks posts the response list as msg.obj.
                works = (ArrayList<WorksItem>) msg.obj;
                adapter.setItems(works);
                adapter.notifyDataSetChanged();
                updateEmptyTip();
                handler.sendEmptyMessage(MSG_ERROR_HIDE);
                break;
            // Reached when loadWorks finds no user: the grid empties and the empty tip shows.
            case MSG_LIST_CLEARED:
                loading = false;
                if (listLayout != null) {
                    listLayout.setRefreshing(false);
                }
                works = null;
                adapter.setItems(works);
                adapter.notifyDataSetChanged();
                updateEmptyTip();
                handler.sendEmptyMessage(MSG_ERROR_HIDE);
                break;
            // The grid keeps its current items; only the spinner and the busy flag are reset.
            case MSG_LIST_FAILED:
                loading = false;
                if (listLayout != null) {
                    listLayout.setRefreshing(false);
                }
                showToast("获取失败!");
                break;
            case MSG_ERROR_SHOW:
                if (errorTipView != null)
                    errorTipView.setVisibility(View.VISIBLE);
                break;
            case MSG_DELETE_SUCCESS:
                loading = false;
                showToast("作品删除成功");
                String workNo = (String) msg.obj;
                // Any upload of the deleted work is cancelled through the host's service when both
                // exist, then the card is removed from the grid.
                if (host != null && workNo != null && host.getService() != null)
                    host.getService().cancelApp(workNo);
                adapter.removeItem(workNo);
                updateEmptyTip();
                break;
            case MSG_DELETE_FAILED:
                loading = false;
                if (msg.obj != null) {
                    showToast("作品删除失败:" + msg.obj);
                } else {
                    showToast("作品删除失败");
                }
                break;
        }
    }

    /**
     * 点击作品的删除菜单
     *
     * @param item 要删除的作品
     */
    private void showWorkMenu(WorksItem item) {
        if (item == null)
            return;
        // The work number is the id handed to the dialog, and it comes back to deleteWorkConfirmed
        // on confirm.
        BaseActivity.showDeleteConfirm(getChildFragmentManager(), item.getWorkNo(), this::deleteWorkConfirmed);
    }

    private void deleteWorkConfirmed(String id) {
        // Deletes as whichever user userId holds when the user confirms.
        deleteWork(userId, id);
    }

    /**
     * The mode goes into the fragment arguments, so onCreate reads it back even when Android
     * recreates the fragment.
     */
    public static CardListFragment newInstance(int model) {
        CardListFragment fragment = new CardListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_SHOW_MODEL, model);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CardHostCallback) {
            host = (CardHostCallback) context;
        } else {
            host = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showModel = getArguments().getInt(KEY_SHOW_MODEL);
        }
        // Read once here; onResume (while the reload flag is set) and onUserChanged read it again.
        userId = Account.getCurrentUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cards, container, false);
        initTitleBar(rootView);
        initViews(rootView);
        initListeners();
        // Must follow initViews, because loadWorks starts the listLayout spinner and onMessage
        // updates the views it found.
        loadWorks();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while BApp.enableCollage is set; with no user the adapter is emptied
        // directly instead of sending a request.
        if (BApp.enableCollage) {
            // 重新加载列表
            userId = Account.getCurrentUserId();
            if (TextUtils.isEmpty(userId)) {
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            } else {
                loadWorks();
            }
        }
    }

    /**
     * A null or empty works list shows the tip; any items hide it.
     */
    private void updateEmptyTip() {
        if (emptyTipView == null) return;
        if (works == null || works.isEmpty())
            emptyTipView.setVisibility(View.VISIBLE);
        else
            emptyTipView.setVisibility(View.GONE);
    }

    /**
     * EventBus calls this on the main thread; the user id is read again from Account rather than
     * taken from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onUserChanged(User u) {
        userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        } else {
            loadWorks();
        }
    }
}
