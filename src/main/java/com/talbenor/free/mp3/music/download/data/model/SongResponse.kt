/*
 * Wraps a mutable java.util.ArrayList of Song alongside a status and code.
 */
package com.talbenor.free.mp3.music.download.data.model

import java.io.Serializable
import java.util.ArrayList

data class SongResponse(val status: String,
    val code: Int,
    val data: ArrayList<Song>) : Serializable
