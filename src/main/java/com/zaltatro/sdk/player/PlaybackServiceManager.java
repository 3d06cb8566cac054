/*
 * Exposes the player SDK as a process-wide singleton that binds to PlaybackService and forwards
 * each call once the binding arrives. Until then getters return 0, false or a cached value, and
 * settings such as looping, auto-play and the listener are kept in fields and replayed in
 * onPlaybackServiceBound; a setDataSourceAndPlay made while unbound is remembered the same way.
 * setDataSource also derives a start and end window from the track's climax data, and the listener
 * wrapper seeks to that start when preparation finishes. WorkHandler then counts one-second ticks
 * after start and pauses and rewinds when the count reaches the window end.
 */
package com.zaltatro.sdk.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.common.uitls.SafeStringParseUtils;
import com.zaltatro.sdk.player.entity.KGMusicWrapper;

import java.lang.ref.WeakReference;

public class PlaybackServiceManager implements IKGMiNiPlayerAPI {

    private KGMusicWrapper.DataBean curMusic;
    private static final String TAG = "KGLog-PlaybackServiceManager";

    /**
     * volatile makes the instance built inside the lock visible fully constructed to threads that
     * pass the unsynchronized first check.
     */
    private static volatile PlaybackServiceManager mInstance;

    public static IKGMiNiPlayerAPI getInstance() {
        if (mInstance == null) {
            synchronized (PlaybackServiceManager.class) {
                if (mInstance == null) {
                    mInstance = new PlaybackServiceManager();
                }
            }
        }
        return mInstance;
    }

    private boolean mIsServiceBound;

    /**
     * Null until the binding callback arrives and again after disconnection; every forwarding
     * method checks it.
     */
    private IKGPlaybackManager mPlayer;

    /**
     * Only cached and returned by isCanBackGroundPlay; the service's setter for it has an empty
     * body.
     */
    private boolean canBackGroundPlay = true;

    private boolean isAutoPlay;
    private boolean isLooping;
    /**
     * True when setDataSourceAndPlay ran without a service; the bind callback then loads curMusic
     * instead of only handing it over.
     */
    private boolean needSetDataAndPlay;

    private PlaybackServiceManager() {
        bindPlaybackService();
        // Uses the no-argument Handler constructor, so the handler runs on the looper of whichever
        // thread first calls getInstance, and that thread needs a Looper.
        workHandler = new WorkHandler(this);
    }

    //播放器服务连接时的回调
    private void onPlaybackServiceBound(PlaybackService service) {
        mPlayer = service;
        // The listener is installed before any pending load, so it is in place before prepareAsync
        // can lead to PREPARED.
        service.setLoop(isLooping);
        mPlayer.setAutoPlay(isAutoPlay);
        mPlayer.setPlayStateChangeListener(mPlayStateChangeListener);
        if (needSetDataAndPlay) {
            setDataSourceAndPlay(curMusic);
        } else {
            // Otherwise the cached track, which may be null, is only handed over so the service's
            // start and seekTo checks can use it.
            mPlayer.setCurMusic(curMusic);
        }
    }

    //播放器断开连接时的回调
    private void onPlaybackServiceUnbound() {
        // Clears the service's listener before dropping the reference so that service stops
        // calling into this manager.
        mPlayer.setPlayStateChangeListener(null);
        mPlayer = null;
    }

    // 连接播放器的ServiceConnection对象
    private ServiceConnection mConnection = new ServiceConnection() {
        //连接到播放器时的回调
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the service runs in this process, since only then is the binder the
            // LocalBinder instance itself.
            boundService = ((PlaybackService.LocalBinder) service).getService();
            onPlaybackServiceBound(boundService);
        }

        //从播放器断开连接时的回调
        @Override
        public void onServiceDisconnected(ComponentName className) {
            boundService = null;
            onPlaybackServiceUnbound();
        }

