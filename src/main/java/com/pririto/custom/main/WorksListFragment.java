/*
 * Shows a "My works" list that combines per-type work counts fetched from the server with counts
 * of local collage, lomo and unsynced article-draft files. Server results come through a Retrofit
 * call, and local counts come from a background HandlerThread. Both are posted as MSG_* messages
 * to uiHandler and applied in onMessage, which feeds the fragment's cached items into WorksAdapter
 * and refreshes it. The loading flag keeps two server requests from running at once. Tapping a row
 * opens it by command, web URL or product type, in that order of preference.
 */
package com.pririto.custom.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.article.ArticleDrafts;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import feature.FeatureGate;

/**
 * 我的作品数量列表，包括本地保存的拼图、拍立得和图文草稿
 */
public class WorksListFragment extends BaseFragment {
    /**
     * MSG_PINTU_COUNT carries the collage count in arg1 and the lomo count in arg2.
     * MSG_TUWEN_COUNT carries the draft count in arg1. MSG_LOAD_SUCCESS carries a List in obj, and
     * MSG_LOAD_FAILED carries an optional String description in obj.
     */
    private static final int MSG_LOAD_SUCCESS = 0x01;
    private static final int MSG_LOAD_FAILED = 0x03;
    private static final int MSG_PINTU_COUNT = 0x0B;
    private static final int MSG_TUWEN_COUNT = 0x0C;;

    /**
     * Builds displayList from the server items, then a possible synthetic "tuwen" row, then the
     * local pintu and pailide rows. Each row is bound as a title plus a count.
     */
    private static class WorksAdapter extends RecyclerView.Adapter {
        interface ItemClickListener {
            void onItemClick(ProductItemBean item);
        }
        private ItemClickListener itemClickListener;
        private List<ProductItemBean> sourceList;
        /**
         * This is the only list the adapter binds from. It changes only in rebuildList, so callers
         * must rebuild before notifyDataSetChanged for new source or items to show.
         */
        private final List<ProductItemBean> displayList=new ArrayList<>();
        private ProductItemBean pintuItem;
        private ProductItemBean pailideItem;
        /**
         * The local draft count. It is added to the count of whichever row has prodType "tuwen" at
         * bind time.
         */
        private int tuwenCount;

        WorksAdapter(){
        }

        private void fireItemClick(ProductItemBean item, View target) {
            if(itemClickListener!=null) {
                itemClickListener.onItemClick(item);
            }
        }

        /**
         * Order of rows: server items first, then a tuwen row if one is needed, then pintu, then
         * pailide. For example, source [video] with tuwenCount 3 and a pintu item gives [video,
         * synthetic tuwen, pintu].
         */
        private void rebuildList(){
            displayList.clear();
            if(sourceList!=null){
                displayList.addAll(sourceList);
            }

            // 有本地图文草稿但服务端列表没有图文时，补一项图文
            if(tuwenCount>0){
                ProductItemBean temp=null;
                for(ProductItemBean item:displayList){
                    if("tuwen".equals(item.prodType)){
                        temp=item;
                        break;
                    }
                }

                // The synthetic row has count 0, so it displays only the local draft count.
                if(temp==null){
                    temp=new ProductItemBean();
                    temp.prodType="tuwen";
                    temp.title=FeatureGate.isArticleStyle()?"文章":"音乐图文";
                    displayList.add(temp);
                }
            }

            if(pintuItem!=null){
                displayList.add(pintuItem);
            }

            if(pailideItem!=null){
                displayList.add(pailideItem);
            }

        }
        public ItemClickListener getItemClickListener() {
            return itemClickListener;
        }

        /**
         * Only stores the count and does not rebuild displayList. A null item resets the count to
         * 0.
         */
        public void setTuwenItem(ProductItemBean tuwenItem) {
            if(tuwenItem!=null){
                tuwenCount = tuwenItem.count;
            }
            else{
                tuwenCount = 0;
            }
        }

        /**
         * Either argument may be null, and a null item is simply left out. The list is rebuilt
         * right away.
         */
        public void setPintuItems(ProductItemBean pintuItem,
                                  ProductItemBean pailideItem) {
            this.pintuItem = pintuItem;
            this.pailideItem = pailideItem;

            this.rebuildList();
        }

