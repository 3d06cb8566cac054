/*
 * Holds the result of an image upload as Gson reads it from JSON: the image name, full and preview
 * addresses, the photo id and an extension value. It implements Parcelable. writeToParcel, the
 * Parcel constructor and readFromParcel all use the same field order, and readFromParcel lets an
 * existing instance be filled again in place.
 */
package com.pririto.custom.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;

public class ResUploadImage implements ApiBean, Parcelable {
    /**
     * 名字
     */
    @SerializedName("name")
    public String name;
    @SerializedName("pic")
    public String pic;
    /**
     * 小预览
     */
    @SerializedName("tinypic")
    public String tinypic;
    /**
     * 中预览
     */
    @SerializedName("smallpic")
    public String smallpic;

    /**
     * 图片id，编号
     */
    @SerializedName("photoid")
    public long photoid;
    /**
     * 扩展数据
     */
    @SerializedName("ext")
    public long ext;

    public ResUploadImage() {
    }

    public static ResUploadImage fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ResUploadImage.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must keep the same order as writeToParcel: photoid, smallpic, name, pic, tinypic, ext.
     */
    public void readFromParcel(Parcel in) {
        photoid = in.readLong();
        smallpic = in.readString();
        name = in.readString();
        pic = in.readString();
        tinypic = in.readString();
        ext = in.readLong();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order differs from the declaration order, so both readers must follow this
        // sequence.
        dest.writeLong(this.photoid);
        dest.writeString(this.smallpic);
        dest.writeString(this.name);
        dest.writeString(this.pic);
        dest.writeString(this.tinypic);
        dest.writeLong(this.ext);
    }

    protected ResUploadImage(Parcel in) {
        this.photoid = in.readLong();
        this.smallpic = in.readString();
        this.name = in.readString();
        this.pic = in.readString();
        this.tinypic = in.readString();
        this.ext = in.readLong();
    }

    public static final Creator<ResUploadImage> CREATOR = new Creator<ResUploadImage>() {
        @Override
        public ResUploadImage createFromParcel(Parcel source) {
            return new ResUploadImage(source);
        }

        @Override
        public ResUploadImage[] newArray(int size) {
            return new ResUploadImage[size];
        }
    };
}
