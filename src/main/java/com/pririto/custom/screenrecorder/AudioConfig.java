package com.pririto.custom.screenrecorder;

/**
 * Settings of a recorded audio track. RecorderManager.createAudioConfig gives none, so the screen
 * recordings carry no audio track (the music is mixed in afterwards).
 */
public class AudioConfig {
}
