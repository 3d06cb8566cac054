/*
 * Binds the home page header held by a TopicAdapter.HeaderViewHolder from a MainPageModel and
 * routes its taps to a MainPageListener. bindHome sets up the top banner, the more link, the
 * promotions banner, and either the configured product grid or fixed buttons, as FeatureGate
 * decides. An entry with a non-empty command goes to onCommandClick; a banner entry without one
 * goes to onUrlClick, and a product view without one goes to onTypeClick with the type from its
 * view tag. Each banner's height is derived from coverWidth and its first entry's declared size.
 */
package com.pririto.custom.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.pririto.custom.adapter.TopicAdapter;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

import feature.FeatureGate;

public class MainPageBinder {

    /**
     * Callbacks for every tap in the header; with a null listener all taps are ignored.
     */
    public interface MainPageListener{
        void onUrlClick(String url,String title);
        void onTypeClick(String type);
        void onCommandClick(CmdHelper.CmdDetail detail);
        void onMoreClick();
    }

    private MainPageListener listener;
    /**
     * productOptions is used for product icons; bannerOptions is passed to the holders of both
     * banners.
     */
    private ImageOptions productOptions;
    private ImageOptions bannerOptions;

    public MainPageBinder(MainPageListener listener,ImageOptions productOptions,ImageOptions bannerOptions){
        this.listener = listener;
        this.productOptions = productOptions;
        this.bannerOptions = bannerOptions;
    }

    private void bindClick(View view){
        if(null == view)return;
        view.setOnClickListener(clickListener);
    }

    /**
     * One listener is shared by all views bound through bindClick; a missing or non-String
     * product_type_holder tag still reaches onTypeClick, as null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(null != listener) {
                String type = null;
                Object object = view.getTag(R.id.product_type_holder);
                if (null != object && object instanceof String) {
                    type = (String) object;
                }
                listener.onTypeClick(type);
            }
        }
    };

    private void onProductClick(CmdHelper.CmdDetail cmd, View view){
        if(null != listener){
            listener.onCommandClick(cmd);
        }
    }

    /**
     * Binds the four fixed buttons; a null button is skipped by bindClick, and these views get no
     * type tag here.
     */
    private void bindSimpleClicks(TopicAdapter.HeaderViewHolder holder){
        if(null == holder)return;
        bindClick(holder.chongyinButton);
        bindClick(holder.photobookButton);
        bindClick(holder.pailideButton);
        bindClick(holder.musicAlbumButton);
    }

    /**
     * Returns without binding when the model has no custom products; the action bar is only made
     * visible here, when there are more than 8 entries.
     */
    public void bindProducts(TopicAdapter.HeaderViewHolder holder,MainPageModel model){
        if(null == holder) {
            return;
        }
        if(null == model || null == model.getCustoms() || model.getCustoms().isEmpty()){
            return;
        }

        ArrayList<MainPageModel.CustomProduct> customProducts = model.getCustoms();

        if (customProducts.size() > 8) {
            if (null != holder.actionBar) {
                holder.actionBar.setVisibility(View.VISIBLE);
            }
        }

        // Pairs entries with star views by index up to the shorter list. Example: 10 customs and 8
        // stars bind 8 views and drop the last two entries; with 5 customs, stars 6 to 8 are left
        // untouched.
        for (int i = 0; i < customProducts.size() && i < holder.stars.size(); i++) {
            MainPageModel.CustomProduct ele = customProducts.get(i);
            ImageView view = holder.stars.get(i);

            // A remote picture is loaded when present, otherwise the local icon from
            // HomeAdapter.getProductIcon is shown.
            if (!TextUtils.isEmpty(ele.getPic())) {
                ImageLoader.getInstance().displayWithOptions(ele.getPic(), view, productOptions);
            }else {
                view.setImageResource(HomeAdapter.getProductIcon(ele));
            }
            view.setVisibility(View.VISIBLE);

            // A non-empty command takes precedence; only without one is the type tag set and the
            // shared type listener used.
            if (null != ele.getCmd() && !TextUtils.isEmpty(ele.getCmd().command)) {
                final CmdHelper.CmdDetail cmd = ele.getCmd();
                view.setOnClickListener(option -> onProductClick(cmd, option));
            } else {
                view.setTag(R.id.product_type_holder, ele.getProdtype());
                bindClick(view);
            }
        }
    }

