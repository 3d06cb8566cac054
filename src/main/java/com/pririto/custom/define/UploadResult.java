/*
 * Parses upload responses from JSON into ResultData<Asset> through two static methods, one for
 * album uploads and one for cart uploads. Both read "result" and "resultdesc" first, return early
 * when the code is not a success, and otherwise copy pic, smallpic and photoid from the "data"
 * object into a new Asset. The instance fields with getters and setters form a separate
 * Serializable record that neither parser fills.
 */
package com.pririto.custom.define;

import android.text.TextUtils;

import com.pririto.custom.bean.ResultData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only field with a non-null default; every other String here starts as null.
     */
    private String url = "";

    private String result, resultDesc,appId,userId,photoid,smallurl,uuid,cartId,sourcePath;

    public String getAppId() {
        return appId;
    }

    public String getCartId() {
        return cartId;
    }

    /**
     * 上传图片解析返回的结果
     * 
     * @param jsonString
     * @return
     * @throws JSONException
     */
    public static ResultData<Asset> parseAlbumUpload(String jsonString) throws JSONException {
        // Returns null for null or empty input. A success code is decided by
        // FeatureConfig.isNoneType, not by a fixed value.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject jsonObj = new JSONObject(jsonString);
        ResultData<Asset> retValue = new ResultData<Asset>();
        // A missing "result" key gives "", and Integer.parseInt("") throws NumberFormatException,
        // an unchecked exception that the JSONException in the signature does not cover.
        retValue.result = Integer.parseInt(jsonObj.optString("result"));
        retValue.resultdesc = jsonObj.optString("resultdesc");

        if (!FeatureConfig.isNoneType(retValue.result)) {
            // On a rejected code the caller still gets the code and description, with data left
            // unset.
            return retValue;
        }
        // 此接口获取data信息
        JSONObject dataObj = jsonObj.optJSONObject("data");

        // When "data" is absent, data is not assigned and the returned object still carries the
        // success code.
        if (dataObj != null) {
            // Asset is built with placeholder arguments and then filled through setters; photoid
            // is passed as a String.
            retValue.data = new Asset(null, 0, 0);
            retValue.data.setPic(dataObj.optString("pic"));
            retValue.data.setSmallpic(dataObj.optString("smallpic"));
            retValue.data.setPhotoid(dataObj.optString("photoid"));
        }

        return retValue;
    }

    /**
     * 购物车商品上传结果
     * 
     * @param jsonString
     * @return
     * @throws JSONException
     */
    public static ResultData<Asset> parseCartUpload(String jsonString) throws JSONException {
        // Returns null for null or empty input; the rest of the parsing matches parseAlbumUpload.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        JSONObject jsonObj = new JSONObject(jsonString);
        ResultData<Asset> retValue = new ResultData<Asset>();
        retValue.result = Integer.parseInt(jsonObj.optString("result"));
        retValue.resultdesc = jsonObj.optString("resultdesc");

        // Unlike parseAlbumUpload, success here means exactly 0. For example, "result":"0"
        // continues to the data step, and any other number returns at once.
        if (retValue.result != 0) {
            return retValue;
        }
        // 此接口获取data信息
        JSONObject dataObj = jsonObj.optJSONObject("data");

        if (dataObj != null) {
            retValue.data = new Asset(null, 0, 0);
            retValue.data.setPic(dataObj.optString("pic"));
            retValue.data.setSmallpic(dataObj.optString("smallpic"));
            retValue.data.setPhotoid(dataObj.optString("photoid"));
        }

        return retValue;
    }

    public String getPhotoid() {
        return photoid;
    }

    public String getResult() {
        return result;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getSmallurl() {
        return smallurl;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setSmallurl(String smallurl) {
        this.smallurl = smallurl;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
