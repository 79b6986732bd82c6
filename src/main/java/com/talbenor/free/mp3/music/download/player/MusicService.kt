/*
 * Bound service that owns the MediaPlayerHolder and MusicNotificationManager. The first bind
 * creates them and registers the notification action receiver, and onDestroy unregisters it and
 * releases the holder. Clients get the running instance through LocalBinder.
 */
package com.talbenor.free.mp3.music.download.player

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class MusicService : Service() {

    var mediaPlayerHolder: MediaPlayerHolder? = null
        private set
    var musicNotificationManager: MusicNotificationManager? = null
        private set
    private val binder = LocalBinder()
    var isRestoredFromPause = false

    override fun onBind(intent: Intent): IBinder? {
        // Only the first bind builds the pair; later binds reuse them. The holder is created first
        // because the notification manager reads service.mediaPlayerHolder.
        if (mediaPlayerHolder == null) {
            mediaPlayerHolder = MediaPlayerHolder(this)
            musicNotificationManager = MusicNotificationManager(this)
            mediaPlayerHolder!!.registerNotificationActionsReceiver(true)
        }
        return binder
    }

    override fun onDestroy() {
        // Expects onBind to have run; with no holder this throws NullPointerException.
        mediaPlayerHolder!!.registerNotificationActionsReceiver(false)
        musicNotificationManager = null
        mediaPlayerHolder!!.release()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY
    }

    inner class LocalBinder : Binder() {
        val instance: MusicService
            get() = this@MusicService

    }
}
