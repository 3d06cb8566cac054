/*
 * Plain int codes from 0 to 9 rather than an enum, so they pass straight through listener
 * callbacks and comparisons.
 */
package com.zaltatro.sdk.player;

/**
 * Play status codes reported by getPlayStatus() and IPlayStateChangeListener.
 */
public interface PlayState {
    int STATE_IDLE = 0;
    int STATE_INITIALIZING = 1;
    int STATE_INITIALIZED = 2;
    int STATE_PREPARING = 3;
    int STATE_PREPARED = 4;
    int STATE_STARTED = 5;
    int STATE_PAUSED = 6;
    int STATE_ERROR = 7;
    int STATE_STOPPED = 8;
    int STATE_COMPLETED = 9;
}
