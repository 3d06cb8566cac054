/*
 * Adapts Android's MediaPlayer to the BasePlayer contract. Playback goes through a caching proxy:
 * setDataSource turns the original URL into a proxy URL and requests audio focus. The caller then
 * drives prepareAsync, start, pause, seekTo, stop, reset and releasePlayer. Each MediaPlayer
 * callback is wrapped by a field listener that updates playStatus, prepared, duration and
 * bufferedPosition before forwarding to the inherited listener slots, passing this wrapper as the
 * player. pause, prepareAsync, seekTo, start and stop catch exceptions and upload them through
 * KGLog, and pause and start also report statistics events.
 */
package com.zaltatro.sdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.common.uitls.KGLog;
import com.zaltatro.sdk.mediacache.CacheListener;
import com.zaltatro.sdk.mediacache.CacheProxy;
import com.zaltatro.sdk.player.entity.KGMusicWrapper;
import com.zaltatro.sdk.stat.StatEvent;
import com.zaltatro.sdk.stat.StatReporter;

import java.io.File;

public class KGMediaPlayer extends BasePlayer implements CacheListener {

    /**
     * The single MediaPlayer that every method delegates to; it can no longer be used after
     * releasePlayer.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Tracks state from the calls and callbacks seen here, not by querying MediaPlayer; it is -1
     * only until the constructor finishes.
     */
    public int playStatus = -1;

    /**
     * Filled lazily by requestAudioFocus.
     */
    public AudioManager audioManager = null;

