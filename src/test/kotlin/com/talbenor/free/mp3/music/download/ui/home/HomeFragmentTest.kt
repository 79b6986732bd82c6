/*
 * Checks the home tab's two charts against MusicApiServer's catalogue. It covers their texts and
 * order, the spinners, the image placeholder, and how a chart tap or the search bar leads to
 * SearchFragment. Chart requests and image loads run in the background, so each test waits with
 * AppHost.waitUntil before reading views. Tests that change configs call configure first and then
 * showMain, so the change is not overwritten.
 */
package com.talbenor.free.mp3.music.download.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talbenor.free.mp3.music.download.AppHost
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.configs
import com.talbenor.free.mp3.music.download.ui.MainActivity
import com.talbenor.free.mp3.music.download.ui.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    /**
     * The fragment currently shown in the navigation host.
     */
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!

    /**
     * Waits for the first rows, then joins each row's position, name and artist with spaces.
     */
    private fun rows(chart: RecyclerView): List<String> {
        AppHost.waitUntil { chart.childCount > 0 }
        return (0 until chart.childCount).map { i ->
            listOf(R.id.songPosition, R.id.songName, R.id.songArtist)
                .joinToString(" ") { chart.getChildAt(i).findViewById<TextView>(it).text }
        }
    }

    @Test
    fun bothChartsShowTheCatalogueInOrder() {
        val view = AppHost.launchMain().shown().requireView()

        assertEquals(listOf("1 Summer Lights Marco Bianchi", "2 Blue Morning Lena Rossi"), rows(view.findViewById(R.id.recyclerView)))
        assertEquals(listOf("1 Paper Planes Home The Northern Keys", "2 Blue Horizon The Northern Keys"), rows(view.findViewById(R.id.recyclerViewG)))
        assertEquals(View.GONE, view.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.progressBarG).visibility)
    }

    @Test
    fun aWrongTokenHidesBothListsAndSpinners() {
        AppHost.configure()
        // Set after configure, which would otherwise copy the document's token over it.
        configs.apiToken = "wrong"
        val view = AppHost.showMain().shown().requireView()

        // The charts load separately, so each spinner is awaited on its own before checking that
        // both lists are hidden.
        AppHost.waitUntil { view.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        AppHost.waitUntil { view.findViewById<View>(R.id.progressBarG).visibility == View.GONE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.recyclerView).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.recyclerViewG).visibility)
    }

    @Test
    fun aFailedImageShowsThePlaceholder() {
        AppHost.configure()
        // Image URLs now point under missing/ on the same server, so every image request fails.
        configs.apiUrlImg = configs.apiUrl + "missing/"
        val chart = AppHost.showMain().shown().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for rows first ensures child 0 exists.
        rows(chart)
        val image = chart.getChildAt(0).findViewById<ImageView>(R.id.songImage)

        AppHost.waitUntil { image.drawable != null }
        assertEquals(R.drawable.placeholder, shadowOf(image.drawable).createdFromResId)
    }

    @Test
    fun aChartTapSearchesForThatSong() {
        val activity = AppHost.launchMain()
        val chart = activity.shown().requireView().findViewById<RecyclerView>(R.id.recyclerViewG)
        rows(chart)
        // Taps the second row of the second chart.
        chart.getChildAt(1).performClick()
        AppHost.idle()

        val search = activity.shown() as SearchFragment
        // The search query is the song's name and artist joined by a space.
        assertEquals("Blue Horizon The Northern Keys", search.requireView().findViewById<SearchView>(R.id.searchView).query.toString())
        val results = search.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Only one catalogue song matches that query.
        AppHost.waitUntil { results.childCount == 1 }
        assertEquals("Blue Horizon", results.getChildAt(0).findViewById<TextView>(R.id.title).text)
    }

    @Test
    fun theSearchBarSelectsTheSearchTab() {
        val activity = AppHost.launchMain()
        // The search bar switches the bottom navigation to the search tab, not only the fragment.
        activity.shown().requireView().findViewById<View>(R.id.searchBar).performClick()
        AppHost.idle()

        assertEquals(R.id.navigation_search, activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertEquals(SearchFragment::class.java, activity.shown().javaClass)
    }
}
