/*
 * Gson model for one collage work in the works list: its number, title and preview image, read
 * from the JSON keys workno, title and coverpic.
 */
package com.pririto.custom.qwcollage;

import com.google.gson.annotations.SerializedName;

/**
 * 拼图作品(getworks 的拼图类型作品)
 */
public class QwCollageWork {
    @SerializedName("workno")
    private String workNo;

    @SerializedName("title")
    private String title;

    /**
     * 作品预览图
     */
    @SerializedName("coverpic")
    private String imageUrl;

    public String getWorkNo() {
        return workNo;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
