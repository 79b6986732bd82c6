/*
 * Full-screen, non-cancelable dialog showing the song held by MainActivity's player adapter.
 * onResume binds the service and installs this dialog's PlaybackListener, which drives the seek
 * bar and play/pause icon. onPause unbinds and hands the listener back to MainActivity, so the two
 * hooks must stay paired. The two top buttons route through MusicPlayerClickListener to dismiss
 * the dialog or stop the service.
 */
package com.talbenor.free.mp3.music.download.player.musicplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.player.PlaybackInfoListener
import com.talbenor.free.mp3.music.download.ui.MainActivity

class MusicPlayer : DialogFragment() {
  companion object {
    const val TAG = "example_dialog"
    /**
     * Shows the dialog only when a FragmentManager is given, but always returns the new instance,
     * which stays unshown for a null manager.
     */
    fun display(fragmentManager: FragmentManager?): MusicPlayer {
      val musicPlayer = MusicPlayer()
      fragmentManager?.run { musicPlayer.show(this, TAG) }
      return musicPlayer
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Back presses and outside taps do not close it, so the slide-down button is the way out.
    isCancelable = false
    return inflater.inflate(R.layout.music_player, container, false)
  }

  override fun getTheme(): Int = R.style.Theme_Mp3Music_FullScreenDialog

  override fun onStart() {
    super.onStart()
    dialog?.run {
      window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      window!!.setWindowAnimations(R.style.Theme_Mp3Music_Slide)
    }
  }

  override fun onPause() {
    super.onPause()
    (activity as MainActivity).doUnbindService()
    val playerAdapter = (activity as MainActivity).getmPlayer()
    if (playerAdapter != null) {
      // MainActivity's listener takes playback back, so no callback reaches this dialog's views.
      playerAdapter.setPlaybackInfoListener((activity as MainActivity).playbackListener!!)
      // Position syncing is paused, and MainActivity's UI refreshed, only when the adapter uses a
      // media player.
      if (playerAdapter.isMediaPlayer) {
        playerAdapter.onPauseActivity()
        (activity as MainActivity).syncPlaybackUi()
      }
    }
  }

  override fun onResume() {
    super.onResume()
    (activity as MainActivity).doBindService()
    val playerAdapter = (activity as MainActivity).getmPlayer()
    if (playerAdapter != null) {
      playerAdapter.setPlaybackInfoListener(PlaybackListener())

      // When playing, the seek bar is enabled only for a media player, and only then are position
      // and icon restored.
      if (playerAdapter.isPlaying) {
        val seekBar = requireView().findViewById<SeekBar>(R.id.seekBar)
        seekBar.isEnabled = playerAdapter.isMediaPlayer
        if (playerAdapter.isMediaPlayer) {
          playerAdapter.onResumeActivity()
          updateViews(true, false)
        }
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Slide-down only dismisses the dialog; the close button stops the music service through
    // MainActivity.
    requireView().findViewById<ImageButton>(R.id.slideDown).setOnClickListener(
      MusicPlayerClickListener(
        MusicPlayerClickListener.SLIDE_DOWN,
        this
      )
    )
    requireView().findViewById<ImageButton>(R.id.closePlayer).setOnClickListener(
      MusicPlayerClickListener(
        MusicPlayerClickListener.DESTROY_SERVICE,
        this
      )
    )
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * restore copies the stored position and play/pause icon; startPlay shows the included player
   * and starts playback. A current song is required, or this throws.
   */
  fun updateViews(restore: Boolean, startPlay: Boolean) {
    // Makes the included player view visible and starts the adapter's media player, if it has one.
    if (startPlay) {
      val fullScreenPlayer = requireView().findViewById<View>(R.id.include)
      fullScreenPlayer.visibility = View.VISIBLE
      val playerAdapter = (activity as MainActivity).getmPlayer()
      playerAdapter!!.mediaPlayer?.start()
    }

    val playerAdapter = (activity as MainActivity).getmPlayer()
    val currentSong = playerAdapter!!.currentSong
    val songTitle = view?.findViewById<TextView>(R.id.songTitle)
    songTitle?.text = currentSong?.title
    val songDuration = view?.findViewById<SeekBar>(R.id.seekBar)
    // The seek bar max is the song duration, so progress and playerPosition share its unit; 0 for
    // a song without one.
    songDuration?.max = currentSong!!.duration ?: 0
    if (restore) {
      val seekBar = requireView().findViewById<SeekBar>(R.id.seekBar)
      // Progress is restored from playerPosition, in the same unit as the max set above.
      seekBar.progress = (activity as MainActivity).getmPlayer()!!.playerPosition
      updatePlayPauseButton()
    }
  }

  fun updatePlayPauseButton() {
    val playerAdapter = (activity as MainActivity).getmPlayer()
    // Every state other than PAUSED shows the pause icon, matching the notification's rule.
    val imageResource =
      if (playerAdapter!!.state != PlaybackInfoListener.State.PAUSED) R.drawable.pause else R.drawable.play
    val playPause = requireView().findViewById<ImageButton>(R.id.buttonPlayPause)

    // post defers the icon change to the button's message queue, so it runs on the UI thread after
    // the current work.
    playPause.post { requireView().findViewById<ImageButton>(R.id.buttonPlayPause).setImageResource(imageResource) }
  }

  inner class PlaybackListener :
    PlaybackInfoListener() {
    override fun onPositionChanged(position: Int) {
      val seekBar = requireView().findViewById<SeekBar>(R.id.seekBar)

      seekBar.progress = position
    }

    /**
     * Refreshes the icon, then for any non-paused state shows the player and starts playback again
     * through updateViews.
     */
    override fun onStateChanged(@State state: Int) {
      updatePlayPauseButton()
      val playerAdapter = (activity as MainActivity).getmPlayer()

      if (playerAdapter!!.state != PlaybackInfoListener.State.PAUSED &&
        playerAdapter.state != PlaybackInfoListener.State.PAUSED
      ) {
        updateViews(false, true)
      }
    }

    /**
     * Completion needs no handling in this dialog.
     */
    override fun onPlaybackCompleted() {
    }
  }
}
