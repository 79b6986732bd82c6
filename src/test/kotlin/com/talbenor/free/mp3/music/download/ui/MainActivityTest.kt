/*
 * Checks MainActivity's shell around the fragments: tab navigation, the service start, the Music
 * folder, the storage permission flow, the ads and the back key. Most tests start from
 * AppHost.launchMain, which grants storage beforehand. The permission test builds the activity
 * itself without the grant, so both of its requests can be seen and then answered by hand.
 */
package com.talbenor.free.mp3.music.download.ui

import android.Manifest
import android.content.pm.PackageManager
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talbenor.free.mp3.music.download.AppHost
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.player.MusicService
import com.talbenor.free.mp3.music.download.ui.download.DownloadFragment
import com.talbenor.free.mp3.music.download.ui.home.HomeFragment
import com.talbenor.free.mp3.music.download.ui.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun tabsSwitchFragmentsWithTheServiceBoundAndTheMusicFolderMade() {
        // launchMain has already granted storage and created the service that the activity binds.
        val activity = AppHost.launchMain()
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        val shown = { activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) }

        assertTrue(shown() is HomeFragment)
        navView.selectedItemId = R.id.navigation_search
        AppHost.idle()
        assertTrue(shown() is SearchFragment)
        navView.selectedItemId = R.id.navigation_download
        AppHost.idle()
        assertTrue(shown() is DownloadFragment)
        navView.selectedItemId = R.id.navigation_home
        AppHost.idle()
        assertTrue(shown() is HomeFragment)

        assertNotNull(activity.getmPlayer())
        // Besides binding, the activity also starts MusicService, which Robolectric records.
        assertEquals(MusicService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        // The grant lets the activity create the Music folder in the storage root.
        assertTrue(File(AppHost.storage, "Music").isDirectory)
    }

    @Test
    fun withoutStorageTheStartAndTheDownloadsTabAskAndAGrantOpensTheTab() {
        // Configured and given a service but no storage grant, so the start has to ask.
        AppHost.configure()
        AppHost.createMusicService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val atStart = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, atStart.requestedPermissions[0])

        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_download
        AppHost.idle()
        val request = shadowOf(activity).lastRequestedPermission
        // !== shows the downloads tab made a new request rather than leaving the one from the
        // start.
        assertTrue(request !== atStart && request.requestedPermissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Kept so the check below can tell that a new DownloadFragment replaced it.
        val asking = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        AppHost.grantStorage()
        // The grant comes before the result, so the activity's own check after the result passes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        AppHost.idle()
        val shown = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        assertTrue(shown is DownloadFragment && shown !== asking)
        assertTrue(File(AppHost.storage, "Music").isDirectory)
    }

    @Test
    fun theBannerIsAddedAndLoadedAfterLayoutAndNoInterstitialShowsBeforeOneLoaded() {
        val activity = AppHost.launchMain()
        val banner = activity.findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) as AdView

        // The banner is created with this ad unit id and has a size set.
        assertEquals("YOUR_BANNER_AD_UNIT_ID", banner.adUnitId)
        assertNotNull(banner.adSize)
        // No interstitial has loaded here, so showing one must start no activity.
        activity.showInterstitial()
        AppHost.idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun backMovesTheTaskToTheBack() {
        val activity = AppHost.launchMain()
        activity.onBackPressed()
        // Back moves the task to the back instead of finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertTrue(!activity.isFinishing)
    }
}
