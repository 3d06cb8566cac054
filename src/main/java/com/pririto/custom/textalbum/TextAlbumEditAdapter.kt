/*
 * Drives a RecyclerView that edits a text album: position 0 is the cover header, positions 1 to n
 * are the pages of contentEdit, and the final position is an "add page" item. Page and title text
 * is written back into the bound beans by TextWatchers, while every other user action is passed
 * out through PageActionListener for the host to handle. templateDetail supplies the per-line
 * character limits, taken from its first page, and decides whether backgrounds can be changed.
 * Each EditText keeps its current watcher in a view tag, so a rebind can remove the old watcher
 * before attaching a new one.
 */
package com.pririto.custom.textalbum

import android.graphics.Bitmap
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pririto.custom.define.AppLog
import com.pririto.custom.util.ImageLoader
import com.pririto.custom.util.ImageOptions
import com.pririto.custom.util.EmojiFilters
import com.pririto.liuying.R

class TextAlbumEditAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 封面布局
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage: ImageView = itemView.findViewById(R.id.img_article_cover_real)
        val titleView: TextView = itemView.findViewById(R.id.txt_article_title)
        val musicView: TextView = itemView.findViewById(R.id.txt_article_music)
        val changeCoverView: View = itemView.findViewById(R.id.img_article_cover_change)
    }

    // 单页布局
    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tipView: View
        val backgroundImage: ImageView
        val linesLayout: LinearLayout
        val deleteView: View
        val pageNumberView: TextView
        // 更换背景提示
        val changeBgTipView: View
        // 清空按钮
        val eraseView: View
        // 第一行视图
        var firstLineEdit: EditText? = null
        // 最后一行视图
        var lastLineEdit: EditText? = null

        init {
            tipView = itemView.findViewById(R.id.txt_bg_tip)
            backgroundImage = itemView.findViewById(R.id.img_bg)
            linesLayout = itemView.findViewById(R.id.ll_lines)
            deleteView = itemView.findViewById(R.id.img_delete)
            pageNumberView = itemView.findViewById(R.id.txt_page_number)
            changeBgTipView = itemView.findViewById(R.id.txt_change_bg_tip)
            eraseView = itemView.findViewById(R.id.img_erase)
        }

        /**
         * adapterPosition counts the header, so the page at adapter position 1 shows 第1页, the same
         * text bindPage writes.
         */
        fun updatePageNumber() {
            pageNumberView.text = "第${adapterPosition}页"
        }
    }

    // 添加页面布局
    class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The adapter never acts on these events itself. It only forwards the zero-based page index
     * and the page object captured when the holder was bound.
     */
    interface PageActionListener {
        /**
         * 文字行超出最大限制个数
         */
        fun onLineLimitReached(maxLimit: Int)

        /**
         * 第一个Item显示完毕
         */
        fun onFirstItemDisplay(dragTip: View)

        /**
         * 修改标题
         */
        fun onTitleEdit()

        /**
         * 点击修改封面
         */
        fun onCoverChange()

        /**
         * 点击修改背景音乐
         */
        fun onMusicChange()

        /**
         * 删除页面
         */
        fun onPageDelete(pos: Int, page: TextAlbumContentEdit.Page)

        /**
         * 清空文本按钮
         */
        fun onPageErase(pos: Int, page: TextAlbumContentEdit.Page)

        /**
         * 点击修改图片
         */
        fun onBackgroundChange(pos: Int, page: TextAlbumContentEdit.Page)

        /**
         * 行尾输入回车按钮
         */
        fun onPageLineEnter(page: TextAlbumContentEdit.Page)

        /**
         * 添加页面
         */
        fun onAddPage()
    }

    /**
     * While this is null, getItemCount returns 0 and nothing is bound.
     */
    var contentEdit: TextAlbumContentEdit? = null
    var listener: PageActionListener? = null
    /**
     * Holds the line templates of the first template page only, and every page uses them for its
     * character limits.
     */
    private var lineBeans: List<TemplateDetail.LinesBean>? = null

    companion object {
        private const val headerViewType = 0
        private const val pageViewType = 1
        private const val addViewType = 2
        private const val defaultViewType = pageViewType
        private const val TAG = "TextAlbumEditAdapter"
    }

    var templateDetail: TemplateDetail? = null
        set(value) {
            // Setting the template also refreshes lineBeans; a null template or one without pages
            // leaves lineBeans null, which means the default limit of 10 applies.
            field = value
            val pages = value?.pages
            val firstPage = pages?.firstOrNull()
            lineBeans = firstPage?.lines
        }

    // 图片加载参数
    private val displayOptions: ImageOptions = ImageOptions.Builder()
        .setPlaceholderResId(R.drawable.default_img_bg)
        .setFallbackResId(R.drawable.default_img_bg)
        .setErrorResId(R.drawable.default_img_bg)
        .setUseMemoryCache(true)
        .setUseDiskCache(true)
        .setCrossFade(false)
        .setBitmapConfig(Bitmap.Config.RGB_565)
        .build()


    override fun getItemCount(): Int {
        val content = contentEdit ?: return 0
        // Header plus add item plus pages; for example, 3 pages give 5 items, and null pages still
        // give 2 (header and add).
        return (content.pages?.size ?: 0) + 2
    }

    /**
     * With 5 items, position 0 is the header, 1 to 3 are pages and 4 is the add item.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < 1 -> headerViewType
            position == itemCount - 1 -> addViewType
            else -> pageViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = contentEdit

        when {
            holder is PageViewHolder -> {
                bindPage(position, content, holder)
                // Position 1 is the first page; the drag tip is only reported when the inflated
                // layout contains that view.
                if (position == 1) {
                    holder.itemView.findViewById<View?>(R.id.v_drag_tip)?.let {
                        listener?.onFirstItemDisplay(it)
                    }
                }
            }
            holder is AddViewHolder -> {
                holder.itemView.setOnClickListener {
                    listener?.onAddPage()
                }
            }
            holder is HeaderViewHolder -> {
                // Clears text, image and click listeners so a recycled header does not keep the
                // previous album's data or actions.
                if (content == null) {
                    holder.coverImage.setImageResource(R.drawable.default_img_bg)
                    holder.titleView.text = ""
                    holder.musicView.text = ""
                    holder.changeCoverView.setOnClickListener(null)
                    holder.musicView.setOnClickListener(null)
                    holder.titleView.setOnClickListener(null)
                } else {
                    // 设置封面图片
                    (content.coverPic?.takeUnless { it.isEmpty() || TextUtils.isEmpty(it) }
                        ?.let { ImageLoader.ImageDownloader.Scheme.FILE.wrap(it) }
                        ?: (content.coverUrl ?: content.defaultCoverUrl)).let {
                        // The cover uses the local coverPic as a file URI when it is non-empty,
                        // otherwise coverUrl, and otherwise defaultCoverUrl.
                        ImageLoader.getInstance().displayWithOptions(it, holder.coverImage, displayOptions)
                    }
                    // 背景音乐名
                    holder.musicView.apply {
                        text = content.music?.title ?: ""
                        // The hint only shows when there is no music title.
                        hint = if (TextUtils.isEmpty(text)) "无背景音乐" else ""
                    }
                    // 标题
                    holder.titleView.apply {
                        this.setOnClickListener {
                            listener?.onTitleEdit()
                        }

                        // Filters are set before the text, and TextView runs them on setText too,
                        // so a stored title longer than 40 characters is cut when it is shown.
                        filters = arrayOf(EmojiFilters.EmojiInputFilter(), MaxLengthFilter(40))
                        text = content.title ?: ""

                        // 清除原有的TextWatcher
                        (getTag(R.id.edit_text_watcher_tag) as? TextWatcher)?.let {
                            removeTextChangedListener(it)
                        }

                        // Keeping the watcher in the tag lets the next bind remove it; without
                        // that, every rebind would add one more watcher to the same view.
                        TitleTextWatcher(content).let {
                            setTag(R.id.edit_text_watcher_tag, it)
                            addTextChangedListener(it)
                        }
                    }
                    // 监听封面切换事件
                    holder.changeCoverView.setOnClickListener {
                        listener?.onCoverChange()
                    }
                    // 监听音乐切换事件
                    holder.musicView.setOnClickListener {
                        listener?.onMusicChange()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            headerViewType -> {
                HeaderViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_article_edit_header, parent, false))
            }
            pageViewType -> {
                PageViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_text_album_edit, parent, false))
            }
            else -> {
                // Unknown view types are logged and then fall back to the add item, so the adapter
                // still returns a holder.
                if (viewType != addViewType) {
                    AppLog.e(TAG, "不支持的View类型")
                }
                AddViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_text_album_add, parent, false))
            }
        }
    }

    /**
     * 绑定文本页
     */
    private fun bindPage(position: Int, content: TextAlbumContentEdit?, holder: PageViewHolder) {
        // Subtracting one skips the header, so adapter position 1 maps to pages[0].
        val index = position - 1
        val pages = content?.pages
        // A position outside the pages resets the holder so a recycled view does not show another
        // page's lines or background.
        if (pages == null || index < 0 || index >= pages.size) {
            holder.backgroundImage.setImageResource(R.drawable.default_img_bg)
            holder.linesLayout.removeAllViews()
            holder.pageNumberView.text = ""
            holder.changeBgTipView.visibility = View.INVISIBLE
            return
        }

        val page = pages[index]
        holder.pageNumberView.text = "第${position}页"
        // These listeners capture index and page at bind time, so after pages move the holder has
        // to be rebound to report the right page.
        holder.deleteView.setOnClickListener { listener?.onPageDelete(index, page) }
        holder.eraseView.setOnClickListener { listener?.onPageErase(index, page) }
        // 设置是否能切换背景
        holder.changeBgTipView.visibility = if ((templateDetail?.backgroundCount ?: 0) > 0) View.VISIBLE else View.INVISIBLE
        holder.tipView.visibility = holder.changeBgTipView.visibility
        holder.backgroundImage.visibility = holder.changeBgTipView.visibility
        // 优先显示本地图片，没有时使用网络地址
        page.background?.let { background ->
            val uri = background.localPath?.takeUnless { s -> TextUtils.isEmpty(s) }
                ?.let { filePath -> ImageLoader.ImageDownloader.Scheme.FILE.wrap(filePath) }
                ?: page.background?.imgUrl
            // A non-empty localPath wins over imgUrl; if both are missing, the loader receives a
            // null URI.
            ImageLoader.getInstance().displayWithOptions(uri, holder.backgroundImage, displayOptions)
            holder.backgroundImage.setOnClickListener {
                listener?.onBackgroundChange(index, page)
            }
        }

        // 没有文字行时全部删除
        val lines = page.lines
        if (lines == null) {
            holder.linesLayout.removeAllViews()
            return
        }
        // 初始化文本框数量
        val layout = holder.linesLayout
        // EditTexts are rebuilt only when the line count changes; otherwise the existing views,
        // along with firstLineEdit and lastLineEdit, are reused and just refilled below.
        if (layout.childCount != lines.size) {
            layout.removeAllViews()
            var lastLine: EditText? = null
            val inflater = LayoutInflater.from(layout.context)
            lines.forEachIndexed { ix, _ ->
                val itemView = inflater.inflate(R.layout.item_text_album_line, layout, false)
                val lineView = itemView.findViewById<EditText>(R.id.edit_line)
                // The fill loop below finds each EditText through this tag on the row's root view.
                itemView.tag = lineView
                layout.addView(itemView)

                // Every line in turn is lastLineEdit, so with a single line it is that line too.
                if (ix == 0) {
                    holder.firstLineEdit = lineView
                }
                holder.lastLineEdit = lineView
                lastLine?.apply {
                    setTag(R.id.next_focus_view, lineView)
                }
                // Enter on key release moves focus to the next line with the cursor at its end,
                // and the event is consumed. Only a line with no next view falls through to
                // onPageLineEnter.
                lineView?.setOnKeyListener { v, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                        if (v.getTag(R.id.next_focus_view) is EditText) {
                            val nextFocusView = v.getTag(R.id.next_focus_view) as EditText
                            nextFocusView.setSelection(nextFocusView.text?.length ?: 0)
                            nextFocusView.requestFocus()
                        } else {
                            listener?.onPageLineEnter(page)
                        }
                        return@setOnKeyListener true
                    }
                    false
                }
                lastLine = lineView
            }
        }
        // Re-set on every bind because reused line views keep key listeners that captured an
        // earlier page; this makes Enter on the last line report the page bound now.
        holder.lastLineEdit?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                listener?.onPageLineEnter(page)
                return@setOnKeyListener true
            }
            false
        }

        // 填充数据并设置监听
        lines.forEachIndexed { i, bean ->
            val textView = (layout.getChildAt(i).tag as? EditText)
            textView ?: return@forEachIndexed
            // The limit comes from the template line with the same index, and the last template
            // line covers any extra lines. With template limits [8, 12] and a 4-line page, the
            // lines get 8, 12, 12 and 12. An empty or missing template gives 10.
            val maxLines = lineBeans?.let {
                if (it.isEmpty()) {
                    10
                } else {
                    it[if (i >= it.size) it.size - 1 else i].maxLength
                }
            } ?: 10
            setupEditText(textView, maxLines, bean)
        }
    }

    /**
     * 设置输入框数据
     * @param editText 输入框
     * @param maxLines 每行最大字符数
     * @param linesBean 文本数据
     */
    private fun setupEditText(editText: EditText, maxLines: Int, linesBean: TextAlbumContentEdit.LinesBean) {
        // 设置最大字符数过滤器
        editText.filters = when {
            // A limit of zero or below leaves only the emoji filter, so that line has no length
            // cap.
            maxLines > 0 -> arrayOf(EmojiFilters.EmojiInputFilter(), MaxLengthFilter(maxLines))
            else -> arrayOf(EmojiFilters.EmojiInputFilter())
        }

        // 清除原有的TextWatcher
        (editText.getTag(R.id.edit_text_watcher_tag) as? TextWatcher)?.let {
            // Removing the old watcher before setText stops the new text from reaching the watcher
            // of a previously bound bean.
            editText.removeTextChangedListener(it)
        }

        editText.setText(linesBean.text ?: "")
        // Lines can only be edited once a template is set.
        editText.isEnabled = templateDetail != null

        // 设置字符变化后逻辑处理
        LineTextWatcher(editText, linesBean).let {
            editText.setTag(R.id.edit_text_watcher_tag, it)
            editText.addTextChangedListener(it)
        }
    }

    /**
     * An inner class, so it can report through the adapter's listener. It only calls
     * onLineLimitReached when input is rejected outright, not when input is truncated.
     */
    inner class MaxLengthFilter(val maxLength: Int) : InputFilter {
        override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
        ): CharSequence? {
            // This counts the free space after the replaced range is removed. With maxLength 10,
            // dest length 8 and 2 selected characters, remain is 10 − (8 − 2) = 4.
            val remain = maxLength - (dest.length - (dend - dstart))
            when {
                remain <= 0 -> {
                    when {
                        // A pure deletion has an empty source, so returning "" changes nothing and
                        // no limit event is sent.
                        source.isEmpty() -> {
                            // 直接删除源字符串
                        }
                        else -> {
                            // 删完自己选中的字符串，输入其他的字符达到上限
                            listener?.onLineLimitReached(maxLength)
                        }
                    }
                    return ""
                }
                // Returning null tells the framework to keep the source unchanged.
                remain >= end - start -> {
                    return null // keep original
                }
                else -> {
                    // For the example above, pasting 6 characters keeps the first 4. If the 4th is
                    // a high surrogate, the cut steps back one so an emoji pair is not split, and
                    // "" is returned if nothing would be left.
                    var ix = remain + start
                    if (Character.isHighSurrogate(source[ix - 1])) {
                        if (--ix == start) {
                            return ""
                        }
                    }
                    return source.subSequence(start, ix)
                }
            }
        }
    }

    private class LineTextWatcher(
        private val text: EditText,
        private val bean: TextAlbumContentEdit.LinesBean
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * Only writes while this EditText has focus, so text set programmatically on an unfocused
         * view is never copied into the bean.
         */
        override fun afterTextChanged(s: Editable?) {
            // 当前视图焦点在自身时才更新内容
            if (text.isFocused) {
                val txt = s?.toString()
                bean.text = txt
            }
        }
    }

    private class TitleTextWatcher(
        private val edit: TextAlbumContentEdit
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        /**
         * Unlike the line watcher, this writes on every change, including programmatic setText,
         * and a null Editable stores a null title.
         */
        override fun afterTextChanged(s: Editable?) {
            val txt = s?.toString()
            edit.title = txt
        }
    }

    /**
     * 提示更新某一页数据
     * @param pos 页码，从0开始
     */
    fun notifyPageChanged(pos: Int) {
        // pos is a zero-based page index; one is added for the header, so page 0 refreshes adapter
        // position 1.
        notifyItemChanged(1 + pos)
    }

    /**
     * 更新页码
     */
    fun notifyPageUpdated(pos: Int) {
        // Uses the same header offset as notifyPageChanged, and rebinding refreshes the
        // page-number text.
        notifyItemChanged(1 + pos)
    }
}
