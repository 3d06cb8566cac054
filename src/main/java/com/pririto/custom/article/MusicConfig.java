/*
 * Holds constants for the music picker and a keyword filter for songs that the whole process
 * shares. MusicFilter.loadKeywords fetches a keyword list from the server and stores it in the
 * static KEYWORDS list. matchesKeyword then checks a search result's song, singer, album and
 * original song names against that list. The fetch runs asynchronously, so any check made before
 * it completes sees an empty list and lets every non-null song through.
 */
package com.pririto.custom.article;

import androidx.annotation.NonNull;

import com.zaltatro.sdk.search.KGSearchSongEntity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MusicConfig {
    // 音乐模式
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_ELEVEN = 11;
    private static final int MODE_TWELVE = 12;
    private static final int MODE_TWENTY_ONE = 21;
    private static final int MODE_TWENTY_TWO = 22;
    private static final int MODE_THIRTY_ONE = 31;
    private static final int MODE_THIRTY_TWO = 32;
    private static final int MODE_FORTY_ONE = 41;
    private static final int MODE_FORTY_TWO = 42;
    private static final int MODE_FIFTY_ONE = 51;
    public static final int MODE_FIFTY_TWO = 52;

    private static final boolean ENABLE_CACHE = true;

    /**
     * 是否启用音乐
     */
    public static final boolean ENABLE_MUSIC = true;

    /**
     * 禁用“无音乐”选项
     */
    public static final String DISABLE_NO_MUSIC_EXTRA = "EXTRA_DISABLE_NO_MUSIC";

    /**
     * 默认选择的音乐
     */
    public static final String SELECTED_MUSIC_EXTRA = "EXTRA_SELECTED_MUSIC";

    private static final String TAG = "a1";

    /**
     * KEYWORDS and loaded are static, so every caller shares them. KEYWORDS is public and mutable,
     * and each successful load replaces its whole content.
     */
    public static class MusicFilter {
        public static final ArrayList<String> KEYWORDS = new ArrayList<>();
        /**
         * Becomes true only after a successful reply that carries a list. Failures leave it false,
         * so a later loadKeywords call tries again.
         */
        private static boolean loaded;

        static void setLoaded(boolean loaded) {
            MusicFilter.loaded = loaded;
        }

        /**
         * 检测音乐是否被限制
         *
         * @param dataBean 歌曲信息
         * @return 是否被限制
         */
        public static boolean matchesKeyword(KGSearchSongEntity.DataBean.ListsBean dataBean) {
            // A null entry counts as restricted, so callers drop it instead of showing it.
            if (null == dataBean) {
                return true;
            }

            // An empty list, whether not loaded yet or loaded empty, restricts nothing.
            if (KEYWORDS.isEmpty()) {
                return false;
            }

            // Matching is case-insensitive substring search, and the first hit on any of the four
            // names returns true. Example: keyword "Live" becomes "live", and song name "Alive
            // Tonight" lowercases to "alive tonight", which contains it, so the song is
            // restricted.
            for (String keyword : KEYWORDS) {
                keyword = keyword.toLowerCase();
                String songName = dataBean.getSongName();
                if (songName != null && songName.toLowerCase()
                        .contains(keyword)) {
                    return true;
                }

                String singerName = dataBean.getSingerName();
                if (singerName != null && singerName.toLowerCase()
                        .contains(keyword)) {
                    return true;
                }

                String albumName = dataBean.getAlbumName();
                if (albumName != null && albumName.toLowerCase()
                        .contains(keyword)) {
                    return true;
                }
                String oriSongName = dataBean.getOriSongName();
                if (oriSongName != null && oriSongName.toLowerCase()
                        .contains(keyword)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 加载限制的音乐关键字
         */
        public static void loadKeywords() {
            // Only a completed load stops further requests. Calls made before the first reply
            // arrives each send their own request.
            if (loaded) {
                return;
            }

            Map<String, Object> params = DataHelper.createAccountParams();
            // A new Retrofit service with Gson conversion is built on each call that gets past the
            // guard. The request parameters come from DataHelper.createAccountParams.
            MainApiService apiService = new Retrofit.Builder()
                    .baseUrl("https://lyrics-api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getActiveClient())
                    .build()
                    .create(MainApiService.class);
            apiService.getDisabledMusicKeywords(params)
                    .enqueue(new Callback<ResultList<String>>() {
                        @Override
                        public void onResponse(@NonNull Call<ResultList<String>> call, @NonNull Response<ResultList<String>> response) {
                            try {
                                ResultList<String> result = response.body();
                                // A missing body, an unsuccessful result or a null list returns
                                // early without setting loaded, so the old keywords stay and the
                                // next call retries.
                                if (null == result || !result.isSuccess() || null == result.list) {
                                    return;
                                }
                                // Clearing before adding replaces the list instead of merging with
                                // earlier keywords.
                                setLoaded(true);
                                KEYWORDS.clear();
                                if (null != result.list) {
                                    KEYWORDS.addAll(result.list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResultList<String>> call, @NonNull Throwable t) {
                            // A network failure is only printed; loaded stays false, so a later
                            // call retries.
                            t.printStackTrace();
                        }
                    });
        }
    }
}
