/*
 * Shows a paged list of reviews for one product, fetched from a feed API; the product id comes
 * from the intent extras or from saved state. requestComments sends a request with a cursor id,
 * where zero means the first page. Its callback posts result codes that onMessage handles, either
 * replacing the list on refresh or appending to it on load more. CommentListAdapter binds each
 * review through the static bindItem, which gives every row a horizontal thumbnail adapter that
 * opens the full images on click. The loading flag stops requests from overlapping.
 */
package com.pririto.custom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pririto.custom.album.ImageDetailActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.server.FeedApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.view.CustomStarSlideView;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 评价列表
 *
 */
public class CommentsActivity extends BaseActivity {
    private static final String TAG6 = CommentsActivity.class.getSimpleName();
    private static final int MSG_LOADING = 1;
    private static final int MSG_LOADED = 2;
    private static final int MSG_REFRESH_SUCCESS = 11;
    private static final int MSG_LOAD_MORE_SUCCESS = 12;
    private static final int MSG_LOAD_FAILED = 13;
    /**
     * Sent as count. A reply shorter than this is treated as the last page; for example, 13 items
     * turn pull-up loading off.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Only posts MSG_LOADING; the network callback posts its results through a separate presenter
     * created for each request.
     */
    private final ActivityPresenter handler = new ActivityPresenter(this);
    private final ArrayList<CommentModel> comments = new ArrayList<>();
    private final CommentListAdapter adapter = new CommentListAdapter();
    private PullLoadMoreRecyclerView pullLoadMoreView;
    private long productId;
    private int imageWidth;
    /**
     * Set to true when a request is sent and cleared in its callback. While it is true, new
     * requests return early, so a refresh and a load more never run at the same time.
     */
    private boolean loading = false;
    private ImageOptions imageOptions;
    private ImageOptions avatarOptions;
    private SpaceItemDecoration spaceDecoration;

    /**
     * cid is the id of the last review already shown, or 0 to fetch the first page. The callback
     * uses the same value to choose MSG_LOAD_MORE_SUCCESS or MSG_REFRESH_SUCCESS.
     */
    private void requestComments(final long cid) {
        // With no network, nothing is sent and the pull indicators are stopped.
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            finishLoading();
            return;
        }
        if (loading) return;
        // The spinner is turned on here only for a first-page request while the view is not
        // already refreshing, as with the call from onCreate.
        if (0 == cid && null != pullLoadMoreView && !pullLoadMoreView.isRefresh()) {
            pullLoadMoreView.setRefreshing(true);
        }
        loading = true;
        handler.sendEmptyMessage(MSG_LOADING);
        final ActivityPresenter presenter = new ActivityPresenter(this);
        // Builds a Retrofit client for each request: Gson parses dates with the given pattern and
        // converts the JSON, and the shared OkHttp client carries the calls.
        final Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://lyapi.pririto.com/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getDefaultClient())
                .build();
        final FeedApiService apiService = retrofit.create(FeedApiService.class);

        // Starts from the account parameters, then adds the cursor, page size and product id.
        final Map<String, Object> params = DataHelper.createAccountParams();
        params.put("cid", cid);
        params.put("count", PAGE_SIZE);
        params.put("prodid", productId);
        Call<ResultList<CommentModel>> call = apiService.getComments(params);

