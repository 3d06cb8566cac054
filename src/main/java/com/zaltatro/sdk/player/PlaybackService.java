/*
 * Hosts one KGMediaPlayer inside a bound Android Service and hands it to in-process callers
 * through LocalBinder. onCreate builds the player and attaches playerListener, whose callbacks
 * report preparation, completion and errors to the single registered IPlayStateChangeListener. The
 * control methods report their own state changes to that same listener. start refuses to run until
 * the player status reaches STATE_PREPARED, so callers set a data source, call prepareAsync and
 * start after the prepared callback. Intents sent through startService can toggle playback or
 * pause and drop foreground status.
 */
package com.zaltatro.sdk.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zaltatro.sdk.common.uitls.KGLog;
import com.zaltatro.sdk.mediacache.CacheListener;
import com.zaltatro.sdk.player.entity.KGMusicWrapper;

import java.io.File;

public class PlaybackService extends Service implements IKGPlaybackManager, CacheListener {

    /**
     * Returned from every onBind; callers cast it to LocalBinder and call getService to reach this
     * instance directly, which works only for clients in the same process.
     */
    public final Binder binder = new PlaybackService.LocalBinder();
    /**
     * Created in onCreate and set to null by releasePlayer; the other methods dereference it
     * without a null check, so they expect to run between those two points.
     */
    public KGMediaPlayer player;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new KGMediaPlayer();
        // playerListener is assigned by a field initializer during construction, so it already
        // exists when onCreate runs.
        player.setCallbacks(playerListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can redeliver a null intent, which is ignored here.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.zaltatro.miniplayer.ACTION.PLAY_TOGGLE".equals(action)) {
                if (isPlaying()) pause();
                else
                    start();
            } else if ("com.zaltatro.miniplayer.ACTION.STOP_SERVICE".equals(action)) {
                // Stopping only pauses and removes foreground status with its notification;
                // nothing here calls stopSelf, so the service keeps existing.
                if (isPlaying()) {
                    pause();
                }
                stopForeground(true);
            }
        }
        // Asks the system to recreate the service after it is killed, which is when the null
        // intent above can arrive.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the player before framework teardown; releasePlayer returns early if it already
        // ran.
        releasePlayer();
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    /**
     * Set only through setCurMusic; start requires it with a URL and seekTo reads its time length.
     */
    public KGMusicWrapper.DataBean curMusic;

    public boolean autoPlay;

    /**
     * Set when pause succeeds and read by start to skip the track checks; nothing in this class
     * sets it back to false.
     */
    public boolean isPaused;

    public IPlayStateChangeListener playStateListener;

    @Override
    public KGMusicWrapper.DataBean getCurMusic() {
        return curMusic;
    }

    @Override
    public int getCurrentPosition() {
        // Before preparation the position is reported as 0 instead of being asked of the player.
        if (player.prepared) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (player.prepared) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public int getPlayStatus() {
        return player.getPlayStatus();
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean pause() {
        // Only a playing player is paused, so the flag and the PAUSED notification happen once per
        // real pause and the call returns false otherwise.
        if (player.isPlaying()) {
            player.pause();
            isPaused = true;
            if (playStateListener != null) {
                playStateListener.onChangePlayState(PlayState.STATE_PAUSED);
            }
            return true;
        }
        return false;
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void releasePlayer() {
        if (player == null) {
            return;
        }
        // Reset precedes release, and nulling the field makes a second call return at the guard.
        player.reset();
        player.releasePlayer();
        player = null;
    }

    @Override
    public void reset() {
        player.reset();
        if (playStateListener != null) {
            playStateListener.onChangePlayState(PlayState.STATE_IDLE);
        }
    }

    @Override
    public boolean seekTo(int msec) {
        if (curMusic != null) {
            // seeking to or past the end is treated as completion
            if (Integer.valueOf(curMusic.getAudio_info().getTimelength()) <= msec) {
                // For example, with a time length of 240000 and msec of 240000 the completion
                // callback runs, which restarts or stops playback instead of seeking.
                playerListener.onCompletion(player);
            } else {
                player.seekTo(msec);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setCanBackGroundPlay(boolean canBackGroundPlay) {

    }

    @Override
    public void setCurMusic(KGMusicWrapper.DataBean music) {
        curMusic = music;
    }

    @Override
    public void setDataSource(String url, KGMusicWrapper.DataBean.ClimaxBean climax) {
        player.setDataSource(url, climax);
    }

    @Override
    public void setLoop(boolean loop) {
        player.setLooping(loop);
    }

    @Override
    public void setPlayStateChangeListener(IPlayStateChangeListener listener) {
        playStateListener = listener;
    }

    @Override
    public boolean start() {
        // Any status numerically below STATE_PREPARED is refused with a log line, so callers must
        // wait for the PREPARED callback.
        if (getPlayStatus() < PlayState.STATE_PREPARED) {
            KGLog.e("KGLog-PlaybackService", "start: 当前播放器的状态时" + getPlayStatus() + " 请等onPrepared回调后在start");
            return false;
        }
        // Resuming after a pause skips the track checks; a fresh start also needs curMusic with a
        // non-empty URL.
        if (isPaused) {
            player.start();
            if (playStateListener != null) {
                playStateListener.onChangePlayState(PlayState.STATE_STARTED);
            }
            return true;
        } else {
            if (curMusic == null) {
                return false;
            }
            if (TextUtils.isEmpty(curMusic.getUrl())) {
                return false;
            }
            player.start();
            if (playStateListener != null) {
                playStateListener.onChangePlayState(PlayState.STATE_STARTED);
            }
            return true;
        }
    }

    @Override
    public void stop() {
        player.stop();
        if (playStateListener != null) {
            playStateListener.onChangePlayState(PlayState.STATE_STOPPED);
        }
    }

    @Override
    public boolean stopService(Intent service) {
        // Drops foreground status and clears the listener before delegating, so no further state
        // callbacks reach the old listener.
        stopForeground(true);
        setPlayStateChangeListener(null);
        return super.stopService(service);
    }

    public BasePlayer.PlayerCallbacks playerListener = new BasePlayer.PlayerCallbacks() {
        @Override
        public void onPrepared(BasePlayer mp) {

            // Only reports PREPARED; starting playback is left to the listener.
            if (playStateListener != null) {
                playStateListener.onChangePlayState(PlayState.STATE_PREPARED);
            }
        }

        @Override
        public void onCompletion(BasePlayer mp) {
            if (playStateListener != null) {
                playStateListener.onChangePlayState(PlayState.STATE_COMPLETED);
            }
            // COMPLETED is reported first; a looping player is then restarted through start,
            // otherwise stop reports STOPPED.
            if (player.isLooping()) {
                start();
            } else {
                stop();
            }
        }

        @Override
        public void onError(BasePlayer mp, int what, int extra) {
            if (playStateListener != null) {
                // The type is always PlayState.STATE_ERROR here, and the raw what and extra codes
                // are passed on unchanged.
                playStateListener.onPlayError(PlayState.STATE_ERROR, what, extra);
            }
        }

        @Override
        public void onInfo(BasePlayer mp, int what, int extra) {

        }

        @Override
        public void onSeekComplete(BasePlayer mp) {

        }
    };

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
    }
}
