/*
 * Single-method callback that hands a String payload to its implementer.
 */
package com.talbenor.free.mp3.music.download.player.musicplayer

interface MusicPlayerListener {
  fun onDataReceived(data: String)
}
