/*
 * Extends the shared player operations of IPlayerCommonManager with the song being played, the
 * auto-play choice that isAutoPlay reads back after setAutoPlay, background permission and one
 * state listener.
 */
package com.zaltatro.sdk.player;

import com.zaltatro.sdk.player.entity.KGMusicWrapper;

/**
 * 播放管理接口：播放器操作加上当前歌曲、自动播放和状态监听
 *
 */
public interface IKGPlaybackManager extends IPlayerCommonManager {
    /**
     * 获取当前歌曲
     */
    KGMusicWrapper.DataBean getCurMusic();

    /**
     * 设置当前歌曲
     */
    void setCurMusic(KGMusicWrapper.DataBean music);

    /**
     * 准备就绪后是否自动播放
     */
    boolean isAutoPlay();

    void setAutoPlay(boolean autoPlay);

    /**
     * 设置是否允许在后台播放
     */
    void setCanBackGroundPlay(boolean canBackGroundPlay);

    /**
     * 设置播放状态监听
     */
    void setPlayStateChangeListener(IPlayStateChangeListener listener);
}
