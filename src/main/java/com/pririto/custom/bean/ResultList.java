/*
 * Response envelope that adds a count and a list of T, the list read from "list" or "msg".
 */
package com.pririto.custom.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultList<T> extends BaseResult implements ApiBean{
    @SerializedName("count")
    public long count;
    @SerializedName(value = "list",alternate = "msg")
    public List<T> list;
}
