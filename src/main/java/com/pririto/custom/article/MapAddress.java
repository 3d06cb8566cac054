/*
 * Maps the JSON text of a location reply onto plain beans through Gson, which fills each private
 * field whose name equals a JSON key, so fields such as request_id, ad_info or _distance must keep
 * their exact spelling. The top level carries status, message, request_id and one result. The
 * result nests an address, an ad_info block, a location and a list of points, and these reuse
 * LocationBean for coordinates. Every class repeats four static parsers that build a fresh Gson
 * per call and share no state, and LocationBean can also hand a coordinate to a map app through a
 * view intent.
 */
package com.pririto.custom.article;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.ApiBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 地理位置反推的结构
 *
 */
public class MapAddress implements ApiBean {


    /**
     * Filled from the keys status, message, request_id and result. A key missing from the JSON
     * leaves its field at the Java default instead of failing, so status reads 0 and the other
     * three read null.
     */
    private int status;
    private String message;
    private String request_id;
    private ResultBean result;

    /**
     * Parses text that is itself a JSON array of these objects. The anonymous TypeToken subclass
     * keeps the generic ArrayList<MapAddress> type, which MapAddress.class alone could not
     * express, so the elements become MapAddress objects and not untyped maps. Null or empty text
     * gives null, and text that is not an array makes Gson throw an unchecked JsonSyntaxException
     * that is not caught here.
     */
    public static List<MapAddress> parseList(String str) {
        Type listType = new TypeToken<ArrayList<MapAddress>>(){}.getType();
        List<MapAddress> list = new Gson().fromJson(str, listType);
        return list;
    }

    /**
     * Reads the array stored under key inside an outer JSON object: with key "list", the text
     * {"list":[{...},{...}]} yields two MapAddress objects.
     */
    public static List<MapAddress> parseListByKey(String str,String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<MapAddress>>(){}.getType();
            // On Android, getString returns a nested array or object value as its JSON text and
            // does not reject it, which is what lets Gson parse that value a second time here.
            List<MapAddress> list = new Gson().fromJson(jsonObject.getString(key), listType);
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An outer text that cannot be parsed, or a missing key, ends up here after the stack
        // trace is printed, and the caller gets a new empty list and not null. A Gson failure on
        // the inner text is not a JSONException, so this catch does not handle it.
        return new ArrayList<>();
    }

    /**
     * Parses a single object. Keys without a matching field are ignored, missing keys leave
     * defaults, and null or empty text yields null.
     */
    public static MapAddress parse(String str) {
        return new Gson().fromJson(str, MapAddress.class);
    }

    /**
     * Uses the same two-step lookup as parseListByKey but reads one object under key: with key
     * "data", the text {"data":{"status":0}} gives a MapAddress whose status is 0.
     */
    public static MapAddress parseByKey(String str,String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), MapAddress.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the list variant, a bad outer text or a missing key gives null here, so callers
        // must check for null.
        return null;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the value of the request_id key. The camelCase accessor name plays no part in JSON
     * mapping.
     */
    public String getRequestId() {
        return request_id;
    }

    public ResultBean getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestId(String request_id) {
        this.request_id = request_id;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Holds the result object: a readable address, its coordinate, the administrative block under
     * ad_info, a poi_count number and the pois list. Each field is left null or 0 when its key is
     * absent.
     */
    public static class ResultBean implements ApiBean {

        /**
         * These four parsers match MapAddress.parseList and its siblings step for step, typed to
         * ResultBean, for callers that hold the result JSON on its own.
         */
        public static List<ResultBean> parseList(String str) {
            Type listType = new TypeToken<ArrayList<ResultBean>>(){}.getType();
            List<ResultBean> list = new Gson().fromJson(str, listType);
            return list;
        }

        public static List<ResultBean> parseListByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<ResultBean>>(){}.getType();
                List<ResultBean> list = new Gson().fromJson(jsonObject.getString(key), listType);
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        public static ResultBean parse(String str) {
            return new Gson().fromJson(str, ResultBean.class);
        }

        public static ResultBean parseByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), ResultBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        private String address;
        private LocationBean location;
        private AdInfoBean ad_info;
        /**
         * Read from the poi_count key as sent. Nothing in this class derives it from the size of
         * pois.
         */
        private int poi_count;

        public List<PoisBean> getPois() {
            return pois;
        }

        /**
         * It is declared after its getter, which does not matter to Gson. Gson builds the elements
         * as PoisBean from the field's generic type, and a missing pois key leaves null rather
         * than an empty list.
         */
        private List<PoisBean> pois;

        public AdInfoBean getAdInfo() {
            return ad_info;
        }

        public String getAddress() {
            return address;
        }

        public LocationBean getLocation() {
            return location;
        }
        public int getPoiCount() {
            return poi_count;
        }
        public void setAdInfo(AdInfoBean ad_info) {
            this.ad_info = ad_info;
        }

        public void setAddress(String address) {
            this.address = address;
        }
        public void setLocation(LocationBean location) {
            this.location = location;
        }
        public void setPoiCount(int poi_count) {
            this.poi_count = poi_count;
        }
        public void setPois(List<PoisBean> pois) {
            this.pois = pois;
        }
    }


