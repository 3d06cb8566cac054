/*
 * Requests song information from the server by hash or album audio id and delivers the outcome to
 * an IMusicInfoProtocolListener. fetchMusicInfo packs device details, token, location and request
 * options into a JSON payload and sends it through ApiRequester. It parses the reply with
 * MusicInfoParser and checks isRestricted against AuthManager's authorization. It may then start
 * playback through PlaybackServiceManager, and it finally reports success or an error code.
 * isRestricted is a pure check on the song's privilege type and on whether the full song is
 * wanted.
 */
package com.zaltatro.sdk.musicInfo;

import android.app.Application;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.auth.AuthManager;
import com.zaltatro.sdk.common.SdkConfig;
import com.zaltatro.sdk.common.device.DeviceIdUtils;
import com.zaltatro.sdk.player.PlaybackServiceManager;
import com.zaltatro.sdk.player.entity.KGMusicWrapper;
import com.zaltatro.sdk.protocol.ApiException;
import com.zaltatro.sdk.protocol.ApiRequester;
import com.zaltatro.sdk.protocol.IMusicInfoProtocolListener;
import com.zaltatro.sdk.protocol.MusicInfoParser;
import com.zaltatro.sdk.protocol.ProtocolCallback;
import com.zaltatro.sdk.stat.StatEvent;
import com.zaltatro.sdk.stat.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取音乐信息控制器
 *
 */
public class MusicInfoFetcher {

    /**
     * @param dataBean 音乐数据源实体类
     * @param isFullSong 是否需要全曲
     * @return true 需要鉴权 否则false
     */
    public static boolean isRestricted(KGMusicWrapper.DataBean dataBean, boolean isFullSong) {
        // No song data means there is nothing to guard, so it counts as unrestricted.
        if (dataBean == null) {
            return false;
        }
        // Privilege type 1 is open for both full-song and partial requests.
        if (dataBean.getPrivilegeType() == 1) {
            return false;
        }
        // Any other privilege type needs authorization when the full song is wanted.
        if (isFullSong) {
            return true;
        }
        // For a partial request only type 2 passes: type 2 gives false, while types 0 or 3 give
        // true. Type 2 with isFullSong true has already returned true above.
        return dataBean.getPrivilegeType() != 2;
    }

    /**
     * 通过Hash/album_audio_id拉取音乐信息
     */
    public void fetchMusicInfo(String hash, String album_audio_id,
            double longitude, double latitude,
            boolean isFullSong, boolean autoPlay,
            IMusicInfoProtocolListener listener) {

        // The device id and app details are added to every request body.
        Application context = KGMiniPlayerSDK.getAppContext();
        String mid = DeviceIdUtils.getDeviceIdNumeric(context);
        JSONObject businessData = new JSONObject();
        JSONObject baseData = new JSONObject();
        try {
            businessData.put("business_id", "demo_test");
            businessData.put("hash", hash);
            businessData.put("album_audio_id", album_audio_id);
            businessData.put("mid", mid);
            businessData.put("platform", DeviceIdUtils.getPlatform(context));
            businessData.put("sdk_v", DeviceIdUtils.getVersionCode(context));
            businessData.put("package_name", DeviceIdUtils.getAppPackageName(context));
            businessData.put("token", SdkConfig.token);
            businessData.put("longitude", longitude);
            businessData.put("latitude", latitude);
            businessData.put("fullSong", isFullSong);
            // The action is "play" when autoPlay is set, otherwise "getinfo"; the same flag
            // decides below whether playback starts.
            businessData.put("action", autoPlay ? "play" : "getinfo");
            businessData.put("fromMiniSdk", 1);

            // business_data is stored as a serialised string, so the body is JSON carrying a JSON
            // string, not a nested object.
            baseData.put("business_data", businessData.toString());

        } catch (JSONException e) {
            // The exception is only printed. If it happens before business_data is added, baseData
            // stays empty and "{}" is sent.
            e.printStackTrace();
        }

        String url = MusicInfoParser.baseUrl;
        ApiRequester requester = new ApiRequester();
        requester.request(url, "shareplugin.getsonginfo", baseData.toString(),
                new ProtocolCallback() {
                    @Override
                    public void onSuccess(String jsonString) {
                        // Parsing may yield null; that case is reported below as error code -1.
                        KGMusicWrapper musicWrapper = MusicInfoParser.parse(jsonString);
                        // With a null listener the reply is parsed but nothing else happens, not
                        // even auto-play.
                        if (listener != null) {
                            // Success needs status 1 and a non-null data object; anything else
                            // goes to the error branch.
                            if (musicWrapper != null && musicWrapper.getStatus() == 1
                                    && musicWrapper.getData() != null) {
                                KGMusicWrapper.DataBean dataBean = musicWrapper.getData();
                                // A restricted song without authorization throws here, before
                                // auto-play and onFetchDataSuccess, so neither of them happens.
                                if (isRestricted(dataBean, isFullSong)) {
                                    if (!AuthManager.getInstance().isAuthorized()) {
                                        // RxJava hands the exception to ApiRequester's error
                                        // action, so the listener gets onFetchDataError(20008).
                                        throw new ApiException();
                                    }
                                }
                                // Playback starts before the listener learns of the success.
                                if (autoPlay) {
                                    PlaybackServiceManager.getInstance().setDataSourceAndPlay(dataBean);
                                }
                                listener.onFetchDataSuccess(dataBean);
                            } else {
                                // A failed reply reports the server's error code with an empty
                                // message, or -1 when parsing returned null.
                                listener.onFetchDataError(musicWrapper == null ? -1 : musicWrapper.getError_code(), "");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Request errors pass the requester's code and message straight through.
                        if (listener != null) {
                            listener.onFetchDataError(code, message);
                        }
                    }
                });

        // Reported after request() returns, however the callback turns out.
        StatReporter.getInstance().report(StatEvent.EVENT_113);
    }

}
