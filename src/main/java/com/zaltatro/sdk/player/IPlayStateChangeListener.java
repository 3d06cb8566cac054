package com.zaltatro.sdk.player;

/**
 * 播放状态监听器接口
 *
 */
public interface IPlayStateChangeListener {
    /**
     * 播放状态改变回调
     *
     * @param playState 播放状态
     */
    void onChangePlayState(int playState);

    /**
     * 播放错误回调
     *
     * @param what 错误代码
     * @param type 错误类型
     * @param play 是否正在播放
     */
    void onPlayError(int what, int type, int play);
}