        public PlaybackService boundService;
    };

    //绑定并启动播放器
    public void bindPlaybackService() {
        // BIND_AUTO_CREATE creates the service if needed; the connection arrives later through
        // mConnection, not from this call.
        KGMiniPlayerSDK.getAppContext().bindService(new Intent(KGMiniPlayerSDK.getAppContext(),
                PlaybackService.class), mConnection, Context.BIND_AUTO_CREATE);

        mIsServiceBound = true;
    }

    //解绑播放器
    @Override
    public void unbindPlaybackService() {
        // The flag makes repeated unbinds do nothing; clearing the listener installs a wrapper
        // that forwards nothing but still seeks and auto-starts.
        if (mIsServiceBound) {
            KGMiniPlayerSDK.getAppContext().unbindService(mConnection);
            mIsServiceBound = false;
            setPlayStateChangeListener(null);
        }
    }


    @Override
    public int getCurrentPosition() {

        // Reading mPlayer once into a local keeps the null check and the call on the same
        // reference if a disconnect clears the field in between.
        IPlayerCommonManager player = mPlayer;
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        IPlayerCommonManager player = mPlayer;
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public KGMusicWrapper.DataBean getCurMusic() {
        // Returns the manager's own copy, set only by setDataSourceAndPlay, since setCurMusic here
        // has an empty body.
        return curMusic;
    }

    @Override
    public int getPlayStatus() {
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            return service.getPlayStatus();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isAutoPlay() {
        IKGPlaybackManager service = mPlayer;
        if (service != null) {
            return service.isAutoPlay();
        } else {
            return false;
        }
    }

    @Override
    public boolean isCanBackGroundPlay() {
        return canBackGroundPlay;
    }

    @Override
    public boolean isPlaying() {
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            return service.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public boolean pause() {
        // Cancels the pending window tick, so WorkHandler stops counting until the next start.
        workHandler.removeMessages(0);
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            return service.pause();
        } else {
            return false;
        }
    }

    @Override
    public void prepareAsync() {
        // Zeroing the counter makes the first tick after the next start reseed it from mStartTime.
        workHandler.elapsedTime = 0;
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            service.prepareAsync();
        }
    }

    @Override
    public void releasePlayer() {
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            service.releasePlayer();
        }
    }

    @Override
    public void reset() {
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            service.reset();
        }
    }

    @Override
    public boolean seekTo(int msec) {
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            return service.seekTo(msec);
        } else {
            return false;
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        IKGPlaybackManager service = mPlayer;
        if (service != null) {
            service.setAutoPlay(autoPlay);
        }
        // Stored even when bound, because the listener wrapper reads this field to decide on
        // auto-start after PREPARED.
        isAutoPlay = autoPlay;
    }

    @Override
    public void setCurMusic(KGMusicWrapper.DataBean music) {
    }

    @Override
    public void setCanBackGroundPlay(boolean canBackGroundPlay) {
        IKGPlaybackManager service = mPlayer;
        if (service != null) {
            service.setCanBackGroundPlay(canBackGroundPlay);
        }
        this.canBackGroundPlay = canBackGroundPlay;
    }

    @Override
    public void setDataSource(String url, KGMusicWrapper.DataBean.ClimaxBean climax) {
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            service.setDataSource(url, climax);
            // The SDK flags pick the window: full song passes -1 for both bounds, no-climax or a
            // missing climax passes empty strings, otherwise the climax bounds are used; when
            // unbound nothing is set and the previous window stays.
            if (KGMiniPlayerSDK.sFullSong) {
                setClimax("-1", "-1");
            } else if (KGMiniPlayerSDK.sNoClimax || climax == null) {
                setClimax("", "");
            } else if (climax != null) {
                setClimax(climax.getStart_time(), climax.getEnd_time());
            }
        }
    }

    @Override
    public void setDataSourceAndPlay(KGMusicWrapper.DataBean music) {
        this.curMusic = music;
        IKGPlaybackManager service = mPlayer;
        if (service != null) {
            // Reset clears the previous track, setCurMusic gives the service's start and seekTo
            // their track, and the data source is set before prepareAsync.
            reset();
            service.setCurMusic(music);
            setDataSource(music.getUrl(), music.getClimax());
            prepareAsync();
            needSetDataAndPlay = false;
        } else {
            needSetDataAndPlay = true;
        }
    }

    private int mStartTime;
    private int mEndTime;
    private WorkHandler workHandler;

    public void setClimax(String start_time, String end_time) {
        if (mPlayer != null) {
            mStartTime = SafeStringParseUtils.parseInt(start_time);
            mEndTime = SafeStringParseUtils.parseInt(end_time);
            // An end that parses to 0 becomes one minute after the start; for example a start of
            // 30000 and an end of 0 give an end of 90000.
            if (mEndTime == 0) {
                mEndTime = mStartTime + (1000 * 60);
            }
        }
    }

    @Override
    public int getStartTime() {
        // A negative start is reported as 0, and getEndTime falls back to the track duration for a
        // non-positive end.
        return Math.max(mStartTime, 0);
    }

    @Override
    public int getEndTime() {
        return mEndTime <= 0 ? getDuration() : mEndTime;
    }

    @Override
    public void setLoop(boolean loop) {
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            service.setLoop(loop);
        }
        isLooping = loop;
    }

    @Override
    public void setPlayStateChangeListener(IPlayStateChangeListener playStateListener) {
        // Each call replaces the wrapper, which forwards to the given listener if any and, on
        // PREPARED, always seeks to mStartTime and starts when isAutoPlay is set, so the window
        // logic runs even with a null listener.
        mPlayStateChangeListener = new IPlayStateChangeListener() {
            @Override
            public void onChangePlayState(int state) {
                if (playStateListener != null) {
                    playStateListener.onChangePlayState(state);
                }
                if (state == PlayState.STATE_PREPARED) {
                    mPlayer.seekTo(mStartTime);
                    if (isAutoPlay) {
                        start();
                    }
                }
            }

            @Override
            public void onPlayError(int errorType, int what, int extra) {

                if (playStateListener != null) {
                    // The type starts at 0 and maps only the two listed values; for example type
                    // 100 with extra -1004 is reported as 20004 because the extra switch runs
                    // second.
                    int type = 0;
                    switch (errorType) {
                        case 1:
                            type = 20002;
                            break;
                        case 100:
                            type = 20003;
                            break;
                    }

                    // the error extra code overrides the type when it is one of these
                    switch (extra) {
                        case -110:
                            type = 20007;
                            break;
                        case -1004:
                            type = 20004;
                            break;
                        case -1007:
                            type = 20005;
                            break;
                        case -1010:
                            type = 20006;
                            break;
                    }
                    playStateListener.onPlayError(type, what, extra);
                }
            }
        };
        // When unbound the wrapper is only stored, and onPlaybackServiceBound hands it to the
        // service later.
        IKGPlaybackManager service = mPlayer;
        if (service != null) {
            service.setPlayStateChangeListener(mPlayStateChangeListener);
        }
    }

    private IPlayStateChangeListener mPlayStateChangeListener;

    @Override
    public boolean start() {
        // Any pending tick is replaced by one a second from now; it is queued before the delegate
        // call, whatever start returns.
        workHandler.removeMessages(0);
        workHandler.sendMessageDelayed(workHandler.obtainMessage(0), 1000);
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            return service.start();
        } else {
            return false;
        }
    }

    @Override
    public void stop() {
        IPlayerCommonManager service = mPlayer;
        if (service != null) {
            service.stop();
            // Ticks are cancelled only when a service is bound.
            workHandler.removeMessages(0);
        }
    }

    // Ticks once a second while playing and pauses at the end time
    public static class WorkHandler extends Handler {
        /**
         * Held weakly, so queued messages do not keep the manager reachable on their own.
         */
        public final WeakReference<PlaybackServiceManager> managerRef;
        /**
         * Advances 1000 per tick rather than reading the player position, so it counts wall time
         * since start.
         */
        public int elapsedTime;

        public WorkHandler(PlaybackServiceManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlaybackServiceManager manager = managerRef.get();

            if (msg.what == 0) {
                // A negative start turns the window off: the tick returns without posting another.
                if (manager.mStartTime < 0) {
                    return;
                }
                if (elapsedTime == 0) {
                    elapsedTime = manager.mStartTime;
                }
                // For a start of 30000 and an end of 90000, the first tick seeds 30000 and each
                // later one adds 1000, so the 61st tick reaches 90000, pauses, rewinds and posts
                // no further tick.
                if (elapsedTime >= manager.getEndTime()) {
                    manager.pause();
                    manager.seekTo(manager.mStartTime);
                    elapsedTime = manager.mStartTime;
                } else {
                    elapsedTime += 1000;
                    sendMessageDelayed(obtainMessage(0), 1000);
                }
            }
        }
    }
}