    /**
     * Describes one point of interest: id, title, address, category, a coordinate and a distance.
     * MapSearch reuses this bean for its data list.
     */
    public static class PoisBean implements ApiBean {
        private String id;
        private String title;
        private String address;
        private String category;
        private LocationBean location;
        /**
         * The leading underscore stays because Gson matches the key _distance by field name. If
         * the field were renamed without an annotation, every parsed distance would read 0.0.
         */
        private double _distance;

        /**
         * These are the same parsers as in MapAddress, typed to PoisBean. The keyed list variant
         * returns an empty list on a missing key, while parseByKey returns null.
         */
        public static List<PoisBean> parseList(String str) {
            Type listType = new TypeToken<ArrayList<PoisBean>>(){}.getType();
            List<PoisBean> list = new Gson().fromJson(str, listType);
            return list;
        }

        public static List<PoisBean> parseListByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<PoisBean>>(){}.getType();
                List<PoisBean> list = new Gson().fromJson(jsonObject.getString(key), listType);
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        public static PoisBean parse(String str) {
            return new Gson().fromJson(str, PoisBean.class);
        }

        public static PoisBean parseByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), PoisBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        public String getAddress() {
            return address;
        }

        public String getCategory() {
            return category;
        }

        public String getId() {
            return id;
        }

