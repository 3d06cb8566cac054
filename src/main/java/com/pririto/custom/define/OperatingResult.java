/*
 * Turns a JSON response string into a Serializable result object. It keeps string fields for the
 * outcome, description, prices and status, and int counters. The static parse reads JSON keys into
 * the fields; set copies every field from another instance. The appid, nickName and userid fields
 * are filled only through their setters or set, never by parse.
 */
package com.pririto.custom.define;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatingResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String result;

    private String totalprice;

    private String price;

    private String status;

    private String resultDesc;

    private int time;

    private int count;

    private int remaincount;
    
    private String appid,nickName,userid;

    /**
     * Returns null for a null or empty string, and throws JSONException if the text is not a JSON
     * object. Missing string keys become "" because optString defaults to the empty string.
     */
    public static OperatingResult parse(String jsonString) throws JSONException {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        OperatingResult result = new OperatingResult();
        JSONObject jsonObj = new JSONObject(jsonString);

        result.setResult(jsonObj.optString("result"));
        result.setResultDesc(jsonObj.optString("resultdesc"));
        result.setTotalprice(jsonObj.optString("totalprice"));
        result.setPrice(jsonObj.optString("price"));
        result.setStatus(jsonObj.optString("status"));

        // The three counters share one try, so a non-numeric value stops the rest. For example,
        // time "abc" throws there, and count and remaincount stay 0 even if they were valid. The
        // error is printed and the partly filled object is still returned.
        try {
            if (!TextUtils.isEmpty(jsonObj.optString("time"))) {
                result.time = Integer.parseInt(jsonObj.optString("time"));
            }

            // An absent key gives optString "", which is skipped, so the counter keeps its default
            // of 0.
            if (!TextUtils.isEmpty(jsonObj.optString("count"))) {
                result.count = Integer.parseInt(jsonObj.optString("count"));
            }

            if (!TextUtils.isEmpty(jsonObj.optString("remaincount"))) {
                result.remaincount = Integer.parseInt(jsonObj.optString("remaincount"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getAppid() {
        return appid;
    }

    public int getCount() {
        return count;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPrice() {
        return price;
    }

    public int getRemaincount() {
        return remaincount;
    }

    public String getResult() {
        return result;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    /**
     * Unlike the other getters, this one never returns null. An unset status reads as "", so
     * callers can compare it without a null check.
     */
    public String getStatus() {
        return status == null ? "" : status;
    }

    public int getTime() {
        return time;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Field-by-field copy of r into this instance, including fields parse never sets. Strings are
     * shared references, and a null r throws NullPointerException.
     */
    public void set(OperatingResult r) {
        appid = r.appid;
        count = r.count;
        nickName = r.nickName;
        price = r.price;
        remaincount = r.remaincount;
        result = r.result;
        resultDesc = r.resultDesc;
        status = r.status;
        time = r.time;
        userid = r.userid;
        totalprice = r.totalprice;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
