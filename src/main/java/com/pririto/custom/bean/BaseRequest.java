/*
 * Converts between Gson JSON and the URL-safe, unpadded Base64 strings carried in the data field
 * of requests and responses. encode and encodeWithAction build outgoing BaseRequest objects; the
 * decode methods reverse the Base64 step and parse into a class, a typed list, or fixed Addr and
 * OrderDetail lists, logging the decoded JSON at debug level. Every Base64 call uses the same
 * URL_SAFE, NO_WRAP and NO_PADDING flags, so both directions match.
 */
package com.pririto.custom.bean;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pririto.custom.define.Addr;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.order.OrderDetail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseRequest implements ApiBean{
    @SerializedName("action")
    public String action;
    @SerializedName("data")
    public String data;

    /**
     * action is left null. Dropping padding shortens output: a 7-byte JSON such as {"a":1} becomes
     * 10 characters instead of 12 ending in two '='.
     */
    public static <T> BaseRequest encode(T object){
        BaseRequest request = new BaseRequest();

        Gson gson=new Gson();
        String origin=gson.toJson(object);

        String decode = Base64.encodeToString(origin.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE |
                Base64.NO_WRAP | Base64.NO_PADDING);
        request.setData(decode);
        return request;
    }

    /**
     * Same encoding as encode, but the action is set and the payload comes from a map.
     */
    public static  BaseRequest encodeWithAction(String action,Map<String,Object> map){
        BaseRequest request = new BaseRequest();
        request.setAction(action);
        Gson gson=new Gson();
        String origin=gson.toJson(map);

        String decode = Base64.encodeToString(origin.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE |
                Base64.NO_WRAP | Base64.NO_PADDING);
        request.setData(decode);
        return request;
    }

    /**
     * Returns null for null or empty input; malformed Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static <T> T decodeData(String base,Class<T> cls){
        if (base==null ||base.isEmpty()){
            return null;
        }
        byte[] data = Base64.decode(base, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String s = new String(data, StandardCharsets.UTF_8);
        AppLog.debug("BaseRequest","BaseRequest data="+s);
        Gson gson=new Gson();
        return gson.fromJson(s,cls);
    }

    /**
     * Unlike the other decoders it returns its input for null or empty, so null stays null and an
     * empty string stays empty.
     */
    public static String decodeBase64(String base){
        if (base==null ||base.isEmpty()){
           return base;
        }
        byte[] data = Base64.decode(base, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String s = new String(data, StandardCharsets.UTF_8);
        AppLog.debug("BaseRequest","BaseRequest decode data="+s);
        return s;

    }

    /**
     * Returns null for null or empty input; otherwise each element is parsed as cls.
     */
    public static <T> List<T> decodeList(String base,Class<T> cls){
        if (base==null ||base.isEmpty()){
            return null;
        }
        byte[] data = Base64.decode(base, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String s = new String(data, StandardCharsets.UTF_8);
        AppLog.debug("BaseRequest","BaseRequest data="+s);
        // 按元素类型解析，避免泛型擦除后得到Map列表
        return new Gson().fromJson(s, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    /**
     * Parses plain JSON, with no Base64 step and no empty-input check.
     */
    public static <T> ArrayList<T> parseList(String s,Class<T> cls) {
        Gson gson=new Gson();
        return  gson.fromJson(s,TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    /**
     * The anonymous TypeToken keeps the Addr element type at runtime; null or empty input gives
     * null.
     */
    public static ArrayList<Addr> decodeAddressList(String base){
        if (base==null ||base.isEmpty()){
            return null;
        }
        byte[] data = Base64.decode(base, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String s = new String(data, StandardCharsets.UTF_8);
        AppLog.debug("BaseRequest","BaseRequest data="+s);
        Gson gson=new Gson();
        return gson.fromJson(s,new TypeToken<ArrayList<Addr>>(){}.getType());

    }

    /**
     * Same steps as decodeAddressList, with OrderDetail elements.
     */
    public static ArrayList<OrderDetail> decodeOrderDetailList(String base){
        if (base==null ||base.isEmpty()){
            return null;
        }
        byte[] data = Base64.decode(base, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String s = new String(data, StandardCharsets.UTF_8);
        AppLog.debug("BaseRequest","BaseRequest data="+s);
        Gson gson=new Gson();
        return gson.fromJson(s,new TypeToken<ArrayList<OrderDetail>>(){}.getType());

    }
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
