/*
 * Resolves a device identifier by trying, in order, the shared in-memory DeviceInfo, the telephony
 * device ID, the Wi-Fi MAC address, values saved in PreferenceStore, and finally a hashed Android
 * ID or random value kept as a UUID. DeviceInfo records which source won and converts to and from
 * JSON so the result can be saved and read back on later runs. The remaining helpers hash strings
 * with MD5, turn the identifier into a decimal string, and read the package name and version code.
 */
package com.zaltatro.sdk.common.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.sdk.KGMiniPlayerSDK;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.json.JSONObject;

public class DeviceIdUtils {

    public static class DeviceInfo {
        /**
         * Shared by every resolveDeviceInfo call that passes useCache; it stays null until the
         * first such call finishes and is never cleared here.
         */
        public static DeviceInfo cached;

        public static DeviceInfo getCached() {
            return cached;
        }

        public static DeviceInfo setCached(DeviceInfo info) {
            cached = info;
            return info;
        }

        public final String deviceId;
        /**
         * True when the identifier was read from PreferenceStore rather than from hardware or from
         * a newly generated value.
         */
        public final boolean fromFileCache;
        public final int source; // 1 IMEI, 2 MAC, 3 stored value, 4 Android ID

        public DeviceInfo(String deviceId, boolean fromFileCache, int source) {
            this.deviceId = deviceId;
            this.fromFileCache = fromFileCache;
            this.source = source;
        }


        /**
         * These keys must match the ones read in fromJson, because values already saved by
         * resolveDeviceInfo are read back through it.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("content", deviceId);
                jsonObject.put("fromFileCache", fromFileCache);
                jsonObject.put("material", source);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        /**
         * Returns null when the text is not JSON or any of the three keys is missing or cannot be
         * converted; resolveDeviceInfo uses that null to fall back to the plain stored value.
         */
        public static DeviceInfo fromJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String id = jsonObject.getString("content");
                boolean cache = jsonObject.getBoolean("fromFileCache");
                int source = jsonObject.getInt("material");
                return new DeviceInfo(id, cache, source);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        @NonNull
        public String toString() {
            return toJson();
        }
    }

