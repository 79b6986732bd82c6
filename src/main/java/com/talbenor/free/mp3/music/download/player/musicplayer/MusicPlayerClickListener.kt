/*
 * Click handler whose int action either dismisses the MusicPlayer dialog or asks MainActivity to
 * stop the music service; any other code throws.
 */
package com.talbenor.free.mp3.music.download.player.musicplayer

import android.view.View
import com.talbenor.free.mp3.music.download.ui.MainActivity

class MusicPlayerClickListener internal constructor(
  private val action: Int,
  private val player: MusicPlayer
) : View.OnClickListener {
  override fun onClick(v: View?) {
    when (action) {
      SLIDE_DOWN -> {
        player.dismiss()
      }
      DESTROY_SERVICE -> {
        // Throws NullPointerException if the dialog is no longer attached to an activity.
        val activity = player.activity as MainActivity?
        activity!!.stopMusicService()
      }
      else -> throw NullPointerException()
    }
  }

  companion object {
    const val SLIDE_DOWN = 0
    const val DESTROY_SERVICE = 1
  }
}
