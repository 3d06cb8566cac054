/*
 * Feeds a RecyclerView home page built from a MainPageModel and a list of social works.
 * setPageModel and setAdViews call rebuildItems, which clears the item list and puts a header item
 * first. It then appends template sections, inline banners and ad slots, either in the order given
 * by the model's sort keys or in a fixed default order, and ends with a works title when works are
 * loaded. Positions past the item list map onto the works list, and the floating ad takes the slot
 * right after the first work whenever it has a view. onCreateViewHolder picks a holder for each
 * view type, onBindViewHolder fills it, and taps are forwarded to the HomeListener passed to the
 * constructor.
 */
package com.pririto.custom.main;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.social.SocialWorksMode;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.RatioDatumMode;
import com.pririto.custom.view.RatioImageView;
import com.pririto.liuying.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the header row's views: the auto-turning banner, the photo print and photo book entry
     * points, and twelve shortcut icons. The last four icons are only filled when there are more
     * than eight ordinary products (see bindProductShortcuts).
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        ConvenientBanner<MainPageModel.MainBanner> banner;

        View photoPrintLayout;
        View photoBookLayout;

        View photoPrintContainer;
        View photoBookContainer;

        LinearLayout moreIconsLayout;

        ImageView startIcon1;
        ImageView startIcon2;
        ImageView startIcon3;
        ImageView startIcon4;
        ImageView startIcon5;
        ImageView startIcon6;
        ImageView startIcon7;
        ImageView startIcon8;
        ImageView startIcon9;
        ImageView startIcon10;
        ImageView startIcon11;
        ImageView startIcon12;

        /**
         * Views are looked up once here, so binding never has to call findViewById again.
         */
        HeaderHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            banner = itemView.findViewById(R.id.convenientBanner);

            startIcon1 = itemView.findViewById(R.id.start_1);
            startIcon2 = itemView.findViewById(R.id.start_2);
            startIcon3 = itemView.findViewById(R.id.start_3);
            startIcon4 = itemView.findViewById(R.id.start_4);
            startIcon5 = itemView.findViewById(R.id.start_5);
            startIcon6 = itemView.findViewById(R.id.start_6);
            startIcon7 = itemView.findViewById(R.id.start_7);
            startIcon8 = itemView.findViewById(R.id.start_8);
            startIcon9 = itemView.findViewById(R.id.start_9);
            startIcon10 = itemView.findViewById(R.id.start_10);
            startIcon11 = itemView.findViewById(R.id.start_11);
            startIcon12 = itemView.findViewById(R.id.start_12);
            moreIconsLayout = itemView.findViewById(R.id.layout_more_icons);
            photoPrintContainer = itemView.findViewById(R.id.rl_photoprint);
            photoPrintLayout = itemView.findViewById(R.id.ll_photoprint);
            photoBookContainer = itemView.findViewById(R.id.rl_photobook);
            photoBookLayout = itemView.findViewById(R.id.ll_photobook);
        }
    }

    /**
     * Binds one row of up to ROW_SIZE template covers. The four parallel lists are indexed by
     * slot, so slot i of coverList, titleList, vipTipList and newTipList always belongs to the
     * same cell. Each list must hold ROW_SIZE views, or the get(i) calls in bindRow would go out
     * of range.
     */
    public static class TemplateRowHolder extends RecyclerView.ViewHolder {
        ArrayList<ImageView> coverList = new ArrayList<>();
        ArrayList<TextView> titleList = new ArrayList<>();
        ArrayList<View> vipTipList = new ArrayList<>();
        ArrayList<View> newTipList = new ArrayList<>();

        ImageView cover0;
        ImageView cover1;
        ImageView cover2;
        View vipTip0;
        View vipTip1;
        View vipTip2;
        View newTip0;
        View newTip1;
        View newTip2;
        TextView titleView0;
        TextView titleView1;
        TextView titleView2;

        /**
         * The lists are filled after bindViews so that they hold the looked-up views rather than
         * nulls, and the order of the add calls fixes each view's slot.
         */
        TemplateRowHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            coverList.add(cover0);
            coverList.add(cover1);
            coverList.add(cover2);
            vipTipList.add(vipTip0);
            vipTipList.add(vipTip1);
            vipTipList.add(vipTip2);
            newTipList.add(newTip0);
            newTipList.add(newTip1);
            newTipList.add(newTip2);
            titleList.add(titleView0);
            titleList.add(titleView1);
            titleList.add(titleView2);
        }

        private void bindViews(View itemView) {
            cover0 = itemView.findViewById(R.id.imageView0);
            cover1 = itemView.findViewById(R.id.imageView1);
            cover2 = itemView.findViewById(R.id.imageView2);

            vipTip0 = itemView.findViewById(R.id.vipTipView0);
            vipTip1 = itemView.findViewById(R.id.vipTipView1);
            vipTip2 = itemView.findViewById(R.id.vipTipView2);

            newTip0 = itemView.findViewById(R.id.newTipView0);
            newTip1 = itemView.findViewById(R.id.newTipView1);
            newTip2 = itemView.findViewById(R.id.newTipView2);

            titleView0 = itemView.findViewById(R.id.titleView0);
            titleView1 = itemView.findViewById(R.id.titleView1);
            titleView2 = itemView.findViewById(R.id.titleView2);
        }

        /**
         * Target of a cover tap; with a null listener the tap does nothing.
         */
        private static void notifyTemplateClick(HomeListener listener, TemplateEntry entry, View v) {
            if (null != listener) {
                listener.onTemplateClick(entry);
            }
        }

        /**
         * Shows each entry in its slot, or hides the whole row when the item is null or has no
         * entries. Holders are reused, so every slot is set on every call: the row is made visible
         * again, and slots past the entry count are set GONE. Example: a row with two entries
         * shows slots 0 and 1 and hides all four views of slot 2.
         */
        @SuppressWarnings("unchecked")
        public void bindRow(@Nullable TemplateRowItem item,
                            @NonNull ImageOptions options,
                            HomeListener listener) {
            if (null == item || null == item.getEntries() || item.getEntries().isEmpty()) {
                itemView.setVisibility(View.GONE);
                return;
            }

            itemView.setVisibility(View.VISIBLE);
            int entryCount = item.getEntries().size();

            for (int i = 0; i < HomeAdapter.ROW_SIZE; ++i) {
                if (i >= entryCount) {
                    coverList.get(i).setVisibility(View.GONE);
                    titleList.get(i).setVisibility(View.GONE);
                    vipTipList.get(i).setVisibility(View.GONE);
                    newTipList.get(i).setVisibility(View.GONE);
                    continue;
                }

                ImageView mainImg = coverList.get(i);
                TextView titleView = titleList.get(i);
                View vipTipView = vipTipList.get(i);
                View newTipView = newTipList.get(i);

                // Because the item is passed as a raw TemplateRowItem, getEntries is untyped here;
                // that is why this cast exists and why the method suppresses unchecked warnings.
                TemplateEntry<?> entry = (TemplateEntry<?>) item.getEntries().get(i);
                // A null entry hides its slot in the same way as a missing one.
                if (null == entry) {
                    mainImg.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    vipTipView.setVisibility(View.GONE);
                    newTipView.setVisibility(View.GONE);
                    continue;
                }

                ImageLoader.getInstance().displayWithOptions(entry.coverUrl, mainImg, options);

                // 设置标题
                titleView.setText(FormatUtils.nullToEmpty(entry.title));

                mainImg.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                // The lambda captures this entry, so rebinding the holder replaces the old
                // listener with one for the new entry.
                mainImg.setOnClickListener(v -> notifyTemplateClick(listener, entry, v));
                // INVISIBLE rather than GONE keeps the badge's space in the layout when the entry
                // has no VIP level or new flag.
                vipTipView.setVisibility(entry.vipLevel > 0 ? View.VISIBLE : View.INVISIBLE);
                newTipView.setVisibility(entry.isNew ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Binds a photo book row in the same way as TemplateRowHolder, but each slot is wrapped in a
     * container that is hidden as a whole, and the cells carry no badges.
     */
    public static class TemplateBookHolder extends RecyclerView.ViewHolder {
        ArrayList<View> containerList = new ArrayList<>();
        ArrayList<ImageView> coverList = new ArrayList<>();
        ArrayList<TextView> titleList = new ArrayList<>();

        ImageView cover0;
        ImageView cover1;
        ImageView cover2;
        TextView titleView0;
        TextView titleView1;
        TextView titleView2;
        View container0;
        View container1;
        View container2;

        /**
         * The lists are filled after bindViews, and the order of the add calls gives each
         * container, cover and title its slot index.
         */
        TemplateBookHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            containerList.add(container0);
            containerList.add(container1);
            containerList.add(container2);
            coverList.add(cover0);
            coverList.add(cover1);
            coverList.add(cover2);
            titleList.add(titleView0);
            titleList.add(titleView1);
            titleList.add(titleView2);
        }

        private void bindViews(View itemView) {
            container0 = itemView.findViewById(R.id.layoutContainer0);
            container1 = itemView.findViewById(R.id.layoutContainer1);
            container2 = itemView.findViewById(R.id.layoutContainer2);

            cover0 = itemView.findViewById(R.id.imageView0);
            cover1 = itemView.findViewById(R.id.imageView1);
            cover2 = itemView.findViewById(R.id.imageView2);

            titleView0 = itemView.findViewById(R.id.titleView0);
            titleView1 = itemView.findViewById(R.id.titleView1);
            titleView2 = itemView.findViewById(R.id.titleView2);
        }

        private static void notifyTemplateClick(HomeListener listener, TemplateEntry entry, View v) {
            if (null != listener) {
                listener.onTemplateClick(entry);
            }
        }

        @SuppressWarnings("unchecked")
        public void bindRow(@Nullable TemplateRowItem item, @NonNull ImageOptions options, HomeListener listener) {
            if (null == item || null == item.getEntries() || item.getEntries().isEmpty()) {
                itemView.setVisibility(View.GONE);
                return;
            }

            itemView.setVisibility(View.VISIBLE);
            int entryCount = item.getEntries().size();

            for (int i = 0; i < HomeAdapter.ROW_SIZE; ++i) {
                View container = containerList.get(i);
                ImageView mainImg = coverList.get(i);
                TextView titleView = titleList.get(i);

                // INVISIBLE keeps the empty cell's space. With one entry, slots 1 and 2 keep their
                // place in the row but show nothing.
                if (i >= entryCount) {
                    container.setVisibility(View.INVISIBLE);
                    continue;
                }

                TemplateEntry<?> entry = (TemplateEntry<?>) item.getEntries().get(i);
                if (null == entry) {
                    container.setVisibility(View.INVISIBLE);
                    // Drops any listener that a recycled cover may still carry from an earlier
                    // entry.
                    mainImg.setOnClickListener(null);
                    continue;
                }

                ImageLoader.getInstance().displayWithOptions(entry.coverUrl, mainImg, options);

                titleView.setText(FormatUtils.nullToEmpty(entry.title));

                container.setVisibility(View.VISIBLE);
                mainImg.setOnClickListener(v -> notifyTemplateClick(listener, entry, v));
            }
        }
    }

    /**
     * Section heading with an optional "more" link; tapping the link reports the section's
     * categoryKey.
     */
    public static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView moreView;

        CategoryHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            titleView = itemView.findViewById(R.id.titleView);
            moreView = itemView.findViewById(R.id.moreTipView);
        }

        private static void notifyMoreClick(HomeListener listener, CategoryItem item, View v) {
            if (null != listener) {
                listener.onCategoryMore(item.categoryKey);
            }
        }

        /**
         * A null item hides the heading. When showMore is false, the link is made INVISIBLE so
         * that its space stays in the layout.
         */
        public void bindCategory(boolean showMore, @Nullable CategoryItem item, HomeListener listener) {
            if (null == item) {
                itemView.setVisibility(View.GONE);
                return;
            }

            itemView.setVisibility(View.VISIBLE);
            titleView.setText(FormatUtils.nullToEmpty(item.title));
            if (showMore) {
                moreView.setText(FormatUtils.nullToEmpty(item.moreText));
                moreView.setOnClickListener(v -> notifyMoreClick(listener, item, v));
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Views of one social work card; WorkClickListener tells the tapped child apart by its view
     * id.
     */
    static class WorksHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nicknameView;

        ImageView itemIcon;
        View playTip;
        TextView titleView;

        TextView scanCountView;
        TextView likeCountView;
        TextView commentCountView;
        TextView groupView;
        View shareView;

        WorksHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            avatar = itemView.findViewById(R.id.img_avatar);
            nicknameView = itemView.findViewById(R.id.txt_nickname_view);

            itemIcon = itemView.findViewById(R.id.item_icon);
            playTip = itemView.findViewById(R.id.playTipView);
            titleView = itemView.findViewById(R.id.txt_title);

            scanCountView = itemView.findViewById(R.id.txt_scan_view);
            likeCountView = itemView.findViewById(R.id.txt_like_view);
            commentCountView = itemView.findViewById(R.id.txt_comment_view);
            groupView = itemView.findViewById(R.id.txt_group_view);
            shareView = itemView.findViewById(R.id.shareView);
        }
    }

    /**
     * Holder for the title row that separates the template sections from the works.
     */
    public static class WorksCategoryHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        WorksCategoryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleView);
        }

    }

    /**
     * Hosts a native ad view for the in-list ad slots (top, middle and bottom).
     */
    public static class ExpressAdHolder extends RecyclerView.ViewHolder {
        ExpressAdHolder(View itemView) {
            super(itemView);
        }

        /**
         * With no ad view, the container is emptied so that a recycled holder does not keep
         * showing an earlier ad.
         */
        public void bindAd(@NonNull AdItem item) {
            if (item.hasAdView()) {
                AdManager.showNativeAd((ViewGroup) itemView, item.adView);
            } else {
                ((ViewGroup) itemView).removeAllViews();
            }
        }
    }

    /**
     * Same as ExpressAdHolder, but inflated from its own layout and used only for the floating ad
     * that follows the first work.
     */
    public static class ExpressAd2Holder extends RecyclerView.ViewHolder {
        ExpressAd2Holder(View itemView) {
            super(itemView);
        }

        public void bindAd(@NonNull AdItem item) {

            if (item.hasAdView()) {
                AdManager.showNativeAd((ViewGroup) itemView, item.adView);

            } else {
                ((ViewGroup) itemView).removeAllViews();
            }
        }
    }

    /**
     * Holder for an inline banner; bindHomeTopBanner gives its image view the banner's
     * width-to-height ratio when both sizes are known.
     */
    public static class ActiveBannerHolder extends RecyclerView.ViewHolder {
        RatioImageView bannerImage;

        ActiveBannerHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * Callbacks for every tap the list handles; the adapter never acts on a tap itself, it only
     * reports it here.
     */
    public interface HomeListener {
        void onProductSelected(MainPageModel.CustomProduct product);

        void onBannerClick(MainPageModel.MainBanner banner);

        /**
         * The entry's data field carries the source bean: an album, article, music or photo-frame
         * bean, depending on the section that built the row.
         */
        void onTemplateClick(TemplateEntry<?> entry);

        /**
         * Receives the categoryKey of the tapped heading, such as "musicalbum" or
         * "product_type_goods".
         */
        void onCategoryMore(String category);

        void onWorkAuthorClick(SocialWorksMode work);

        void onWorkLike(SocialWorksMode work);

        void onWorkDefault(SocialWorksMode work);

        void onWorkGroup(SocialWorksMode work);

        void onWorkShare(SocialWorksMode work);
    }

    /**
     * One listener is created for each bound work and shared by all of that card's clickable
     * views. The view id picks the callback: like, group and share each have their own, avatar and
     * nickname share the author callback, and any other view, including the card itself, goes to
     * onWorkDefault.
     */
    private static class WorkClickListener implements View.OnClickListener {
        final SocialWorksMode work;
        final HomeListener listener;

        WorkClickListener(SocialWorksMode work, HomeListener listener) {
            this.work = work;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // With no listener, taps are ignored.
            if (null == listener) return;

            int id = v.getId();
            if (id == R.id.txt_like_view) {
                listener.onWorkLike(work);
            } else if (id == R.id.txt_group_view) {
                listener.onWorkGroup(work);
            } else if (id == R.id.shareView) {
                listener.onWorkShare(work);
            } else if (id == R.id.img_avatar || id == R.id.txt_nickname_view) {
                listener.onWorkAuthorClick(work);
            } else {
                listener.onWorkDefault(work);
            }
        }
    }

    /**
     * 列表可包含多种元素条目类型
     */
    public static abstract class HomeItem {

        /**
         * View-type codes returned by getItemViewType. onCreateViewHolder switches on the same
         * values, so a new type needs a case in both. TYPE_AD2 comes from getItemViewType for the
         * floating ad's position, not from an item in the list.
         */
        static final int TYPE_HEADER = 0;
        static final int TYPE_CATEGORY = 1;
        static final int TYPE_TEMPLATE_ROW = 2;
        static final int TYPE_TEMPLATE_BOOK = 3;
        static final int TYPE_SECTION_TITLE = 4;
        static final int TYPE_WORK = 5;
        static final int TYPE_BANNER = 6;
        static final int TYPE_AD = 7;
        static final int TYPE_AD2 = 8;

        /**
         * Drives getItemViewType for every position inside the item list.
         */
        abstract int getViewType();

        abstract String getTitle();

        /**
         * TemplateRowItem overrides this; the other items shown here report no entries.
         */
        @Nullable
        ArrayList<?> getEntries() {
            return null;
        }

        @Nullable
        TemplateEntry<?> getEntry() {
            return null;
        }

        @Nullable
        SocialWorksMode getWork() {
            return null;
        }
    }

    /**
     * Marks position 0. rebuildItems adds it first after clearing the list, and onBindViewHolder
     * binds the header straight from the page model rather than from this item.
     */
    public static class HeaderItem extends HomeItem {
        @Override
        int getViewType() {
            return TYPE_HEADER;
        }

        @Override
        String getTitle() {
            return null;
        }
    }

    /**
     * Title row placed after the template sections, ahead of the works.
     */
    public static class SectionTitleItem extends HomeItem {
        private String title;

        public SectionTitleItem(@NonNull String title) {
            this.title = title;
        }

        @Override
        int getViewType() {
            return TYPE_SECTION_TITLE;
        }

        @Override
        String getTitle() {
            return title;
        }
    }

    /**
     * Wraps one of the model's five inner banners; bindHomeTopBanner binds it.
     */
    public static class BannerItem extends HomeItem {
        public MainPageModel.MainBanner banner;

        public BannerItem(@NonNull MainPageModel.MainBanner banner) {
            this.banner = banner;
        }

        @Override
        int getViewType() {
            return TYPE_BANNER;
        }

        @Override
        String getTitle() {
            return null;
        }
    }

    /**
     * Heading of a template section. categoryKey is the value onCategoryMore receives when the
     * "more" link is tapped.
     */
    public static class CategoryItem extends HomeItem {
        String title;
        String moreText;
        String categoryKey;

        CategoryItem(String title, String moreText, String categoryKey) {
            this.title = title;
            this.moreText = moreText;
            this.categoryKey = categoryKey;
        }

        @Override
        int getViewType() {
            return TYPE_CATEGORY;
        }

        @Override
        String getTitle() {
            return title;
        }
    }

    /**
     * An ad slot whose view arrives later through setAdViews. The slot object is reused across
     * rebuilds and is only added to the list while adView is set.
     */
    public static class AdItem extends HomeItem {
        public View adView;

        @Override
        int getViewType() {
            return TYPE_AD;
        }

        @Override
        String getTitle() {
            return null;
        }

        public boolean hasAdView() {
            return adView != null;
        }
    }

    public static class WorkItem<T> extends HomeItem {
        private SocialWorksMode work;

        public WorkItem(@NonNull SocialWorksMode work) {
            this.work = work;
        }

        @Override
        int getViewType() {
            return TYPE_WORK;
        }

        @Override
        String getTitle() {
            return work.getTitle();
        }

        @Override
        public SocialWorksMode getWork() {
            return work;
        }
    }

    /**
     * One row of template entries. rowType is returned as the view type, so the same class serves
     * both TYPE_TEMPLATE_ROW and TYPE_TEMPLATE_BOOK rows.
     */
    public static class TemplateRowItem<T> extends HomeItem {
        private ArrayList<TemplateEntry<T>> entries;
        private int rowType;

        public TemplateRowItem(int rowType, @NonNull ArrayList<TemplateEntry<T>> entries) {
            this.rowType = rowType;
            this.entries = entries;
        }

        @Override
        int getViewType() {
            return rowType;
        }

        @Override
        public ArrayList<TemplateEntry<T>> getEntries() {
            return entries;
        }

        @Override
        String getTitle() {
            return null;
        }
    }

    /**
     * Display data for one template cell: a title, a cover URL, the source bean, a VIP level
     * (above zero shows the VIP badge) and a new flag.
     */
    public static class TemplateEntry<T> {

        public String title;

        public String coverUrl;

        public T data;

        public int vipLevel;

        public boolean isNew;

        public TemplateEntry(String title, String coverUrl, T data, int vipLevel, boolean isNew) {
            this.title = title;
            this.coverUrl = coverUrl;
            this.data = data;
            this.vipLevel = vipLevel;
            this.isNew = isNew;
        }
    }

    /**
     * HomeItems for positions 0 to size-1, rebuilt from scratch by rebuildItems.
     */
    private final ArrayList<HomeItem> items = new ArrayList<>();
    /**
     * Works shown after the items. They are kept apart from items so that paging can append them
     * without a rebuild.
     */
    private final ArrayList<SocialWorksMode> works = new ArrayList<>();
    private final HomeListener listener;
    /**
     * Held weakly so that the adapter does not keep a detached header banner alive. It is set on
     * each header bind and read by the start, stop and clear banner methods.
     */
    private WeakReference<ConvenientBanner<MainPageModel.MainBanner>> bannerRef;
    /**
     * A header holder handed back by onViewRecycled; createHeaderHolder reuses it instead of
     * inflating the header again.
     */
    private HeaderHolder cachedHeader;
    // 三个广告
    private final AdItem topAd = new AdItem();
    /**
     * Each slot follows a fixed section: the top slot follows music albums, the middle slot
     * follows text albums and the bottom slot follows photo books.
     */
    private final AdItem middleAd = new AdItem();
    private final AdItem bottomAd = new AdItem();
    /**
     * 是否已经加了分界标题
     */
    private boolean worksTitleAdded = true;

    /**
     * Image options built once in the constructor. Avatars use the avatar options; covers and
     * icons use the default options; banners and work covers use the banner options.
     */
    private final ImageOptions avatarImageOptions;
    private final ImageOptions defaultImageOptions;
    private final ImageOptions bannerImageOptions;

    /**
     * Null until setPageModel is called; rebuildItems and bindHeader stop early while it is null.
     */
    private MainPageModel pageModel;

    /**
     * Number of cells in a template row; the row holders' slot lists are sized to match.
     */
    static final int ROW_SIZE = 3;
    /**
     * Number of random hot products requested for the products section, which is enough for one
     * row.
     */
    static final int ENTRY_COUNT = 3;
    /**
     * Slot budget for a template section: two rows of three. Hot templates use part of it.
     */
    static final int MAX_TEMPLATE_SLOTS = 6;

    /**
     * Shortcut icons, the print entry and the photo book entry all forward the tapped product to
     * onProductSelected. The print and book variants may pass null when the model had no product
     * of that kind.
     */
    private void onProductItemClick(MainPageModel.CustomProduct product, View v) {
        listener.onProductSelected(product);
    }

    private void onTopProductClick(MainPageModel.CustomProduct product, View v) {
        listener.onProductSelected(product);
    }

    private void onBottomProductClick(MainPageModel.CustomProduct product, View v) {
        listener.onProductSelected(product);
    }

    /**
     * Page factory for the banner; each page gets a new MainBannerHolder that shares
     * bannerImageOptions.
     */
    private Object createBannerPage() {
        return new MainActivity.MainBannerHolder(bannerImageOptions);
    }

    /**
     * Ignores a position past the end of the banner list, so the callback only ever receives a
     * real banner.
     */
    private void onBannerItemClick(List<MainPageModel.MainBanner> banners, int pos) {

        if (pos >= banners.size()) return;
        listener.onBannerClick(banners.get(pos));
    }

    private void onActiveBannerClick(BannerItem bannerItem, View view) {
        listener.onBannerClick(bannerItem.banner);
    }

    /**
     * Builds the three ImageOptions up front because every bind reuses them. RGB_565 stores each
     * pixel in two bytes with no alpha, half the memory of ARGB_8888. The avatar options also set
     * an override width of ImageOptions.defaultSampleSize.
     */
    public HomeAdapter(@NonNull HomeListener listener) {
        this.listener = listener;

        // 这些数据通用，先初始化
        avatarImageOptions = new ImageOptions.Builder().setPlaceholderResId(R.drawable.default_avator_nologin)
                .setFallbackResId(R.drawable.default_avator_nologin)
                .setErrorResId(R.drawable.default_avator_nologin)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setOverrideWidth(ImageOptions.defaultSampleSize)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        defaultImageOptions = (new ImageOptions.Builder())
                .setPlaceholderResId(R.drawable.default_img_bg)
                .setFallbackResId(R.drawable.default_img_bg)
                .setErrorResId(R.drawable.default_img_bg)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        bannerImageOptions = (new ImageOptions.Builder())
                .setPlaceholderResId(R.drawable.default_img_bg_h)
                .setFallbackResId(R.drawable.default_img_bg_h)
                .setErrorResId(R.drawable.default_img_bg_h)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Adds the music album section: a heading, rows of selected templates with the hot ones first,
     * then the top ad slot if it has a view. Nothing is added when the model has no such
     * templates. The other section builders repeat the same select-and-chunk steps.
     */
    private void addMusicAlbumSection() {

        ArrayList<MainPageModel.AlbumTemplateBean> templates = pageModel.getMusicAlbumTemplates();
        if (null != templates && !templates.isEmpty()) {

            ArrayList<TemplateRowItem<MainPageModel.AlbumTemplateBean>> rows = new ArrayList<>();

            // 标题
            items.add(new CategoryItem("热门音乐相册模板", "全部模板", "musicalbum"));

            ArrayList<TemplateEntry<MainPageModel.AlbumTemplateBean>> entries = null;
            int index = 0;

            final int templateCount = templates.size();
            final int maxTemplateSlots = MAX_TEMPLATE_SLOTS; // 最多显示两行

            // 找热门
            List<Integer> hotIndices = new ArrayList<>();
            // Collects the positions of templates flagged as top; these are always included and
            // lead the section.
            for (int i = 0; i < templates.size(); ++i) {
                MainPageModel.AlbumTemplateBean t = templates.get(i);
                if (t.isTop()) {
                    hotIndices.add(i);
                }
            }

            // Asks randomIndices for the remaining slots: six minus the hot count, with the hot
            // list passed along. With 2 hot templates, it asks for 4. If six or more templates are
            // hot, the count passed is zero or below, and the result then depends on
            // randomIndices.
            List<Integer> selectedIndices = MoneyFormatter.randomIndices(templateCount, maxTemplateSlots - hotIndices.size(), hotIndices);

            // 把热门索引放在开头
            selectedIndices.addAll(0, hotIndices);

            // Chunks the selection into rows of ROW_SIZE: at every multiple of three, the filled
            // row is flushed and a new list begun. Example: 6 selected indices give rows from
            // positions 0–2 and 3–5; 4 indices give a row of 3 here and a row of 1 from the flush
            // after the loop.
            for (int i : selectedIndices) {
                if (index % HomeAdapter.ROW_SIZE == 0) {
                    // 满足一行（三个），放到列表中
                    if (null != entries && !entries.isEmpty()) {
                        rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
                        entries = null;
                    }
                }
                if (null == entries) {
                    entries = new ArrayList<>();
                }

                MainPageModel.AlbumTemplateBean t = templates.get(i);
                // Album entries keep their member level and new flag, so both badges can show.
                TemplateEntry<MainPageModel.AlbumTemplateBean> entry = new TemplateEntry<>(t.getTemplateName(), t.getThumbPic(), t, t.getMemberLevel(), t.isNew());
                entries.add(entry);
                ++index;
            }
            // Flushes the last row, which may be partial.
            if (null != entries && !entries.isEmpty()) {
                rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
            }

            this.items.addAll(rows);
            // The top ad is added only when it already has a view; setAdViews rebuilds the list,
            // so the ad appears once its view arrives.
            if (topAd.hasAdView()) {
                this.items.add(topAd);
            }
        }
    }

    /**
     * Builds the article section with the same steps as addMusicAlbumSection; there is no ad slot,
     * and entries never show the new badge.
     */
    private void addArticleSection() {
        // 图文模板
        ArrayList<MainPageModel.ArticleTemplateBean> articleTemplates = pageModel.getArticleTemplates();
        if (null != articleTemplates && !articleTemplates.isEmpty()) {

            ArrayList<TemplateRowItem<MainPageModel.ArticleTemplateBean>> rows = new ArrayList<>();

            // 标题
            items.add(new CategoryItem("热门音乐图文模板", "全部模板", "tuwen"));
            ArrayList<TemplateEntry<MainPageModel.ArticleTemplateBean>> entries = null;
            int index = 0;
            final int templateCount = articleTemplates.size();
            final int maxTemplateSlots = MAX_TEMPLATE_SLOTS; // 最多显示两行

            List<Integer> hotIndices = new ArrayList<>();
            for (int i = 0; i < articleTemplates.size(); ++i) {
                MainPageModel.ArticleTemplateBean t = articleTemplates.get(i);
                if (t.isTop()) {
                    hotIndices.add(i);
                }
            }

            List<Integer> selectedIndices = MoneyFormatter.randomIndices(templateCount, maxTemplateSlots - hotIndices.size(), hotIndices);

            // 把热门索引放在开头
            selectedIndices.addAll(0, hotIndices);

            for (int i : selectedIndices) {
                if (index % HomeAdapter.ROW_SIZE == 0) {
                    // 满足一行（三个），放到列表中
                    if (null != entries && !entries.isEmpty()) {
                        rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
                        entries = null;
                    }
                }
                if (null == entries) {
                    entries = new ArrayList<>();
                }

                MainPageModel.ArticleTemplateBean t = articleTemplates.get(i);
                TemplateEntry<MainPageModel.ArticleTemplateBean> entry = new TemplateEntry<>(t.getTemplateName(), t.getThumbPic(), t, t.getMemberLevel(), false);
                entries.add(entry);
                ++index;
            }
            if (null != entries && !entries.isEmpty()) {
                rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
            }

            this.items.addAll(rows);
        }
    }

    /**
     * Builds the photo book section. Its rows use TYPE_TEMPLATE_BOOK, so TemplateBookHolder binds
     * them. Entries carry no VIP level or new flag, and the bottom ad follows when it has a view.
     */
    private void addPhotoBookSection() {
        ArrayList<MainPageModel.AlbumTemplateBean> bookTemplates = pageModel.getBooksTemplates();
        if (null != bookTemplates && !bookTemplates.isEmpty()) {

            ArrayList<TemplateRowItem<MainPageModel.AlbumTemplateBean>> rows = new ArrayList<>();

            // 标题
            items.add(new CategoryItem("热门照片书模板", "全部模板", "photobook"));

            ArrayList<TemplateEntry<MainPageModel.AlbumTemplateBean>> entries = null;
            int index = 0;
            final int templateCount = bookTemplates.size();
            final int maxTemplateSlots = MAX_TEMPLATE_SLOTS; // 最多显示两行

            List<Integer> hotIndices = new ArrayList<>();
            for (int i = 0; i < bookTemplates.size(); ++i) {
                MainPageModel.AlbumTemplateBean t = bookTemplates.get(i);
                if (t.isTop()) {
                    hotIndices.add(i);
                }
            }

            List<Integer> selectedIndices = MoneyFormatter.randomIndices(templateCount, maxTemplateSlots - hotIndices.size(), hotIndices);

            // 把热门索引放在开头
            selectedIndices.addAll(0, hotIndices);

            for (int i : selectedIndices) {

                if (index % HomeAdapter.ROW_SIZE == 0) {
                    // 满足一行（三个），放到列表中
                    if (null != entries && !entries.isEmpty()) {
                        // Book rows get the book view type, so they are inflated from the book
                        // layout.
                        rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_BOOK, entries));
                        entries = null;
                    }
                }
                if (null == entries) {
                    entries = new ArrayList<>();
                }

                MainPageModel.AlbumTemplateBean t = bookTemplates.get(i);
                TemplateEntry<MainPageModel.AlbumTemplateBean> entry = new TemplateEntry<>(t.getTemplateName(), t.getThumbPic(), t, 0, false);
                entries.add(entry);
                ++index;
            }
            if (null != entries && !entries.isEmpty()) {
                rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_BOOK, entries));
            }
            this.items.addAll(rows);

            if (bottomAd.hasAdView()) {
                this.items.add(bottomAd);
            }
        }

    }

    /**
     * Each inner banner becomes its own item only when the model has it; the sort keys "inner1" to
     * "inner5" map to these five methods.
     */
    private void addTopBanner() {
        if (null != pageModel.getInner()) {
            items.add(new BannerItem(pageModel.getInner()));
        }
    }

    private void addSecondBanner() {

        if (null != pageModel.getInner2()) {
            items.add(new BannerItem(pageModel.getInner2()));
        }
    }

    private void addThirdBanner() {
        if (null != pageModel.getInner3()) {
            items.add(new BannerItem(pageModel.getInner3()));
        }
    }

    private void addFourthBanner() {
        if (null != pageModel.getInner4()) {
            items.add(new BannerItem(pageModel.getInner4()));
        }
    }

    private void addFifthBanner() {
        if (null != pageModel.getInner5()) {
            items.add(new BannerItem(pageModel.getInner5()));
        }
    }

    /**
     * Builds the MV music section with the same selection and chunking as the album sections.
     */
    private void addMusicVideoSection() {
        ArrayList<MusicCategory.Music> mvTemplates = pageModel.getMvTemplates();
        if (null != mvTemplates && !mvTemplates.isEmpty()) {

            ArrayList<TemplateRowItem<MusicCategory.Music>> rows = new ArrayList<>();

            // 标题
            items.add(new CategoryItem("热门MV音乐", "全部音乐", "mvalbum"));

            ArrayList<TemplateEntry<MusicCategory.Music>> entries = null;
            int index = 0;

            final int templateCount = mvTemplates.size();
            final int maxTemplateSlots = MAX_TEMPLATE_SLOTS;

            List<Integer> hotIndices = new ArrayList<>();
            for (int i = 0; i < mvTemplates.size(); ++i) {
                MusicCategory.Music t = mvTemplates.get(i);
                if (t.isTop()) {
                    hotIndices.add(i);
                }
            }

            List<Integer> selectedIndices = MoneyFormatter.randomIndices(templateCount, maxTemplateSlots - hotIndices.size(), hotIndices);

            // 把热门索引放在开头
            selectedIndices.addAll(0, hotIndices);

            for (int i : selectedIndices) {

                if (index % HomeAdapter.ROW_SIZE == 0) {
                    // 满足一行（三个），放到列表中
                    if (null != entries && !entries.isEmpty()) {
                        rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
                        entries = null;
                    }
                }
                if (null == entries) {
                    entries = new ArrayList<>();
                }

                MusicCategory.Music t = mvTemplates.get(i);
                // Music entries take their title from getTitle(). They have no VIP or new marker.
                TemplateEntry<MusicCategory.Music> entry = new TemplateEntry<>(t.getTitle(), t.getCover(), t, 0, false);
                entries.add(entry);
                ++index;
            }
            if (null != entries && !entries.isEmpty()) {
                rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
            }
            this.items.addAll(rows);
        }
    }

    /**
     * Builds the hot products section. It requests ENTRY_COUNT random indices with no hot list, so
     * no product is forced to the front.
     */
    private void addHotProducts() {
        ArrayList<MainPageModel.PhotoFrameBean> hotProds = pageModel.getHotProds();
        if (null != hotProds && !hotProds.isEmpty()) {
            ArrayList<TemplateRowItem<MainPageModel.PhotoFrameBean>> rows = new ArrayList<>();

            // 标题
            items.add(new CategoryItem("爆款相册·照片收纳", "全部商品", "product_type_goods"));

            ArrayList<TemplateEntry<MainPageModel.PhotoFrameBean>> entries = null;
            int index = 0;

            final int templateCount = hotProds.size();
            final int maxTemplateSlots = HomeAdapter.ENTRY_COUNT;

            List<Integer> selectedIndices = MoneyFormatter.randomIndices(templateCount, maxTemplateSlots, null);

            for (int i : selectedIndices) {

                if (index % HomeAdapter.ROW_SIZE == 0) {
                    // 满足一行（三个），放到列表中
                    if (null != entries && !entries.isEmpty()) {
                        rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
                        entries = null;
                    }
                }
                if (null == entries) {
                    entries = new ArrayList<>();
                }

                MainPageModel.PhotoFrameBean t = hotProds.get(i);
                TemplateEntry<MainPageModel.PhotoFrameBean> entry = new TemplateEntry<>(t.getTitle(), t.getPic(), t, 0, false);
                entries.add(entry);
                ++index;
            }
            if (null != entries && !entries.isEmpty()) {
                rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
            }
            this.items.addAll(rows);
        }
    }

    /**
     * Builds the fun video section with the same steps as music albums; it has no ad slot.
     */
    private void addVideoSection() {
        ArrayList<MainPageModel.AlbumTemplateBean> qwTemplates = pageModel.getQwTemplates();
        if (null != qwTemplates && !qwTemplates.isEmpty()) {

            ArrayList<TemplateRowItem<MainPageModel.AlbumTemplateBean>> rows = new ArrayList<>();

            // 标题
            items.add(new CategoryItem("热门趣味视频模板", "全部模板", "qwvideo"));

            ArrayList<TemplateEntry<MainPageModel.AlbumTemplateBean>> entries = null;
            int index = 0;

            final int templateCount = qwTemplates.size();
            final int maxTemplateSlots = MAX_TEMPLATE_SLOTS; // 最多显示两行

            // 找热门
            List<Integer> hotIndices = new ArrayList<>();
            for (int i = 0; i < qwTemplates.size(); ++i) {
                MainPageModel.AlbumTemplateBean t = qwTemplates.get(i);
                if (t.isTop()) {
                    hotIndices.add(i);
                }
            }

            List<Integer> selectedIndices = MoneyFormatter.randomIndices(templateCount, maxTemplateSlots - hotIndices.size(), hotIndices);

            // 把热门索引放在开头
            selectedIndices.addAll(0, hotIndices);

            for (int i : selectedIndices) {
                if (index % HomeAdapter.ROW_SIZE == 0) {
                    // 满足一行（三个），放到列表中
                    if (null != entries && !entries.isEmpty()) {
                        rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
                        entries = null;
                    }
                }
                if (null == entries) {
                    entries = new ArrayList<>();
                }

                MainPageModel.AlbumTemplateBean t = qwTemplates.get(i);
                TemplateEntry<MainPageModel.AlbumTemplateBean> entry = new TemplateEntry<>(t.getTemplateName(), t.getThumbPic(), t, t.getMemberLevel(), t.isNew());
                entries.add(entry);
                ++index;
            }
            if (null != entries && !entries.isEmpty()) {
                rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
            }

            this.items.addAll(rows);
        }
    }

    /**
     * Builds the text album section, followed by the middle ad slot when that slot has a view.
     */
    private void addTextAlbumSection() {
        ArrayList<MainPageModel.AlbumTemplateBean> textTemplateBeans = pageModel.getTextAlbumTemplates();
        if (null != textTemplateBeans && !textTemplateBeans.isEmpty()) {

            ArrayList<TemplateRowItem<MainPageModel.AlbumTemplateBean>> rows = new ArrayList<>();

            // 标题
            items.add(new CategoryItem("热门文字相册模板", "全部模板", "textalbum"));

            ArrayList<TemplateEntry<MainPageModel.AlbumTemplateBean>> entries = null;
            int index = 0;

            final int templateCount = textTemplateBeans.size();
            final int maxTemplateSlots = MAX_TEMPLATE_SLOTS; // 最多显示两行

            // 找热门
            List<Integer> hotIndices = new ArrayList<>();
            for (int i = 0; i < textTemplateBeans.size(); ++i) {
                MainPageModel.AlbumTemplateBean t = textTemplateBeans.get(i);
                if (t.isTop()) {
                    hotIndices.add(i);
                }
            }

            List<Integer> selectedIndices = MoneyFormatter.randomIndices(templateCount, maxTemplateSlots - hotIndices.size(), hotIndices);

            // 把热门索引放在开头
            selectedIndices.addAll(0, hotIndices);

            for (int i : selectedIndices) {
                if (index % HomeAdapter.ROW_SIZE == 0) {
                    // 满足一行（三个），放到列表中
                    if (null != entries && !entries.isEmpty()) {
                        rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
                        entries = null;
                    }
                }
                if (null == entries) {
                    entries = new ArrayList<>();
                }

                MainPageModel.AlbumTemplateBean t = textTemplateBeans.get(i);
                TemplateEntry<MainPageModel.AlbumTemplateBean> entry = new TemplateEntry<>(t.getTemplateName(), t.getThumbPic(), t, t.getMemberLevel(), t.isNew());
                entries.add(entry);
                ++index;
            }
            if (null != entries && !entries.isEmpty()) {
                rows.add(new TemplateRowItem<>(HomeItem.TYPE_TEMPLATE_ROW, entries));
            }

            this.items.addAll(rows);

            if (middleAd.hasAdView()) {
                this.items.add(middleAd);
            }
        }
    }

    /**
     * Removes an ad view that should stop showing. The floating ad is checked first, and only
     * while works exist, since it is counted only then. Its view is detached and cleared, and
     * position items.size()+1 is reported removed, which is where getItemViewType placed it.
     * Otherwise the list is searched for the in-list slot holding this view.
     */
    void removeAdView(View adView) {
        if (adView == null) return;

        if (adView == floatingAd.adView && !this.works.isEmpty()) {
            // A view that still has a parent cannot be added to another ViewGroup, so the view is
            // detached from whichever container holds it.
            if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            floatingAd.adView = null;

            notifyItemRemoved(items.size() + 1);

            return;
        }

        for (int i = 0; i < items.size(); ++i) {
            HomeItem item = items.get(i);
            if (HomeItem.TYPE_AD == item.getViewType() && item instanceof AdItem) {
                AdItem adItem = (AdItem) item;
                if (adView == adItem.adView) {
                    if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    // Clearing the view means later rebuilds skip this slot until setAdViews
                    // supplies a new view.
                    adItem.adView = null;
                    // Removing the item shifts the later items down, so the loop stops after the
                    // one match and reports its old index.
                    items.remove(i);

                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * Hands ad views to the adapter. With isTpl, the first three views fill the top, middle and
     * bottom slots in order, and slots left without a view are cleared; two views fill top and
     * middle and leave bottom empty. Otherwise, the first view becomes the floating ad. The list
     * is then rebuilt and fully refreshed. A null or empty list changes nothing.
     */
    void setAdViews(List<? extends View> views, boolean isTpl) {
        if (null == views || views.isEmpty()) return;
        if (isTpl) {
            topAd.adView = null;
            middleAd.adView = null;
            bottomAd.adView = null;

            for (int i = 0; i < 3 && i < views.size(); ++i) {
                switch (i) {
                    case 0:
                        topAd.adView = views.get(i);
                        break;
                    case 1:
                        middleAd.adView = views.get(i);
                        break;
                    case 2:
                        bottomAd.adView = views.get(i);
                        break;
                }
            }

        } else {
            floatingAd.adView = views.get(0);
        }

        rebuildItems();

        notifyDataSetChanged();

    }

    /**
     * Passes null pages to the header banner while it is still reachable. The method does nothing
     * before the header is bound or after the banner has been collected.
     */
    public void clearBannerPages() {
        if (null != bannerRef) {
            ConvenientBanner<MainPageModel.MainBanner> banner = bannerRef.get();
            if (null != banner) {
                banner.setPages(null, null);
            }
        }
    }

    /**
     * Stops auto turning on the live header banner, if any.
     */
    public void stopBannerTurning() {
        if (null != bannerRef) {
            ConvenientBanner<MainPageModel.MainBanner> banner = bannerRef.get();
            if (null != banner) {
                banner.stopTurning();
            }
        }
    }

    /**
     * Resumes auto turning with a 15000 ms interval, the same interval bindBanner uses.
     */
    public void startBannerTurning() {
        if (null != bannerRef) {
            ConvenientBanner<MainPageModel.MainBanner> banner = bannerRef.get();
            if (null != banner) {
                banner.startTurning(15000);
            }
        }
    }

    /**
     * 设置首页模板对象
     */
    public void setPageModel(MainPageModel pageModel) {
        this.pageModel = pageModel;
        rebuildItems();
    }

    /**
     * 设置首页社交作品对象
     */
    public void setSocialWorks(List<SocialWorksMode> works) {
        // Replaces the works list. worksTitleAdded starts true, so a call before the first rebuild
        // adds no title to the still-empty list; rebuildItems adds the title later. Passing no
        // works leaves an already-added title in place.
        this.works.clear();
        if (null != works && !works.isEmpty()) {
            // Only one works title may be added. rebuildItems resets the flag whenever it clears the
            // list.
            if (!this.worksTitleAdded) {
                this.worksTitleAdded = true;
                this.items.add(new SectionTitleItem("热门作品"));
            }
            this.works.addAll(works);
        }
        notifyDataSetChanged();
    }

    /**
     * Maps a work's index to its adapter position: items.size() plus the index, plus one for works
     * after the first when the floating ad is present. Example: with 10 items and the ad, work 0
     * is at position 10 and work 2 is at position 13.
     */
    public void notifyWorkChanged(SocialWorksMode work) {
        if (work == null) return;

        int index = this.works.indexOf(work);
        if (index != -1) {
            notifyItemChanged(items.size() + index + (index > 0 ? getAdOffset() : 0));
        }
    }

    /**
     * An empty item list, as before any rebuild, shows nothing even when works are loaded. The
     * floating ad counts only once works exist. Example: 10 items and 5 works give 15 positions,
     * or 16 with the ad.
     */
    @Override
    public int getItemCount() {
        if (this.items.isEmpty()) return 0;
        return this.items.size() + this.works.size() + (this.works.isEmpty() ? 0 : getAdOffset());
    }

    private int getAdOffset() {
        return this.floatingAd.hasAdView() ? 1 : 0;
    }

    /**
     * Items come first, then works. The single position items.size()+1 becomes the floating ad
     * when it has a view. Example: with 10 items, position 10 is the first work, 11 is the ad and
     * 12 is the second work.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < this.items.size()) {
            return this.items.get(position).getViewType();
        } else if (position == this.items.size() + 1 && floatingAd.hasAdView()) {
            return HomeItem.TYPE_AD2;
        }
        return HomeItem.TYPE_WORK;
    }

    /**
     * 增量加载
     */
    public void appendSocialWorks(List<SocialWorksMode> works) {
        // pos is the old count. The inserted range therefore covers the new works and, when works
        // were empty and the floating ad has a view, the ad slot that now counts too. Example: 10
        // items, no works and the ad present give pos 10; adding 3 works makes the count 14, so 4
        // positions are inserted.
        if (null != works && !works.isEmpty()) {
            int pos = this.getItemCount();

            this.works.addAll(works);

            notifyItemRangeInserted(pos, this.getItemCount() - pos);
        }
    }

    /**
     * The banner is recorded before the model check, so starting and stopping banner turning work
     * even while no model is set.
     */
    private void bindHeader(HeaderHolder header) {
        if (null == header) return;

        this.bannerRef = new WeakReference<>(header.banner);

        MainPageModel pageModel = this.pageModel;
        if (null == pageModel) return;

        bindBanner(header, pageModel);
        bindProductShortcuts(header, pageModel);
    }

    /**
     * Clears the items and the title flag, then adds the header; without a model, only the header
     * remains. With a non-empty sort list, each known key adds its section or banner in list
     * order: keys left out of the list are skipped, repeated keys add their part again, and
     * unknown or null keys are ignored. Otherwise, a default order interleaves the sections with
     * the five banners.
     */
    private void rebuildItems() {

        this.items.clear();

        this.worksTitleAdded = false;

        // 头部各项按照首页模板类型的排列顺序来
        this.items.add(new HeaderItem());

        MainPageModel pageModel = this.pageModel;
        if (null == pageModel) return;

        ArrayList<String> sorts = pageModel.getSort();
        if (sorts == null || sorts.isEmpty()) {

            // 如果不指定顺序，则按照默认顺序排布
            addMusicAlbumSection();
            addTopBanner();
            addArticleSection();
            addSecondBanner();
            addPhotoBookSection();
            addThirdBanner();
            addMusicVideoSection();
            addFourthBanner();
            addTextAlbumSection();
            addFifthBanner();
            addVideoSection();
            addHotProducts();

        } else {
            for (String sort : sorts) {
                if (null == sort) continue;
                switch (sort) {
                    case "inner1":
                        addTopBanner();
                        break;
                    case "inner2":
                        addSecondBanner();
                        break;
                    case "inner3":
                        addThirdBanner();
                        break;
                    case "inner4":
                        addFourthBanner();
                        break;
                    case "inner5":
                        addFifthBanner();
                        break;
                    case "tpls_musicalbum":
                        addMusicAlbumSection();
                        break;
                    case "tpls_mvalbum":
                        addMusicVideoSection();
                        break;
                    case "tpls_tuwen":
                        addArticleSection();
                        break;
                    case "tpls_pb":
                        addPhotoBookSection();
                        break;
                    case "tpls_qw":
                        addVideoSection();
                        break;
                    case "tpls_textalbum":
                        addTextAlbumSection();
                        break;
                    case "hotprods":
                        addHotProducts();
                        break;
                    default:
                        break;
                }
            }
        }

        // 热门作品 分界点
        if (!works.isEmpty()) {
            this.worksTitleAdded = true;
            this.items.add(new SectionTitleItem("热门作品"));
        }
    }

    /**
     * Sizes the banner to the screen width using the first banner's aspect ratio, then sets the
     * pages, indicator and click handling. Multiplying before dividing keeps integer precision: a
     * 750x300 banner on a 1080-pixel-wide screen gets 1080*300/750 = 432. Without a known size, a
     * 1242x600 ratio is assumed: 1080*600/1242 = 521.
     */
    private void bindBanner(HeaderHolder header, MainPageModel pageModel) {
        if (null == pageModel) return;

        if (null == header) return;

        ConvenientBanner<MainPageModel.MainBanner> banner = header.banner;
        if (null == banner) return;

        List<MainPageModel.MainBanner> banners = pageModel.getBanners();
        // Returns before touching the banner when the model has no banners, so the banner keeps
        // whatever size and pages it had.
        if (null == banners || banners.isEmpty()) return;

        final MainPageModel.MainBanner firstItem = banners.get(0);

        DisplayMetrics dm = banner.getContext().getResources().getDisplayMetrics();

        int targetHeight;
        if (firstItem.getWidth() > 0 && firstItem.getHeight() > 0) {
            targetHeight = dm.widthPixels * firstItem.getHeight() / firstItem.getWidth();

        } else {
            // 自动缩小到屏幕宽度
            targetHeight = dm.widthPixels * 600 / 1242;
        }
        banner.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                targetHeight));

        //设置图片集合
        banner.setPages(HomeAdapter.this::createBannerPage, banners)
                //设置指示器
                .setPageIndicator(new int[]{R.drawable.oval_samll_half_transparency, R.drawable.oval_samll_white})
                //设置指示器位置（左、中、右）
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(pos -> onBannerItemClick(banners, pos));

        banner.setCanLoop(true);
        // A banner that is already turning is not restarted, since the header is bound again on
        // each full refresh.
        if (!banner.isTurning()) {
            banner.startTurning(15000);
        }
    }


    /**
     * Splits the products into the print entry, the photo book entry and the rest; when several
     * products match a type, the last one wins. The rest fill the icon slots in order: eight
     * slots, or twelve with the more-icons layout shown when there are more than eight. Products
     * beyond the last slot get no icon, and slots beyond the product count are left unchanged.
     */
    private void bindProductShortcuts(HeaderHolder header, MainPageModel pageModel) {
        // 工具快捷方式
        if (null == header || null == pageModel) return;

        ArrayList<MainPageModel.CustomProduct> products = pageModel.getCustoms();
        if (null == products || products.isEmpty()) return;

        ArrayList<MainPageModel.CustomProduct> brandCustoms = new ArrayList<>();

        MainPageModel.CustomProduct topModule = null;
        MainPageModel.CustomProduct bottomModule = null;

        for (MainPageModel.CustomProduct custom : products) {
            if (AppConstants2.isChongyin(custom.getProdtype())) {
                topModule = custom;
            } else if (AppConstants2.isPhotoBook(custom.getProdtype())) {
                bottomModule = custom;
            } else {
                brandCustoms.add(custom);
            }
        }

        ArrayList<ImageView> iconList = new ArrayList<>();

        iconList.add(header.startIcon1);
        iconList.add(header.startIcon2);
        iconList.add(header.startIcon3);
        iconList.add(header.startIcon4);
        iconList.add(header.startIcon5);
        iconList.add(header.startIcon6);
        iconList.add(header.startIcon7);
        iconList.add(header.startIcon8);

        // Example: ten ordinary products open the extra icons, fill icons 1 to 10, and leave 11
        // and 12 as the layout had them.
        if (brandCustoms.size() > 8) {
            header.moreIconsLayout.setVisibility(View.VISIBLE);

            iconList.add(header.startIcon9);
            iconList.add(header.startIcon10);
            iconList.add(header.startIcon11);
            iconList.add(header.startIcon12);
        } else {
            header.moreIconsLayout.setVisibility(View.GONE);
        }

        for (int i = 0; i < brandCustoms.size() && i < iconList.size(); ++i) {
            MainPageModel.CustomProduct custom = brandCustoms.get(i);
            ImageView currentIconView = iconList.get(i);

            // A product without a picture falls back to a bundled icon chosen by getProductIcon.
            if (!TextUtils.isEmpty(custom.getPic())) {
                ImageLoader.getInstance().displayWithOptions(custom.getPic(),
                        currentIconView,
                        this.defaultImageOptions);
            } else {
                currentIconView.setImageResource(getProductIcon(custom));
            }

            currentIconView.setVisibility(View.VISIBLE);

            currentIconView.setOnClickListener(v -> onProductItemClick(custom, v));
        }

        // Copied to finals for the lambdas; either may be null when the model had no such product,
        // and the callback then receives null.
        final MainPageModel.CustomProduct printProduct = topModule;
        final MainPageModel.CustomProduct bookProduct = bottomModule;
        header.photoPrintContainer.setOnClickListener(v -> onTopProductClick(printProduct, v));// 照片打印
        header.photoPrintLayout.setOnClickListener(v -> onTopProductClick(printProduct, v));// 照片打印
        header.photoBookContainer.setOnClickListener(v -> onBottomProductClick(bookProduct, v));// 照片书
        header.photoBookLayout.setOnClickListener(v -> onBottomProductClick(bookProduct, v));// 照片书
    }

    /**
     * Binds an inline banner; a missing item or banner leaves the holder as it was. The ratio is
     * set only when both sizes are positive; otherwise, the image view keeps its current ratio.
     */
    private void bindHomeTopBanner(ActiveBannerHolder holder, BannerItem bannerItem) {
        if (bannerItem == null) return;

        if (bannerItem.banner == null )  return;

        holder.itemView.setOnClickListener(v -> onActiveBannerClick(bannerItem, v));

        // 设置banner比例
        if (bannerItem.banner.getWidth() > 0 && bannerItem.banner.getHeight() > 0) {
            holder.bannerImage.setRatio(RatioDatumMode.DATUM_WIDTH,
                    bannerItem.banner.getWidth(), bannerItem.banner.getHeight());
        }
        ImageLoader.getInstance().displayWithOptions(bannerItem.banner.getPic(), holder.bannerImage, bannerImageOptions);
    }

    /**
     * Handles three ranges of positions: position 0 is the header, bound from the model; the rest
     * of the item list is dispatched on the item's type; positions past the list are the floating
     * ad or a work. Each branch casts the holder to the class that onCreateViewHolder made for
     * that type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class is checked as well, because onCreateViewHolder's default case also
        // produces header holders.
        if (position == 0 && !this.items.isEmpty() && (holder instanceof HeaderHolder)) {
            bindHeader((HeaderHolder) holder);
            return;
        }
        if (position < this.items.size()) {
            HomeItem item = this.items.get(position);
            switch (item.getViewType()) {
                case HomeItem.TYPE_CATEGORY:
                    ((CategoryHolder) holder).bindCategory(true, (item instanceof CategoryItem) ? (CategoryItem) item : null, listener);
                    break;
                case HomeItem.TYPE_TEMPLATE_ROW:
                    ((TemplateRowHolder) holder).bindRow((item instanceof TemplateRowItem) ? (TemplateRowItem) item : null, defaultImageOptions, listener);
                    break;
                case HomeItem.TYPE_TEMPLATE_BOOK:
                    ((TemplateBookHolder) holder).bindRow((item instanceof TemplateRowItem) ? (TemplateRowItem) item : null, defaultImageOptions, listener);
                    break;
                case HomeItem.TYPE_WORK:
                    // 理论上不应该进这里
                    break;

                case HomeItem.TYPE_AD: {
                    ExpressAdHolder adHolder = (ExpressAdHolder) holder;
                    HomeItem adItem = items.get(position);
                    // A non-ad item with the ad type gets an emptied, hidden holder instead of a
                    // stale ad.
                    if (adItem instanceof AdItem) {
                        adHolder.itemView.setVisibility(View.VISIBLE);
                        adHolder.bindAd((AdItem) adItem);
                    } else {
                        ((ViewGroup) adHolder.itemView).removeAllViews();
                        adHolder.itemView.setVisibility(View.GONE);
                    }
                    break;
                }
                case HomeItem.TYPE_BANNER:
                    bindHomeTopBanner((ActiveBannerHolder) holder,
                            (items.get(position) instanceof BannerItem) ? (BannerItem) items.get(position) : null);
                    break;
                case HomeItem.TYPE_HEADER:
                    break;
                case HomeItem.TYPE_SECTION_TITLE:
                    BaseActivity.setTextOrEmpty(((WorksCategoryHolder) holder).titleView, items.get(position).getTitle());
                    break;
                default:
                    break;
            }
            return;
        }

        // Only the position right after the first work reaches this branch, and only while the
        // floating ad has a view.
        if (HomeItem.TYPE_AD2 == getItemViewType(position)) {
            ((ExpressAd2Holder) holder).bindAd(floatingAd);
            return;
        }

        WorksHolder workHolder = (WorksHolder) holder;

        // 第一个作品之后插入了广告时，后面的作品位置要减一
        int workPos;
        // Converts the position to a works index, skipping the ad slot. Position items.size() is
        // always work 0; later positions drop one more when the floating ad is present. Example:
        // with 10 items and the ad, position 12 is work 1.
        if (position > items.size()) {
            if (floatingAd.hasAdView()) {
                workPos = position - items.size() - 1;
            } else {
                workPos = position - items.size();
            }
        } else {
            workPos = position - items.size();
        }

        SocialWorksMode work = works.get(workPos);
        if (null == work) return;

        ImageLoader.getInstance().displayWithOptions(work.getAuthorAvatar(), workHolder.avatar, this.avatarImageOptions);
        BaseActivity.setTextOrEmpty(workHolder.nicknameView, work.getAuthorName());

        ImageLoader.getInstance().displayWithOptions(work.getCoverPic(), workHolder.itemIcon, bannerImageOptions);

        // The play tip shows only for namecard works; INVISIBLE keeps its space on the other
        // cards.
        if (work.isNamecardWork()) {
            workHolder.playTip.setVisibility(View.VISIBLE);
        } else {
            workHolder.playTip.setVisibility(View.INVISIBLE);
        }

        BaseActivity.setTextOrEmpty(workHolder.titleView, work.getTitle());
        BaseActivity.setTextOrEmpty(workHolder.scanCountView, FormatUtils.formatCount(work.getViewCount()) + " 浏览");
        BaseActivity.setTextOrEmpty(workHolder.likeCountView, FormatUtils.formatCount(work.getLikeCount()) + " 点赞");
        BaseActivity.setTextOrEmpty(workHolder.commentCountView, FormatUtils.formatCount(work.getCommentCount()) + " 评论");

        // An empty group name hides the label but keeps its space.
        if (TextUtils.isEmpty(work.getGroupName())) {
            workHolder.groupView.setVisibility(View.INVISIBLE);
        } else {
            workHolder.groupView.setVisibility(View.VISIBLE);
        }

        BaseActivity.setTextOrEmpty(workHolder.groupView, work.getGroupName());
        // The like view's selected state follows whether the work is liked.
        workHolder.likeCountView.setSelected(work.isLiked());

        // A fresh listener on every bind ties the card's clickable views to this work and replaces
        // the listeners left from the holder's previous work.
        WorkClickListener clickListener = new WorkClickListener(work, this.listener);

        workHolder.groupView.setOnClickListener(clickListener);
        workHolder.likeCountView.setOnClickListener(clickListener);
        workHolder.itemView.setOnClickListener(clickListener);
        workHolder.shareView.setOnClickListener(clickListener);

        workHolder.avatar.setOnClickListener(clickListener);
        workHolder.nicknameView.setOnClickListener(clickListener);
    }

    /**
     * Returns the cached header holder at most once and clears the cache so that it is not handed
     * out twice; otherwise, a new header is inflated.
     */
    private HeaderHolder createHeaderHolder(ViewGroup parent) {
        if (null != cachedHeader) {
            HeaderHolder temp = cachedHeader;
            cachedHeader = null;
            return temp;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_header, parent, false);
        return new HeaderHolder(view);
    }

    /**
     * Each view type inflates its own layout; TYPE_HEADER and any unknown type fall through to the
     * header holder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case HomeItem.TYPE_CATEGORY: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_category, parent, false);
                return new CategoryHolder(view);
            }
            case HomeItem.TYPE_TEMPLATE_ROW: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_templates, parent, false);
                return new TemplateRowHolder(view);
            }
            case HomeItem.TYPE_TEMPLATE_BOOK: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_template_book, parent, false);
                return new TemplateBookHolder(view);
            }
            case HomeItem.TYPE_SECTION_TITLE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_works_category, parent, false);
                return new WorksCategoryHolder(view);
            }
            case HomeItem.TYPE_WORK: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_works, parent, false);
                return new WorksHolder(view);
            }
            case HomeItem.TYPE_BANNER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_active_banner, parent, false);
                return new ActiveBannerHolder(view);
            }
            case HomeItem.TYPE_AD: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_express_ad, parent, false);
                return new ExpressAdHolder(view);
            }
            case HomeItem.TYPE_AD2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_express_ad2, parent, false);
                return new ExpressAd2Holder(view);
            }
            case HomeItem.TYPE_HEADER:
            default:
                return createHeaderHolder(parent);
        }
    }

    /**
     * Keeps the last recycled header so that a later header request reuses its views and banner
     * instead of inflating new ones.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof HeaderHolder) {
            cachedHeader = (HeaderHolder) holder;
        }

    }

    /**
     * Returns the sort key of the last loaded work, or 0 when no works are loaded.
     */
    public long getLastWorkTimestamp() {
        if (works.isEmpty()) return 0;

        return works.get(works.size() - 1).getSortKey();
    }

    /**
     * Ad shown between the first and second works. setAdViews fills it when isTpl is false, and
     * removeAdView clears it.
     */
    private final AdItem floatingAd = new AdItem();

    /**
     * Picks a bundled icon for a product. Without a prodtype, the command decides: mini-game
     * commands get the ecard icon, an "openurl" command of type "kuyin" with params gets the ring
     * icon, and anything else gets the launcher icon. Known prodtypes map to their own icons;
     * unknown types and null products get the launcher icon.
     */
    public static int getProductIcon(@Nullable MainPageModel.CustomProduct product) {
        if (null == product) return R.drawable.ic_launcher;
        if (TextUtils.isEmpty(product.getProdtype())) {
            // 没有指定类型时，根据命令来
            if (CmdHelper.isMiniGameCmd(product.getCmd())) {
                // 卡片
                return R.drawable.ic_ecard;
            }
            // 铃声
            if (null != product.getCmd() && null != product.getCmd().params
                    && "openurl".equals(product.getCmd().command)
                    && "kuyin".equals(product.getCmd().type())) {
                return R.drawable.ic_ring;
            }
            return R.drawable.ic_launcher;
        }

        // The default label comes first, but a Java switch matches case labels regardless of their
        // order, so default only catches types that are not listed.
        switch (product.getProdtype()) {
            default:
                return R.drawable.ic_launcher;
            case "musicalbum":
                return R.drawable.ic_music_album;
            case "qwcollage":
                return R.drawable.ic_qw_collage;
            case "tuwen":
                return R.drawable.ic_article;
            case "photobook":
                return R.drawable.ic_photobook;
            case "textalbum":
                return R.drawable.ic_home_text;
            case "qwvideo":
                return R.drawable.ic_qw;
            case "mvalbum":
                return R.drawable.ic_home_mv;
            case "pintu":
                return R.drawable.ic_collage;
            case "chongyin":
                return R.drawable.ic_photo_printing;
            case "pailide":
                return R.drawable.ic_polaroid;
            case "namecard":
                return R.drawable.ic_card;
            case "ecard":
                return R.drawable.ic_ecard;
        }
    }
}
