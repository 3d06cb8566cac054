/*
 * Holds one work as returned by the API: Gson fills the fields, with @SerializedName mapping the
 * server's key names, and the object travels between Android components as a Parcelable. Its
 * product type is derived: resolveProductType reads the two-letter prefix of the work number
 * through parseProductType and falls back to the stored productType. The instance type checks pass
 * that result to FeatureConfig. Permission, social state and the allow and like flags are plain
 * ints that helper methods turn into booleans or display text. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.pririto.custom.define;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.social.AuthorBean;
import com.pririto.custom.social.GroupBean;

public class WorksItem implements ApiBean,Parcelable {

    /** 作品权限 */
    public  @interface PermissionLevel {
        /**
         * Values for permission. getPermissionName turns them into display text and shows any
         * value outside 1 to 4, including 0, as share-visible.
         */
        int SHARE_VISIBLE = 0; //分享可见
        int ENCRYPTED = 1; //加密
        int VERIFIED = 2; //验证
        int SELF_ONLY = 3; //仅自己可见
        int PUBLIC = 4;  //公开
    }

    /**
     * Values for socialState. setSocialState is tagged with this type, while
     * isSocialUnsetOrPrivate and getSocialStateText compare against the same numbers written as
     * literals.
     */
    public  @interface SocialPubState {
        int STATE_UNSET=-1;  //未设置
        int STATE_COMMUNITY= 0;  //社区
        int STATE_PRIVATE= 1;
        int STATE_PENDING=2;
        int STATE_FEATURED=3;  //社区推荐
    }

    /** 作品编号 */
    private String workno="";
    /** 作品状态 */
    private int status;
    /** 作品权限 @see PermissionLevel*/
    private int permission;
    /** 作品名称 */
    private String title="";
    /**
     * 作品描述
     */
    @SerializedName("workdesc")
    private String desc;
    /** 分享标题 */
    private String sharetitle="";
    /** 分享文案 */
    private String sharecontent;
    /** 封面 */
    private String coverpic="";
    /**
     * 封面对应OSS 对象key
     */
    private String coverOssKey;
    /** 原始封面图片 */
    @SerializedName("coverpic_orig")
    private String coverOriginPic;
    /**
     * 原始封面图片对应OSS 对象key
     */
    private String coverOrigOssKey;
    /**
     * 作品地址
     */
    private String workurl="";

    /**
     * 分享图片
     */
    private String sharepic="";
    /**
     * 分享迷你小程序图片
     */
    @SerializedName("sharepic_mini")
    private String sharePicMini;
    /**
     * 图片数量
     */
    private int photocount;
    /**
     * 宽度
     */
    private int width;
    /**
     * 高度
     */
    private int height;
    /** 作品创建时间 */
    private String createtime="";
    /** 浏览量 */
    private int viewcount;
    /** 是否已删除 */
    @SerializedName("isdel")
    private int isDelete;
    /** 分享链接 */
    private String shareurl="";
    /** 小程序分享链接 */
    @SerializedName("shareurl_mini")
    private String shareUrlMini;
    /** 产品类别 */
    private String productType="musicalbum";
    /**产品id*/
    private long productid;

    /**
     * Defaults to -1 (STATE_UNSET), so a response without social_pub_state counts as unset when
     * Gson builds the object through the no-argument constructor.
     */
    @SerializedName("social_pub_state")
    private int socialState=-1;

    /**
     * A nested Parcelable, written with writeParcelable and read back with its own class loader.
     */
    private CmdHelper.CmdDetail cmd;

    /**
     * Boxed so that it can be null; writeValue and readValue carry that null through a Parcel,
     * which writeLong could not.
     */
    private Long localDbKey;
    //数据库本地封面
    private String localCover;
    //数据库本地原始封面
    private String localOriginCover;
    /*用于排序*/
    private long sortkey;

    /** 是否允许评论 0不允许 1允许 */
    @SerializedName(value = "allowcomment")
    private int commentFlag;
    /** 是否允许打赏 0不允许 1允许 */
    @SerializedName(value = "allowreward")
    private int donateFlag;
    /** 是否允许原图预览 0不允许 1允许 */
    @SerializedName(value = "allowviewphoto")
    private int imagePreviewFlag;
    /** 社区访问路径 */
    @SerializedName("socialurl")
    private String socialUrl;
    /** 点赞状态，0：未点赞状态，1:已点赞状态 */
    @SerializedName("likestatus")
    private int likeState;
    /** 点赞数 */
    @SerializedName("likecount")
    private int likesCount;
    /** 评论数 */
    @SerializedName("commentcount")
    private int commentsCount;
    /** 问题 */
    private String question;
    /** 回答 */
    private String answer;

    /** 作者 */
    @SerializedName("author")
    private AuthorBean author;

    /**
     * 模板ID
     */
    @SerializedName(value = "templateNo", alternate = "templateno")
    private String templateNo;

    /**
     * 0- 不可编辑 1- 可以编辑
     */
    @SerializedName(value = "can_edit")
    private int editState;
    /** SKU id */
    @SerializedName(value = "skuid")
    private long skuId;
    /** SKU 字符串 */
    @SerializedName(value = "skustr")
    private String skuStr;
    /** 分享数 */
    @SerializedName("sharecount")
    private long shareCount;

    /** 所属群信息 */
    @SerializedName("circle")
    private GroupBean group;

    /**
     * The class has no setter for this field, so only Gson or the Parcel constructor fill it.
     */
    @SerializedName("parent_workno")
    private String parentWorksNo;

    public AuthorBean getAuthor() {
        return author;
    }

    public CmdHelper.CmdDetail getCmd() {
        return cmd;
    }

    public void setCmd(CmdHelper.CmdDetail cmd) {
        this.cmd = cmd;
    }

    public long getSkuId() {
        return skuId;
    }

    public String getSkuStr() {
        return skuStr;
    }

    public void setSkuStr(String skuStr) {
        this.skuStr = skuStr;
    }

    public int getEditState() {
        return editState;
    }

    public int getSocialState() {
        return socialState;
    }

    public void setSocialState(@SocialPubState int socialState) {
        this.socialState = socialState;
    }

    public String getTemplateNo() {
        return templateNo;
    }

    public String getParentWorksNo() {
        return parentWorksNo;
    }

    /** 是否是音乐相册类型 */
    public boolean isSingleImageType(){
        // Passes the resolved product type string, not a work number, to FeatureConfig; the other
        // instance type checks below do the same.
        return FeatureConfig.isMusicAlbum(resolveProductType());
    }

    /** 是否是文字相册类型 */
    public boolean isTextAlbumType(){
        return FeatureConfig.isTextAlbum(resolveProductType());
    }

    /** 是否是图文类型 */
    public boolean isAlbumType(){
        return FeatureConfig.isTuwen(resolveProductType());
    }

    /** 是否是社区类型 */
    public boolean isCardType(){
        // Goes through this class's isSocialType, whose parameter is named workno but here
        // receives the product type and hands it on to FeatureConfig.
        return isSocialType(resolveProductType());
    }

    /** 是否是音乐/MV/文字/声音相册类型 */
    public boolean isVideoType(){
        // Same pattern through isNamecardType: true when FeatureConfig matches the product type as
        // a music, MV, text or qwvideo album.
        return isNamecardType(resolveProductType());
    }

    /** 是否是画册类型 */
    public boolean isPhotoAlbumType(){
        return FeatureConfig.isPhotoBook(resolveProductType());
    }

    /** 是否是声音相册类型 */
    public boolean isVerifiedType(){
        return FeatureConfig.isQwVideo(resolveProductType());
    }

    /** 是否是图文/音乐/MV/文字/声音相册类型 */
    public boolean isSpecialType(){
        // True when any of five checks holds. Each check resolves the product type again, so up to
        // five parses of the work number run.
        return isAlbumType() || isSingleImageType() || isOtherType() || isTextAlbumType() || isVerifiedType();
    }

    /** 是否是MV相册类型 */
    public boolean isOtherType(){
        return FeatureConfig.isMvAlbum(resolveProductType());
    }

    /** 是否未设置社区状态或为私密 */
    public boolean isSocialUnsetOrPrivate(){
        // -1 and 1 are STATE_UNSET and STATE_PRIVATE, so a work with no social state counts the
        // same as a private one.
        return -1==socialState||1==socialState;
    }

    /** 社区状态文字 */
    public String getSocialStateText(){
        // Only 3 (featured) and 0 (community) have labels; unset, private and pending give an
        // empty string.
        if(3==socialState) {//3-社区推荐
            return "社区推荐";
        } else if(0==socialState) {//0：社区
            return "社区";
        }
        return "";
    }

    public static String parseProductType(String workno) {
        // Returns null for a null, empty or one-character number. Only the first two characters
        // decide, and case does not matter: "tw5" becomes "TW" and maps to "tuwen". An unknown
        // prefix gives null.
        if (TextUtils.isEmpty(workno) || workno.length() < 2) return null;
        switch (workno.substring(0, 2).toUpperCase()) {
            case "AM":
                return "musicalbum";
            case "TW":
                return "tuwen";
            case "PB":
                return "photobook";
            case "EW":
                return "ecardwebsite";
            case "EC":
                return "ecard";
            case "MV":
                return "mvalbum";
            case "NC":
                return "namecard";
            case "TA":
                return "textalbum";
            case "QC":
                return "qwcollage";
            case "QW":
                return "qwvideo";
        }
        return null;
    }

    //是否是音乐相册
    public static boolean isMusicAlbum(String workno){
        // The static checks below take a work number, not a type name, and put the literal first,
        // so a null from parseProductType gives false.
        return "musicalbum".equals(parseProductType(workno));
    }
    //是否是文字相册
    public static boolean isTextAlbum(String workno){
        return "textalbum".equals(parseProductType(workno));
    }
    //是否是图文
    public static boolean isTuwen(String workno){
        return "tuwen".equals(parseProductType(workno));
    }
    //是否是画册
    public static boolean isPhotobook(String workno){
        return "photobook".equals(parseProductType(workno));
    }
    //是否电子卡片类型：
    public static boolean isEcard(String workno){
        return "ecard".equals(parseProductType(workno));
    }
    //是否电子卡片网站类型：
    public static boolean isEcardWebsite(String workno){
        return "ecardwebsite".equals(parseProductType(workno));
    }
    public static boolean isMvAlbum(String workno){
        return "mvalbum".equals(parseProductType(workno));
    }
    //参数为产品类别：音乐/MV/文字/声音相册
    public static boolean isNamecardType(String workno){
        // Unlike its neighbours, this one does not parse a prefix: it hands the argument straight
        // to FeatureConfig's checks.
        return FeatureConfig.isMusicAlbum(workno)||FeatureConfig.isMvAlbum(workno)||FeatureConfig.isTextAlbum(workno)||FeatureConfig.isQwVideo(workno);
    }

    //是否是拼贴类型：拼贴
    public static boolean isQwCollage(String workno){
        return "qwcollage".equals(parseProductType(workno));
    }

    //是否是声音类型：声音相册
    public static boolean isQwVideo(String workno){
        return "qwvideo".equals(parseProductType(workno));
    }

    //参数为产品类别：图文/音乐/文字/MV/声音相册
    public static boolean isSocialType(String workno){
        // Empty or null input is false before any FeatureConfig call. Otherwise the result is true
        // for tuwen, music, text, MV or qwvideo as FeatureConfig judges them.
        if(TextUtils.isEmpty(workno))return false;
        return FeatureConfig.isTuwen(workno)||FeatureConfig.isMusicAlbum(workno)||FeatureConfig.isTextAlbum(workno)||
                FeatureConfig.isMvAlbum(workno)||FeatureConfig.isQwVideo(workno);
    }

    /**
     * Static, needing no item; getPermissionText applies it to this item's permission.
     */
    public static String getPermissionName(int permission){
        String title;
        switch (permission) {
            case 1: title = "加密"; break;
            case 2: title = "验证"; break;
            case 3: title = "仅自己可见"; break;
            case 4: title = "公开"; break;
            default: title = "分享可见"; break;
        }
        return title;
    }

    /**
     * Example: work number "PB1" gives "photobook" whatever productType holds. "XY1" or an empty
     * number falls back to productType, which defaults to "musicalbum".
     */
    public String resolveProductType() {
        final String workno = getWorkNo();
        if (!TextUtils.isEmpty(workno)) {
            String resolved = parseProductType(workno);
            if (!TextUtils.isEmpty(resolved)) {
                return resolved;
            }
        }
        return getProductType();
    }

    /**
     * 根据作品编号更新产品类别
     */
    public void updateProductTypeFromWorkNo() {
        // Unlike resolveProductType, this stores the parsed type in productType. An unknown or
        // too-short number leaves the field unchanged.
        String productType0 = parseProductType(getWorkNo());
        if(productType0==null){
            return;
        }
        productType = productType0;
    }

    /**
     * Returns the raw number; resolveProductType and updateProductTypeFromWorkNo parse its first
     * two characters.
     */
    public String getWorkNo() {
        return workno;
    }

    public void setWorkNo(String workno) {
        this.workno = workno;
    }

    public void setSortKey(long sortkey) {
        this.sortkey = sortkey;
    }

    public long getSortKey() {
        return sortkey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getPermission() {
        return permission;
    }

    public String getPermissionText(){
        return WorksItem.getPermissionName(permission);
    }

    public int getPhotoCount() {
        return photocount;
    }

    public void setPhotoCount(int photocount) {
        this.photocount = photocount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShareTitle() {
        return sharetitle;
    }

    public void setShareTitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public String getShareContent() {
        return sharecontent;
    }

    public void setShareContent(String sharecontent) {
        this.sharecontent = sharecontent;
    }

    public String getCoverPic() {
        return coverpic;
    }

    public void setCoverPic(String coverpic) {
        this.coverpic = coverpic;
    }

    public String getCoverOssKey() {
        return coverOssKey;
    }

    public void setCoverOssKey(String coverOssKey) {
        this.coverOssKey = coverOssKey;
    }

    public String getCoverOriginPic() {
        return coverOriginPic;
    }

    public void setCoverOriginPic(String coverOriginPic) {
        this.coverOriginPic = coverOriginPic;
    }

    public String getCoverOrigOssKey() {
        return coverOrigOssKey;
    }

    public void setCoverOrigOssKey(String coverOrigOssKey) {
        this.coverOrigOssKey = coverOrigOssKey;
    }

    public String getWorkUrl() {
        return workurl;
    }

    public void setWorkUrl(String workurl) {
        this.workurl = workurl;
    }

    public String getSharePic() {
        return sharepic;
    }

    public String getSharePicMini() {
        return sharePicMini;
    }

    public void setSharePic(String sharepic) {
        this.sharepic = sharepic;
    }

    public void setSharePicMini(String sharePicMini) {
        this.sharePicMini = sharePicMini;
    }

    public String getCreateTime() {
        return createtime;
    }

    public void setCreateTime(String createtime) {
        this.createtime = createtime;
    }

    public int getViewCount() {
        return viewcount;
    }

    public void setViewCount(int viewcount) {
        this.viewcount = viewcount;
    }

    public void setDeleted(int isdel) {
        this.isDelete = isdel;
    }

    public boolean isDeleted() {
        // Any positive isdel value counts as deleted; 0 and negatives do not.
        return isDelete > 0;
    }

    public void setShareUrl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getShareUrl() {
        return shareurl;
    }

    public String getShareUrlMini() {
        return shareUrlMini;
    }

    public void setShareUrlMini(String shareUrlMini) {
        this.shareUrlMini = shareUrlMini;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        // Setting productType has no effect on resolveProductType while the work number carries a
        // known prefix, since the prefix wins.
        this.productType = productType;
    }

    public long getProductId() {
        return productid;
    }

    public void setProductId(long productid) {
        this.productid = productid;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getLocalCover() {
        return localCover;
    }

    public void setLocalCover(String localCover) {
        this.localCover = localCover;
    }

    public Long getLocalDbKey() {
        return localDbKey;
    }

    public String getLocalOriginCover() {
        return localOriginCover;
    }

    public void setLocalOriginCover(String localOriginCover) {
        this.localOriginCover = localOriginCover;
    }

    public void setLocalDbKey(Long localDbKey) {
        this.localDbKey = localDbKey;
    }

    public boolean hasCommand(){
        // True only when cmd is set and its command text is non-empty.
        return getCmd()!=null && !TextUtils.isEmpty(getCmd().command);
    }

    public boolean isCommentEnabled() {
        // The allow flags and likeState treat any value above 0 as on, so 1 means allowed and 0
        // does not.
        return commentFlag > 0;
    }

    public int getCommentFlag() {
        return commentFlag;
    }

    public void setCommentFlag(int commentFlag) {
        this.commentFlag = commentFlag;
    }

    public boolean isDonateEnabled() {
        return donateFlag > 0;
    }

    public int getDonateFlag() {
        return donateFlag;
    }

    public void setDonateFlag(int donateFlag) {
        this.donateFlag = donateFlag;
    }

    public boolean isImagePreviewEnabled() {
        return imagePreviewFlag > 0;
    }

    public void setImagePreviewFlag(int imagePreviewFlag) {
        this.imagePreviewFlag = imagePreviewFlag;
    }

    public int getImagePreviewFlag() {
        return imagePreviewFlag;
    }

    public boolean isEditable() {
        // Reads the can_edit flag; any value above 0 means the work can be edited.
        return editState > 0;
    }

    public String getSocialUrl() {
        return socialUrl;
    }

    public void setSocialUrl(String socialUrl) {
        this.socialUrl = socialUrl;
    }

    public boolean isLiked() {
        return likeState > 0;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public long getShareCount() {
        return shareCount;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public String getAuthorName() {
        // The author helpers return an empty string rather than null when no author is set.
        return author == null ? "" : author.getNickName();
    }

    public String getAuthorAvatar() {
        return author == null ? "" : author.getFacePic();
    }
    public String getAuthorId() {
        return author == null ? "" : author.getOpenUid();
    }
    public String getAuthorTitle() {
        return author == null ? "" : author.getUserSign();
    }

    public GroupBean getGroup() {
        return group;
    }

    public long getGroupId() {
        // Returns 0 when group is null.
        return group == null ? 0 : group.getGroupId();
    }

    public WorksItem copy() {
        // Copies through a JSON round trip, so the nested author, group and cmd objects are new
        // instances too. It costs a full serialize and parse on each call.
        return new Gson().fromJson(new Gson().toJson(this), WorksItem.class);
    }

    /**
     * 0 means the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly, since values are read back by
     * position. coverOssKey, coverOrigOssKey and skuStr are not written, so a parceled copy has
     * them null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.workno);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.sharetitle);
        dest.writeString(this.sharecontent);
        dest.writeString(this.coverpic);
        dest.writeString(this.workurl);
        dest.writeString(this.sharepic);
        dest.writeInt(this.photocount);
        dest.writeString(this.createtime);
        dest.writeInt(this.viewcount);
        dest.writeString(this.shareurl);
        dest.writeString(this.shareUrlMini);
        dest.writeInt(this.status);
        dest.writeInt(this.permission);
        dest.writeString(this.productType);
        dest.writeLong(this.productid);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // A null cmd, author or group is written as null and read back as null by readParcelable.
        dest.writeParcelable(this.cmd, flags);
        dest.writeValue(this.localDbKey);
        dest.writeString(this.localCover);
        dest.writeLong(this.sortkey);
        dest.writeString(this.question);
        dest.writeString(this.answer);
        dest.writeInt(this.commentsCount);
        dest.writeInt(this.likesCount);
        dest.writeInt(this.likeState);
        dest.writeInt(this.isDelete);
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.commentFlag);
        dest.writeInt(this.donateFlag);
        dest.writeString(this.coverOriginPic);
        dest.writeString(this.localOriginCover);
        dest.writeString(this.socialUrl);
        // socialState travels as an int, so -1 (unset) survives the Parcel unchanged.
        dest.writeInt(this.socialState);
        dest.writeParcelable(this.group, flags);
        dest.writeString(this.parentWorksNo);
        dest.writeString(this.sharePicMini);
        dest.writeString(this.templateNo);
        dest.writeInt(this.editState);
        dest.writeLong(this.skuId);
        dest.writeLong(this.shareCount);
        dest.writeInt(this.imagePreviewFlag);
    }

    /**
     * Gson and plain callers use this constructor. Fields keep their initializers, so strings like
     * title start empty and productType starts as "musicalbum".
     */
    public WorksItem() {
    }

    public WorksItem(String workno) {
        // A new item's title starts out equal to its work number.
        this.workno = workno;
        this.title = workno;
    }

    protected WorksItem(Parcel in) {
        // Field initializers such as productType = "musicalbum" run first, but are overwritten
        // here by whatever was written, including null.
        this.workno = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.sharetitle = in.readString();
        this.sharecontent = in.readString();
        this.coverpic = in.readString();
        this.workurl = in.readString();
        this.sharepic = in.readString();
        this.photocount = in.readInt();
        this.createtime = in.readString();
        this.viewcount = in.readInt();
        this.shareurl = in.readString();
        this.shareUrlMini = in.readString();
        this.status = in.readInt();
        this.permission = in.readInt();
        this.productType = in.readString();
        this.productid = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        // Nested objects are read with their own class's loader so that their CREATORs can be
        // found.
        this.cmd = in.readParcelable(CmdHelper.CmdDetail.class.getClassLoader());
        this.localDbKey = (Long) in.readValue(Long.class.getClassLoader());
        this.localCover = in.readString();
        this.sortkey = in.readLong();
        this.question = in.readString();
        this.answer = in.readString();
        this.commentsCount = in.readInt();
        this.likesCount = in.readInt();
        this.likeState = in.readInt();
        this.isDelete = in.readInt();
        this.author = in.readParcelable(AuthorBean.class.getClassLoader());
        this.commentFlag = in.readInt();
        this.donateFlag = in.readInt();
        this.coverOriginPic = in.readString();
        this.localOriginCover = in.readString();
        this.socialUrl = in.readString();
        this.socialState = in.readInt();
        this.group = in.readParcelable(GroupBean.class.getClassLoader());
        this.parentWorksNo = in.readString();
        this.sharePicMini = in.readString();
        this.templateNo = in.readString();
        this.editState = in.readInt();
        this.skuId = in.readLong();
        this.shareCount = in.readLong();
        this.imagePreviewFlag = in.readInt();
    }

    /**
     * Android rebuilds items from a Parcel through this static CREATOR field; newArray only
     * allocates an empty array.
     */
    public static final Creator<WorksItem> CREATOR = new Creator<WorksItem>() {
        @Override
        public WorksItem createFromParcel(Parcel source) {
            return new WorksItem(source);
        }

        @Override
        public WorksItem[] newArray(int size) {
            return new WorksItem[size];
        }
    };
}
