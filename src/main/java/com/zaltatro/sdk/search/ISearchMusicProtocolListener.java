/*
 * KGSearchSongProtocol calls exactly one of these per server answer, and neither when no listener
 * was given.
 */
package com.zaltatro.sdk.search;

/**
 * Receives either the parsed search result or an error code with its message.
 */
public interface ISearchMusicProtocolListener {
    void onSearchSuccess(KGSearchSongEntity entity);

    void onSearchError(int errorCode, String errorMsg);
}
