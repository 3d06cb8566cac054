/*
 * Static helpers for Android location: reverse-geocoding a latitude and longitude into an Address
 * or its country, city or first address line, checking whether location providers are on, opening
 * the system location settings, and subscribing to updates. requestLocation and stopLocation share
 * three static fields: the LocationManager, one listener instance and the latest callback. The
 * listener reads that callback on each event and forwards to it. stopLocation undoes
 * requestLocation by unregistering the listener and dropping the manager, while the stored
 * callback stays set.
 */
package com.pririto.custom.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * 定位工具
 *
 * 需要权限：
 * <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"/>
 * <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION" />
 *
 * LocationHelper.getAddress需要具体的经纬度
 *
 */

public class LocationHelper {
    /**
     * Set by requestLocation, cleared by stopLocation.
     */
    private static LocationManager locationManager;
    /**
     * Created lazily and reused by later requests until stopLocation clears it.
     */
    private static LocationListenerImpl listener;
    /**
     * Replaced on every requestLocation that gets a non-null callback, even one that returns
     * false; stopLocation leaves it set.
     */
    private static LocationHelper.LocationCallback callback;
    static LocationHelper.LocationCallback getCallback() {
        return LocationHelper.callback;
    }
    private LocationHelper() {
        // Throwing blocks instantiation, even through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 根据经纬度获取地理位置
     *
     * @param context   上下文
     * @param latitude  纬度
     * @param longitude 经度
     * @return {@link Address}
     */
    public static Address getAddress(Context context,
                                     double latitude,
                                     double longitude) {
        // Stays null when fine location is not granted, no Geocoder is present, there are no
        // results, or anything throws.
        Address address = null;
        try {
            // Only the fine location permission is checked here; coarse alone gives null.
            if ((PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))) {
                if (!Geocoder.isPresent()) {
                    return address;
                }
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // Asks for at most one result; the call runs synchronously.
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                // An empty list leaves the address null.
                if (addressList.size() > 0) {
                    address = addressList.get(0);
                }
            }
        } catch (Exception ex) {
            // Exceptions are printed and swallowed, so callers only see null.
            ex.printStackTrace();
        }
        return address;
    }

    /**
     * 根据经纬度获取所在国家
     *
     * @param context   上下文
     * @param latitude  纬度
     * @param longitude 经度
     * @return 所在国家
     */
    public static String getCountry(Context context,
                                    double latitude,
                                    double longitude) {
        Address address = getAddress(context, latitude, longitude);
        // No address gives an empty string, but the Address getter may itself return null.
        return address == null ? "" : address.getCountryName();
    }

    /**
     * 创建一个过滤条件
     */
    private static Criteria createCriteria() {
        // Used by requestLocation to pick a provider: coarse accuracy, low power, no cost, speed,
        // bearing or altitude.
        Criteria criteria = new Criteria();
        //设置定位精确度,Criteria.ACCURACY_COARSE(粗糙),Criteria.ACCURACY_FINE(高精度)
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        //设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        //设置是否需求方位信息
        criteria.setBearingRequired(false);
        //设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * 根据经纬度获取所在城市
     *
     * @param context   上下文
     * @param latitude  纬度
     * @param longitude 经度
     * @return 所在城市
     */
    public static String getLocality(Context context, double latitude, double longitude) {
        Address address = getAddress(context, latitude, longitude);
        return address == null ? "" : address.getLocality();
    }

    /**
     * 根据经纬度获取地理位置
     *
     * @param context   上下文
     * @param latitude  纬度
     * @param longitude 经度
     * @return 地址
     */
    public static String getAddressLine(Context context, double latitude, double longitude) {
        Address address = getAddress(context, latitude, longitude);
        // Index 0 is the first address line.
        return address == null ? "" : address.getAddressLine(0);
    }

    /**
     * 检查GPS是否打开
     *
     * @return true 表示开启
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // A missing LocationManager counts as disabled.
        if (lm == null) return false;
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 检查定位（网络或GPS）是否打开
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        if (lm == null) return false;
        // True when either the network or the GPS provider is enabled.
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开定位设置界面
     */
    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK allows starting the settings screen from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取定位信息
     */
    public static boolean requestLocation(Context context, long minTime, long minDistance,
                                          LocationHelper.LocationCallback callback
    ) {
        // A null callback returns false before any shared field changes.
        if (callback == null) return false;
        // Manager and callback are stored before the enabled check, so a false return still
        // replaces them.
        locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        LocationHelper.callback = callback;
        if (!isLocationEnabled(context)) return false;
        // With true, only enabled providers are considered.
        String tmpForProvider = locationManager.getBestProvider(createCriteria(), true);

        // Either fine or coarse permission is enough here, unlike getAddress.
        if ((PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION))
                || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The cached last fix is delivered once through onLocation before live updates start;
            // a null fix skips the call.
            Location location = locationManager.getLastKnownLocation(tmpForProvider);
            if (location != null) {
                callback.onLocation(location);
            }
            if (listener == null) {
                listener = new LocationListenerImpl();
            }
            // minDistance is passed on as a float; the one shared listener carries every update.
            locationManager.requestLocationUpdates(tmpForProvider, minTime, minDistance, listener);
            return true;
        }
        // Without location permission nothing is registered.
        return false;
    }

    /**
     * 停止定位
     */
    public static void stopLocation() {
        // Does nothing if no request has set the manager.
        if (locationManager != null) {
            if (listener != null) {
                locationManager.removeUpdates(listener);
                // Cleared so the next request builds a new listener.
                listener = null;
            }
            locationManager = null;
        }
    }

    /**
     * Forwards location and status changes to whatever callback is stored at event time, so a
     * later requestLocation redirects events; provider enable and disable events are ignored.
     */
    private static class LocationListenerImpl implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (LocationHelper.getCallback() != null) {
                LocationHelper.getCallback().onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (LocationHelper.getCallback() != null) {
                LocationHelper.getCallback().onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * 定位回调
     */
    public interface LocationCallback {
        /**
         * Receives the last known fix once per request; onLocationChanged receives the live
         * updates.
         */
        void onLocation(Location location);
        void onLocationChanged(Location location);
        void onStatusChanged(String provider, int status, Bundle extras);
    }
}
