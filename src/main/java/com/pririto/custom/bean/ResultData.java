/*
 * Response envelope that adds one payload of type T, read by Gson from either the "data" or the
 * "msg" key.
 */
package com.pririto.custom.bean;

import com.google.gson.annotations.SerializedName;

public class ResultData<T> extends BaseResult implements ApiBean{
    @SerializedName(value = "data",alternate = "msg")
    public T data;

    public ResultData(int result, String resultdesc) {
        super(result, resultdesc);
    }

    public ResultData() {
    }
}
