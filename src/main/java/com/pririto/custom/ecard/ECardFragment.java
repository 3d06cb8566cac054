/*
 * Shows the signed-in user's electronic card (avatar, name, job title, company and view, like and
 * favorite counts) above a banner carousel, and routes taps on the card area to preview, share,
 * edit, user-list, poster and search screens. onCreate starts both the card fetch and the banner
 * fetch, but the views do not exist yet, so the results are held in fields and painted by
 * onActivityCreated or onResume. Card loads run through loadECard, where the loading and
 * reloadPending flags collapse overlapping requests into one follow-up fetch. The shared
 * cardCallback stores the result in eCard and repaints it through updateViews. Banners go into a
 * static list, and bannerPending holds the display until the banner view exists.
 */
package com.pririto.custom.ecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.card.CardsActivity;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.main.BaseFragmentActivity;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.main.MainPageModel;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.EcardApiService;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.social.UsersActivity;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.ShareHelper;
import com.pririto.liuying.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fragment for the card tab; the host activity is treated as a BaseActivity only when it also
 * implements OnECardActionListener.
 */
public class ECardFragment extends BaseFragment {
    /**
     * Log tag for this fragment's AppLog and AppConstants2 messages.
     */
    private static final String TAG = "com.pririto.custom.ecard.j";
    /**
     * 首页banner数据
     */
    private static final ArrayList<MainPageModel.MainBanner> banners = new ArrayList<>();
    /**
     * Card currently painted; null means logged out, not yet loaded, or cleared on logout.
     */
    private ECardDetail eCard;
    /**
     * Lets cardCallback.onStart show the host's transparent cover only for the first card request
     * of this instance.
     */
    private boolean firstLoad = true;
    private ImageOptions avatarOptions;
    private ConvenientBanner<MainPageModel.MainBanner> bannerView;
    /**
     * WeakHandler built on this fragment; it runs the delayed banner retry and is passed to banner
     * command dispatch.
     */
    private Handler handler = new WeakHandler(this);
    /**
     * Selectors passed to openUserList; each is mapped there to a request code for UsersActivity.
     */
    public static final int USER_LIST_SCAN = 0;
    public static final int USER_LIST_LIKE = 1;
    public static final int USER_LIST_FAVORITE = 2;
    /**
     * Selectors passed to openPreview; each is mapped there to the preview type sent to
     * ECardPreviewActivity.
     */
    public static final int PREVIEW_DEFAULT = 0;
    public static final int PREVIEW_PROMOTION = 1;
    public static final int PREVIEW_COMPANY = 2;
    /**
     * Page opened by openContentRules; it is set only when the card's publish state is non-zero.
     */
    private String contentUrl;

    RefreshLayout refreshLayout;
    ScrollView scrollView;
    View forbidLayout;
    TextView forbidTipView;
    ImageView avatarView;
    TextView nicknameView;
    View nicknameNologinView;
    View actionLoginView;

    TextView jobTitleView;
    TextView companyView;
    TextView phoneSettingView;
    TextView scanTextView;
    TextView likeTextView;
    TextView favoriteTextView;

    /**
     * Status-bar spacer that initImmersion hands to ImmersionBar; it is null until onCreateView
     * runs.
     */
    private View fakeBar;

    /**
     * 下拉刷新状态
     */
    private boolean refreshing;

    /**
     * Current account id, re-read from Account on every resume, retry, pull-to-refresh and user
     * change; empty means logged out.
     */
    private String userId;
    /**
     * banner是否已获取完毕
     */
    private boolean bannerLoaded;
    /**
     * Host activity, kept only if it implements the interface; cleared in onDetach.
     */
    private OnECardActionListener listener;

    /**
     * True while a card fetch is in flight; a loadECard call during that time only sets
     * reloadPending.
     */
    private boolean loading;
    /**
     * Marks that another card load was requested mid-fetch; the completion callback runs it and
     * skips its own UI update.
     */
    private boolean reloadPending;
    /**
     * True when banners arrived but are not yet shown; onResume retries showBanners while it stays
     * set.
     */
    private boolean bannerPending = false;

    public interface OnECardActionListener {

    }