        /**
         * Keeps a reference to the caller's list rather than a copy. Later changes to that list
         * appear only after the next rebuild.
         */
        public void setSource(List<ProductItemBean> sourceList){
            this.sourceList=sourceList;
            this.rebuildList();
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public int getItemCount() {
            return displayList ==null? 0: displayList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ProductItemBean item= displayList.get(position);
            if(item==null){
                return;
            }

            final CountViewHolder viewHolder =(CountViewHolder)holder;
            viewHolder.titleView.setText(FormatUtils.nullToEmpty(item.title));
            int itemCount=0;
            // Server count and local drafts are summed for tuwen rows. For example, a server count
            // of 2 with tuwenCount 3 displays "5个作品".
            if("tuwen".equals(item.prodType)){
                itemCount = item.count+tuwenCount;
            }
            else{
                itemCount = item.count;
            }
            viewHolder.countView.setText(String.valueOf(itemCount)+"个作品");
            // The listener is reassigned on every bind, so a recycled view always opens the item
            // it currently shows.
            viewHolder.itemView.setOnClickListener(v -> fireItemClick(item,v));

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_works_count, parent,false);

            return new CountViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        static class CountViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView countView;

            CountViewHolder(View itemView) {
                super(itemView);

                this.titleView =itemView.findViewById(R.id.txt_product_name);
                this.countView=itemView.findViewById(R.id.txt_product_count);

            }
        }

    }

    /**
     * Set in onCreateView and cleared in onDestroyView. Messages that arrive while it is false are
     * dropped without updating any state.
     */
    private boolean viewCreated;
    private Handler workerHandler;
    private HandlerThread workerThread;

    private PullLoadMoreRecyclerView listView;

    private final WorksAdapter adapter=new WorksAdapter();
    /**
     * Holds the latest server results. The adapter holds a reference to this same list as its
     * source.
     */
    private final ArrayList<ProductItemBean> items=new ArrayList<>();

    private final WeakHandler uiHandler=new WeakHandler(this);
    private CmdHelper.CmdCallback commandListener;
    private ProductItemBean pintuItem;
    private ProductItemBean pailideItem;
    private ProductItemBean tuwenItem;

    /**
     * Set when a request starts. It is cleared by the Retrofit callbacks, by the load messages, or
     * on any early return, so a pull-to-refresh during a request is ignored.
     */
    private boolean loading=false;
    private String accountKey = "";

    private class PullRefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener{

        @Override
        public void onRefresh() {
            pullRefresh();
        }

        /**
         * Push loading is disabled in onCreateView, so no paging happens here.
         */
        @Override
        public void onLoadMore() {
        }
    }

    @Override
    public void onMessage(android.os.Message msg) {

        if(msg==null){
            return;
        }

        // This also skips count messages. If they arrive without a view, pintuItem, pailideItem
        // and tuwenItem stay as they were.
        if(!viewCreated){
            return;
        }

        switch (msg.what) {
            case MSG_LOAD_SUCCESS: {
                loading=false;

                if(listView!=null) {
                    listView.setPullLoadMoreCompleted();
                }

                // The list is cleared even when obj is null, so a success message with no list
                // shows only the local rows.
                items.clear();

                final ArrayList<ProductItemBean> results = (ArrayList<ProductItemBean>)msg.obj;
                if(results!=null){
                    items.addAll(results);

                }

                // setSource and setPintuItems each rebuild. setTuwenItem then updates only the
                // count used when binding.
                adapter.setSource(items);
                adapter.setPintuItems(pintuItem,pailideItem);
                adapter.setTuwenItem(tuwenItem);
                adapter.notifyDataSetChanged();
            }
            break;

            case MSG_PINTU_COUNT: {

                int collageCount=msg.arg1;
                int lomoCount=msg.arg2;
                // A count of 0 or less removes the row, so the adapter omits it.
                if(collageCount>0){
                    this.pintuItem=new ProductItemBean();
                    pintuItem.count=collageCount;
                    pintuItem.prodType="pintu";
                    pintuItem.title="故事拼图";
                }
                else{
                    pintuItem=null;
                }

                if(lomoCount>0){
                    this.pailideItem=new ProductItemBean();
                    pailideItem.count=lomoCount;
                    pailideItem.prodType="pailide";
                    pailideItem.title=FeatureGate.isPolaroidStyle() ? "拍立得" : "照片配字";
                }
                else{
                    pailideItem=null;
                }

                adapter.setPintuItems(pintuItem,pailideItem);
                adapter.notifyDataSetChanged();
            }
            break;

            case MSG_TUWEN_COUNT:{
                int count=msg.arg1;
                if(count>0) {
                    this.tuwenItem = new ProductItemBean();
                    tuwenItem.count = count;
                    tuwenItem.prodType = "tuwen";
                    tuwenItem.title = FeatureGate.isArticleStyle() ? "文章" : "音乐图文";
                }
                else{
                    tuwenItem = null;
                }

                adapter.setTuwenItem(tuwenItem);
                // Needed because setTuwenItem alone does not add or drop the synthetic tuwen row.
                adapter.rebuildList();
                adapter.notifyDataSetChanged();
            }
            break;
            case MSG_LOAD_FAILED: {
                loading = false;
                String desc = (String)msg.obj;
                // The failure paths for the callback exception and the network error send no obj,
                // so they fall back to this generic message.
                if (desc == null) desc = "加载失败!";
                showToast(desc);

                if (listView != null) {
                    listView.setPullLoadMoreCompleted();
                }
            }

            break;
        }
    }

