/*
 * Builds the media-style playback notification for MusicService. createNotification reads the
 * current song from the service's MediaPlayerHolder and, on Android O and later, creates the
 * low-importance channel the first time. It then replaces the stored MediaSessionCompat so the
 * notification style can carry the session token and song metadata. buildAction supplies the
 * previous, play/pause and next buttons as broadcasts whose action strings are the companion
 * constants. The play/pause icon is chosen from the holder's state at build time, so the
 * notification must be rebuilt to change it.
 */
package com.talbenor.free.mp3.music.download.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.ui.MainActivity
import com.talbenor.free.mp3.music.download.util.Utils

class MusicNotificationManager(musicService: MusicService) {

  private var service: MusicService = musicService

  val notificationManager =
    service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
  /**
   * Null until the first createNotification call, and replaced on every call after that; callers
   * can read it but not set it.
   */
  var notificationBuilder: NotificationCompat.Builder? = null
    private set
  /**
   * The same id names the channel created below and is passed to the builder, so posted
   * notifications land in that channel.
   */
  private val channelId = "action.CHANNEL_ID"
  /**
   * Shared by the content intent and all three action broadcasts; their Intents differ in target
   * or action, so each still gets its own PendingIntent.
   */
  private val requestCode = 100

  private var mediaSession: MediaSessionCompat? = null

  /**
   * The service's base context is used for the session, metadata icon and color.
   */
  private val context: Context = musicService.baseContext

  /**
   * Needs a holder with a current song; if either is null, currentSong!! throws
   * NullPointerException after the builder and channel are already set up.
   */
  fun createNotification(): Notification {

    val mediaPlayerHolder = service.mediaPlayerHolder
    val currentSong = mediaPlayerHolder?.currentSong
    notificationBuilder = NotificationCompat.Builder(service, channelId)
    // getNotificationChannel returning null means the channel does not exist yet, so it is created
    // once and left alone on later calls.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
      notificationManager.getNotificationChannel(
        channelId
      ) == null
    ) {
      val name: CharSequence = service.getString(R.string.app_name)
      val description = service.getString(R.string.app_name)
      // Low importance makes no sound, and lights, vibration and the launcher badge are turned off
      // as well, for a silent ongoing media notification.
      val importance = NotificationManager.IMPORTANCE_LOW
      val channel = NotificationChannel(channelId, name, importance)
      channel.description = description
      channel.enableLights(false)
      channel.enableVibration(false)
      channel.setShowBadge(false)
      notificationManager.createNotificationChannel(channel)
    }

    val intent = Intent(service, MainActivity::class.java)
    // CLEAR_TOP with SINGLE_TOP brings the existing MainActivity forward instead of stacking a new
    // instance on top of it.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    val pendingIntent = PendingIntent.getActivity(service, requestCode, intent, 0)

    val artistName = currentSong!!.artistName
    val songName = currentSong.title

    // Every call releases the stored session and creates a new one in its place.
    mediaSession?.release()
    mediaSession = MediaSessionCompat(context, "AudioPlayer")
    mediaSession!!.isActive = true

    mediaSession!!.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
    // The metadata carries the same large icon, artist and title as the visible notification, so
    // the session and the notification show the same song.
    val metadata = MediaMetadataCompat.Builder()
      .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, Utils.getLargeIcon(context))
      .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentSong.artistName)
      .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSong.title)
      .build()
    mediaSession!!.setMetadata(metadata)

    // The actions are added in the order previous, play/pause, next, so
    // setShowActionsInCompactView(0, 1, 2) shows all three when collapsed; adding or reordering
    // actions means changing those indices.
    notificationBuilder!!
      .setShowWhen(false)
      // Set the large and small icons
      // Set the Notification color
      // Set Notification content information
      .setSmallIcon(R.drawable.logo)
      .setLargeIcon(Utils.getLargeIcon(service.baseContext))
      .setColor(ContextCompat.getColor(context, R.color.primary_color))
      .setContentTitle(songName)
      .setContentText(artistName)
      // Set the Intent that fires when the user taps the notification
      .setContentIntent(pendingIntent)
      .addAction(buildAction(PREV_ACTION))
      .addAction(buildAction(PLAY_PAUSE_ACTION))
      .addAction(buildAction(NEXT_ACTION))
      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
      // Set the Notification style
      .setStyle(
        MediaStyle()
          .setMediaSession(mediaSession!!.sessionToken)
          .setShowActionsInCompactView(0, 1, 2)
      )
    return notificationBuilder!!.build()
  }

  /**
   * Returns a button whose label is the raw action string and whose tap broadcasts an Intent
   * carrying that action.
   */
  private fun buildAction(action: String): NotificationCompat.Action {

    // Starts as the previous icon, which the else branch keeps for any unrecognized action string.
    var drawable = R.drawable.previous

    drawable = when (action) {
      PREV_ACTION -> {
        R.drawable.previous
      }
      PLAY_PAUSE_ACTION -> {
        val mediaPlayerHolder = service.mediaPlayerHolder
        // The play icon shows only when the state is PAUSED; any other state, or a missing holder,
        // gets the pause icon.
        if (mediaPlayerHolder?.state == PlaybackInfoListener.State.PAUSED) {
          R.drawable.play
        } else {
          R.drawable.pause
        }
      }
      NEXT_ACTION -> {
        R.drawable.next
      }
      else -> {
        drawable
      }
    }
    val intent = Intent()
    intent.action = action
    // FLAG_UPDATE_CURRENT lets a rebuild overwrite the extras of the existing PendingIntent for
    // the same action instead of failing or duplicating it.
    val pendingIntent = PendingIntent.getBroadcast(
      service, requestCode,
      intent, PendingIntent.FLAG_UPDATE_CURRENT
    )
    return NotificationCompat.Action.Builder(drawable, action, pendingIntent)
      .build()
  }

  companion object {
    val NOTIFICATION_ID = 101
    /**
     * Each string is both the broadcast action a receiver must match and the button's text label.
     */
    internal val PLAY_PAUSE_ACTION = "action.PLAYPAUSE"
    internal val NEXT_ACTION = "action.NEXT"
    internal val PREV_ACTION = "action.PREV"
  }
}
