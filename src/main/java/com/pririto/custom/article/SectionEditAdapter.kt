/*
 * Drives a RecyclerView that edits an article as a flat list of rows: a header with cover, title,
 * music and template name, then one Add row before and after every section, then a trailing blank
 * row. Positions are derived from the section list rather than stored: header at 0, Add rows at
 * odd positions, section i at 2i+2, and the blank row last. Clicks are forwarded to one
 * ActionListener. The adapter keeps the list from the article and reorders or removes entries in
 * it directly during drag and removal. Up/down buttons and drags slide bitmap snapshots over the
 * rows while fromPosition/toPosition keep the real rows hidden until the animation ends and the
 * rows are rebound.
 */
package com.pririto.custom.article

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chinalwb.are.AREditText
import com.pririto.custom.util.MoneyFormatter
import com.pririto.liuying.R
import java.io.File
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

/**
 * 文章章节编辑列表的适配器，包含 Header、Add、Section 与尾部项。
 */
class SectionEditAdapter(private val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Single receiver for every header, section, Add and blank-row click; each dispatch checks it
     * for null, so with no listener set, clicks do nothing.
     */
    private var listener: ActionListener? = null
    /**
     * The same list instance returned by the article's getDraftContents; Collections.swap in
     * onMove and removeAt in removeSectionByTitle change it in place.
     */
    var sections: MutableList<SectionModel>? = null
        private set
    /**
     * Adapter positions hidden while a move animation runs; -1 means none, and each animation-end
     * listener puts both back to -1 before rebinding.
     */
    private var fromPosition = -1
    private var toPosition = -1
    /**
     * Captured in onCreateViewHolder, so moveUp, moveDown and animateSwap do nothing until at
     * least one holder has been created.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * When true, every Add row binds invisible regardless of fromPosition/toPosition.
     */
    private var dragging = false

    private var article: ArticleModel? = null
    /**
     * getItemCount and bindHeader read this field, so a null article means zero rows, not even the
     * header.
     */
    private var currentArticle: ArticleModel? = null
    private var templateName: String? = null

    /**
     * One instance per header bind, shared by the root, title, music and cover-change views;
     * dispatch is by the clicked view's id.
     */
    private class HeaderClickListener(
        private val holder: HeaderViewHolder?,
        private val adapter: SectionEditAdapter?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if ((v != null) && (holder != null) && (adapter != null) && (adapter.listener != null)) {
                // Runs for every click that passes the null checks, even when the id matches no
                // branch below.
                holder.mainLayout.requestFocus()
                val listener = adapter.listener
                val id = v.id
                when (id) {
                    R.id.txt_article_title -> {
                        listener?.onTitleClick()
                    }

                    R.id.txt_article_music -> {
                        listener?.onMusicClick()
                    }

                    R.id.img_article_cover_change -> {
                        listener?.onCoverChangeClick()
                    }
                }
            }
        }
    }

    /**
     * Holds the section captured at bind time but reads the index from the holder's current
     * adapter position, so the two can disagree if the list changed after binding.
     */
    private class SectionClickListener(
        private val holder: SectionViewHolder?,
        private val section: SectionModel,
        private val adapter: SectionEditAdapter?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if ((v != null) && (holder != null) && (adapter != null) && (adapter.listener != null)) {
                holder.itemView.requestFocus()
                val position = holder.adapterPosition
                // NO_POSITION means the holder is being removed or not yet laid out; without this
                // return, (-1 / 2) - 1 would report index -1.
                if (RecyclerView.NO_POSITION == position) return
                // 位置0为Header，奇数位置为Add，第n个Section在位置 2n+2
                val index = (position / 2) - 1
                // Example: a click on the row at adapter position 6 reports section index 6 / 2 -
                // 1 = 2.
                val listener = adapter.listener
                if (listener != null) {
                    val id = v.id
                    when (id) {
                        R.id.item_main -> {
                            listener.onItemClick(holder, section, index)
                        }

                        R.id.icon -> {
                            listener.onIconClick(holder, section, index)
                        }

                        R.id.txt_desc -> {
                            listener.onDescClick(holder, section)
                        }

                        R.id.btn_down -> {
                            listener.onMoveDownSection(holder, section, index)
                        }

                        R.id.btn_up -> {
                            listener.onMoveUpSection(holder, section, index)
                        }

                        R.id.btn_delete -> {
                            listener.onDeleteSection(holder, section, index)
                        }
                    }
                }
            }
        }
    }

    /**
     * Stateless helper that fakes row movement: it draws a row into a bitmap, adds that bitmap as
     * an ImageView on the RecyclerView's parent, and translates it, while the real row stays
     * hidden through fromPosition/toPosition.
     */
    private class AnimationHelper {

        /**
         * Finishes a single-row slide: clears the move positions, rebinds every row so hidden rows
         * reappear, drops the snapshot, and restores the view that animateViewTo made invisible.
         */
        private class SwapAnimationEndListener(
            private val adapter: SectionEditAdapter,
            private val group: ViewGroup,
            private val dragView: ImageView,
            private val view: View
        ) :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Must run before notifyDataSetChanged; otherwise bindSection would see the old
                // positions and hide the rows again.
                adapter.setMovePositions(-1, -1)
                adapter.notifyDataSetChanged()
                group.removeView(dragView)
                if (view.visibility == View.INVISIBLE) {
                    view.visibility = View.VISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }

        /**
         * Finishes a pair animation by rebinding only the two involved positions and removing both
         * snapshots; imgView2 is null when the target row was off screen.
         */
        private class SwapPairEndListener(
            private val adapter: SectionEditAdapter,
            private val targetPosition: Int,
            private val currentPosition: Int,
            private val group: ViewGroup,
            private val imgView1: ImageView,
            private val imgView2: ImageView?
        ) : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                adapter.setMovePositions(-1, -1)
                adapter.notifyItemChanged(targetPosition)
                adapter.notifyItemChanged(currentPosition)

                group.removeView(imgView1)
                group.removeView(imgView2)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }

        private fun setMoveAdapterPositions(pos1: Int, pos2: Int, adapter: SectionEditAdapter) {
            adapter.setMovePositions(pos1, pos2)
        }

        /**
         * Public entry used by moveUp/moveDown; toX/toY are the destination's left/top in
         * RecyclerView coordinates.
         */
        fun animateView(
            adapter: SectionEditAdapter, recyclerView: RecyclerView,
            view: View?, toX: Float, toY: Float
        ) {
            animateViewTo(adapter, recyclerView, view, toX, toY)
        }

        fun animateViewPair(
            recyclerView: RecyclerView?, view: View, toX: Float, toY: Float,
            adapter: SectionEditAdapter, fromPosition: Int, toPosition: Int
        ) {
            animateSwapPair(
                recyclerView,
                view,
                toX,
                toY,
                adapter,
                fromPosition,
                toPosition
            )
        }

        /**
         * Returns null when either argument is null, which makes callers skip their animation.
         */
        private fun createDragImage(
            group: ViewGroup,
            recyclerView: RecyclerView?,
            view: View?
        ): ImageView? {
            if ((recyclerView != null) && (view != null)) {
                // Clearing and re-enabling the drawing cache forces a fresh render;
                // Bitmap.createBitmap copies it so the image survives disabling the cache on the
                // next lines.
                view.destroyDrawingCache()
                view.isDrawingCacheEnabled = true
                val dragView = ImageView(recyclerView.context)
                val bitmap = Bitmap.createBitmap(view.drawingCache)
                dragView.setImageBitmap(bitmap)
                view.isDrawingCacheEnabled = false

                // Horizontal margin is the view's raw screen x; vertical margin is the view's
                // screen y minus the RecyclerView's. Example: row at screen y 900, RecyclerView at
                // 300, gives a top margin of 600.
                val fromLocation = IntArray(2)
                view.getLocationOnScreen(fromLocation)

                val toLocation = IntArray(2)
                recyclerView.getLocationOnScreen(toLocation)

                val fromParams =
                    FrameLayout.LayoutParams(bitmap.width, bitmap.height)
                fromParams.setMargins(
                    fromLocation[0],
                    fromLocation[1] - toLocation[1],
                    0,
                    0
                )
                // The snapshot sits on the RecyclerView's parent, not inside the list, so it is
                // unaffected by rebinding or recycling of the row it copies.
                group.addView(dragView, fromParams)
                return dragView
            }
            return null
        }

        /**
         * Starts at the snapshot's own origin (0 relative to self) and ends at an absolute pixel
         * offset.
         */
        private fun createTranslation(toX: Float, toY: Float): TranslateAnimation {
            val animation =
                TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0f, Animation.ABSOLUTE,
                    toX,
                    Animation.RELATIVE_TO_SELF,
                    0f, Animation.ABSOLUTE,
                    toY
                )
            animation.duration = ANIMATION_DURATION
            // fillAfter keeps the snapshot at its end point until the end listener removes it,
            // avoiding a jump back to the start.
            animation.fillAfter = true
            return animation
        }

        /**
         * Both animateViewTo and animateSwapPair cast the RecyclerView's parent to ViewGroup, so
         * the list must be hosted in one.
         */
        private fun animateViewTo(
            adapter: SectionEditAdapter,
            recyclerView: RecyclerView,
            view: View?,
            toX: Float,
            toY: Float
        ) {
            if (view == null) return
            val group =
                recyclerView.parent as ViewGroup
            val dragView = createDragImage(
                group, recyclerView, view
            ) ?: return
            // Offset, not target: e.g. a row at top 400 moving to top 600 translates by 200 px.
            val animation =
                createTranslation(
                    toX - view.left, toY - view.top
                )
            // The real row is hidden while its snapshot moves; SwapAnimationEndListener makes it
            // visible again.
            view.visibility = View.INVISIBLE
            dragView.startAnimation(animation)
            // The listener is attached right after start; it is still registered before the end
            // callback, which arrives only after the 250 ms duration.
            animation.setAnimationListener(SwapAnimationEndListener(adapter, group, dragView, view))
        }

        /**
         * Snapshots both rows but animates only the one passed as view; the snapshot of the row at
         * targetPosition stays where it was drawn until the animation ends.
         */
        private fun animateSwapPair(
            recyclerView: RecyclerView?,
            view: View,
            toX: Float,
            toY: Float,
            adapter: SectionEditAdapter,
            currentPosition: Int,
            targetPosition: Int
        ) {
            if (recyclerView == null) return
            val manager =
                recyclerView.layoutManager ?: return

            // Set before any snapshot is taken so later binds of these positions come out
            // invisible.
            setMoveAdapterPositions(currentPosition, targetPosition, adapter)

            val group =
                recyclerView.parent as ViewGroup

            // findViewByPosition returns null for rows not laid out; then only the moving row gets
            // a snapshot.
            val targetView: View? = manager.findViewByPosition(targetPosition)
            val targetDragView = if (targetView != null) createDragImage(
                group, recyclerView, targetView
            ) else null
            if (targetDragView != null) {
                targetDragView.left = targetView!!.left
                targetDragView.top = targetView.top
            }
            val currentDragView = createDragImage(group, recyclerView, view) ?: return

            // Same translation as createTranslation, built inline: from the view's own spot to
            // (toX, toY) in RecyclerView coordinates over ANIMATION_DURATION.
            val animation =
                TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0f, Animation.ABSOLUTE,
                    toX - view.left,
                    Animation.RELATIVE_TO_SELF,
                    0f, Animation.ABSOLUTE,
                    toY - view.top
                )
            animation.duration = ANIMATION_DURATION
            animation.fillAfter = true
            currentDragView.startAnimation(animation)

            animation.setAnimationListener(
                SwapPairEndListener(
                    adapter,
                    targetPosition,
                    currentPosition,
                    group,
                    currentDragView,
                    targetDragView
                )
            )
        }
    }

    /**
     * Callback contract for the host; the adapter renders data and sends user actions back through
     * it.
     */
    interface ActionListener {
        fun onPositionChanged(fromPosition: Int)
        fun onTitleClick()
        fun onMusicClick()
        fun onCoverChangeClick()
        /**
         * Receives k for the Add row at adapter position 2k+1, which equals the number of sections
         * above that row. Example: the Add row at position 5 sends 2. The blank row sends 0 when
         * the list is empty.
         */
        fun onAddSection(position: Int)

        /**
         * @param section 内存中的数据
         * @param position 不算header时的 position 从0开始
         */
        fun onItemClick(holder: SectionViewHolder, section: SectionModel, position: Int)

        /**
         * @param section 内存中的数据
         * @param position 不算header时的 position 从0开始
         */
        fun onIconClick(holder: SectionViewHolder, section: SectionModel, position: Int)

        /**
         * @param section 内存中的数据
         */
        fun onDescClick(holder: SectionViewHolder, section: SectionModel)

        /**
         * @param section 内存中的数据
         * @param position 不算header时的 position 从0开始
         */
        fun onMoveDownSection(holder: SectionViewHolder, section: SectionModel, position: Int)

        /**
         * @param section 内存中的数据
         * @param position 不算header时的 position 从0开始
         */
        fun onMoveUpSection(holder: SectionViewHolder, section: SectionModel, position: Int)

        /**
         * @param section 内存中的数据
         * @param position 不算header时的 position 从0开始
         */
        fun onDeleteSection(holder: SectionViewHolder, section: SectionModel, position: Int)

        /**
         * 第一个 Section 绑定时回调。
         */
        fun onSectionBound(holder: SectionViewHolder)
    }

    /**
     * Replaces any earlier listener; null disables all forwarding.
     */
    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }

    /**
     * Stores both article fields and the template name without notifying; the list shows the new
     * data only after the next notify or rebind.
     */
    fun setArticle(article: ArticleModel?, templateName: String?) {
        this.article = article
        this.currentArticle = this.article
        // Null when the article is null, which makes getItemCount still return 0 through the
        // currentArticle check.
        sections = this.currentArticle?.getDraftContents()
        this.templateName = templateName
    }

    /**
     * Rebinds only the first section whose uuid equals the argument and reports whether one was
     * found; null or empty input returns false.
     */
    fun refreshSectionByTitle(title: String?): Boolean {
        if (sections != null) {
            if (!title.isNullOrEmpty()) {
                var position = 0
                for (section in sections!!) {
                    position++
                    if (title == section?.uuid) {
                        // position is 1-based here because it is incremented before the
                        // comparison, so section i maps to 2(i+1) = 2i+2. Example: the third
                        // section (i = 2) refreshes position 6.
                        val index = position * 2
                        notifyItemChanged(index)

                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * 包含 HeaderView, AddView, Section数据 与尾部项。
     */
    override fun getItemCount(): Int {
        // Example: 3 sections give 2 * (3 + 1) + 1 = 9 rows, namely header 0, Add rows 1, 3, 5, 7,
        // sections 2, 4, 6 and the blank row 8. An empty list gives header, one Add row and the
        // blank row.
        if (currentArticle == null) {
            return 0
        }
        val size = if (sections != null) {
            sections!!.size
        } else {
            0
        }
        // Header + (size + 1) 个 Add + size 个 Section + 尾部项
        return (2 * (size + 1)) + 1
    }

    /**
     * Type depends only on position, which keeps it consistent with the 2i+2 mapping used by
     * bindSection and the click listeners.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return VIEW_TYPE_HEADER
        }
        // Checked before the parity test because the last row is always at an even position and
        // would otherwise be treated as a section.
        if (position == (itemCount - 1)) {
            return VIEW_TYPE_FOOTER
        }

        return if (position % 2 != 0) {
            // 1 3 5
            VIEW_TYPE_ADD
        } else {
            // 2 4 6
            VIEW_TYPE_ITEM
        }
    }

    /**
     * Listeners are set again on every bind, so recycled holders never keep callbacks from a
     * previous position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SectionViewHolder) {
            bindSection(position, holder)
        } else if (holder is AddViewHolder) {
            holder.addButton.setOnClickListener {
                if (listener != null) {
                    val position1: Int = holder.adapterPosition
                    if (RecyclerView.NO_POSITION != position1) {
                        // Example: the Add row at position 3 gives (3 - 1) / 2 = 1, meaning insert
                        // before the second section.
                        val position2 = ((position1) - 1) / 2
                        listener?.onAddSection(position2)
                    }
                }
            }

            // 拖拽或交换动画进行中的位置隐藏
            if (dragging || ((position == this.toPosition) || (position == this.fromPosition))) {
                // Hides an Add row when it is an endpoint of a running move, for example the
                // middle row chosen by animateSwap.
                holder.itemView.visibility = View.INVISIBLE
            } else {
                holder.itemView.visibility = View.VISIBLE
            }
        } else if (holder is HeaderViewHolder) {
            bindHeader(holder)
        } else if (holder is BlankViewHolder) {
            // The blank row has two modes: a small spacer when sections exist, and a large create
            // image that adds the first section when the list is empty.
            if (!sections.isNullOrEmpty()) {
                holder.itemView.also {
                    val img = it as? ImageView
                    if (img != null) {
                        val padding =
                            img.resources.getDimensionPixelSize(R.dimen.space_10)
                        img.setImageDrawable(null)
                        img.setPadding(0, padding, 0, 0)
                    }

                    // An empty listener replaces the add-first-section click a recycled holder may
                    // still carry from the empty mode.
                    holder.itemView.setOnClickListener {

                    }
                }
            } else {
                holder.itemView.also {
                    val img = it as? ImageView
                    if (img != null) {
                        val padding =
                            img.resources.getDimensionPixelSize(R.dimen.space_60)
                        img.setImageResource(R.drawable.create)
                        img.setPadding(0, padding, 0, 0)
                    }

                    // Always reports index 0; the position check only skips holders that are
                    // detached.
                    holder.itemView.setOnClickListener {
                        if (listener != null) {
                            val position1: Int = holder.adapterPosition
                            if (RecyclerView.NO_POSITION != position1) {
                                listener?.onAddSection(0)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun bindHeader(holder: HeaderViewHolder) {
        // A new listener is built per bind so it holds the current holder.
        val headerClickListener = HeaderClickListener(holder, this)
        holder.mainLayout.setOnClickListener(headerClickListener)
        holder.titleView.setOnClickListener(headerClickListener)
        holder.musicView.setOnClickListener(headerClickListener)
        holder.coverChangeButton.setOnClickListener(headerClickListener)
        // The null branch clears every header field so a recycled header shows no stale article
        // data.
        val article = currentArticle

        if (article == null) {
            holder.coverView.setImageDrawable(null)
            holder.titleView.text = ""
            holder.musicView.text = ""
            holder.musicView.hint = "无背景音乐"
            holder.templateNameView.text = ""
            return
        }

        val s = article.title
        bindArticleHeader(
            holder,
            article.localCover,
            article.coverPic,
            s,
            article.music?.title,
            templateName
        )
    }

    /**
     * The cover comes from the local file when its path is non-empty, otherwise from the URL.
     * Local files skip Glide's disk cache; remote images cache the downloaded data
     * (DiskCacheStrategy.DATA).
     */
    private fun bindArticleHeader(
        holder: HeaderViewHolder,
        coverLocal: String?,
        coverUrl: String?,
        title: String?,
        musicTitle: String?,
        templateName: String?,
    ) {
        val glide = Glide.with(activity)
        if (!TextUtils.isEmpty(coverLocal)) {
            glide.load(File(coverLocal)).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.ic_loading)
                .centerCrop().into(holder.coverView)
        } else {
            glide.load(coverUrl).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.ic_loading)
                .centerCrop().into(holder.coverView)
        }

        holder.titleView.text = title ?: ""

        // An empty or null title shows the hint text instead, and the hint is cleared when a title
        // is shown so the two never overlap.
        if (!musicTitle.isNullOrEmpty()) {
            holder.musicView.text = musicTitle
            holder.musicView.hint = ""
        } else {
            holder.musicView.text = ""
            holder.musicView.hint = "无背景音乐"

        }

        // Null yields an empty label; an empty but non-null name still shows the prefix.
        holder.templateNameView.text = if (templateName != null) "模板：" + templateName else ""
    }

    /**
     * Maps position to section index with (position / 2) - 1 and silently binds nothing when the
     * index falls outside the list.
     */
    private fun bindSection(position: Int, holder: SectionViewHolder) {
        val sectionPosition = (position / 2) - 1
        if (sections != null) {
            if (sectionPosition >= 0 && sectionPosition < sections!!.size) {
                val section: SectionModel = sections!![sectionPosition]
                // Stored before any view setup; DragCallback.onMove relies on it to find the
                // section's list index without using adapter positions.
                holder.section = section
                if (section == null) return

                val glide = Glide.with(activity)

                val clickListener = SectionClickListener(holder, section, this)
                holder.itemView.setOnClickListener(clickListener)
                holder.descView.setOnClickListener(clickListener)
                holder.deleteButton.setOnClickListener(clickListener)
                holder.iconView.setOnClickListener(clickListener)
                // Up/down go through moveDown/moveUp to start the slide animation first; those
                // then call the click listener so the host still gets
                // onMoveDownSection/onMoveUpSection.
                holder.downButton.setOnClickListener {
                    moveDown(holder, clickListener)
                }
                holder.upButton.setOnClickListener {
                    moveUp(holder, clickListener)
                }

                // Image priority: imgCache if set, else imgLocal, both read from disk; then imgUrl
                // over the network; then the built-in text icon. imgCache is considered only when
                // imgLocal is non-empty.
                if (!section.imgLocal.isNullOrEmpty()) {
                    var path = section.imgCache
                    if (TextUtils.isEmpty(path)) {
                        path = section.imgLocal
                    }
                    glide.load(File(path.orEmpty()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ic_loading)
                        .error(R.drawable.ic_loading)
                        .centerCrop().into(holder.iconView)
                } else {
                    if (!section.imgUrl.isNullOrEmpty()) {
                        glide.load(section.imgUrl)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading)
                            .centerCrop().into(holder.iconView)
                    } else {
                        glide.load(R.drawable.article_text_icon)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop().into(holder.iconView)
                    }
                }

                // Section text is stored as HTML and converted to a Spanned for display.
                holder.descView.text = AREditText.htmlToSpanned(section.text)

                // The first section hides its up button and the last hides its down button;
                // INVISIBLE keeps the layout space. A single section hides both.
                if (sectionPosition == 0) {
                    holder.upButton.visibility = View.INVISIBLE
                } else {
                    holder.upButton.visibility = View.VISIBLE
                }

                if (sectionPosition >= (sections?.size ?: 0) - 1) {
                    holder.downButton.visibility = View.INVISIBLE
                } else {
                    holder.downButton.visibility = View.VISIBLE
                }

                // Keeps the real row hidden while its snapshot animates; reset to -1 in the
                // animation-end listeners.
                if ((position == this.toPosition) || (position == this.fromPosition)) {
                    holder.itemView.visibility = View.INVISIBLE
                } else {
                    holder.itemView.visibility = View.VISIBLE
                }

                // Fires on every bind of index 0, including rebinds after moves and refreshes, not
                // only the first time.
                if (sectionPosition == 0) {
                    listener?.onSectionBound(holder)
                }
            }
        }
    }

    /**
     * Only the animation helpers and moveUp/moveDown set these; reading happens in
     * onBindViewHolder and bindSection.
     */
    private fun setMovePositions(fromPosition: Int, toPosition: Int) {
        this.fromPosition = fromPosition
        this.toPosition = toPosition
    }

    private fun onDragStart() {
    }

    /**
     * Called from clearView once a drag ends, so the dropped row is rebound with fresh data and
     * button visibility.
     */
    private fun refreshAfterDrop(holder: RecyclerView.ViewHolder?) {
        if (holder == null) return

        // 延迟刷新该项
        holder.itemView.postDelayed({
            // The position is read when the runnable runs, 32 ms later, so it reflects any moves
            // made during the drag.
            notifyItemChanged(holder.getAdapterPosition())
        }, 32)
    }

    /**
     * Attach with an ItemTouchHelper on the same RecyclerView; it lets section rows be
     * long-pressed and dragged vertically, and disables swipe.
     */
    class DragCallback(private val adapter: SectionEditAdapter) :
        ItemTouchHelper.Callback() {

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Header, Add and blank rows return 0 and so cannot be picked up.
            if (viewHolder is SectionViewHolder) {
                return makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                    0
                )

            }
            return 0
        }

        /*
         * 重写拖拽可用
         */
        override fun isLongPressDragEnabled(): Boolean {
            // A long press on any section row starts the drag; no separate handle view is used.
            return true
        }

        /*
         * 数据交换
         */
        override fun onMove(
            recyclerView: RecyclerView,
            holderFrom: RecyclerView.ViewHolder,
            holderTo: RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition = holderFrom.adapterPosition
            val toPosition = holderTo.adapterPosition

            // Dropping over an Add row returns false and nothing moves; swaps happen only section
            // to section.
            if ((holderFrom is SectionViewHolder) && (holderTo is SectionViewHolder)) {
                if (adapter.sections != null) {
                    val section1 = holderFrom.section
                    val section2 = holderTo.section

                    // holder.section is null only when bindSection returned before assigning it.
                    if ((section1 == null) || (section2 == null)) return false

                    // indexOf relies on SectionModel equality; the -1 check on the next line
                    // rejects holders whose section is no longer in the list.
                    val sectionIndex1 = adapter.sections!!.indexOf(section1)
                    val sectionIndex2 = adapter.sections!!.indexOf(section2)

                    if ((sectionIndex1 >= 0) && (sectionIndex2 >= 0)) {
                        // Runs before the swap and notify so the snapshots use the pre-move
                        // adapter positions and layout.
                        adapter.animateSwap(holderFrom, holderTo)
                        Collections.swap(adapter.sections, sectionIndex1, sectionIndex2)
                        // Moves only the dragged row; the Add rows keep their positions and are
                        // rebound later by clearView and the animation listeners.
                        recyclerView.adapter?.notifyItemMoved(fromPosition, toPosition)
                        return true
                    }
                }
            }

            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // 水平方向划动
        }

        /*
         * 侧滑不可用
         */
        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // Only drag start matters here; idle and swipe states pass straight through to the
            // superclass.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                if (viewHolder != null) {
                    viewHolder.itemView?.isSelected = true

                    val context = viewHolder.itemView?.context
                    if (context != null) {
                        // Calls MoneyFormatter.vibrate with the item's context, once per drag
                        // start.
                        MoneyFormatter.vibrate(context)
                    }
                }

                adapter.onDragStart()

            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.isSelected = false
            // isSelected is cleared first so the delayed rebind draws the unselected state.
            adapter.refreshAfterDrop(viewHolder)
        }

        override fun interpolateOutOfBoundsScroll(
            recyclerView: RecyclerView,
            viewSize: Int,
            viewSizeOutOfBounds: Int,
            totalSize: Int,
            msSinceStartScroll: Long
        ): Int {
            // Adjusts ItemTouchHelper's edge auto-scroll: the superclass value is doubled, then
            // held between 11 and 40 px per step either way. Example: 8 becomes 16, 3 becomes 11,
            // 25 becomes 40, and -8 becomes -16.
            val direction = super.interpolateOutOfBoundsScroll(
                recyclerView, viewSize,
                viewSizeOutOfBounds, totalSize, msSinceStartScroll
            )

            return if (direction > 0) {
                min(max(11, direction * 2), 40)
            } else {
                max(min(-11, direction * 2), -40)
            }
        }

        companion object {
            private val TAG = DragCallback::class.java.simpleName
        }
    }

    /**
     * 开始动画操作。
     */
    fun animateSwap(
        currentHolder: RecyclerView.ViewHolder,
        targetHolder: RecyclerView.ViewHolder
    ) {
        // 当前选择的view的位置数据
        val fromX: Int = currentHolder.itemView.left
        // Left/top are in RecyclerView coordinates, matching what the helper subtracts from
        // view.left/top.
        val fromY: Int = currentHolder.itemView.top

        // 两者之间的位置
        val middlePosition = (currentHolder.adapterPosition + targetHolder.adapterPosition) / 2

        // Arguments: the target row's view slides to the current row's spot, with the current
        // position and the middle position as the pair. Example: positions 2 and 4 give middle 3,
        // the Add row between them, which stays hidden until the animation ends.
        animator.animateViewPair(
            recyclerView,
            targetHolder.itemView,
            fromX.toFloat(),
            fromY.toFloat(),
            this,
            currentHolder.adapterPosition,
            middlePosition
        )
    }

    /**
     * Animates section at position p trading places with the one at p+2, then forwards the click
     * so the listener can reorder the data; the adapter itself changes no list entry here.
     */
    private fun moveDown(holder: SectionViewHolder, listener: SectionClickListener?) {
        val rv = this.recyclerView
        if (rv != null) {
            val manager = rv.layoutManager
            if (manager != null) {
                val fromPosition = holder.getAdapterPosition()
                // +2 skips the Add row between sections. Example: the second section at 4 targets
                // 6, the third section.
                val toPosition = fromPosition + 2

                // Both lookups return null for rows not laid out; the animation below runs only
                // when the target is an attached child.
                val targetView: View? = manager.findViewByPosition(toPosition)
                val bv: View? = manager.findViewByPosition(fromPosition)

                //RecyclerView要显示出来，viewHolder才存在。
                if (rv.indexOfChild(targetView) >= 0) {
                    // 目标view原来的位置数据
                    val sourceX: Int = targetView?.left ?: 0
                    val sourceY: Int = targetView?.top ?: 0

                    // 当前view原来的位置数据
                    val sourceX2: Int = bv?.left ?: 0
                    val sourceY2: Int = bv?.top ?: 0

                    // Set before either animation starts so any bind during the slide keeps both
                    // rows hidden.
                    setMovePositions(fromPosition, toPosition)

                    // Each call gets its own end listener, so the first to finish resets the
                    // positions and rebinds; the second reset repeats it.
                    animator.animateView(
                        this, rv, bv, sourceX.toFloat(),
                        sourceY.toFloat()
                    )

                    animator.animateView(
                        this, rv, targetView, sourceX2.toFloat(),
                        sourceY2.toFloat()
                    )

                }

                // Runs whether or not the animation ran, so the listener is notified even when the
                // target row is off screen.
                listener?.onClick(holder.downButton)
            }
        }
    }

    /**
     * Mirror of moveDown toward position p-2; bindSection hides the up button on the first
     * section, so p-2 is normally the previous section.
     */
    private fun moveUp(holder: SectionViewHolder, listener: SectionClickListener?) {
        val rv = this.recyclerView
        if (rv != null) {
            val manager = rv.layoutManager
            if (manager != null) {
                val fromPosition = holder.getAdapterPosition()
                val toPosition = fromPosition - 2

                val targetView: View? = manager.findViewByPosition(toPosition)
                val bv: View? = manager.findViewByPosition(fromPosition)

                //RecyclerView要显示出来，viewHolder才存在。
                if (rv.indexOfChild(targetView) >= 0) {
                    // 目标view原来的位置数据
                    val sourceX: Int = targetView?.left ?: 0
                    val sourceY: Int = targetView?.top ?: 0

                    // 当前view原来的位置数据
                    val sourceX2: Int = bv?.left ?: 0
                    val sourceY2: Int = bv?.top ?: 0

                    // Same ordering as moveDown: positions first, then the two snapshot
                    // animations.
                    setMovePositions(fromPosition, toPosition)

                    animator.animateView(
                        this, rv, targetView, sourceX2.toFloat(),
                        sourceY2.toFloat()
                    )

                    animator.animateView(
                        this, rv, bv, sourceX.toFloat(),
                        sourceY.toFloat()
                    )
                }

                // Reaches onMoveUpSection with the current section index, even if no animation
                // ran.
                listener?.onClick(holder.upButton)
            }
        }
    }

    /**
     * Removes only the first section whose uuid equals the argument; null, empty or unmatched
     * input changes nothing.
     */
    fun removeSectionByTitle(title: String?) {
        if (sections != null) {
            if (!title.isNullOrEmpty()) {
                var position = 0
                for (section in sections!!) {
                    if (title == section?.uuid) {
                        sections!!.removeAt(position)
                        // Removes two rows, the section at 2i+2 and the Add row after it at 2i+3;
                        // this matches getItemCount shrinking by 2. Example: i = 1 removes
                        // positions 4 and 5.
                        notifyItemRangeRemoved(2 * position + 2, 2)

                        break
                    }
                    position++
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The cast requires this adapter to be attached only to a RecyclerView; any other parent
        // throws ClassCastException.
        this.recyclerView = parent as RecyclerView

        // Any viewType other than header, item or add, in practice VIEW_TYPE_FOOTER, becomes the
        // blank image row built in code.
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_similar_edit_header, parent, false)
                // The header, section and Add roots are focusable in touch mode so the click
                // listeners' requestFocus calls can take focus.
                view.isFocusableInTouchMode = true
                HeaderViewHolder(view)
            }

            VIEW_TYPE_ITEM -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_article_edit, parent, false)
                view.isFocusableInTouchMode = true
                SectionViewHolder(view)
            }

            VIEW_TYPE_ADD -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_similar_edit_add, parent, false)
                view.isFocusableInTouchMode = true
                AddViewHolder(view)
            }

            else -> {

                // The initial create image and large top padding match the empty-list mode;
                // onBindViewHolder resets both on every bind.
                val padding =
                    parent.resources.getDimensionPixelSize(R.dimen.space_60)

                val context = parent.context

                val view = ImageView(context)
                view.setImageResource(R.drawable.create)
                view.layoutParams = if (parent is RecyclerView)
                    RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                else
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                view.setPadding(0, padding, 0, 0)
                return BlankViewHolder(view)
            }
        }
    }

    /**
     * Caches the header's subviews once per holder; the ids must exist in item_similar_edit_header
     * or findViewById yields null into a non-null field and throws.
     */
    class HeaderViewHolder(var mainLayout: View) : RecyclerView.ViewHolder(
        mainLayout
    ) {
        var coverView: ImageView = mainLayout.findViewById(R.id.img_article_cover_real)
        var titleView: TextView = mainLayout.findViewById(R.id.txt_article_title)
        var musicView: TextView = mainLayout.findViewById(R.id.txt_article_music)
        var coverChangeButton: View = mainLayout.findViewById(R.id.img_article_cover_change)
        var templateNameView: TextView = mainLayout.findViewById(R.id.txt_template_name)
    }

    /**
     * Besides view references, carries the bound SectionModel so drag logic can identify rows by
     * data rather than position.
     */
    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var itemContainer: View = itemView.findViewById(R.id.item_edit_container)
        var iconView: ImageView = itemView.findViewById(R.id.icon)
        var descView: TextView = itemView.findViewById(R.id.txt_desc)
        var downButton: View = itemView.findViewById(R.id.btn_down)
        var upButton: View = itemView.findViewById(R.id.btn_up)
        var deleteButton: View = itemView.findViewById(R.id.btn_delete)
        /**
         * Updated on each successful bind; stays from an earlier bind if the index is out of
         * range.
         */
        var section: SectionModel? = null
    }

    /**
     * Only the add button is clickable; the rest of the row does nothing on tap.
     */
    class AddViewHolder(var mainLayout: View) : RecyclerView.ViewHolder(
        mainLayout
    ) {
        var addButton: View = mainLayout.findViewById(R.id.btn_add_add)
    }

    /**
     * Holds the plain ImageView created in onCreateViewHolder; onBindViewHolder casts itemView
     * back to ImageView to change it.
     */
    class BlankViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private val TAG = SectionEditAdapter::class.java.simpleName
        /**
         * One shared instance for all adapters; it holds no fields, so sharing carries no state
         * between lists.
         */
        private val animator = AnimationHelper()

        /**
         * Header, item, add and footer are the types getItemViewType returns; each must stay
         * distinct for onCreateViewHolder's branching.
         */
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_ITEM = 2
        private const val VIEW_TYPE_ADD = 3

        private const val VIEW_TYPE_BLANK = 4

        private const val VIEW_TYPE_FOOTER = 5

        /**
         * Milliseconds, used for every snapshot translation, both single-row and pair.
         */
        private const val ANIMATION_DURATION: Long = 250
    }
}
