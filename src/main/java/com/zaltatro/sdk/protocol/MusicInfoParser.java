/*
 * Turns a JSON response string into a KGMusicWrapper. parse reads the top-level status and
 * error_code. When a "data" object exists, it fills a DataBean field by field, attaches audio
 * info, album, climax and author beans from the helper parsers, and finally sets the fee type and
 * status through applyFeeInfo. The helpers return an empty bean or an empty list when their key is
 * missing. Missing scalar keys fall back to optString's "" and optInt's 0. applyFeeInfo must run
 * after the audio info is set, because its fallback path reads that audio info from the bean.
 */
package com.zaltatro.sdk.protocol;

import android.text.TextUtils;

import com.zaltatro.sdk.player.entity.KGMusicWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicInfoParser {
    public static String baseUrl = "https://apiopen.zaltatro.com/kggw";

    /**
     * 解析 返回数据
     */
    public static KGMusicWrapper parse(String resultStr) {
        // Null or empty input returns null. Text that is not valid JSON makes the JSONObject
        // constructor throw, and the still-empty wrapper created below is returned, so callers
        // must handle both outcomes.
        if (TextUtils.isEmpty(resultStr)) return null;
        KGMusicWrapper wrapper = null;

        try {
            wrapper = new KGMusicWrapper();
            JSONObject json = new JSONObject(resultStr);
            // optInt gives 0 both when the key is missing and when its value is not a number.
            wrapper.setStatus(json.optInt("status"));
            wrapper.setError_code(json.optInt("error_code"));
            KGMusicWrapper.DataBean dataBean = new KGMusicWrapper.DataBean();
            // Without a "data" object, setData is never called on the wrapper.
            JSONObject data = json.optJSONObject("data");

            if (data != null) {
                dataBean.setBpm(data.optString("bpm"));
                dataBean.setPublish_date(data.optString("publish_date"));
                dataBean.setExtname(data.optString("extname"));
                dataBean.setAudio_id(data.optString("audio_id"));
                dataBean.setIs_publish(data.optString("is_publish"));
                dataBean.setIs_search(data.optString("is_search"));
                dataBean.setIs_original(data.optString("is_original"));
                dataBean.setBpm_desc(data.optString("bpm_desc"));
                dataBean.setRemark(data.optString("remark"));
                dataBean.setOri_audio_name(data.optString("ori_audio_name"));
                dataBean.setLanguage(data.optString("language"));
                dataBean.setVersion(data.optString("version"));
                dataBean.setSongname(data.optString("songname"));
                dataBean.setOfficial_songname(data.optString("official_songname"));
                dataBean.setAlbum_audio_id(data.optString("album_audio_id"));
                dataBean.setBpm_type(data.optString("bpm_type"));
                dataBean.setSuffix_audio_name(data.optString("suffix_audio_name"));
                dataBean.setMixsong_type(data.optString("mixsong_type"));
                dataBean.setAuthor_name(data.optString("author_name"));
                dataBean.setPrivilegeType(data.optInt("privilegeType"));
                dataBean.setUrl(data.optString("url"));

                // 解析 音质信息
                KGMusicWrapper.DataBean.AudioInfoBean audioInfoBean = parseAudioInfo(data);
                dataBean.setAudio_info(audioInfoBean);

                // 解析专辑信息
                KGMusicWrapper.DataBean.AlbumInfoBean albumInfoBean = parseAlbumInfo(data);
                dataBean.setAlbum_info(albumInfoBean);

                // 解析副歌部分信息
                KGMusicWrapper.DataBean.ClimaxBean climaxBean = parseClimax(data);
                dataBean.setClimax(climaxBean);

                // 解析 作者信息
                ArrayList<KGMusicWrapper.DataBean.AuthorsBean> authors = parseAuthors(data);
                dataBean.setAuthors(authors);

                // Must follow setAudio_info, since the fallback fee calculation reads
                // dataBean.getAudio_info().
                applyFeeInfo(dataBean,data);

                wrapper.setData(dataBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return wrapper;
    }

    /**
     * 解析 Audio_info 信息
     */
    public static KGMusicWrapper.DataBean.AudioInfoBean parseAudioInfo(JSONObject json) {
        // When audio_info is absent, this bean is returned with nothing set on it.
        KGMusicWrapper.DataBean.AudioInfoBean audioInfoBean = new KGMusicWrapper.DataBean.AudioInfoBean();
        JSONObject audio_info = json.optJSONObject("audio_info");
        if (audio_info != null) {
            audioInfoBean.setBitrate_super(audio_info.optString("bitrate_super"));
            audioInfoBean.setFilesize_320(audio_info.optString("filesize_320"));
            audioInfoBean.setHash_128(audio_info.optString("hash_128"));
            audioInfoBean.setPrivilege_high(audio_info.optString("privilege_high"));
            audioInfoBean.setFilesize(audio_info.optString("filesize"));
            audioInfoBean.setBitrate(audio_info.optString("bitrate"));
            audioInfoBean.setTimelength_flac(audio_info.optString("timelength_flac"));
            audioInfoBean.setHash_320(audio_info.optString("hash_320"));
            audioInfoBean.setHash_super(audio_info.optString("hash_super"));
            audioInfoBean.setHash_high(audio_info.optString("hash_high"));
            audioInfoBean.setBitrate_high(audio_info.optString("bitrate_high"));
            audioInfoBean.setPay_type(audio_info.optInt("pay_type"));
            audioInfoBean.setFilesize_high(audio_info.optString("filesize_high"));
            audioInfoBean.setFilesize_flac(audio_info.optString("filesize_flac"));
            audioInfoBean.setTimelength_super(audio_info.optString("timelength_super"));
            audioInfoBean.setPrivilege_128(audio_info.optString("privilege_128"));
            audioInfoBean.setBitrate_flac(audio_info.optString("bitrate_flac"));
            audioInfoBean.setTimelength_320(audio_info.optString("timelength_320"));
            audioInfoBean.setTimelength_high(audio_info.optString("timelength_high"));
            audioInfoBean.setPrivilege_320(audio_info.optString("privilege_320"));
            audioInfoBean.setHash(audio_info.optString("hash"));
            audioInfoBean.setAudio_id(audio_info.optString("audio_id"));
            audioInfoBean.setFilesize_128(audio_info.optString("filesize_128"));
            audioInfoBean.setIs_file_head_320(audio_info.optString("is_file_head_320"));
            audioInfoBean.setExtname(audio_info.optString("extname"));
            audioInfoBean.setPrivilege_super(audio_info.optString("privilege_super"));
            audioInfoBean.setPrivilege(audio_info.optString("privilege"));
            audioInfoBean.setExtname_super(audio_info.optString("extname_super"));
            audioInfoBean.setFilesize_super(audio_info.optString("filesize_super"));
            audioInfoBean.setPrivilege_flac(audio_info.optString("privilege_flac"));
            audioInfoBean.setHash_flac(audio_info.optString("hash_flac"));
            audioInfoBean.setTimelength_128(audio_info.optString("timelength_128"));
            audioInfoBean.setType(audio_info.optString("type"));
            audioInfoBean.setIs_file_head(audio_info.optString("is_file_head"));
            audioInfoBean.setTimelength(audio_info.optString("timelength"));

            // trans_param is set only when present, so getTrans_param can be null afterwards;
            // resolveFeeType checks for that.
            JSONObject trans_param = audio_info.optJSONObject("trans_param");
            if (trans_param != null) {
                KGMusicWrapper.DataBean.AudioInfoBean.TransParamBean paramBean = new KGMusicWrapper.DataBean.AudioInfoBean.TransParamBean();
                paramBean.setDisplay(trans_param.optInt("display"));
                paramBean.setDisplay_rate(trans_param.optInt("display_rate"));
                paramBean.setMusicpack_advance(trans_param.optInt("musicpack_advance"));
                // Only the presence of a hash_offset object is recorded; its contents are not
                // read.
                if (trans_param.optJSONObject("hash_offset") != null) {
                    paramBean.setExistListenPart(true);
                }
                audioInfoBean.setTrans_param(paramBean);
            }
        }

        return audioInfoBean;
    }

    /**
     * 解析 作者信息
     */
    public static ArrayList<KGMusicWrapper.DataBean.AuthorsBean> parseAuthors(JSONObject json)
            throws JSONException {
        ArrayList<KGMusicWrapper.DataBean.AuthorsBean> authors = new ArrayList<>();
        // A missing authors array yields an empty list, never null.
        JSONArray jsonArray = json.optJSONArray("authors");
        if (jsonArray != null) {
            KGMusicWrapper.DataBean.AuthorsBean authorsBean;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element must be a JSON object for this cast to succeed.
                JSONObject js = (JSONObject) jsonArray.get(i);
                if (js != null) {
                    authorsBean = new KGMusicWrapper.DataBean.AuthorsBean();
                    authorsBean.setAuthor_id(js.optString("author_id"));
                    authorsBean.setSizable_avatar(js.optString("sizable_avatar"));
                    authorsBean.setIs_publish(js.optString("is_publish"));
                    authorsBean.setAuthor_name(js.optString("author_name"));
                    authors.add(authorsBean);
                }
            }
        }

        return authors;
    }

    /**
     * 解析 副歌部分信息
     */
    public static KGMusicWrapper.DataBean.ClimaxBean parseClimax(JSONObject json) {
        // When "climax" is absent, parse still attaches this bean with nothing set; parseAlbumInfo
        // behaves the same way.
        KGMusicWrapper.DataBean.ClimaxBean climaxBean = new KGMusicWrapper.DataBean.ClimaxBean();
        JSONObject climax = json.optJSONObject("climax");
        if (climax != null) {
            climaxBean.setStart_time(climax.optString("start_time"));
            climaxBean.setEnd_time(climax.optString("end_time"));
            climaxBean.setTimelength(climax.optString("timelength"));
            climaxBean.setAuthor_name(climax.optString("author_name"));
            climaxBean.setHash(climax.optString("hash"));
            climaxBean.setAudio_id(climax.optString("audio_id"));
            climaxBean.setAudio_name(climax.optString("audio_name"));

        }
        return climaxBean;
    }

    /**
     * 解析专辑信息
     */
    public static KGMusicWrapper.DataBean.AlbumInfoBean parseAlbumInfo(JSONObject json) {
        KGMusicWrapper.DataBean.AlbumInfoBean albumInfoBean = new KGMusicWrapper.DataBean.AlbumInfoBean();
        JSONObject album_info = json.optJSONObject("album_info");
        if (album_info != null) {
            albumInfoBean.setAlbum_name(album_info.optString("album_name"));
            albumInfoBean.setPublish_date(album_info.optString("publish_date"));
            albumInfoBean.setAlbum_id(album_info.optString("album_id"));
            albumInfoBean.setIs_publish(album_info.optString("is_publish"));
            albumInfoBean.setSizable_cover(album_info.optString("sizable_cover"));

        }
        return albumInfoBean;
    }

    /**
     * 根据音质信息的权限位计算歌曲付费类型
     */
    public static int resolveFeeType(KGMusicWrapper.DataBean.AudioInfoBean audioInfoBean,JSONObject deprecated){
        // The privilege string must hold a parseable int, or parseInt throws
        // NumberFormatException. The checks run in order: 0 gives 1, bit 0 set gives 6, bit 1
        // clear gives 2, musicpack_advance 1 gives 3, a deprecated type of "album" gives 5, and
        // anything else gives 4. For example, privilege 8 has neither low bit set and gives 2.
        int privilege = Integer.parseInt(audioInfoBean.getPrivilege());
        if(privilege == 0){
            return 1;
        }else if((privilege & 1) > 0){
            return 6;
        }else{
            if((privilege & 2) ==0){
                return 2;
            }else if(audioInfoBean.getTrans_param() != null && audioInfoBean.getTrans_param().getMusicpack_advance() == 1){
                return 3;
            }else if(deprecated != null && "album".equals(deprecated.optString("type"))){
                return 5;
            }else{
                return 4;
            }
        }
    }

    /**
     * 计算并设置歌曲付费类型和付费状态
     */
    public static void applyFeeInfo(KGMusicWrapper.DataBean dataBean,JSONObject json){
        // -1 marks both values as not yet known.
        int songFeeType = -1;
        int songFeeStatus = -1;
        // A songFeeType sent by the server wins. If the key exists but holds no int, optInt
        // returns -1 and the type is derived below. songFeeStatus then also comes from the server,
        // defaulting to -1.
        if(json.has("songFeeType")){
            songFeeType = json.optInt("songFeeType",-1);
            songFeeStatus = json.optInt("songFeeStatus",-1);
        }
        if(songFeeType == -1){
            // The derivation prefers the usercopyright object and falls back to the audio info
            // privilege only when usercopyright is absent.
            JSONObject useCopyRight = json.optJSONObject("usercopyright");
            if(useCopyRight == null ){
                KGMusicWrapper.DataBean.AudioInfoBean audioInfoBean = dataBean.getAudio_info();
                // The variable is reused for the deprecated object, which may be null.
                useCopyRight = json.optJSONObject("deprecated");
                songFeeType = resolveFeeType(audioInfoBean,useCopyRight);
                // In this fallback the status is 1 for types 1 and 2 and 0 otherwise. For example,
                // privilege 0 gives type 1 and status 1.
                songFeeStatus = (songFeeType == 1 || songFeeType == 2) ? 1 : 0;
            }else{
                // usercopyright must contain a qualities object with a "128" entry, and both the
                // status and the privilege come from that entry.
                JSONObject quality128 = useCopyRight.optJSONObject("qualities").optJSONObject("128");
                songFeeStatus = quality128.optInt("status");
                int privilege = quality128.optInt("privilege");
                // These are the same bit tests as in resolveFeeType, but album_pay_type above 0 is
                // checked before viponly_tag. So privilege 2 with album_pay_type 1 and viponly_tag
                // 1 gives 5, not 3.
                if(privilege == 0){
                    songFeeType = 1;
                }else if((privilege & 1) > 0){
                    songFeeType = 6;
                }else {
                    if((privilege & 2) == 0){
                        songFeeType = 2;
                    }else if(useCopyRight.optInt("album_pay_type") > 0){
                        songFeeType = 5;
                    }else if(useCopyRight.optInt("viponly_tag") == 1){
                        songFeeType = 3;
                    }else{
                        songFeeType = 4;
                    }
                }
            }
        }
        // A server songFeeType other than -1 is stored as given; otherwise the type is one of 1 to
        // 6. songFeeStatus can remain -1 only on the server path.
        dataBean.setSongFeeType(songFeeType);
        dataBean.setSongFeeStatus(songFeeStatus);
    }
}
