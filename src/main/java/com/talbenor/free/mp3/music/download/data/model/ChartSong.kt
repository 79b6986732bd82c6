/*
 * One ranked entry in a ChartTopResponse list: position, name, artist and image.
 */
package com.talbenor.free.mp3.music.download.data.model

import java.io.Serializable

data class ChartSong(
    val position: Int,
    val name: String,
    val artist: String,
    val image: String
): Serializable
