/*
 * Path strings, each starting with a slash, for top-chart, single-song and search requests.
 */
package com.talbenor.free.mp3.music.download.util

object Constants {

    const val GET_TOP_ITALY = "/getTopItalySong"
    const val GET_TOP_GLOBAL = "/getTopGlobalSong"

    const val GET_SINGLE_SONG = "/getSingleSong"

    const val GET_SEARCH = "/search"
}
