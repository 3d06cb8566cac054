/*
 * Runs the home tab: a pull-to-refresh list with a header page model at the top (read from
 * MainDataManager's cache) and a paged feed of hot social works below it, plus optional native
 * ads, a search box with a random hint tag and a fade-in back-to-top button. The header model is
 * read again when a "MainDataUpdated" event arrives, or on the next onResume if the event came
 * while the fragment was not resumed. Feed pages come from a Retrofit call keyed by a timestamp (0
 * for the first page) and are set on or appended to HomeAdapter. Clicks in the adapter come back
 * through HomeListener and lead to activities or to the MainView host. onMessage switches on the
 * MSG_ codes that the like and promotion callbacks post to WeakHandler instances, and flags such
 * as feedLoading, likeInProgress and the static lastAdTime keep requests from overlapping or
 * repeating too often.
 */
package com.pririto.custom.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.album.AlbumTemplatesActivity;
import com.pririto.custom.album.HotTag;
import com.pririto.custom.album.TagSearchActivity;
import com.pririto.custom.album.HotTagLoader;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.book.TemplatesActivity;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.feed.CommentLikeState;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.social.GroupActivity;
import com.pririto.custom.social.GroupBean;
import com.pririto.custom.social.SocialWorksMode;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.social.WorksDetailActivity;
import com.pririto.custom.social.SocialRequests;
import com.pririto.liuying.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 合并了首页的作品广场和板材模板列表
 */
public class TabMainFragment extends BaseFragment {

    private static final String TAG = "TabMainFragment";

    /**
     * Used twice: as the "count" sent with each feed request, and as the size a returned page must
     * reach before more pages are assumed to exist.
     */
    private static final int PAGE_SIZE = 20;
    private static final String MAIN_DATA_ARG = "ARG_MAIN_DATA";
    private static final String SHARE_TITLE_EXTRA = "EXTRA_SHARE_TITLE";
    private static final String SHARE_CONTENT_EXTRA = "EXTRA_SHARE_CONTENT";
    /**
     * Codes handled in onMessage. MSG_LIKE_START is sent by likeWorks but has no case there, so it
     * falls to the default branch and does nothing.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDE_LOADING = 2;
    private static final int MSG_PROMO_START = 21;
    private static final int MSG_PROMO_LOADED = 22;
    private static final int MSG_PROMO_FAILED = 23;
    private static final int MSG_LIKE_START = 71;
    private static final int MSG_LIKE_SUCCESS = 72;
    private static final int MSG_LIKE_FAILED = 73;
    /**
     * Static, so the hint tag chosen by loadHotTags stays in place across fragment instances. It
     * stays null until a load returns at least one tag.
     */
    public static String defaultSearchTag;
    /**
     * Static time in milliseconds of the last ad request, read by requestAds as a three-minute
     * throttle. It is reset to 0 in onCreate, onStart and onStop, and 0 makes the next requestAds
     * call pass the throttle.
     */
    private static long lastAdTime = 0;
    private SharedPreferences preferences;
    /**
     * Set only when the attached activity implements MainView. It is cleared in onDetach, so every
     * host-based open method returns early while detached.
     */
    private MainView host;

    private RecyclerView recyclerView;

    private TextView searchTipView;
    private RefreshLayout refreshLayout;
    private View netErrorView, loadingView;
    private View gotoTipView;
    private final HomeAdapter adapter = new HomeAdapter(new HomeListener());
    /**
     * True while a promotion request is in flight. It is set by loadPromotions or MSG_PROMO_START
     * and cleared by MSG_PROMO_LOADED or MSG_PROMO_FAILED.
     */
    private boolean promotionRequested = false;
    private CmdHelper.DefaultCmdListener cmdReceiver;
    /**
     * Shared handler passed to CmdHelper dispatch and used for promotion messages. loadFeedPage
     * declares a local named handler that hides this field inside that method.
     */
    private Handler handler = new WeakHandler(this);
    private CmdHelper cmdHelper = new CmdHelper();
    private long lastBackPressTime = 0;
    private WelcomeActivity.AdProvider bannerAdHandle;
    private WelcomeActivity.AdProvider feedAdHandle;
    /**
     * Fixed once in onCreate, so a later change to the stored count or to appReady has no effect
     * until a new instance is created.
     */
    private boolean showAds;
    /**
     * Guards loadFeedPage against overlapping requests. Each path that ends a request clears it:
     * the failure callback, the response callback and the catch block.
     */
    private boolean feedLoading = false;
    private MainPageModel mainData;
    /**
     * Taken from the Boolean half of the cached pair. When true, onResume triggers a network
     * refresh even though cached data is already on screen.
     */
    private boolean fromCache;
    /**
     * Set when a data event arrives while the fragment is not resumed, so onResume can apply it
     * later.
     */
    private boolean needsReload;
    private String userId;
    /**
     * Blocks a second like request until the first one reports success or failure.
     */
    private boolean likeInProgress;

