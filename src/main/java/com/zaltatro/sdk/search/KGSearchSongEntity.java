/*
 * Plain holder filled by KGSearchSongProtocol.parse, with public fields so the parser assigns them
 * directly. Missing JSON keys leave 0 for numbers and empty strings for text.
 */
package com.zaltatro.sdk.search;

import com.zaltatro.sdk.common.PtcBaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of shareplugin.searchsong: status, error_code and one page of songs.
 */
public class KGSearchSongEntity implements PtcBaseEntity {

    /**
     * 1 is the only value the protocol treats as success.
     */
    public int status;
    public int error_code;
    public DataBean data;

    public static class DataBean implements PtcBaseEntity {
        public int total;
        /**
         * Starts empty rather than null, so the parser can add to it and readers can iterate
         * without a check.
         */
        public List<ListsBean> lists = new ArrayList<>();

        public static class ListsBean implements PtcBaseEntity {
            public String songName;
            public String singerName;
            public String albumName;
            public String oriSongName;
            /** 播放用的 hash 和 album_audio_id（KGMiniPlayerSDK.fetchData 的参数） */
            public String hash;
            public String albumAudioId;

            public String getSongName() {
                return songName;
            }

            public String getSingerName() {
                return singerName;
            }

            public String getAlbumName() {
                return albumName;
            }

            public String getOriSongName() {
                return oriSongName;
            }
        }
    }
}
