/*
 * Shows a paged grid of hot products topped by a banner carousel and a run of sub-banners, fetched
 * from the mall first-page API. requestData enqueues a Retrofit call whose callback posts a
 * message to the WeakHandler, and onMessage then updates HotAdapter, the pull-to-refresh state and
 * the error tip. A zero key asks for the first page and replaces all data, while a non-zero key is
 * the last shown item's id and appends the next page. The loading flag allows one request at a
 * time. The last result is saved to the instance state with a timestamp and reused for thirty
 * minutes, and the inflated root view is kept across view recreation once data has loaded.
 */
package com.pririto.custom.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.model.HotItem;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.view.RatioDatumMode;
import com.pririto.custom.view.RatioImageView;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import feature.FeatureGate;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 热门商品页：轮播图、子Banner以及分页加载的商品列表。
 */
@SuppressWarnings("all")
public class HotFragment extends BaseFragment {

  private static final String TAG = "o0";
  /**
   * 每次返回的数据
   */
  private static final int PAGE_SIZE = 50;
  private static final String SHOW_BACK_KEY = "KEY_SHOW_BACK";
  private static final String SAVE_TIME_KEY = "KEY_SAVE_TIME";
  private static final String SAVE_DATA_KEY = "KEY_SAVE_DATA";
  /**
   * 缓存的有效时长，30分钟内，数据直接使用，超过时长过去重新刷新数据
   */
  private static final long CACHE_VALID_MS = 30 * 60 * 1000L;
  /**
   * Message codes that carry results from the network callback into onMessage; the first two carry
   * a HotProducts in obj, the failure code may carry a server message.
   */
  private static final int MSG_REFRESH_SUCCESS = 12;
  private static final int MSG_LOAD_MORE_SUCCESS = 13;
  private static final int MSG_REFRESH_FAILED = 14;

  /**
   * 用来缓存使用的数据
   */
  private HotProducts hotProducts;

  /**
   * 是否加载完毕
   */
  private boolean hasLoadedData;

  private CmdHelper.DefaultCmdListener cmdHelper;

  private WeakHandler handler = new WeakHandler(this);
  /**
   * Guards against overlapping requests; set in requestData and cleared only in onMessage, so
   * every enqueued call must end in one of the three messages or paging stays blocked.
   */
  private boolean loading = false;
  private PullLoadMoreRecyclerView listView;
  private HotAdapter adapter;
  private View errorTipView;
  private int dividerSpan;

  private View rootView;

  /**
   * True only when restoreCache found saved data younger than CACHE_VALID_MS; it decides in
   * onActivityCreated between showing cached data and refreshing.
   */
  private boolean cacheValid;

  private boolean showBackButton=false;

  /**
   * Key 0 means a fresh first page, any other key is the id of the last loaded item used as the
   * paging cursor; count asks for PAGE_SIZE items per call.
   */
  private void requestData(final long key) {
    if (loading) {
      return;
    }
    // With no network the failure message is sent without setting loading, so the user can retry
    // right away.
    if (!BApp.isNetworkAvailable()) {
      handler.sendEmptyMessage(MSG_REFRESH_FAILED);
      return;
    }
    loading = true;
    // Only a first-page request shows the pull spinner by hand; a load-more call is started by the
    // list's own footer, which already shows progress.
    if (0L == key) {
      PullLoadMoreRecyclerView pullView = listView;
      if (null != pullView && !pullView.isRefresh()) {
        pullView.setRefreshing(true);
      }
    }
    Retrofit r = new Retrofit.Builder()
            .baseUrl("https://api.example/")
            .addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
            .client(OkHttpUtil.getActiveClient())
            .build();
    MainApiService s = r.create(MainApiService.class);
    Map<String, Object> params = DataHelper.createAccountParams();
    params.put("key", key);
    params.put("count", PAGE_SIZE);
    Call<ResultData<HotProducts>> call = s.getMallFirstPage(params);
    call.enqueue(new Callback<ResultData<HotProducts>>() {
      @Override
      public void onFailure(@NonNull Call<ResultData<HotProducts>> call, @NonNull Throwable t) {
        t.printStackTrace();
        handler.sendEmptyMessage( MSG_REFRESH_FAILED);
      }

      @Override
      public void onResponse(@NonNull Call<ResultData<HotProducts>> call, @NonNull Response<ResultData<HotProducts>> response) {
        try {
          ResultData<HotProducts> resultData = response.body();
          if (null != resultData && resultData.isSuccess() && null != resultData.data) {
            // The key captured in this closure decides whether the result replaces the list or is
            // appended.
            int msgId = 0L == key ? MSG_REFRESH_SUCCESS : MSG_LOAD_MORE_SUCCESS;
            handler.sendMessage(handler.obtainMessage(msgId, resultData.data));
          } else {
            // A null body or a non-success result is reported as a failure, passing the server's
            // description, if any, for the toast text.
            String message = null != resultData ? resultData.getResultdesc() : null;
            handler.sendMessage(handler.obtainMessage(MSG_REFRESH_FAILED, message));
          }
        }catch (Exception e){
          e.printStackTrace();
          handler.sendEmptyMessage( MSG_REFRESH_FAILED);
        }
      }
    });
  }

