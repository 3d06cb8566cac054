/*
 * Supplies the fields that start every request body: client type fixed at 1, the version taken
 * from BApp when the object is built, and the caller's user id. The class is not Parcelable
 * itself. Its Parcel methods serve subclasses that are, and the constructor and writeToParcel use
 * the same int, int, string order.
 */
package com.pririto.custom.model;

import android.os.Parcel;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.ApiBean;

/**
 * Common part of every request body: client type, client version and the user id. Gson writes
 * the fields under these names, the same keys DataHelper.createTypedParams puts in form posts.
 */
public class RequestBase implements ApiBean {
    private int clienttype = 1;
    /**
     * Read when the object is constructed. An object rebuilt from a Parcel keeps the version it
     * was written with.
     */
    private int clientversion = BApp.getAppVersionCode();
    private String userid;

    public RequestBase(String userId) {
        this.userid = userId;
    }

    /**
     * Reads in the order writeToParcel writes, so a Parcelable subclass can call super(in) first.
     */
    protected RequestBase(Parcel in) {
        this.clienttype = in.readInt();
        this.clientversion = in.readInt();
        this.userid = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.clienttype);
        dest.writeInt(this.clientversion);
        dest.writeString(this.userid);
    }

    public int getClientType() {
        return clienttype;
    }

    public int getClientVersion() {
        return clientversion;
    }

    public String getUserId() {
        return userid;
    }
}
