/*
 * Models one published work as the server sends it. Gson fills the fields from the annotated JSON
 * keys, and fromJson builds an instance from a string. The Parcelable methods carry an instance
 * between Android components. The nested group and author objects provide the group name and the
 * author's face picture, nickname and open uid through getters that return null when the object is
 * missing. Some int flags are turned into booleans by comparing them with zero. The work number is
 * mapped to a product type through WorksItem to pick out name card works. writeToParcel and the
 * Parcel constructor must keep one identical field order.
 */
package com.pririto.custom.social;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.define.WorksItem;

/**
 * Every field has a public setter, so one instance can be changed in place after it is parsed or
 * unparcelled.
 */
public class SocialWorksMode implements Parcelable {
    // 作品信息


    @SerializedName("coverpicid")
    private int coverPicId;

    /**
     * The annotation string, not the Java name, ties each field to its JSON key; renaming a field
     * keeps parsing intact, but changing the key does not.
     */
    @SerializedName("coverpic_orig")
    private String coverPicOrig;

    /**
     * The work's group from the circle key; when it is absent, getGroupName returns null and the
     * parcel stores a null parcelable.
     */
    @SerializedName("circle")
    private GroupBean group;

    /**
     * Both time fields stay as the server's strings; nothing in this class parses or formats them.
     */
    @SerializedName("format_createtime")
    private String formatCreateTime;

    /**
     * sortKey, shareCount and templateId are the long fields and need writeLong and readLong in
     * the parcel; the other numbers are int.
     */
    @SerializedName("sortkey")
    private long sortKey;

    /**
     * Raw work number; isNamecardWork and getWorkIdentifier derive its product type through
     * WorksItem.parseProductType.
     */
    @SerializedName("workno")
    private String workNo;

    @SerializedName("title")
    private String title;

    @SerializedName("workdesc")
    private String workDesc;

    /**
     * status and pubState are kept as raw ints; no method here turns them into flags.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("photocount")
    private int photoCount;

    @SerializedName("createtime")
    private String createTime;

    /**
     * The only counter held as a long; its setter takes a long as well.
     */
    @SerializedName("sharecount")
    private long shareCount;

    @SerializedName("viewcount")
    private int viewCount;

    @SerializedName("printcount")
    private int printCount;

    @SerializedName("permission")
    private int permission;

    //列表预览图片
    @SerializedName("coverpic")
    private String coverPic;

    //分享图片-大尺寸
    @SerializedName("sharepic")
    private String sharePic;

    //分享图片-小尺寸
    @SerializedName("sharepic_mini")
    private String sharePicMini;

    @SerializedName("workurl")
    private String workUrl;

    //分享地址
    @SerializedName("shareurl")
    private String shareUrl;

    @SerializedName("shareurl_mini")
    private String shareUrlMini;

    @SerializedName("socialurl")
    private String socialUrl;

    @SerializedName("productid")
    private int productId;

    /**
     * Keys missing from the JSON leave width and height at zero, because the no-argument
     * constructor sets no values.
     */
    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("sharetitle")
    private String shareTitle;

    @SerializedName("sharecontent")
    private String shareContent;

    @SerializedName("commentcount")
    private int commentCount;

    @SerializedName("likecount")
    private int likeCount;

    /**
     * Read through isLiked, where only values above zero count, so 0 or -1 reads as not liked.
     */
    @SerializedName("likestatus")
    private int likeStatus;

    /**
     * Tested differently from the other flags: isDeleted treats any non-zero value as deleted, so
     * -1 means deleted here while -1 in likestatus or allowcomment reads false.
     */
    @SerializedName("isdel")
    private int deleteFlag;

    // 是否允许用户评论
    @SerializedName("allowcomment")
    private int allowComment;

    @SerializedName("pub_state")
    private int pubState;

    /**
     * When the author is null, the three author getters return null instead of throwing.
     */
    @SerializedName("author")
    private AuthorBean author;

    @SerializedName("templateid")
    private long templateId;

    @SerializedName("stowcount")
    private int stowCount;

    @SerializedName("stowstatus")
    private int stowStatus;

    @SerializedName("copy_permission")
    private int copyPermission;

