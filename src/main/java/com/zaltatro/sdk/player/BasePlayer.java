/*
 * Holds the state and listener slots shared by player implementations: cached duration, a prepared
 * flag, buffered position, the current data source and six listener references. Subclasses set
 * these fields from the underlying player's events and read the listener slots to forward those
 * events. setCallbacks fills every slot with one PlayerCallbacks object. Apart from storing the
 * data source, the playback methods are left to subclasses.
 */
package com.zaltatro.sdk.player;

import com.zaltatro.sdk.player.entity.KGMusicWrapper;

/**
 * 基础播放器抽象类，实现播放器接口
 *
 */
public abstract class BasePlayer implements IPlayerCommonManager, PlayState {
    /**
     * Stays 0 until a subclass fills it on prepare; bufferedPosition is scaled from it.
     */
    public int duration = 0;
    public boolean prepared = false;
    public String dataSource;
    public CompletionListener completionListener;
    public ErrorListener errorListener;
    public PreparedListener preparedListener;
    public InfoListener infoListener;
    public SeekCompleteListener seekCompleteListener;
    public VideoSizeListener videoSizeListener;
    /**
     * Same unit as duration; it holds a position, not a percentage.
     */
    public int bufferedPosition; // 已缓冲位置

    /**
     * 检查是否为远程数据源
     *
     * @return
     */
    public boolean isRemoteSource() {
        // A null source counts as remote. Only a path starting with "/" counts as local, so
        // "/sdcard/a.mp3" is local while any URL with a scheme is remote.
        return dataSource == null || !dataSource.startsWith("/");
    }

    @Override
    public synchronized void setDataSource(String path, KGMusicWrapper.DataBean.ClimaxBean climaxBean) {
        // Only the path is kept; climaxBean is not used at this level.
        dataSource = path;
    }

    public void setCompletionListener(CompletionListener l) {
        completionListener = l;
    }

    public void setErrorListener(ErrorListener l) {
        errorListener = l;
    }

    public void setPreparedListener(PreparedListener l) {
        preparedListener = l;
    }

    public void setInfoListener(InfoListener l) {
        infoListener = l;
    }

    public void setSeekCompleteListener(SeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setVideoSizeListener(VideoSizeListener l) {
        videoSizeListener = l;
    }

    /**
     * One object fills all six slots; a later call to a single setter replaces just its own slot.
     */
    public void setCallbacks(PlayerCallbacks pcb) {
        setCompletionListener(pcb);
        setErrorListener(pcb);
        setInfoListener(pcb);
        setPreparedListener(pcb);
        setSeekCompleteListener(pcb);
        setVideoSizeListener(pcb);
    }

    /**
     * Combines every listener interface, so one implementation can be passed to setCallbacks.
     */
    public interface PlayerCallbacks extends PreparedListener, CompletionListener, ErrorListener,
                                             InfoListener, SeekCompleteListener, VideoSizeListener {
    }

    public interface CompletionListener {
        /**
         * 当播放完成时调用
         *
         * @param mp 播放器
         */
        void onCompletion(BasePlayer mp);
    }

    public interface ErrorListener {
        /**
         * 当播放错误时调用
         *
         * @param mp   播放器
         * @param what 错误代码
         * @param extra 额外信息
         */
        void onError(BasePlayer mp, int what, int extra);
    }

    public interface PreparedListener {
        /**
         * 当播放准备就绪时调用
         *
         * @param mp 播放器
         */
        void onPrepared(BasePlayer mp);
    }

    public interface InfoListener {
        /**
         * 当播放信息更新时调用
         *
         * @param what 信息类型
         * @param extra 额外信息
         */
        void onInfo(BasePlayer mp, int what, int extra);
    }

    public interface SeekCompleteListener {
        /**
         * 当跳转完成时调用
         *
         * @param mp 播放器
         */
        void onSeekComplete(BasePlayer mp);
    }

    /**
     * Declares no methods, so nothing is ever called through this slot.
     */
    public interface VideoSizeListener {
    }
}