    public ECardFragment() {
        // Required empty public constructor
    }

    public static ECardFragment newInstance() {
        return new ECardFragment();
    }

    private void readArguments(Bundle args) {

    }

    /**
     * Looks up the card views and sends every tappable one through onViewClick, which decides
     * login gating and the target.
     */
    private void bindViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        scrollView = rootView.findViewById(R.id.ecardScrollView);
        forbidLayout = rootView.findViewById(R.id.forbidLayout);
        forbidTipView = rootView.findViewById(R.id.forbidTipView);
        avatarView = rootView.findViewById(R.id.avatarView);
        nicknameView = rootView.findViewById(R.id.nicknameView);
        nicknameNologinView = rootView.findViewById(R.id.nicknameNologinView);
        actionLoginView = rootView.findViewById(R.id.actionLoginView);
        jobTitleView = rootView.findViewById(R.id.jobTitleView);
        companyView = rootView.findViewById(R.id.companyView);
        phoneSettingView = rootView.findViewById(R.id.phoneSettingView);
        scanTextView = rootView.findViewById(R.id.scanTextView);
        likeTextView = rootView.findViewById(R.id.likeTextView);
        favoriteTextView = rootView.findViewById(R.id.favoriteTextView);

        rootView.findViewById(R.id.cardLayout).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.previewView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.shareButtonView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.previewButtonView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.editButtonView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.scanIconView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.likeIconView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.favoriteIconView).setOnClickListener((v) -> onViewClick(v));

        rootView.findViewById(R.id.actionLoginView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.phoneSettingView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.companyWebView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.promotionView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.physicalCardView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.cardPosterView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.searchView).setOnClickListener((v) -> onViewClick(v));
        rootView.findViewById(R.id.forbidLayout).setOnClickListener((v) -> onViewClick(v));
    }

    /**
     * Works in two passes: the first decides whether a tap needs a logged-in user, and the second
     * opens the matching screen.
     */
    private void onViewClick(View v) {
        if (isFastClick()) {
            return;
        }
        // Card, preview, company web, promotion, search and physical-card taps pass without login;
        // preview and company web still need a card or demo data later.
        if (v.getId() == R.id.cardLayout || v.getId() == R.id.previewView || v.getId() == R.id.companyWebView || v.getId() == R.id.promotionView || v.getId() == R.id.searchView || v.getId() == R.id.physicalCardView) {
        } else if (v.getId() == R.id.actionLoginView) {
            if (TextUtils.isEmpty(userId)) {
                openLogin();
                return;
            }
        } else {
            // Every other control opens login instead of acting when there is no user id.
            if (TextUtils.isEmpty(userId)) {
                openLogin();
                return;
            }
        }

        if (v.getId() == R.id.cardLayout || v.getId() == R.id.previewView) {
            openPreview(PREVIEW_DEFAULT);
        } else if (v.getId() == R.id.previewButtonView) {
            openCompanyWeb(PREVIEW_DEFAULT);
        } else if (v.getId() == R.id.shareButtonView) {
            share();
        } else if (v.getId() == R.id.editButtonView) {
            openECardEditor();
        } else if (v.getId() == R.id.promotionView) {
            openPreview(PREVIEW_PROMOTION);
        } else if (v.getId() == R.id.companyWebView) {
            openPreview(PREVIEW_COMPANY);
        } else if (v.getId() == R.id.scanIconView) {
            openUserList(USER_LIST_SCAN);
        } else if (v.getId() == R.id.likeIconView) {
            openUserList(USER_LIST_LIKE);
        } else if (v.getId() == R.id.favoriteIconView) {
            openUserList(USER_LIST_FAVORITE);
        } else if (v.getId() == R.id.phoneSettingView) {
            openPhoneSettings();
        } else if (v.getId() == R.id.cardPosterView) {
            openPosterEditor();
        } else if (v.getId() == R.id.searchView) {
            openSearchEditor();
        } else if (v.getId() == R.id.forbidLayout) {
            openContentRules();
        } else if (v.getId() == R.id.physicalCardView) {
            openPhysicalCards();
        }
    }

    /**
     * Makes the status bar transparent and lets the fake bar absorb its height so content does not
     * sit under it.
     */
    @Override
    public void initImmersion() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.transparentStatusBar();
        bar.fitsSystemWindows(false);
        // fakeBar is null if this runs before onCreateView; the bar is then initialised without a
        // title bar and an error is logged.
        if (fakeBar != null) {
            bar.titleBar(fakeBar);
        } else {
            AppLog.error(TAG, "！！");
        }
        bar.init();
    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Re-reads the account before loading so a login or logout that happened elsewhere takes
     * effect. onResume also calls this.
     */
    @Override
    public void onRetry() {
        userId = Account.getCurrentUserId();
        loadECard();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnECardActionListener) {
            listener = (OnECardActionListener) context;
        }
    }

    /**
     * Runs after the views exist, so it can paint any card or banners that arrived during
     * onCreate.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing the flag here means the reload in onResume starts a fresh fetch even if the
        // fetch from onCreate is still running, rather than being deferred.
        loading = false;
        showBanners();
        updateViews();
        // Asks the repository for the template data that openPreview needs for the logged-out
        // demo.
        ECardRepository.getInstance().ensureFolderData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants2.logInfo(TAG, "onCreate");
        // readArguments is empty, so the chosen bundle is not used.
        readArguments(savedInstanceState == null ? getArguments() : savedInstanceState);
        // Avatar options use one placeholder for loading, null and error images, and RGB_565 to
        // halve memory per pixel.
        avatarOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.ic_user_avatar)
                .setFallbackResId(R.drawable.ic_user_avatar)
                .setErrorResId(R.drawable.ic_user_avatar)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Views are not inflated yet, so updateViews returns early here. The card and banners are
        // only fetched into fields.
        userId = Account.getCurrentUserId();
        this.loadECard();
        loadBanners();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_main, container, false);
        bannerView = rootView.findViewById(R.id.convenientBanner);
        bindViews(rootView);
        fakeBar = rootView.findViewById(R.id.fake_bar);
        // Pull-to-refresh starts disabled; onRefresh is still wired in case refresh is enabled
        // elsewhere.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener((f) -> onRefresh(f));
        return rootView;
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

    /**
     * Reloads the card on every resume. Banners that arrived while the view was missing are shown
     * now.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRetry();
        if (bannerPending) {
            showBanners();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        AppConstants2.logInfo(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on the main thread for User events. Only the current account id is read, not the event
     * payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User data) {
        AppConstants2.logError(TAG, "onUserChanged");
        String uc = Account.getCurrentUserId();
        // A logout clears the card and shows the logged-out state. The same id does nothing. A new
        // id triggers a reload while the previous user's card stays on screen until the response
        // arrives.
        if (TextUtils.isEmpty(uc)) {
            userId = null;
            eCard = null;
            updateViews();
        } else if (uc.equals(userId)) {

        } else {
            userId = uc;
            loadECard();
        }
    }

    /**
     * Loads banners, retrying every 30 seconds after a failure until the static list has data or a
     * response has succeeded.
     */
    private void loadBanners() {
        requestBanners(new LoadCallback<MainPageModel.MainBanner>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // No retry once a response has succeeded or another instance has already filled
                // the static list.
                if (banners.isEmpty() && !bannerLoaded) {
                    handler.postDelayed(() -> retryLoad(), 30 * 1000L);
                }
            }

            @Override
            public void onListSuccess(List<MainPageModel.MainBanner> result) {
                bannerLoaded = true;
                // A null list still sets bannerLoaded, so no retry follows and the old banners
                // stay.
                if (result != null) {
                    banners.clear();
                    banners.addAll(result);
                    // Set before showBanners, which clears it only if it can actually display. If
                    // the view is missing, onResume shows the banners later.
                    bannerPending = true;
                    showBanners();
                }
            }

            @Override
            public void onSuccess(MainPageModel.MainBanner result) {
                bannerLoaded = true;
            }

            // Named method so the lambda posted to the handler can call back into the outer
            // loadBanners.
            private void retryLoad() {
                ECardFragment.this.loadBanners();
            }
        });
    }

    /**
     * Sends the banner request through Retrofit and reports every outcome through a
     * CallbackDispatcher wrapped around the given callback.
     */
    private void requestBanners(final LoadCallback<MainPageModel.MainBanner> callback) {
        final CallbackDispatcher<MainPageModel.MainBanner> dispatcher = new CallbackDispatcher<>(callback);
        // Fails at once with code 1 when there is no network, so no request is built.
        if (!BApp.isNetworkAvailable()) {
            dispatcher.fail(1, "无法访问到网络!");
            return;
        }
        try {
            dispatcher.start();
            // A Retrofit instance with Gson conversion and the shared OkHttp client is built on
            // every call.
            new Retrofit.Builder().baseUrl("https://api.service.example/").addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient()).build()
                    .create(EcardApiService.class)
                    .getBanners(DataHelper.createAccountParams())
                    .enqueue(new Callback<ResultList<MainPageModel.MainBanner>>() {
                        @Override
                        public void onResponse(@NonNull Call<ResultList<MainPageModel.MainBanner>> call, @NonNull Response<ResultList<MainPageModel.MainBanner>> response) {
                            // Retrofit gives a null body for non-2xx responses, so handleList
                            // receives null in that case.
                            dispatcher.handleList(response.body());
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResultList<MainPageModel.MainBanner>> call, @NonNull Throwable t) {
                            t.printStackTrace();
                            dispatcher.fail(1, "出错了!");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            dispatcher.fail(1, "出错了!");
        }
    }

    /**
     * Paints one of three states from eCard and userId. Before onCreateView it returns early,
     * because the views are still null.
     */
    private void updateViews() {
        if (avatarView == null) {
            return;
        }
        if (eCard == null) {
            avatarView.setImageResource(R.drawable.ic_user_avatar);
            jobTitleView.setVisibility(View.GONE);
            companyView.setVisibility(View.GONE);
            forbidLayout.setVisibility(View.GONE);
            // Logged out shows label-only counters and the login prompt. Logged in without a card
            // shows zero counts and hides the prompt.
            if (TextUtils.isEmpty(userId)) {
                nicknameView.setText("");
                jobTitleView.setText("");
                companyView.setText("");
                scanTextView.setText("浏览");
                likeTextView.setText("点赞");
                favoriteTextView.setText("收藏");
                nicknameNologinView.setVisibility(View.VISIBLE);
                actionLoginView.setVisibility(View.VISIBLE);
                phoneSettingView.setVisibility(View.INVISIBLE);
            } else {
                nicknameView.setText("");
                jobTitleView.setText("");
                companyView.setText("");
                scanTextView.setText("浏览：0");
                likeTextView.setText("点赞：0");
                favoriteTextView.setText("收藏：0");
                nicknameNologinView.setVisibility(View.GONE);
                actionLoginView.setVisibility(View.GONE);
                phoneSettingView.setVisibility(View.INVISIBLE);
            }
        } else {
            String nickname = eCard.getContactField("name");
            String phone = eCard.getContactField("phone");
            String company = eCard.getContactField("company");
            String jobTitle = eCard.getContactField("jobtitle");
            String address = eCard.getContactField("addr");
            String weixin = eCard.getContactField("weixin");

            ImageLoader.getInstance().displayWithOptions(eCard.getCoverPic(), avatarView, avatarOptions);

            // A non-zero publish state shows the restriction notice and keeps the rules page for
            // the forbidLayout tap.
            if (eCard.getPubState() != 0) {
                forbidLayout.setVisibility(View.VISIBLE);
                forbidTipView.setText(eCard.getPubStateWarning());
                contentUrl = eCard.getContentPrivacy();
            } else {
                forbidLayout.setVisibility(View.GONE);
            }
            jobTitleView.setVisibility(View.VISIBLE);
            companyView.setVisibility(View.VISIBLE);
            nicknameView.setText(nickname);
            nicknameNologinView.setVisibility(View.GONE);
            actionLoginView.setVisibility(View.GONE);

            // An empty job title or company shows a hint text in the tip colour instead.
            if (TextUtils.isEmpty(jobTitle)) {
                jobTitleView.setText("未填写职位");
                jobTitleView.setTextColor(getResources().getColor(R.color.TextTipPrimary));
            } else {
                jobTitleView.setText(jobTitle);
                jobTitleView.setTextColor(getResources().getColor(R.color.normal_text_gray));
            }

            if (TextUtils.isEmpty(company)) {
                companyView.setText("未填写公司名称");
                companyView.setTextColor(getResources().getColor(R.color.TextTipPrimary));
            } else {
                companyView.setText(company);
                companyView.setTextColor(getResources().getColor(R.color.normal_text_black));
            }

            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // a phone number appears.
            if (TextUtils.isEmpty(phone)) {
                phoneSettingView.setVisibility(View.INVISIBLE);
            } else {
                phoneSettingView.setVisibility(View.VISIBLE);
            }
            scanTextView.setText("浏览：" + eCard.getViewCount());
            likeTextView.setText("点赞：" + eCard.getLikeCount());
            favoriteTextView.setText("收藏：" + eCard.getStowCount());
        }
    }

    /**
     * Shows the static banners and sizes the carousel to the first banner's aspect ratio. If
     * banners, the view or the context are missing, it returns and leaves bannerPending as it was.
     */
    private void showBanners() {
        if (banners.isEmpty() || bannerView == null || getContext() == null) {
            return;
        }
        bannerPending = false;
        // A snapshot, so click positions keep matching the pages even if a later fetch clears and
        // refills the static list.
        List<MainPageModel.MainBanner> bannersCopy = new ArrayList<>(banners);
        if (bannersCopy.isEmpty()) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            //reset height
            CmdHelper.DefaultCmdListener cmdListener = new CmdHelper.DefaultCmdListener(getContext());
            MainPageModel.MainBanner banner = bannersCopy.get(0);
            DisplayMetrics dm = getResources().getDisplayMetrics();

            // Height follows the first banner's ratio: on a 1080-pixel-wide screen a 750×300
            // banner gives 1080*300/750 = 432. With no valid size it falls back to 1080*458/1242 =
            // 398.
            int bannerHeight = ( banner.getWidth() > 0 && banner.getHeight() > 0 )
                    ? dm.widthPixels * banner.getHeight() / banner.getWidth()
                    : dm.widthPixels * 458 / 1242;
            LinearLayout.LayoutParams layoutInstance = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
            bannerView.setLayoutParams(layoutInstance);

            ImageOptions imageOptions = new ImageOptions.Builder().setUseMemoryCache(true)
                    .setUseDiskCache(true)
                    .setErrorResId(R.drawable.default_img_bg_h)
                    .setCrossFade(false)
                    .setPlaceholderResId(R.drawable.default_img_bg_h)
                    .setBitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
            bannerView
                    .setPages(
                            () -> {
                                return new MainActivity.MainBannerHolder(imageOptions);
                            },
                            bannersCopy)
                    .setPageIndicator(new int[]{R.drawable.oval_samll_half_transparency, R.drawable.oval_samll_white})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setOnItemClickListener(position -> {
                        // Guards against positions past the snapshot size.
                        if (position >= bannersCopy.size()) {
                            return;
                        }
                        MainPageModel.MainBanner readyBanner = bannersCopy.get(position);
                        CmdHelper.CmdDetail cmd = readyBanner.getCmd();

                        if (cmd != null && !TextUtils.isEmpty(cmd.command)) {
                            CmdHelper.dispatchCmd(cmd, handler, cmdListener);
                        } else {
                            cmdListener.doOpenUrl(readyBanner.getUrl(), 0, false, true, null);
                        }
                    });
            if (bannersCopy.size() > 1) {
                bannerView.setCanLoop(true);
            } else {
                bannerView.setCanLoop(true);
            }
        }
    }

    /**
     * Central card load. Logged out clears the card and ends any refresh as a success. Logged in
     * starts one fetch at a time.
     */
    private void loadECard() {
        if (TextUtils.isEmpty(userId)) {
            eCard = null;
            updateViews();
            if (null != refreshLayout && refreshing) {
                refreshing = false;
                refreshLayout.finishRefresh(true);
            }
        } else {
            // A request made during a fetch is deferred rather than dropped; the running fetch's
            // callback starts it.
            if (loading) {
                reloadPending = true;
                return;
            }
            // Shows the repository's cached card, if any, while the fetch is running; an existing
            // card is kept as it is.
            if (eCard == null) {
                eCard = ECardRepository.getInstance().getProduct();
            }
            loading = true;
            ECardRepository.getInstance().fetchProduct(userId, cardCallback);
        }
    }

    /**
     * Runs the deferred load and returns true. Callers then skip their own result, because a newer
     * fetch is already on its way.
     */
    private boolean reloadIfPending() {
        if (!reloadPending) {
            return false;
        }
        reloadPending = false;
        loadECard();
        return true;
    }

    /**
     * Completion handler for card fetches. Each end path clears loading, removes the host cover,
     * hands off to any pending reload, and then ends any pull-to-refresh.
     */
    private LoadCallback<ECardDetail> cardCallback = new LoadCallback<ECardDetail>() {
        @Override
        public void onStart() {
            if (firstLoad) {
                firstLoad = false;
                // The cover is shown only when the host is both the listener and a BaseActivity.
                if (ECardFragment.this.listener instanceof BaseActivity) {
                    ((BaseActivity) ECardFragment.this.listener).showTransparentCover();
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            loading = false;
            if (ECardFragment.this.listener instanceof BaseActivity) {
                ((BaseActivity) ECardFragment.this.listener).removeCoverOnUi();
            }
            if (reloadIfPending()) {
                return;
            }
            // Falls back to a generic message when the error text is empty.
            showToast(TextUtils.isEmpty(errorMsg) ? "出错了!" : errorMsg);
            if (null != refreshLayout && refreshing) {
                refreshing = false;
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onListSuccess(List<ECardDetail> result) {
            loading = false;
            if (ECardFragment.this.listener instanceof BaseActivity) {
                ((BaseActivity) ECardFragment.this.listener).removeCoverOnUi();
            }
            if (reloadIfPending()) {
                return;
            }
            // The first element of a list result is taken as the card. An empty or null list
            // counts as a failure.
            if (result != null && !result.isEmpty()) {
                eCard = result.get(0);
                updateViews();
                if (null != refreshLayout && refreshing) {
                    refreshing = false;
                    refreshLayout.finishRefresh(true);
                }
            } else {
                showToast("出错了!");
                if (null != refreshLayout && refreshing) {
                    refreshing = false;
                    refreshLayout.finishRefresh(false);
                }
            }
        }

        @Override
        public void onSuccess(ECardDetail result) {
            loading = false;
            if (ECardFragment.this.listener instanceof BaseActivity) {
                ((BaseActivity) ECardFragment.this.listener).removeCoverOnUi();
            }
            if (reloadIfPending()) {
                return;
            }
            // A null single result is treated like an empty list: a toast and a failed refresh.
            if (result != null) {
                eCard = result;
                updateViews();
                if (null != refreshLayout && refreshing) {
                    refreshing = false;
                    refreshLayout.finishRefresh(true);
                }
            } else {
                showToast("出错了!");
                if (null != refreshLayout && refreshing) {
                    refreshing = false;
                    refreshLayout.finishRefresh(false);
                }
            }
        }
    };

    private void openPosterEditor() {
        WebEditActivity.startWithMode(getContext(), 1);
    }

    /**
     * Opens the rules page whose URL updateViews stored for a restricted card.
     */
    private void openContentRules() {
        WebViewActivity.openDetailWithTitle(getContext(), contentUrl, "内容规范");
    }

    private void openECardEditor() {
        ECardEditActivity.start(getContext(), true);
    }

    private void openPhysicalCards() {
        CardsActivity.startWorks(getContext());
    }

    /**
     * Maps PREVIEW_DEFAULT, PREVIEW_PROMOTION and PREVIEW_COMPANY to preview types 1, 2 and 3 and
     * ignores any other value.
     */
    private void openPreview(int type) {
        int previewType;
        if (PREVIEW_DEFAULT == type) {
            previewType = 1;
        } else if (PREVIEW_PROMOTION == type) {
            previewType = 2;
        } else if (PREVIEW_COMPANY == type) {
            previewType = 3;
        } else {
            return;
        }
        // Without a card, only a logged-out user gets a preview: the demo opens with a null detail
        // once template data with a demo page is cached. Otherwise the fetch is triggered so a
        // later tap can open it.
        if (null == eCard) {
            if (TextUtils.isEmpty(userId)) {
                ECardTemplate tplProduct = ECardRepository.getInstance().getFolderData();
                if (tplProduct == null || TextUtils.isEmpty(tplProduct.getEcardDemoPage())) {
                    ECardRepository.getInstance().ensureFolderData();
                } else {
                    ECardPreviewActivity.startWithDetail(getContext(), null, previewType);
                }
            }
            return;
        }
        ECardPreviewActivity.startWithDetail(getContext(), eCard, previewType);
    }

    private void openSearchEditor() {
        WebEditActivity.startWithMode(getContext(), 2);
    }

    /**
     * Needs a card with a work number and a logged-in user; the hide-phone setting is passed to
     * the launched screen.
     */
    private void openPhoneSettings() {
        if (null == eCard || TextUtils.isEmpty(eCard.getWorkNo()) || TextUtils.isEmpty(userId)) {
            return;
        }

        BaseFragmentActivity.launchECard(getContext(), eCard.getWorkNo(), eCard.getHidePhone());
    }

    private void openCompanyWeb(int type) {
        if (null == eCard) {
            return;
        }
        WebViewActivity.openDetail(getContext(), eCard.getPreviewUrl());
    }

    /**
     * Sends the card's work number with request code 11, 12 or 13 for the scan, like or favorite
     * list; unknown selectors do nothing.
     */
    private void openUserList(int type) {
        if (null == eCard) {
            return;
        }
        if (USER_LIST_SCAN == type) {
            UsersActivity.startWithEcardNo(getContext(), 11, eCard.getWorkNo());
        } else if (USER_LIST_LIKE == type) {
            UsersActivity.startWithEcardNo(getContext(), 12, eCard.getWorkNo());
        } else if (USER_LIST_FAVORITE == type) {
            UsersActivity.startWithEcardNo(getContext(), 13, eCard.getWorkNo());
        }
    }

    /**
     * Builds share content from the card and shows the bottom share dialog. It does nothing
     * without a card or when the host activity reports it is no longer alive.
     */
    private void share() {
        if (null == eCard) {
            return;
        }
        if (this.listener instanceof BaseActivity && !((BaseActivity) this.listener).isAlive()) {
            return;
        }
        FragmentManager mgr = getChildFragmentManager();

        // The share title falls back to the card title when the share title is empty.
        ShareHelper.WebContent content = new ShareHelper.WebContent(eCard.getShareContent(),
                eCard.getSharePic(), TextUtils.isEmpty(eCard.getShareTitle()) ? eCard.getTitle() : eCard.getShareTitle(),
                eCard.getShareUrl(), eCard.getWorkNo(), eCard.getSharePicMini());
        DialogFragment dialog = ShareDialogFragment.newInstance(0, null, content, true);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
        dialog.setCancelable(true);
        dialog.show(mgr, ShareDialogFragment.class.getName());
    }

    /**
     * Setting refreshing makes loadECard or the callback end the refresh animation with the
     * matching result.
     */
    private void onRefresh(RefreshLayout f) {
        AppConstants2.logInfo("RefreshLayout", "OnRefresh");
        refreshing = true;
        userId = Account.getCurrentUserId();
        loadECard();
    }

    /**
     * Handles only the "ECardContentUpdate" action. A card payload is painted directly without a
     * network call; any other payload triggers a reload.
     */
    @Override
    protected void onEventMessage(@NonNull MessageEvent me) {
        if (me == null) {
            return;
        }
        String action = me.getAction();
        if (!"ECardContentUpdate".equals(action)) {
            return;
        }

        if(me.getData() instanceof ECardDetail){
            this.eCard = (ECardDetail)me.getData();
            updateViews();
        }else {
            loadECard();
        }

    }
}
