/*
 * Holds one product entry read by Gson, mapping the JSON keys prodtype, count, title, url and cmd
 * to fields.
 */
package com.pririto.custom.main;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.common.CmdHelper;

public class ProductItemBean {
    @SerializedName("prodtype")
    String prodType;
    @SerializedName("count")
    int count;
    @SerializedName("title")
    String title;
    @SerializedName("url")
    String url;
    @SerializedName("cmd")
    CmdHelper.CmdDetail cmd;
}
