package com.pririto.custom.recyclebin;

import com.google.gson.annotations.SerializedName;

/**
 * One work in the recycle bin (api/service/recyclebin): restorable until restoreDeadline, deleted
 * for good on deleteDate (both "yyyy-MM-dd HH:mm:ss").
 */
public class RecycleBinWork {
    @SerializedName("workno")
    private String workNo;
    @SerializedName("title")
    private String title;
    @SerializedName("coverpic")
    private String coverUrl;
    @SerializedName("workurl")
    private String workUrl;
    @SerializedName("restoretime")
    private String restoreDeadline;
    @SerializedName("deletetime")
    private String deleteDate;

    public String getWorkNo() {
        return workNo;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getWorkUrl() {
        return workUrl;
    }

    public String getRestoreDeadline() {
        return restoreDeadline;
    }

    public String getDeleteDate() {
        return deleteDate;
    }
}
