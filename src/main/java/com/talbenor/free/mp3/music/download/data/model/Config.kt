/*
 * Holds three nullable strings, each defaulting to empty.
 */
package com.talbenor.free.mp3.music.download.data.model

import java.io.Serializable

data class Config(
    val apiUrl: String? = "",
    val apiUrlImg: String? = "",
    val apiToken: String? = "",
): Serializable
