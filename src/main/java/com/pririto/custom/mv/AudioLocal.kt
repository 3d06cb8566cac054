/*
 * Holds one audio row that getLocalAudioList read from the media store, with duration kept as raw
 * text and the row's content URI.
 */
package com.pririto.custom.mv

import android.net.Uri

data class AudioLocal (
    val id: Long,
    val title: String,
    val album: String,
    val artist: String,
    val dateAdded: Long,
    val displayName: String,
    val duration: String,
    val mimeType: String,
    val size: Long,
    val isMusic: Long,
    val data: String,
    val uri: Uri,
)
