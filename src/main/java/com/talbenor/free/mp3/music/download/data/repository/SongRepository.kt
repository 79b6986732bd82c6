/*
 * Walks the Music folder under external storage, subfolders included, and turns each mp3, aac or
 * m4a file into a PlayerSong, using one shared retriever to read duration and artist.
 */
package com.talbenor.free.mp3.music.download.data.repository

import android.media.MediaMetadataRetriever
import android.os.Environment
import com.talbenor.free.mp3.music.download.data.model.PlayerSong
import java.io.File
import kotlin.io.extension
import kotlin.io.walkTopDown
import kotlin.sequences.filter

object SongRepository {

    private var musicDirectory =
        "${Environment.getExternalStorageDirectory().absolutePath}/Music"
    /**
     * Reused for every file, so each setDataSource call replaces the previous file's metadata.
     */
    private val metadataRetriever = MediaMetadataRetriever()

    fun getAllSong(): MutableList<PlayerSong> {

        val songList = mutableListOf<PlayerSong>()

        File(musicDirectory).walkTopDown().filter { file -> file.isFile && hasRequiredSuffix(file) }.forEach {
            metadataRetriever.setDataSource(it.absolutePath)
            // The title drops the last four characters, which fit every supported extension:
            // "song.m4a" becomes "song".
            songList.add(
                PlayerSong(
                    title = it.name.substring(0, it.name.length - 4),
                    path = it.absolutePath,
                    duration = metadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION
                    )?.toInt(),
                    artistName = metadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_ARTIST
                    )
                )
            )
        }
        return songList
    }

    /**
     * The extension match is case-sensitive, so "TRACK.MP3" is skipped.
     */
    private fun hasRequiredSuffix(file: File) = file.extension in SUPPORTED_SUFFIXES

    private val SUPPORTED_SUFFIXES = listOf("mp3", "aac", "m4a")
}
