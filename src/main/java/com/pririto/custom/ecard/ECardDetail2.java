/*
 * Holds a smaller set of e-card fields than ECardDetail, including a parent_workno link to another
 * work, and parse fills it from JSON through Gson. Its accessors return or overwrite fields with
 * no checks, and getContactField reads the contact entries in contentList by key.
 */
package com.pririto.custom.ecard;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.card.VCard;

import java.util.List;

public class ECardDetail2 {

    @SerializedName("workno")
    private String workNo;

    /**
     * Mapped from "parent_workno". Like the other object fields, it stays null when the JSON lacks
     * the key.
     */
    @SerializedName("parent_workno")
    private String parentWorkNo;

    @SerializedName("status")
    private int status;

    @SerializedName("createtime")
    private String createTime;
    @SerializedName("workurl")
    private String workUrl;
    @SerializedName("isdel")
    private int isDel;

    @SerializedName("contentlist")
    private List<VCard.VCardBean> contentList;

    @SerializedName("photolist")
    private List<ResUploadImage> photoList;

    /**
     * Missing keys keep their default of 0 or null, and a null or empty string yields null.
     * Malformed JSON throws out of this method.
     */
    public static ECardDetail2 parse(String strJson) {
        return new Gson().fromJson(strJson, ECardDetail2.class);
    }

    public List<VCard.VCardBean> getContentList() {
        return contentList;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Delegates to VCard.findValue over contentList, the same lookup ECardDetail uses.
     */
    public String getContactField(String key) {
        return VCard.findValue(contentList, key);
    }

    public String getParentWorkNo() {
        return parentWorkNo;
    }

    public List<ResUploadImage> getPhotoList() {
        return photoList;
    }

    public int getStatus() {
        return status;
    }

    public String getWorkUrl() {
        return workUrl;
    }

    public String getWorkNo() {
        return workNo;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setContentList(List<VCard.VCardBean> contentList) {
        this.contentList = contentList;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public void setParentWorkNo(String parentWorkNo) {
        this.parentWorkNo = parentWorkNo;
    }

    public void setPhotoList(List<ResUploadImage> photoList) {
        this.photoList = photoList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWorkUrl(String workUrl) {
        this.workUrl = workUrl;
    }

    public void setWorkNo(String workNo) {
        this.workNo = workNo;
    }
}
