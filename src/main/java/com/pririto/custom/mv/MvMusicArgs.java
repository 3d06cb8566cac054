/*
 * Holds private string constants used as argument and extra keys for music, song and audio ids, a
 * return flag, a show-works flag, search text, current music name and keyword. It also holds a log
 * tag, a page size of 20 and a default mode of 1, and nothing outside the class can read any of
 * them.
 */
package com.pririto.custom.mv;

import org.jetbrains.annotations.NotNull;

public final class MvMusicArgs {
    @NotNull
    private static final String musicUidArgKey = "ARG_MUSIC_UID";
    @NotNull
    private static final String musicIdArgKey = "ARG_MUSIC_ID";
    @NotNull
    private static final String songIdArgKey = "ARG_SONG_ID";
    @NotNull
    private static final String kugouAudioIdArgKey = "ARG_KUGOU_AUDIO_ID";
    @NotNull
    private static final String logTag = "MvMusicFragment";
    @NotNull
    private static final String returnMusicArgKey = "ARG_RETURN_MUSIC";
    @NotNull
    private static final String showWorksAfterCreateKey = "EXTRA_SHOW_WORKS_AFTER_CREATE";
    private static final int pageSize = 20;
    @NotNull
    private static final String searchTextArgKey = "ARG_SEARCH_TEXT";
    @NotNull
    private static final String currentMusicNameArgKey = "ARG_CURRENT_MUSIC_NAME";
    @NotNull
    private static final String keyWordArgKey = "ARG_KEY_WORD";

    private static final int defaultMode = 1;
}
