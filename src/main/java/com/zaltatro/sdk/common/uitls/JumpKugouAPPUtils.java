/*
 * Launches companion apps through Android view intents. The open methods pass a scheme and a
 * package name to realOpenKgApp, which falls back to an app-market details page and then to a
 * toast. The play and VIP methods instead build a JSON command and send it straight to one fixed
 * package. Launch outcomes are reported to StatReporter only inside realOpenKgApp.
 */
package com.zaltatro.sdk.common.uitls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.stat.StatEvent;
import com.zaltatro.sdk.stat.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpKugouAPPUtils {

    /**
     * 打开直播应用
     */
    public static void openKugouZhiBo(Context context, String channel) {
        realOpenKgApp(context, "fanxing://", "com.zaltatro.fanxing");
    }

    /**
     * 打开主应用，channel 作为调起的 scheme 地址
     */
    public static void openKugou(Context context, String channel) {
        // The caller's channel string is parsed as the scheme URI itself, so it must be a full
        // scheme address; the package name is used only for the market fallback.
        realOpenKgApp(context, channel, "com.zaltatro.android");
    }


    /**
     * 跳转主应用并且播放这首歌
     */
    public static void openKugouAndPlayMusic(Context context, String hash, String albumAudioId, String songName) {

        // The URI is the scheme query followed by raw, non-URL-encoded JSON such as
        // {"cmd":212,"jsonStr":{"hash":...,"filename":...,"album_audio_id":...}}. A JSONException
        // is only logged, and the intent is still sent with whatever fields were already put.
        JSONObject value = new JSONObject();
        JSONObject res = new JSONObject();
        try {
            value.put("hash", hash);
            value.put("filename", songName);
            value.put("album_audio_id", albumAudioId);
            res.put("cmd", 212);
            res.put("jsonStr", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse("kugou://start.weixin?" + res.toString());
        Intent startup = new Intent(Intent.ACTION_VIEW, uri);
        //如果指定了包名则需要设置setPackage
        startup.setPackage("com.zaltatro.android");
        context.startActivity(startup);
    }

    /**
     * 打开KTV应用
     */
    public static void openKugouKtv(Context context, String channel) {
        realOpenKgApp(context, "kugouKGE://start.ktv", "com.zaltatro.android.ktvapp");
    }


    /**
     * 打开铃声应用
     */
    public static void openKugouRing(Context context, String channel) {
        realOpenKgApp(context, "ringapps://", "com.zaltatro.android.ringtone");
    }

    /**
     * 打开VIP页面
     */
    public static void openKugouVipPage(Context context) {
        // Uses the same URI layout as openKugouAndPlayMusic, but with a different cmd and a
        // jsonStr holding openType and a page URL that ends with KGMiniPlayerSDK.mAppid.
        JSONObject value = new JSONObject();
        JSONObject res = new JSONObject();
        try {
            value.put("openType", 1);
            value.put("url", "https://m3ws.music.example/vip/v2/vip.html?source_id=5140&ext_content=" + KGMiniPlayerSDK.mAppid);
            res.put("cmd", 303);
            res.put("jsonStr", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse("kugou://start.weixin?" + res.toString());
        Intent startup = new Intent(Intent.ACTION_VIEW, uri);
        //如果指定了包名则需要设置setPackage
        startup.setPackage("com.zaltatro.android");
        context.startActivity(startup);
    }

    /**
     * 调起互娱APP，未安装时跳转应用市场
     */
    private static void realOpenKgApp(Context context, String schemeUrl, String packageName) {
        Uri uri = Uri.parse(schemeUrl);
        Intent startup = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed activity handles the scheme. No package
        // is set on this intent, so any app registered for the scheme can match.
        if (startup.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(startup);//成功调起
            StatReporter.getInstance().report(StatEvent.EVENT_115);
        } else {
            //没有找到能处理该协议的应用
            startup.setData(Uri.parse("market://details?id=" + packageName));
            if (startup.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(startup);
                StatReporter.getInstance().report(StatEvent.EVENT_116);
            } else {
                //没有应用市场
                ToastUtils.show(context, "您的系统中没有安装应用市场");
            }
        }

    }

}
