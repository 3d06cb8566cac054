/*
 * Runs a song search. getSearchSongData packs the query into a JSON string, nests that string
 * inside an outer JSON object, and sends it through ApiRequester to the searchsong method. The
 * answer comes back through ProtocolCallback, parse() turns it into a KGSearchSongEntity, and the
 * listener gets it as a success or an error. parse() is static, so it also works on any stored
 * answer string.
 */
package com.zaltatro.sdk.search;

import android.text.TextUtils;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.common.SdkConfig;
import com.zaltatro.sdk.common.device.DeviceIdUtils;
import com.zaltatro.sdk.protocol.ApiRequester;
import com.zaltatro.sdk.protocol.MusicInfoParser;
import com.zaltatro.sdk.protocol.ProtocolCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索歌曲：shareplugin.searchsong，签名请求同 MusicInfoFetcher
 */
public class KGSearchSongProtocol {

    /**
     * One requester per protocol object, reused for every search it starts.
     */
    private final ApiRequester requester = new ApiRequester();

    /**
     * @param keyword 关键字
     * @param page 页码，从 1 开始
     * @param pageSize 每页条数
     * @param userId 用户 id，可为空
     * @param isCorrection 是否允许纠错
     * @param tag 高亮标签，可为空
     */
    public void getSearchSongData(String keyword, int page, int pageSize, String userId,
            boolean isCorrection, String tag, final ISearchMusicProtocolListener listener) {
        JSONObject businessData = new JSONObject();
        JSONObject baseData = new JSONObject();
        try {
            businessData.put("keyword", keyword);
            businessData.put("page", page);
            businessData.put("pagesize", pageSize);
            // org.json drops a key when put gets a null value, so a null userId or tag is left out
            // of the request.
            businessData.put("userid", userId);
            // The boolean travels as 1 or 0.
            businessData.put("iscorrection", isCorrection ? 1 : 0);
            businessData.put("tag", tag);
            businessData.put("mid", DeviceIdUtils.getDeviceIdNumeric(KGMiniPlayerSDK.getAppContext()));
            businessData.put("platform", DeviceIdUtils.getPlatform(KGMiniPlayerSDK.getAppContext()));
            businessData.put("token", SdkConfig.token);
            // The business fields go out as one JSON string inside the outer object, so they are
            // encoded twice.
            baseData.put("business_data", businessData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requester.request(MusicInfoParser.baseUrl, "shareplugin.searchsong", baseData.toString(), new ProtocolCallback() {
            @Override
            public void onSuccess(String resultStr) {
                // Without a listener the answer is not even parsed.
                if (listener == null) {
                    return;
                }
                KGSearchSongEntity entity = parse(resultStr);
                // Success needs status 1 and a data object; an empty song list still counts as
                // success.
                if (entity != null && entity.status == 1 && entity.data != null) {
                    listener.onSearchSuccess(entity);
                } else {
                    // -1 marks an answer that could not be parsed. Otherwise the server's
                    // error_code goes out, 0 when it was missing, with an empty message.
                    listener.onSearchError(entity == null ? -1 : entity.error_code, "");
                }
            }

            @Override
            public void onError(int status, String errorMsg) {
                if (listener != null) {
                    listener.onSearchError(status, errorMsg);
                }
            }
        });
    }

    /**
     * Null for empty or malformed input.
     */
    public static KGSearchSongEntity parse(String resultStr) {
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(resultStr);
            KGSearchSongEntity entity = new KGSearchSongEntity();
            // optInt gives 0 for a missing or non-numeric field, so a reply without status fails
            // the success check.
            entity.status = json.optInt("status");
            entity.error_code = json.optInt("error_code");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                KGSearchSongEntity.DataBean dataBean = new KGSearchSongEntity.DataBean();
                dataBean.total = data.optInt("total");
                JSONArray lists = data.optJSONArray("lists");
                if (lists != null) {
                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject item = lists.optJSONObject(i);
                        // Entries that are not objects are skipped, so lists may end up shorter
                        // than the array.
                        if (item == null) {
                            continue;
                        }
                        KGSearchSongEntity.DataBean.ListsBean bean = new KGSearchSongEntity.DataBean.ListsBean();
                        bean.songName = item.optString("songname");
                        bean.singerName = item.optString("singername");
                        bean.albumName = item.optString("album_name");
                        bean.oriSongName = item.optString("ori_songname");
                        bean.hash = item.optString("hash");
                        bean.albumAudioId = item.optString("album_audio_id");
                        dataBean.lists.add(bean);
                    }
                }
                entity.data = dataBean;
            }
            return entity;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
