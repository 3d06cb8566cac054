/*
 * Holds one e-card's details as the server returns them. parse maps a JSON string onto the fields
 * through Gson and the @SerializedName keys, and the getters and setters read or overwrite single
 * fields with no checks. Contact data sits in contentList as VCard beans and is read by key
 * through getContactField. The photos and image links are what ECardUploader.SaveRequest.fillFrom
 * copies into an edit request. Two accessors derive their result instead of returning the field as
 * is: isHidePhone turns the flag into a boolean, and getPubStateWarning never returns null.
 */
package com.pririto.custom.ecard;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.card.VCard;
import com.pririto.custom.social.AuthorBean;

import java.util.List;

public class ECardDetail {
    /**
     * Mapped from the JSON key "id" and separate from workNo. fillFrom in ECardUploader takes the
     * card id it submits from workNo, not from this field.
     */
    @SerializedName("id")
    private int cardId;

    @SerializedName("workno")
    private String workNo;

    /**
     * Publishing state code, paired with pubStateWarning. No range is enforced, so any int in the
     * JSON is kept as is.
     */
    @SerializedName("pub_state")
    private int pubState;
    @SerializedName("pub_state_warning")
    private String pubStateWarning;

    @SerializedName("ecard_page")
    private String ecardPage;

    @SerializedName("website_page")
    private String websitePage;
    @SerializedName("website_workno")
    private String websiteWorkNo;

    @SerializedName("hidephone")
    private int hidePhone; // 是否隐藏手机号，1为隐藏，0为显示

    @SerializedName("unreadmsgcount")
    private int unreadMsgCount; // 未读消息数

    @SerializedName("title")
    private String title;

    @SerializedName("status")
    private int status;

    @SerializedName("content_privacy")
    private String contentPrivacy;

    @SerializedName("createtime")
    private String createTime;

    @SerializedName("viewcount")
    private int viewCount; // 浏览数

    @SerializedName("coverpic")
    private String coverPic;

    @SerializedName("wxqrcode")
    private String wxQrCode;

    @SerializedName("user_wxpic")
    private String userWxPic;

    @SerializedName("sharepic")
    private String sharePic; // 分享图片

    @SerializedName("sharepic_mini")
    private String sharePicMini; // 分享图片

    @SerializedName("workurl")
    private String workUrl;

    @SerializedName("shareurl")
    private String shareUrl;

    @SerializedName("previewurl")
    private String previewUrl;

    @SerializedName("sharetitle")
    private String shareTitle; // 分享标题

    @SerializedName("sharecontent")
    private String shareContent; // 分享内容

    @SerializedName("likecount")
    private int likeCount;
    @SerializedName("likestatus")
    private int likeStatus;

    @SerializedName("stowcount")
    private int stowCount; // 收藏数
    @SerializedName("stowstatus")
    private int stowStatus;

    @SerializedName("isdel")
    private int isDel;

    @SerializedName("chaturl")
    private String chatUrl;

    /**
     * Stays null when the JSON has no author object, so callers of getAuthor must handle null.
     */
    @SerializedName("author")
    private AuthorBean author;

    /**
     * Contact entries keyed by a field name such as "name" or "phone". getContactField searches
     * this list, and fillFrom copies contact values only when it is non-null.
     */
    @SerializedName("contentlist")
    private List<VCard.VCardBean> contentList;

    /**
     * Uploaded photos. fillFrom wraps each one in an UploadHelper.ImageBean for the edit request.
     */
    @SerializedName("photolist")
    private List<ResUploadImage> photoList;

    /**
     * Gson fills only the fields whose keys appear in the JSON and leaves the rest at 0 or null. A
     * null or empty string gives back null instead of an object, and malformed JSON makes Gson
     * throw JsonSyntaxException, which is not caught here.
     */
    public static ECardDetail parse(String strJson) {
        return new Gson().fromJson(strJson, ECardDetail.class);
    }

    public String getTitle() {
        return title;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getWebsitePage() {
        return websitePage;
    }

    public String getWebsiteWorkNo() {
        return websiteWorkNo;
    }

    public String getUserWxPic() {
        return userWxPic;
    }

    public String getWorkUrl() {
        return workUrl;
    }

    /**
     * SaveRequest.fillFrom uses this value as the card id sent back when the card is saved.
     */
    public String getWorkNo() {
        return workNo;
    }

    /**
     * Any positive flag counts as hidden, so 1 gives true while 0 or a negative value gives false.
     * getHidePhone returns the raw number.
     */
    public boolean isHidePhone() {
        return hidePhone > 0;
    }
    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public void setChatUrl(String chatUrl) {
        this.chatUrl = chatUrl;
    }

    public void setContentList(List<VCard.VCardBean> contentList) {
        this.contentList = contentList;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEcardPage(String ecardPage) {
        this.ecardPage = ecardPage;
    }

    public void setHidePhone(int hidePhone) {
        this.hidePhone = hidePhone;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public void setPhotoList(List<ResUploadImage> photoList) {
        this.photoList = photoList;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setPubState(int pubState) {
        this.pubState = pubState;
    }

    public void setWxQrCode(String wxQrCode) {
        this.wxQrCode = wxQrCode;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    public void setSharePicMini(String sharePicMini) {
        this.sharePicMini = sharePicMini;
    }

    public List<VCard.VCardBean> getContentList() {
        return contentList;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getContentPrivacy() {
        return contentPrivacy;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setStowCount(int stowCount) {
        this.stowCount = stowCount;
    }

    /**
     * Hands contentList and the key to VCard.findValue, so the lookup rule and the result for a
     * missing key or a null list are those of that helper. ECardUploader calls it with keys such
     * as "jobtitle" and "personalintro".
     */
    public String getContactField(String key) {
        return VCard.findValue(contentList, key);
    }

    public void setStowStatus(int stowStatus) {
        this.stowStatus = stowStatus;
    }

    public String getEcardPage() {
        return ecardPage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getHidePhone() {
        return hidePhone;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public int getCardId() {
        return cardId;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setWebsitePage(String websitePage) {
        this.websitePage = websitePage;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setWebsiteWorkNo(String websiteWorkNo) {
        this.websiteWorkNo = websiteWorkNo;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setUserWxPic(String userWxPic) {
        this.userWxPic = userWxPic;
    }

    public List<ResUploadImage> getPhotoList() {
        return photoList;
    }

    public void setWorkUrl(String workUrl) {
        this.workUrl = workUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setWorkNo(String workNo) {
        this.workNo = workNo;
    }

    public int getPubState() {
        return pubState;
    }

    /**
     * Returns the empty string instead of null, so a card whose JSON has no pub_state_warning key
     * can be shown or concatenated without a null check.
     */
    public String getPubStateWarning() {
        return pubStateWarning==null ? "": pubStateWarning;
    }

    public String getWxQrCode() {
        return wxQrCode;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getSharePic() {
        return sharePic;
    }

    public String getSharePicMini() {
        return sharePicMini;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getStowCount() {
        return stowCount;
    }

    public int getStowStatus() {
        return stowStatus;
    }
}