    /**
     * Attaches an empty argument bundle, so getArguments() is non-null when onCreate reads it.
     */
    public static TabMainFragment newInstance() {
        TabMainFragment frag = new TabMainFragment();
        Bundle b = new Bundle();
        frag.setArguments(b);
        return frag;
    }

    private void restoreArguments(Bundle bundle) {

    }

    private void bindViews(View v) {

        // The search box is optional in the layout, unlike the error, contact and back-to-top
        // views, which are dereferenced without a null check.
        View layoutSearch = v.findViewById(R.id.layoutSearch);
        if (layoutSearch != null) {
            layoutSearch.setOnClickListener(v1 -> onSearchClick(v1));
        }
        searchTipView = v.findViewById(R.id.searchTipView);
        refreshLayout = (RefreshLayout) v.findViewById(R.id.refreshLayout);
        recyclerView = v.findViewById(R.id.data_layout);
        netErrorView = v.findViewById(R.id.txt_net_error_tip);
        loadingView = v.findViewById(R.id.view_loading);
        gotoTipView = v.findViewById(R.id.img_goto_tip);
        netErrorView.setOnClickListener(v1 -> onNetErrorClick(v1));
        v.findViewById(R.id.txt_contact).setOnClickListener(v1 -> onContactClick(v1));
        gotoTipView.setOnClickListener(v1 -> onGotoTipClick(v1));


        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Load-more asks for the hot works after the last one shown.
                loadFeedPage(adapter.getLastWorkTimestamp());
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                refreshFeed();
            }
        });


        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager manager = new LinearLayoutManager(v.getContext());
        recyclerView.setLayoutManager(manager);
        // Extra bottom offset given only to the last list item, applied by the decoration below.
        int bottomSpace = (int) getResources().getDimensionPixelSize(R.dimen.space_70);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view,
                                       @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
                // True only for the final adapter position. For example, with 25 items the view at
                // position 24 gets bottomSpace and positions 0 to 23 get none.
                if (parent.getChildAdapterPosition(view) >= adapter.getItemCount() - 1) {
                    outRect.bottom = bottomSpace;
                }
            }
        });

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {

                // Decided only when scrolling stops. A first visible position above 6 fades the
                // back-to-top button in, and 6 or less fades it out; for example, stopping at
                // position 7 shows it and stopping at position 3 hides it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && gotoTipView != null) {
                    final int firstItemPos = manager.findFirstVisibleItemPosition();
                    final float alpha = gotoTipView.getAlpha();
                    if (firstItemPos > 6) {

                        // The alpha and visibility checks stop a fade from restarting when the
                        // button is already shown. The animation starts from the current alpha, so
                        // an interrupted fade continues from where it is.
                        if (alpha < 0.5 && gotoTipView.getVisibility() != View.VISIBLE) {
                            gotoTipView.setVisibility(View.VISIBLE);
                            Animation alphaAnim = new AlphaAnimation(alpha, 1);
                            alphaAnim.setDuration(200);
                            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (gotoTipView != null) {
                                        // The AlphaAnimation changes only the drawn alpha, so the
                                        // end callback sets the real alpha and visibility to match
                                        // the final frame.
                                        gotoTipView.setAlpha(1);
                                        gotoTipView.setVisibility(View.VISIBLE);

                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            gotoTipView.startAnimation(alphaAnim);
                        }
                    } else {
                        if (alpha > 0.5 && gotoTipView.getVisibility() == View.VISIBLE) {
                            Animation alphaAnim = new AlphaAnimation(alpha, 0);
                            alphaAnim.setDuration(200);
                            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (gotoTipView != null) {
                                        gotoTipView.setAlpha(0);
                                        // INVISIBLE rather than GONE keeps the button's layout
                                        // space, and the check at the top of this listener tests
                                        // for VISIBLE.
                                        gotoTipView.setVisibility(View.INVISIBLE);

                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            gotoTipView.startAnimation(alphaAnim);
                        }
                    }
                }
            }

        });


    }

    private void onSearchClick(View v) {

        openTagSearch();
    }

    private void onNetErrorClick(View v) {

        // isFastClick() filters double taps on the error, contact and back-to-top views before
        // they start a reload, open something or scroll.
        if (isFastClick()) {
            return;
        }
        refreshFeed();
    }

    private void onContactClick(View v) {

        if (isFastClick()) {
            return;
        }
        openCreateMenu();
    }

    private void onGotoTipClick(View v) {

        if (isFastClick()) {
            return;
        }
        scrollToTop();
    }

    @Override
    public void initImmersion() {

        super.initImmersion();

        FragmentActivity activity = getActivity();

        // Only when the host is MainActivity is its fake status bar height set to 0 for this tab.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setFakeBarHeight(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppConstants2.logInfo(TAG, "onActivityCreated");
        if (savedInstanceState != null) {
            restoreArguments(savedInstanceState);
        }
        // Read again in onResume, so a login or logout on another screen is picked up when the tab
        // returns.
        userId = Account.getCurrentUserId();

        // The receiver is built in onAttach but gets the preferences only here, because
        // preferences is assigned in onCreate, which runs after onAttach.
        if (cmdReceiver != null) {
            cmdReceiver.setPrefs(preferences);
        }
        cmdHelper.setListener(cmdReceiver);
        // The pair holds a Boolean "from cache" flag first and the MainPageModel second. The cast
        // fails if the manager stores other types.
        Pair pair = MainDataManager.getInstance().getCachedModel();
        mainData = (MainPageModel) pair.second;
        fromCache = (Boolean) pair.first;
        // Cached header data is drawn at once. The feed's first page (key 0) is then requested no
        // matter whether a cache existed.
        if (mainData != null) {
            updateMainView();
        }
        loadFeedPage(0);

        BApp.isNetworkAvailable();
        // Ads are requested on creation only if the user count check in onCreate passed and the
        // app is ready. The three-minute throttle in requestAds still applies.
        if (showAds && BaseActivity.appReady) {
            requestAds();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        AppConstants2.logInfo(TAG, "onAttach");
        // A host that does not implement MainView leaves host null, which turns every host-based
        // action into a no-op instead of a crash.
        if (activity instanceof MainView) {
            host = (MainView) activity;
        } else {
            host = null;
        }
        if (activity instanceof BaseActivity) {
            cmdReceiver = new CmdHelper.DefaultCmdListener(activity);
        } else {
            cmdReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants2.logInfo(TAG, "onCreate");
        restoreArguments(savedInstanceState != null ? savedInstanceState : getArguments());
        // Resetting the static timestamp lets the first requestAds call of a new instance go
        // through, even if another instance requested ads less than three minutes earlier.
        lastAdTime = 0;
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int num = preferences.getInt("setting_not_show_ad_count", 0);
        // For example, a stored count of 2 keeps ads off and a count of 3 or more turns them on,
        // but only if BaseActivity.appReady is also true.
        showAds = BaseActivity.appReady && num >= 3;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_main, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        AppConstants2.logInfo(TAG, "onDestroy");
        // Banner pages and both ad providers are released here, in onDestroy rather than
        // onDestroyView, because the adapter and the providers are fields that outlive the view.
        adapter.clearBannerPages();
        if (bannerAdHandle != null) {
            bannerAdHandle.close();
            bannerAdHandle = null;
        }
        if (feedAdHandle != null) {
            feedAdHandle.close();
            feedAdHandle = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppConstants2.logInfo(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clearing host and releasing the command receiver pairs with their creation in onAttach.
        host = null;
        if (cmdReceiver != null) {
            cmdReceiver.release();
            cmdReceiver = null;
        }
        AppConstants2.logInfo(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        AppConstants2.logInfo(TAG, "onPause");
        // Banner rotation is stopped here and started again in onResume, so it runs only while the
        // tab is in the foreground.
        adapter.stopBannerTurning();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConstants2.logInfo(TAG, "onResume");
        userId = Account.getCurrentUserId();
        // This applies an update or failure that arrived while paused. It rereads the cached model
        // and calls finishRefresh() if the layout is still in its Refreshing state.
        if (needsReload) {
            needsReload = false;
            if (refreshLayout != null) {
                final RefreshState state = refreshLayout.getState();
                if (RefreshState.Refreshing == state) {
                    refreshLayout.finishRefresh();
                }
            }
            Pair pair = MainDataManager.getInstance().getCachedModel();
            mainData = (MainPageModel) pair.second;
            fromCache = (Boolean) pair.first;
            updateMainView();
        }
        // Three cases trigger a network refresh on resume: no header data, header data that came
        // from the cache, or BApp.needReloadMain set elsewhere.
        if (mainData == null || fromCache || BApp.needReloadMain) {
            refreshFeed();
        }
        adapter.startBannerTurning();
        // Hot tags are loaded on every resume, so the search hint may change each time the tab
        // returns.
        loadHotTags();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        AppConstants2.logInfo(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // See lastAdTime: starting the fragment clears the ad throttle.
        lastAdTime = 0;
        AppConstants2.logInfo(TAG, "onStart");
    }

    @Override
    public void onStop() {
        AppConstants2.logInfo(TAG, "onStop");
        lastAdTime = 0;
        super.onStop();
    }

    @Override
    public void onRetry() {
        refreshFeed();
    }

    @Override
    public void onMessage(Message msg) {
        // isDetached() is checked because messages can arrive after the fragment has left its
        // activity.
        if (msg == null) return;
        if (isDetached()) return;
        final int what = msg.what;
        switch (what) {
            case MSG_SHOW_LOADING: {
                loadingView.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_HIDE_LOADING: {
                loadingView.setVisibility(View.GONE);
                break;
            }
            case MSG_PROMO_START: {
                promotionRequested = true;
                break;
            }
            case MSG_PROMO_FAILED: {
                promotionRequested = false;
                break;
            }
            case MSG_PROMO_LOADED: {
                promotionRequested = false;
                break;
            }
            case MSG_LIKE_FAILED: {
                // Shows the failure description from likeWorks, or a fixed fallback text when the
                // callback gave none.
                showToast(msg.obj == null ? "出错了" : msg.obj.toString());
                break;
            }
            case MSG_LIKE_SUCCESS: {
                SocialWorksMode works = (SocialWorksMode) msg.obj;
                // Only a work with a non-empty work number is passed to the adapter, because
                // notifyWorkChanged needs a way to find the changed item.
                if (works != null && !TextUtils.isEmpty(works.getWorkNo())) {
                    adapter.notifyWorkChanged(works);
                }

                break;
            }
            default: {
                break;
            }
        }
    }


    @Override
    protected void onEventMessage(@NonNull MessageEvent event) {

        if ("MainDataUpdated".equals(event.getAction())) {
            // resumed comes from BaseFragment. Updates that arrive while paused are not drawn;
            // they set needsReload so onResume reads the cache again.
            if (resumed) {
                Pair pair = MainDataManager.getInstance().getCachedModel();
                mainData = (MainPageModel) pair.second;
                fromCache = (Boolean) pair.first;
                updateMainView();
                if (refreshLayout != null) {
                    final RefreshState state = refreshLayout.getState();
                    if (RefreshState.Refreshing == state) {
                        refreshLayout.finishRefresh();
                    } else if (RefreshState.Loading == state) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                needsReload = true;
            }
        } else if ("MainDataUpdateFailed".equals(event.getAction())) {
            if (resumed) {
                if (refreshLayout != null) {
                    final RefreshState state = refreshLayout.getState();
                    if (RefreshState.Refreshing == state) {
                        refreshLayout.finishRefresh();
                    }
                }
                // The error view is shown only when nothing is on screen; existing content stays
                // visible and only a toast reports the failure.
                if (mainData == null && netErrorView != null) {
                    netErrorView.setVisibility(View.VISIBLE);
                }
                // The event's target field carries the error text here. A fixed fallback is used
                // when it is empty.
                showLongToast(!TextUtils.isEmpty(event.getTarget()) ? event.getTarget() : "加载失败");
            } else {
                needsReload = true;
            }
        } else if ("AgreeComplete".equals(event.getAction())) {

            // Triggered by the "AgreeComplete" event. requestAds still applies its own throttle.
            requestAds();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within two seconds asks the app to exit
            if ((System.nanoTime() - lastBackPressTime) / 1000000L < 2000L) {
                BApp.exitRequested = true;
            } else {
                lastBackPressTime = System.nanoTime();
            }
        }
        // The key is always passed on to the superclass, so the first back press is not consumed
        // here.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the network error view when no model exists, hides it otherwise, and only then binds
     * the model.
     */
    private void updateMainView() {
        if (mainData == null) {
            if (netErrorView != null) {
                netErrorView.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            if (netErrorView != null) {
                netErrorView.setVisibility(View.GONE);
            }
        }
        refreshMainPage();
    }

    private void refreshMainPage() {
        // Binding is skipped while the fragment has no activity or the activity is finishing,
        // since the adapter would be redrawn for a screen that is going away.
        if (mainData != null && getActivity() != null && !getActivity().isFinishing()) {
            adapter.setPageModel(mainData);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadHotTags() {

        HotTagLoader.getInstance().loadHotTags(new LoadCallback<HotTag>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onListSuccess(List<HotTag> dataList) {
            }

            @Override
            public void onError(int code, String message) {


            }

            @Override
            public void onSuccess(HotTag tag) {
                // A missing or empty tag list leaves the previous hint and defaultSearchTag
                // unchanged.
                if (tag == null || tag.defaultTags == null || tag.defaultTags.isEmpty()) {
                    return;
                }
                if (1 == tag.defaultTags.size()) {
                    defaultSearchTag = tag.defaultTags.get(0);
                } else {
                    // For example, with three tags nextInt(3) returns 0, 1 or 2, so each tag has
                    // an equal chance of becoming the hint.
                    Random random = new Random();
                    final int pos = random.nextInt(tag.defaultTags.size());
                    defaultSearchTag = tag.defaultTags.get(pos);
                }
                if (searchTipView != null) {
                    searchTipView.setText(defaultSearchTag);
                }
            }
        });

    }

    /**
     * Two launch styles appear below. The template-browser methods use the fragment's Context and
     * return if it is null. The create methods pass a product type string to host.startCreate and
     * return if host is null.
     */
    private void openMusicTemplates() {

        Context context = getContext();

        if (context == null) {
            return;
        }

        AlbumTemplatesActivity.launchWithType(context, "musicalbum", true);
    }

    private void openMusic() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("musicalbum");
    }

    private void openTuwenTemplates() {

        Context context = getContext();

        if (context == null) {
            return;
        }

        AlbumTemplatesActivity.launchWithType(context, "tuwen", true);
    }

    private void openTuwen() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("tuwen");
    }

    private void openTagSearch() {

        Context context = getContext();
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(context, TagSearchActivity.class));
    }

    private void openTemplates() {

        // Unlike the other template launchers, this passes getContext() without a null check.
        TemplatesActivity.openTemplateSelect(getContext());
    }

    private void openNameCard() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("namecard");
    }

    private void openPintu() {


        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("pintu");
    }

    private void openChongyin() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("chongyin");
    }

    private void openCreateMenu() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        // The contact button ends here, in the host's refreshPage(), not in a create flow.
        host.refreshPage();
    }

    private void openPailide() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("pailide");
    }

    private void openPhotoBook() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("photobook");
    }

    private void openTextAlbum() {

        Context context = getContext();

        if (context == null) {
            return;
        }

        AlbumTemplatesActivity.launchWithType(context, "textalbum", true);
    }

    private void openMvAlbum() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("mvalbum");
    }


    private void openQwVideoAlbum() {

        Context context = getContext();

        if (context == null) {
            return;
        }

        AlbumTemplatesActivity.launchWithType(context, "qwvideo", true);
    }

    private void openQwVideo() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("qwvideo");
    }


    private void openQwCollage() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("qwcollage");
    }

    private void openBook() {

        MainView host = this.host;
        if (host == null) {
            return;
        }

        host.startCreate("book");
    }

    private void openWebPage(String url, String title) {

        MainView host = this.host;
        if (host == null) {
            return;
        }
        // Banner URLs are not opened directly; they go to the host's confirm dialog with the given
        // title.
        host.showConfirmDialog(url, title);
    }

    private void likeWorks(SocialWorksMode works) {

        if (works == null) {
            return;
        }
        // Taps made while a like request is in flight are dropped, not queued.
        if (likeInProgress) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        String userId = Account.getCurrentUserId();
        // Without a logged-in user the login screen opens and no request is sent.
        if (TextUtils.isEmpty(userId)) {
            openLogin();
            return;
        }

        likeInProgress = true;

        // A new WeakHandler per request, so this like's results are posted separately from the
        // shared field handler.
        final WeakHandler likeHandler = new WeakHandler(this);

        // The third argument is the opposite of the current state, so one method both likes and
        // unlikes. For example, a work with isLiked() true sends false.
        SocialRequests.likeWork(userId, works.getWorkNo(), !works.isLiked(),
                new SocialRequests.LikeCallback() {
                    @Override
                    public void onStart() {
                        likeInProgress = true;
                        likeHandler.sendEmptyMessage(MSG_LIKE_START);
                    }

                    @Override
                    public void onSuccess(CommentLikeState likeState) {
                        likeInProgress = false;
                        // The work object held by the adapter is updated in place with the status
                        // and count returned by the server. The posted message then asks the
                        // adapter to redraw it.
                        works.setLikeStatus(likeState.getLikeStatus());
                        works.setLikeCount(likeState.getLikeCount());
                        Message.obtain(likeHandler, MSG_LIKE_SUCCESS, works).sendToTarget();
                    }

                    @Override
                    public void onFailure(int errorCode, String description) {
                        likeInProgress = false;
                        Message.obtain(likeHandler, MSG_LIKE_FAILED, description).sendToTarget();
                    }
                });
    }

    private void scrollToTop() {

        if (recyclerView == null) {
            return;
        }
        recyclerView.smoothScrollToPosition(0);
    }

    private void refreshFeed() {

        if (!BApp.isNetworkAvailable()) {
            showNetworkError();

            // When offline, a toast is shown in every case. The error view appears only when no
            // data is on screen, and finishRefresh() is called only in the Refreshing state.
            if (mainData == null && netErrorView != null) {
                netErrorView.setVisibility(View.VISIBLE);
            }

            if (refreshLayout != null) {
                final RefreshState state = refreshLayout.getState();
                if (RefreshState.Refreshing == state) {
                    refreshLayout.finishRefresh();
                }
            }

            return;
        }

        // A non-null host is needed here, because host is dereferenced without a check. The header
        // data and the first feed page are requested separately.
        host.loadMainPageData();
        loadFeedPage(0);
    }

    /**
     * key 0 asks for the first page and replaces the feed. Any positive key is the timestamp of
     * the last shown work and appends the page that follows it.
     */
    private void loadFeedPage(final long key) {
        // The dispatcher is built before the network and busy checks, so the offline path below
        // can report through the same callback as a failed request.
        final CallbackDispatcher<SocialWorksMode> handler = new CallbackDispatcher<SocialWorksMode>(new LoadCallback<SocialWorksMode>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int code, String message) {
                if (refreshLayout != null) {
                    // A failed load-more is marked unsuccessful so the footer can be tried again.
                    // A failed first page ends the refresh and marks the list as having no more
                    // data.
                    if (key > 0) {
                        refreshLayout.finishLoadMore(false);
                    } else {
                        refreshLayout.finishRefreshWithNoMoreData();
                    }
                }
                showToast(message);
            }

            @Override
            public void onSuccess(SocialWorksMode data) {

            }

            @Override
            public void onListSuccess(List<SocialWorksMode> dataList) {
                if (key > 0) {
                    if (dataList != null && !dataList.isEmpty()) {
                        if (refreshLayout != null) {
                            // A page of 20 or more items leads to finishLoadMore(). A shorter page, such as 7
                            // items, leads to finishLoadMoreWithNoMoreData().
                            if (dataList.size() >= PAGE_SIZE) {
                                refreshLayout.finishLoadMore();
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                        adapter.appendSocialWorks(dataList);
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                } else {
                    // A null first page still ends both the refresh and the load-more states.
                    // setSocialWorks below then receives the null list.
                    if (dataList == null) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore();
                            // The first page uses the same size test: 20 items passes false to
                            // setNoMoreData(), and fewer passes true.
                            if (dataList.size() >= PAGE_SIZE) {
                                refreshLayout.setNoMoreData(false);
                            } else {
                                refreshLayout.setNoMoreData(true);
                            }
                        }
                    }

                    adapter.setSocialWorks(dataList);
                }
            }
        });
        // The network check comes before the feedLoading check, so going offline reports an error
        // even while another request is in flight.
        if (!BApp.isNetworkAvailable()) {
            handler.fail(-1, "无法访问到网络!");
            return;
        }

        if (feedLoading) {
            return;
        }

        feedLoading = true;
        // On a first-page load after an ad request has already been made since the last reset, the
        // throttle is cleared so ads reload with the fresh feed. For example, ads requested at T
        // and a pull-to-refresh at T + 30 s: lastAdTime is non-zero, is set to 0, and requestAds
        // runs.
        if (key == 0 && showAds && lastAdTime != 0 && BaseActivity.appReady) {
            lastAdTime = 0;
            requestAds();
        }
        try {

            handler.start();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            final MainApiService service = retrofit.create(MainApiService.class);
            // Account parameters are extended with the paging key and the page size, 20.
            Map<String, Object> params = DataHelper.createAccountParams();
            params.put("key", key);
            params.put("count", PAGE_SIZE);
            final Call<ResultList<SocialWorksMode>> call = service.getFirstPageHotWorks(params);
            call.enqueue(new Callback<ResultList<SocialWorksMode>>() {
                @Override
                public void onFailure(@NonNull Call<ResultList<SocialWorksMode>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    feedLoading = false;
                    handler.fail(-1, "出错了!");
                }

                @Override
                public void onResponse(@NonNull Call<ResultList<SocialWorksMode>> call,
                                       @NonNull Response<ResultList<SocialWorksMode>> response) {
                    // The busy flag is cleared before the result is handled, so a load started
                    // from inside the result handling is not dropped.
                    feedLoading = false;
                    ResultList<SocialWorksMode> result = response.body();
                    handler.handleList(result);
                }
            });
        } catch (Exception e) {
            AppLog.printError(e);
            // Catches errors thrown while building or queuing the call, so the busy flag does not
            // stay set and the refresh footer is still finished.
            feedLoading = false;
            handler.fail(-1, "出错了!");
        }
    }

    private void loadPromotions() {

        // Only one promotion request can be in flight. The flag is cleared by the MSG_PROMO_LOADED
        // or MSG_PROMO_FAILED case in onMessage.
        if (promotionRequested) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            return;
        }
        promotionRequested = true;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
                .client(OkHttpUtil.getDefaultClient())
                .build();
        final MainApiService service = retrofit.create(MainApiService.class);
        final Call<ResultList<Promotion>> call = service.getPromotion(DataHelper.createAccountParams());
        call.enqueue(new Callback<ResultList<Promotion>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<Promotion>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_PROMO_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<Promotion>> call,
                                   @NonNull Response<ResultList<Promotion>> response) {
                try {
                    ResultList<Promotion> result = response.body();
                    // A successful result needs a body, a success flag and a non-null list.
                    // Anything else posts MSG_PROMO_FAILED with the server's description when
                    // there is one.
                    if (result != null && result.isSuccess() && result.list != null) {

                        handler.sendMessage(handler.obtainMessage(MSG_PROMO_LOADED, result.list));
                    } else {
                        String title = result != null ? result.getResultdesc() : null;

                        handler.sendMessage(handler.obtainMessage(MSG_PROMO_FAILED, (String) title));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_PROMO_FAILED);
                }
            }
        });
    }

    private void requestAds() {

        // Throttle of 180000 ms, that is three minutes. For example, ads last requested at T and a
        // new call at T + 100 s gives 100000, which is less than 180000, so the call returns
        // early.
        if (System.currentTimeMillis() - lastAdTime < 180000L) {
            return;
        }

        // The timestamp is recorded before the activity check, so a call made without an activity
        // still starts a new three-minute window.
        lastAdTime = System.currentTimeMillis();

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Both providers are created once and reused by later calls. onDestroy closes them and
        // sets them to null.
        if (bannerAdHandle == null) {
            bannerAdHandle = AdManager.createAdProvider();
        }
        if (feedAdHandle == null) {
            feedAdHandle = AdManager.createAdProvider();
        }

        if (bannerAdHandle != null) {

            WelcomeActivity.NativeAdCallback bannerAdCallback = new WelcomeActivity.EmptyNativeAdCallback() {

                @Override
                public void onAdResumed(View v) {
                    // An ad view reported through onAdResumed is taken out of the adapter.
                    adapter.removeAdView(v);
                }

                @Override
                public void onADLoaded(List<? extends View> views) {
                    // The boolean passed to setAdViews separates banner ads (true) from feed ads
                    // (false).
                    adapter.setAdViews(views, true);
                }
            };

            bannerAdHandle.showAdWithListener(activity,
                    "YOUR_MAIN_BANNER_AD_ID", 3, bannerAdCallback);
        }

        if (feedAdHandle != null) {

            WelcomeActivity.NativeAdCallback feedAdCallback = new WelcomeActivity.EmptyNativeAdCallback() {

                @Override
                public void onAdResumed(View v) {
                    adapter.removeAdView(v);
                }

                @Override
                public void onAdReady(View v) {


                    // Feed ads also remove their view when onAdReady reports it, which banner ads
                    // do not.
                    adapter.removeAdView(v);

                }

                @Override
                public void onADLoaded(List<? extends View> views) {
                    adapter.setAdViews(views, false);
                }
            };

            feedAdHandle.showAdWithListener(activity, "YOUR_MAIN_FEED_AD_ID",
                    1, feedAdCallback);
        }
    }

    private void showShareDialog(SocialWorksMode works) {
        if (works == null) {
            return;
        }

        // Uses the child fragment manager, so the dialog belongs to this fragment rather than to
        // the activity.
        ShareDialogFragment.showShareDialog(getChildFragmentManager(), works);
    }

    private void openUserProfile(SocialWorksMode works) {
        // Opening a profile needs both the work and its author.
        if (works == null || works.getAuthor() == null) {
            return;
        }

        UserActivity.start(getContext(), works.getAuthor());
    }

    private void openWorksDetail(SocialWorksMode works) {
        if (works == null) {
            return;
        }
        if (!"musicalbum".equals(WorksItem.parseProductType(works.getWorkNo()))) {
            "mvalbum".equals(WorksItem.parseProductType(works.getWorkNo()));
        }

        WorksDetailActivity.start(getActivity(), works);
    }

    private void openGroup(GroupBean group) {
        if (group == null) {
            return;
        }

        // Only the group id is passed on; the third argument is null.
        GroupActivity.start(getActivity(), group.getGroupId(), null);
    }

    /**
     * Receives all item clicks from HomeAdapter and turns them into navigation, like, share or
     * command calls on the enclosing fragment.
     */
    private class HomeListener implements HomeAdapter.HomeListener {
        @Override
        public void onWorkLike(SocialWorksMode works) {
            AppLog.debug(TAG, "onLikeClicked");

            likeWorks(works);
        }

        @Override
        public void onWorkGroup(SocialWorksMode works) {
            AppLog.debug(TAG, "onGroupClicked");
            if (works == null) {
                return;
            }

            openGroup(works.getGroup());
        }

        @Override
        public void onWorkDefault(SocialWorksMode works) {
            AppLog.debug(TAG, "onWorksClicked");
            openWorksDetail(works);
        }

        @Override
        public void onBannerClick(MainPageModel.MainBanner banner) {
            AppLog.debug(TAG, "onBannerClicked");
            if (banner == null) {
                return;
            }
            CmdHelper.CmdDetail cmd = banner.getCmd();
            // A banner with a non-empty command goes to CmdHelper together with a list holding
            // "photobook". Any other banner falls back to its URL.
            if (cmd != null && !TextUtils.isEmpty(cmd.command)) {
                ArrayList<String> commands = new ArrayList<String>() {{
                    add("photobook");
                }};
                CmdHelper.dispatchCmdWithList(cmd, handler, cmdReceiver, commands);
            } else {

                openWebPage(banner.getUrl(), "详情");
            }
        }

        @Override
        public void onTemplateClick(HomeAdapter.TemplateEntry<?> entry) {
            if (entry == null) {
                AppLog.debug(TAG, "onTemplateClicked NULL !");
                return;
            }
            AppLog.debug(TAG, "onTemplateClicked:" + entry.title);
            Object model = entry.data;
            // Chosen by the runtime type of the entry's data. A type matched by none of the four
            // checks is ignored.
            if (model instanceof MainPageModel.AlbumTemplateBean) {
                WebViewMouldActivity.launchAlbumMouldForBean(getContext(),
                        (MainPageModel.AlbumTemplateBean) model);
            } else if (model instanceof MainPageModel.ArticleTemplateBean) {
                MainPageModel.ArticleTemplateBean article =
                        (MainPageModel.ArticleTemplateBean) model;
                WebViewMouldActivity.launchTemplateMould(getContext(),
                        "tuwen",
                        article.getPlayUrl(), article.getTemplateNo(), article.getMemberLevel());
            } else if (model instanceof MainPageModel.PhotoFrameBean) {
                MainPageModel.PhotoFrameBean photoFrame =
                        (MainPageModel.PhotoFrameBean) model;

                // Photo frames open the generic goods detail screen, keyed by product id and
                // title.
                ProductDetailActivity.start(getActivity(),
                        "product_type_goods",
                        photoFrame.getProductId(), photoFrame.getTitle(), "商品详情", null,
                        0);

            } else if (model instanceof MusicCategory.Music) {
                WebViewMouldActivity.launchMusicMould(getContext(),
                        (MusicCategory.Music) model);
            }
        }

        @Override
        public void onWorkShare(SocialWorksMode works) {
            AppLog.debug(TAG, "onShareClicked");

            showShareDialog(works);
        }

        @Override
        public void onWorkAuthorClick(SocialWorksMode works) {

            openUserProfile(works);
        }

        @Override
        public void onCategoryMore(final String category) {


            // Each known category opens its own list screen. Any other category string does
            // nothing.
            if ("musicalbum".equals(category)) {

                openMusicTemplates();
            } else if ("tuwen".equals(category)) {
                openTuwenTemplates();
            } else if ("photobook".equals(category)) {
                openTemplates();
            } else if ("product_type_goods".equals(category)) {
                BaseFragmentActivity.launchWithFrom(getContext(), 0);
            } else if ("mvalbum".equals(category)) {
                NormalActivity.startMvAlbum(getContext(), null);
            } else if ("textalbum".equals(category)) {
                openTextAlbum();
            } else if ("qwvideo".equals(category)) {
                openQwVideoAlbum();
            }
        }

        @Override
        public void onProductSelected(MainPageModel.CustomProduct product) {
            AppLog.debug(TAG, "onProductClicked");
            if (product == null) {
                return;
            }
            final CmdHelper.CmdDetail cmd = product.getCmd();
            // A product command takes precedence over the product type.
            if (cmd != null && !TextUtils.isEmpty(cmd.command)) {

                CmdHelper.dispatchCmd(cmd, handler, cmdReceiver);
            } else {
                // Product types are tested in this order and the first match wins. A type that
                // matches none of them does nothing.
                if (AppConstants2.isChongyin(product.getProdtype())) {

                    openChongyin();
                } else if (AppConstants2.isMusicAlbum(product.getProdtype())) {

                    openMusic();
                } else if (AppConstants2.isPailide(product.getProdtype())) {

                    // BApp.appConfig is cleared before the pailide flow is started.
                    BApp.appConfig = null;
                    openPailide();
                } else if (AppConstants2.isPhotoBook(product.getProdtype())) {

                    openPhotoBook();
                } else if (AppConstants2.isTuwen(product.getProdtype())) {

                    openTuwen();
                } else if (AppConstants2.isPintu(product.getProdtype())) {

                    openPintu();
                } else if (AppConstants2.isNameCard(product.getProdtype())) {

                    openNameCard();
                } else if (AppConstants2.isBook(product.getProdtype())) {

                    openBook();
                } else if (AppConstants2.isMvAlbum(product.getProdtype())) {

                    openMvAlbum();
                } else if (AppConstants2.isQwVideo(product.getProdtype())) {

                    openQwVideo();
                } else if (AppConstants2.isQwCollage(product.getProdtype())) {

                    openQwCollage();
                }
            }
        }
    }

}