        call.enqueue(new Callback<ResultList<CommentModel>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<CommentModel>> call, @NonNull Throwable t) {
                // Both callbacks clear loading before posting anything, and each posts MSG_LOADED
                // ahead of its result message.
                loading = false;
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_LOADED);
                presenter.sendEmptyMessage(MSG_LOAD_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<CommentModel>> call, @NonNull Response<ResultList<CommentModel>> response) {
                loading = false;
                presenter.sendEmptyMessage(MSG_LOADED);
                try {
                    ResultList<CommentModel> data = response.body();
                    // A reply counts as success only when the body parsed, reports success and
                    // carries a list. Otherwise the server's result description, or null when
                    // there is no body, is sent with MSG_LOAD_FAILED.
                    if (data != null && data.isSuccess() && data.list != null) {
                        List<CommentModel> list = data.list;
                        presenter.sendMessage(presenter.obtainMessage(cid > 0 ? MSG_LOAD_MORE_SUCCESS : MSG_REFRESH_SUCCESS, list));
                    } else {
                        String errMsg = data != null ? data.getResultdesc() : null;
                        presenter.sendMessage(presenter.obtainMessage(MSG_LOAD_FAILED, errMsg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        });
    }

    private void loadProductId(Bundle extras) {
        if (extras == null) return;
        // getLong returns 0 when the key is absent, so the request then carries a productId of 0.
        productId = extras.getLong("KEY_PRODUCT_ID");
    }

    private void initTitleBar() {
        View backBtn = findViewById(R.id.btn_titlebar_back);
        TextView titleTV = (TextView) findViewById(R.id.tv_titlebar_title);

        backBtn.setOnClickListener(this::onBackClick);
        titleTV.setText("评价");
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * When isNew is true, the call goes to ProductDetailActivity.openPhotoBook and productId is
     * not used. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
     */
    public static void start(Context context, long productId,boolean isNew) {
        if (context == null) return;
        if(isNew){
            ProductDetailActivity.openPhotoBook(context,null,isNew,false);
            return;
        }
        final Intent intent = new Intent(context, CommentsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_PRODUCT_ID", productId);
        context.startActivity(intent);
    }

    /**
     * Stops both the refresh and the load-more indicators; does nothing before onCreate has found
     * the view.
     */
    private void finishLoading() {
        if (null == pullLoadMoreView) return;
        pullLoadMoreView.setPullLoadMoreCompleted();
    }

    /**
     * Static so any screen with a CommentViewHolder can reuse it; the activity is needed only to
     * launch the image viewer.
     */
    public static void bindItem(final Activity a, ImageOptions imageOptions, CommentViewHolder holder, CommentModel item, int imageWidth, ImageOptions avatarOptions) {
        ImageLoader.getInstance().displayWithOptions(item.getUserface(), holder.profileImage, avatarOptions);

        setTextOrEmpty(holder.itemName, item.getUsername());
        setTextOrEmpty(holder.contentText, item.getContent());
        setTextOrEmpty(holder.goodsDesc, item.getGoodsname());
        setTextOrEmpty(holder.timeText, item.getCreated());

        // The star count goes directly into the bar's progress.
        holder.scoreBar.setProgress(item.getStar());

        // A new adapter is made on every bind, so a recycled row never keeps the previous review's
        // images.
        CommentImageAdapter mImageAdapter = new CommentImageAdapter(imageOptions, item.getImages(), imageWidth);
        if (item.getImages() != null) {
            // imageUrls follows the order of the image list. A tapped position therefore picks the
            // full-size pic of the same image whose smallpic appears as the thumbnail.
            final ArrayList<String> imageUrls = new ArrayList<>();
            for (CommentModel.Image e : item.getImages())
                imageUrls.add(e.getPic());
            mImageAdapter.setOnImageClickListener(new OnImageClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Opens the viewer at the tapped image, with all of this review's pictures
                    // available.
                    ImageDetailActivity.launch(a, 0, imageUrls, position, false, null);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
        }
        holder.imageList.setAdapter(mImageAdapter);
    }


    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // Clears loading here as well, on the activity side.
            case MSG_LOADED: {
                loading = false;
                pullLoadMoreView.setPullLoadMoreCompleted();
            }

            break;
            case MSG_REFRESH_SUCCESS: {
                finishLoading();
                // A refresh replaces everything, so the old reviews are dropped even when the new
                // list is null.
                comments.clear();
                List<CommentModel> list = (List<CommentModel>) msg.obj;
                if (list != null) {
                    comments.addAll(list);
                    // A full page keeps pull-up loading on. A short page turns it off and tells
                    // the user that everything has loaded.
                    if (list.size() < PAGE_SIZE) {
                        pullLoadMoreView.setPushRefreshEnable(false);
                        showShortToast("加载完毕!");
                    } else pullLoadMoreView.setPushRefreshEnable(true);
                } else {
                    pullLoadMoreView.setPushRefreshEnable(false);
                    showShortToast("获取数据失败!");
                }
                adapter.notifyDataSetChanged();
            }
            break;
            case MSG_LOAD_MORE_SUCCESS: {
                finishLoading();
                List<CommentModel> list = (List<CommentModel>) msg.obj;
                if (list != null) {
                    if (list.size() < PAGE_SIZE) {
                        pullLoadMoreView.setPushRefreshEnable(false);
                        showShortToast("加载完毕!");
                    }
                    // An empty page leaves the adapter untouched, but a short page that is not
                    // empty is still appended.
                    if (!list.isEmpty()) {
                        comments.addAll(list);
                        // 新数据插入在原有数据之后
                        int startIndex = comments.size() - list.size();
                        // For example, 20 shown reviews plus 13 new ones give a size of 33 and a
                        // startIndex of 20, so only rows 20 to 32 are announced as inserted.
                        adapter.notifyItemRangeInserted(startIndex, list.size());
                    }
                }
                break;
            }
            case MSG_LOAD_FAILED: {
                finishLoading();
                showShortToast("获取数据失败!");
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the saved bundle holds the same key as the launch extras, so both paths
        // read productId the same way.
        loadProductId(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Settings shared by the thumbnail options: the loading icon as placeholder, fallback and
        // error image, memory and disk caching, and no cross-fade.
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.ic_loading)
                .setFallbackResId(R.drawable.ic_loading)
                .setErrorResId(R.drawable.ic_loading)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false);
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha.
        imageOptions = builder
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Avatars have no placeholder and fall back to the not-logged-in avatar; their width is
        // overridden with the default sample size.
        avatarOptions = new ImageOptions.Builder()
                .setFallbackResId(R.drawable.default_avator_nologin)
                .setErrorResId(R.drawable.default_avator_nologin)
                .setUseMemoryCache(true).setUseDiskCache(true)
                .setCrossFade(false)
                .setOverrideWidth(ImageOptions.defaultSampleSize)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageWidth = getResources().getDimensionPixelSize(R.dimen.comment_image_width);
        // One decoration instance is shared by the image RecyclerView of every row.
        spaceDecoration = new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_1));
        initTitleBar();

        pullLoadMoreView = (PullLoadMoreRecyclerView) findViewById(R.id.data_list_layout);
        pullLoadMoreView.getRecyclerView().setHasFixedSize(true);
        pullLoadMoreView.setPullRefreshEnable(true);
        pullLoadMoreView.setPushRefreshEnable(true);
        pullLoadMoreView.setLinearLayout();
        pullLoadMoreView.setOnPullLoadMoreListener(new CommentsPullListener());
        disableChangeAnimations(pullLoadMoreView.getRecyclerView());
        pullLoadMoreView.setAdapter(adapter);

        // The first page is requested only after the adapter and the pull listener are attached.
        requestComments(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the launch key so that onCreate can read it back after recreation.
        outState.putLong("KEY_PRODUCT_ID", productId);
        super.onSaveInstanceState(outState);
    }

    private class CommentListAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(view, spaceDecoration);
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem(CommentsActivity.this, imageOptions, (CommentViewHolder) holder, comments.get(position), imageWidth, avatarOptions);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the item id.
            return position;
        }
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage;

        // 用户名
        TextView itemName;
        // 主要文档内容
        TextView contentText;
        // 商品名称
        TextView goodsDesc;
        // 评分
        CustomStarSlideView scoreBar;
        // 评价时间
        TextView timeText;
        // 配图列表
        RecyclerView imageList;

        CommentViewHolder(View itemView, RecyclerView.ItemDecoration spaceDecoration) {
            super(itemView);

            profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
            itemName = (TextView) itemView.findViewById(R.id.itemname);
            contentText = (TextView) itemView.findViewById(R.id.text);
            goodsDesc = (TextView) itemView.findViewById(R.id.goodsdesc);
            scoreBar = (CustomStarSlideView) itemView.findViewById(R.id.evaluate_score);
            timeText = (TextView) itemView.findViewById(R.id.timetext);
            imageList = (RecyclerView) itemView.findViewById(R.id.grid_images);
            // Adds the spacing once per holder, since a holder is created once and then recycled.
            imageList.addItemDecoration(spaceDecoration);
            // Thumbnails scroll sideways within each review row.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
            imageList.setLayoutManager(linearLayoutManager);
        }
    }

    public interface OnImageClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    // 图片适配器
    public static class CommentImageAdapter extends RecyclerView.Adapter<CommentImageAdapter.ImageViewHolder> {

        static class ImageViewHolder extends RecyclerView.ViewHolder {
            private View mainView;
            private ImageView imageView;

            ImageViewHolder(View itemView) {
                super(itemView);
                mainView = itemView.findViewById(R.id.item_main);
                imageView = (ImageView) itemView.findViewById(R.id.icon);
            }
        }

        private OnImageClickListener listener;
        private List<CommentModel.Image> images;
        private ImageOptions options;
        private int imageWidth;

        public CommentImageAdapter(ImageOptions options, List<CommentModel.Image> images, int imageWidth) {
            super();
            this.images = images;
            this.options = options;
            this.imageWidth = imageWidth;
        }

        private void onImageClick(ImageViewHolder holder, View v) {
            // NO_POSITION comes back when the holder was removed or the data changed before
            // layout; such clicks are dropped.
            int pos = holder.getAdapterPosition();
            if (RecyclerView.NO_POSITION == pos) {
                return;
            }
            listener.onItemClick(holder.itemView, pos);
        }

        @Override
        public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
            if (null == this.images) {
                return;
            }
            CommentModel.Image item = images.get(position);
            if (null == item) {
                return;
            }
            // The click handler is attached only if a listener was set before binding; bindItem
            // sets it before calling setAdapter.
            if (null != this.listener)
                holder.mainView.setOnClickListener(v -> onImageClick(holder, v));

            // When there is no small picture, no load is started for this cell.
            if (!TextUtils.isEmpty(item.getSmallpic())) {
                ImageLoader.getInstance().displayWithOptions(item.getSmallpic(), holder.imageView, options);
            }
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_comment_image, parent, false);
            final ImageViewHolder holder = new ImageViewHolder(view);
            // Each cell takes the fixed width from comment_image_width, and its height follows its
            // content.
            holder.mainView.setLayoutParams(new RecyclerView.LayoutParams(this.imageWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
            return holder;
        }

        public void setOnImageClickListener(OnImageClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return this.images == null ? 0 : this.images.size();
        }
    }

    private class CommentsPullListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onLoadMore() {
            // An empty list yields 0, which turns a load more into a first-page request.
            long lastId = comments.isEmpty() ? 0 : comments.get(comments.size() - 1).getId(); // 最后一条评价的id
            requestComments(lastId);
        }

        @Override
        public void onRefresh() {
            requestComments(0);
        }
    }
}