  /**
   * The lower-cased prefix check accepts both http and https addresses; other schemes and empty
   * strings are ignored, as are all calls made before cmdHelper exists.
   */
  private void openUrlIfValid(String url) {
    if (null == cmdHelper) return;
    if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
      cmdHelper.doOpenUrl(url, 1,
              false, true, null);
    }
  }

  /**
   * Wires the inflated layout once: back button, title, grid layout, spacing, paging listener and
   * the adapter with its click handling; onCreateView calls it only when a new root view is
   * inflated.
   */
  private void initView(View v) {
    // showBackButton comes from the fragment arguments read in onCreate, which runs before the
    // view is created.
    if(showBackButton)
    {
      View ib = v.findViewById(R.id.btn_titlebar_back);
      if (ib != null) {
        ib.setVisibility(View.VISIBLE);
        ib.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Activity a = getActivity();
            if (null != a) {
              a.finish();
            }
          }

        });
      }
    }
    if (FeatureGate.isMallMode()) {
      TextView hotTitle = (TextView) v.findViewById(R.id.txt_hot_title);
      if (hotTitle != null) {
        hotTitle.setText("商城");
      }
    }

    listView = (PullLoadMoreRecyclerView) v.findViewById(R.id.pullLoadMoreRecyclerView);
    errorTipView = v.findViewById(R.id.txt_net_error_tip);

    //init列表间隔
    dividerSpan = getResources().getDimensionPixelSize(R.dimen.like_item_divider_span);
    int spanCount = getResources().getInteger(R.integer.hot_item_column);

    if (errorTipView.getVisibility() == View.VISIBLE) {
      errorTipView.setVisibility(View.GONE);
    }

    // 刷新未进行
    listView.setRefreshing(false);
    listView.setPullRefreshEnable(true);
    listView.setPushRefreshEnable(true);
    listView.setFooterViewText("loading");



    // Banner and sub-banner rows span the whole row and each product takes one cell; the same
    // lookup is given to the spacing decoration so its gaps match the layout.
    GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {



      @Override
      public int getSpanSize(int position) {
        int t = adapter.getItemViewType(position);
        return (t == HotAdapter.TYPE_BANNER || t == HotAdapter.TYPE_SUB_BANNER) ?  spanCount : 1;
      }
    };
    GridLayoutManager layoutManager = new GridLayoutManager(v.getContext(), spanCount);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    layoutManager.setSpanSizeLookup(lookup);
    listView.getRecyclerView().setLayoutManager(layoutManager);

    GridSpacingDecoration decoration = new GridSpacingDecoration(spanCount, dividerSpan, true);
    decoration.setSpanSizeLookup(lookup);
    listView.addItemDecoration(decoration);

    listView.setOnPullLoadMoreListener(new LoadMoreListener());

    errorTipView.setOnClickListener(this::onErrorTipClick);
    adapter = new HotAdapter();
    // Product clicks open the detail page with the item's type, id and URL; banner clicks, from
    // the carousel or a sub-banner, run the banner's command when it has one and otherwise open
    // its URL.
    adapter.setListener(new HotAdapter.HotAdapterListener() {
      @Override
      public void onItemClick(HotItem item) {
        if (null == item) return;
        String url = item.getUrl();
        ProductDetailActivity.start(getActivity(), item.getProductType()
                , item.getId(), url, "商品详情", null, 0 );
      }

      @Override
      public void onBannerClick(MainPageModel.MainBanner banner) {
        CmdHelper.CmdDetail cmd = banner.getCmd();
        if (null != cmd && !TextUtils.isEmpty(cmd.command)) {
          CmdHelper.dispatchCmd(cmd, handler, cmdHelper);
        } else {
          openUrlIfValid(banner.getUrl());
        }
      }
    });
    BaseActivity.disableChangeAnimations(listView.getRecyclerView());
    listView.setAdapter(adapter);
  }

  /**
   * Tapping the error tip retries only when no request is running, hiding the tip first so it
   * reappears only if the retry fails with an empty list.
   */
  private void onErrorTipClick(View v) {
    if (!loading) {
      errorTipView.setVisibility(View.GONE);
      refresh();
    }
  }

  /**
   * True when onCreateView returned a kept root view; onActivityCreated then skips restoring and
   * refreshing because the adapter still holds its data.
   */
  private boolean viewReused = false;
  public static HotFragment newInstance(boolean showBack) {
    HotFragment f = new HotFragment();
    final Bundle args = new Bundle(1);
    args.putBoolean(SHOW_BACK_KEY, showBack);
    f.setArguments(args);
    return f;
  }
  private void refresh() {
    requestData(0);
  }

  /**
   * The timestamp is read with getLong, which gives 0 when the key is absent, so a bundle without
   * a saved time always counts as stale; saved 10 minutes ago is 600000 ms, under the 1800000 ms
   * limit, and is reused.
   */
  private void restoreCache(final Bundle savedInstanceState) {
    cacheValid = false;
    if (null != savedInstanceState) {
      long lastTime = savedInstanceState.getLong(SAVE_TIME_KEY);
      if (System.currentTimeMillis() - lastTime < CACHE_VALID_MS) {
        try {
          HotProducts parcelable = savedInstanceState.getParcelable(SAVE_DATA_KEY);
          if (null != parcelable) {
            hotProducts = parcelable;
            cacheValid = true;
          }
        } catch (Exception e) {
          e.printStackTrace();
          cacheValid = false;
        }
      } else {
        AppConstants2.logError(TAG, "data is out of time");
      }
    }
    if (cacheValid) {
      AppConstants2.logError(TAG, "data cache is valid");
    }
  }

  @Override
  public void onRetry() {
    refresh();
  }

  @Override
  public void onMessage(Message msg) {
    if (null == msg) return;
    switch (msg.what) {
      case MSG_REFRESH_SUCCESS:
        listView.setPullLoadMoreCompleted();
        loading = false;
        hotProducts = (HotProducts) msg.obj;
        // A full page of PAGE_SIZE (50) items means more may follow, so load-more stays on; a
        // first page of 37 items turns it off.
        if (null != hotProducts && null != hotProducts.hotProducts && hotProducts.hotProducts.size() >= PAGE_SIZE) {
          listView.setPushRefreshEnable(true);
        } else {
          listView.setPushRefreshEnable(false);
        }
        adapter.setData(hotProducts);
        errorTipView.setVisibility(View.GONE);
        hasLoadedData = true;
        break;
      // The new page is appended to the adapter only; hotProducts still holds just the first page.
      case MSG_LOAD_MORE_SUCCESS:
        listView.setPullLoadMoreCompleted();
        loading = false;
        HotProducts products = (HotProducts) msg.obj;
        List<HotItem> items = products.hotProducts;
        if (null != items) {
          // A short page is taken as the end of the list: 50 more items keep paging on, 12 turn it
          // off and show the all-loaded toast.
          if (items.size() < PAGE_SIZE) {
            listView.setPushRefreshEnable(false);
            showToast("全部加载完毕");
          }

          if (null != adapter) {
            adapter.appendItems(items);
          }
        }
        errorTipView.setVisibility(View.GONE);
        break;
      case MSG_REFRESH_FAILED:
        listView.setPullLoadMoreCompleted();
        loading = false;
        if (null == msg.obj) {
          showToast("刷新失败");
        } else {
          showToast("刷新失败," + msg.obj);
        }
        // The error tip is shown only when nothing is on screen; if earlier rows exist they stay
        // visible and only the toast reports the failure.
        if (null != adapter) {
          if (adapter.getItemCount() > 0) {
            errorTipView.setVisibility(View.GONE);
          } else {
            errorTipView.setVisibility(View.VISIBLE);
          }
        } else {
          errorTipView.setVisibility(View.VISIBLE);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void initImmersion() {
    super.initImmersion();
    FragmentActivity a = getActivity();
    // The fake status-bar spacer of MainActivity is collapsed while this page is shown.
    if (a instanceof MainActivity) {
      ((MainActivity) a).setFakeBarHeight(0);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    AppConstants2.logError(TAG, "onActivityCreated" + savedInstanceState);
    // When the kept view is reused the adapter already has data, so neither the cache nor the
    // network is used; otherwise cached data younger than thirty minutes is shown without a
    // request.
    if (!viewReused) {
      restoreCache(savedInstanceState);
      if (cacheValid && null != hotProducts){
        AppConstants2.logError(TAG, "is valid");
        adapter.setData(hotProducts);
      } else {
        AppConstants2.logError(TAG, "is invalid");
        refresh();
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    AppConstants2.logError(TAG, "onCreate" + savedInstanceState);
    // Arguments are read before super.onCreate so the back-button flag is set before any view is
    // built.
    showBackButton=(getArguments()!=null) && getArguments().getBoolean(SHOW_BACK_KEY);

    cmdHelper = new CmdHelper.DefaultCmdListener(getContext());
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AppConstants2.logError(TAG, "onCreateView" + savedInstanceState);
    // The root view is inflated and wired only once per kept view, and is then detached from any
    // old parent before being returned, since a view can have only one parent.
    if(rootView==null) {
      rootView = inflater.inflate(R.layout.tab_hot, container, false);

      initView(rootView);

      viewReused=false;
    }
    else
    {
      viewReused=true;
    }
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (null != parent) {
      parent.removeView(rootView);
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    AppConstants2.logError(TAG, "onDestroy");
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    AppConstants2.logError(TAG, "onDestroyView");
    // hasLoadedData=false 说明该页面的创建 或数据刷新失败 都没有成功 下次要重新刷新
    if (!hasLoadedData) {
      rootView = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    AppConstants2.logError(TAG, "onDetach");
    super.onDetach();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    AppConstants2.logError(TAG, "onSaveInstanceState");
    // The time is always written, but the data only when a page exists, so restoreCache finds no
    // data after a save made before any load.
    outState.putLong(SAVE_TIME_KEY, System.currentTimeMillis());
    if (null != hotProducts) {
      outState.putParcelable(SAVE_DATA_KEY, hotProducts);
      AppConstants2.logError(TAG, "onSaveInstanceState true");
    }
    super.onSaveInstanceState(outState);
  }

  /**
   * 列表加载更多刷新事件
   */
  private class LoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    @Override
    public void onRefresh() {
      refresh();
    }

    /**
     * The id of the last item on screen is the cursor for the next page; with no items yet a full
     * refresh runs instead, and any error is turned into the failure message so loading is
     * cleared.
     */
    @Override
    public void onLoadMore() {
      AppConstants2.logInfo(TAG, "onLoadMore");
      try {
        HotItem item = adapter.getLastItem();
        if (null != item) {
          requestData(item.getId());
        } else {
          refresh();
        }
      } catch (Exception e) {
        e.printStackTrace();
        handler.sendEmptyMessage(MSG_REFRESH_FAILED);
      }
    }


  }

  /**
   * Lays out rows in a fixed order: one carousel row holding all banners, then one row per
   * sub-banner, then one cell per product; all three lists are replaced together by setData.
   */
  private static class HotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_SUB_BANNER = 1;
    private static final int TYPE_ITEM = 2;

    private final ArrayList<MainPageModel.MainBanner> banners = new ArrayList<>();
    private final ArrayList<MainPageModel.MainBanner> subBanners = new ArrayList<>();
    private final ArrayList<HotItem> items = new ArrayList<>();

    private HotAdapterListener listener;

    /**
     * Product and sub-banner images share these options; bannerOptions copies them and swaps only
     * the placeholder and error images for the wide banner background.
     */
    private ImageOptions itemOptions = new ImageOptions.Builder()
            .setPlaceholderResId(R.drawable.ic_loading)
            .setFallbackResId(R.drawable.ic_loading)
            .setErrorResId(R.drawable.ic_loading)
            .setUseMemoryCache(true)
            .setUseDiskCache(true)
            .setBitmapConfig(Bitmap.Config.RGB_565).build();
    private ImageOptions bannerOptions = new ImageOptions.Builder()
            .copyFrom(itemOptions)
            .setPlaceholderResId(R.drawable.default_img_bg_h)
            .setErrorResId(R.drawable.default_img_bg_h)
            .build();

    public HotAdapter() {
    }

    /**
     * The carousel height follows the first banner's size, or a 1242:790 ratio when that size is
     * unknown; on a 1080 px wide screen that gives 1080*790/1242 = 686 px, and a 750x300 banner
     * gives 1080*300/750 = 432 px.
     */
    private void bindBanners(final BannerHolder holder, final ArrayList<MainPageModel.MainBanner> banners) {
      if (null == holder || null == holder.banner) return;
      if (null == banners || banners.isEmpty()) return;

      final ConvenientBanner banner = holder.banner;
      //如果轮播图在滚动就暂停
      banner.stopTurning();

      final MainPageModel.MainBanner firstBanner = banners.get(0);
      DisplayMetrics metrics = banner.getResources().getDisplayMetrics();

      int h1 = metrics.widthPixels * 790 / 1242;
      if (firstBanner.getWidth() > 0 && firstBanner.getHeight() > 0) {
        h1 = metrics.widthPixels * firstBanner.getHeight() / firstBanner.getWidth();
      }
      LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, h1);
      banner.setLayoutParams(bannerParams);
      // 开始设置数据
      banner.setPages(
                      this::createBannerPage, banners)
              //设置指示器图片
              .setPageIndicator(new int[]{R.drawable.oval_samll_half_transparency,
                      R.drawable.oval_samll_white})
              //设置指示器位置（左、中、右）
              .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
              .setOnItemClickListener(index -> onBannerClick(banners, index)
              );
      //设置可以自动滚动
      banner.setCanLoop(true);
      holder.banner.startTurning(6000);
    }

    private void onBannerClick(ArrayList<MainPageModel.MainBanner> banners, int index) {
      // The index check ignores clicks from a page index that is out of range for the list bound
      // to this carousel.
      if (index >= banners.size()) return;
      if (null != listener) {
        listener.onBannerClick(banners.get(index));
      }
    }

    private void onItemClick(ItemHolder holder, View v) {
      if (null != listener) {
        listener.onItemClick(holder.item);
      }
    }

    private int getBannerCount() {
      // All banners share one carousel row, so this is 1 whenever any exist and 0 when there are
      // none.
      return banners.isEmpty() ? 0 : 1;
    }

    private int getSubBannerCount() {
      return subBanners.size();
    }

    private MainActivity.MainBannerHolder createBannerPage() {
      return new MainActivity.MainBannerHolder(bannerOptions);
    }

    /**
     * The old count is taken before adding, so the insert is reported at the old end of the list;
     * with 13 rows and 50 new items, rows 13 to 62 are announced.
     */
    public void appendItems(List<HotItem> items) {
      if (null != items && !items.isEmpty()) {
        int size = items.size();
        int count = getItemCount();
        this.items.addAll(items);
        notifyItemRangeInserted(count, size);
      }
    }

    @Override
    public int getItemCount() {
      return getBannerCount() + getSubBannerCount() + items.size();
    }

    /**
     * Positions map by count: with 3 banners, 2 sub-banners and 10 items there are 13 rows, where
     * position 0 is the carousel, 1 and 2 are sub-banners and 3 to 12 are products.
     */
    @Override
    public int getItemViewType(int position) {
      int bc = getBannerCount();
      int sbc = getSubBannerCount();
      if (position < bc) {
        return TYPE_BANNER;
      } else if (position < bc + sbc) {
        return TYPE_SUB_BANNER;
      } else {
        return TYPE_ITEM;
      }
    }

    public HotItem getLastItem() {
      if (items.isEmpty()) return null;
      return items.get(items.size() - 1);
    }

    /**
     * All three lists are cleared first, so a null HotProducts empties the grid instead of keeping
     * old rows.
     */
    public void setData(HotProducts products) {
      items.clear();
      banners.clear();
      subBanners.clear();
      if (null == products) {
        notifyDataSetChanged();
        return;
      }
      if (null != products.banners) {
        banners.addAll(products.banners);
      }
      if (null != products.subBanners) {
        subBanners.addAll(products.subBanners);
      }
      if (null != products.hotProducts) {
        items.addAll(products.hotProducts);
      }
      notifyDataSetChanged();
    }

    public void setListener(HotAdapterListener listener) {
      this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof ItemHolder) {
        final ItemHolder h = (ItemHolder) holder;
        // The product index is the position minus the header rows; in the 3/2/10 example position
        // 3 binds items[0].
        h.item = items.get(position - getBannerCount() - getSubBannerCount());
        h.container.setOnClickListener(v -> onItemClick(h, v));
        h.titleText.setText(h.item.getTitle());
        h.priceText.setText(h.item.getPrice());
        h.likeCountText.setText(String.valueOf(h.item.getLikeCount()));
        ImageLoader.getInstance().displayWithOptions(h.item.getImageUrl(), h.image, itemOptions);
      } else if (holder instanceof SubBannerHolder) {
        SubBannerHolder h = (SubBannerHolder) holder;
        final MainPageModel.MainBanner banner = subBanners.get(position - getBannerCount());
        if (null != banner) {
          h.banner = banner;
          // The image ratio is reset only when the banner has a real size that differs from the
          // view's current datum, which avoids relayout on each rebind of the same banner.
          if (banner.getWidth() > 0 && banner.getHeight() > 0
                  && (banner.getWidth() != h.image.getDatumWidth()
                  || banner.getHeight() != h.image.getDatumHeight())) {
            h.image.setRatio(RatioDatumMode.DATUM_WIDTH,
                    banner.getWidth(), banner.getHeight());
          }
          ImageLoader.getInstance().displayWithOptions(
                  banner.getPic(), h.image, itemOptions);
          h.itemView.setOnClickListener(v -> onSubBannerClick(banner, v));
        }
      } else if (holder instanceof BannerHolder) {
        bindBanners((BannerHolder) holder, banners);
      }
    }

    private void onSubBannerClick(MainPageModel.MainBanner banner, View v) {
      if (null != listener) {
        listener.onBannerClick(banner);
      }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      switch (viewType) {
        case TYPE_BANNER: {
          View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_banners, parent, false);
          return new HotAdapter.BannerHolder(itemView);
        }
        case TYPE_SUB_BANNER: {
          View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_sub_banner, parent, false);
          return new HotAdapter.SubBannerHolder(itemView);
        }
        case TYPE_ITEM:
        default: {
          View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_item, parent, false);
          return new HotAdapter.ItemHolder(itemView);
        }
      }
    }

    /**
     * A carousel scrolled off screen stops its auto-turning; bindBanners starts it again when the
     * row is bound.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
      if (holder instanceof BannerHolder) {
        ConvenientBanner banner = ((BannerHolder) holder).banner;
        if (null != banner) {
          banner.stopTurning();
        }
      }
      super.onViewDetachedFromWindow(holder);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
      HotItem item;
      FrameLayout container;
      TextView titleText;
      ImageView image;
      TextView priceText;
      TextView likeCountText;

      public ItemHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        titleText = itemView.findViewById(R.id.ItemText);
        image = itemView.findViewById(R.id.ItemImage);
        priceText = itemView.findViewById(R.id.PriceText);
        likeCountText = itemView.findViewById(R.id.LikeNumText);
      }
    }

    /**
     * Holds the carousel view of the single banner row; bindBanners receives the banner list as an
     * argument instead of reading it from here.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
      ConvenientBanner banner;
      ArrayList<MainPageModel.MainBanner> banners;

      public BannerHolder(View itemView) {
        super(itemView);
        banner = itemView.findViewById(R.id.bannerLayout);
      }
    }

    public static class SubBannerHolder extends RecyclerView.ViewHolder {
      RatioImageView image;
      MainPageModel.MainBanner banner;

      public SubBannerHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.img_icon);
      }
    }

    /**
     * Implemented by the fragment: product clicks go to onItemClick, and both carousel pages and
     * sub-banners go to onBannerClick.
     */
    public interface HotAdapterListener {
      /**
       * 当点击某个item项的时候
       *
       * @param item 被点击的item项的数据
       */
      void onItemClick(HotItem item);

      /**
       * 当点击Banner项时
       *
       * @param banner 被点击的Banner项的数据
       */
      void onBannerClick(MainPageModel.MainBanner banner);
    }

  }
}
