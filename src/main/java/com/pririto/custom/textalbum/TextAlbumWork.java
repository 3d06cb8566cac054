/*
 * Gson-mapped model of a text album work: work number, title, template number, cover image fields,
 * music, copy-source work number and its content pages. Each TextPage holds an optional background
 * TextAlbumImage and a list of TextLine entries. Every field is mutable through plain setters.
 * Except for the primitive ids, all fields are nullable and stay null when the JSON key is
 * missing.
 */
package com.pririto.custom.textalbum;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.article.ArticleModel;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class TextAlbumWork {
    /**
     * 作品编号
     */
    @SerializedName("workno")
    @Nullable
    private String workNo;

    /**
     * Mapped from the JSON key title and left null when absent.
     */
    @SerializedName("title")
    @Nullable
    private String title;

    /**
     * 模板编号
     */
    @SerializedName("templateno")
    @Nullable
    private String templateNo;

    /**
     * 封面图id
     */
    @SerializedName("coverpicid")
    private long coverPicId;

    /**
     * 封面模板背景
     */
    @SerializedName("coverpic_tplbg")
    @Nullable
    private String coverPicTemplateBg;

    /**
     * 封面图ossfile
     */
    @SerializedName("cover_ossfile")
    @Nullable
    private String coverOssFile;

    /**
     * 封面原图ossfile
     */
    @SerializedName("cover_orig_ossfile")
    @Nullable
    private String coverOrigOssFile;

    /**
     * The page list is read from the JSON key content, not pages, so both this annotation and the
     * field name must be kept in mind when renaming.
     */
    @SerializedName("content")
    @Nullable
    private List<TextPage> pages;

    /**
     * 音乐
     */
    @SerializedName("music")
    @Nullable
    private ArticleModel.WorkMusic music;

    /**
     * 复制来源作品编号
     */
    @SerializedName("copy_workno")
    @Nullable
    private String copyWorkNo;

    /**
     * Getters return the stored references directly, so changing a returned list alters this work.
     */
    @Nullable
    public final String getCopyWorkNo() {
        return this.copyWorkNo;
    }

    @Nullable
    public final String getCoverOssFile() {
        return this.coverOssFile;
    }

    @Nullable
    public final String getCoverOrigOssFile() {
        return this.coverOrigOssFile;
    }

    public final long getCoverPicId() {
        return this.coverPicId;
    }

    @Nullable
    public final String getCoverPicTemplateBg() {
        return this.coverPicTemplateBg;
    }

    @Nullable
    public final ArticleModel.WorkMusic getMusic() {
        return this.music;
    }

    /**
     * Returns the live list, which may be null; callers should check before iterating the pages.
     */
    @Nullable
    public final List<TextPage> getPages() {
        return this.pages;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final String getTemplateNo() {
        return this.templateNo;
    }

    public final void setTemplateNo(@Nullable String templateNo) {
        this.templateNo = templateNo;
    }

    @Nullable
    public final String getWorkNo() {
        return this.workNo;
    }

    public final void setCopyWorkNo(@Nullable String copyWorkNo) {
        this.copyWorkNo = copyWorkNo;
    }

    public final void setCoverOssFile(@Nullable String coverOssFile) {
        this.coverOssFile = coverOssFile;
    }

    public final void setCoverOrigOssFile(@Nullable String coverOrigOssFile) {
        this.coverOrigOssFile = coverOrigOssFile;
    }

    public final void setCoverPicId(long coverPicId) {
        this.coverPicId = coverPicId;
    }

    public final void setCoverPicTemplateBg(@Nullable String coverPicTemplateBg) {
        this.coverPicTemplateBg = coverPicTemplateBg;
    }

    public final void setMusic(@Nullable ArticleModel.WorkMusic music) {
        this.music = music;
    }

    /**
     * Replaces the whole page list reference; no copy is made, so later edits to the passed list
     * show up here.
     */
    public final void setPages(@Nullable List<TextPage> pages) {
        this.pages = pages;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    public final void setWorkNo(@Nullable String workNo) {
        this.workNo = workNo;
    }

    /**
     * An image reference with a numeric id and a URL; imgId is 0 and imgUrl null when the JSON
     * keys are absent.
     */
    public static final class TextAlbumImage {
        /**
         * 图片id
         */
        @SerializedName("img_id")
        private long imgId;

        /**
         * 图片url
         */
        @SerializedName("img_url")
        @Nullable
        private String imgUrl;

        public final long getImgId() {
            return this.imgId;
        }

        @Nullable
        public final String getImgUrl() {
            return this.imgUrl;
        }

        public final void setImgId(long imgId) {
            this.imgId = imgId;
        }

        public final void setImgUrl(@Nullable String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    /**
     * One line of text on a page, mapped from the JSON key text.
     */
    public static final class TextLine {
        /**
         * 内容
         */
        @SerializedName("text")
        @Nullable
        private String text;

        @Nullable
        public final String getText() {
            return this.text;
        }

        public final void setText(@Nullable String text) {
            this.text = text;
        }
    }

    /**
     * One content page: an optional background image plus the text lines on it, under the JSON
     * keys background and lines.
     */
    public static final class TextPage {
        @SerializedName("background")
        @Nullable
        private TextAlbumWork.TextAlbumImage background;

        @SerializedName("lines")
        @Nullable
        private List<TextAlbumWork.TextLine> lines;

        @Nullable
        public final TextAlbumWork.TextAlbumImage getBackground() {
            return this.background;
        }

        @Nullable
        public final List<TextAlbumWork.TextLine> getLines() {
            return this.lines;
        }

        public final void setBackground(@Nullable TextAlbumWork.TextAlbumImage background) {
            this.background = background;
        }

        public final void setLines(@Nullable List<TextAlbumWork.TextLine> lines) {
            this.lines = lines;
        }
    }
}
