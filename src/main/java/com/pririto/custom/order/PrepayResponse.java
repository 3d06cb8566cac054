/*
 * Gson fills the two fields from the JSON keys paystr and prepayid; a key missing from the
 * response leaves its getter returning null.
 */
package com.pririto.custom.order;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;

/**
 * 预支付结果：支付宝订单串(paystr) 或 微信预支付单号(prepayid)
 */
public class PrepayResponse implements ApiBean {

    @SerializedName("paystr")
    String payStr;

    @SerializedName("prepayid")
    String prepayId;

    public String getPayStr() {
        return payStr;
    }

    public String getPrepayId() {
        return prepayId;
    }
}
