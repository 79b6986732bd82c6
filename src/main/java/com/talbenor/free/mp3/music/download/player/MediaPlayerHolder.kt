/*
 * Plays one song at a time from a queue on a single reused MediaPlayer. setCurrentSong must run
 * before initMediaPlayer. initMediaPlayer resets the player and prepares the song asynchronously.
 * Once prepared, it starts the song, reports PLAYING and begins position reports every second on
 * the main looper. skip, resumeOrPause and the notification broadcasts all act on that same player
 * and queue. Every state change goes through setState, so the stored state and the listener never
 * disagree. release stops the reports and drops the player; a later initMediaPlayer builds a fresh
 * one.
 */
package com.talbenor.free.mp3.music.download.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.talbenor.free.mp3.music.download.data.model.PlayerSong

/**
 * Plays the current song of a queue on a MediaPlayer for MusicService, tells the
 * PlaybackInfoListener of states and, while the activity is shown, of positions, and acts on the
 * notification's PREV, PLAY_PAUSE and NEXT broadcasts.
 */
class MediaPlayerHolder(private val musicService: MusicService) : PlayerAdapter {

    /**
     * Null until the first initMediaPlayer and again after release; isMediaPlayer reports exactly
     * this.
     */
    private var player: MediaPlayer? = null
    private var song: PlayerSong? = null
    private var songs: List<PlayerSong> = emptyList()
    private var playbackInfoListener: PlaybackInfoListener? = null
    private var playerState = PlaybackInfoListener.State.INVALID
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself each time it runs, so once posted it keeps going until removeCallbacks; with
     * no player it only reschedules.
     */
    private val positionUpdate = object : Runnable {
        override fun run() {
            player?.let { playbackInfoListener?.onPositionChanged(it.currentPosition) }
            handler.postDelayed(this, POSITION_INTERVAL)
        }
    }

    private val notificationActionsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                MusicNotificationManager.PREV_ACTION -> instantReset()
                MusicNotificationManager.PLAY_PAUSE_ACTION -> resumeOrPause()
                // skip would create a player from nothing, so a NEXT tap with nothing loaded is
                // ignored; PREV and PLAY_PAUSE already do nothing without a player.
                MusicNotificationManager.NEXT_ACTION -> if (player != null) skip(true)
            }
        }
    }

    override fun isMediaPlayer() = player != null

    override fun isPlaying() = player?.isPlaying == true

    override fun getMediaPlayer() = player

    override fun getCurrentSong() = song

    override fun getPlayerPosition() = player?.currentPosition ?: 0

    override fun getState() = playerState

    override fun setPlaybackInfoListener(listener: PlaybackInfoListener) {
        playbackInfoListener = listener
    }

    override fun setCurrentSong(song: PlayerSong, songs: List<PlayerSong>) {
        this.song = song
        this.songs = songs
    }

    override fun initMediaPlayer() {
        // reset returns a playing or finished player to idle, which a new setDataSource needs.
        val mediaPlayer = player ?: MediaPlayer().also { player = it }
        mediaPlayer.reset()
        // Throws a NullPointerException if setCurrentSong has not run yet.
        mediaPlayer.setDataSource(song!!.path)
        mediaPlayer.setOnPreparedListener {
            it.start()
            setState(PlaybackInfoListener.State.PLAYING)
            onResumeActivity()
        }
        mediaPlayer.prepareAsync()
    }

    override fun skip(isNext: Boolean) {
        // Adding size - 1 instead of subtracting 1 keeps the sum non-negative before the modulo.
        // With 3 songs at index 0, previous gives 2, so songs[2]; next from index 2 gives 3 % 3 =
        // 0. The queue must not be empty.
        val index = songs.indexOf(song) + if (isNext) 1 else songs.size - 1
        song = songs[index % songs.size]
        initMediaPlayer()
    }

    override fun resumeOrPause() {
        val mediaPlayer = player ?: return
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            musicService.isRestoredFromPause = true
            setState(PlaybackInfoListener.State.PAUSED)
        } else {
            mediaPlayer.start()
            setState(PlaybackInfoListener.State.RESUMED)
        }
        // Re-posts the notification so its play/pause action matches the new state; skipped while
        // the service has no notification manager.
        musicService.musicNotificationManager?.let {
            it.notificationManager.notify(MusicNotificationManager.NOTIFICATION_ID, it.createNotification())
        }
    }

    override fun instantReset() {
        seekTo(0)
    }

    override fun seekTo(position: Int) {
        player?.seekTo(position)
    }

    override fun onPauseActivity() {
        handler.removeCallbacks(positionUpdate)
    }

    override fun onResumeActivity() {
        // Removing first means a second resume cannot start a parallel loop that doubles the
        // report rate.
        handler.removeCallbacks(positionUpdate)
        handler.post(positionUpdate)
    }

    fun registerNotificationActionsReceiver(register: Boolean) {
        if (register) {
            val filter = IntentFilter()
            filter.addAction(MusicNotificationManager.PREV_ACTION)
            filter.addAction(MusicNotificationManager.PLAY_PAUSE_ACTION)
            filter.addAction(MusicNotificationManager.NEXT_ACTION)
            musicService.registerReceiver(notificationActionsReceiver, filter)
        } else {
            // Android throws IllegalArgumentException here if the receiver was never registered.
            musicService.unregisterReceiver(notificationActionsReceiver)
        }
    }

    fun release() {
        handler.removeCallbacks(positionUpdate)
        player?.release()
        player = null
    }

    private fun setState(state: Int) {
        playerState = state
        playbackInfoListener?.onStateChanged(state)
    }

    companion object {
        private const val POSITION_INTERVAL = 1000L
    }
}