    /**
     * Leaves every field at its Java default of 0 or null, so any key missing from the JSON reads
     * back as 0 or null.
     */
    public SocialWorksMode() {

    }

    public static SocialWorksMode fromJson(String jsonString) {
        // Builds a new Gson on each call; text that is not valid JSON for this shape makes Gson
        // throw JsonSyntaxException.
        return new Gson().fromJson(jsonString, SocialWorksMode.class);
    }

    /**
     * Static form of the mapping that getWorkIdentifier applies to this work's own number; it only
     * forwards to WorksItem.parseProductType.
     */
    public static String convertWorkNo(String orgWorkNo) {
        return WorksItem.parseProductType(orgWorkNo);
    }

    public long getShareCount() {
        return shareCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getSharePic() {
        return sharePic;
    }

    public void setWorkUrl(String workUrl) {
        this.workUrl = workUrl;
    }

    public String getSharePicMini() {
        return sharePicMini;
    }

    public void setWorkNo(String workNo) {
        this.workNo = workNo;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareUrlMini() {
        return shareUrlMini;
    }

    public int getCopyPermission() {
        return copyPermission;
    }

    public String getSocialUrl() {
        return socialUrl;
    }

    public long getSortKey() {
        return sortKey;
    }

    public int getStatus() {
        return status;
    }

    public long getTemplateId() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getWorkUrl() {
        return workUrl;
    }

    public String getWorkNo() {
        return workNo;
    }

    public boolean isDeleted() {
        return deleteFlag != 0;
    }

    public boolean isLiked() {
        return likeStatus > 0;
    }

    public boolean isNamecardWork() {
        // A null or empty work number returns false before any parsing; otherwise
        // WorksItem.isNamecardType judges the parsed type.
        if (TextUtils.isEmpty(workNo)) {
            return false;
        }

        final String type = WorksItem.parseProductType(workNo);

        return WorksItem.isNamecardType(type);
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public void setCoverPicId(int coverPicId) {
        this.coverPicId = coverPicId;
    }

    public void setCoverPicOrig(String coverPicOrig) {
        this.coverPicOrig = coverPicOrig;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFormatCreateTime(String formatCreateTime) {
        this.formatCreateTime = formatCreateTime;
    }

    /**
     * Only a positive allowcomment value allows comments; 0 or a negative value does not.
     */
    public boolean isAllowComment() {
        return allowComment > 0;
    }

    public void setWorkDesc(String workDesc) {
        this.workDesc = workDesc;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setStowCount(int stowCount) {
        this.stowCount = stowCount;
    }

    public String getAuthorAvatar() {
        // Face picture of the author, or null when there is no author, so callers must handle
        // null.
        return null == author ? null : author.getFacePic();
    }

    public void setStowStatus(int stowStatus) {
        this.stowStatus = stowStatus;
    }

    public String getAuthorName() {
        return null == author ? null : author.getNickName();
    }

    public void setGroup(GroupBean group) {
        this.group = group;
    }

    public String getAuthorExtra() {
        // Open uid of the author, or null when the work has no author.
        return null == author ? null : author.getOpenUid();
    }

    /**
     * Stores the raw int that isAllowComment reads, so passing 1 allows comments and 0 does not.
     */
    public void setAllowCommentFlag(int allowComment) {
        this.allowComment = allowComment;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getCoverPicId() {
        return coverPicId;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getCoverPicOrig() {
        return coverPicOrig;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public String getFormatCreateTime() {
        return formatCreateTime;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public String getWorkDesc() {
        return workDesc;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getStowCount() {
        return stowCount;
    }

    public void setPubState(int pubState) {
        this.pubState = pubState;
    }

    public int getStowStatus() {
        return stowStatus;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public GroupBean getGroup() {
        return group;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public String getGroupName() {
        // Title of the nested group, or null when the work has none.
        return null == group ? null : group.getTitle();
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setSharePicMini(String sharePicMini) {
        this.sharePicMini = sharePicMini;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public int getPermission() {
        return permission;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setShareUrlMini(String shareUrlMini) {
        this.shareUrlMini = shareUrlMini;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setCopyPermission(int copyPermission) {
        this.copyPermission = copyPermission;
    }

    public int getProductId() {
        return productId;
    }

    public void setSocialUrl(String socialUrl) {
        this.socialUrl = socialUrl;
    }

    public String getWorkIdentifier() {
        // Unlike isNamecardWork, this passes the work number to WorksItem even when it is null or
        // empty.
        return convertWorkNo(workNo);
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public int getPubState() {
        return pubState;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // Zero because nothing written to the parcel is a file descriptor.
        return 0;
    }

    /**
     * Fields are written in a fixed sequence that the Parcel constructor reads back one by one. A
     * field added, removed or moved here must change at the same place there, or every later value
     * lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.coverPicId);
        dest.writeString(this.coverPicOrig);
        // The nested group goes in with writeParcelable, so GroupBean has to be Parcelable; a null
        // group is written as null and read back as null.
        dest.writeParcelable(this.group, flags);
        dest.writeString(this.formatCreateTime);
        dest.writeLong(this.sortKey);
        dest.writeString(this.workNo);
        dest.writeString(this.title);
        dest.writeString(this.workDesc);
        dest.writeInt(this.status);
        dest.writeInt(this.photoCount);
        dest.writeString(this.createTime);
        // Written as a long; writing it as an int would shift every later read.
        dest.writeLong(this.shareCount);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.printCount);
        dest.writeInt(this.permission);
        dest.writeString(this.coverPic);
        dest.writeString(this.sharePic);
        dest.writeString(this.sharePicMini);
        dest.writeString(this.workUrl);
        dest.writeString(this.shareUrl);
        dest.writeString(this.shareUrlMini);
        dest.writeString(this.socialUrl);
        dest.writeInt(this.productId);
        // width and height sit between productId and shareTitle in both methods.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareContent);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.likeStatus);
        dest.writeInt(this.deleteFlag);
        dest.writeInt(this.allowComment);
        dest.writeInt(this.pubState);
        // The author is parcelled the same way as the group and is read back with AuthorBean's
        // class loader.
        dest.writeParcelable(this.author, flags);
        dest.writeLong(this.templateId);
        dest.writeInt(this.stowCount);
        dest.writeInt(this.stowStatus);
        dest.writeInt(this.copyPermission);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Mirrors writeToParcel, and each read must match the type and position of its write; for
     * example, sortKey is the fifth value and is read with readLong.
     */
    protected SocialWorksMode(Parcel in) {
        this.coverPicId = in.readInt();
        this.coverPicOrig = in.readString();
        // The GroupBean class loader lets the parcel find the group's class when rebuilding it.
        this.group = in.readParcelable(GroupBean.class.getClassLoader());
        this.formatCreateTime = in.readString();
        this.sortKey = in.readLong();
        this.workNo = in.readString();
        this.title = in.readString();
        this.workDesc = in.readString();
        this.status = in.readInt();
        this.photoCount = in.readInt();
        this.createTime = in.readString();
        this.shareCount = in.readLong();
        this.viewCount = in.readInt();
        this.printCount = in.readInt();
        this.permission = in.readInt();
        this.coverPic = in.readString();
        this.sharePic = in.readString();
        this.sharePicMini = in.readString();
        this.workUrl = in.readString();
        this.shareUrl = in.readString();
        this.shareUrlMini = in.readString();
        this.socialUrl = in.readString();
        this.productId = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.shareTitle = in.readString();
        this.shareContent = in.readString();
        this.commentCount = in.readInt();
        this.likeCount = in.readInt();
        this.likeStatus = in.readInt();
        this.deleteFlag = in.readInt();
        this.allowComment = in.readInt();
        this.pubState = in.readInt();
        this.author = in.readParcelable(AuthorBean.class.getClassLoader());
        this.templateId = in.readLong();
        this.stowCount = in.readInt();
        this.stowStatus = in.readInt();
        this.copyPermission = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel; newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<SocialWorksMode> CREATOR = new Creator<SocialWorksMode>() {
        @Override
        public SocialWorksMode createFromParcel(Parcel source) {
            return new SocialWorksMode(source);
        }

        @Override
        public SocialWorksMode[] newArray(int size) {
            return new SocialWorksMode[size];
        }
    };
}
