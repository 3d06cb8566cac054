/*
 * Gson request body for replacing photobook pages: the work's number and one entry per replaced
 * page, serialised under the workno and photolist keys.
 */
package com.pririto.custom.book;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 照片书换图请求：作品编号和按页替换的照片(ReplacePbPhoto 的请求体)
 */
public class PhotoBook {
    @SerializedName("workno")
    public String workNo;

    @SerializedName("photolist")
    public List<PhotoItem> photoList;

    /**
     * One replaced page: its page index (1 is the cover) and the uploaded photo's key.
     */
    public static class PhotoItem {
        @SerializedName("pageindex")
        public int pageIndex;

        @SerializedName("photo")
        public String photo;

        public PhotoItem(int pageIndex, String photo) {
            this.pageIndex = pageIndex;
            this.photo = photo;
        }
    }
}
