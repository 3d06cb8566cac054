/*
 * Gson model of a template list reply. The "tpl_list" array maps to the templates and "categories"
 * maps to the category list, each with a plain getter and setter. Both fields stay null when their
 * key is absent from the reply.
 */
package com.pririto.custom.album;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.model.TemplateNetModel;

import java.util.List;

public class TemplateListResponse {

    @SerializedName("tpl_list")
    private List<TemplateNetModel> templateList;

    @SerializedName("categories")
    private List<MouldList.MouldCategory> categoryList;

    public List<MouldList.MouldCategory> getCategories() {
        return categoryList;
    }

    public List<TemplateNetModel> getTemplates() {
        return templateList;
    }

    public void setCategories(List<MouldList.MouldCategory> list) {
        categoryList = list;
    }

    public void setTemplates(List<TemplateNetModel> list) {
        templateList = list;
    }
}
