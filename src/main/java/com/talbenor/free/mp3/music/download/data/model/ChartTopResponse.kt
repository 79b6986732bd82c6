/*
 * Gson-parsed body of both chart calls, holding status, code and the ChartSong list.
 */
package com.talbenor.free.mp3.music.download.data.model

import java.io.Serializable

data class ChartTopResponse(
    val status: String,
    val code: Int,
    val data: ArrayList<ChartSong>
): Serializable
