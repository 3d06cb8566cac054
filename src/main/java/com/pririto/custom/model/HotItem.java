/*
 * Carries one hot-list product as Gson fills it from the server's keys, and moves it between
 * screens as a Parcel. writeToParcel and the Parcel constructor handle the seven fields in the
 * same order and with the same types, and CREATOR rebuilds items through that constructor. The
 * getters expose the short JSON keys (pic, prodtype, lovecount) under readable names.
 */
package com.pririto.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririto.custom.bean.ApiBean;

/**
 * One product of the mall's hot list: the id also serves as the paging key of the next request.
 */
public class HotItem implements Parcelable, ApiBean {
    private long id;
    private String title;
    private String price;
    private String pic;
    private String url;
    private String prodtype;
    private int lovecount;

    /**
     * No-argument constructor for Gson; a field stays null or zero when the JSON lacks its key.
     */
    public HotItem() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getProductType() {
        return prodtype;
    }

    public int getLikeCount() {
        return lovecount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.price);
        dest.writeString(this.pic);
        dest.writeString(this.url);
        dest.writeString(this.prodtype);
        dest.writeInt(this.lovecount);
    }

    protected HotItem(Parcel in) {
        // Reads must match the order in writeToParcel exactly, so a new field has to be added at
        // the same position in both.
        this.id = in.readLong();
        this.title = in.readString();
        this.price = in.readString();
        this.pic = in.readString();
        this.url = in.readString();
        this.prodtype = in.readString();
        this.lovecount = in.readInt();
    }

    public static final Creator<HotItem> CREATOR = new Creator<HotItem>() {
        @Override
        public HotItem createFromParcel(Parcel source) {
            return new HotItem(source);
        }

        @Override
        public HotItem[] newArray(int size) {
            return new HotItem[size];
        }
    };
}
