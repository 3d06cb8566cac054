/*
 * Holds one collage template category: its id, catno, title and list of TemplateNetModel entries.
 * Gson fills it from JSON with the keys id, catno, title and tpl_list, and CollageTemplateCache
 * fills it through the setters when regrouping cached records.
 */
package com.pririto.custom.collage;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.model.TemplateNetModel;

import java.util.List;

public class CollageTemplateGroup {
    @SerializedName("id")
    private long id;
    @SerializedName("catno")
    private String catno;
    @SerializedName("title")
    private String title;
    @SerializedName("tpl_list")
    private List<TemplateNetModel> templates;

    public static CollageTemplateGroup fromJson(String json) {
        Gson gson = new Gson();

        // A key missing from the JSON leaves its field at the Java default, so getTemplates can
        // return null.
        CollageTemplateGroup group = gson.fromJson(json, CollageTemplateGroup.class);
        return group;
    }

    public long getId() {
        return id;
    }

    public List<TemplateNetModel> getTemplates() {
        return templates;
    }

    public String getTitle() {
        return title;
    }

    public String getCatno() {
        return catno;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTemplates(List<TemplateNetModel> templates) {
        this.templates = templates;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCatno(String catno) {
        this.catno = catno;
    }
}
