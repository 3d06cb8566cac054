/*
 * Holds the mutable state of the album being edited: the editor builds it from a template or from
 * a fetched work and turns it back into a work on save. It is Serializable so that a Bundle can
 * carry it between screens and across recreation. Music is transient, so whoever stores this
 * object must store the music beside it and set it back. Each page keeps its own background and an
 * ordered list of lines.
 */
package com.pririto.custom.textalbum;

import com.pririto.custom.article.ArticleModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 正在编辑的文字相册：封面、标题、音乐和各页的背景与文字行
 */
public class TextAlbumContentEdit implements Serializable {
    /**
     * The editor sets this to the current time in milliseconds whenever it builds a new one.
     */
    private long localId;
    private String title;
    /**
     * 本地封面图和原图
     */
    private String coverPic;
    /**
     * The editor sets this to the same path as coverPic; save uploads it separately only when the
     * two paths differ.
     */
    private String coverPicOrig;
    /**
     * 作品已有封面的地址，模板的默认封面
     */
    private String coverUrl;
    private String defaultCoverUrl;
    /**
     * Serialization drops this field, so the editor carries it under its own extra.
     */
    private transient ArticleModel.WorkMusic music;
    /**
     * Kept as an ArrayList, which is Serializable; the editor adds and removes pages in place
     * through getPages.
     */
    private ArrayList<Page> pages;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public String getCoverPicOrig() {
        return coverPicOrig;
    }

    public void setCoverPicOrig(String coverPicOrig) {
        this.coverPicOrig = coverPicOrig;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDefaultCoverUrl() {
        return defaultCoverUrl;
    }

    public void setDefaultCoverUrl(String defaultCoverUrl) {
        this.defaultCoverUrl = defaultCoverUrl;
    }

    public ArticleModel.WorkMusic getMusic() {
        return music;
    }

    public void setMusic(ArticleModel.WorkMusic music) {
        this.music = music;
    }

    public ArrayList<Page> getPages() {
        return pages;
    }

    public void setPages(ArrayList<Page> pages) {
        this.pages = pages;
    }

    public static class Page implements Serializable {
        private BackgroundBean background;
        private ArrayList<LinesBean> lines;

        public BackgroundBean getBackground() {
            return background;
        }

        public void setBackground(BackgroundBean background) {
            this.background = background;
        }

        public ArrayList<LinesBean> getLines() {
            return lines;
        }

        public void setLines(ArrayList<LinesBean> lines) {
            this.lines = lines;
        }
    }

    /**
     * A page background: a local file (picked photo or downloaded template file) or the server's
     * picture (imgUrl, origImgUrl), with imgId once it is on the server.
     */
    public static class BackgroundBean implements Serializable {
        /**
         * When this is set, save uploads the file and ignores imgId and imgUrl for the page.
         */
        private String localPath;
        /**
         * Zero when the background has no server picture, such as on a new template page or after
         * a new photo is picked.
         */
        private long imgId;
        private String imgUrl;
        private String origImgUrl;

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public long getImgId() {
            return imgId;
        }

        public void setImgId(long imgId) {
            this.imgId = imgId;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getOrigImgUrl() {
            return origImgUrl;
        }

        public void setOrigImgUrl(String origImgUrl) {
            this.origImgUrl = origImgUrl;
        }
    }

    /**
     * Holds only the text; the character limit of each line stays in the template.
     */
    public static class LinesBean implements Serializable {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
