/*
 * Loads the bundled address asset once and parses it with Gson into a list of provinces, where
 * each province holds cities and each city holds areas, all with a code and a name. getInstance is
 * synchronized and builds the single instance from the asset text on its first call. When the
 * asset can't be read, the text is empty and getProvinces returns null. A parse error thrown by
 * Gson leaves instance unset, so the next call tries again.
 */
package com.pririto.custom.address;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.util.MoneyFormatter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址数据管理类，负责从assets加载和解析地址数据
 */
public class AddressDataManager {
    private static AddressDataManager instance;
    private final List<Province> provinces;

    /**
     * Empty text leaves provinces null rather than an empty list, so callers must check for null.
     */
    private AddressDataManager(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            provinces = null;
            return;
        }

        // 定义List<Province>的Type类型
        Type listType = new TypeToken<ArrayList<Province>>() {}.getType();
        provinces = new Gson().fromJson(jsonData, listType);
    }

    public static synchronized AddressDataManager getInstance(Context context) {
        if (instance == null) {
            String jsonData = readAsset(context, "address", "UTF-8");
            instance = new AddressDataManager(jsonData);
        }
        return instance;
    }

    /**
     * 从assets目录读取资源文件
     */
    private static String readAsset(Context context, String fileName, String charset) {
        // Returns the whole asset as text, or an empty string when opening or reading fails; the
        // stream is closed in every case.
        InputStream is = null;
        try {
            is = new BufferedInputStream(context.getAssets().open(fileName));
            return MoneyFormatter.readStreamAsString(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Returns the parsed list itself, which all callers share.
     */
    public List<Province> getProvinces() {
        return provinces;
    }

    /**
     * Gson fills code and name by field name; each parse method builds one object from JSON text.
     */
    public static class Town implements ApiBean {
        private int code;
        private String name;

        public static Town parseRegion(String json) {
            return new Gson().fromJson(json, Town.class);
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Adds no fields; it only gives areas their own type and parser.
     */
    public static class Area extends Town {
        public static Area parseArea(String json) {
            return new Gson().fromJson(json, Area.class);
        }
    }

    public static class City extends Town {
        private List<Area> areas;

        public static City parseCity(String json) {
            return new Gson().fromJson(json, City.class);
        }

        public List<Area> getAreas() {
            return areas;
        }

        public void setAreas(List<Area> areas) {
            this.areas = areas;
        }
    }

    public static class Province extends Town {
        private List<City> cities;

        public static Province parseProvince(String json) {
            return new Gson().fromJson(json, Province.class);
        }

        public List<City> getCities() {
            return cities;
        }

        public void setCities(List<City> cities) {
            this.cities = cities;
        }
    }
}
