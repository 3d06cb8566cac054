/*
 * One section of an article: optional text, an image given by id, URL and original URL, and a
 * location and a video, both of ReqSyncWork types. A section can be built from a JSON string with
 * Gson or rebuilt from a Parcel. ArticleModel keeps a list of these sections as its content.
 */
package com.pririto.custom.article;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pririto.custom.bean.ApiBean;

public class ArticleSection implements Parcelable, ApiBean {
    private String text;
    private long img_id;
    private String img_url;
    private String orig_img_url;
    private ReqSyncWork.Location loc;
    private ReqSyncWork.Video video;

    public ArticleSection() {

    }

    public static ArticleSection fromJson(String json) {
        // Uses a new Gson per call. No field carries SerializedName, so the JSON keys must match
        // the Java field names, such as img_id and orig_img_url. Gson returns null for a null or
        // empty string.
        return new Gson().fromJson(json, ArticleSection.class);
    }

    public long getImgId() {
        return img_id;
    }

    public String getImgUrl() {
        return img_url;
    }

    public ReqSyncWork.Location getLoc() {
        return loc;
    }

    public String getOrigImgUrl() {
        return orig_img_url;
    }

    public String getText() {
        return text;
    }

    public ReqSyncWork.Video getVideo() {
        return video;
    }

    public void setImgId(long img_id) {
        this.img_id = img_id;
    }

    public void setImgUrl(String img_url) {
        this.img_url = img_url;
    }

    public void setOrigImgUrl(String origImgId) {
        this.orig_img_url = origImgId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVideo(ReqSyncWork.Video video) {
        this.video = video;
    }

    @Override
    public @NonNull String toString() {
        // The debug text leaves out img_id and orig_img_url.
        return "ArticleSection{" +
                "text='" + text + '\'' +
                ", img_url='" + img_url + '\'' +
                ", loc=" + loc +
                ", video=" + video +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order text, img_id, img_url, orig_img_url, loc, video, and the Parcel
        // constructor reads in that same order. writeParcelable also handles null, so a missing
        // loc or video comes back as null.
        dest.writeString(this.text);
        dest.writeLong(this.img_id);
        dest.writeString(this.img_url);
        dest.writeString(this.orig_img_url);
        dest.writeParcelable(this.loc, flags);
        dest.writeParcelable(this.video, flags);
    }

    protected ArticleSection(Parcel in) {
        this.text = in.readString();
        this.img_id = in.readLong();
        this.img_url = in.readString();
        this.orig_img_url = in.readString();
        // Each nested object is read with its own class's loader, so that class's CREATOR can be
        // found.
        this.loc = in.readParcelable(ReqSyncWork.Location.class.getClassLoader());
        this.video = in.readParcelable(ReqSyncWork.Video.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild sections from a Parcel, including inside
     * lists of sections.
     */
    public static final Creator<ArticleSection> CREATOR = new Creator<ArticleSection>() {
        @Override
        public ArticleSection createFromParcel(Parcel source) {
            return new ArticleSection(source);
        }

        @Override
        public ArticleSection[] newArray(int size) {
            return new ArticleSection[size];
        }
    };
}
