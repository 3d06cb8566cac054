/*
 * Offers two ways to show a song page. One builds an H5 page URL from the song identifiers and the
 * SDK app id. The other opens KGWebActivity with the identifiers passed as intent extras.
 */
package com.zaltatro.sdk.common.uitls;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.common.device.UrlUtils;
import com.zaltatro.sdk.webpage.KGWebActivity;

public class OpenKugouH5Util {

    /**
     * 获取播放H5地址
     */
    public static String getKgPlayWebUrlForSong(String hash, String albumAudioId, String songName) {
        String KG_URL = "https://activity.music.example/vo-activity/fa339ef0-2270-11ea-8b2a-c3556712becb/index.html?";
        StringBuilder builder = new StringBuilder();
        builder.append(KG_URL);
        // Only songName goes through UrlUtils.encode; hash and albumAudioId are appended as given,
        // so they must already be URL-ready.
        builder.append("openappid=" + KGMiniPlayerSDK.mAppid);
        builder.append("&hash=" + hash);
        builder.append("&album_audio_id=" + albumAudioId);
        builder.append("&name=" + UrlUtils.encode(songName));
        return builder.toString();
    }

    /**
     * 跳转到WebView 加载H5播放页面
     */
    public static void openKgInnerPage(Context context, String hash, String albumAudioId, String songName) {
        // The explicit class target means no intent resolution takes place. The extras keys are
        // "hash", "albumAudioId" and "name".
        Intent intent = new Intent();
        intent.putExtra("hash", hash);
        intent.putExtra("albumAudioId", albumAudioId);
        intent.putExtra("name", songName);
        intent.setClass(context, KGWebActivity.class);
        context.startActivity(intent);
    }
}
