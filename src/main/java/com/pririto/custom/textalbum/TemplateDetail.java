/*
 * Gson model of a text album template as the TemplateInfo call returns it, read only through
 * getters. For each page, its pages list gives a default background and lines with default text
 * and a character limit, and the editor copies these into new pages. Integer flags become booleans
 * only when they are exactly 1. The whole object, nested lists included, crosses a Parcel as one
 * JSON string.
 */
package com.pririto.custom.textalbum;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 文字相册模板(TemplateInfo)：页面的背景和每行文字的字数上限、会员等级和付费方式
 */
public class TemplateDetail implements Parcelable {
    @SerializedName("templateno")
    private String templateNo;

    @SerializedName("tname")
    private String title;

    /**
     * 默认封面
     */
    @SerializedName("coverpic")
    private String coverUrl;

    @SerializedName("memberlevel")
    private int vipRank;

    @SerializedName("paymode")
    private int payMode;

    /**
     * 1: 照片模式，每张照片作为一页的背景
     */
    @SerializedName("photomode")
    private int photoMode;

    /**
     * 1: 页面背景使用下载到本地的模板文件
     */
    @SerializedName("local_bg")
    private int localBackground;

    /**
     * 最多页数，0 为不限
     */
    @SerializedName("maxpage")
    private int maxPageCount;

    /**
     * 可更换的背景图
     */
    @SerializedName("backgrounds")
    private List<String> backgrounds;

    /**
     * The list is in template page order: the editor lays out new page n from entry n and reuses
     * the last entry past the end.
     */
    @SerializedName("pages")
    private List<PageBean> pages;

    public String getTemplateNo() {
        return templateNo;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getVipRank() {
        return vipRank;
    }

    public int getPayMode() {
        return payMode;
    }

    /**
     * Any value other than 1, including an absent field left at 0, reads as false.
     */
    public boolean isPhotoMode() {
        return 1 == photoMode;
    }

    public boolean isLocalBackground() {
        return 1 == localBackground;
    }

    public int getMaxPageCount() {
        return maxPageCount;
    }

    public List<String> getBackgrounds() {
        return backgrounds;
    }

    /**
     * A missing backgrounds list counts as zero rather than failing.
     */
    public int getBackgroundCount() {
        return backgrounds == null ? 0 : backgrounds.size();
    }

    public List<PageBean> getPages() {
        return pages;
    }

    /**
     * One template page: its background and its text lines.
     */
    public static class PageBean {
        @SerializedName("background")
        private String background;

        @SerializedName("lines")
        private List<LinesBean> lines;

        public String getBackground() {
            return background;
        }

        public List<LinesBean> getLines() {
            return lines;
        }
    }

    /**
     * One text line: its default text and the most characters it takes.
     */
    public static class LinesBean {
        @SerializedName("text")
        private String text;

        @SerializedName("maxlength")
        private int maxLength;

        public String getText() {
            return text;
        }

        public int getMaxLength() {
            return maxLength;
        }
    }

    // The detail travels between screens as its JSON.
    @Override
    public int describeContents() {
        // Nothing but a string is written, so there are no file descriptors to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes the fields under their SerializedName keys, so the nested page and line
        // classes need no Parcelable code of their own. createFromParcel must read back exactly
        // this one string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<TemplateDetail> CREATOR = new Creator<TemplateDetail>() {
        @Override
        public TemplateDetail createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), TemplateDetail.class);
        }

        @Override
        public TemplateDetail[] newArray(int size) {
            return new TemplateDetail[size];
        }
    };
}
