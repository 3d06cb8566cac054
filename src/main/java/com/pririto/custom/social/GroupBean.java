/*
 * Holds a social circle as parsed from server JSON, together with its list of categories.
 * @SerializedName maps the server's keys to fields, and Parcelable lets instances, including their
 * nested Category list, pass between Android components. writeToParcel and the Parcel constructor
 * must keep the same field order. Follow state is stored as an int but exposed as a boolean
 * through isFollowed and setFollowed.
 */
package com.pririto.custom.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 社交模式，圈子信息
 */
public class GroupBean implements Parcelable {

    /**
     * Parceled as a typed list of Category. A null list survives a round trip as null, because
     * writeTypedList marks it and createTypedArrayList returns null for that mark.
     */
    @SerializedName("cats")
    private List<Category> categories;

    @SerializedName("id")
    private int groupId;

    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("coverpic")
    private String coverPic;

    @SerializedName("sharepic")
    private String sharePic;

    @SerializedName("followcount")
    private int followCount;

    @SerializedName("workcount")
    private int workCount;


    @SerializedName("workcount_today")
    private int workCountToday;

    /**
     * Any positive value counts as followed. setFollowed writes back only 0 or 1.
     */
    @SerializedName("followstatus")
    private int followStatus;

    @SerializedName("notice")
    private String notice;

    public List<Category> getCategories() {
        return categories;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String getNotice() {
        return notice;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getSharePic() {
        return sharePic;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getWorkCountToday() {
        return workCountToday;
    }


    public int getWorkCount() {
        return workCount;
    }

    public static GroupBean fromJson(String json) {
        return new Gson().fromJson(json, GroupBean.class);
    }

    /**
     * 是否已关注
     */
    public boolean isFollowed() {
        // Example: a status of 2 from the server still reads as followed.
        return followStatus > 0;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    /**
     * Collapses the state to 1 or 0. A status of 2 becomes 1 after setFollowed(true).
     */
    public void setFollowed(boolean followed) {
        this.followStatus = followed ? 1 : 0;
    }

    //region setter
    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkCountToday(int workCountToday) {
        this.workCountToday = workCountToday;
    }


    public void setWorkCount(int workCount) {
        this.workCount = workCount;
    }

    //endregion

    public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
        @Override
        public GroupBean createFromParcel(Parcel in) {
            return new GroupBean(in);
        }

        @Override
        public GroupBean[] newArray(int size) {
            return new GroupBean[size];
        }
    };

    public GroupBean() {
    }

    /**
     * Write order is the wire format: categories first, then the ints and strings in declaration
     * order. Each change must be mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(categories);
        parcel.writeInt(groupId);
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(coverPic);
        parcel.writeString(sharePic);
        parcel.writeInt(followCount);
        parcel.writeInt(workCount);
        parcel.writeInt(workCountToday);
        parcel.writeInt(followStatus);
        parcel.writeString(notice);
    }

    protected GroupBean(Parcel in) {
        // Category.CREATOR rebuilds each element, so Category's own write and read order must also
        // stay in step.
        categories = in.createTypedArrayList(Category.CREATOR);
        groupId = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        coverPic = in.readString();
        sharePic = in.readString();
        followCount = in.readInt();
        workCount = in.readInt();
        workCountToday = in.readInt();
        followStatus = in.readInt();
        notice = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Holds one category of a circle, with a long id and a title. It is parceled separately so
     * GroupBean can write its list as a typed list.
     */
    public static class Category implements Parcelable {

        @SerializedName("catid")
        private long catId;

        @SerializedName("title")
        private String title;

        public long getCatId() {
            return catId;
        }

        public String getTitle() {
            return title;
        }

        //region setter


        public void setCatId(long catId) {
            this.catId = catId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        //endregion

        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };

        public Category() {
        }

        /**
         * Writes catId then title; the Parcel constructor reads them back in the same order.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(catId);
            parcel.writeString(title);
        }

        protected Category(Parcel in) {
            catId = in.readLong();
            title = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }


}