    private void loadWorks(){
        // The flag is cleared before requestWorks, even if the request is then skipped because one
        // is already loading.
        BApp.worksRefreshNeeded = false;
        requestWorks(this.accountKey, uiHandler);
    }
    private void requestWorks(final String accountKey, final Handler handler){
        if(loading){
            return;
        }

        loading=true;

        // With no user id, no request is made and a login prompt is shown as the failure text.
        if(TextUtils.isEmpty(accountKey)){
            android.os.Message.obtain(handler,MSG_LOAD_FAILED,"请登录!").sendToTarget();
            loading=false;
            return;
        }

        if(!BApp.isNetworkAvailable()){
            android.os.Message.obtain(handler,MSG_LOAD_FAILED,"无法连接到网络!").sendToTarget();
            loading=false;
            return;
        }

        if(listView!=null){
            listView.setRefreshing(true);
        }

        try {
            // A new Retrofit client and service are built on every request, using the shared
            // OkHttp client.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://lyapi.pririto.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi service=retrofit.create(AccountApi.class);

            Call<ResultList<ProductItemBean>> call = service.getUserWorkCount(DataHelper.createParams(accountKey));
            call.enqueue(new Callback<ResultList<ProductItemBean>>() {
                @Override
                public void onResponse(@NonNull Call<ResultList<ProductItemBean>> call, @NonNull Response<ResultList<ProductItemBean>> response) {
                    // Retrofit on Android delivers callbacks on the main thread, so this write
                    // does not race the UI-thread reads of loading.
                    WorksListFragment.this.setLoading(false);
                    try {
                        final ResultList<ProductItemBean> results = response.body();

                        // Success needs a non-null body, isSuccess(), and a non-null list. Any
                        // other case falls through to a failure message.
                        if (results != null && results.isSuccess()) {
                            List<ProductItemBean> list = results.list;
                            if (list != null) {
                                android.os.Message.obtain(handler, MSG_LOAD_SUCCESS, list).sendToTarget();
                                return;
                            }
                        }
                        // When the body is null the description is null, and the handler shows the
                        // default text.
                        String desc = results != null ? results.resultdesc : null;
                        android.os.Message.obtain(handler, MSG_LOAD_FAILED, desc).sendToTarget();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        android.os.Message.obtain(handler, MSG_LOAD_FAILED).sendToTarget();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultList<ProductItemBean>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    WorksListFragment.this.setLoading(false);
                    android.os.Message.obtain(handler, MSG_LOAD_FAILED).sendToTarget();
                }
            });
        }
        catch(Exception ex){
            // Covers errors thrown while building the client or enqueueing. No callback will run,
            // so loading is reset here.
            ex.printStackTrace();
            android.os.Message.obtain(handler,MSG_LOAD_FAILED).sendToTarget();
            loading=false;
        }
    }
    /**
     * Precedence is a non-empty command first, then a URL, then a product type. A command with no
     * attached CmdCallback host does nothing and does not fall back to the URL.
     */
    private void openItem(ProductItemBean item) {
        if(item==null){
            return;
        }

        final CmdHelper.CmdDetail detail=item.cmd;
        if(detail!=null && !TextUtils.isEmpty(detail.command)){
            if(commandListener!=null) {
                commandListener.onCommand(detail);
            }
        }
        else if (!TextUtils.isEmpty(item.url)) {
            WebViewActivity.openDetail(getActivity(), item.url);
        }
        else if(!TextUtils.isEmpty(item.prodType)){
            new CmdHelper.DefaultCmdListener(getActivity()).doOpenProdList(item.prodType,0L,false,0L,null);
        }
    }

    private void initTitleBar(View view) {
        View backButton = view.findViewById(R.id.btn_titlebar_back);

        TextView titleView = view.findViewById(R.id.tv_titlebar_title);

        backButton.setOnClickListener((v) -> onBackClicked(v));
        titleView.setText("我的作品");
    }
    private void onBackClicked(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    protected void setLoading(boolean loading) {
        this.loading=loading;
    }

    private void pullRefresh() {
        loadWorks();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.accountKey = Account.getCurrentUserId();

        // File and draft counting runs on this thread. Its results are posted back to uiHandler.
        workerThread=new HandlerThread("cacheThread");
        workerThread.start();
        workerHandler =new Handler(workerThread.getLooper());
        // Posted after accountKey is set, because loadCounts uses it to count that user's drafts.
        workerHandler.post(()->loadCounts());

        loadWorks();
    }

    private void loadCounts() {
        final int lomoCount = PhotoLoader.countLomoFiles();
        final int collageCount = PhotoLoader.countCollageFiles();

        // This is always sent, even when both counts are 0, so stale rows are cleared.
        android.os.Message.obtain(uiHandler, MSG_PINTU_COUNT, collageCount, lomoCount).sendToTarget();

        final Activity activity = getActivity();
        if(activity!=null) {
            // Draft counting needs the Activity's application for the DAO session. Without an
            // Activity no tuwen message is sent.
            final int count= ArticleDrafts.countUnsyncedDrafts(((BApp) activity.getApplication()).getDaoSession(),accountKey);
            android.os.Message.obtain(uiHandler, MSG_TUWEN_COUNT, count, 0).sendToTarget();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity receives item commands only if it implements CmdCallback.
        if(context instanceof CmdHelper.CmdCallback) {
            commandListener=(CmdHelper.CmdCallback)context;
        }
        else{
            commandListener=null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list, container, false);

        this.initTitleBar(view);

        listView = view.findViewById(R.id.data_list_layout);
        // Must be set before any message handling, because onMessage ignores messages while it is
        // false.
        viewCreated=true;

        //是否保持Item的大小不变
        listView.getRecyclerView().setHasFixedSize(true);
        listView.setPullRefreshEnable(true);
        listView.setPushRefreshEnable(false);
        listView.setLinearLayout();

        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.global_line_height);
        listView.addItemDecoration(new SpaceItemDecoration(dividerHeight,getResources().getColor(R.color.color_line_gray)));
        // Only onRefresh does work. It reloads the whole list through loadWorks.
        listView.setOnPullLoadMoreListener(new PullRefreshListener());
        BaseActivity.disableChangeAnimations(listView.getRecyclerView());

        listView.setAdapter(adapter);

        // This is wired after the adapter is attached. Clicks before this line would have no
        // listener.
        adapter.setItemClickListener(this::handleItemClick);

        return view;
    }

    private void handleItemClick(ProductItemBean item) {

        if(item==null){
            return;
        }

        openItem(item);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down, so later messages no longer touch listView or the
        // adapter.
        viewCreated=false;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        commandListener=null;

        if(workerThread!=null) {
            // quitSafely lets messages already due finish, such as a queued loadCounts. quit drops
            // every pending message.
            if(MoneyFormatter.canQuitSafely()) {
                workerThread.quitSafely();
            }
            else{
                workerThread.quit();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After an account switch, the list reloads for the current user id. The local counts are
        // not reloaded here.
        if(BApp.accountChanged) {
            this.accountKey = Account.getCurrentUserId();
            this.loadWorks();
        }
    }

    public static WorksListFragment newInstance(){
        return new WorksListFragment();
    }

}
