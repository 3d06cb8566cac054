/*
 * Maps a JSON search reply onto one bean through Gson: status, message, a count, and a data list
 * of MapAddress.PoisBean points. It uses the same four static parsers as MapAddress, each creating
 * a fresh Gson per call.
 */
package com.pririto.custom.article;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pririto.custom.bean.ApiBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 关键字搜索的结构
 *
 */
public class MapSearch implements ApiBean {


    private int status;
    private String message;
    /**
     * Read from the count key as sent. Nothing here derives it from the size of data.
     */
    private int count;
    /**
     * Reuses the point bean from MapAddress, so its field names and its _distance key apply here
     * too. A missing data key leaves null.
     */
    private List<MapAddress.PoisBean> data;

    public static List<MapSearch> parseList(String str) {
        Type listType = new TypeToken<ArrayList<MapSearch>>(){}.getType();
        List<MapSearch> list = new Gson().fromJson(str, listType);
        return list;
    }

    public static List<MapSearch> parseListByKey(String str,String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<MapSearch>>(){}.getType();
            List<MapSearch> list = new Gson().fromJson(jsonObject.getString(key), listType);
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A bad outer text or a missing key ends here with an empty list, while parseByKey below
        // returns null in the same cases.
        return new ArrayList<>();
    }

    public static MapSearch parse(String str) {
        return new Gson().fromJson(str, MapSearch.class);
    }

    public static MapSearch parseByKey(String str,String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), MapSearch.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public int getCount() {
        return count;
    }

    public List<MapAddress.PoisBean> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<MapAddress.PoisBean> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
