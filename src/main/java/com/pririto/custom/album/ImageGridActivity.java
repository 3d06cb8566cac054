/*
 * Shows the photos uploaded for an order as a grid of thumbnails and opens a full-size viewer when
 * one is tapped. onCreate resolves the order, cart and photo ids from saved state or the launching
 * intent, builds the grid and calls loadPhotos. The Retrofit callbacks in loadPhotos report back
 * through an ActivityPresenter using the MSG_ codes that onMessage handles. On success, onMessage
 * appends thumbnail and full-size URLs to two parallel lists; the adapter draws from the first,
 * and item clicks pass the second. Column count and cell height are worked out on the first global
 * layout that gives a usable grid width, and Glide loading pauses while the grid flings.
 */
package com.pririto.custom.album;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.NetImageItem;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.OrderApi;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ImageGridActivity extends com.pririto.custom.bean.BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ImageGridActivity.class.getSimpleName();

    /**
     * Message codes sent by loadPhotos and its callbacks and dispatched in onMessage.
     * MSG_LOAD_SUCCESS carries the item list, and MSG_LOAD_FAILED carries an optional error
     * string.
     */
    private static final int MSG_SHOW_LOADING = 1;

    private static final int MSG_LOAD_SUCCESS = 2;

    private static final int MSG_LOAD_FAILED = 3;

    private GridView gridView;
    private View loadingView;
    private ImageGridAdapter adapter;
    private int thumbnailSize;
    private int thumbnailSpacing;

    private TextView titleView;
    private TextView backButton;

    private String userToken;
    private SharedPreferences preferences;

    /**
     * Request identifiers; orderId and photoId become "0" in onCreate when missing.
     */
    private long cartId;
    private String orderId;
    private String photoId;

    /**
     * Full-size and thumbnail URLs are filled in step, so index i in both lists refers to the same
     * photo.
     */
    private final ArrayList<String> photoUrls = new ArrayList<>();
    private final ArrayList<String> smallPicUrls = new ArrayList<>();
    /**
     * Set before a request starts; while it is true, loadPhotos returns without sending another
     * request.
     */
    private boolean requesting;
    private OrderApi apiService;

    /**
     * Runs on every global layout but only acts until a column count has been set, and it keeps
     * waiting while the grid width still yields zero columns. For example, a width of 1080 px with
     * thumbnail 200 and spacing 10 gives floor(1080 / 210) = 5 columns and an item height of 1080
     * / 5 - 10 = 206.
     */
    private void adjustColumnCount() {
        if (adapter.getColumnCount() == 0) {
            final int w = (int) Math.floor(gridView.getWidth() * 1.0f / (thumbnailSize + thumbnailSpacing));
            if (w > 0) {
                final int columnWidth = gridView.getWidth() / w - thumbnailSpacing;
                adapter.setColumnCount(w);
                adapter.setItemHeight(columnWidth);
            }
        }
    }

    /**
     * Ignores a null context or a non-positive cart id. Only the cart id is put in the intent, so
     * the order and photo ids fall back to "0" in onCreate.
     */
    public static void start(Context context, long cartId) {
        if (context == null || cartId <= 0)
            return;
        final Intent intent = new Intent(context, ImageGridActivity.class);
        Bundle args = new Bundle(2);
        intent.putExtra("EXTRA_CART_ID", cartId);
        intent.putExtras(args);

        context.startActivity(intent);
    }

    /**
     * 获取订单照片
     *
     * @param orderId 订单号
     * @param cartId  子订单号
     */
    private void loadPhotos(String orderId, long cartId, String photoId) {
        // These checks run before any state changes. An in-flight request, a missing user id or no
        // network each end the call, and the last two also show a toast.
        if (requesting) return;

        if (TextUtils.isEmpty(userToken)) {
            showShortToast("请登录!");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        requesting = true;
        // The callbacks post their results as messages through this presenter instead of touching
        // views themselves.
        BaseActivity.ActivityPresenter presenter = new BaseActivity.ActivityPresenter(this);
        presenter.sendEmptyMessage(MSG_SHOW_LOADING);

        // The query is made of the account parameters plus the order key, sub-order key, photo id
        // and requested count.
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("orderkey", orderId);
        params.put("suborderkey", cartId);
        params.put("pid", photoId);
        params.put("count", 2048);

        getApiService().getOrderPhotos(params).enqueue(new Callback<ResultList<NetImageItem>>() {

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ResultList<NetImageItem>> call, @androidx.annotation.NonNull Throwable e) {
                e.printStackTrace();

                presenter.sendEmptyMessage(MSG_LOAD_FAILED);
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ResultList<NetImageItem>> call, @androidx.annotation.NonNull Response<ResultList<NetImageItem>> response) {
                // Only a successful result with a non-null list is delivered as MSG_LOAD_SUCCESS.
                // Anything else becomes MSG_LOAD_FAILED with the server's description, or with
                // null, which onMessage turns into a generic toast.
                List<NetImageItem> result = null;
                try {
                    ResultList<NetImageItem> resultList = response.body();
                    if (null != resultList && resultList.isSuccess()) {
                        result = resultList.list;
                        if (null != result) {
                            presenter.sendMessage(presenter.obtainMessage(MSG_LOAD_SUCCESS, result));
                            return;
                        }
                    }
                    String error = null != resultList ? resultList.getResultdesc() : null;
                    presenter.sendMessage(presenter.obtainMessage(MSG_LOAD_FAILED, error));
                } catch (Exception e) {
                    // Any exception while reading the body is reported as a failure without
                    // message text.
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        });
    }

    /**
     * Builds the Retrofit service on first use and reuses it afterwards.
     */
    private OrderApi getApiService() {
        if (null == apiService)
            apiService = new Retrofit.Builder()
                    .baseUrl("https://api.albumservice.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(OrderApi.class);
        return apiService;
    }

    /**
     * Grid adapter over smallPicUrls. Its column count and item height stay 0 until
     * adjustColumnCount sets them from the measured grid width.
     */
    private class ImageGridAdapter extends BaseAdapter {

        private final Context context;

        private int itemHeight = 0;

        private int columnCount = 0;

        private AbsListView.LayoutParams layoutParams;

        private ImageOptions displayOptions;

        public ImageGridAdapter(Context context) {
            super();
            this.context = context;
            // Until a height is known, cells use MATCH_PARENT for both dimensions.
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            displayOptions = new ImageOptions.Builder()
                    .setPlaceholderResId(R.drawable.ic_loading)
                    .setFallbackResId(R.drawable.ic_loading)
                    .setErrorResId(R.drawable.ic_loading)
                    .setUseMemoryCache(true)
                    .setUseDiskCache(true)
                    .setAllowHardware(true)
                    .setCrossFade(true)
                    // RGB_565对于没有透明信息的图像 内存是ARGB_8888的一半，图像质量有所损失
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        public int getColumnCount() {
            return columnCount;
        }

        /**
         * An unchanged height is ignored. Otherwise a fresh LayoutParams is built and the grid is
         * refreshed so the cells take the new height.
         */
        public void setItemHeight(int height) {
            if (height == itemHeight) {
                return;
            }
            itemHeight = height;
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            notifyDataSetChanged();
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        @Override
        public int getCount() {
            return smallPicUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return smallPicUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(layoutParams);
                imageView.setBackgroundResource(R.color.bg_light_gray);
            } else {
                imageView = (ImageView) convertView;
            }

            // Recycled views may still carry an earlier height, so the shared params are reapplied
            // whenever the height differs.
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp.height != itemHeight) {
                imageView.setLayoutParams(layoutParams);
            }

            String url = smallPicUrls.get(position);
            ImageLoader.getInstance().displayWithOptions(url, imageView, displayOptions);

            return imageView;
        }
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        userToken = Account.getCurrentUserId();

        // When a saved state is present, it takes precedence over the intent extras for restoring
        // the ids.
        if (args != null) {
            orderId = args.getString("EXTRA_ORDER_ID");
            cartId = args.getLong("EXTRA_CART_ID");
            photoId = args.getString("KEY_PHOTO_ID");

        } else {
            orderId = getIntent().getStringExtra("EXTRA_ORDER_ID");
            cartId = getIntent().getLongExtra("EXTRA_CART_ID", 0);
            photoId = getIntent().getStringExtra("KEY_PHOTO_ID");
        }

        FeatureConfig.logError(TAG, "orderid=" + orderId);
        // Empty order and photo ids are replaced with "0" before they go into the request.
        if (TextUtils.isEmpty(orderId))
            orderId = "0";
        if (TextUtils.isEmpty(photoId))
            photoId = "0";

        setContentView(R.layout.activity_image_grid);

        titleView = (TextView) findViewById(R.id.tv_titlebar_title);
        backButton = (TextView) findViewById(R.id.btn_titlebar_back);

        titleView.setText("已上传照片");
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);

        // Get the size of image's thumbnail
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        adapter = new ImageGridAdapter(getBaseContext());
        gridView = (GridView) findViewById(R.id.gridView);
        loadingView = findViewById(R.id.view_loading);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Pauses Glide requests only during a fling and resumes them for any other scroll state,
        // so images load once the grid slows or stops.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Glide.with(ImageGridActivity.this).pauseRequests();
                } else {
                    Glide.with(ImageGridActivity.this).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The column layout is computed after layout, once gridView.getWidth() has a real value.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustColumnCount);

        loadPhotos(orderId, cartId, photoId);
    }

    @Override
    protected void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {
        // Writes back the same keys that onCreate reads, skipping empty ids.
        if (!TextUtils.isEmpty(orderId))
            outState.putString("EXTRA_ORDER_ID", orderId);
        outState.putLong("EXTRA_CART_ID", cartId);
        if (!TextUtils.isEmpty(photoId))
            outState.putString("KEY_PHOTO_ID", photoId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Drops the click whenever the inherited isRapidRepeat check reports a repeat.
        if (isRapidRepeat()) {
            return;
        }

        final int id = v.getId();
        if (id == R.id.btn_titlebar_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail viewer on the full-size URLs at the tapped position. The positions line
        // up because both URL lists are filled in the same order.
        ImageDetailActivity.launch(this, 5, photoUrls, position, false, null);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes Glide in case a fling left requests paused.
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onMessage(Message msg) {
        if (null == msg) return;
        final int id = msg.what;
        switch (id) {
            case MSG_SHOW_LOADING: {
                loadingView.setVisibility(View.VISIBLE);
            }
            break;

            case MSG_LOAD_SUCCESS: {
                // Appends to the existing lists rather than replacing them, adding each item's
                // small and full URLs together so the indexes stay aligned.
                List<NetImageItem> result = (List<NetImageItem>) msg.obj;
                if (null != result) {
                    for (NetImageItem item : result) {
                        smallPicUrls.add(item.getSmallpic());

                        photoUrls.add(item.getPic());
                    }
                }
                if (null != adapter) {
                    // Requests are resumed before the refresh so the new thumbnails start loading
                    // even if a fling had paused them.
                    Glide.with(this).resumeRequests();
                    adapter.notifyDataSetChanged();
                }

                loadingView.setVisibility(View.GONE);
            }
            break;

            case MSG_LOAD_FAILED: {
                Object failedObject = msg.obj;
                // Without server text a generic failure toast is shown; otherwise the server's
                // description is shown as is.
                if (null == failedObject) {
                    showShortToast("获取数据失败!");
                } else {
                    // 错误信息
                    showShortToast((String) failedObject);
                }

                loadingView.setVisibility(View.GONE);
            }
            break;

            default:
                break;
        }
    }
}
