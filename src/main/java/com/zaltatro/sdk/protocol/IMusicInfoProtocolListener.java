/*
 * Receives one music-info fetch result: parsed song data, or an error code with message.
 */
package com.zaltatro.sdk.protocol;

import com.zaltatro.sdk.player.entity.KGMusicWrapper;

public interface  IMusicInfoProtocolListener {
    void onFetchDataSuccess(KGMusicWrapper.DataBean dataBean);

    void onFetchDataError(int errorCode, String errorMsg);
}
