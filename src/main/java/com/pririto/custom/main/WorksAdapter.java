/*
 * Feeds a RecyclerView profile page whose first three positions are always a user header, an order
 * and cart summary, and a category selector. What follows depends on the mode. In all-works mode,
 * local article drafts without a work number come first, then published works grouped under month
 * header rows. In category mode, one row per product type appears with its count, and in local
 * mode nothing follows the three fixed rows. Callers load data through setWorks, addWorks,
 * setArticles and setProducts, and switch content with setMode. Header, order and category taps go
 * to one shared View.OnClickListener, while work and product taps go to the WorksActionListener.
 */
package com.pririto.custom.main;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.article.ArticleDrafts;
import com.pririto.custom.article.DraftModel;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.cart.CartManager;
import com.pririto.custom.cart.CartModel;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.util.BitmapTransforms;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;
import feature.FeatureGate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; entries of rows report TYPE_MONTH or TYPE_WORK through
     * ListRow.getViewType.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ORDERS = 1;
    private final static int TYPE_CATEGORY = 2;
    private final static int TYPE_MONTH = 3;
    private final static int TYPE_WORK = 4;
    private final static int TYPE_PRODUCT = 5;
    private final static int TYPE_EMPTY = 6;

    /**
     * Display modes set by setMode; they decide what follows the three fixed rows and which
     * mutations send item-level notifications.
     */
    public final static int MODE_ALL = 0;
    public final static int MODE_CATEGORY = 1;
    public final static int MODE_LOCAL = 2;

    /**
     * Defaults to the all-works list. setMode only stores the value, so after switching the caller
     * must trigger a full refresh, since the count and view type of every position past the fixed
     * rows change.
     */
    private int mode = MODE_ALL;

    /**
     * Published works and their month headers in display order, each header placed before a run of
     * works sharing its year-month key.
     */
    private final ArrayList<ListRow> rows = new ArrayList<>();
    /**
     * Product-type summary rows shown in category mode; removeWork decrements their count fields
     * in place.
     */
    private final ArrayList<ProductItemBean> products = new ArrayList<>();

    private final View.OnClickListener clickListener;
    private final WorksActionListener actionListener;

    /**
     * Last order summary passed in by the caller; null keeps the order badge hidden.
     */
    private OrderStateNum orderState;
    private ImageOptions avatarOptions;

    private ImageOptions imageOptions;
    private ImageOptions coverOptions;
    /**
     * Number of drafts kept by setArticles; added to the displayed count of the "tuwen" product
     * row.
     */
    private int articleCount = 0;

    /**
     * Full draft list from the last setArticles call, including drafts that already have a work
     * number; binding searches it to attach a draft to a published album work.
     */
    private List<DraftModel> articles;

    /**
     * Drafts without a work number turned into list items; in all-works mode they occupy positions
     * 3 onward, ahead of rows.
     */
    private final java.util.ArrayList<WorksItem> articleItems = new java.util.ArrayList<WorksItem>();

    /**
     * First adapter position of rows in all-works mode: three fixed rows plus the draft items.
     * With two drafts, rows.get(0) sits at position 5.
     */
    private int getArticleOffset() {
        return 3 + articleItems.size();
    }

    /**
     * Products start right after the three fixed rows, so products.get(0) is at position 3.
     */
    private int getProductOffset() {
        return 3;
    }

    /**
     * Common type for entries of rows, so getItemViewType can ask each entry whether it is a month
     * header or a work.
     */
    interface ListRow {
        int getViewType();
    }

    /**
     * Maps a product type string to its badge drawable. Null or an unknown type gives 0, which
     * bindItem treats as no badge and clears the image. The two "qw" types share one badge.
     */
    public static int getBadgeRes(String pType) {
        if (pType == null) return 0;
        switch (pType) {
        case "qwcollage":
        case "qwvideo":
            return R.drawable.ic_badge_qw;
        case "musicalbum":
            return R.drawable.ic_badge_music_album;
        case "photobook":
            return R.drawable.ic_badge_book;
        case "namecard":
            return R.drawable.ic_badge_card;
        case "mvalbum":
            return R.drawable.ic_badge_mv_album;
        case "textalbum":
            return R.drawable.ic_badge_text_album;
        case "tuwen":
            return R.drawable.ic_badge_article;
        default:
            return 0;
        }
    }

    /**
     * Receives taps on work cards and product rows; upload and delete are only wired for photo
     * album works whose status is not 8.
     */
    public interface WorksActionListener {
        void onWorkClick(WorksItem item);

        void onProductClick(ProductItemBean item);

        void onMoreClick(WorksItem item);

        void onUploadClick(WorksItem item);

        void onDeleteClick(WorksItem item);
    }

    /**
     * Builds the three image option sets once per adapter so every bind reuses them. RGB_565
     * stores two bytes per pixel with no alpha, half the bitmap memory of ARGB_8888.
     */
    WorksAdapter(@NonNull View.OnClickListener pClickListener,
            @NonNull WorksActionListener pActionListener) {
        super();

        // Avatar loads use the login default image as placeholder, fallback and error alike, and
        // downsample to the library's default sample width.
        this.avatarOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_avator_login)
                .setFallbackResId(R.drawable.default_avator_login)
                .setErrorResId(R.drawable.default_avator_login)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setOverrideWidth(ImageOptions.defaultSampleSize)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Used for work covers other than photo album and verified types, with the same default
        // image for placeholder, missing URL and error.
        this.imageOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_img_bg_h)
                .setFallbackResId(R.drawable.default_img_bg_h)
                .setErrorResId(R.drawable.default_img_bg_h)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Same settings as imageOptions; handed to WorkHolder.bind for photo album and verified
        // works.
        this.coverOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_img_bg_h)
                .setFallbackResId(R.drawable.default_img_bg_h)
                .setErrorResId(R.drawable.default_img_bg_h)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        this.clickListener = pClickListener;
        this.actionListener = pActionListener;
    }

    /**
     * Changes which content follows the fixed rows; no notification is sent here.
     */
    void setMode(int pMode) {
        this.mode = pMode;
    }

    /**
     * Stored for the next bind of the orders row; this call does not refresh that row.
     */
    public void setOrderState(OrderStateNum pOrderState) {
        this.orderState = pOrderState;
    }

    public OrderStateNum getOrderState() {
        return orderState;
    }

    /**
     * Rebuilds rows from scratch, inserting a new month header whenever an item's year-month key
     * differs from the current header's. Items must therefore arrive sorted by creation time for
     * each month to appear once: keys A, A, B, A give header A with two works, header B with one
     * work, then header A again with one work. Null or empty input leaves rows empty, and no
     * notification is sent.
     */
    void setWorks(List<WorksItem> pList) {
        rows.clear();

        if (pList == null || pList.isEmpty()) {
            return;
        }

        MonthHeaderRow currRow = null;

        for (WorksItem item : pList) {
            if ((currRow == null || !MonthHeaderRow.sameMonthAs(currRow, item))) {
                currRow = new MonthHeaderRow(item.getCreateTime());
                rows.add(currRow);
            }
            rows.add(new WorkRow(item));
        }
    }

    /**
     * Replaces the product rows with the given list's contents; null or empty leaves none. No
     * notification is sent.
     */
    void setProducts(List<ProductItemBean> pList) {
        products.clear();

        if (pList == null || pList.isEmpty()) {
            return;
        }

        products.addAll(pList);
    }

    /**
     * Appends a further page of works. Continuing from the last month header already present means
     * a page that starts in the same month as the previous page ends adds no duplicate header.
     * Empty input changes nothing, and no notification is sent.
     */
    void addWorks(List<WorksItem> pList) {
        if (pList == null || pList.isEmpty()) {
            return;
        }

        MonthHeaderRow currRow = null;

        // Scans backward because the last header is the one governing the tail of the list.
        for (int i = rows.size() - 1; i >= 0; i--) {
            ListRow row = rows.get(i);
            if (TYPE_MONTH == row.getViewType() && row instanceof MonthHeaderRow) {
                currRow = (MonthHeaderRow) row;
                break;
            }
        }

        for (WorksItem item : pList) {
            if ((currRow == null || !MonthHeaderRow.sameMonthAs(currRow, item))) {
                currRow = new MonthHeaderRow(item.getCreateTime());
                rows.add(currRow);
            }
            rows.add(new WorkRow(item));
        }
    }

    /**
     * Applies a changed work to the first row with the same work number; input without a work
     * number is ignored. The existing WorksItem object stays in place, and only permission, social
     * state, title and share fields are copied, so counts, cover and other fields keep their old
     * values.
     */
    void updateWork(WorksItem pWorks) {
        if (pWorks == null) {
            return;
        }

        String workNo = pWorks.getWorkNo();
        if (TextUtils.isEmpty(workNo)) {
            return;
        }

        // pos indexes rows, not adapter positions. The adapter position adds the three fixed rows
        // and the draft count: pos 4 with two drafts is position 9.
        for (int pos = 0; pos < rows.size(); pos++) {
            ListRow row = rows.get(pos);

            if (TYPE_WORK == row.getViewType()) {
                WorksItem item = WorkRow.getItem((WorkRow) row);
                if (workNo.equals(item.getWorkNo())) {
                    if (pWorks.isDeleted()) {
                        rows.remove(pos);
                        // Other modes do not display rows, so there is no visible item to remove
                        // there; the change appears once the list is refreshed in full.
                        if (mode == MODE_ALL) {
                            notifyItemRemoved(pos + getArticleOffset());
                        }
                    } else {
                        item.setPermission(pWorks.getPermission());
                        item.setSocialState(pWorks.getSocialState());
                        item.setTitle(pWorks.getTitle());
                        item.setShareTitle(pWorks.getShareTitle());
                        item.setShareContent(pWorks.getShareContent());
                        item.setSharePic(pWorks.getSharePic());
                        item.setShareUrl(pWorks.getShareUrl());
                        item.setSocialUrl(pWorks.getSocialUrl());
                        item.setSharePicMini(pWorks.getSharePicMini());
                        item.setShareUrlMini(pWorks.getShareUrlMini());

                        // 仅在“全部作品”模式刷新单条
                        if (mode == MODE_ALL) {
                            notifyItemChanged(pos + getArticleOffset());
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Removes the first work row with this number, then lowers the matching product type's count
     * by one, so the category view stays in step without reloading.
     */
    void removeWork(String pWorkNo) {
        if (TextUtils.isEmpty(pWorkNo)) {
            return;
        }

        for (int pos = 0; pos < rows.size(); pos++) {
            ListRow row = rows.get(pos);

            if (TYPE_WORK == row.getViewType()) {
                WorksItem item = WorkRow.getItem((WorkRow) row);
                if (pWorkNo.equals(item.getWorkNo())) {
                    rows.remove(pos);
                    // 仅在“全部作品”模式刷新
                    if (mode == MODE_ALL) {
                        notifyItemRemoved(pos + getArticleOffset());
                    }

                    break;
                }
            }
        }

        // The product type is parsed from the work number and adjusted whether or not a row
        // matched. If no type can be parsed, only the row removal happens.
        String prodType = WorksItem.parseProductType(pWorkNo);
        if (TextUtils.isEmpty(prodType)) {
            return;
        }

        for (int pos = 0; pos < products.size(); pos++) {
            ProductItemBean row = products.get(pos);
            if (prodType.equals(row.prodType)) {
                // Count is floored at zero, so repeated removals never show a negative number.
                if (row.count > 0) {
                    row.count -= 1;
                }

                // 仅在分类模式刷新
                if (MODE_CATEGORY == mode) {
                    // Product pos maps to adapter position pos + 3.
                    notifyItemChanged(pos + getProductOffset());
                }
                break;
            }
        }
    }

    public boolean isAllMode() {
        return mode == MODE_ALL;
    }

    /**
     * All-works mode gives fixed rows plus drafts plus rows, or one extra position for the empty
     * placeholder when both lists are empty (3 + 0 + 1 = 4). Category mode gives 3 plus the
     * product count, or 4 with the placeholder. Local mode gives only the three fixed rows.
     */
    @Override
    public int getItemCount() {
        if (mode == MODE_ALL) {
            if (rows.isEmpty() && articleItems.isEmpty())
                return getArticleOffset() + 1;
            else
                return getArticleOffset() + rows.size();
        } else if (MODE_CATEGORY == mode) {
            if (products.isEmpty())
                return getProductOffset() + 1;
            else
                return getProductOffset() + products.size();
        } else {
            return 3;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 are fixed regardless of mode, so the header, orders and category rows
        // are always present.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (1 == position) {
            return TYPE_ORDERS;
        } else if (2 == position) {
            return TYPE_CATEGORY;
        } else if (mode == MODE_ALL) {
            if (rows.isEmpty() && articleItems.isEmpty()) {
                return TYPE_EMPTY;
            } else {
                // Example with two drafts and rows [header, work, work]: position 4 gives listPos
                // 1, a draft, so TYPE_WORK. Position 5 gives listPos 0 after subtracting the
                // drafts, which is the month header.
                int listPos = position - 3;

                if (listPos < articleItems.size()) {
                    return TYPE_WORK;
                } else {
                    listPos -= articleItems.size();
                }

                if (listPos >= 0 && listPos < rows.size()) {
                    return rows.get(listPos).getViewType();
                }

                // Positions past the end of rows fall back to TYPE_MONTH; getItemCount never
                // produces such positions.
                return TYPE_MONTH;
            }
        } else {
            // Reached in category mode; local mode never gets here because its item count stops at
            // 3.
            if (products.isEmpty()) {
                return TYPE_EMPTY;
            } else {
                return TYPE_PRODUCT;
            }
        }
    }

    /**
     * Keeps the full list for draft lookup and turns each draft without a work number into a
     * WorksItem typed "tuwen". Each item gets a local cover and a local database key, which
     * bindItem uses to show the draft marker when it is not null. The create-time field is filled
     * from getContent(). Items are re-sorted by ArticleDrafts.WorksTimeComparator after each
     * addition, so the final order is that comparator's. A null list clears the drafts, and no
     * notification is sent.
     */
    public void setArticles(List<DraftModel> articles) {
        this.articles = articles;

        this.articleCount = 0;
        this.articleItems.clear();

        if (this.articles != null) {
            for (DraftModel articleDrafts : articles) {
                if (TextUtils.isEmpty(articleDrafts.getWorkNo())) {
                    articleCount += 1;

                    WorksItem item = new WorksItem();
                    // 草稿片的封面指向本地封面
                    item.setLocalCover(articleDrafts.getCoverPicLocal());
                    item.setLocalDbKey(articleDrafts.getId());
                    item.setTitle(articleDrafts.getTitle());
                    item.setShareTitle(articleDrafts.getTitle());
                    item.setDesc(articleDrafts.getThemeTitle());
                    item.setWorkNo(articleDrafts.getWorkNo());
                    item.setCreateTime(articleDrafts.getContent());
                    item.setProductType("tuwen");
                    articleItems.add(item);

                    Collections.sort(articleItems, new ArticleDrafts.WorksTimeComparator());
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // View type is recomputed from the position, so each case can locate its data with the
        // same offset arithmetic getItemViewType uses.
        int viewType = getItemViewType(position);
        switch (viewType) {
        // One clickListener serves the buy-VIP, fans and follow views and the whole header, so it
        // can tell them apart only by the View it receives.
        case TYPE_HEADER:
            ((ProfileHeaderHolder) holder)
                    .bind(avatarOptions)
                    .getBuyVipView(holder)
                    .setOnClickListener(clickListener);
            ((ProfileHeaderHolder) holder)
                    .getFansView(holder)
                    .setOnClickListener(clickListener);
            ((ProfileHeaderHolder) holder)
                    .getFollowView(holder)
                    .setOnClickListener(clickListener);
            ((ProfileHeaderHolder) holder).itemView.setOnClickListener(clickListener);
            break;
        // Order and cart badges are refreshed on every bind from orderState and the cart
        // singleton.
        case TYPE_ORDERS:
            ((OrdersHolder) holder)
                    .bindState(holder, orderState);
            ((OrdersHolder) holder)
                    .getCartLayout(holder)
                    .setOnClickListener(clickListener);
            ((OrdersHolder) holder)
                    .getOrderLayout(holder)
                    .setOnClickListener(clickListener);
            break;
        // Selection reflects the current mode. Tapping a tab only reaches clickListener, and the
        // adapter changes mode only through setMode.
        case TYPE_CATEGORY:
            ((CategoryHolder) holder).allWorksView.setSelected(mode == MODE_ALL);
            ((CategoryHolder) holder).categoryWorksView.setSelected(MODE_CATEGORY == mode);
            ((CategoryHolder) holder).localVideoView.setSelected(MODE_LOCAL == mode);
            ((CategoryHolder) holder).allWorksView.setOnClickListener(clickListener);
            ((CategoryHolder) holder).categoryWorksView.setOnClickListener(clickListener);
            ((CategoryHolder) holder).localVideoView.setOnClickListener(clickListener);
            break;
        case TYPE_MONTH:
            // Month rows come after the drafts, so both the fixed rows and the draft count are
            // subtracted. A failed cast or index is logged, and the recycled row keeps whatever
            // text it had.
            int listPos = position - 3 - articleItems.size();
            try {
                MonthHeaderRow row = (MonthHeaderRow) rows.get(listPos);
                ((MonthHolder) holder).monthTitleView.setText(row.label);
            } catch (Exception e) {
                AppLog.printError(e);
            }
            break;
        case TYPE_WORK:
            // Drafts occupy the first list slots, then rows; with two drafts, position 6 is
            // rows.get(1).
            listPos = position - 3;

            WorksItem worksItem = null;
            if (listPos < articleItems.size()) {
                worksItem = articleItems.get(listPos);
            } else {
                listPos -= articleItems.size();
                worksItem = WorkRow.getItem((WorkRow) rows.get(listPos));
            }

            if (worksItem != null) {
                // Photo album and verified works are checked first, so they never receive a draft
                // even if they also count as album type.
                if (worksItem.isPhotoAlbumType() || worksItem.isVerifiedType()) {
                    WorkHolder.bind((WorkHolder) holder,
                            worksItem,
                            coverOptions, actionListener, null);
                } else if (worksItem.isAlbumType()) {
                    // Album works look up the draft sharing their work number in the full list
                    // from setArticles; bindItem then copies the draft's title, cover and keys
                    // into the item.
                    DraftModel draft = ArticleDrafts.findDraftByNo(articles,
                            worksItem.getWorkNo());

                    WorkHolder.bind((WorkHolder) holder,
                            worksItem,
                            imageOptions, actionListener, draft);
                } else {
                    WorkHolder.bind((WorkHolder) holder,
                            worksItem,
                            imageOptions, actionListener, null);
                }
            }
            break;
        // Products start at position 3 in category mode; articleCount is passed so the "tuwen" row
        // can include local drafts.
        case TYPE_PRODUCT:
            ((ProductHolder) holder).bindProduct(products.get(position - 3),
                    articleCount,
                    actionListener);
            break;
        case TYPE_EMPTY:
            ((EmptyHolder) holder).emptyTextView.setText("暂无作品");
            break;
        default:
            break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type inflates its own layout; unknown types fall back to the product row layout, so
        // a holder is always returned.
        View view;
        switch (viewType) {
        case TYPE_HEADER:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tab_user_header, parent, false);
            return new ProfileHeaderHolder(view);
        case TYPE_WORK:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tab_user_works, parent, false);
            return new WorkHolder(view);
        case TYPE_MONTH:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tab_user_time_month, parent, false);
            return new MonthHolder(view);
        case TYPE_CATEGORY:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tab_user_category, parent, false);
            return new CategoryHolder(view);
        case TYPE_PRODUCT:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_works_count, parent, false);
            return new ProductHolder(view);
        case TYPE_ORDERS:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tab_user_orders_layout, parent, false);
            return new OrdersHolder(view);
        case TYPE_EMPTY:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tip_no_works, parent, false);
            // The empty tip is pushed down by the space_100 dimension and made visible whatever
            // its layout default.
            view.setPadding(0, parent.getResources().getDimensionPixelOffset(R.dimen.space_100), 0,
                    0);
            view.setVisibility(View.VISIBLE);
            return new EmptyHolder(view);
        default:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_works_count, parent, false);
            return new ProductHolder(view);
        }
    }

    /**
     * The month layout's root view must itself be a TextView, because the constructor casts
     * itemView.
     */
    private static class MonthHolder extends RecyclerView.ViewHolder {
        TextView monthTitleView;

        MonthHolder(View itemView) {
            super(itemView);
            monthTitleView = (TextView) itemView;
        }
    }

    /**
     * As with MonthHolder, the empty-tip layout root must be a TextView.
     */
    private static class EmptyHolder extends RecyclerView.ViewHolder {
        TextView emptyTextView;

        EmptyHolder(View itemView) {
            super(itemView);
            emptyTextView = (TextView) itemView;
        }
    }

    private static class ProductHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView countView;

        ProductHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_product_name);
            countView = itemView.findViewById(R.id.txt_product_count);
        }

        /**
         * Shows the product's title and count. For the "tuwen" type local drafts are added, so a
         * server count of 5 with 2 drafts reads 7. A null product leaves the holder unchanged,
         * click listener included.
         */
        void bindProduct(ProductItemBean pProduct, int articleCount,
                final WorksActionListener actionListener) {
            if (pProduct == null) {
                return;
            }

            this.nameView.setText(FormatUtils.nullToEmpty(pProduct.title));

            int count = pProduct.count;
            if ("tuwen".equals(pProduct.prodType)) {
                count += articleCount;
            }

            this.countView.setText(count + "个作品");

            // Reset on every bind because holders are recycled, so the lambda captures the product
            // now shown.
            itemView.setOnClickListener((v) -> onProductClick(actionListener, pProduct, v));
        }

        private static void onProductClick(WorksActionListener actionListener,
                ProductItemBean pProduct, View v) {
            if (actionListener != null) {
                actionListener.onProductClick(pProduct);
            }
        }
    }

    /**
     * Fills the profile header from the signed-in account held by AccountManager, switching
     * between a login prompt and the user's details.
     */
    private static class ProfileHeaderHolder extends RecyclerView.ViewHolder {
        private View loginView;

        private TextView nicknameView;
        private TextView signView;
        private View editTipView;
        private TextView buyVipView;
        private ImageView avatarView;
        private View vipTipView;
        private TextView followView;
        private TextView fansView;

        ProfileHeaderHolder(@NonNull View itemView) {
            super(itemView);

            loginView = itemView.findViewById(R.id.txt_login);
            nicknameView = itemView.findViewById(R.id.txt_nickname);
            signView = itemView.findViewById(R.id.txt_sign);
            editTipView = itemView.findViewById(R.id.img_edit_tip);
            buyVipView = itemView.findViewById(R.id.txt_buy_vip);
            avatarView = itemView.findViewById(R.id.img_avatar);
            vipTipView = itemView.findViewById(R.id.img_vip_tip);
            followView = itemView.findViewById(R.id.txt_follow);
            fansView = itemView.findViewById(R.id.txt_fans);
        }

        /**
         * These getters read the field from the holder passed in, which onBindViewHolder passes as
         * this same holder.
         */
        public TextView getBuyVipView(RecyclerView.ViewHolder holder) {
            return ((ProfileHeaderHolder) holder).buyVipView;
        }

        public TextView getFansView(RecyclerView.ViewHolder holder) {
            return ((ProfileHeaderHolder) holder).fansView;
        }

        public TextView getFollowView(RecyclerView.ViewHolder holder) {
            return ((ProfileHeaderHolder) holder).followView;
        }

        /**
         * Returns this so onBindViewHolder can chain the view getters. If the layout has no
         * nickname view, nothing is bound.
         */
        public ProfileHeaderHolder bind(ImageOptions pOptions) {
            Account account = AccountManager.getInstance().getUser();

            if (nicknameView == null) {
                return this;
            }

            // Signed out, only the login prompt and the no-login avatar show; the nickname view
            // gets the login prompt text but stays invisible.
            if (account == null) {
                nicknameView.setText("点击登录");
                signView.setText("");
                loginView.setVisibility(View.VISIBLE);
                nicknameView.setVisibility(View.INVISIBLE);
                signView.setVisibility(View.INVISIBLE);
                editTipView.setVisibility(View.GONE);
                buyVipView.setVisibility(View.GONE);
                vipTipView.setVisibility(View.GONE);
                followView.setVisibility(View.GONE);
                fansView.setVisibility(View.GONE);
                avatarView.setImageResource(R.drawable.default_avator_nologin);

                return this;
            }

            loginView.setVisibility(View.GONE);
            nicknameView.setVisibility(View.VISIBLE);
            signView.setVisibility(View.VISIBLE);

            String nickname = FormatUtils.nullToEmpty(account.getNiname());
            String tel = FormatUtils.nullToEmpty(account.getTel());
            String avatar = FormatUtils.nullToEmpty(account.getAvatarUrl());
            String sign = FormatUtils.nullToEmpty(account.getUserSign());

            // Compared before setText, so the relayout further down happens only when the text
            // actually changes.
            boolean nicknameUpdated = !nickname.equals(nicknameView.getText().toString());
            boolean userSignUpdated = !sign.equals(signView.getText().toString());

            nicknameView.setText(nickname);
            signView.setText(sign);

            // An empty avatar URL shows the logged-in default image without calling the loader.
            if (TextUtils.isEmpty(avatar)) {
                avatarView.setImageResource(R.drawable.default_avator_login);
            } else {
                ImageLoader.getInstance()
                        .displayWithOptions(avatar, avatarView, pOptions);
            }

            // The edit tip shows while either the phone number or the signature is missing.
            if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(sign)) {
                editTipView.setVisibility(View.VISIBLE);
            } else {
                editTipView.setVisibility(View.GONE);
            }

            // VIP accounts get the member-center label and the VIP mark; others get the
            // join-membership label without the mark.
            if (account.isVip()) {
                buyVipView.setText("会员中心");
                buyVipView.setVisibility(View.VISIBLE);
                vipTipView.setVisibility(View.VISIBLE);
            } else {
                buyVipView.setText("开通会员");
                buyVipView.setVisibility(View.VISIBLE);
                vipTipView.setVisibility(View.GONE);
            }

            // When the gate is off, the follow and fans views are not touched here and keep the
            // visibility they already had, such as GONE after a signed-out bind.
            if (FeatureGate.isSocialEnabled()) {
                // The counts are wrapped in black font tags and parsed as HTML, so only the number
                // is black.
                followView.setText(Html.fromHtml("关注 <font color='#000000'>" +
                        account.getFollowCount() + "</font>"));
                fansView.setText(Html.fromHtml("粉丝 <font color='#000000'>" +
                        account.getFansCount() + "</font>"));
                followView.setVisibility(View.VISIBLE);
                fansView.setVisibility(View.VISIBLE);
            }

            // 仅当昵称改变时重布局
            if (nicknameUpdated) {
                nicknameView.requestLayout();
            }

            // 仅当签名改变时重布局
            if (userSignUpdated) {
                signView.requestLayout();
            }

            return this;
        }
    }

    /**
     * Shows cart and order counts, each badge visible only for a positive count.
     */
    private static class OrdersHolder extends RecyclerView.ViewHolder {
        private View cartLayout;
        private View orderLayout;

        private TextView cartNumberView;
        private TextView orderNumberView;

        OrdersHolder(@NonNull View itemView) {
            super(itemView);

            cartLayout = itemView.findViewById(R.id.cartLayout);
            orderLayout = itemView.findViewById(R.id.orderLayout);
            cartNumberView = itemView.findViewById(R.id.cartNumberView);
            orderNumberView = itemView.findViewById(R.id.orderNumberView);
        }

        public View getCartLayout(RecyclerView.ViewHolder holder) {
            return ((OrdersHolder) holder).cartLayout;
        }

        public View getOrderLayout(RecyclerView.ViewHolder holder) {
            return ((OrdersHolder) holder).orderLayout;
        }

        /**
         * Delegates to the holder passed in, which is this holder in onBindViewHolder; returns
         * this for chaining.
         */
        public OrdersHolder bindState(RecyclerView.ViewHolder holder, OrderStateNum pState) {
            ((OrdersHolder) holder).updateCounts(pState);

            return this;
        }

        private void updateCounts(OrderStateNum pState) {
            CartModel cartModel = CartManager.getInstance().getCartModel();

            // 更新购物车计数
            if (cartModel != null && cartModel.getTotalCount() > 0) {
                cartNumberView.setText(String.valueOf(cartModel.getTotalCount()));
                cartNumberView.setVisibility(View.VISIBLE);
            } else {
                // The cart badge is GONE while the order badge below is INVISIBLE, so only the
                // order badge keeps its space when empty.
                cartNumberView.setVisibility(View.GONE);
            }

            // The order count comes from the state the caller set; a null state is treated like
            // zero.
            if (pState != null && pState.getTotal() > 0) {
                orderNumberView.setText(String.valueOf(pState.getTotal()));
                orderNumberView.setVisibility(View.VISIBLE);
            } else {
                orderNumberView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView allWorksView;
        TextView categoryWorksView;
        TextView localVideoView;

        CategoryHolder(View itemView) {
            super(itemView);
            allWorksView = (itemView.findViewById(R.id.txt_all_works));
            categoryWorksView = itemView.findViewById(R.id.txt_category_works);
            localVideoView = itemView.findViewById(R.id.txt_local_video);
        }
    }

    /**
     * Month header row. monthKey, the first seven characters of the creation time, is what groups
     * works, while label is the text shown.
     */
    private static class MonthHeaderRow implements ListRow {
        /**
         * Shared by every header. now is captured once, when the class is first loaded, so the
         * current-year check uses that moment's year.
         */
        final static private DateFormat dateTimeFormat = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss", Locale.getDefault());
        final static private DateFormat monthFormat = new SimpleDateFormat("M月",
                Locale.getDefault());
        final static private DateFormat yearMonthFormat = new SimpleDateFormat("yyyy年M月",
                Locale.getDefault());
        final static private Date now = new Date();

        final String label;
        final String monthKey;

        /**
         * An empty timestamp makes both values empty, and one shorter than 10 characters makes
         * both the raw string. Otherwise the parsed date is labelled with the month alone when its
         * year matches now, or with year and month otherwise. If parsing fails, the label falls
         * back to the first 10 characters.
         */
        public MonthHeaderRow(String timestamp) {
            if (TextUtils.isEmpty(timestamp)) {
                label = monthKey = "";
                return;
            } else if (timestamp.length() < 10) {
                label = monthKey = timestamp;
                return;
            }

            monthKey = timestamp.substring(0, 7); // YYYY-MM

            String relist = null;

            try {
                Date date = dateTimeFormat.parse(timestamp);
                if (date != null) {
                    if (date.getYear() == now.getYear()) {
                        relist = monthFormat.format(date);
                    } else {
                        relist = yearMonthFormat.format(date);
                    }
                }
            } catch (Exception e) {
                AppLog.printError(e);
            }

            if (TextUtils.isEmpty(relist)) {
                label = timestamp.substring(0, 10); // YYYY-MM-DD
            } else {
                label = relist;
            }
        }

        /**
         * Static entry used by setWorks and addWorks.
         */
        static boolean sameMonthAs(MonthHeaderRow m1, WorksItem item) {
            return m1.matchesMonth(item);
        }

        /**
         * Returns null for an item with no creation time, so monthKey.equals is false and each
         * such item starts its own header, with empty label and key.
         */
        private static String getMonthKey(WorksItem item) {
            if (item == null || TextUtils.isEmpty(item.getCreateTime()))
                return null;

            String timestamp = item.getCreateTime();

            // Timestamps shorter than 7 characters are used whole.
            return TextUtils.isEmpty(timestamp) || timestamp.length() < 7
                    ? timestamp
                    : timestamp.substring(0, 7); // 仅取年月 YYYY-MM
        }

        private boolean matchesMonth(WorksItem item) {
            String monthKey2 = getMonthKey(item);
            return monthKey.equals(monthKey2);
        }

        @Override
        public int getViewType() {
            return TYPE_MONTH;
        }
    }

    /**
     * Wraps one published work in rows.
     */
    private static class WorkRow implements ListRow {
        private final WorksItem item;

        public WorkRow(WorksItem pItem) {
            this.item = pItem;
        }

        /**
         * Static accessor, used with a cast after the caller has checked that the view type is
         * TYPE_WORK.
         */
        static WorksItem getItem(WorkRow row) {
            return row.item;
        }

        @Override
        public int getViewType() {
            return TYPE_WORK;
        }
    }

    /**
     * Binds one work card (cover, badges, counts, state labels and action buttons) for published
     * works and local drafts alike.
     */
    private static class WorkHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        View draftView;
        ImageView playTipView;
        ImageView typeTipView;
        TextView scanView;
        TextView likeView;
        TextView commentView;
        TextView socialView;
        TextView permissionView;
        TextView timeView;
        View moreView;
        View uploadView;
        View deleteView;

        WorkHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txt_title);
            iconView = itemView.findViewById(R.id.img_icon);
            draftView = itemView.findViewById(R.id.img_draft);
            playTipView = itemView.findViewById(R.id.img_play_tip);
            typeTipView = itemView.findViewById(R.id.img_type_tip);
            scanView = itemView.findViewById(R.id.txt_scan);
            likeView = itemView.findViewById(R.id.txt_like);
            commentView = itemView.findViewById(R.id.txt_comment);
            socialView = itemView.findViewById(R.id.txt_social);
            permissionView = itemView.findViewById(R.id.txt_permission);
            timeView = itemView.findViewById(R.id.txt_time);
            moreView = itemView.findViewById(R.id.img_more);
            uploadView = itemView.findViewById(R.id.rl_upload);
            deleteView = itemView.findViewById(R.id.img_delete);
        }

        /**
         * Static entry so onBindViewHolder can bind after casting the holder.
         */
        static void bind(WorkHolder worksHolder, WorksItem itemWorks,
                ImageOptions imageOptions, WorksActionListener actionListener, DraftModel draft) {
            worksHolder.bindItem(itemWorks, imageOptions, actionListener, draft);
        }

        /**
         * Click listeners are set again on every bind because holders are recycled; each lambda
         * captures the item now shown. When a draft is passed, binding writes into the item, so
         * later binds see the draft's values.
         */
        private void bindItem(WorksItem item, ImageOptions imageOptions,
                WorksActionListener actionListener, DraftModel draft) {
            if (item == null) {
                return;
            }

            // 添加点击监听
            itemView.setOnClickListener((v) -> onWorkClick(actionListener, item, v));
            moreView.setOnClickListener((v) -> onMoreClick(actionListener, item, v));

            // Copies the draft's title, theme title, local cover and database key into the item;
            // the cover URL is replaced only when the draft has one.
            if (draft != null) {
                item.setLocalCover(draft.getCoverPicLocal());
                item.setLocalDbKey(draft.getId());
                item.setTitle(draft.getTitle());
                item.setTitle(draft.getTitle());
                item.setDesc(draft.getThemeTitle());
                if (!TextUtils.isEmpty(draft.getCoverPicUrl())) {
                    item.setCoverPic(draft.getCoverPicUrl());
                }
                item.setCoverOssKey(draft.getPreviewUrl());
                item.setCoverOrigOssKey(draft.getOrigImgUrl());
                draftView.setVisibility(View.VISIBLE);
            } else if (item.getLocalDbKey() != null) {
                draftView.setVisibility(View.VISIBLE);
            } else {
                draftView.setVisibility(View.GONE);
            }

            // 显示作品封面
            String coverUrl = item.getCoverPic();

            // Photo album and verified covers are blurred with a 4 dp radius converted to pixels;
            // the other transform arguments pass to BlurTransform as given.
            if (item.isPhotoAlbumType() || item.isVerifiedType()) {
                RequestOptions mRequestOptions = RequestOptions
                        .bitmapTransform(new BitmapTransforms.BlurTransform(iconView.getContext(),
                                MoneyFormatter.dpToPx(
                                        iconView.getContext(),
                                        4.0F),
                                true,
                                0.03f, 4));

                // A remote cover is disk-cached both as source and as transformed result. A local
                // file is cached only as the transformed result, since its source is already on
                // disk.
                if (TextUtils.isEmpty(item.getLocalCover())) {
                    Glide.with(iconView)
                            .load(coverUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.default_img_bg_h)
                            .error(R.drawable.default_img_bg_h)
                            .apply(mRequestOptions)
                            .into(iconView);
                } else {
                    Glide.with(iconView)
                            .load(ImageLoader.ImageDownloader.Scheme.FILE.wrap(item.getLocalCover()))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.drawable.default_img_bg_h)
                            .error(R.drawable.default_img_bg_h)
                            .apply(mRequestOptions)
                            .into(iconView);
                }
            } else {
                // Other types go through ImageLoader with the options picked in onBindViewHolder;
                // a local cover is first wrapped as a file-scheme URI.
                if (TextUtils.isEmpty(item.getLocalCover())) {
                    ImageLoader.getInstance().displayWithOptions(coverUrl,
                            iconView,
                            imageOptions);
                } else {
                    ImageLoader.getInstance().displayWithOptions(
                            ImageLoader.ImageDownloader.Scheme.FILE.wrap(item.getLocalCover()),
                            iconView,
                            imageOptions);
                }
            }

            // 视频播放标志
            if (item.isVideoType()) {
                playTipView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the card layout the same whether or not the
                // play icon shows.
                playTipView.setVisibility(View.INVISIBLE);
            }

            // 产品标志
            int res = WorksAdapter.getBadgeRes(item.resolveProductType());
            if (res > 0) {
                typeTipView.setImageResource(res);
            } else {
                // Cleared explicitly because a recycled holder may still show the previous item's
                // badge.
                typeTipView.setImageDrawable(null);
            }

            // 作品名
            BaseActivity.setTextOrEmpty(this.titleView, item.getTitle());

            // 其他信息
            scanView.setText(FormatUtils.formatCount(item.getViewCount()) + "浏览");
            likeView.setText(FormatUtils.formatCount(item.getLikesCount()) + "点赞");
            commentView.setText(FormatUtils.formatCount(item.getCommentsCount()) + "评论");

            String socialState = item.getSocialStateText();
            // Hidden when there is no state text or no work number, as with local drafts from
            // setArticles.
            if (TextUtils.isEmpty(socialState) || TextUtils.isEmpty(item.getWorkNo())) {
                this.socialView.setText("");
                this.socialView.setVisibility(View.INVISIBLE);
            } else {
                this.socialView.setText(socialState);
                this.socialView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(item.getWorkNo())) {
                this.permissionView.setVisibility(View.INVISIBLE);
            } else {
                this.permissionView.setVisibility(View.VISIBLE);
                this.permissionView.setText(WorksItem.getPermissionName(item.getPermission()));
            }

            // Shows the date part, the first 10 characters; shorter or null times show nothing.
            if (item.getCreateTime() != null && item.getCreateTime().length() >= 10) {
                this.timeView.setText(item.getCreateTime().substring(0, 10));
            } else {
                this.timeView.setText("");
            }

            // The more menu needs both a work number and a positive status.
            if (TextUtils.isEmpty(item.getWorkNo()) || item.getStatus() <= 0) {
                moreView.setVisibility(View.INVISIBLE);
            } else {
                moreView.setVisibility(View.VISIBLE);
            }

            // Upload and delete are wired only for photo album works whose status is not 8.
            if (item.isPhotoAlbumType() && 8 != item.getStatus()) {
                uploadView.setVisibility(View.VISIBLE);

                uploadView.setOnClickListener((v) -> onUploadClick(actionListener, item, v));
                deleteView.setOnClickListener((v) -> onDeleteClick(actionListener, item, v));
            } else {
                // 仅当尚未隐藏时隐藏
                if (8 != uploadView.getVisibility()) {
                    uploadView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Each handler forwards to the listener only when one is present; the View argument is not
         * used.
         */
        private static void onWorkClick(WorksActionListener actionListener, WorksItem item, View v) {
            if (actionListener != null) {
                actionListener.onWorkClick(item);
            }
        }

        private static void onMoreClick(WorksActionListener actionListener, WorksItem item, View v) {
            if (actionListener != null) {
                actionListener.onMoreClick(item);
            }
        }

        private static void onUploadClick(WorksActionListener actionListener, WorksItem item,
                View v) {
            if (actionListener != null) {
                actionListener.onUploadClick(item);
            }
        }

        private static void onDeleteClick(WorksActionListener actionListener, WorksItem item,
                View v) {
            if (actionListener != null) {
                actionListener.onDeleteClick(item);
            }
        }
    }
}
