/*
 * Shows two horizontal song rows, one filled by getTopItalySongs and one by getTopGlobalSong, and
 * turns a tap on any song into a search for that song. Both requests start in onCreate, and only
 * when configs.apiToken is non-null. onViewCreated builds one adapter per row and hides each row
 * behind its spinner. It then observes four LiveData streams on the view model: success swaps the
 * spinner for the list, and failure hides both.
 */
package com.talbenor.free.mp3.music.download.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.configs
import com.talbenor.free.mp3.music.download.data.model.ChartSong
import com.talbenor.free.mp3.music.download.ui.MainActivity
import com.talbenor.free.mp3.music.download.ui.base.BaseFragment
import com.talbenor.free.mp3.music.download.ui.search.SearchFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class HomeFragment : BaseFragment() {
    override fun layoutId(): Int = R.layout.fragment_home

    private lateinit var homeViewModel: HomeViewModel
    private lateinit var mainAdapter: HomeAdapter
    private lateinit var mainAdapterG: HomeAdapter
    private val searchQueryKey: String = "searchQuery"

    private lateinit var selectedSong: ChartSong
    /**
     * Each getter calls findViewById through requireView on every access, so these are usable only
     * while the fragment has a view.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
    private val recyclerViewG: RecyclerView get() = requireView().findViewById(R.id.recyclerViewG)
    private val progressBar: ProgressBar get() = requireView().findViewById(R.id.progressBar)
    private val progressBarG: ProgressBar get() = requireView().findViewById(R.id.progressBarG)
    private val searchBar: TextView get() = requireView().findViewById(R.id.searchBar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        // Starting the requests in onCreate rather than onViewCreated runs them once per fragment
        // instance, not again each time the view is rebuilt.
        configs.apiToken?.let { homeViewModel.getTopItalySongs(it) }
        configs.apiToken?.let { homeViewModel.getTopGlobalSong(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        mainAdapter = HomeAdapter()

        recyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = mainAdapter
        // The query is the name and artist joined by one space, so name "Song" and artist "Band"
        // give "Song Band".
        mainAdapter.onItemClick = { song -> goSearch("${song.name} ${song.artist}") }

        mainAdapterG = HomeAdapter()

        recyclerViewG.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerViewG.adapter = mainAdapterG
        mainAdapterG.onItemClick = { song -> goSearch("${song.name} ${song.artist}") }

        // This selects the search item in the bottom navigation and leaves the switch to that
        // view; unlike goSearch, it passes no query.
        searchBar.setOnClickListener {
            val navView: BottomNavigationView = activity!!.findViewById(R.id.nav_view)
            navView.selectedItemId = R.id.navigation_search
        }


        // This rounds to the nearest pixel: 125 dp at density 2.75 gives 343.75 + 0.5 = 344.25,
        // truncated to 344.
        fun dpToPx(dp: Int): Int {
            return (dp * resources.displayMetrics.density + 0.5f).toInt()
        }

        val padding = dpToPx(56)
        val paddingWithPlayer = dpToPx(125)
        // The larger 125 dp bottom padding applies only when the player exists and isMediaPlayer
        // is true; a null player takes the 56 dp branch.
        if ((activity as MainActivity).getmPlayer()?.isMediaPlayer == true)
            recyclerViewG.setPadding(
                recyclerViewG.paddingLeft,
                recyclerViewG.paddingTop,
                recyclerViewG.paddingRight,
                paddingWithPlayer
            )
        else
            recyclerViewG.setPadding(
                recyclerViewG.paddingLeft,
                recyclerViewG.paddingTop,
                recyclerViewG.paddingRight,
                padding
            )

        // The row stays hidden behind its spinner until one of its two LiveData streams emits.
        recyclerView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        // On success, the list replaces the spinner and the adapter receives the response's data.
        homeViewModel.songsSuccessLiveData.observe(this, Observer {
            recyclerView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE

            mainAdapter.setSongs(it.data)
        })

        // On failure, both the list and the spinner are hidden, so the row shows nothing and gives
        // no message.
        homeViewModel.songsFailureLiveData.observe(this, Observer {
            recyclerView.visibility = View.GONE
            progressBar.visibility = View.GONE
        })


        // The global row repeats the same hide-then-observe pattern with its own spinner and pair
        // of LiveData streams.
        recyclerViewG.visibility = View.GONE
        progressBarG.visibility = View.VISIBLE

        homeViewModel.songsGlobalSuccessLiveData.observe(this, Observer {
            recyclerViewG.visibility = View.VISIBLE
            progressBarG.visibility = View.GONE

            mainAdapterG.setSongs(it.data)
        })

        homeViewModel.songsGlobalFailureLiveData.observe(this, Observer {
            recyclerViewG.visibility = View.GONE
            progressBarG.visibility = View.GONE
        })


        initializeResponsiveAd()

        super.onViewCreated(view, savedInstanceState)
    }

    // Replaces the current screen with the search screen, passing the query as an argument.
    private fun goSearch(query: String) {
        val bundle = Bundle()
        bundle.putString(searchQueryKey, query)
        val searchFragment = SearchFragment()
        searchFragment.arguments = bundle
        // If the fragment is detached, activity is null and no transaction is made; otherwise the
        // search screen replaces whatever fills nav_host_fragment.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.nav_host_fragment, searchFragment, "fragment_search")
            ?.commit()
    }
}