    public KGMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // Field initialisers run before the constructor body, so the wrapper listeners already
        // exist when attachListeners registers them.
        clearListeners();
        attachListeners();
        playStatus = STATE_IDLE;
    }

    /**
     * Reflects only setLooping; setLoop does not touch MediaPlayer.
     */
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    /**
     * 播放前为了获取音频焦点，当音频焦点被抢走，就停止播放
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Both loss cases call stop(), not pause(), and regaining focus only logs. Playback
            // therefore does not resume by itself, and a stopped MediaPlayer must be prepared
            // again before start.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 重新获得了音频焦点
                    KGLog.d("KGLog-KGMediaPlayer", "AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 失去音频焦点很长时间
                    KGLog.d("KGLog-KGMediaPlayer", "AUDIOFOCUS_LOSS");
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 暂时性失去音频焦点
                    stop();
                    KGLog.d("KGLog-KGMediaPlayer", "AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                // Ducking is only logged; the volume stays as it is.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 暂时失去焦点，但可降低音量继续播放
                    KGLog.d("KGLog-KGMediaPlayer", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
            }
        }
    };

    /**
     * 申请音频焦点
     */
    public void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) KGMiniPlayerSDK.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // Without an AudioManager no focus is requested, and setDataSource carries on.
        if (audioManager == null) return;
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public MediaPlayer.OnPreparedListener mediaPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Duration is cached here because the buffering listener scales its percentage by it.
            playStatus = STATE_PREPARED;
            prepared = true;
            duration = mediaPlayer.getDuration();
            // Remote sources keep whatever bufferedPosition they had until onBufferingUpdate
            // recalculates it.
            if (isRemoteSource()) {
                // 远程源：等待 OnBufferingUpdateListener 更新缓冲位置
            } else {
                // 本地源：视为已全部缓冲
                bufferedPosition = duration;
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(KGMediaPlayer.this);
            }
        }
    };


    public MediaPlayer.OnErrorListener mediaErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // prepared turns false, so getCurrentPosition returns 0 until a seek completes or a
            // new prepare finishes.
            playStatus = STATE_ERROR;
            prepared = false;
            if (errorListener != null) {
                errorListener.onError(KGMediaPlayer.this, what, extra);
            }
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_ERROR_SERVER_DIED");
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_ERROR_UNKNOWN");
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_ERROR_MALFORMED");
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_ERROR_UNSUPPORTED");
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_ERROR_IO");
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_ERROR_TIMED_OUT");
                    break;
            }
            switch (extra) {
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_INFO_BAD_INTERLEAVING");
                    break;
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_INFO_METADATA_UPDATE");
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_INFO_BUFFERING_START");
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_INFO_BUFFERING_END");
                    break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_INFO_NOT_SEEKABLE");
                    break;
                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_INFO_UNKNOWN");
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_INFO_VIDEO_RENDERING_START");
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    KGLog.d("KGLog-KGMediaPlayer", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                    break;
            }
            // Returning false tells MediaPlayer the error was not handled, so it then calls
            // onCompletion, which overwrites STATE_ERROR with STATE_COMPLETED.
            return false;
        }
    };

    public MediaPlayer.OnCompletionListener mediaCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playStatus = STATE_COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion(KGMediaPlayer.this);
            }
        }
    };

    public MediaPlayer.OnInfoListener mediaInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                // Buffering start and end are renumbered to 0 and 1, and every other what value
                // passes unchanged. For example, MEDIA_INFO_BUFFERING_START, which is 701, reaches
                // the listener as 0.
                int info = what;
                // 转换缓冲状态
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    info = 0; // MEDIA_INFO_BUFFERING_START
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    info = 1; // MEDIA_INFO_BUFFERING_END
                }
                infoListener.onInfo(KGMediaPlayer.this, info, extra);
            }
            return false;
        }
    };

    public MediaPlayer.OnSeekCompleteListener mediaSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // A finished seek marks the player prepared, which lets getCurrentPosition read the
            // position again.
            prepared = true;
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(KGMediaPlayer.this);
            }
        }
    };
    public MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // percent 是 0-100 的缓冲百分比
            bufferedPosition = (int) (percent * 1.0 / 100 * duration);
        }
    };

    /**
     * Clears all seven slots, including the video size listener that attachListeners never sets.
     */
    public void clearListeners() {
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
    }

    /**
     * Registers six wrappers; video size changes are not listened to.
     */
    public void attachListeners() {
        mediaPlayer.setOnPreparedListener(mediaPreparedListener);
        mediaPlayer.setOnCompletionListener(mediaCompletionListener);
        mediaPlayer.setOnErrorListener(mediaErrorListener);
        mediaPlayer.setOnSeekCompleteListener(mediaSeekCompleteListener);
        mediaPlayer.setOnInfoListener(mediaInfoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
    }

    /**
     * Cache progress is not used; bufferedPosition comes from MediaPlayer's buffering updates
     * instead.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
    }

    public void setLooping(boolean loop) {
        mediaPlayer.setLooping(loop);
    }

    /**
     * Looping is set only through setLooping; this interface method changes nothing.
     */
    @Override
    public void setLoop(boolean loop) {
    }

    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
        try {
            // Before prepare, after an error, or on any exception, the position reads as 0.
            if (prepared) {
                currentPosition = mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
        }
        return currentPosition;
    }

    @Override
    public int getDuration() {
        // Reads MediaPlayer directly rather than the cached field, with no exception handling.
        return mediaPlayer.getDuration();
    }

    @Override
    public int getPlayStatus() {
        return playStatus;
    }

    @Override
    public boolean isPlaying() {
        // An exception, such as MediaPlayer throwing in an invalid state, reads as not playing.
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean pause() {
        try {
            // MediaPlayer is paused only while playing, but the status becomes STATE_PAUSED and
            // EVENT_104 is reported either way. Pausing a prepared player that has not started
            // therefore still returns true.
            if (isPlaying()) {
                mediaPlayer.pause();
            }
            playStatus = STATE_PAUSED;
            StatReporter.getInstance().report(StatEvent.EVENT_104);
            return true;
        } catch (Exception e) {
            KGLog.uploadException(e);
        }
        return false;
    }

    @Override
    public void prepareAsync() {
        try {
            // STATE_PREPARING is set only if the call returned; on an exception the status stays
            // as it was. onPrepared later sets STATE_PREPARED.
            mediaPlayer.prepareAsync();
            playStatus = STATE_PREPARING;
        } catch (Exception e) {
            KGLog.uploadException(e);
        }
    }

    @Override
    public void releasePlayer() {
        // The native player is freed before the listener slots are cleared, and the status ends as
        // STATE_STOPPED.
        mediaPlayer.release();
        clearListeners();
        playStatus = STATE_STOPPED;
    }

    @Override
    public void reset() {
        // Cached fields are cleared first, so later reads see 0 and not prepared. reset() then
        // returns MediaPlayer to its idle state, ready for a new setDataSource.
        duration = 0;
        dataSource = null;
        prepared = false;
        mediaPlayer.stop();
        playStatus = STATE_IDLE;
        mediaPlayer.reset();
    }

    @Override
    public boolean seekTo(int milliseconds) {
        // Neither playStatus nor prepared changes here; onSeekComplete sets prepared when the seek
        // lands.
        try {
            mediaPlayer.seekTo(milliseconds);
            return true;
        } catch (Exception e) {
            KGLog.uploadException(e);
            return false;
        }
    }

    @Override
    public void setDataSource(String dataSrc, KGMusicWrapper.DataBean.ClimaxBean climaxBean) {
        try {
            // The cache listener is registered and caching prepared before MediaPlayer receives
            // the proxy URL. A failure goes to the error listener; the status is left as it is.
            CacheProxy proxy = KGMiniPlayerSDK.getProxy();
            proxy.registerCacheListener(this, dataSrc);
            // The proxy registers and caches the original URL, while MediaPlayer and dataSource
            // get the proxy URL, so isRemoteSource judges the proxy URL.
            String playUrl = proxy.getProxyUrl(dataSrc);
            proxy.prepareCache(dataSrc);
            super.setDataSource(playUrl, climaxBean);
            mediaPlayer.setDataSource(playUrl);
            // Audio focus is requested only when the data source was set without an exception.
            requestAudioFocus();
        } catch (Exception e) {
            if (errorListener != null) {
                // Failures reach the listener as MEDIA_ERROR_UNKNOWN with extra 0; the caught
                // exception itself is not passed on.
                errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public boolean start() {
        try {
            // The result is true only if start succeeded, and EVENT_105 is reported only then.
            mediaPlayer.start();
            playStatus = STATE_STARTED;
            StatReporter.getInstance().report(StatEvent.EVENT_105);
            return true;
        } catch (Exception e) {
            KGLog.uploadException(e);
        }
        return false;
    }
    @Override
    public void stop() {
        try {
            // STATE_STOPPED is set only if MediaPlayer.stop returned normally.
            mediaPlayer.stop();
            playStatus = STATE_STOPPED;
        } catch (Exception e) {
            KGLog.uploadException(e);
        }
    }
}
