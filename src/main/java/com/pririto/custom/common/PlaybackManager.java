/*
 * Keeps one MediaPlayer in a process-wide singleton and tracks which music id is loading or
 * playing. play releases the old player, creates a new one and prepares it. The player's callbacks
 * then move the id from loading to playing, or end it. All state changes are synchronized on the
 * instance. Each change posts only the id to the listener through the main looper, so the listener
 * reads getLoadingId and getPlayingId to learn the new state.
 */
package com.pririto.custom.common;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pririto.custom.define.AppLog;
import com.pririto.custom.server.OkHttpUtil;

/**
 * Plays one music preview at a time (the music pickers). A music is first loading (prepared
 * asynchronously), then playing, until it completes, fails, or stop() or the next play() ends
 * it. The listener hears the music's id on the main thread at each of these changes.
 */
public class PlaybackManager {
    private static final String TAG = "PlaybackManager";

    public interface PlaybackListener {
        void onPlaybackChanged(String musicId);
    }

    private static PlaybackManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String loadingId;
    private String playingId;
    private PlaybackListener listener;

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    /** Id of the music being prepared, else null. */
    public synchronized String getLoadingId() {
        return loadingId;
    }

    /** Id of the music playing now, else null. */
    public synchronized String getPlayingId() {
        return playingId;
    }

    public synchronized void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Stops what plays and starts musicId from url.
     */
    public synchronized void play(final String musicId, String url) {
        // Stopping first means a new play always ends the previous music and reports its id.
        stop();
        // An empty url leaves nothing playing after the stop above, and musicId gets no report.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        loadingId = musicId;
        mp.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mp.setOnPreparedListener(p -> onPrepared(p, musicId));
        mp.setOnCompletionListener(p -> onEnded(p, musicId));
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener, and onEnded runs once.
        mp.setOnErrorListener((p, what, extra) -> {
            AppLog.error(TAG, "play error " + what + "/" + extra + " " + musicId);
            onEnded(p, musicId);
            return true;
        });
        try {
            mp.setDataSource(OkHttpUtil.resolveUrl(url));
            mp.prepareAsync();
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "play", e);
            // A bad data source ends the music at once. The return then skips the loading report,
            // leaving onEnded's report as the only one.
            onEnded(mp, musicId);
            return;
        }
        notifyChanged(musicId);
    }

    /**
     * Ends the loading or playing music, if any.
     */
    public synchronized void stop() {
        // The id is taken before releasePlayer clears both fields.
        String id = loadingId != null ? loadingId : playingId;
        releasePlayer();
        if (id != null) {
            notifyChanged(id);
        }
    }

    private synchronized void onPrepared(MediaPlayer mp, String musicId) {
        // Callbacks from a player already replaced or released are ignored, so a late prepare of
        // the previous music cannot start it or change the ids.
        if (mp != player) {
            return;
        }
        loadingId = null;
        playingId = musicId;
        mp.start();
        notifyChanged(musicId);
    }

    private synchronized void onEnded(MediaPlayer mp, String musicId) {
        if (mp != player) {
            return;
        }
        releasePlayer();
        notifyChanged(musicId);
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG, "release", e);
            }
            // The ids are cleared even when there was no player.
            player = null;
        }
        loadingId = null;
        playingId = null;
    }

    private void notifyChanged(final String musicId) {
        mainHandler.post(() -> {
            PlaybackListener l;
            synchronized (PlaybackManager.this) {
                // The listener is read when the post runs, not when it was made, so a report can
                // reach a listener set in between.
                l = listener;
            }
            if (l != null) {
                l.onPlaybackChanged(musicId);
            }
        });
    }
}
