/*
 * Common response envelope with a numeric result code, read from either the "result" or the "code"
 * JSON key, and a description. A code of 0 counts as success and any other value as failure.
 */
package com.pririto.custom.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class BaseResult implements ApiBean{
    /**
     * If neither key is present Gson leaves result at 0, which isSuccess reports as success.
     */
    @SerializedName(value = "result",alternate = "code")
    public int result;
    @SerializedName("resultdesc")
    public String resultdesc;

    public BaseResult(int result, String resultdesc) {
        this.result = result;
        this.resultdesc = resultdesc;
    }

    public BaseResult() {
    }

    public int getResult() {
        return result;
    }

    public String getResultdesc() {
        return resultdesc;
    }

    public boolean isSuccess(){
        return result==0;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setResultdesc(String resultdesc) {
        this.resultdesc = resultdesc;
    }

    @NonNull
    @Override
    public String toString() {
        return "BaseResult{" +
                "result=" + result +
                ", resultdesc='" + resultdesc + '\'' +
                '}';
    }
}
