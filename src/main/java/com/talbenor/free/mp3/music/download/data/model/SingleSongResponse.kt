/*
 * Wraps one SingleSong with a status string and numeric code; both are serializable.
 */
package com.talbenor.free.mp3.music.download.data.model

import java.io.Serializable

data class  SingleSongResponse
(val status: String,
    val code: Int,
val data: SingleSong) : Serializable
