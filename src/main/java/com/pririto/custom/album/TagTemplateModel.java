/*
 * Holds tag search results grouped by product kind; Gson reads them from JSON, and they are passed
 * between Android components as a Parcelable. Each list starts empty, so a key missing from the
 * JSON leaves an empty list, while an explicit JSON null leaves null. assignTemplateTypes then
 * stamps a product type on the beans of four of the lists. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel is read back in the order it was
 * written.
 */
package com.pririto.custom.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.main.MainPageModel;

import java.util.ArrayList;

public class TagTemplateModel implements ApiBean, Parcelable {

    @SerializedName("tpls_musicalbum")
    private ArrayList<MainPageModel.AlbumTemplateBean> musicAlbumTemplates = new ArrayList<>();//音乐相册模板

    @SerializedName("tpls_mvalbum")
    private ArrayList<MainPageModel.AlbumTemplateBean> mvTemplates = new ArrayList<>();//MV模板

    @SerializedName("tpls_tuwen")
    private ArrayList<MainPageModel.ArticleTemplateBean> articleTemplates = new ArrayList<>();//电子图文

    @SerializedName("tpls_pb")
    private ArrayList<MainPageModel.AlbumTemplateBean> booksTemplates = new ArrayList<>();//电子相册

    @SerializedName("tpls_textalbum")
    private ArrayList<MainPageModel.AlbumTemplateBean> textAlbumTemplates = new ArrayList<>();//文字相册

    @SerializedName("tpls_qw")
    private ArrayList<MainPageModel.AlbumTemplateBean> qwTemplates = new ArrayList<>();

    @SerializedName("sortdef")
    private ArrayList<String> sort = new ArrayList<>();

    /**
     * Gson uses this no-arg constructor, which is why the field initializers still apply to keys
     * absent from the JSON.
     */
    public TagTemplateModel() {}

    public static TagTemplateModel parse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, TagTemplateModel.class);
    }

    public ArrayList<MainPageModel.ArticleTemplateBean> getArticleTemplates() {
        return articleTemplates;
    }

    public ArrayList<MainPageModel.AlbumTemplateBean> getBooksTemplates() {
        return booksTemplates;
    }

    public ArrayList<MainPageModel.AlbumTemplateBean> getMusicAlbumTemplates() {
        return musicAlbumTemplates;
    }

    public ArrayList<MainPageModel.AlbumTemplateBean> getMvTemplates() {
        return mvTemplates;
    }

    public ArrayList<MainPageModel.AlbumTemplateBean> getQwTemplates() {
        return qwTemplates;
    }

    public ArrayList<String> getSort() {
        return sort;
    }

    public ArrayList<MainPageModel.AlbumTemplateBean> getTextAlbumTemplates() {
        return textAlbumTemplates;
    }

    /**
     * Sets the product type on every bean in the music, MV, text and photo book lists.
     * articleTemplates and qwTemplates are not changed, and null lists are skipped. Calling it
     * again simply writes the same values again.
     */
    public void assignTemplateTypes() {
        if (musicAlbumTemplates != null) {
            for(MainPageModel.AlbumTemplateBean bean : musicAlbumTemplates) {
                bean.setProductType("musicalbum");
            }
        }

        if (mvTemplates != null) {
            for(MainPageModel.AlbumTemplateBean bean : mvTemplates) {
                bean.setProductType("mvalbum");
            }
        }

        if (textAlbumTemplates != null) {
            for(MainPageModel.AlbumTemplateBean bean : textAlbumTemplates) {
                bean.setProductType("textalbum");
            }
        }

        if (booksTemplates != null) {
            for(MainPageModel.AlbumTemplateBean bean : booksTemplates) {
                bean.setProductType("photobook");
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is music, MV, article, book, text, qw, then sort. The Parcel constructor
        // reads in exactly this order, so a new field must go at the same place in both.
        dest.writeTypedList(this.musicAlbumTemplates);
        dest.writeTypedList(this.mvTemplates);
        dest.writeTypedList(this.articleTemplates);
        dest.writeTypedList(this.booksTemplates);
        dest.writeTypedList(this.textAlbumTemplates);
        dest.writeTypedList(this.qwTemplates);
        dest.writeStringList(this.sort);
    }

    /**
     * createTypedArrayList gives null for a list written as null, so any of these lists can be
     * null after unparceling even though the fields start as empty lists.
     */
    protected TagTemplateModel(Parcel in) {
        this.musicAlbumTemplates = in.createTypedArrayList(MainPageModel.AlbumTemplateBean.CREATOR);
        this.mvTemplates = in.createTypedArrayList(MainPageModel.AlbumTemplateBean.CREATOR);
        this.articleTemplates = in.createTypedArrayList(MainPageModel.ArticleTemplateBean.CREATOR);
        this.booksTemplates = in.createTypedArrayList(MainPageModel.AlbumTemplateBean.CREATOR);
        this.textAlbumTemplates = in.createTypedArrayList(MainPageModel.AlbumTemplateBean.CREATOR);
        this.qwTemplates = in.createTypedArrayList(MainPageModel.AlbumTemplateBean.CREATOR);
        this.sort = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are set.
        return 0;
    }

    public static final Creator<TagTemplateModel> CREATOR = new Creator<TagTemplateModel>() {
        @Override
        public TagTemplateModel createFromParcel(Parcel source) {
            return new TagTemplateModel(source);
        }

        @Override
        public TagTemplateModel[] newArray(int size) {
            return new TagTemplateModel[size];
        }
    };
}
