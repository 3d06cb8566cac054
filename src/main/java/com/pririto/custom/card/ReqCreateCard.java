/*
 * Carries the body of a create-card request, which Gson writes under the keys named in each
 * @SerializedName. The token is handed to RequestBase, and the contents are VCardBean flag/value
 * pairs.
 */
package com.pririto.custom.card;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.model.RequestBase;

import java.util.ArrayList;

public class ReqCreateCard extends RequestBase {
    // 产品类型
    @SerializedName("prodtype")
    public String productType;
    // 产品ID
    @SerializedName("productid")
    public long productId;
    // 模板号
    @SerializedName("templateno")
    public String templateId;
    // 是否随机更换内容
    @SerializedName("random")
    public String random;
    // 内容列表
    @SerializedName("contentlist")
    public ArrayList<VCard.VCardBean> contents;

    /**
     * Stores each argument as given, with no checks or copies; contents keeps the caller's list
     * reference.
     */
    public ReqCreateCard(final String token, String productType, long productId, String templateId,
                         String random, ArrayList<VCard.VCardBean> contents) {
        super(token);
        this.productType = productType;
        this.productId = productId;
        this.templateId = templateId;
        this.random = random;
        this.contents = contents;
    }
}
