/*
 * Holds one business-card list entry mapped by Gson from the JSON keys named in the SerializedName
 * annotations, and implements Parcelable so it can be passed in intents and bundles. writeToParcel
 * and the Parcel constructor move the same thirteen fields in the same order with matching read
 * and write types. A field added to one must be added to the other at the same position, or every
 * later field is read misaligned.
 */
package com.pririto.custom.ecard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FolderECard implements Parcelable {

    @SerializedName("workid")
    public long workId;

    @SerializedName("workno")
    public String workNo;

    @SerializedName("name")
    public String name;

    @SerializedName("jobtitle")
    public String jobTitle;

    @SerializedName("company")
    public String company;

    @SerializedName("lastvisittime")
    public String lastVisitTime;

    @SerializedName("sortkey")
    public long sortKey;

    /**
     * Any positive value hides the phone, while 0 and negatives count as shown; see isPhoneHidden.
     */
    @SerializedName("hidephone")
    public int hidePhone;

    @SerializedName("phone")
    public String phone;

    @SerializedName("coverpic")
    public String coverPic;

    @SerializedName("workurl")
    public String workUrl;

    @SerializedName("chaturl")
    public String chatUrl;

    @SerializedName("stowstatus")
    public int stowStatus;//0：未收藏，非0：已收藏




    /**
     * No-arg constructor for Gson and plain construction; fields start at null or 0, which reads
     * as not stowed and phone shown.
     */
    public FolderECard() {

    }

    public String getCoverPic() {
        return coverPic;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    public String getCompany() {
        return company;
    }

    public String getLastVisitTime() {
        return lastVisitTime;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getName() {
        return name;
    }

    //获取显示名字
    public String getDisplayName(){
        // Returns name unchanged, which is null when the JSON had no name.
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getSortKey() {
        return sortKey;
    }

    public long getWorkId() {
        return workId;
    }

    public String getWorkNo() {
        return workNo;
    }

    public String getWorkUrl() {
        return workUrl;
    }

    public boolean isStowed(){
        return stowStatus!=0;
    }

    public boolean isPhoneHidden(){
        return hidePhone>0;
    }

    /**
     * Takes the raw status, so passing 0 un-stows the card and any other value, e.g. 1, makes
     * isStowed return true.
     */
    public void setStowStatus(int status){
        stowStatus=status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.workId);
        dest.writeString(this.workNo);
        dest.writeString(this.name);
        dest.writeString(this.jobTitle);
        dest.writeString(this.company);
        dest.writeString(this.lastVisitTime);
        dest.writeLong(this.sortKey);
        dest.writeInt(this.hidePhone);
        dest.writeString(this.phone);
        dest.writeString(this.coverPic);
        dest.writeString(this.workUrl);
        dest.writeString(this.chatUrl);
        dest.writeInt(this.stowStatus);
    }

    protected FolderECard(Parcel in) {
        this.workId = in.readLong();
        this.workNo = in.readString();
        this.name = in.readString();
        this.jobTitle = in.readString();
        this.company = in.readString();
        this.lastVisitTime = in.readString();
        this.sortKey = in.readLong();
        this.hidePhone = in.readInt();
        this.phone = in.readString();
        this.coverPic = in.readString();
        this.workUrl = in.readString();
        this.chatUrl = in.readString();
        this.stowStatus = in.readInt();
    }

    /**
     * Used by Parcel to rebuild instances; newArray only allocates, and its slots stay null.
     */
    public static final Creator<FolderECard> CREATOR = new Creator<FolderECard>() {
        @Override
        public FolderECard createFromParcel(Parcel source) {
            return new FolderECard(source);
        }

        @Override
        public FolderECard[] newArray(int size) {
            return new FolderECard[size];
        }
    };

}
