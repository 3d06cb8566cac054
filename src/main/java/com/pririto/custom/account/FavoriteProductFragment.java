/*
 * Shows the current account's favorite products in a two-column grid with pull-to-refresh and
 * load-more. fetchPage runs on a shared pool thread: it builds a signed request from the last
 * loaded item's key (0 for the first page), parses the JSON and posts the result to the handler,
 * and onMessage then switches on the message code. A refresh replaces the adapter's items, a
 * load-more appends them, and a failure shows the error tip. The isRequesting flag is set by
 * fetchPage and cleared both there and in onMessage, and a fetch is dropped while it is set.
 * onViewCreated must run before onActivityCreated, which uses recyclerView and errorTipView.
 */
package com.pririto.custom.account;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FavoriteProductList;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteProductFragment extends BaseFragment {

    private static final int MSG_UNUSED = 1;

    /**
     * Used both as the grid's column count and by the spacing decoration, so the two stay in step.
     */
    private static final int GRID_SPAN_COUNT=2;

    private static final int MSG_REFRESH_SUCCESS = 2;
    private static final int MSG_LOAD_MORE_SUCCESS = 3;
    private static final int MSG_LOAD_FAILED = 4;
    /**
     * Number of items asked for per request; a reply shorter than this is taken as the last page
     * and turns load-more off, e.g. 50 asked and 37 returned.
     */
    private static final int PAGE_SIZE = 50;

    private SharedPreferences preferences;
    private PullLoadMoreRecyclerView recyclerView;
    private FavoriteAdapter adapter;
    private ImageOptions imageOptions;
    private View loadingView;
    private View errorTipView;
    private int dividerSpacing;

    /**
     * Re-read from Account before each fetch, so a change of user shows up on the next load.
     */
    private String accountId="";

    private Handler handler = new WeakHandler(this);

    /**
     * Set while a fetch is running; fetchPage returns at once while it is true, and the error tip
     * ignores taps.
     */
    private boolean isRequesting=false;

    /**
     * Clears BApp.debugPush first so onResume does not start a second reload, shows the loading
     * view, then fetches from key 0, which onMessage treats as a refresh that replaces all items.
     */
    private void resetAndLoad(){
        BApp.debugPush=false;
        loadingView.setVisibility(View.VISIBLE);
        accountId= Account.getCurrentUserId();
        loadPageAsync(0);
    }

    /**
     * A null product or a fragment with no activity is ignored, so no detail screen is started.
     */
    private void openProduct(FavoriteProductList.FavoriteProductItem product) {
        if (product == null) {
            return;
        }
        if(getActivity()==null){
            return;
        }
        String url = product.getUrl();
        ProductDetailActivity.startFromUrl(getActivity(),url);
    }

    /**
     * Runs on a pool thread. The key is 0 for the first page; otherwise it is the key of the last
     * loaded item and acts as the cursor for the next page. It never touches views, and it always
     * sends exactly one message.
     */
    private void fetchPage(int key) {
        if(isRequesting){
            return;
        }
        isRequesting=true;
        accountId=Account.getCurrentUserId();
        Message msg=new Message();
        try {
            Map<String, Object> params = DataHelper.createParams(accountId);
            params.put("cattype", "prod");
            params.put("key", key);
            params.put("count", FavoriteProductFragment.PAGE_SIZE);
            String url=DataHelper.buildSignedUrl("userstows", params);
            String json = DataHelper.requestJson(url);
            FavoriteProductList list= FavoriteProductList.parse(json);
            // Key 0 means refresh and any other key means append; this choice is made before the
            // null check below.
            if (key == 0) {
                msg.what = FavoriteProductFragment.MSG_REFRESH_SUCCESS;
            } else {
                msg.what = FavoriteProductFragment.MSG_LOAD_MORE_SUCCESS;
            }
            // A null parse result overrides either success code, so onMessage never gets a null
            // list under a success code from here.
            if (list == null) {
                msg.what = FavoriteProductFragment.MSG_LOAD_FAILED;
            }
            msg.obj = list;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception msg.obj stays null; the failure branch never reads it.
            msg.what = FavoriteProductFragment.MSG_LOAD_FAILED;
        }
        handler.sendMessage(msg);
        // Cleared after the message is sent; onMessage also clears it.
        isRequesting=false;
    }

    private void loadPageAsync(int key) {
        TaskExecutors.getSharedPool().execute(() -> fetchPage(key));
    }

    public static FavoriteProductFragment newInstance() {
        return new FavoriteProductFragment();
    }

    /**
     * Each branch first ends the pull/load spinner and clears isRequesting.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg.what == MSG_LOAD_MORE_SUCCESS) {
            recyclerView.setPullLoadMoreCompleted();
            isRequesting=false;
            FavoriteProductList productList = (FavoriteProductList) msg.obj;
            if (productList != null) {
                // A short page ends paging, e.g. 12 items when 50 were asked: push refresh is
                // turned off and a done toast is shown.
                if (productList.getFavoriteProductList().size() < PAGE_SIZE) {
                    recyclerView.setPushRefreshEnable(false);
                    showToast("全部加载完毕");
                }
                if(adapter!=null){
                    // Appends with notifyItemRangeInserted, so only the new rows are bound.
                    adapter.addItems(productList.getFavoriteProductList(),true);
                }
            }
            errorTipView.setVisibility(View.GONE);
        } else if (msg.what == MSG_REFRESH_SUCCESS) {
            recyclerView.setPullLoadMoreCompleted();
            isRequesting=false;
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.INVISIBLE);
            }
            FavoriteProductList productList = (FavoriteProductList) msg.obj;
            if (productList != null) {
               // Load-more is re-enabled only when a full page came back, which undoes an earlier
               // end-of-list state.
               if (productList.getFavoriteProductList().size() < PAGE_SIZE) {
                    recyclerView.setPushRefreshEnable(false);
               } else {
                   recyclerView.setPushRefreshEnable(true);
               }
               // Items are cleared and re-added without per-range notifies, then one
               // notifyDataSetChanged redraws the whole grid.
               adapter.clearItems();
               adapter.addItems(productList.getFavoriteProductList(),false);
               adapter.notifyDataSetChanged();
               errorTipView.setVisibility(View.GONE);
            }
        } else if (msg.what == MSG_LOAD_FAILED) {
            // On failure the items already shown stay; the error tip appears only when the adapter
            // is missing or holds no items.
            recyclerView.setPullLoadMoreCompleted();
            isRequesting=false;
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.INVISIBLE);
            }
            showToast("刷新失败");
            if(adapter!=null){
                if(adapter.getItemCount()>0){
                    errorTipView.setVisibility(View.GONE);
                }else{
                    errorTipView.setVisibility(View.VISIBLE);
                }
            }else{
                errorTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here but not used elsewhere in this class.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        accountId=Account.getCurrentUserId();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
        // the cost of alpha. The same loading drawable is used for the placeholder, fallback and
        // error states.
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.ic_loading)
                .setFallbackResId(R.drawable.ic_loading)
                .setErrorResId(R.drawable.ic_loading)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        adapter = new FavoriteAdapter(imageOptions);
        adapter.setOnItemClickListener(new FavoriteAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(FavoriteProductList.FavoriteProductItem product) {
                openProduct(product);
            }
        });

        // Turns off change animations on the inner RecyclerView so full redraws after a refresh do
        // not flash.
        BaseActivity.disableChangeAnimations(recyclerView.getRecyclerView());
        recyclerView.setAdapter(adapter);

        // Tapping the error tip hides it and reloads from key 0, unless a request is still
        // running.
        errorTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRequesting){
                    errorTipView.setVisibility(View.GONE);
                    resetAndLoad();
                }
            }
        });
        // The first load starts here, after the adapter is attached.
        resetAndLoad();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pullloadmore, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when BApp.debugPush was set while the fragment was away; resetAndLoad clears it,
        // so this happens once per setting.
        if(BApp.debugPush){
            resetAndLoad();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.view_loading);
        errorTipView = view.findViewById(R.id.txt_net_error_tip);
        dividerSpacing =getResources().getDimensionPixelSize(R.dimen.like_item_divider_span);
        // Both views start hidden; resetAndLoad shows the loading view when a load begins.
        loadingView.setVisibility(View.GONE);
        errorTipView.setVisibility(View.GONE);
        recyclerView = (PullLoadMoreRecyclerView)  view.findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.addItemDecoration(new GridSpacingDecoration(GRID_SPAN_COUNT, dividerSpacing, true));

        // Shows the refreshing state until the first message calls setPullLoadMoreCompleted.
        recyclerView.setRefreshing(true); // 显示下拉开始刷新
        recyclerView.setPullRefreshEnable(true); // 设置是否可以下拉刷新
        recyclerView.setPushRefreshEnable(true); // 设置是否可以上拉刷新
        recyclerView.setFooterViewText("loading");
        recyclerView.setGridLayout(GRID_SPAN_COUNT);
        recyclerView.setOnPullLoadMoreListener(new LoadMoreListener());
    }

    /**
     * Keeps its own item list, changed only through addItems and clearItems from onMessage. Clicks
     * go through a single listener.
     */
    private static class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {
        private final List<FavoriteProductList.FavoriteProductItem> items = new ArrayList<>();

        private ImageOptions imageOptions;

        /**
         * Null or empty input is ignored. With notify set, the new range starts at the old size,
         * e.g. 50 held plus 20 added notifies positions 50 to 69.
         */
        public void addItems(List<FavoriteProductList.FavoriteProductItem> list,boolean notify){
            if(list!=null&&!list.isEmpty()){
                int positionStart=items.size();
                int count=list.size();
                items.addAll(list);
                if(notify){
                    notifyItemRangeInserted(positionStart,count);
                }
            }

        }

        public interface OnItemClickListener2 {
            void onItemClick(FavoriteProductList.FavoriteProductItem item);
        }

        public void clearItems(){
            items.clear();
        }

        /**
         * Returns null instead of throwing for an out-of-range index.
         */
        public FavoriteProductList.FavoriteProductItem getItem(int index){
            if (index < 0 || index >= items.size()) {
                return null;
            }
            return items.get(index);
        }

        private OnItemClickListener2 onItemClickListener;

        public FavoriteAdapter(ImageOptions options){
            imageOptions=options;
        }

        @Override
        public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
            final FavoriteProductList.FavoriteProductItem item = items.get(position);
            // The listener is checked at bind time; the click handler keeps the item bound to this
            // row.
            if (onItemClickListener != null) {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(item);
                        }
                    }
                });
            }

            holder.titleText.setText(item.getTitle());
            holder.priceText.setText(item.getPrice());
            // Converted to String because setText(int) would read the number as a resource id.
            holder.likeText.setText(String.valueOf(item.getLoveCount()));
            ImageLoader.getInstance()
                    .displayWithOptions(item.getPic(), holder.image,imageOptions);
        }

        @NonNull
        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_product, parent, false);
            return new FavoriteViewHolder(view);
        }

        public void setOnItemClickListener(OnItemClickListener2 listener) {
            this.onItemClickListener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the row's views once per holder so binding does not look them up again.
         */
        public static class FavoriteViewHolder extends RecyclerView.ViewHolder {
            View container;
            ImageView image;
            TextView priceText;
            TextView likeText;
            TextView titleText;


            public FavoriteViewHolder(View itemView) {
                super(itemView);
                container=itemView.findViewById(R.id.container);
                titleText = itemView.findViewById(R.id.ItemText);
                image=itemView.findViewById(R.id.ItemImage);
                priceText = itemView.findViewById(R.id.PriceText);
                likeText = itemView.findViewById(R.id.LikeNumText);
            }
        }

    }

    /**
     * onLoadMore uses the last item's key as the cursor, or key 0 when the list is empty; key 0
     * then comes back as a refresh that replaces the items. Any exception here is turned into
     * MSG_LOAD_FAILED so the spinner still stops.
     */
    private class LoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onLoadMore() {
            FeatureConfig.logInfo(FavoriteProductFragment.getLogTag(),"onLoadMore");
            try{
                int lastIndex=getAdapter(FavoriteProductFragment.this).getItemCount()-1;
                if(lastIndex>=0){
                    FavoriteProductList.FavoriteProductItem lastItem=getAdapter(FavoriteProductFragment.this).getItem(lastIndex);
                    FavoriteProductFragment.loadPage(FavoriteProductFragment.this,lastItem.getKey());
                }else{
                    FavoriteProductFragment.loadPage(FavoriteProductFragment.this,0);
                }
            }catch (Exception e){
                e.printStackTrace();
                getHandler(FavoriteProductFragment.this).sendEmptyMessage(FavoriteProductFragment.MSG_LOAD_FAILED);
            }
        }

        @Override
        public void onRefresh() {
           // A pull-down always reloads from key 0, so onMessage replaces every item.
           FeatureConfig.logInfo(FavoriteProductFragment.getLogTag(),"onRefresh");
           FavoriteProductFragment.loadPage(FavoriteProductFragment.this,0);
        }
    }

    /**
     * These static accessors give the listener the fragment's tag, adapter and handler, and start
     * its loads.
     */
    private static String getLogTag(){
        return TAG;
    }

    private static FavoriteAdapter getAdapter(FavoriteProductFragment fragment){
        return  fragment.adapter;
    }

    private static Handler getHandler(FavoriteProductFragment fragment){
        return  fragment.handler;
    }

    private static void loadPage(FavoriteProductFragment fragment,int key){
        fragment.loadPageAsync(key);
    }

    /**
     * Log tag for the listener's log calls, set in the static initializer below.
     */
    private final static String TAG;

    static{
        TAG="q";
    }


}
