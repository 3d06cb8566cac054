/*
 * Builds a RecyclerView list in two parts: template rows built from a tag template model, then a
 * list of social works with an optional express ad row after the first work. bindTemplates stores
 * the model and search keyword and calls rebuildItems, which adds category headers, fixed-width
 * template rows and template ad slots in the model's sort order. setAdViews fills the ad slots and
 * rebuilds the same way, while setWorks and appendWorks fill the works list. getItemCount,
 * getItemViewType, onBindViewHolder and refreshWork share one position mapping across both lists.
 * The HomeListener passed in goes to the category and row holders and receives work click events.
 */
package com.pririto.custom.main;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.album.TagTemplateModel;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.social.SocialWorksMode;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

public class MainPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // templates per row
    static final int TEMPLATE_ROW_SIZE = 3;
    /**
     * Row width for photo book sections; addPhotoBookSection chunks by this instead of
     * TEMPLATE_ROW_SIZE.
     */
    static final int BOOK_ROW_SIZE     = 3;

    // view types
    private static final int TYPE_CATEGORY       = 1;
    private static final int TYPE_TEMPLATE_ROW   = 2;
    private static final int TYPE_TEMPLATE_BOOK  = 3;
    private static final int TYPE_WORKS_CATEGORY = 4;
    private static final int TYPE_WORK           = 5;
    private static final int TYPE_BANNER         = 6;
    /**
     * removeAdView only removes items whose view type is this and that are AdItem instances;
     * onCreateViewHolder also falls back to the express ad layout for any unlisted type.
     */
    private static final int TYPE_AD             = 7;
    /**
     * Never stored in items: getItemViewType reports it only for the single express ad row right
     * after the first work.
     */
    private static final int TYPE_AD2            = 8;

    /**
     * Handed to the category and template row holders on bind and to every WorkClickListener.
     */
    private final HomeAdapter.HomeListener actionListener;
    /**
     * Template part of the list, rebuilt from tagModel by rebuildItems; positions below
     * items.size() index it directly, and setWorks may append the works header to it.
     */
    private final ArrayList<HomeAdapter.HomeItem> items = new ArrayList<>();
    /**
     * Works shown after items; positions from items.size() on map into it, shifted by one after
     * the first work while the express ad row is present.
     */
    private final ArrayList<SocialWorksMode> works = new ArrayList<>();

    private final ImageOptions avatarOptions;
    private final ImageOptions coverOptions;
    /**
     * Used for work covers in onBindViewHolder, while coverOptions goes to template and book rows.
     */
    private final ImageOptions horizontalCoverOptions;

    /**
     * Four reusable ad slots. setAdViews fills the first three by index, and the music, text album
     * and photo book sections place them into items. The fourth holds the express ad shown after
     * the first work.
     */
    private final HomeAdapter.AdItem musicAdSlot   = new HomeAdapter.AdItem();
    private final HomeAdapter.AdItem textAdSlot    = new HomeAdapter.AdItem();
    private final HomeAdapter.AdItem photoBookAdSlot = new HomeAdapter.AdItem();
    private final HomeAdapter.AdItem expressAdSlot = new HomeAdapter.AdItem();

    public MainPageAdapter(@NonNull HomeAdapter.HomeListener listener) {
        actionListener = listener;
        // The same drawable serves as placeholder, null-URL fallback and error image; RGB_565
        // stores 2 bytes per pixel with no alpha, half of ARGB_8888.
        avatarOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_avator_nologin)
                .setFallbackResId(R.drawable.default_avator_nologin)
                .setErrorResId(R.drawable.default_avator_nologin)
                .setUseMemoryCache(true).setUseDiskCache(true)
                .setOverrideWidth(ImageOptions.defaultSampleSize)
                .setCrossFade(false).setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
        coverOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_img_bg)
                .setFallbackResId(R.drawable.default_img_bg)
                .setErrorResId(R.drawable.default_img_bg)
                .setUseMemoryCache(true).setUseDiskCache(true)
                .setCrossFade(false).setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
        horizontalCoverOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_img_bg_h)
                .setFallbackResId(R.drawable.default_img_bg_h)
                .setErrorResId(R.drawable.default_img_bg_h)
                .setUseMemoryCache(true).setUseDiskCache(true)
                .setCrossFade(false).setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    // ── template state ───────────────────────────────────────────────────────

    private String keyword;
    /**
     * Null until bindTemplates; rebuildItems leaves items empty while it is null, which makes
     * getItemCount report 0.
     */
    private TagTemplateModel tagModel;
    /**
     * Whether the works header row is in items; items.clear() in rebuildItems resets it, and
     * setWorks checks it so the header is added once.
     */
    private boolean worksHeaderAdded;

    /**
     * Adds the music album section only when its template list is non-empty: header, rows of
     * TEMPLATE_ROW_SIZE, the music ad slot if it holds a view, then an MV category whose tip
     * quotes keyword. It needs tagModel non-null, which rebuildItems checks before calling.
     */
    private void addMusicAlbumSection() {
        ArrayList<MainPageModel.AlbumTemplateBean> tpls = tagModel.getMusicAlbumTemplates();
        if (tpls != null && !tpls.isEmpty()) {
            items.add(new HomeAdapter.CategoryItem("音乐相册模板", "", "musicalbum"));

            ArrayList<HomeAdapter.TemplateEntry> rowList = null;
            int count = 0;
            for (MainPageModel.AlbumTemplateBean tpl : tpls) {
                // Flush the filled row when the count reaches a multiple of the width; at count 0
                // rowList is still null, so nothing is added. With 5 templates a row of 3 is
                // flushed at count 3, and the tail check adds the last 2.
                if (count % TEMPLATE_ROW_SIZE == 0) {
                    if (rowList != null && !rowList.isEmpty()) {
                        items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_ROW, rowList));
                        rowList = null;
                    }
                }
                if (rowList == null) {
                    rowList = new ArrayList<>();
                }
                rowList.add(new HomeAdapter.TemplateEntry(
                        tpl.getTemplateName(), tpl.getThumbPic(), tpl, tpl.getMemberLevel(), tpl.isNew()));
                count++;
            }
            // Adds the last row, full or partial, that the loop did not flush.
            if (rowList != null && !rowList.isEmpty()) {
                items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_ROW, rowList));
            }
            if (musicAdSlot.hasAdView()) {
                items.add(musicAdSlot);
            }
            // String concatenation turns a null keyword into the text null. This category carries
            // the mvalbum key, so rebuildItems will not append another.
            String mvTip = "查看\"" + keyword + "\"相关音乐";
            items.add(new HomeAdapter.CategoryItem("MV音乐", mvTip, "mvalbum"));
        }
    }

    /**
     * Builds article rows like the music section, but every entry gets false as its new flag and
     * no ad slot follows.
     */
    private void addArticleSection() {
        ArrayList<MainPageModel.ArticleTemplateBean> tpls = tagModel.getArticleTemplates();
        if (tpls != null && !tpls.isEmpty()) {
            items.add(new HomeAdapter.CategoryItem("音乐图文模板", "", "tuwen"));

            ArrayList<HomeAdapter.TemplateEntry> rowList = null;
            int count = 0;
            for (MainPageModel.ArticleTemplateBean tpl : tpls) {
                if (count % TEMPLATE_ROW_SIZE == 0) {
                    if (rowList != null && !rowList.isEmpty()) {
                        items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_ROW, rowList));
                        rowList = null;
                    }
                }
                if (rowList == null) {
                    rowList = new ArrayList<>();
                }
                rowList.add(new HomeAdapter.TemplateEntry(
                        tpl.getTemplateName(), tpl.getThumbPic(), tpl, tpl.getMemberLevel(), false));
                count++;
            }
            if (rowList != null && !rowList.isEmpty()) {
                items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_ROW, rowList));
            }
        }
    }

    /**
     * Photo book rows use TYPE_TEMPLATE_BOOK and BOOK_ROW_SIZE and pass 0 as member level and
     * false as new flag. The photo book ad slot follows when it holds a view.
     */
    private void addPhotoBookSection() {
        ArrayList<MainPageModel.AlbumTemplateBean> tpls = tagModel.getBooksTemplates();
        if (tpls != null && !tpls.isEmpty()) {
            items.add(new HomeAdapter.CategoryItem("照片书模板", "", "photobook"));

            ArrayList<HomeAdapter.TemplateEntry> rowList = null;
            int count = 0;
            for (MainPageModel.AlbumTemplateBean tpl : tpls) {
                if (count % BOOK_ROW_SIZE == 0) {
                    if (rowList != null && !rowList.isEmpty()) {
                        items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_BOOK, rowList));
                        rowList = null;
                    }
                }
                if (rowList == null) {
                    rowList = new ArrayList<>();
                }
                rowList.add(new HomeAdapter.TemplateEntry(
                        tpl.getTemplateName(), tpl.getThumbPic(), tpl, 0, false));
                count++;
            }
            if (rowList != null && !rowList.isEmpty()) {
                items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_BOOK, rowList));
            }
            if (photoBookAdSlot.hasAdView()) {
                items.add(photoBookAdSlot);
            }
        }
    }

    /**
     * Adds the MV section with an empty tip; its mvalbum header also stops rebuildItems from
     * appending the keyword tip header.
     */
    private void addMvSection() {
        ArrayList<MainPageModel.AlbumTemplateBean> tpls = tagModel.getMvTemplates();
        if (tpls != null && !tpls.isEmpty()) {
            items.add(new HomeAdapter.CategoryItem("MV音乐", "", "mvalbum"));

            ArrayList<HomeAdapter.TemplateEntry> rowList = null;
            int count = 0;
            for (MainPageModel.AlbumTemplateBean tpl : tpls) {
                if (count % TEMPLATE_ROW_SIZE == 0) {
                    if (rowList != null && !rowList.isEmpty()) {
                        items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_ROW, rowList));
                        rowList = null;
                    }
                }
                if (rowList == null) {
                    rowList = new ArrayList<>();
                }
                rowList.add(new HomeAdapter.TemplateEntry(
                        tpl.getTemplateName(), tpl.getThumbPic(), tpl, tpl.getMemberLevel(), tpl.isNew()));
                count++;
            }
            if (rowList != null && !rowList.isEmpty()) {
                items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_ROW, rowList));
            }
        }
    }

    /**
     * Same row building as the MV section, fed from the qw template list under its own category
     * key.
     */
    private void addVideoSection() {
        ArrayList<MainPageModel.AlbumTemplateBean> tpls = tagModel.getQwTemplates();
        if (tpls != null && !tpls.isEmpty()) {
            items.add(new HomeAdapter.CategoryItem("趣味视频模板", "", "qwvideo"));

            ArrayList<HomeAdapter.TemplateEntry> rowList = null;
            int count = 0;
            for (MainPageModel.AlbumTemplateBean tpl : tpls) {
                if (count % TEMPLATE_ROW_SIZE == 0) {
                    if (rowList != null && !rowList.isEmpty()) {
                        items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_ROW, rowList));
                        rowList = null;
                    }
                }
                if (rowList == null) {
                    rowList = new ArrayList<>();
                }
                rowList.add(new HomeAdapter.TemplateEntry(
                        tpl.getTemplateName(), tpl.getThumbPic(), tpl, tpl.getMemberLevel(), tpl.isNew()));
                count++;
            }
            if (rowList != null && !rowList.isEmpty()) {
                items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_ROW, rowList));
            }
        }
    }

    /**
     * Text album rows, followed by the text ad slot when it holds a view.
     */
    private void addTextAlbumSection() {
        ArrayList<MainPageModel.AlbumTemplateBean> tpls = tagModel.getTextAlbumTemplates();
        if (tpls != null && !tpls.isEmpty()) {
            items.add(new HomeAdapter.CategoryItem("文字相册模板", "", "textalbum"));

            ArrayList<HomeAdapter.TemplateEntry> rowList = null;
            int count = 0;
            for (MainPageModel.AlbumTemplateBean tpl : tpls) {
                if (count % TEMPLATE_ROW_SIZE == 0) {
                    if (rowList != null && !rowList.isEmpty()) {
                        items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_ROW, rowList));
                        rowList = null;
                    }
                }
                if (rowList == null) {
                    rowList = new ArrayList<>();
                }
                rowList.add(new HomeAdapter.TemplateEntry(
                        tpl.getTemplateName(), tpl.getThumbPic(), tpl, tpl.getMemberLevel(), tpl.isNew()));
                count++;
            }
            if (rowList != null && !rowList.isEmpty()) {
                items.add(new HomeAdapter.TemplateRowItem(TYPE_TEMPLATE_ROW, rowList));
            }
            if (textAdSlot.hasAdView()) {
                items.add(textAdSlot);
            }
        }
    }

    /**
     * Recomputes items from tagModel, keyword and the current ad slots, so it must run after any
     * of them changes. It sends no change notification itself; setAdViews follows it with
     * notifyDataSetChanged. Works are kept, and only their header row is re-added.
     */
    private void rebuildItems() {
        items.clear();
        worksHeaderAdded = false;
        // Returning here leaves items empty, so getItemCount reports 0 even when works are loaded.
        if (tagModel == null) return;

        boolean sortAvailable = false;
        ArrayList<String> sorts = tagModel.getSort();
        if (sorts != null && !sorts.isEmpty()) {
            sortAvailable = true;
        }

        // Sections follow the model's sort keys; null and unknown keys are skipped, and a key
        // listed twice adds its section twice.
        if (sortAvailable) {
            // ordering given by the model
            for (String sort : sorts) {
                if (sort == null) continue;
                switch (sort) {
                    case "tpls_musicalbum": addMusicAlbumSection(); break;
                    case "tpls_tuwen":      addArticleSection();    break;
                    case "tpls_pb":         addPhotoBookSection();  break;
                    case "tpls_mvalbum":    addMvSection();         break;
                    case "tpls_textalbum":  addTextAlbumSection();  break;
                    case "tpls_qw":         addVideoSection();      break;
                }
            }
        } else {
            // fallback order
            addMusicAlbumSection();
            addArticleSection();
            addPhotoBookSection();
            addMvSection();
            addTextAlbumSection();
            addVideoSection();
        }

        // ensure MV music section is present
        String mvTip = "查看\"" + keyword + "\"相关音乐";
        HomeAdapter.CategoryItem mvItem = new HomeAdapter.CategoryItem("MV音乐", mvTip, "mvalbum");
        // The MV header is found by category key. The music album and MV sections each add one
        // when their templates are non-empty, so the keyword tip header is appended only when
        // neither did.
        boolean hasMvCat = false;
        for (HomeAdapter.HomeItem existing : items) {
            if (existing instanceof HomeAdapter.CategoryItem) {
                if ("mvalbum".equals(((HomeAdapter.CategoryItem) existing).categoryKey)) {
                    hasMvCat = true;
                    break;
                }
            }
        }
        if (!hasMvCat) {
            items.add(mvItem);
        }

        // works section header (if works already loaded)
        if (!works.isEmpty()) {
            // Re-adds the header that items.clear() removed and keeps the flag in step, so
            // setWorks does not add a second one.
            worksHeaderAdded = true;
            items.add(new HomeAdapter.SectionTitleItem("作品"));
        }
    }

    /**
     * Returns 1 when the express slot holds a view, otherwise 0; callers count it only while works
     * exist.
     */
    private int getExpressAdCount() {
        return expressAdSlot.hasAdView() ? 1 : 0;
    }

    /**
     * Appends works and reports rows inserted from the old count on. If works were empty and the
     * express ad is set, the range also covers the ad row: old count 10 plus 4 works gives 5
     * inserted rows. With items empty the count stays 0 and the range is empty. No header is added
     * here; that comes from setWorks or rebuildItems.
     */
    public void appendWorks(List<SocialWorksMode> workList) {
        if (workList != null && !workList.isEmpty()) {
            int pos = getItemCount();
            works.addAll(workList);
            notifyItemRangeInserted(pos, getItemCount() - pos);
        }
    }

    @Override
    public int getItemCount() {
        // No rows at all until items has an entry, even with works loaded.
        if (items.isEmpty()) {
            return 0;
        }
        // Example: 10 items, 4 works and an express ad give 15 rows.
        int total = items.size() + works.size();
        if (!works.isEmpty()) {
            total += getExpressAdCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the template items report TYPE_WORK, except the express ad row after the
        // first work.
        return position < items.size()
                ? items.get(position).getViewType()
                : (position == items.size() + 1 && !works.isEmpty() && expressAdSlot.hasAdView())
                        ? TYPE_AD2 : TYPE_WORK;
    }

    /**
     * Sort key of the last loaded work, or 0 when none are loaded.
     */
    public long getLastWorkId() {
        return works.isEmpty() ? 0L : works.get(works.size() - 1).getSortKey();
    }

    /**
     * Detaches an ad view from its parent and drops its row. The express view is matched first and
     * only while works exist, since only then does it have a row. Template ad views are found by
     * identity among items and removed from the list. A view not found changes nothing.
     */
    void removeAdView(View adView) {
        if (adView == null) return;

        if (adView == expressAdSlot.adView && !works.isEmpty()) {
            if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            expressAdSlot.adView = null;
            // Same position getItemViewType gives the express ad row, just after the first work.
            notifyItemRemoved(items.size() + 1);
            return;
        }

        for (int idx = 0; idx < items.size(); idx++) {
            HomeAdapter.HomeItem item = items.get(idx);
            if (TYPE_AD == item.getViewType() && item instanceof HomeAdapter.AdItem) {
                HomeAdapter.AdItem ad = (HomeAdapter.AdItem) item;
                if (adView == ad.adView) {
                    if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    ad.adView = null;
                    // Removing the entry shifts later positions down by one, matching the single
                    // removal notified next.
                    items.remove(idx);
                    notifyItemRemoved(idx);
                    return;
                }
            }
        }
    }

    /**
     * Null or empty lists change nothing. With forTemplates, all three template slots are cleared,
     * then filled by index (0 music, 1 text album, 2 photo book). A list of 2 leaves the photo
     * book slot empty, and views past the third are ignored. Otherwise only the first view becomes
     * the express ad.
     */
    void setAdViews(List<? extends View> views, boolean forTemplates) {
        if (views != null && !views.isEmpty()) {
            if (forTemplates) {
                // musicAlbum/textAlbum/photoBook slots
                musicAdSlot.adView   = null;
                textAdSlot.adView    = null;
                photoBookAdSlot.adView = null;
                for (int i = 0; i < 3 && i < views.size(); i++) {
                    switch (i) {
                        case 0: musicAdSlot.adView     = views.get(i); break;
                        case 1: textAdSlot.adView      = views.get(i); break;
                        case 2: photoBookAdSlot.adView  = views.get(i); break;
                    }
                }
            } else {
                expressAdSlot.adView = views.get(0);
            }
            // Template slots enter items only during a rebuild, so new views need one; the full
            // refresh covers every shifted position.
            rebuildItems();
            notifyDataSetChanged();
        }
    }

    public void pause()   {}
    public void resume()  {}
    public void release() {}

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions inside items bind by the stored item's own view type; types without a case
        // here, such as TYPE_BANNER, bind nothing.
        if (position < items.size()) {
            HomeAdapter.HomeItem item = items.get(position);
            switch (item.getViewType()) {
                case TYPE_CATEGORY: {
                    HomeAdapter.CategoryHolder catHolder = (HomeAdapter.CategoryHolder) holder;
                    // An item that is not a CategoryItem reaches the holder as null instead of
                    // failing the cast.
                    HomeAdapter.CategoryItem catItem = item instanceof HomeAdapter.CategoryItem
                            ? (HomeAdapter.CategoryItem) item : null;
                    if (catItem != null && AppConstants2.isMvAlbum(catItem.categoryKey)) {
                        catHolder.bindCategory(true, catItem, actionListener);
                    } else {
                        catHolder.bindCategory(false, catItem, actionListener);
                    }
                    break;
                }
                case TYPE_TEMPLATE_ROW: {
                    HomeAdapter.TemplateRowHolder rowHolder = (HomeAdapter.TemplateRowHolder) holder;
                    HomeAdapter.TemplateRowItem rowData = item instanceof HomeAdapter.TemplateRowItem
                            ? (HomeAdapter.TemplateRowItem) item : null;
                    rowHolder.bindRow(rowData, coverOptions, actionListener);
                    break;
                }
                case TYPE_TEMPLATE_BOOK: {
                    HomeAdapter.TemplateBookHolder bookHolder = (HomeAdapter.TemplateBookHolder) holder;
                    HomeAdapter.TemplateRowItem bookData = item instanceof HomeAdapter.TemplateRowItem
                            ? (HomeAdapter.TemplateRowItem) item : null;
                    bookHolder.bindRow(bookData, coverOptions, actionListener);
                    break;
                }
                case TYPE_WORKS_CATEGORY: {
                    HomeAdapter.WorksCategoryHolder wcHolder = (HomeAdapter.WorksCategoryHolder) holder;
                    BaseActivity.setTextOrEmpty(wcHolder.titleView, items.get(position).getTitle());
                    break;
                }
                case TYPE_AD: {
                    HomeAdapter.ExpressAdHolder adHolder = (HomeAdapter.ExpressAdHolder) holder;
                    Object raw = items.get(position);
                    // Anything other than an AdItem has its children removed and the row hidden
                    // with GONE, so it takes no space.
                    if (raw instanceof HomeAdapter.AdItem) {
                        adHolder.itemView.setVisibility(View.VISIBLE);
                        adHolder.bindAd((HomeAdapter.AdItem) raw);
                    } else {
                        ViewGroup vg = (ViewGroup) adHolder.itemView;
                        vg.removeAllViews();
                        adHolder.itemView.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            return;
        }

        // express ad row after works
        if (TYPE_AD2 == getItemViewType(position)) {
            // Binds the express slot directly, since it is not in items.
            HomeAdapter.ExpressAd2Holder ad2Holder = (HomeAdapter.ExpressAd2Holder) holder;
            ad2Holder.bindAd(expressAdSlot);
            return;
        }

        // works row
        WorkViewHolder wvHolder = (WorkViewHolder) holder;

        // Maps the position back to a works index by skipping items and, past the first work, the
        // ad row. With 10 items and an ad, position 10 is work 0, 11 is the ad, and 12 is work 1
        // (12 - 10 - 1).
        int workPos;
        if (position > items.size()) {
            workPos = expressAdSlot.hasAdView()
                    ? position - items.size() - 1
                    : position - items.size();
        } else {
            // Position equal to items.size(): always the first work, which precedes the ad row.
            workPos = position - items.size();
        }

        SocialWorksMode work = works.get(workPos);
        if (work == null) return;

        ImageLoader.getInstance().displayWithOptions(work.getAuthorAvatar(), wvHolder.avatarView, avatarOptions);
        BaseActivity.setTextOrEmpty(wvHolder.nicknameView, work.getAuthorName());

        ImageLoader.getInstance().displayWithOptions(work.getCoverPic(), wvHolder.coverView, horizontalCoverOptions);

        // INVISIBLE keeps the tip's space in the layout, unlike GONE.
        if (work.isNamecardWork()) {
            wvHolder.playTipView.setVisibility(View.VISIBLE);
        } else {
            wvHolder.playTipView.setVisibility(View.INVISIBLE);
        }

        BaseActivity.setTextOrEmpty(wvHolder.titleView, work.getTitle());
        BaseActivity.setTextOrEmpty(wvHolder.scanCountView,    FormatUtils.formatCount(work.getViewCount()) + " 浏览");
        BaseActivity.setTextOrEmpty(wvHolder.likeCountView,    FormatUtils.formatCount(work.getLikeCount()) + " 点赞");
        BaseActivity.setTextOrEmpty(wvHolder.commentCountView, FormatUtils.formatCount(work.getCommentCount()) + " 评论");

        // The group label likewise keeps its space when hidden.
        if (TextUtils.isEmpty(work.getGroupName())) {
            wvHolder.groupView.setVisibility(View.INVISIBLE);
        } else {
            wvHolder.groupView.setVisibility(View.VISIBLE);
        }
        BaseActivity.setTextOrEmpty(wvHolder.groupView, work.getGroupName());

        // The like view's selected state mirrors whether the work is liked.
        wvHolder.likeCountView.setSelected(work.isLiked());

        // A new listener per bind ties clicks to the work now shown, so a recycled holder does not
        // report the work it showed before. One listener serves all six views and tells them apart
        // by id.
        WorkClickListener clickListener = new WorkClickListener(work, actionListener);
        wvHolder.groupView.setOnClickListener(clickListener);
        wvHolder.likeCountView.setOnClickListener(clickListener);
        wvHolder.itemView.setOnClickListener(clickListener);
        wvHolder.shareView.setOnClickListener(clickListener);
        wvHolder.avatarView.setOnClickListener(clickListener);
        wvHolder.nicknameView.setOnClickListener(clickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own layout; TYPE_AD and any unlisted type share the express ad
        // layout.
        switch (viewType) {
            case TYPE_CATEGORY: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_category, parent, false);
                return new HomeAdapter.CategoryHolder(v);
            }
            case TYPE_TEMPLATE_ROW: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_templates, parent, false);
                return new HomeAdapter.TemplateRowHolder(v);
            }
            case TYPE_TEMPLATE_BOOK: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_template_book, parent, false);
                return new HomeAdapter.TemplateBookHolder(v);
            }
            case TYPE_WORKS_CATEGORY: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_works_category, parent, false);
                return new HomeAdapter.WorksCategoryHolder(v);
            }
            case TYPE_WORK: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_works, parent, false);
                return new WorkViewHolder(v);
            }
            case TYPE_BANNER: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_active_banner, parent, false);
                return new HomeAdapter.ActiveBannerHolder(v);
            }
            case TYPE_AD2: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_express_ad2, parent, false);
                return new HomeAdapter.ExpressAd2Holder(v);
            }
            case TYPE_AD:
            default: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_express_ad, parent, false);
                return new HomeAdapter.ExpressAdHolder(v);
            }
        }
    }

    /**
     * Stores the model and keyword before rebuilding, since the section builders read both. No
     * change is notified here, so the list is not refreshed until a later notification such as the
     * one in setWorks.
     */
    public void bindTemplates(TagTemplateModel model, String query) {
        tagModel = model;
        keyword  = query;
        rebuildItems();
    }

    /**
     * Replaces works and refreshes the whole list. The works header is appended to items once, and
     * a null or empty list clears works but keeps an existing header. Adding the header also makes
     * items non-empty when no model is bound, so getItemCount stops reporting 0.
     */
    public void setWorks(List<SocialWorksMode> workList) {
        works.clear();
        if (workList != null && !workList.isEmpty()) {
            if (!worksHeaderAdded) {
                worksHeaderAdded = true;
                items.add(new HomeAdapter.SectionTitleItem("作品"));
            }
            works.addAll(workList);
        }
        notifyDataSetChanged();
    }

    public void refreshWork(SocialWorksMode work) {
        if (work == null) return;
        int idx = works.indexOf(work);
        if (idx != -1) {
            // Reverses the onBindViewHolder mapping: the first work sits at items.size(), and
            // later works are shifted by the ad row. With 10 items and an ad, idx 0 gives 10 and
            // idx 2 gives 13. indexOf matches by equals, and a work not found changes nothing.
            notifyItemChanged(items.size() + idx + (idx > 0 ? getExpressAdCount() : 0));
        }
    }

    // ── view holders ─────────────────────────────────────────────────────────

    static class WorkViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView  nicknameView;
        TextView  titleView;
        ImageView coverView;
        TextView  scanCountView;
        TextView  likeCountView;
        TextView  commentCountView;
        TextView  groupView;
        View      playTipView;
        View      shareView;

        /**
         * Looks up the child views once, when the holder is created, so binding only sets their
         * contents.
         */
        WorkViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            avatarView        = itemView.findViewById(R.id.img_avatar);
            nicknameView      = itemView.findViewById(R.id.txt_nickname_view);
            coverView         = itemView.findViewById(R.id.item_icon);
            playTipView       = itemView.findViewById(R.id.playTipView);
            titleView         = itemView.findViewById(R.id.txt_title);
            scanCountView     = itemView.findViewById(R.id.txt_scan_view);
            likeCountView     = itemView.findViewById(R.id.txt_like_view);
            commentCountView  = itemView.findViewById(R.id.txt_comment_view);
            groupView         = itemView.findViewById(R.id.txt_group_view);
            shareView         = itemView.findViewById(R.id.shareView);
        }
    }

    /**
     * Routes a click to the listener method chosen by the clicked view's id, for the work captured
     * at bind time.
     */
    private static class WorkClickListener implements View.OnClickListener {
        final SocialWorksMode     work;
        final HomeAdapter.HomeListener listener;

        WorkClickListener(SocialWorksMode w, HomeAdapter.HomeListener l) {
            work     = w;
            listener = l;
        }

        @Override
        public void onClick(View v) {
            if (listener == null) return;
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
}
