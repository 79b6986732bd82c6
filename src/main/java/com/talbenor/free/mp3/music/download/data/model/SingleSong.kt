/*
 * Immutable, Java-serializable record of one song's metadata, with duration as an Int but file
 * size kept as text.
 */
package com.talbenor.free.mp3.music.download.data.model

import java.io.Serializable

/**
 * Equality and copy come from all seven constructor values.
 */
data class  SingleSong(val _id: Long,
                       val title: String,
                       val filename: String,
                       val artist: String,
                       val duration: Int,
                       val dlFile: String,
                       val filesize: String) : Serializable{}
