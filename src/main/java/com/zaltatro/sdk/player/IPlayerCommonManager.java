package com.zaltatro.sdk.player;

import com.zaltatro.sdk.player.entity.KGMusicWrapper;

/**
 * 播放器统一接口
 *
 */
public interface IPlayerCommonManager {
    /**
     * 开始播放
     *
     * @return
     */
    boolean start();
    /**
     * 停止播放
     */
    void stop();
    /**
     * 暂停播放
     *
     * @return
     */
    boolean pause();
    /**
     * 跳转到指定位置
     *
     * @param milliseconds
     * @return
     */
    boolean seekTo(int milliseconds);
    /**
     * 重置播放器
     */
    void reset();
    /**
     * 是否正在播放
     *
     * @return
     */
    boolean isPlaying();
    /**
     * 获取播放位置
     *
     * @return
     */
    int getCurrentPosition();
    /**
     * 获取音频时长
     *
     * @return
     */
    int getDuration();
    /**
     * 获取播放状态
     *
     * @return
     */
    int getPlayStatus();
    /**
     * 是否开启循环模式
     */
    void setLoop(boolean isLoop);
    /**
     * 异步准备就绪
     *
     */
    void prepareAsync();
    /**
     * 释放资源
     */
    void releasePlayer();
    /**
     * 设置歌曲数据源
     *
     * @param dataSrc
     * @param climaxBean
     */
    void setDataSource(String dataSrc, KGMusicWrapper.DataBean.ClimaxBean climaxBean);
}
