/*
 * Holds one promotion's name, url, id, description, image, share image and a list of Active
 * entries, with a plain getter and setter for each field.
 */
package com.pririto.custom.main;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.define.Active;

import java.util.List;

public class Promotion implements ApiBean {
    private String name;
    private String url;
    private long id;
    private String desc;

    /**
     * Gson fills this from the JSON key list. It has no initializer, so a missing key leaves it
     * null, and setActives stores the given list itself rather than a copy.
     */
    @SerializedName("list")
    private List<Active> actives;

    private String image;
    /**
     * The getter and setter use the name ShareImage for this field.
     */
    private String shareimage;

    public List<Active> getActives() {
        return actives;
    }

    public String getDesc() {
        return desc;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getShareImage() {
        return shareimage;
    }

    public String getUrl() {
        return url;
    }

    public void setActives(List<Active> actives) {
        this.actives = actives;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShareImage(String image) {
        this.shareimage = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
