/*
 * Song data for playback; only path has no default and must be given.
 */
package com.talbenor.free.mp3.music.download.data.model

data class PlayerSong(
    val title: String? = "",
    val duration: Int? = 0,
    val path: String?,
    val artistName: String? = "",
)