    /**
     * Binds in a fixed order: top banner, more link, products or simple buttons, then the
     * promotions banner.
     */
    public void bindHome(TopicAdapter.HeaderViewHolder viewHolder, MainPageModel model,int coverWidth,int margin){

        bindBanner(viewHolder, model, coverWidth);

        if(null != viewHolder.reprintNotice){
            viewHolder.reprintNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != listener){
                        listener.onMoreClick();
                    }
                }
            });
        }

        if (FeatureGate.isCustomProductsEnabled()) {
            bindProducts(viewHolder, model);
        } else {
            bindSimpleClicks(viewHolder);
        }

        bindActiveBanner(viewHolder, model, coverWidth,margin);
    }

    /**
     * With no promotions, the banner stops turning and is hidden; otherwise it is sized, shown and
     * given pages.
     */
    private void bindActiveBanner(TopicAdapter.HeaderViewHolder viewHolder, final MainPageModel model, int coverWidth,int margin){
        if(null == viewHolder || null == model)return;
        ConvenientBanner bannerView = viewHolder.activeBanner;
        if(null == bannerView)return;

        if(null == model.getPromotions() || model.getPromotions().isEmpty()) {
            if(bannerView.isTurning()) {
                bannerView.stopTurning();
            }
            bannerView.setVisibility(View.GONE);
            return;
        }

        MainPageModel.MainActive firstActive = model.getPromotions().get(0);
        int activeHeight;
        if(firstActive.getWidth() > 0 && firstActive.getHeight() > 0) {
            // Multiplying before dividing keeps integer precision. Example: coverWidth 720 with a
            // first promotion of 1440x216 gives 720*216/1440 = 108; without a valid size the
            // fallback for coverWidth 1080 is 1080*108/720 = 162.
            activeHeight = coverWidth * firstActive.getHeight() / firstActive.getWidth();
        }else{
            activeHeight = coverWidth *108 /720;
        }

        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activeHeight);
        // Only a top margin is applied, spacing this banner from the content above.
        bannerParams.setMargins(0, margin,0,0);
        bannerView.setLayoutParams(bannerParams);
        bannerView.setVisibility(View.VISIBLE);

        bannerView.setPages(new CBViewHolderCreator<MainActivity.MainActiveHolder>() {
            @Override
            public MainActivity.MainActiveHolder createHolder() {
                return new MainActivity.MainActiveHolder(bannerOptions);
            }
        }, model.getPromotions())
        .setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The list is read from the model at tap time, and a position past its end is
                // ignored.
                List<MainPageModel.MainActive> bannerList = model.getPromotions();
                if(position >= bannerList.size())return;

                MainPageModel.MainActive ele = bannerList.get(position);

                CmdHelper.CmdDetail cmd = ele.getCmd();
                if (null != cmd && !TextUtils.isEmpty(cmd.command)) {
                    if(null != listener) {
                        listener.onCommandClick(cmd);
                    }
                } else {
                    if(null != listener) {
                        listener.onUrlClick(ele.getUrl(), "推荐详情");
                    }
                }
            }
        });
        // No looping and manual paging; unlike the top banner, auto-turning is not started here.
        bannerView.setCanLoop(false);
        bannerView.setManualPageable(true);
    }


    /**
     * With no banners it returns early and leaves the view as it was, without hiding it.
     */
    private void bindBanner(TopicAdapter.HeaderViewHolder viewHolder, final MainPageModel model, int coverWidth){
        if(null == viewHolder || null == model)return;
        ConvenientBanner bannerView = viewHolder.banner;
        if(null == bannerView || null == model.getBanners() || model.getBanners().isEmpty())return;

        MainPageModel.MainBanner firstTopic = model.getBanners().get(0);
        int coverHeight;
        if(firstTopic.getWidth() > 0 && firstTopic.getHeight() > 0) {
            // Example: coverWidth 1080 with no valid size on the first banner gives 1080*790/1242
            // = 686 after integer division.
            coverHeight = coverWidth * firstTopic.getHeight() / firstTopic.getWidth();
        }else{
            coverHeight = coverWidth *790 /1242;
        }

        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, coverHeight);
        bannerView.setLayoutParams(bannerParams);

        bannerView.setPages(new CBViewHolderCreator<MainActivity.MainBannerHolder>() {
            @Override
            public MainActivity.MainBannerHolder createHolder() {
                return new MainActivity.MainBannerHolder(bannerOptions);
            }
        }, model.getBanners())
        // 设置两个点图片作为翻页指示器
        .setPageIndicator(new int[]{R.drawable.oval_samll_half_transparency, R.drawable.oval_samll_white})
        // 设置指示器的方向
        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                // 设置点击监听事件
                .setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            List<MainPageModel.MainBanner> bannerList = model.getBanners();
            if(position >= bannerList.size())return;

            MainPageModel.MainBanner ele = bannerList.get(position);

            CmdHelper.CmdDetail cmd = ele.getCmd();
            if (null != cmd && !TextUtils.isEmpty(cmd.command)) {
                if(null != listener) {
                    listener.onCommandClick(cmd);
                }
            } else {
                if(null != listener) {
                    listener.onUrlClick(ele.getUrl(), "推荐详情");
                }
            }
        }
    });
        // Loops and turns every 6000 ms; turning starts only if not already running, so rebinding
        // does not restart it.
        bannerView.setCanLoop(true);
        if (!bannerView.isTurning()) {
            bannerView.startTurning(6000);
        }
    }
}
