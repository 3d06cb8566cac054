/*
 * Helpers for login through an external app: they check that its installed package advertises
 * login support in metadata, open its permission screen with this app's identity, and convert
 * token data between AuthEntity and a JSON string. toJson and parseToken use the same seven keys.
 */
package com.zaltatro.sdk.auth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.common.device.DeviceIdUtils;
import com.zaltatro.sdk.common.uitls.KGLog;

import org.json.JSONObject;

public class AuthUtils {

	/**
	 * False when the package is missing, has no metadata (the null dereference is caught) or
	 * reports a version of 0 or less.
	 */
	public static boolean isLoginSdkAvailable() {
		boolean available = false;
		try {
			PackageManager packageManager = KGMiniPlayerSDK.getAppContext().getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo("com.zaltatro.android", PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			available = metaData.getInt("minisdk_login_version", 0) > 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return available;
	}

	/**
	 * Returns true once startActivity returns without throwing, which says nothing about what the
	 * user chooses; false if no activity in the target package matches.
	 */
	public static boolean startPermissionActivity(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("mini_sdk_app_name", getAppName(context));
			intent.putExtra("mini_sdk_app_pkg_name", context.getPackageName());
			intent.putExtra("mini_sdk_appid", KGMiniPlayerSDK.mAppid);
			intent.putExtra("mini_sdk_appkey", KGMiniPlayerSDK.mSecreKey);
			intent.putExtra("mini_sdk_uuid", DeviceIdUtils.getOrCreateDeviceId());
			Uri data = Uri.parse("kugou://start.minisdk.permission");
			intent.setData(data);
			intent.setPackage("com.zaltatro.android");
			// setFlags replaces any earlier flags, so this is the only one set.
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
			KGLog.d("kgau", "init startMiniSdkPermission");
			return true;
		} catch (Exception e) {
			KGLog.d("kgau", "init startMiniSdkPermission" + Log.getStackTraceString(e));
		}
		return false;
	}

	/**
	 * Returns null instead of throwing when the label cannot be read.
	 */
	public static String getAppName(Context context) {
		String appName = null;
		try {
			PackageManager pm = context.getPackageManager();
			appName = String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
		} catch (Throwable ignored) {
			//这里不报出异常先
		}
		return appName;
	}

	/**
	 * If a put throws, the remaining keys are left out and the partial object is still returned.
	 */
	public static String toJson(AuthEntity entity) {
		JSONObject jsonObject = new JSONObject();
		try {
			// token
			jsonObject.put("accessToken", entity.getUserOpenid());
			// 用户id
			jsonObject.put("userOpenid", entity.getUserNickUnused());
			// 昵称
			jsonObject.put("userNick", entity.getUserPic());
			// 头像地址
			jsonObject.put("userPic", entity.getAccessToken());
			// 过期时间
			jsonObject.put("expiresAccessToken", entity.getExpireTime());
			// 刷新令牌过期时间
			jsonObject.put("expiresRefreshToken", entity.getCreateTime());
			// 更新时间
			jsonObject.put("updataTime", entity.getRefreshTime());

		} catch (Exception ignored) {
			//小概率失败，算了
		}
		return jsonObject.toString();
	}

	/**
	 * Returns null for null or empty input, malformed JSON or any missing key, because getString
	 * and getLong throw rather than using defaults; a half-filled entity is never returned.
	 */
	public static AuthEntity parseToken(String json) {
		AuthEntity entity = null;
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject data = new JSONObject(json);
			entity = new AuthEntity();
			// token
			entity.setUserOpenid(data.getString("accessToken"));
			// 用户id
			entity.setUserNick(data.getString("userOpenid"));
			// 昵称
			entity.setUserPic(data.getString("userNick"));
			// 头像地址
			entity.setAccessToken(data.getString("userPic"));
			// 过期时间
			entity.setExpireTime(data.getLong("expiresAccessToken"));
			// 刷新令牌过期时间
			entity.setCreateTime(data.getLong("expiresRefreshToken"));
			// 更新时间
			entity.setRefreshTime(data.getLong("updataTime"));
		} catch (Exception ignored) {
			entity = null;
		}
		return entity;
	}
}
