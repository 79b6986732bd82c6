package com.talbenor.free.mp3.music.download.ui.search

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import backend.MusicApiServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talbenor.free.mp3.music.download.AppHost
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.ui.MainActivity
import com.talbenor.free.mp3.music.download.ui.download.DownloadFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {

    private lateinit var activity: MainActivity
    private lateinit var search: SearchFragment
    private val results get() = search.requireView().findViewById<RecyclerView>(R.id.recyclerView)
    private val spinner get() = search.requireView().findViewById<View>(R.id.progressBar)

    @Before
    fun openSearchTab() {
        activity = AppHost.launchMain()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_search
        AppHost.idle()
        search = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as SearchFragment
    }

    @After
    fun restartBackend() = MusicApiServer.start()

    private fun submit(query: String) = search.requireView().findViewById<SearchView>(R.id.searchView).setQuery(query, true)

    private fun rowTexts(row: View) = listOf(R.id.title, R.id.duration).map { row.findViewById<TextView>(it).text.toString() }

    private fun searchOne(query: String) {
        submit(query)
        AppHost.waitUntil { results.visibility == View.VISIBLE && results.childCount == 1 }
    }

    /** Taps the only result and picks an option of the sheet by its title. */
    private fun pick(option: Int, beforePicking: () -> Unit = {}) {
        results.getChildAt(0).performClick()
        AppHost.idle()
        beforePicking()
        val sheet = search.childFragmentManager.findFragmentByTag("song_options")!!.requireView() as ViewGroup
        val title = search.getString(option)
        (0 until sheet.childCount).map { sheet.getChildAt(it) as TextView }.first { it.text == title }.performClick()
        AppHost.idle()
    }

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    @Test
    fun aSubmittedQueryListsTheMatchingSongsWithTitleAndDuration() {
        submit("blue")
        AppHost.waitUntil { results.childCount == 2 }

        assertEquals(listOf("Blue Morning", "0:06"), rowTexts(results.getChildAt(0)))
        assertEquals(listOf("Blue Horizon", "0:07"), rowTexts(results.getChildAt(1)))
        assertEquals(View.GONE, spinner.visibility)
    }

    @Test
    fun aBackendFailureHidesTheSpinnerAndLeavesTheListEmpty() {
        MusicApiServer.stop()
        submit("blue")
        assertEquals(View.VISIBLE, spinner.visibility)

        AppHost.waitUntil { spinner.visibility == View.GONE }
        assertEquals(0, results.adapter!!.itemCount)
    }

    @Test
    fun downloadSavesTheSongInMusicAndMyMusicOpensTheDownloadsTab() {
        searchOne("summer")
        pick(R.string.download)
        val file = File(AppHost.storage, "Music/Summer Lights.mp3")
        AppHost.waitUntil { file.isFile && latestDialog() != null }

        assertEquals(File("stubs/backend/files/summer-lights.mp3").readBytes().toList(), file.readBytes().toList())
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) is DownloadFragment)
    }

    @Test
    fun playHandsThePlayerTheSongUrlAsAOneSongQueue() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(6008, 0) }
        searchOne("lena")
        pick(R.string.play)
        val player = activity.getmPlayer()!!
        AppHost.waitUntil { player.isPlaying }

        assertEquals("Blue Morning", player.currentSong.title)
        assertTrue(player.currentSong.path!!.startsWith("http://127.0.0.1:8765/files/blue-morning.mp3"))
        player.skip(true)
        assertEquals("Blue Morning", player.currentSong.title)
    }

    @Test
    fun shareSendsAChooserNamingTheSong() {
        searchOne("paper")
        pick(R.string.share)
        val chooser = shadowOf(activity).nextStartedActivity

        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Paper Planes Home"))
    }

    @Test
    fun aDetailsFailureShowsFeedbackFirstAndSlowInternetAfterTwoRetries() {
        searchOne("summer")
        MusicApiServer.stop()
        pick(R.string.play)
        AppHost.waitUntil { latestDialog() != null }
        assertEquals(search.getString(R.string.feedback), shadowOf(latestDialog()).title)
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        assertTrue(shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            .getStringExtra(Intent.EXTRA_TEXT)!!.contains("Summer Lights"))

        ShadowAlertDialog.reset()
        pick(R.string.play) { search.retryCount = 2 }
        AppHost.waitUntil { latestDialog() != null }
        assertEquals(search.getString(R.string.slowInternet), shadowOf(latestDialog()).title)
    }

    @Test
    fun aResponseWithoutUrlAsksAgainTwiceAtMost() {
        searchOne("lost")
        pick(R.string.download)
        AppHost.waitUntil { search.retryCount == 2 }
        Thread.sleep(500)
        AppHost.idle()

        assertEquals(2, search.retryCount)
        assertNull(latestDialog())
        assertFalse(File(AppHost.storage, "Music/Lost Tape.mp3").exists())
    }
}
