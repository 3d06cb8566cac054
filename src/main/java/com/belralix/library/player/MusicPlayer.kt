/*
 * Wraps one shared ExoPlayer behind a singleton and reports a simplified playback state to one
 * listener. initialize must run before play, pause, resume or toggle do anything, since those
 * calls all go through the nullable player. Player events never report directly: each one
 * schedules a delayed main-thread message, and the handler works out the state and passes it to
 * stateListener with the current title. stop keeps the player for reuse, while release drops both
 * the player and the listener.
 */
package com.belralix.library.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

class MusicPlayer private constructor() {

    var url: String? = null

    //添加一个播放器状态监听器
    var stateListener: StateCallback? = null

    var title: String? = null

    /**
     * Loading is checked first, so a ready player that is still buffering ahead reports LOADING
     * rather than PLAYING.
     */
    val state: Int
        get() = player?.let { player ->
            when {
                player.isLoading -> StateCallback.STATE_LOADING
                isPlaying -> StateCallback.STATE_PLAYING
                isPaused -> StateCallback.STATE_PAUSED
                else -> StateCallback.STATE_STOPPED
            }
        } ?: StateCallback.STATE_STOPPED

    /**
     * If playWhenReady is false while the player is BUFFERING, neither flag is true and state
     * falls to STOPPED.
     */
    val isPaused get() = player?.playWhenReady == false && player?.playbackState == Player.STATE_READY
    val isPlaying get() = player?.playWhenReady == true && player?.playbackState == Player.STATE_READY


    companion object {
        const val TAG = "MusicPlayer"
        /**
         * SYNCHRONIZED makes concurrent first calls share one instance.
         */
        private val lazyInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MusicPlayer()
        }

        @JvmStatic
        fun getInstance() = getSharedInstance()
        fun getSharedInstance() = lazyInstance
        const val MSG_PROGRESS = 1
        const val PROGRESS_INTERVAL_MS = 70L
    }


    interface StateCallback {
        fun onStateChanged(state: Int, playingTitle: String?)

        companion object {
            const val STATE_STOPPED = 0
            const val STATE_LOADING = 1
            const val STATE_PLAYING = 2
            const val STATE_PAUSED = 3
        }
    }

    private var player: ExoPlayer? = null

    /**
     * Runs on the main looper, so stateListener is always called on the UI thread. It does not
     * reschedule itself, so it reports once per burst of player events, not at a steady rate.
     */
    private val handler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_PROGRESS -> {
                        player?.apply {
                            when {
                                isLoading -> stateListener?.onStateChanged(
                                    StateCallback.STATE_LOADING,
                                    title
                                )

                                // The qualifier selects this class's isPlaying, keeping the result
                                // in line with the state getter. Without it, ExoPlayer's own
                                // isPlaying would be used.
                                this@MusicPlayer.isPlaying -> stateListener?.onStateChanged(
                                    StateCallback.STATE_PLAYING,
                                    title
                                )

                                // ExoPlayer has no isPaused, so this resolves to the outer
                                // property.
                                isPaused -> {
                                    Log.i(TAG, "isPause")
                                    stateListener?.onStateChanged(StateCallback.STATE_PAUSED, title)
                                }

                                else -> {
                                    Log.i(TAG, "is NOT Pause")
                                    stateListener?.onStateChanged(StateCallback.STATE_STOPPED, title)
                                }
                            }

                        } ?: stateListener?.onStateChanged(StateCallback.STATE_STOPPED, title)
                    }
                }
            }
        }

    /**
     * Every callback ends in scheduleProgress, so any change in loading, readiness or error state
     * produces a report.
     */
    private val playerListener = object : Player.Listener {
        private fun logPlayerState(state: Int) {
            when (state) {
                Player.STATE_IDLE -> {
                    Log.d(TAG, "player state IDLE")
                }

                Player.STATE_BUFFERING -> {
                    Log.d(TAG, "player state BUFFERING")
                }

                Player.STATE_READY -> {
                    Log.d(TAG, "player state READY")
                }

                Player.STATE_ENDED -> {
                    Log.d(TAG, "player state ENDED")
                }

                else -> Log.d(TAG, "player state unknow:${state}")
            }
            scheduleProgress()
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            logPlayerState(reason)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            logPlayerState(playbackState)
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            Log.d(TAG, "player isLoading:${isLoading}")
            scheduleProgress()
        }

        // The error is only logged, and the listener receives whatever state the flags give
        // afterwards.
        override fun onPlayerError(error: PlaybackException) {
            Log.d(TAG, "player error:${error.message}")
            scheduleProgress()
        }
    }


    fun initialize(context: Context) {
        // Later calls are ignored, even with a different context, until release clears the player.
        if (player != null) return
        player = createPlayer(context, playerListener)
    }

    /**
     * @param url 音源地址 url
     * @param title 音源标题
     */
    fun play(url: String, title: String?) {
        this.title = title
        this.url = url
        // Replaces any current item. Setting playWhenReady before prepare makes playback start as
        // soon as the player is ready.
        val mediaItem = MediaItem.fromUri(Uri.parse(url));
        player?.setMediaItem(mediaItem)
        player?.playWhenReady = true
        player?.prepare()
    }

    fun pause() {
        player?.playWhenReady = false
    }

    fun resume() {
        player?.playWhenReady = true
    }

    fun togglePlayPause() {
        player?.also {
            // Before the item is ready this only changes whether playback starts later.
            it.playWhenReady = !it.playWhenReady
        }
    }

    /**
     * The player is kept, so play works again without initialize.
     */
    fun stop() {
        url = null
        title = null
        player?.stop()
        player?.clearMediaItems()
    }

    fun release() {
        // After release, a new listener must be set and initialize called again.
        stateListener = null
        url = null
        title = null
        player?.release()
        player = null
    }

    private fun createPlayer(context: Context, listener: Player.Listener): ExoPlayer {
        val player: ExoPlayer = ExoPlayer.Builder(context).build()
        player.addListener(listener)
        player.repeatMode = Player.REPEAT_MODE_OFF
        player.playWhenReady = true
        return player
    }

    private fun scheduleProgress() {
        // Removing the pending message first merges bursts of events. For example, BUFFERING then
        // READY 30 ms apart yield a single report 70 ms after READY.
        handler.removeMessages(MSG_PROGRESS)
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL_MS)
    }


}