    /**
     * Each later step runs only while id is still empty, and material is overwritten as each step
     * takes over. Hardware reads need API 28 or lower plus READ_PHONE_STATE, so on API 30 both are
     * skipped and a stored value is used; if none is stored, a generated value results with
     * material 4 and fromFileCache false.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static DeviceInfo resolveDeviceInfo(boolean useCache) {
        if (useCache && DeviceInfo.getCached() != null) {
            return DeviceInfo.getCached();
        }

        // 默认使用 IMEI 或 MAC，取不到时使用本地存储的值

        boolean isReadDeviceIdAndStatusEnable = android.os.Build.VERSION.SDK_INT <= 28;
        boolean hasPhoneStatePermission = KGPermission.hasPermissions(
                KGMiniPlayerSDK.getAppContext(), Manifest.permission.READ_PHONE_STATE);

        int material = 0;

        String id = "";
        // Exceptions are swallowed; if getDeviceId returns null, material is already 1 but id is
        // empty, so the MAC step still runs.
        if (isReadDeviceIdAndStatusEnable && hasPhoneStatePermission) {
            try {
                TelephonyManager tm =
                        (TelephonyManager) KGMiniPlayerSDK.getAppContext()
                                .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                    material = 1;
                }
            } catch (Exception e) {
            }
        }

        if (TextUtils.isEmpty(id)
                && isReadDeviceIdAndStatusEnable
                && hasPhoneStatePermission) {
            try {
                WifiManager wm =
                        (WifiManager)
                                KGMiniPlayerSDK.getAppContext().getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    if (wifiInfo != null) {
                        id = wifiInfo.getMacAddress();
                        // A MAC equal to this constant counts as no value; material is still set
                        // to 2 and is later replaced by the stored-value step.
                        if ("02:00:00:00:00:00".equals(id)) {
                            id = "";
                        }
                        material = 2;
                    }
                }
            } catch (Exception e) {
            }
        }


        // USE cache
        boolean fromCache = false;
        if (TextUtils.isEmpty(id)) {
            // Prefers the saved JSON because it keeps the original source; if that JSON is absent
            // or unparsable, the plain stored value is used with material 3.
            String richImei = PreferenceStore.getRichImei();

            if (!TextUtils.isEmpty(richImei)) {

                DeviceInfo fromJson = DeviceInfo.fromJson(richImei);
                if (fromJson != null) {
                    id = fromJson.deviceId;
                    material = fromJson.source;
                } else {
                    id = PreferenceStore.getAutoImei();
                    material = 3;
                }

            } else {
                id = PreferenceStore.getAutoImei();
                material = 3;
            }
            fromCache = true;
        }


        // Reaching here means both stored values were empty, so the generated value is not counted
        // as coming from the file cache.
        if (TextUtils.isEmpty(id)) {
            id = getOrCreateDeviceId();
            material = 4;
            fromCache = false;
        }

        DeviceInfo deviceInfo = new DeviceInfo(id, fromCache, material);
        // With false, a fresh lookup runs and the shared instance is left unchanged.
        if (useCache) {
            DeviceInfo.setCached(deviceInfo);
        }

        // Only a freshly read telephony ID is saved, so a later call without the permission can
        // recover it from storage with source 1.
        if (material == 1 && !fromCache) {
            PreferenceStore.setAutoImei(id);
            PreferenceStore.setRichImei(deviceInfo.toJson());
        }


        return deviceInfo;
    }

    /**
     * Returns an empty string when the package manager cannot find the app's own package.
     */
    public static String getAppPackageName(Context context) {
        String pName = context.getPackageName();
        String packageName = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pName, 0);
            packageName = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            packageName = "";
        }
        return packageName;
    }

    /**
     * The context argument is unused; the SDK's application context and the shared instance are
     * used instead.
     */
    public static String getDeviceId(Context context) {
        return resolveDeviceInfo(true).deviceId;
    }

    public static String getDeviceIdNumeric(Context context) {
        return hexToDecimal(getDeviceId(context));
    }

    /**
     * Falls back to 1 when the package lookup throws.
     */
    public static int getVersionCode(Context context) {
        int verCode = 1;
        try {
            String packageName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }
        return verCode;
    }

    public static String getPlatform(Context context) {
        return "android";
    }

    /**
     * Null or empty input is returned unchanged. BigInteger drops leading zeros, so a digest whose
     * first byte is 0x0a gives 31 hex digits, and the loop pads it back to 32.
     */
    public static String md5Hex(String src) {
        try {
            if (src == null || "".equals(src)) {
                return src;
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bs = md5.digest(src.getBytes());
            String newValue = new BigInteger(1, bs).toString(16);
            while (newValue.length() < 32) {
                newValue = "0" + newValue;
            }
            return newValue;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return src;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // An ID that is missing, equals this constant, or is shorter than 15 characters is
        // replaced by 64 random bits in hex. That value differs on each call; getOrCreateDeviceId
        // keeps the first one.
        if (androidId == null
                || androidId.equals("9774d56d682e549c")
                || androidId.length() < 15) {
            SecureRandom random = new SecureRandom();
            androidId = new BigInteger(64, random).toString(16);
        }
        return md5Hex(androidId);
    }

    public static String getOrCreateDeviceId() {
        String uuid = PreferenceStore.getUuid();
        // The text "null" is treated the same as a missing value.
        if (uuid == null || uuid.equals("") || uuid.equals("null")) {
            uuid = getAndroidId(KGMiniPlayerSDK.getAppContext());
            PreferenceStore.setUuid(uuid);
        }
        return uuid;
    }

    /**
     * Each character of the generated string is read as a base-16 digit and weighted by 16 to the
     * power of its distance from the end; for example, "1f" gives 1×16 + 15 = 31. Any non-hex
     * character throws, and the method returns "0".
     */
    public static String hexToDecimal(String deviceId) {
        try {
            BigInteger result = new BigInteger("0");
            BigInteger mulNum = new BigInteger("16");
            String uuid = NonceGenerator.generate(deviceId);
            int len = uuid.length();
            for (int i = 0; i < len; i++) {
                BigInteger a = new BigInteger(uuid.charAt(i) + "", 16);
                BigInteger mulTemp = mulNum.pow(len - 1 - i);
                a = a.multiply(mulTemp);
                result = result.add(a);
            }
            return result.toString();
        } catch (Exception e) {
            return "0";
        }
    }
}
