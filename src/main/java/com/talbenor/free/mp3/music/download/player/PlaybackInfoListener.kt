/*
 * Callback base for playback events with empty defaults, so a subclass overrides only what it
 * needs; State lists the int codes passed to onStateChanged.
 */
package com.talbenor.free.mp3.music.download.player

import androidx.annotation.IntDef

abstract class PlaybackInfoListener {
  open fun onStateChanged(@State state: Int) {}

  open fun onPlaybackCompleted() {}
  open fun onPositionChanged(position: Int) {}

  @IntDef(
    State.INVALID,
    State.PLAYING,
    State.PAUSED,
    State.COMPLETED,
    State.RESUMED
  )
  /**
   * SOURCE retention keeps State for compile-time lint checks only.
   */
  @Retention(AnnotationRetention.SOURCE)
  annotation class State {
    companion object {
      const val INVALID = -1
      const val PLAYING = 0
      const val PAUSED = 1
      const val COMPLETED = 2
      const val RESUMED = 3
    }
  }
}
