/*
 * Notice text plus a show flag; isShown is true only when isshow is positive, so 0 or a missing
 * key hides it.
 */
package com.pririto.custom.order;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.BaseResult;

public class OrderNotice extends BaseResult {

    @SerializedName(value = "desc")
    String desc;

    @SerializedName(value = "isshow")
    int isShow;

    public boolean isShown() {
        return isShow > 0;
    }
}
