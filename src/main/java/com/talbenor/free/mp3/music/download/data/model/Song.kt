/*
 * Song record whose duration is a String and whose path may be null.
 */
package com.talbenor.free.mp3.music.download.data.model

import java.io.Serializable

data class Song(val id: Long, val title: String, val duration: String, val path: String?) : Serializable