        public LocationBean getLocation() {
            return location;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Exposes _distance under a plain name. The getter name has no effect on JSON mapping.
         */
        public double getDistance() {
            return _distance;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        public void setDistance(double _distance) {
            this._distance = _distance;
        }
    }

    /**
     * A latitude and longitude pair nested in results, points, reference places and ad_info. It
     * can also check a coordinate and open it in a map app.
     */
    public static class LocationBean implements ApiBean {
        private double lat;
        private double lng;

        public static List<LocationBean> parseList(String str) {
            Type listType = new TypeToken<ArrayList<LocationBean>>(){}.getType();
            List<LocationBean> list = new Gson().fromJson(str, listType);
            return list;
        }

        /**
         * Latitude must lie in [-90, 90] and longitude in [-180, 180], ends included: (90, 180)
         * passes and (90.5, 0) fails on latitude. Latitude is the first argument, and NaN fails
         * because every comparison with it is false.
         */
        public static boolean isValidCoordinate(double aLatidute,double aLongitude)
        {
            return (aLongitude >= -180 && aLongitude <= 180 && aLatidute >= -90 && aLatidute <= 90);
        }

        /**
         * Shows the place in a map app (geo: intent). An invalid coordinate or no map app does
         * nothing.
         */
        public static void openLocation(double lat, double lng) {
            // Input out of range returns before any intent is built, so no activity is started for
            // it.
            if (!isValidCoordinate(lat, lng)) {
                return;
            }
            // The same pair is sent both as the geo point and as the q query. For example, lat
            // 31.2 and lng 121.5 give geo:31.2,121.5?q=31.2,121.5.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
            // Android requires FLAG_ACTIVITY_NEW_TASK when the starting context is not an
            // Activity, so keep this flag as long as the start goes through BApp.getInstance().
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // If no installed app handles the geo: URI, startActivity throws
                // ActivityNotFoundException, which is only printed below.
                BApp.getInstance().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        public static List<LocationBean> parseListByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<LocationBean>>(){}.getType();
                List<LocationBean> list = new Gson().fromJson(jsonObject.getString(key), listType);
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        public static LocationBean parse(String str) {
            return new Gson().fromJson(str, LocationBean.class);
        }

        public static LocationBean parseByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), LocationBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        /**
         * Builds a coordinate in code without JSON. Declaring this constructor removes Java's
         * implicit no-argument one.
         */
        public LocationBean(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
        /**
         * Restores a no-argument constructor so Gson creates instances through it. Without one,
         * Gson would build the object without running any constructor.
         */
        public LocationBean() {

        }
    }


    /**
     * Groups seven nearby reference places, namely business_area, crossroad, famous_area,
     * landmark_l2, street, street_number and town. Each is parsed as a BusinessAreaBean holding a
     * title, coordinate, id, _dir_desc text and distance.
     */
    public static class AddressReferenceBean implements ApiBean {

        /**
         * These are the same parsers as in MapAddress, typed to AddressReferenceBean.
         */
        public static List<AddressReferenceBean> parseList(String str) {
            Type listType = new TypeToken<ArrayList<AddressReferenceBean>>(){}.getType();
            List<AddressReferenceBean> list = new Gson().fromJson(str, listType);
            return list;
        }

        public static List<AddressReferenceBean> parseListByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<AddressReferenceBean>>(){}.getType();
                List<AddressReferenceBean> list = new Gson().fromJson(jsonObject.getString(key), listType);
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        public static AddressReferenceBean parse(String str) {
            return new Gson().fromJson(str, AddressReferenceBean.class);
        }

        public static AddressReferenceBean parseByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), AddressReferenceBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * The field names match the JSON keys exactly, underscores and the l2 suffix included,
         * because Gson maps by field name. The camelCase accessors below do not affect parsing.
         */
        private BusinessAreaBean business_area;
        private BusinessAreaBean crossroad;
        private BusinessAreaBean famous_area;
        private BusinessAreaBean landmark_l2;
        private BusinessAreaBean street;
        private BusinessAreaBean street_number;
        private BusinessAreaBean town;
        public BusinessAreaBean getBusinessArea() {
            return business_area;
        }

        public BusinessAreaBean getCrossroad() {
            return crossroad;
        }
        public BusinessAreaBean getFamousArea() {
            return famous_area;
        }
        public BusinessAreaBean getLandmarkL2() {
            return landmark_l2;
        }
        public BusinessAreaBean getStreet() {
            return street;
        }

        public BusinessAreaBean getStreetNumber() {
            return street_number;
        }

        public BusinessAreaBean getTown() {
            return town;
        }

        public void setBusinessArea(BusinessAreaBean business_area) {
            this.business_area = business_area;
        }

        public void setCrossroad(BusinessAreaBean crossroad) {
            this.crossroad = crossroad;
        }

        public void setFamousArea(BusinessAreaBean famous_area) {
            this.famous_area = famous_area;
        }
        public void setLandmarkL2(BusinessAreaBean landmark_l2) {
            this.landmark_l2 = landmark_l2;
        }

        public void setStreet(BusinessAreaBean street) {
            this.street = street;
        }

        public void setStreetNumber(BusinessAreaBean street_number) {
            this.street_number = street_number;
        }
        public void setTown(BusinessAreaBean town) {
            this.town = town;
        }

    }

    /**
     * Describes one reference place: title, id, coordinate, plus the _dir_desc text and a
     * distance, the last two read from keys that begin with an underscore.
     */
    public static class BusinessAreaBean implements ApiBean {
        private String title;
        private LocationBean location;
        private String id;

        /**
         * These are the same parsers as in MapAddress, typed to BusinessAreaBean.
         */
        public static List<BusinessAreaBean> parseList(String str) {
            Type listType = new TypeToken<ArrayList<BusinessAreaBean>>(){}.getType();
            List<BusinessAreaBean> list = new Gson().fromJson(str, listType);
            return list;
        }

        public static List<BusinessAreaBean> parseListByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<BusinessAreaBean>>(){}.getType();
                List<BusinessAreaBean> list = new Gson().fromJson(jsonObject.getString(key), listType);
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        public static BusinessAreaBean parse(String str) {
            return new Gson().fromJson(str, BusinessAreaBean.class);
        }

        public static BusinessAreaBean parseByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), BusinessAreaBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * These fields are declared below the parsers but map the same way. They must keep their
         * leading underscores to match the JSON keys, and a missing _distance reads 0.0.
         */
        private String _dir_desc;
        private double _distance;

        public String getId() {
            return id;
        }

        public LocationBean getLocation() {
            return location;
        }

        public String getTitle() {
            return title;
        }
        public String getDirDesc() {
            return _dir_desc;
        }
        public double getDistance() {
            return _distance;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        public void setDirDesc(String _dir_desc) {
            this._dir_desc = _dir_desc;
        }

        public void setDistance(double _distance) {
            this._distance = _distance;
        }
    }

    /**
     * Holds administrative details of the place: nation, province, city and district names, the
     * nation_code, adcode and city_code values, a name and a coordinate.
     */
    public static class AdInfoBean implements ApiBean {
        /**
         * The code fields are Strings, so Gson keeps them as text even when the JSON sends them as
         * numbers, and leading zeros in quoted codes survive.
         */
        private String nation_code;
        private String adcode;
        private String city_code;
        private String name;
        private LocationBean location;
        private String nation;
        private String province;
        private String city;
        private String district;

        /**
         * These are the same parsers as in MapAddress, typed to AdInfoBean.
         */
        public static List<AdInfoBean> parseList(String str) {
            Type listType = new TypeToken<ArrayList<AdInfoBean>>(){}.getType();
            List<AdInfoBean> list = new Gson().fromJson(str, listType);
            return list;
        }

        public static List<AdInfoBean> parseListByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<AdInfoBean>>(){}.getType();
                List<AdInfoBean> list = new Gson().fromJson(jsonObject.getString(key), listType);
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        public static AdInfoBean parse(String str) {
            return new Gson().fromJson(str, AdInfoBean.class);
        }

        public static AdInfoBean parseByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), AdInfoBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        public String getAdcode() {
            return adcode;
        }
        public String getCity() {
            return city;
        }

        public String getCityCode() {
            return city_code;
        }

        public String getDistrict() {
            return district;
        }

        public LocationBean getLocation() {
            return location;
        }

        public String getName() {
            return name;
        }

        public String getNation() {
            return nation;
        }

        public String getNationCode() {
            return nation_code;
        }

        public String getProvince() {
            return province;
        }
        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCityCode(String city_code) {
            this.city_code = city_code;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public void setNationCode(String nation_code) {
            this.nation_code = nation_code;
        }

        public void setProvince(String province) {
            this.province = province;
        }

    }

    /**
     * A reduced variant of AdInfoBean that holds only adcode, province, city and district, all as
     * strings.
     */
    public static class AdInfoBeanX implements ApiBean {
        private String adcode;
        private String city;
        private String district;
        private String province;

        /**
         * These are the same parsers as in MapAddress, typed to AdInfoBeanX.
         */
        public static List<AdInfoBeanX> parseList(String str) {
            Type listType = new TypeToken<ArrayList<AdInfoBeanX>>(){}.getType();
            List<AdInfoBeanX> list = new Gson().fromJson(str, listType);
            return list;
        }

        public static List<AdInfoBeanX> parseListByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<AdInfoBeanX>>(){}.getType();
                List<AdInfoBeanX> list = new Gson().fromJson(jsonObject.getString(key), listType);
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        public static AdInfoBeanX parse(String str) {
            return new Gson().fromJson(str, AdInfoBeanX.class);
        }

        public static AdInfoBeanX parseByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), AdInfoBeanX.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        public String getAdcode() {
            return adcode;
        }

        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }
    }

    /**
     * Holds two address strings read from the recommend and rough keys, each null when its key is
     * missing.
     */
    public static class FormattedAddressesBean implements ApiBean {

        private String recommend;
        private String rough;

        /**
         * These are the same parsers as in MapAddress, typed to FormattedAddressesBean.
         */
        public static List<FormattedAddressesBean> parseList(String str) {
            Type listType = new TypeToken<ArrayList<FormattedAddressesBean>>(){}.getType();
            List<FormattedAddressesBean> list = new Gson().fromJson(str, listType);
            return list;
        }

        public static List<FormattedAddressesBean> parseListByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<FormattedAddressesBean>>(){}.getType();
                List<FormattedAddressesBean> list = new Gson().fromJson(jsonObject.getString(key), listType);
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        public static FormattedAddressesBean parse(String str) {
            return new Gson().fromJson(str, FormattedAddressesBean.class);
        }

        public static FormattedAddressesBean parseByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), FormattedAddressesBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        public String getRecommend() {
            return recommend;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public String getRough() {
            return rough;
        }

        public void setRough(String rough) {
            this.rough = rough;
        }
    }

    /**
     * Splits an address into nation, province, city, district, street and street_number strings,
     * each null when its key is absent.
     */
    public static class AddressComponentBean implements ApiBean {
        private String city;
        private String district;
        private String nation;
        private String province;
        private String street;
        /**
         * Kept as a String, so a house number such as 12A parses without error and a numeric JSON
         * value arrives as its text.
         */
        private String street_number;

        /**
         * These are the same parsers as in MapAddress, typed to AddressComponentBean.
         */
        public static List<AddressComponentBean> parseList(String str) {
            Type listType = new TypeToken<ArrayList<AddressComponentBean>>(){}.getType();
            List<AddressComponentBean> list = new Gson().fromJson(str, listType);
            return list;
        }

        public static List<AddressComponentBean> parseListByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<AddressComponentBean>>(){}.getType();
                List<AddressComponentBean> list = new Gson().fromJson(jsonObject.getString(key), listType);
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        public static AddressComponentBean parse(String str) {
            return new Gson().fromJson(str, AddressComponentBean.class);
        }

        public static AddressComponentBean parseByKey(String str,String key) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), AddressComponentBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getNation() {
            return nation;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public String getStreetNumber() {
            return street_number;
        }

        public void setStreetNumber(String street_number) {
            this.street_number = street_number;
        }
    }
}
