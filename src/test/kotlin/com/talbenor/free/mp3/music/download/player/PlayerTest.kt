/*
 * Exercises playback through the screens a user touches. Each test launches MainActivity with
 * every media file reported as a 10 s track, then copies MP3 files into the Music folder with
 * their metadata. The tests press bar buttons, tap rows, drag the seek bar and send the
 * notification's broadcasts, all against one player. Delayed work, such as the once-a-second
 * position updates, runs only when the test advances the main looper with later, so the asserted
 * progress values follow from the milliseconds advanced.
 */
package com.talbenor.free.mp3.music.download.player

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talbenor.free.mp3.music.download.AppHost
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.data.model.PlayerSong
import com.talbenor.free.mp3.music.download.data.repository.SongRepository
import com.talbenor.free.mp3.music.download.player.musicplayer.MusicPlayer
import com.talbenor.free.mp3.music.download.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private lateinit var activity: MainActivity
    /**
     * Read through the activity on every use; it throws if the activity has no player.
     */
    private val player get() = activity.getmPlayer()!!

    @Before
    fun launch() {
        // Robolectric's MediaInfo takes a duration and a preparation delay: every data source
        // lasts 10,000 ms and prepares without delay. It is set before launch so it covers every
        // file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        activity = AppHost.launchMain()
    }

    /** A downloaded song, with the metadata that the device's decoder would read from it. */
    private fun addSong(title: String, withDuration: Boolean = true) {
        val file = File(AppHost.storage, "Music/$title.mp3")
        // Real MP3 bytes are written, while duration and artist reach the app only through the
        // shadow retriever, keyed by absolute path.
        file.writeBytes(File("stubs/backend/files/summer-lights.mp3").readBytes())
        // Leaving the duration out is how the downloads test gets a song listed with an empty
        // duration.
        if (withDuration) ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_ARTIST, "$title Band")
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        AppHost.idle()
    }

    /**
     * Advances the looper clock, so posts delayed within that span run, such as one position
     * update per second.
     */
    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * One down time shared by four events: down, a move a tenth of the way, a move to the end,
     * then up at the end.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val start = SystemClock.uptimeMillis()
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, fromX, fromY), Triple(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) / 10, fromY + (toY - fromY) / 10),
            Triple(MotionEvent.ACTION_MOVE, toX, toY), Triple(MotionEvent.ACTION_UP, toX, toY))) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0))
        }
        AppHost.idle()
    }

    /** Downloads two songs and presses play with nothing playing, which starts the first one. */
    private fun playTwoSongs(): List<PlayerSong> {
        addSong("First Song")
        addSong("Second Song")
        click(R.id.buttonPlayPause)
        // Index 0 is the song that the play press started.
        return SongRepository.getAllSong()
    }

    private fun playButtonIcon() = shadowOf(activity.findViewById<ImageButton>(R.id.buttonPlayPause).drawable).createdFromResId

    @Test
    fun downloadsListsTheMusicFolderRefreshesOnSwipeAndPlaysATappedSong() {
        addSong("First Song")
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_download
        AppHost.idle()
        val view = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.requireView()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads the title and duration texts of the list's child i.
        val row = { i: Int -> listOf(R.id.textViewSongTitle, R.id.textViewDuration).map { list.getChildAt(i).findViewById<TextView>(it).text } }
        // The 10,000 ms duration metadata shows as 0:10.
        assertEquals(listOf("First Song", "0:10"), row(0))

        addSong("No Duration", withDuration = false)
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.itemsswipetorefresh)
        // a swipe shows the spinner and, once its animation has run, calls the registered listener
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Runs the reload and the refresh end that the listener queued.
        AppHost.idle()
        assertEquals(2, list.childCount)
        // The listener turns the spinner off after reloading.
        assertFalse(swipe.isRefreshing)

        // a song without a duration is listed without one and plays
        val noDuration = (0..1).first { row(it)[0] == "No Duration" }
        assertEquals("", row(noDuration)[1].toString())
        list.getChildAt(noDuration).performClick()
        AppHost.idle()
        assertTrue(player.isPlaying)
        assertEquals("No Duration", player.currentSong.title)
    }

    @Test
    fun theBarPlaysPausesSkipsRestartsAndSeeks() {
        val songs = playTwoSongs()
        assertTrue(player.isPlaying)
        assertEquals(songs[0].title, activity.findViewById<TextView>(R.id.songTitle).text)
        assertEquals(R.drawable.pause, playButtonIcon())
        click(R.id.buttonPlayPause)
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.play, playButtonIcon())
        click(R.id.buttonPlayPause)
        assertTrue(player.isPlaying)

        click(R.id.buttonNext)
        assertEquals(songs[1].title, activity.findViewById<TextView>(R.id.songTitle).text)
        // Three seconds of updates put the bar past 2000 ms even if the first tick lags.
        later(3000)
        val seekBar = activity.findViewById<SeekBar>(R.id.seekBar)
        assertTrue(seekBar.progress >= 2000)
        // Previous restarts the current song instead of going back, so the position drops and the
        // title stays.
        click(R.id.buttonPrevious)
        assertTrue(player.playerPosition < 1000)
        assertEquals(songs[1].title, player.currentSong.title)

        // Drags from 10% to 75% of the bar's width; 6000..9000 of the 10 s track allows for the
        // bar's padding.
        drag(seekBar, seekBar.width * 0.1f, seekBar.height / 2f, seekBar.width * 0.75f, seekBar.height / 2f)
        assertTrue(player.playerPosition in 6000..9000)
    }

    @Test
    fun aRotationKeepsTheMusicServicePlaying() {
        playTwoSongs()
        // Recreates the activity as a rotation would; the service must not be stopped and play
        // must go on.
        activity.recreate()
        AppHost.idle()
        assertNull(shadowOf(activity).nextStoppedService)
        assertTrue(player.isPlaying)
    }

    @Test
    fun theNotificationShowsTheSongAndItsActionsDriveThePlayer() {
        val songs = playTwoSongs()
        // Gives the service time to post its foreground notification.
        later(300)

        val notification = shadowOf(AppHost.service).lastForegroundNotification
        assertEquals(songs[0].title, notification.extras.getString(Notification.EXTRA_TITLE))
        // The artist text comes from the metadata added by addSong.
        assertEquals("${songs[0].title} Band", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        activity.sendBroadcast(Intent(MusicNotificationManager.PLAY_PAUSE_ACTION))
        AppHost.idle()
        assertFalse(player.isPlaying)
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // After the pause the notification is re-posted, and its second action now shows the play
        // icon.
        assertEquals(R.drawable.play, shadowOf(manager).getNotification(MusicNotificationManager.NOTIFICATION_ID).actions[1].icon)

        // NEXT while paused still plays, because skip prepares the next song and onPrepared starts
        // it.
        activity.sendBroadcast(Intent(MusicNotificationManager.NEXT_ACTION))
        AppHost.idle()
        assertTrue(player.isPlaying)
        assertEquals(songs[1].title, player.currentSong.title)
    }

    @Test
    fun aBarTapOpensTheFullScreenPlayerThatFollowsPlaybackSlidesDownAndClosesTheService() {
        addSong("First Song")
        click(R.id.buttonPlayPause)
        // 1.5 s of playback, so the dialog opens with at least 1000 ms shown.
        later(1500)

        click(R.id.include)
        val dialog = activity.supportFragmentManager.findFragmentByTag(MusicPlayer.TAG) as MusicPlayer
        assertEquals("First Song", dialog.requireView().findViewById<TextView>(R.id.songTitle).text)
        val dialogSeekBar = dialog.requireView().findViewById<SeekBar>(R.id.seekBar)
        assertTrue(dialogSeekBar.progress >= 1000)
        later(2000)
        assertTrue(dialogSeekBar.progress >= 3000)
        val dialogIcon = { shadowOf(dialog.requireView().findViewById<ImageButton>(R.id.buttonPlayPause).drawable).createdFromResId }
        // The first toggle pauses and shows play; the second resumes and shows pause.
        for (icon in listOf(R.drawable.play, R.drawable.pause)) {
            activity.sendBroadcast(Intent(MusicNotificationManager.PLAY_PAUSE_ACTION))
            AppHost.idle()
            assertEquals(icon, dialogIcon())
        }

        dialog.requireView().findViewById<View>(R.id.slideDown).performClick()
        AppHost.idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(MusicPlayer.TAG))
        later(2000)
        // With the dialog gone, the bar keeps receiving position updates.
        assertTrue(activity.findViewById<SeekBar>(R.id.seekBar).progress >= 5000)

        click(R.id.include)
        (activity.supportFragmentManager.findFragmentByTag(MusicPlayer.TAG) as MusicPlayer).requireView().findViewById<View>(R.id.closePlayer).performClick()
        // Closing the full-screen player stops MusicService.
        assertEquals(MusicService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
    }
}
