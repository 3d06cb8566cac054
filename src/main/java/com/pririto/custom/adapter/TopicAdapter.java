/*
 * Drives a RecyclerView of topic cards, optionally preceded by one header row that holds the
 * home-page banners and product entry buttons. When hasHeader is set, position 0 is the header and
 * every topic sits one position later, so both the item count and the topic lookup shift by one.
 * setData supplies the topics, the page model, the banner listener and the banner size that
 * bindHeader passes to a MainPageBinder. Binding the header records weak references to its two
 * banners, which startBanners and stopBanners later use so a caller can pause and resume the
 * carousels.
 */
package com.pririto.custom.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.TopicList;
import com.pririto.custom.main.MainPageBinder;
import com.pririto.custom.main.MainPageModel;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TopicList.TopicModel> topics;
    private MainPageModel mainPageModel;
    private boolean hasHeader;

    private int bannerWidth;
    private int bannerHeight;

    /**
     * 上方广告栏,广告轮播图
     */
    private WeakReference<ConvenientBanner> headerBanner;
    /**
     * Second carousel in the header, shown only while the page model has promotions; it is held
     * weakly like headerBanner, so these fields do not keep a detached header view alive.
     */
    private WeakReference<ConvenientBanner> activeBanner;

    private ImageOptions itemOptions;
    private ImageOptions headerOptions;

    public TopicAdapter() {
        itemOptions = new ImageOptions.Builder()
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setPlaceholderResId(R.drawable.default_img_topic_item_bg)
                .setErrorResId(R.drawable.default_img_topic_item_bg)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Header images share the item caching and bitmap settings and differ only in their
        // placeholder and error drawables.
        headerOptions = new ImageOptions.Builder()
                .copyFrom(itemOptions)
                .setPlaceholderResId(R.drawable.default_img_bg_h)
                .setErrorResId(R.drawable.default_img_bg_h)
                .build();
    }

    // 定义用于区分Header和Item的类型
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ConvenientBanner banner;
        public View chongyinButton;
        public View photobookButton;
        public View pailideButton;
        public View musicAlbumButton;
        public ConvenientBanner activeBanner;
        public View reprintNotice;
        public View actionBar;

        /**
         * Filled in order from start_1 to start_6; an id missing from the layout adds a null
         * entry, so the list always has six slots.
         */
        public ArrayList<ImageView> stars = new ArrayList<>();

        HeaderViewHolder(View view) {
            super(view);

            reprintNotice = view.findViewById(R.id.chongyinxuzhi);
            banner = view.findViewById(R.id.convenientBanner);

            // Each product entry button that is found gets a product-type string tag under the
            // product_type_holder key; buttons absent from this layout are skipped.
            chongyinButton = view.findViewById(R.id.start_zpcy);
            if (chongyinButton!=null) {
                chongyinButton.setTag(R.id.product_type_holder, "chongyin");
            }

            photobookButton = view.findViewById(R.id.start_zps);
            if (photobookButton!=null) {
                photobookButton.setTag(R.id.product_type_holder, "photobook");
            }

            pailideButton = view.findViewById(R.id.start_pld);
            if (pailideButton!=null) {
                pailideButton.setTag(R.id.product_type_holder, "pailide");
            }

            musicAlbumButton = view.findViewById(R.id.start_yyxc);
            if (musicAlbumButton!=null) {
                musicAlbumButton.setTag(R.id.product_type_holder, "musicalbum");
            }

            actionBar = view.findViewById(R.id.ll_action_3);

            stars.add((ImageView)view.findViewById(R.id.start_1));
            stars.add((ImageView)view.findViewById(R.id.start_2));
            stars.add((ImageView)view.findViewById(R.id.start_3));
            stars.add((ImageView)view.findViewById(R.id.start_4));
            stars.add((ImageView)view.findViewById(R.id.start_5));
            stars.add((ImageView)view.findViewById(R.id.start_6));

            activeBanner = view.findViewById(R.id.activeBanner);
        }
    }

    private static class TopicViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView likeCount;
        public ImageView pic;
        public RelativeLayout likeLayout;
        public ImageView heartIcon;

        TopicViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.ItemTitle);
            likeCount = (TextView) view.findViewById(R.id.ItemLikeNum);
            pic = (ImageView) view.findViewById(R.id.ItemImage);
            likeLayout=(RelativeLayout)view.findViewById(R.id.like_layout);
            heartIcon=(ImageView)view.findViewById(R.id.ic_heart_yes);
        }
    }

    private OnTopicClickListener listener;

    public void stopBanners() {
        // With no header there is nothing to stop; otherwise each banner still reachable through
        // its weak reference is stopped.
        if(!hasHeader) return;

        ConvenientBanner vv = headerBanner == null ? null : headerBanner.get();
        ConvenientBanner wabv = activeBanner == null ? null : activeBanner.get();

        if (vv != null) {
            vv.stopTurning();
        }

        if(wabv != null){
            wabv.stopTurning();
        }
    }

    public void startBanners() {
        if(!hasHeader) return;

        ConvenientBanner vv = headerBanner == null ? null : headerBanner.get();
        ConvenientBanner wabv = activeBanner == null ? null : activeBanner.get();

        if (vv != null) {
            if (!vv.isTurning()) {
                // Only the top banner is started here, turning every 6000 ms, and only if it is
                // not already turning, so repeated calls do not restart it.
                vv.startTurning(6000);
            }
        }

        if(wabv != null){
            // The promotions banner is not started in this method; it is only made visible when
            // the model has at least one promotion. Otherwise it is stopped and hidden, so a model
            // whose getPromotions() returns an empty list leaves it GONE.
            if(mainPageModel != null && mainPageModel.getPromotions()!=null && !mainPageModel.getPromotions().isEmpty()) {
                if (wabv.getVisibility() != View.VISIBLE) {
                    wabv.setVisibility(View.VISIBLE);
                }
            }else{
                if (wabv.getVisibility() != View.GONE) {
                    wabv.stopTurning();
                    wabv.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        if (holder == null) {
            return;
        }

        // With no header or no model, the header row stays in the list but is hidden.
        if (!hasHeader || mainPageModel == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        // The references are replaced on every header bind, so the adapter drives the banners of
        // the most recently bound header view; a layout without a banner clears its reference.
        if(holder.banner!=null) {
            headerBanner = new WeakReference<>(holder.banner);
        } else {
            headerBanner = null;
        }

        if(holder.activeBanner!=null) {
            activeBanner = new WeakReference<>(holder.activeBanner);
        } else {
            activeBanner = null;
        }

        // A new binder fills the header on each bind, using the listener and banner size stored by
        // setData.
        new MainPageBinder(bannerListener, itemOptions, headerOptions)
                .bindHome(holder, mainPageModel, bannerWidth, bannerHeight);
    }

    private MainPageBinder.MainPageListener bannerListener;

    private void bindTopic(TopicViewHolder holder, int position) {
        // The topic index is the adapter position minus one when a header occupies position 0;
        // with a header, position 3 shows topics.get(2).
        final TopicList.TopicModel topic = topics.get(hasHeader ? position - 1 : position);

        BaseActivity.setTextOrEmpty(holder.title, topic.getTitle());

        BaseActivity.setTextOrEmpty(holder.likeCount, String.valueOf(topic.getLoveCount()));

        // Only an isLike value of 1 shows ic_heart_h; any other value shows ic_heart_n.
        if(topic.getIsLike()==1) {
            holder.heartIcon.setImageResource(R.drawable.ic_heart_h);
        }
        else {
            holder.heartIcon.setImageResource(R.drawable.ic_heart_n);
        }

        ImageLoader.getInstance().displayWithOptions(topic.getPic(), holder.pic, itemOptions);

        // Listeners receive the adapter position, which includes the header offset, together with
        // the topic captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position, topic);
                }
            }
        });

        // The like area carries the topic's item id as its tag, so a click handler can read it
        // from the clicked view.
        holder.likeLayout.setTag(topic.getItemId());
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemLikeClick(view,position, topic);
                }
            }
        });

    }
    //用于更新数据
    public void setData(List<TopicList.TopicModel> data, boolean hasHeader, MainPageModel mainPageModel, MainPageBinder.MainPageListener bannerlistener, int width, int height) {
        // This method only stores the new values; the RecyclerView is not notified here, and the
        // list reference is kept as given rather than copied.
        this.topics = data;

        this.mainPageModel = mainPageModel;
        this.hasHeader = hasHeader;
        this.bannerListener = bannerlistener;

        this.bannerWidth = width;
        this.bannerHeight = height;
    }

    public void setListener(OnTopicClickListener listener){
        this.listener=listener;
    }

    /**
     * The header adds one row and is counted even when topics is null; without a header, a null
     * list gives zero rows.
     */
    public int getItemCount() {
        if (hasHeader) {
            if(topics!=null) {
                return 1 + topics.size();
            }else{
                return 1;
            }
        }

        return topics==null?0: topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only with a header enabled, has the header type.
        return (hasHeader && position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by the holder's class rather than the view type, so a holder of neither
        // class is left unbound.
        if (holder == null) {
            return;
        }

        if (holder instanceof TopicViewHolder) {
            bindTopic((TopicViewHolder)holder, position);
        } else if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder)holder);
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建视图
        if (VIEW_TYPE_ITEM == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_topic, parent, false);
            return new TopicViewHolder(view);

        } else {
            // Every view type other than VIEW_TYPE_ITEM inflates the header layout;
            // getItemViewType only returns VIEW_TYPE_HEADER besides it.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tab_main_listview_top, parent, false);

            return new HeaderViewHolder(view);
        }
    }

    /**
     * 用于item的点击事件监听
     */
    public interface OnTopicClickListener {
        /**
         * Called on a tap anywhere on a topic card, with the adapter position and the bound topic.
         */
        void onItemClick(View view, int position, TopicList.TopicModel topic);

        /**
         * Called on a tap on the like area only; the tapped view carries the topic's item id as
         * its tag.
         */
        void onItemLikeClick(View view, int position, TopicList.TopicModel topic);
    }
}
