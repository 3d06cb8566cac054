package com.zaltatro.sdk.player;

import com.zaltatro.sdk.player.entity.KGMusicWrapper;

/**
 * 播放器插件对外API
 *
 */
public interface IKGMiNiPlayerAPI extends IKGPlaybackManager {
    /**
     * 设置播放源并开始播放
     */
    void setDataSourceAndPlay(KGMusicWrapper.DataBean myBean);

    /**
     * 销毁播放
     */
    void unbindPlaybackService();

    /**
     * 获取AB副的开始时间
     */
    int getStartTime();

    /**
     * 获取AB副的结束时间
     */
    int getEndTime();

    /**
     * 标识是否允许在后台播放
     *
     * @return
     */
    boolean isCanBackGroundPlay();
}
