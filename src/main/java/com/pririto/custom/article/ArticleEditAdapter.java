/*
 * Drives a RecyclerView that edits an article draft as one flat list of rows: a header at position
 * 0, then an add row and a section row for each section, one more add row, and a footer. Section
 * list index i maps to adapter position 2*(i+1), and position/2 - 1 maps it back; every notify
 * call and click handler relies on this mapping. Most edits are only reported through
 * SectionEditListener; the adapter itself changes the list only in removeSection, swapSection and
 * drag moves. Up and down buttons first play snapshot animations between two rows, using
 * animFromPosition and animToPosition to keep the real rows hidden until the animation ends and a
 * rebind shows them again. ArticleDragCallback adds long-press dragging of section rows through
 * ItemTouchHelper.
 */
package com.pririto.custom.article;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chinalwb.are.AREditText;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

import java.io.File;
import java.util.List;

/**
 * recyclerView is captured in onCreateViewHolder, so moveItemUp and moveItemDown return early
 * until the first holder has been created.
 */
class ArticleEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = "v";

    /**
     * Callbacks the hosting screen implements. Every idx sent from a section row is the section's
     * list index, recomputed from the row's current adapter position at click time. onAddClicked
     * gets the list index at which a new section would be inserted.
     */
    public interface SectionEditListener {
        void onSectionBound(@NonNull SectionViewHolder holder);
        void onCoverClicked();
        void onTitleClicked();
        void onMusicClicked();
        void onSectionItemClicked(@NonNull SectionViewHolder holder, @NonNull SectionModel section, int idx);
        void onSectionIconClicked(@NonNull SectionViewHolder holder, @NonNull SectionModel section, int idx);
        void onSectionTextClicked(@NonNull SectionViewHolder holder, @NonNull SectionModel section);
        void onSectionDown(@NonNull SectionViewHolder holder, @NonNull SectionModel section, int idx);
        void onSectionUp(@NonNull SectionViewHolder holder, @NonNull SectionModel section, int idx);
        void onSectionDelete(@NonNull SectionViewHolder holder, @NonNull SectionModel section, int idx);
        void onAddClicked(int idx, View msgAlignHolder);
        void onAddSectionMenuAt(int idx);
        void onAddPopItemSelected(int id_);

        void onSectionMenuAt(int idx);

        void onSectionMenuOpened(int idx);
    }

    /**
     * A new instance is made on every section bind, so it holds the SectionModel bound at that
     * time, while the index it passes comes from the holder's live adapter position.
     */
    private static class SectionClickListener implements View.OnClickListener {
        private final SectionViewHolder holder;
        private final SectionModel section;
        private final ArticleEditAdapter host;

        SectionClickListener(@NonNull SectionViewHolder holder, @NonNull SectionModel section, ArticleEditAdapter host) {
            this.holder = holder;
            this.section = section;
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // The listener is read from the host at click time, so a listener set after binding
            // still receives clicks.
            if (null == v || null == holder || null == host || null == host.listener) {
                return;
            }

            int position = holder.getAdapterPosition();
            // Clicks are dropped while the holder has no adapter position, for example after its
            // row was removed.
            if (RecyclerView.NO_POSITION == position) {
                return;
            }

            // Example: a section row at position 6 gives 6/2 - 1 = 2, the third section.
            int idx = position / 2 - 1;
            SectionEditListener listener = host.listener;
            // Dispatch is by the clicked view's id; a click from a view whose id matches none of
            // these branches does nothing.
            int v_id = v.getId();
            if (v_id == R.id.item_main) {
                listener.onSectionItemClicked(holder, section, idx);
            } else if (v_id == R.id.icon) {
                listener.onSectionIconClicked(holder, section, idx);
            } else if (v_id == R.id.txt_desc) {
                listener.onSectionTextClicked(holder, section);
            } else if (v_id == R.id.btn_down) {
                listener.onSectionDown(holder, section, idx);
            } else if (v_id == R.id.btn_up) {
                listener.onSectionUp(holder, section, idx);
            } else if (v_id == R.id.btn_delete) {
                listener.onSectionDelete(holder, section, idx);
            }
        }
    }

    /**
     * Routes header clicks to the title, music and cover callbacks by view id; clicks from any
     * other registered view, such as the container, reach no callback unless its id is one of the
     * three.
     */
    private static class HeaderClickListener implements View.OnClickListener {
        private final HeaderViewHolder holder;
        private final ArticleEditAdapter host;

        HeaderClickListener(@NonNull HeaderViewHolder holder, ArticleEditAdapter host) {
            this.holder = holder;
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (null == v || null == holder || null == host || null == host.listener) {
                return;
            }

            SectionEditListener listener = host.listener;
            int v_id = v.getId();
            if (v_id == R.id.txt_article_title) {
                listener.onTitleClicked();
            } else if (v_id == R.id.txt_article_music) {
                listener.onMusicClicked();
            } else if (v_id == R.id.img_article_cover_change) {
                listener.onCoverClicked();
            }
        }

    }

    /**
     * Looks up the header's child views once per inflated header, so each bind only sets listeners
     * and content.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView coverImage;
        TextView titleText;
        TextView musicText;
        View coverChangeButton;
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView;
            coverImage = (ImageView)itemView.findViewById(R.id.img_article_cover_real);
            titleText = (TextView)container.findViewById(R.id.txt_article_title);
            musicText = (TextView)container.findViewById(R.id.txt_article_music);
            coverChangeButton = container.findViewById(R.id.img_article_cover_change);
        }
    }

    /**
     * The section field holds the model bound last; ArticleDragCallback.onMove uses it to find
     * both sections in the list with indexOf instead of relying on positions.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        View editContainer;
        ImageView icon;
        TextView descText;
        View downButton;
        View upButton;
        View deleteButton;
        View playTipView;
        View errorTipView;
        SectionModel section;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            editContainer = itemView.findViewById(R.id.item_edit_container);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            descText = (TextView)itemView.findViewById(R.id.txt_desc);
            downButton = itemView.findViewById(R.id.btn_down);
            upButton = itemView.findViewById(R.id.btn_up);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            playTipView = itemView.findViewById(R.id.playTipView);
            errorTipView = itemView.findViewById(R.id.errorTipView);
        }
        void setSection(SectionModel section) {
            this.section = section;
        }
    }

    /**
     * Footer row with buttons for adding an image, text, collage or video. It is an inner class so
     * its click handler reads the adapter's current listener.
     */
    class AddPopViewHolder extends RecyclerView.ViewHolder {
        public AddPopViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.findViewById(R.id.btn_add_image).setOnClickListener(this::onAddPopClick);
            itemView.findViewById(R.id.btn_add_text).setOnClickListener(this::onAddPopClick);
            itemView.findViewById(R.id.btn_add_collage).setOnClickListener(this::onAddPopClick);
            // The video button is wired only if AdManager.isAdEnabled() is true when the holder is
            // inflated; otherwise it is set to GONE, and later changes to that flag do not affect
            // holders that already exist.
            if (AdManager.isAdEnabled()) {
                itemView.findViewById(R.id.btn_add_video).setOnClickListener(this::onAddPopClick);
            } else {
                itemView.findViewById(R.id.btn_add_video).setVisibility(View.GONE);
            }
        }

        /**
         * Passes the clicked button's view id straight through, so the listener must compare it
         * against the same R.id values.
         */
        private void onAddPopClick(View v) {
            if (null != listener) {
                listener.onAddPopItemSelected(v.getId());
            }
        }
    }

    /**
     * View types for the four row kinds. getItemViewType derives them from position alone, and
     * onCreateViewHolder treats any other value as the footer.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_SECTION = 2;
    private static final int TYPE_ADD = 3;
    private static final int TYPE_FOOTER = 4;

    /**
     * Duration in milliseconds of every snapshot move animation.
     */
    private static final long ANIMATION_DURATION = 250;

    private final Activity activity;

    /**
     * The list returned by article.getDraftContents(); swapSection, removeSection and the drag
     * callback change this list directly.
     */
    private List<SectionModel> sections;
    private ArticleModel article;
    private SectionEditListener listener;

    /**
     * Adapter positions of the two rows in a running move animation, or -1 when none.
     * onBindViewHolder hides rows at these positions so only the moving snapshots are visible, and
     * each animation end sets both back to -1.
     */
    private int animFromPosition = -1;
    private int animToPosition = -1;

    private RecyclerView recyclerView;

    ArticleEditAdapter(Activity activity) {
        this.activity = activity;
    }

    private void setAnimPositions(int animFromPosition, int animToPosition) {
        this.animFromPosition = animFromPosition;
        this.animToPosition = animToPosition;
    }

    /**
     * Sends no notification, so the caller must refresh the list after setting the article. A null
     * article clears sections, and getItemCount then returns 0.
     */
    public void setArticle(ArticleModel article) {
        this.article = article;
        this.sections = (null == article ? null : article.getDraftContents());
    }

    public void setListener(SectionEditListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds only the row of the section with this uuid, found by a linear scan. Returns false
     * when sections is null, the uuid is empty or no section matches. Example: a match at list
     * index 1 rebinds position 2*(1+1) = 4.
     */
    public boolean notifySectionChanged(String uuid) {
        if (null == sections || TextUtils.isEmpty(uuid)) {
            return false;
        }

        int idx = 0;
        for (SectionModel section : sections) {
            if (uuid.equals(section.getUuid())) {
                notifyItemChanged(2 * (idx + 1));
                return true;
            }

            idx += 1;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        if (null == article) {
            return 0;
        }
        // (n+1)*2 covers positions 1 through 2n+2, whose last slot is the footer, and the header
        // adds 1. Example: 2 sections give 1 + 3*2 = 7 rows: header 0, add rows 1, 3 and 5,
        // sections 2 and 4, footer 6. A null or empty list gives 3 rows: header, one add row and
        // footer.
        int sectionSize = (null == sections ? 1 : sections.size() + 1) * 2;
        return 1 + sectionSize;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }

        // The last position is always even (2n+2), so without this check the parity test would
        // type the footer as a section.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }

        // Even positions in between are section rows, and odd positions are add rows.
        if (position % 2 == 0) {
            return TYPE_SECTION;
        } else {
            return TYPE_ADD;
        }
    }

    private void onDragStart() {
    }

    /**
     * Listeners are reattached on every bind. The null-article branch resets every field so a
     * recycled holder shows nothing left over.
     */
    private void bindHeader(@NonNull HeaderViewHolder holder) {
        HeaderClickListener listenerTemp = new HeaderClickListener(holder, this);
        holder.container.setOnClickListener(listenerTemp);
        holder.titleText.setOnClickListener(listenerTemp);
        holder.musicText.setOnClickListener(listenerTemp);
        holder.coverChangeButton.setOnClickListener(listenerTemp);

        if (null == article) {
            holder.coverImage.setImageDrawable(null);
            holder.titleText.setText("");
            holder.musicText.setText("");
            holder.musicText.setHint("无背景音乐");
            return;
        }

        // The music label prefers the title, then the song name; when both are empty it stays
        // null, and bindHeaderContent shows the no-music hint.
        String musicTitle = null;
        ArticleModel.WorkMusic music = article.getMusic();
        if (null != music) {
            if (!TextUtils.isEmpty(music.getTitle())) {
                musicTitle = music.getTitle();
            } else if (!TextUtils.isEmpty(music.getSongname())) {
                musicTitle = music.getSongname();
            }
        }

        bindHeaderContent(holder, article.getLocalCover(), article.getCoverPic(), article.getTitle(), musicTitle);
    }

    private void bindHeaderContent(@NonNull HeaderViewHolder holder, String coverLocal, String coverUrl, String title, String musicText) {
        com.bumptech.glide.RequestManager req = Glide.with(activity);
        com.bumptech.glide.RequestBuilder<Drawable> builder;
        // A local cover file takes precedence over the URL and is read with Glide's disk cache
        // off, so a file rewritten at the same path is read again rather than taken from cache.
        // The remote cover caches its downloaded data.
        if (!TextUtils.isEmpty(coverLocal)) {
            builder = req.load(new File(coverLocal)).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        } else {
            builder = req.load(coverUrl)
                    .dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
        }
        // The loading drawable is both the placeholder and the error image, so a failed load stays
        // on it.
        builder
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.ic_loading).centerCrop()
                .into(holder.coverImage)
                ;

        // Every branch sets the text, so a recycled holder never keeps an earlier title; empty
        // music text shows the hint, and non-empty text clears it.
        if (TextUtils.isEmpty(title)) {
            holder.titleText.setText("");
        } else {
            holder.titleText.setText(title);
        }

        if (TextUtils.isEmpty(musicText)) {
            holder.musicText.setText("");
            holder.musicText.setHint("无背景音乐");
        } else {
            holder.musicText.setText(musicText);
            holder.musicText.setHint("");
        }
    }

    /**
     * 下移某个节点项目
     */
    private void moveItemDown(SectionViewHolder oldHolder, SectionClickListener listener) {
        // Animates the swap with the next section, then hands the real move to the listener by
        // sending a down-button click through SectionClickListener, which calls onSectionDown.
        // With no RecyclerView or layout manager it returns without telling the listener.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getLayoutManager() == null) {
            return;
        }

        int adapterPos = oldHolder.getAdapterPosition();
        // 下一个section的位置
        int aimPos = adapterPos + 2;

        // aimPos skips the add row between the two sections. Either view can be null when its row
        // is off screen.
        View aimView = recyclerView.getLayoutManager().findViewByPosition(aimPos);
        View oldView = recyclerView.getLayoutManager().findViewByPosition(adapterPos);

        // indexOfChild returns -1 for a null or detached view, so the animation runs only when the
        // next section's view is on screen; the listener is notified in either case.
        if (recyclerView.indexOfChild(aimView) >= 0) {
            // 上移、下移项动画
            int trans_old_x = 0;
            int trans_old_y = 0;
            int trans_aim_x = 0;
            int trans_aim_y = 0;

            // Each snapshot is sent to the other row's left/top. Example: current top 200 and next
            // top 500 give translations of +300 and -300.
            if (null != aimView) {
                trans_old_x += aimView.getLeft();
                trans_old_y += aimView.getTop();
            }

            if (null != oldView) {
                trans_aim_x += oldView.getLeft();
                trans_aim_y += oldView.getTop();
            }

            // Marks both rows so any rebind during the animation keeps them hidden under their
            // snapshots.
            setAnimPositions(adapterPos, aimPos);

            animateSnapshot(this, recyclerView, oldView, trans_aim_x, trans_aim_y);
            animateSnapshot(this, recyclerView, aimView, trans_old_x, trans_old_y);
        }

        // Routing through SectionClickListener means the index sent to onSectionDown comes from
        // the row's current adapter position.
        listener.onClick(oldHolder.downButton);
    }

    /**
     * Offsets are absolute pixels from the view's own starting point, so callers pass destination
     * minus current left/top. Fill-after keeps the snapshot at its end point until it is removed.
     */
    private static TranslateAnimation createTranslateAnimation(float trans_x, float trans_y) {
        // 需要看当前位置和最后位置的差距，而且位置变化的动画，又是基于父窗体作为原点的，无法直接赋值
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.ABSOLUTE, trans_x,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.ABSOLUTE, trans_y
        );
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true); // 停留在动画结束位置
        return animation;
    }

    /**
     * 动画的操作动画快照需要加入父视图，且宽高需要准确得到(宽高的数据在子view加入父view中会被修改)
     */
    private static ImageView createSnapshot(ViewGroup viewGroup, RecyclerView parent, View viewAnim) {
        // 获取控件当前的快照
        viewAnim.destroyDrawingCache();
        // The old cache is dropped first so the capture shows current content. The bitmap is
        // copied with createBitmap before the cache is disabled, because disabling the cache also
        // destroys it.
        viewAnim.setDrawingCacheEnabled(true);
        ImageView mImageView = new ImageView(parent.getContext());
        Bitmap bitmap = Bitmap.createBitmap(viewAnim.getDrawingCache());
        mImageView.setImageBitmap(bitmap);
        viewAnim.setDrawingCacheEnabled(false);

        int[] locations = new int[2];
        viewAnim.getLocationOnScreen(locations);

        // 需要修正坐标，parent不一定占满整个窗口，否则在其他的parent下，view动画会错误
        int[] pLoc = new int[2];
        parent.getLocationOnScreen(pLoc);
        // Only the y coordinate is made relative to the RecyclerView; x keeps its screen value.
        // Example: a view at screen y 900 under a RecyclerView at screen y 300 gets a top margin
        // of 600.
        locations[1] = locations[1] - pLoc[1];

        // Sized to the bitmap so the snapshot matches the captured view, and placed by margins
        // inside viewGroup.
        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        layoutParams.setMargins(locations[0], locations[1], 0, 0);

        viewGroup.addView(mImageView, layoutParams);
        return mImageView;
    }

    /**
     * 动画快照实际上是独立的另一个view
     */
    private static void animateSnapshot(ArticleEditAdapter owner, RecyclerView parent, View target,
                                  float trans_x, float trans_y) {
        // Snapshots are added to the RecyclerView's parent so they can move across rows; the cast
        // requires that parent to be a ViewGroup.
        ViewGroup viewGroup = ((ViewGroup) parent.getParent());

        // 获取需要取消的View的快照，并加入到父视图中
        final ImageView moveImageView = createSnapshot(viewGroup, parent, target);
        // Offset is the destination minus the target's own left/top, both measured inside the
        // RecyclerView.
        TranslateAnimation animation = createTranslateAnimation(trans_x - target.getLeft(), trans_y - target.getTop());

        // The real view is hidden while its snapshot moves, so only one copy is visible.
        target.setVisibility(View.INVISIBLE);
        moveImageView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each snapshot in a move ends separately, and each one clears the marks and
                // rebinds every row, so the rows show again with whatever order the listener
                // produced.
                owner.setAnimPositions(-1, -1);
                owner.notifyDataSetChanged();

                viewGroup.removeView(moveImageView);
                // Restores the real view only if it is still INVISIBLE; any other visibility set
                // meanwhile is left as it is.
                if (View.INVISIBLE == target.getVisibility()) {
                    target.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 动画快照实际上是独立的另一个view
     */
    private static void animateSwap(RecyclerView parent, View target, float aimLeft, float aimTop,
                                    ArticleEditAdapter owner, final int from, final int to) {
        // Used while dragging: from is the dragged row and to is the add row between the two
        // sections, and onBindViewHolder keeps both hidden until the animation ends.
        if (parent.getLayoutManager() == null) {
            return;
        }

        owner.setAnimPositions(from, to);

        ViewGroup viewGroup = ((ViewGroup) parent.getParent());

        View aim = parent.getLayoutManager().findViewByPosition(to);
        ImageView moveImageOld;

        // 获取需要取消的View的快照，并加入到父视图中
        if (aim != null) {
            // When the middle row's view exists, a snapshot of it is placed at its offset; this
            // snapshot is not animated and only covers the row until the end.
            moveImageOld = createSnapshot(viewGroup, parent, aim);
            if (moveImageOld != null) {
                moveImageOld.setLeft(aim.getLeft());
                moveImageOld.setTop(aim.getTop());
            }
        } else {
            moveImageOld = null;
        }

        // target is the section being passed over; its snapshot slides to the dragged row's
        // position.
        final ImageView moveImageNew = createSnapshot(viewGroup, parent, target);

        // 需要看当前位置和最后位置的差距，而且位置变化的动画，又是基于父窗体作为原点的，无法直接赋值
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.ABSOLUTE, aimLeft - target.getLeft(),
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.ABSOLUTE, aimTop - target.getTop());

        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true); // 停留在动画结束位置
        moveImageNew.startAnimation(animation);

        final ImageView moveImageOldTemp = moveImageOld, moveImageNewTemp = moveImageNew;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the two marked positions are rebound here, not the whole list.
                owner.setAnimPositions(-1, -1);
                owner.notifyItemChanged(to);
                owner.notifyItemChanged(from);
                viewGroup.removeView(moveImageNewTemp);
                viewGroup.removeView(moveImageOldTemp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 动画快照实际上是独立的另一个view
     */
    void animateItemMove(RecyclerView.ViewHolder target, RecyclerView.ViewHolder exchange) {
        // Called from onMove with the dragged holder first; its current left/top become the
        // destination of the passed-over row.
        int aimX = target.itemView.getLeft();
        int aimY = target.itemView.getTop();

        // The midpoint of two adjacent section positions is the add row between them, e.g. (2 + 4)
        // / 2 = 3.
        int idx = (target.getAdapterPosition() + exchange.getAdapterPosition()) / 2;
        animateSwap(recyclerView, exchange.itemView, aimX, aimY, ArticleEditAdapter.this, target.getAdapterPosition(), idx);
    }

    private void onAddButtonClicked(AddViewHolder holder, View button) {
        if (null != listener) {
            // 将位置换算为插入处的section索引
            int pos = holder.getAdapterPosition();
            // Position 0 is the header and is skipped. Example: the add row at position 3 gives (3
            // - 1) / 2 = 1, inserting before the second section; the last add row at 2n+1 gives n,
            // the end of the list.
            if (pos > 0) {
                pos = (pos - 1) / 2;
                listener.onAddClicked(pos, holder.itemView);
            }
        }
    }

    /**
     * Mirrors moveItemDown with the previous section, two positions back, as the swap partner.
     */
    private void moveItemUp(SectionViewHolder oldHolder, SectionClickListener listener) {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getLayoutManager() == null) {
            return;
        }

        int adapterPos = oldHolder.getAdapterPosition();
        // 其前项，即为当前section的前项位置
        int aimPos = adapterPos - 2;

        View aimView = recyclerView.getLayoutManager().findViewByPosition(aimPos);
        View oldView = recyclerView.getLayoutManager().findViewByPosition(adapterPos);

        if (recyclerView.indexOfChild(aimView) >= 0) {
            // 上移、下移项动画
            int trans_old_x = 0;
            int trans_old_y = 0;
            int trans_aim_x = 0;
            int trans_aim_y = 0;

            if (null != aimView) {
                trans_old_x += aimView.getLeft();
                trans_old_y += aimView.getTop();
            }

            if (null != oldView) {
                trans_aim_x += oldView.getLeft();
                trans_aim_y += oldView.getTop();
            }

            setAnimPositions(adapterPos, aimPos);
            // Same exchange of destinations as in moveItemDown: the previous row goes to the
            // current row's spot and the current row to the previous one's.
            animateSnapshot(this, recyclerView, aimView, trans_aim_x, trans_aim_y);
            animateSnapshot(this, recyclerView, oldView, trans_old_x, trans_old_y);
        }

        // Same routing as moveItemDown, ending in onSectionUp with the live index.
        listener.onClick(oldHolder.upButton);
    }

    // 延迟刷新Holder
    private void refreshHolderDelayed(final RecyclerView.ViewHolder holder) {
        if (null == holder) {
            return;
        }
        // Posting to the item view with a 32 ms delay runs the rebind after clearView has returned
        // instead of during it.
        holder.itemView.postDelayed(() -> refreshHolder(holder), 32l);
    }

    private void refreshHolder(RecyclerView.ViewHolder holder) {
        // Uses the holder's position when the post runs, which can differ from its position when
        // it was posted.
        final int position = holder.getAdapterPosition();
        notifyItemChanged(position);
    }

    /**
     * The clicked view is not used; the move goes through SectionClickListener after the animation
     * starts.
     */
    private void onItemUpClicked(@NonNull SectionViewHolder holder, @NonNull SectionClickListener listener, View v) {
        moveItemUp(holder, listener);
    }

    private void onItemDownClicked(@NonNull SectionViewHolder holder, @NonNull SectionClickListener listener, View v) {
        moveItemDown(holder, listener);
    }

    /**
     * Swaps the section at this row with the next one: position 4 gives idx 2, so list entries 1
     * and 2 trade places, and positions 4 to 6 (both sections and the add row between them) are
     * rebound.
     */
    private void swapSection(RecyclerView.ViewHolder holder) {
        if (holder instanceof SectionViewHolder) {
            int adaptPosition = holder.getAdapterPosition();
            int idx = (adaptPosition / 2);
            java.util.Collections.swap(sections, idx - 1, idx);
            if (idx == 1 || idx == sections.size() - 1) {
                notifyItemRangeChanged((idx) * 2, 3);
            } else {
                // 更新中间的
                notifyItemRangeChanged((idx) * 2, 3);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder_, int position) {
        // One RequestManager per bind, tied to the activity's lifecycle.
        com.bumptech.glide.RequestManager req = Glide.with(activity);

        if (holder_ instanceof SectionViewHolder) {
            int idx = position / 2 - 1;
            SectionViewHolder holder = (SectionViewHolder) holder_;

            // Returns without touching the holder when the index falls outside the list, for
            // example during a bind while the data is changing.
            if (null == sections || idx < 0 || idx >= sections.size()) {
                return;
            }
            SectionModel section = sections.get(idx);
            // The model is stored before the null check, so a null entry leaves holder.section
            // null and the drag callback will not swap it.
            holder.setSection(section);
            if (null == section) {
                return;
            }

            // Listeners are replaced on every bind so they hold the current section; up and down
            // run the move animations before the listener hears of them.
            SectionClickListener listenerTemp = new SectionClickListener(holder, section, this);
            holder.itemView.setOnClickListener(listenerTemp);
            holder.descText.setOnClickListener(listenerTemp);
            holder.deleteButton.setOnClickListener(listenerTemp);
            holder.icon.setOnClickListener(listenerTemp);
            holder.downButton.setOnClickListener(v -> onItemDownClicked(holder, listenerTemp, v));
            holder.upButton.setOnClickListener(v -> onItemUpClicked(holder, listenerTemp, v));

            // INVISIBLE rather than GONE keeps the row's layout the same whether the tips show or
            // not.
            if (section.getTextBold() > 0) {
                holder.errorTipView.setVisibility(View.VISIBLE);
            } else {
                holder.errorTipView.setVisibility(View.INVISIBLE);
            }

            if (section.hasVideo()) {
                holder.playTipView.setVisibility(View.VISIBLE);
            } else {
                holder.playTipView.setVisibility(View.INVISIBLE);
            }

            // Image source: a location section uses its map picture, a video section its thumbnail
            // and then the video file itself when it has no thumbnail, and any other section keeps
            // its own image paths.
            String local = section.getImgLocal();
            String url = section.getImgUrl();
            String defUrl = section.getImgCache();

            if (section.hasLocation()) {
                local = section.getLocationPicFile();
                url = section.getLocationPicUrl();
            } else if (section.hasVideo()) {
                local = section.getVideoPicFile();
                url = section.getVideoPicUrl();
                if (TextUtils.isEmpty(local) && TextUtils.isEmpty(url)) {
                    local = section.getVideoFile();
                }
            }
            // With no local path, a URL loads over the network with its data cached; with neither,
            // the text icon shows.
            if (TextUtils.isEmpty(local)) {
                if (TextUtils.isEmpty(url)) {
                    req
                            .load(R.drawable.article_text_icon)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .centerCrop()
                            .into(holder.icon)
                    ;
                } else {
                    req
                            .load(url)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading)
                            .centerCrop()
                            .into(holder.icon)
                    ;
                }
            } else {
                // A non-empty getImgCache() path is loaded in place of the chosen local path, for
                // location and video sections as well; local files skip Glide's disk cache.
                if (TextUtils.isEmpty(defUrl)) {
                    defUrl = local == null ? "" : local;
                }

                req.load(new File(defUrl))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ic_loading)
                        .error(R.drawable.ic_loading)
                        .centerCrop()
                        .into(holder.icon)
                ;
            }

            String desc = section.getText();
            // Section text is stored as HTML and shown as styled spans.
            holder.descText.setText(AREditText.htmlToSpanned(desc));
            // Up is hidden for the first section and down for the last; INVISIBLE keeps the
            // buttons' space.
            if (idx == 0) {
                holder.upButton.setVisibility(View.INVISIBLE);
            } else {
                holder.upButton.setVisibility(View.VISIBLE);
            }
            if (idx >= sections.size() - 1) {
                holder.downButton.setVisibility(View.INVISIBLE);
            } else {
                holder.downButton.setVisibility(View.VISIBLE);
            }

            // Rows marked for a running move animation stay hidden under their snapshots.
            if (position == this.animToPosition || position == this.animFromPosition) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }

            // onSectionBound fires only for the first section's row, each time that row is bound.
            if (idx == 0 && null != listener) {
                listener.onSectionBound(holder);
            }
        } else if (holder_ instanceof AddViewHolder) {
            // add view的显示隐藏，基本代码和section view的一样
            AddViewHolder holder = (AddViewHolder) holder_;
            // The handler reads the holder's adapter position at click time, so it stays correct
            // after moves.
            holder.addButton.setOnClickListener(v -> onAddButtonClicked(holder, v));

            // During a drag swap, to is this add row, so it stays hidden while a snapshot covers
            // it.
            if (position == this.animToPosition || position == this.animFromPosition) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
        } else if (holder_ instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) holder_;
            bindHeader(holder);
        } else if (holder_ instanceof AddPopViewHolder) {
            // The footer shows only while there are no sections; notifyFooterChanged rebinds it
            // when that changes.
            if (sections == null || sections.isEmpty()) {
                holder_.itemView.setVisibility(View.VISIBLE);
            } else {
                holder_.itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent passed here is the RecyclerView, which is kept for the move animations.
        recyclerView = (RecyclerView) parent;
        switch (viewType) {
            case TYPE_HEADER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_edit_header, parent, false);
                return new HeaderViewHolder(view);
            }
            case TYPE_SECTION: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_edit, parent, false);
                return new SectionViewHolder(view);
            }
            case TYPE_ADD: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_edit_add, parent, false);
                return new AddViewHolder(view);
            }
            // Unknown view types fall through to the footer.
            default:
            case TYPE_FOOTER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_edit_add_pop, parent, false);
                return new AddPopViewHolder(view);
            }
        }
    }

    public List<SectionModel> getSections() {
        return sections;
    }

    /**
     * Inverse of position/2 - 1: list index 0 maps to position 2, and index 3 to position 8.
     * Returns NO_POSITION when the list is null or indexOf does not find the section.
     */
    public int getSectionPosition(@NonNull SectionModel section) {
        if (null == sections) {
            return RecyclerView.NO_POSITION;
        }
        int idx = sections.indexOf(section);
        if (idx < 0) {
            return RecyclerView.NO_POSITION;
        }
        return 2 + idx * 2;
    }

    static class AddViewHolder extends RecyclerView.ViewHolder {
        View addButton;
        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add_add);
        }
    }

    /**
     * The footer is always the last position, so this rebinds its visibility after sections become
     * empty or non-empty.
     */
    public void notifyFooterChanged() {
        notifyItemChanged(getItemCount() - 1);
    }

    public void removeSection(String uuid) {
        if (null == sections || TextUtils.isEmpty(uuid)) {
            return;
        }

        int idx = -1;
        for (SectionModel item : sections) {
            idx += 1;
            if (uuid.equals(item.getUuid())) {
                // The loop breaks right after the removal, so iteration never continues over the
                // changed list.
                sections.remove(idx);
                // Removes the section row and the add row after it: list index 1 removes positions
                // 4 and 5, which keeps the 2*(i+1) mapping for the sections that follow.
                notifyItemRangeRemoved(2 * idx + 2, 2);
                break;
            }
        }
    }

    /**
     * 文章节点拖拽
     */
    static class ArticleDragCallback extends ItemTouchHelper.Callback{
        private static final String TAG = "v$e";

        /**
         * Connects long-press dragging to the adapter: only section holders get movement flags, a
         * move swaps list entries and animates the passed-over row, and the end of a drag rebinds
         * the dragged row.
         */
        private ArticleEditAdapter adapter;

        public ArticleDragCallback(ArticleEditAdapter adapter){
            this.adapter = adapter;
        }

        // 2.设置是否处理滑动
        @Override
        public boolean isItemViewSwipeEnabled() {
            // 默認为true。这里不需要滑动，改为false
            return false;
        }

        // 1.设置是否处理拖拽
        @Override
        public boolean isLongPressDragEnabled() {
            // 使用自带的长按拖拽触发机制
            return true;
        }

        // 3.当拖曳的选择状态改变时调用，这里做一些背景的加深效果
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // 这里做一些背景的加深处理
                viewHolder.itemView.setSelected(true);
                // 震动一次
                MoneyFormatter.vibrate(viewHolder.itemView.getContext());
                adapter.onDragStart();
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Clears the selected state set when the drag began.
            viewHolder.itemView.setSelected(false);
            // 延迟刷新被拖拽的项
            adapter.refreshHolderDelayed(viewHolder);
        }

        @Override
        public int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds,
                                                int totalSize, long msSinceStartScroll) {
            // 放大滚动速度，并限制在11到40之间
            int output = super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
            // Example: a base value of 8 gives 16; 3 doubles to 6 and is raised to 11; 30 doubles
            // to 60 and is capped at 40. A base value of 0 falls to the second branch and returns
            // -11.
            if (output > 0) {
                return Math.min(Math.max(11, output * 2), 40);
            }
            return Math.max(Math.min(-11, output * 2), -40);
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Only section rows can be dragged, and only vertically; header, add and footer rows
            // return 0 and cannot be picked up.
            if (viewHolder instanceof SectionViewHolder) {
                // 4.设置滑动或拖拽的方向
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
            }
            return 0;
        }

        // 5.滑动时回调，这里不处理
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        // 6.当正在拖拽的时候回调
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder src, @NonNull RecyclerView.ViewHolder target) {
            // 得到被拖拽的ViewHolder的Position
            final int fromPosition = src.getAdapterPosition();
            // 得到目标position
            final int toPosition = target.getAdapterPosition();

            // Moves only onto another section row; hovering over an add row returns false and
            // changes nothing.
            if (src instanceof SectionViewHolder && target instanceof SectionViewHolder) {
                final SectionViewHolder srcSection = (SectionViewHolder)src;
                final SectionViewHolder targetSection = (SectionViewHolder)target;
                if (null != adapter.getSections() && null != srcSection.section && null != targetSection.section) {
                        final List<SectionModel> sections = adapter.getSections();
                        // Indexes come from the list via indexOf rather than from adapter
                        // positions.
                        final int srcIndex = sections.indexOf(srcSection.section);
                        final int targetIndex = sections.indexOf(targetSection.section);

                        // 两个section都在列表中时，执行动画并交换数据
                        if (srcIndex >= 0 && targetIndex >= 0) {
                            // The animation starts before the swap and notifications, while both
                            // holders still report their positions from before the move.
                            adapter.animateItemMove(src, target);
                            java.util.Collections.swap(sections, srcIndex, targetIndex);

                            if (null != recyclerView.getAdapter()) {
                                // RecyclerView is told about adapter positions, not list indices.
                                // The two sections trade places and the add rows between them stay,
                                // so the passed-over section moves back to the dragged one's row.
                                // Returning false below leaves the dragged row where it is.
                                recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
                                // Example dragging down from 2 to 4: moving 2 to 4 shifts rows 3
                                // and 4 up to 2 and 3, then moving 3 back to 2 leaves the
                                // passed-over section at 2, the add row at 3 and the dragged
                                // section at 4. Dragging up from 4 to 2 moves 4 to 2, then 3 to 4.
                                recyclerView.getAdapter().notifyItemMoved(toPosition + (fromPosition < toPosition ? -1 : 1), fromPosition);
                            }
                            // ItemTouchHelper calls onMoved only when this returns true.
                            return true;
                        }
                }
            }

            return false;
        }
    }
}
