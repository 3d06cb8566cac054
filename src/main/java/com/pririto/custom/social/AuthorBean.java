/*
 * Holds an author's profile as parsed from server JSON. @SerializedName maps the server's keys to
 * fields. Instances are passed between Android components through Parcelable: writeToParcel and
 * the Parcel constructor must handle the same 13 fields in the same order and with the same types.
 * fromJson builds an instance from a JSON string. copyFrom refreshes an existing instance from a
 * newer one, and isFollowed and isMutualFollow derive the follow relationship from followStatus.
 */
package com.pririto.custom.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 社交模式，作者信息
 */
public class AuthorBean implements Parcelable {

    /**
     * Parceled first, but copyFrom never overwrites it, so an instance keeps its own sort key when
     * refreshed.
     */
    @SerializedName("sortkey")
    private long sortKey;

    /**
     * Read by threshold: 0 means not followed, 1 means followed, and 2 or more means mutual
     * follow.
     */
    @SerializedName("followstatus")
    private int followStatus;

    @SerializedName("openuid")
    private String openUid;

    @SerializedName("niname")
    private String nickName;

    @SerializedName("facepic")
    private String facePic;

    @SerializedName("fans_count")
    private int fansCount;

    // 用户类型
    @SerializedName("usertype")
    private int userType;

    // 个性签名
    @SerializedName("usersign")
    private String userSign;

    // 订阅会员
    @SerializedName("ismember")
    private int isMember;


    // 社群
    @SerializedName("follow_circle_count")
    private int followCircleCount;

    @SerializedName("follow_user_count")
    private int followUserCount;

    @SerializedName("jobtitle")
    private String jobTitle;

    @SerializedName("company")
    private String company;

    public String getFacePic() {
        return facePic;
    }

    public String getCompany() {
        return company;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCircleCount() {
        return followCircleCount;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public int getFollowUserCount() {
        return followUserCount;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenUid() {
        return openUid;
    }

    public String getUserSign() {
        return userSign;
    }

    /**
     * Creates a fresh Gson on every call. Only fields with matching JSON keys are filled; the rest
     * keep Java defaults.
     */
    public static AuthorBean fromJson(String json) {
        return new Gson().fromJson(json, AuthorBean.class);
    }

    public long getSortKey() {
        return sortKey;
    }

    public int getUserType() {
        return userType;
    }

    public int getIsMember() {
        return isMember;
    }

    /**
     * 是否已关注
     */
    public boolean isFollowed() {
        // Example: followStatus 1 gives true here and false from isMutualFollow.
        return followStatus > 0;
    }

    /**
     * 是否互相关注
     */
    public boolean isMutualFollow() {
        // Example: followStatus 2 gives true both here and from isFollowed.
        return followStatus > 1;
    }


    /**
     * A null argument leaves this instance untouched. Every other field is copied except sortKey,
     * and string fields are copied by reference.
     */
    public void copyFrom(AuthorBean bean) {
        if (bean == null) {
            return;
        }
        this.followStatus = bean.followStatus;
        this.openUid = bean.openUid;
        this.nickName = bean.nickName;
        this.facePic = bean.facePic;
        this.userType = bean.userType;
        this.userSign = bean.userSign;
        this.isMember = bean.isMember;
        this.fansCount = bean.fansCount;
        this.followCircleCount = bean.followCircleCount;
        this.followUserCount = bean.followUserCount;
        this.jobTitle = bean.jobTitle;
        this.company = bean.company;
    }

    //region setter

    public void setFacePic(String facePic) {
        this.facePic = facePic;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public void setFollowCircleCount(int followCircleCount) {
        this.followCircleCount = followCircleCount;
    }

    public void setFollowUserCount(int followUserCount) {
        this.followUserCount = followUserCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenUid(String openUid) {
        this.openUid = openUid;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    //endregion

    public static final Creator<AuthorBean> CREATOR = new Creator<AuthorBean>() {
        @Override
        public AuthorBean createFromParcel(Parcel in) {
            return new AuthorBean(in);
        }

        @Override
        public AuthorBean[] newArray(int size) {
            return new AuthorBean[size];
        }
    };

    public AuthorBean() {
    }

    /**
     * The order of writes is the wire format. Any field added here must be read at the same
     * position in the Parcel constructor, or every later value is read shifted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(sortKey);
        parcel.writeInt(followStatus);
        parcel.writeString(openUid);
        parcel.writeString(nickName);
        parcel.writeString(facePic);
        parcel.writeInt(userType);
        parcel.writeString(userSign);
        parcel.writeInt(isMember);
        parcel.writeInt(fansCount);
        parcel.writeInt(followCircleCount);
        parcel.writeInt(followUserCount);
        parcel.writeString(jobTitle);
        parcel.writeString(company);
    }

    /**
     * Reads mirror writeToParcel: long, int, three strings, int, string, four ints, then two
     * strings.
     */
    protected AuthorBean(Parcel in) {
        sortKey = in.readLong();
        followStatus = in.readInt();
        openUid = in.readString();
        nickName = in.readString();
        facePic = in.readString();
        userType = in.readInt();
        userSign = in.readString();
        isMember = in.readInt();
        fansCount = in.readInt();
        followCircleCount = in.readInt();
        followUserCount = in.readInt();
        jobTitle = in.readString();
        company = in.readString();
    }

    /**
     * No file descriptors are parceled, so this reports 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
