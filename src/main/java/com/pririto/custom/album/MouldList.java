/*
 * Gson model for a template listing. It holds a list of categories, each with its catno, numeric
 * id, title and the template numbers from tplno_list, plus a flat list of MouldItem templates.
 * Fields missing from the JSON stay null, or 0 for the id, so callers should check getCategories,
 * getTemplates and getTplNoList for null.
 */
package com.pririto.custom.album;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MouldList {
    public static class MouldCategory {

        @SerializedName("catno")
        private String catNo;

        @SerializedName("id")
        private long categoryId;

        @SerializedName("title")
        private String title;

        @SerializedName("tplno_list")
        private List<String> tplNoList;

        public String getCatNo() {
            return catNo;
        }

        public long getCategoryId() {
            return categoryId;
        }

        public List<String> getTplNoList() {
            return tplNoList;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Keeps the passed list reference itself rather than a copy, so later changes to that list
         * show through getTplNoList.
         */
        public void setTplNoList(List<String> tplNoList) {
            this.tplNoList = tplNoList;
        }
    }

    @SerializedName("categories")
    private List<MouldCategory> categories;

    @SerializedName("tpl_list")
    private List<MouldItem> templates;

    public List<MouldCategory> getCategories() {
        return categories;
    }

    public List<MouldItem> getTemplates() {
        return templates;
    }

    public void setCategories(List<MouldCategory> categories) {
        this.categories = categories;
    }

    public void setTemplates(List<MouldItem> templates) {
        this.templates = templates;
    }
}
