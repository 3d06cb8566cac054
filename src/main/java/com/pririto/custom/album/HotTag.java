/*
 * Gson-mapped API result holding two string lists, the default tags and the hot tags, read from
 * the "default_tags" and "hot_tags" keys.
 */
package com.pririto.custom.album;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;

import java.util.ArrayList;

public class HotTag implements ApiBean {

    @SerializedName("default_tags")
    public ArrayList<String> defaultTags;

    @SerializedName("hot_tags")
    public ArrayList<String> hotTags;
}
