/*
 * Lets the user pick a template for one product type: a horizontal strip of categories sits above
 * a ViewPager, and each page is a grid of that category's templates. onCreate reads the product
 * type, sku id, jump name and show-works flag from the intent extras or saved state, builds the
 * views and calls loadTemplates. Photo-book products go through loadNetTemplates and other
 * products through the mould list request; both post MSG_SHOW_CATEGORIES to onMessage, which
 * stores the list, picks a selection, rebuilds the pager and may open a named template.
 * selectedCategory, the strip highlight and the pager page are kept in step by onCategoryClicked
 * and onPageSelected, while the shared loading flag stops a second request from starting while one
 * is still pending.
 */
package com.pririto.custom.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.book.TemplatesActivity;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.RatioDatumMode;
import com.pririto.custom.view.RatioImageView;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AlbumTemplatesActivity extends BaseActivity {
    /**
     * Holds the same array reference as TemplatesActivity.testSuffixes, so the two names point to
     * one array and neither is a copy.
     */
    public static final String[] TEMPLATE_TYPE_NAMES = TemplatesActivity.testSuffixes;
    /**
     * These three keys are written both by launch and by onSaveInstanceState and are read back by
     * readArguments, so the two sources can be handled in the same way; the product type uses the
     * literal "KEY_PRODUCT_TYPE" in all three places.
     */
    private static final String EXTRA_SHOW_WORKS_KEY = "EXTRA_SHOW_WORKS_AFTER_CREATE";
    private static final String EXTRA_SKU_ID_KEY = "EXTRA_BOOK_SKU_ID";
    private static final String EXTRA_JUMP_TO_TEMPLATE = "EXTRA_JUMP_TO_TEMPLATE";
    private static final String LOG_TAG="AlbumTemplatesActivity";
    /**
     * Message codes dispatched in onMessage; the network callbacks post them so that the view work
     * runs through the handler.
     */
    private static final int MSG_SHOW_CATEGORIES = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_LOADING = 11;
    private static final int MSG_HIDE_LOADING = 12;
    /**
     * Created once and attached to the strip in initViews; later loads only replace its items and
     * selection.
     */
    private final CategoryAdapter categoryAdapter=new CategoryAdapter();
    private RecyclerView categoryRecycler;
    private ViewPager templatePager;
    private View netErrorTip;
    private LinearLayoutManager categoryLayoutManager;
    private BroadcastReceiver exitReceiver = null;
    private WeakHandler handler = new WeakHandler(this);
    private ViewGroup adBannerContainer;//广告条容器
    private WelcomeActivity.AdProvider adBanner;
    /**
     * Set to true in loadTemplates just before a request starts and cleared in each callback;
     * loadTemplates and onRetryClicked check it so that overlapping requests are skipped.
     */
    private boolean loading = false;
    /**
     * Set by openMould when a template is opened and cleared in onResume, so the ad banner is
     * checked again once on the way back.
     */
    private boolean pendingReturn;//返回检查广告状态

    private String productType;//模板类型，传入
    private long skuId;
    private String jumpTemplateName;//跳转模板名称,传入
    private boolean showWorksAfterCreate;//创建作品后显示作品

    /**
     * Kept so that a favorite change can rebuild the display from this list without a new request.
     */
    private List<AlbumCategory> mouldCategories;//原始模板列表（相册）
    private List<NetAlbumCategory> netCategories;//原始模板列表（网络模板）
    private List<TemplateCategory> categories;//当前模板列表（相册）
    /**
     * Matched by id rather than by reference, so it survives the category objects being rebuilt.
     */
    private TemplateCategory selectedCategory;//当前模板分类（相册）

    /**
     * 模板点击监听(线上和线下)
     */
    private final MouldAdapter.MouldClickListener mouldClickListener=new MouldAdapter.MouldClickListener(){
        @Override
        public void onMouldItemClick(final MouldItem item) {
            openMould(item);
        }

        @Override
        public void onNetModelClick(TemplateNetModel model) {
            openNetModel(model);
        }
    };

    /**
     * Creates one page per category, and each page gets its own grid. Photo-book products fill the
     * grid with a TemplateAdapter over the category's net models; other products use a
     * MouldAdapter over its mould items.
     */
    public static class TemplatePagerAdapter extends PagerAdapter {
        private List<TemplateCategory> categories;
        private MouldAdapter.MouldClickListener listener;
        private int columns;
        private int spacing;
        private boolean ratioMode;
        private String productType;

        TemplatePagerAdapter(List<TemplateCategory> categories, int columns, int spacing, MouldAdapter.MouldClickListener listener, boolean ratioMode, String productType) {
            this.categories = categories;
            this.listener = listener;
            this.columns=columns;
            this.spacing=spacing;
            this.ratioMode=ratioMode;
            this.productType=productType;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_recyclerview, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            // Grid spacing and column count come from resources read in onMessage; for example, 2
            // columns with a 10dp spacing give every cell the same gaps, including the outer edge.
            recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), columns));
            recyclerView.addItemDecoration(new GridSpacingDecoration(columns, spacing, true));
            recyclerView.setHasFixedSize(true);
            if (FeatureConfig.isPhotoBook(productType)){//网络模板
                final TemplateAdapter adapter=new TemplateAdapter(productType);
                adapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener2() {
                    @Override
                    public void onItemClick(TemplateAdapter.TemplateViewHolder holder, TemplateNetModel model) {
                        forwardNetModel(holder, model);
                    }
                });
                // position is within 0..getCount()-1, so categories is non-null here.
                adapter.setTemplates(categories.get(position).getNetModels());
                recyclerView.setAdapter(adapter);
            }else{
                MouldAdapter adapter=new MouldAdapter(ratioMode, productType);
                adapter.setListener(listener);
                adapter.setMouldItems(categories.get(position).getMouldItems());
                recyclerView.setAdapter(adapter);
            }

            // The returned object is the same view that was added, which is what isViewFromObject
            // compares and what destroyItem removes.
            container.addView(recyclerView);
            return recyclerView;
        }

        /**
         * Sends net template taps through the same listener as mould taps, so only the activity
         * decides what to open.
         */
        private void forwardNetModel(TemplateAdapter.TemplateViewHolder holder, TemplateNetModel model) {
            if (listener!=null){
                listener.onNetModelClick(model);
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager, which happens when MSG_SHOW_CATEGORIES carries
            // null.
            return categories==null?0:categories.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * onMessage reads the categories through this interface. getId drives selection matching, and
     * getKey marks special entries such as "all" (searched by jumpToTemplate) and "_my_favorite"
     * (removed before favorites are re-bound).
     */
    public interface TemplateCategory{
        long getId();
        String getTitle();
        String getKey();//分类标识
        List<MouldItem> getMouldItems();
        List<TemplateNetModel> getNetModels();
    }

    /**
     * Grid adapter for non-photo-book categories: it binds the cover, title, edit marker, use
     * count, price label, VIP and new badges, and hands clicks to MouldClickListener.
     */
    private static class MouldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MouldItem> mouldItems;
        private boolean ratioImage;//是否自定义高度
        private boolean useAltCover;//是否使用另一张封面图
        private ImageOptions coverOptions;
        private MouldClickListener listener;

        interface MouldClickListener {
            void onMouldItemClick(MouldItem item);
            void onNetModelClick(TemplateNetModel model);
        }

        /**
         * The constructor flag becomes useAltCover, while ratioImage depends only on the product
         * type. onMessage passes isSceneType() as the flag, so scene products show the square
         * thumbnail.
         */
        MouldAdapter(boolean imageRatio, String productType) {
            this.ratioImage = FeatureConfig.isQwVideo(productType);
            this.useAltCover = imageRatio;
            // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
            // used by the cover bitmaps; the loading drawable is used for the placeholder,
            // fallback and error states.
            coverOptions = new ImageOptions.Builder()
                    .setPlaceholderResId(R.drawable.ic_loading).setFallbackResId(R.drawable.ic_loading)
                    .setErrorResId(R.drawable.ic_loading)
                    .setUseMemoryCache(true).setUseDiskCache(true)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        void setMouldItems(List<MouldItem> items) {
            this.mouldItems = items;
        }

        public void setListener(MouldClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return mouldItems == null ? 0 : mouldItems.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_template, parent, false);
            MouldViewHolder viewHolder = new MouldViewHolder(view);
            // Only qw-video products get the 540:960 portrait ratio keyed on width; other covers
            // keep the layout's own size.
            if (ratioImage){
                viewHolder.imageView.setRatio(RatioDatumMode.DATUM_WIDTH, 540, 960);//宽540，高960
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MouldViewHolder mHolder = (MouldViewHolder) holder;
            final MouldItem mouldItem = mouldItems.get(position);
            // useAltCover chooses between the square thumbnail and the normal one.
            String imageUrl=useAltCover?mouldItem.getThumbSquarePic():mouldItem.getThumbPic();
            ImageLoader.getInstance().displayWithOptions(imageUrl, mHolder.imageView, coverOptions);

            mHolder.titleText.setText(mouldItem.getTname());
            //可编辑图数量
            if (mouldItem.getAllowEditText()>0){
                mHolder.typeText.setVisibility(View.VISIBLE);
            }else{
                mHolder.typeText.setVisibility(View.GONE);
            }
            //已使用数量
            mHolder.numberText.setText(formatCount(mouldItem.getUsedCount()));
            //点击事件
            mHolder.itemView.setOnClickListener(view->{
                onItemClicked(mouldItem, view);
            });
            //显示VIP标志
            if (mouldItem.getVipRank() > 0) {
                //Vip
                mHolder.priceText.setText("会员");
                mHolder.vipTip.setVisibility(View.VISIBLE);//VIP标记
            } else {
                //免费
                mHolder.priceText.setText("免费");
                mHolder.vipTip.setVisibility(View.INVISIBLE);//VIP标记
            }
            //新建标志
            mHolder.newTip.setVisibility(mouldItem.isNew()?View.VISIBLE:View.GONE);
        }

        ///////////////////////////////////////////////////////////////////////////
        // 网格附加信息
        ///////////////////////////////////////////////////////////////////////////
        private String formatCount(long count) {
            if (count < 10000) {
                return String.valueOf(count) + "次制作";
            } else
                return String.valueOf(count / 10000) + "." + String.valueOf((count % 10000) / 1000) + "W次制作";
        }

        private void onItemClicked(MouldItem mouldItem, View v) {
            if (listener!=null){
                listener.onMouldItemClick(mouldItem);
            }
        }

        static class MouldViewHolder extends RecyclerView.ViewHolder {
            RatioImageView imageView;//图片
            TextView titleText;//标题
            TextView typeText;//可编辑图片数量
            TextView numberText;//使用人数
            TextView priceText;//价格
            View vipTip;//VIP标记
            View newTip;//New标记

            MouldViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.ItemImage);
                titleText = itemView.findViewById(R.id.ItemText);
                typeText = itemView.findViewById(R.id.ItemType);
                numberText = itemView.findViewById(R.id.ItemNumber);
                priceText = itemView.findViewById(R.id.ItemPrice);
                vipTip = itemView.findViewById(R.id.image_vip_tip);
                newTip = itemView.findViewById(R.id.image_new_tip);
            }
        }
    }

    /**
     * Adapter for the category strip. Highlighting compares ids with selectedCategory, so the
     * owner must call setSelectedCategory and then notifyDataSetChanged for the change to show.
     */
    public static class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TemplateCategory> items;
        private CategoryClickListener listener;
        private TemplateCategory selectedCategory;//当前选中分类

        CategoryAdapter() {
        }

        public TemplateCategory getSelectedCategory() {
            return selectedCategory;
        }

        public void setSelectedCategory(TemplateCategory selectedCategory) {
            this.selectedCategory = selectedCategory;
        }

        public void setItems(List<TemplateCategory> items) {
            this.items = items;
        }

        public void setListener(CategoryClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items==null?0:items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_template_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Guards against a bind that arrives after setItems has swapped in a shorter or null
            // list.
            if (items!=null && position<items.size()){
                final TemplateCategory category = items.get(position);
                final CategoryViewHolder vHolder = (CategoryViewHolder) holder;
                vHolder.titleView.setText(category.getTitle()==null?"":category.getTitle());
                // Compares by id so that a rebuilt list, such as one posted after a favorite
                // change, still highlights the same category.
                if (selectedCategory!=null && selectedCategory.getId()==category.getId()){
                    vHolder.itemView.setSelected(true);
                }else{
                    vHolder.itemView.setSelected(false);
                }
                vHolder.itemView.setOnClickListener(view -> onItemClicked(vHolder, category, view));
            }
        }

        private void onItemClicked(CategoryViewHolder vHolder, TemplateCategory category, View view) {
            if (listener!=null){
                listener.onCategoryClick(vHolder, category);
            }
        }

        public interface CategoryClickListener{
            void onCategoryClick(CategoryViewHolder holder, TemplateCategory category);
        }

        static class CategoryViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView=itemView.findViewById(R.id.item_title);
            }
        }
    }

    /**
     * Must run after initViews, because netErrorTip is only found there.
     */
    private void bindListeners() {
        categoryAdapter.setListener(this::onCategoryClicked);
        netErrorTip.setOnClickListener(this::onRetryClicked);//重新加载模板数据
    }

    /**
     * Requests the photo-book template catalog for productType and skuId. On success it starts a
     * background conversion of the flat template list, builds netCategories, binds favorites and
     * posts MSG_SHOW_CATEGORIES; failures post MSG_LOAD_FAILED.
     */
    private void loadNetTemplates() {
        // The only caller reaches this point for photo-book products alone, so this branch reports
        // a type mismatch.
        if (!needsNetCategories()){
            showShortToast("数据错误!");
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
            return;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getActiveClient())
                .build();
        TemplateApiService apiService = retrofit.create(TemplateApiService.class);
        // The callbacks send their messages through this presenter.
        final ActivityPresenter presenter = new ActivityPresenter(this);

        //请求参数
        Map<String,Object> params=DataHelper.createAccountParams();
        // The account parameters are extended with group 1, the product type and the sku id.
        params.put("group", 1);
        params.put("prodtype", productType);
        params.put("skuid", skuId);

        Call<ResultData<TemplateListResponse>> task=apiService.getTemplateListV2(params);
        task.enqueue(new Callback<ResultData<TemplateListResponse>>() {
            // On Android, Retrofit delivers enqueue callbacks on the main thread, so loading and
            // the category fields are written there.
            @Override
            public void onFailure(@NonNull Call<ResultData<TemplateListResponse>> call, @NonNull Throwable t) {
                t.printStackTrace();
                loading = false;
                presenter.sendEmptyMessage(MSG_HIDE_LOADING);
                presenter.sendEmptyMessage(MSG_LOAD_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<TemplateListResponse>> call, @NonNull Response<ResultData<TemplateListResponse>> response) {
                loading = false;
                presenter.sendEmptyMessage(MSG_HIDE_LOADING);
                try {
                    ResultData<TemplateListResponse> result = response.body();
                    // Success needs a body, a success flag and non-null data; anything else falls
                    // through to the failure message.
                    if (result != null && result.isSuccess() && result.data != null) {
                        List<TemplateNetModel> list = result.data.getTemplates();
                        // The list is copied before it is handed to the background thread, so that
                        // thread works on its own list.
                        if (list != null && !list.isEmpty()) {
                            //后台线程处理模板数据
                            saveListAsync(new ArrayList<>(list));
                            //模板数据回调
                            onListLoaded(list);
                        }

                        //绑定模型数据显示
                        netCategories=NetAlbumCategory.fromNetCatalog(result.data);
                        //绑定收藏模板
                        TemplateFavoriteManager.getInstance().fillFavoriteTemplates(netCategories,skuId);
                        presenter.sendMessage(presenter.obtainMessage(MSG_SHOW_CATEGORIES, netCategories));
                        return;
                    }
                    //出错了
                    String resultDesc = null;
                    if (result!=null){
                        resultDesc=result.getResultdesc();
                    }
                    presenter.sendMessage(presenter.obtainMessage(MSG_LOAD_FAILED, resultDesc));
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }

            private void onListLoaded(List<TemplateNetModel> list) {
            }

            // Null or empty lists start no thread; otherwise conversion runs on a new thread so
            // the callback returns at once.
            private void saveListAsync(List<TemplateNetModel> list) {
                if (list==null || list.isEmpty()){
                    return;
                }
                //新建线程处理模板
                new Thread(() -> saveList(list)).start();
            }

            // Conversion errors are logged and dropped, so they cannot affect the list already
            // being displayed.
            private void saveList(List list) {
                try {
                    TemplatesActivity.toTemplateModels(list);
                } catch (Exception e) {
                    AppLog.printError(e);
                }
            }
        });
    }

    /**
     * Entry point for loading and for retrying. The empty-type and no-network checks come before
     * loading is set, so these early exits never leave the flag stuck; a call while a request is
     * pending does nothing.
     */
    private void loadTemplates() {
        //加载模板数据
        if (TextUtils.isEmpty(productType)){
            showShortToast("数据错误!");
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
            return;
        }
        //检测网络
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        //网络模板单独加载
        if (needsNetCategories()){
            loadNetTemplates();
            return;
        }
        handler.sendEmptyMessage(MSG_LOADING);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getActiveClient())
                .build();
        TemplateApiService apiService = retrofit.create(TemplateApiService.class);
        final WeakHandler weakHandler = new WeakHandler(this);

        //请求参数
        Map<String,Object> params=DataHelper.createAccountParams();
        params.put("group", 1);
        params.put("prodtype", productType);
        // Scene (tuwen) products also send scene=1.
        if (isSceneType()){
            params.put("scene", 1);
        }

        // Same success and failure handling as the photo-book path, except that the result becomes
        // mouldCategories and favorites are bound by product type rather than by sku id.
        Call<ResultData<MouldList>> task=apiService.getTemplateList3(params);
        task.enqueue(new Callback<ResultData<MouldList>>() {
            @Override
            public void onFailure(@NonNull Call<ResultData<MouldList>> call, @NonNull Throwable t) {
                t.printStackTrace();
                loading = false;
                weakHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                weakHandler.sendEmptyMessage(MSG_LOAD_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<MouldList>> call, @NonNull Response<ResultData<MouldList>> response) {
                loading = false;
                weakHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                try {
                    ResultData<MouldList> result = response.body();
                    if (result != null && result.isSuccess() && result.data != null) {
                        //绑定模型数据显示
                        mouldCategories=AlbumCategory.fromMouldCatalog(result.data);
                        //绑定收藏模板
                        TemplateFavoriteManager.getInstance().fillFavoriteCategory(mouldCategories, productType);
                        // Message.obtain sets weakHandler as the target, so sendToTarget delivers
                        // it to that handler.
                        Message message=Message.obtain(weakHandler, MSG_SHOW_CATEGORIES, mouldCategories);
                        message.sendToTarget();
                        return;
                    }

                    //其他错误
                    String resultDesc = null;
                    if (result!=null){
                        resultDesc=result.getResultdesc();
                    }
                    weakHandler.sendMessage(weakHandler.obtainMessage(MSG_LOAD_FAILED, resultDesc));
                } catch (Exception e) {
                    e.printStackTrace();
                    weakHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        });
    }

    /**
     * Fills in a missing product id for scene and special types, marks the return for the banner
     * check, then launches the editor that matches the type. The checks go scene, text album,
     * special, then the default album path, so the first match wins.
     */
    private void openMould(MouldItem item) {
        if (item == null) {
            showShortToast("数据错误!");
            return;
        }

        if (isSceneType()) {
            //未设置产品ID时使用默认值，默认值也无效时刷新主数据
            if (item.getProductId() <= 0) {
                item.setProductId(FeatureConfig.totalBytes);
                if (FeatureConfig.totalBytes <= 0) {
                    MainDataManager.fetchMainData(null);
                    return;
                }
            }
            // Every branch that goes on to launch sets pendingReturn, so onResume re-checks the
            // banner afterwards.
            pendingReturn = true;
        }else if (isTextAlbumType()) {
            pendingReturn = true;
        } else if (isSpecialType()){
            //未设置产品ID时使用默认值，默认值也无效时刷新主数据
            if (item.getProductId() <= 0) {
                item.setProductId(FeatureConfig.freeBytes);
                if (FeatureConfig.freeBytes <= 0) {
                    MainDataManager.fetchMainData(null);
                    return;
                }
            }
            pendingReturn = true;
        }else{
            pendingReturn = true;
        }
        if (isSceneType()) {
            // Scene and text album templates open the same mould page and differ only in the
            // "tuwen" or "textalbum" mode string.
            WebViewMouldActivity.launchTemplateMould(this, "tuwen", item.getPlayUrl(), item.getTemplateNo(), item.getVipRank());
        }else if (isTextAlbumType()){
            WebViewMouldActivity.launchTemplateMould(this, "textalbum", item.getPlayUrl(), item.getTemplateNo(), item.getVipRank());
        } else if (isSpecialType()){
            // Special types also pass the pay mode and the show-works flag.
            WebViewMouldActivity.launchQwVideoWithVip(this, item.getPlayUrl(), item.getTemplateNo(), item.getVipRank(), item.getPayMode(), showWorksAfterCreate);
        }else{
            WebViewMouldActivity.launchAlbumMould(this, item, productType, item.getProductId(), showWorksAfterCreate);
        }
    }

    //打开网络模板
    private void openNetModel(TemplateNetModel item) {
        // Templates with an empty number are ignored.
        if (item != null && !TextUtils.isEmpty(item.getTemplateNo())) {
            // Photo-book templates open with the sku id, the show-works flag and
            // FeatureConfig.lastPauseTime.
            WebViewMouldActivity.launchPhotoBook(this, item.getTemplateUrl(), item.getTemplateNo(), FeatureConfig.lastPauseTime, null, skuId, showWorksAfterCreate);
        }

    }

    /**
     * Reads either the intent extras or the saved state, since both use the same keys. A null
     * bundle leaves productType null, and onCreate then finishes. launchWithType writes no sku or
     * jump name, so those come back as 0 and null.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState==null)return;
        productType=savedInstanceState.getString("KEY_PRODUCT_TYPE");
        showWorksAfterCreate=savedInstanceState.getBoolean(EXTRA_SHOW_WORKS_KEY);
        skuId=savedInstanceState.getLong(EXTRA_SKU_ID_KEY);
        jumpTemplateName=savedInstanceState.getString(EXTRA_JUMP_TO_TEMPLATE);
    }

    private void initTitleBar() {
        View titleBackBtn = findViewById(R.id.btn_titlebar_back);
        TextView titleBarTextView = findViewById(R.id.tv_titlebar_title);
        TextView titleNextBtn = findViewById(R.id.btn_titlebar_next);
        //标题栏按钮事件
        titleBackBtn.setOnClickListener(this::onBackClicked);
        //标题栏内容
        titleBarTextView.setText("选择模板");
        // The next button is cleared, so only back and the title are shown.
        titleNextBtn.setText("");
    }

    /**
     * Sets up the category strip, the pager and its page listener, the error tip and the banner
     * height. It must run after setContentView.
     */
    private void initViews() {
        categoryRecycler=findViewById(R.id.templates_category_layout);
        categoryRecycler.setHasFixedSize(true);
        categoryLayoutManager=new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setAdapter(categoryAdapter);

        templatePager=findViewById(R.id.data_list_layout);
        templatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item instead of the callback argument, and the bounds
                // check skips a page with no matching category.
                int index=templatePager.getCurrentItem();
                //保护检查
                if (categories==null || categories.size()<=index || index<0){
                    return;
                }
                TemplateCategory category=categories.get(index);

                selectedCategory=category;
                categoryAdapter.setSelectedCategory(selectedCategory);

                //选中的分类切换到中间
                categoryLayoutManager.scrollToPositionWithOffset(index, categoryLayoutManager.getWidth() / 2);
                // A full refresh is needed because every visible tab recomputes its selected state
                // from the id.
                categoryAdapter.notifyDataSetChanged();//画出选中状态
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        netErrorTip=findViewById(R.id.txt_net_error_tip);
        netErrorTip.setVisibility(View.GONE);
        adBannerContainer=findViewById(R.id.adBannerContainer);
        //广告条容器默认不显示
        if (WelcomeActivity.adAllowed){
            //高度比6.4
            ViewGroup.LayoutParams p= adBannerContainer.getLayoutParams();
            if (p!=null){
                int w=MoneyFormatter.getScreenWidth(this);
                // The banner height is the screen width divided by 6.4; for example, 1080 px gives
                // 168.75, which rounds to 169 px.
                int h=Math.round(w/6.4f);
                p.height=h;
                adBannerContainer.setLayoutParams(p);
            }
        }else {
            // The container stays hidden unless adAllowed is set.
            adBannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 是否音乐相册类型
     */
    private boolean isBookType() {
        return FeatureConfig.isMusicAlbum(productType);
    }

    /**
     * 是否图文类型
     */
    private boolean isSceneType() {
        return FeatureConfig.isTuwen(productType);
    }

    /**
     * 是否需要网络分类
     */
    private boolean needsNetCategories(){
        return FeatureConfig.isPhotoBook(productType);
    }

    /**
     * 是否特殊类型
     */
    private boolean isSpecialType() {
        return FeatureConfig.isQwVideo(productType);
    }

    /**
     * 是否文本相册类型
     */
    private boolean isTextAlbumType() {
        return FeatureConfig.isTextAlbum(productType);
    }

    /**
     * 显示广告条
     */
    private void showAdBanner() {
        if (adBannerContainer == null) {
            return;
        }

        adBanner = AdManager.createAdProvider();
        if (adBanner == null) {
            adBannerContainer.setVisibility(View.GONE);
            return;
        }
        adBannerContainer.setVisibility(View.VISIBLE);
        adBanner.showSplashAd(this, adBannerContainer, new WelcomeActivity.SplashAdListener(this, adBannerContainer, adBanner));
    }

    /**
     * 按模板名称打开模板（先精确匹配，再按前缀匹配）
     */
    private void jumpToTemplate(String name) {
        if (TextUtils.isEmpty(name)) return;

        if (categories == null || categories.isEmpty()) {
            return;
        }

        List<TemplateNetModel> allCategories = null;

        //取出全部的模板
        for (TemplateCategory category : categories) {
            if ("all".equals(category.getKey())) {
                allCategories = category.getNetModels();
            }
        }

        if (allCategories == null || allCategories.isEmpty()) {
            return;
        }

        //优先原名跳转
        for (TemplateNetModel model : allCategories) {
            if (name.equals(model.getTemplateName())) {
                jumpTemplateName = null;
                openNetModel(model);
                return;
            }
        }

        //不是原名，就按前缀查找
        int prefixLength = name.indexOf("_");
        if (prefixLength < 0) return;

        final String prefix = name.substring(0, prefixLength);
        for (TemplateNetModel model : allCategories) {
            String tname = model.getTemplateName();
            if (tname == null) continue;

            int index = tname.indexOf("_");
            if (index > 0) tname = tname.substring(0, index);
            if (prefix.equals(tname)) {
                jumpTemplateName = null;
                openNetModel(model);
                break;
            }
        }
    }

    /**
     * 打开模板列表界面
     */
    public static void launch(Context context, String productType, long skuId, String jumpTemplateName, boolean showWorksAfterCreate) {
        if (context == null) return;
        Intent intent = new Intent(context, AlbumTemplatesActivity.class);
        Bundle bundle = new Bundle(4);
        bundle.putString("KEY_PRODUCT_TYPE", productType);
        bundle.putLong(EXTRA_SKU_ID_KEY, skuId);
        bundle.putString(EXTRA_JUMP_TO_TEMPLATE, jumpTemplateName);
        bundle.putBoolean(EXTRA_SHOW_WORKS_KEY, showWorksAfterCreate);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Same as launch without a sku id or jump name, so the activity sees a sku id of 0 and no
     * jump.
     */
    public static void launchWithType(Context context, String productType, boolean showWorksAfterCreate) {
        if (context == null) return;
        Intent intent = new Intent(context, AlbumTemplatesActivity.class);
        Bundle bundle = new Bundle(2);
        bundle.putString("KEY_PRODUCT_TYPE", productType);
        bundle.putBoolean(EXTRA_SHOW_WORKS_KEY, showWorksAfterCreate);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) return;
        switch (msg.what) {
            case MSG_SHOW_CATEGORIES:
                //显示模板分类
                @SuppressWarnings("unchecked")
                List<TemplateCategory> models = (List<TemplateCategory>) msg.obj;
                int currentIndex = 0;
                if (models!=null){
                    categories=models;
                    categoryAdapter.setItems(categories);

                    TemplateCategory selected=null;
                    // A previous selection is kept by id, and the pager index follows it. If that
                    // category is gone, the first one is chosen and the index stays 0, so the
                    // strip and the pager still agree.
                    if (selectedCategory!=null){
                        for (int i=0;i<models.size();i++){
                            TemplateCategory c=models.get(i);
                            if (selectedCategory.getId()==c.getId()){
                                selected=c;
                                currentIndex=i;
                                if (categoryRecycler!=null){
                                    categoryRecycler.scrollToPosition(i);
                                }
                                break;
                            }
                        }
                        //原分类已不存在时选中第一个
                        if (selected==null && !models.isEmpty()){
                            selected=models.get(0);
                        }
                    } else if (models.size()>1){
                        //默认选中第二个，特殊类型选中第一个
                        currentIndex=isSpecialType()?0:1;
                        selected=models.get(currentIndex);
                    }else if (!models.isEmpty()){
                        //默认选中第一个
                        selected=models.get(0);
                    }
                    if (selected!=null){
                        selectedCategory=selected;
                        categoryAdapter.setSelectedCategory(selectedCategory);
                    }
                    categoryAdapter.notifyDataSetChanged();
                }

                int columns = getResources().getInteger(R.integer.template_column);
                int spacing = getResources().getDimensionPixelSize(R.dimen.space_10);
                //设置数据列表管理器
                TemplatePagerAdapter pagerAdapter=new TemplatePagerAdapter(models, columns, spacing, mouldClickListener, isSceneType(), productType);
                if (templatePager!=null){
                    templatePager.setAdapter(pagerAdapter);
                    templatePager.setCurrentItem(currentIndex);
                }
                //刷新内容
                netErrorTip.setVisibility(View.GONE);
                //处理跳转模板
                if (!TextUtils.isEmpty(jumpTemplateName)) {
                    jumpToTemplate(jumpTemplateName);
                }
                break;
            // The error tip appears only when no list has been shown yet; after that, a failed
            // refresh leaves the current list visible and only shows the toast.
            case MSG_LOAD_FAILED:
                showShortToast("模板列表刷新失败");
                if (netErrorTip!=null){
                    if (categories!=null){
                        netErrorTip.setVisibility(View.GONE);
                    }else{
                        netErrorTip.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case MSG_LOADING:
                showTransparentCover();
                break;
            case MSG_HIDE_LOADING:
                removeCoverOnUi();
                break;
        }
    }

    @Override
    protected void onEventReceived(@NonNull final MessageEvent event) {
        if (event.getAction() == null || event.getAction().isEmpty()) {
            return;
        }

        switch (event.getAction()) {
            case "QwVideoCreated":
            case "MvAlbumCreated":
            case "BookWorksCreate":
            case "ArticleWorksCreate":
            case "AlbumWorksCreate":
            case "TextAlbumCreated":
                finish();
                break;
            case "FavoriteTemplateUpdated"://收藏夹内容发生变更
                if ("musicalbum".equals(event.getData())
                        || "textalbum".equals(event.getData())
                        || "mvalbum".equals(event.getData())
                ) {
                    // Works on a copy: it drops the first "_my_favorite" entry, binds favorites
                    // again and reposts the list, so the selection is kept through onMessage's id
                    // match.
                    if (mouldCategories != null && !mouldCategories.isEmpty()) {
                        List<AlbumCategory> inputCategories = new ArrayList<>(mouldCategories);
                        //移除收藏分类
                        for (int i = 0; i < inputCategories.size(); i++) {
                            if ("_my_favorite".equals(inputCategories.get(i).getKey())) {
                                inputCategories.remove(i);
                                break;
                            }
                        }
                        //重新绑定收藏
                        TemplateFavoriteManager.getInstance().fillFavoriteCategory(inputCategories, productType);
                        //发送显示
                        Message message = handler.obtainMessage(MSG_SHOW_CATEGORIES, inputCategories);
                        handler.sendMessage(message);
                    }
                }else if ("photobook".equals(event.getData())) {
                    // Same rebuild for photo books, except that favorites are bound by sku id.
                    if (netCategories != null && !netCategories.isEmpty()) {
                        List<NetAlbumCategory> inputCategories = new ArrayList<>(netCategories);
                        //移除收藏分类
                        for (int i = 0; i < inputCategories.size(); i++) {
                            if ("_my_favorite".equals(inputCategories.get(i).getKey())) {
                                inputCategories.remove(i);
                                break;
                            }
                        }
                        //重新绑定收藏
                        TemplateFavoriteManager.getInstance().fillFavoriteTemplates(inputCategories, skuId);
                        //发送显示
                        Message message = handler.obtainMessage(MSG_SHOW_CATEGORIES, inputCategories);
                        handler.sendMessage(message);

                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh starts read the intent extras and recreated ones read the saved state.
        readArguments(savedInstanceState==null?getIntent().getExtras():savedInstanceState);

        //没有产品类型
        if (TextUtils.isEmpty(productType)){
            finish();
            return;
        }
        setContentView(R.layout.activity_album_mould);

        //初始化标题条
        initTitleBar();
        //初始化界面
        initViews();
        //关联事件
        bindListeners();
        //广播接收器
        exitReceiver = BroadcastHelper.registerFinishReceiver(this, BroadcastHelper.LocalAction.EXIT_PAGE);
        //加载模板
        loadTemplates();
        //刷新收藏模板
        if (!isSceneType() && !isSpecialType()) {
            TemplateFavoriteManager.getInstance().refreshTemplateFavorites(productType, skuId, true);
        }
        //展示广告条
        if (WelcomeActivity.adAllowed){
            // Posted so the banner is created after onCreate returns.
            handler.post(this::showAdBanner);
        }
    }

    @Override
    protected void onDestroy() {
        if (adBanner != null) {
            adBanner.close();
            adBanner = null;
        }
        if (adBannerContainer != null) {
            adBannerContainer.removeAllViews();
        }
        // 关闭本地广播接收器
        BroadcastHelper.unregisterReceiver(this, exitReceiver);
        super.onDestroy();
    }

    /**
     * 重试
     */
    private void onRetryClicked(View view) {
        //检测网络
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        if (!loading) {
            netErrorTip.setVisibility(View.GONE);
            loadTemplates();
        }
    }

    /**
     * 分类点击
     */
    private void onCategoryClicked(CategoryAdapter.CategoryViewHolder vHolder, TemplateCategory category) {
        // A null category or one whose id is already selected is ignored. Otherwise the strip is
        // redrawn and the pager moves to the matching index, which fires onPageSelected to center
        // the tab.
        if (category == null) return;
        //选择了重复项
        if (selectedCategory!=null && selectedCategory.getId()==category.getId()) {
            return;
        }
        selectedCategory = category;
        categoryAdapter.setSelectedCategory(selectedCategory);
        categoryAdapter.notifyDataSetChanged();

        if (categories!=null){
            for (int i=0;i<categories.size();i++){
                TemplateCategory c=categories.get(i);
                if (selectedCategory.getId()==c.getId()){
                    templatePager.setCurrentItem(i);//切换到滑动位置
                    break;
                }
            }
        }
    }

    /**
     * 返回
     */
    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-ups that isRapidRepeat flags are consumed here and not passed on.
        if (isRapidRepeat()) return true;

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pendingReturn is consumed only when ads are allowed, and a banner is created only if
        // none exists yet.
        if (pendingReturn && WelcomeActivity.adAllowed){
            pendingReturn = false;
            if (adBanner == null) {
                showAdBanner();
            }
        }
    }

    /**
     * 保存页面参数
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the keys that readArguments reads. jumpTemplateName is stored as it is now, so a
        // jump that has already completed is not repeated after recreation.
        outState.putString("KEY_PRODUCT_TYPE", productType);
        outState.putBoolean(EXTRA_SHOW_WORKS_KEY, showWorksAfterCreate);
        outState.putLong(EXTRA_SKU_ID_KEY, skuId);
        outState.putString(EXTRA_JUMP_TO_TEMPLATE, jumpTemplateName);
        super.onSaveInstanceState(outState);
    }
}
