/*
 * Holds a shop's id and name as Gson fills them, and passes them between screens as a Parcel. Two
 * pairs of getters read the same two fields, so either naming returns the same values. The setters
 * let code build a Seller by hand. writeToParcel writes the id and then the name, and the Parcel
 * constructor reads them back in that order.
 */
package com.pririto.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririto.custom.bean.ApiBean;

/**
 * The shop that sells a product: its id and the name shown above its cart and order lines.
 */
public class Seller implements Parcelable, ApiBean {
    private int sellerid;
    private String nickname;

    /**
     * Needed by Gson and for building a Seller through the setters, since the Parcel constructor
     * is protected.
     */
    public Seller() {
    }

    public int getSellerId() {
        return sellerid;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Same as getSellerId.
     */
    public int getId() {
        return sellerid;
    }

    /**
     * Same as getNickname.
     */
    public String getName() {
        return nickname;
    }

    public void setSellerId(int sellerid) {
        this.sellerid = sellerid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sellerid);
        dest.writeString(this.nickname);
    }

    protected Seller(Parcel in) {
        this.sellerid = in.readInt();
        this.nickname = in.readString();
    }

    public static final Creator<Seller> CREATOR = new Creator<Seller>() {
        @Override
        public Seller createFromParcel(Parcel source) {
            return new Seller(source);
        }

        @Override
        public Seller[] newArray(int size) {
            return new Seller[size];
        }
    };
}
