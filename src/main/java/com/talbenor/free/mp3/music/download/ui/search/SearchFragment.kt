/*
 * Searches songs through SearchViewModel, lists them with SearchAdapter, and lets a tapped song be
 * played, downloaded or shared from a bottom sheet. A query from the fragment arguments or from
 * the search box calls getSongs, and LiveData observers then fill or clear the list and swap the
 * progress bar. Play and download both request the song's details, and onDetailsDownload then
 * either passes a one-song list to onSongSelected or starts a file download into the Music folder.
 * The sheet callback, the details request and its observers share selectedSong, playRequested and
 * retryCount, so a song must be tapped before any of them run.
 */
package com.talbenor.free.mp3.music.download.ui.search

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.commit451.modalbottomsheetdialogfragment.ModalBottomSheetDialogFragment
import com.commit451.modalbottomsheetdialogfragment.Option
import com.downloadservice.filedownloadservice.manager.FileDownloadManager
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.data.model.PlayerSong
import com.talbenor.free.mp3.music.download.data.model.SingleSongResponse
import com.talbenor.free.mp3.music.download.data.model.Song
import com.talbenor.free.mp3.music.download.ui.MainActivity
import com.talbenor.free.mp3.music.download.ui.base.BaseFragment
import com.talbenor.free.mp3.music.download.ui.download.DownloadFragment

import java.io.File

class SearchFragment: BaseFragment(), ModalBottomSheetDialogFragment.Listener {

    private lateinit var searchViewModel: SearchViewModel
    /**
     * Filled in onCreate from the arguments; when not blank, onViewCreated shows it in the box and
     * searches at once.
     */
    private var initialQuery: String =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchViewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        arguments?.getString(queryArgKey)?.let {
            initialQuery = it
        }
    }

    /**
     * Property initializers run at construction, so this key is set before onCreate reads it even
     * though it is declared later.
     */
    val queryArgKey = "searchQuery"
    /**
     * Set by the sheet option before each details request; onDetailsDownload reads it to choose
     * between playing and downloading.
     */
    var playRequested = false;
    /**
     * Counts details re-requests made because the response lacked a URL; reset to 0 when a song is
     * tapped and once a usable response arrives.
     */
    var retryCount = 0;

    /**
     * Set only when a row is tapped; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectedSong: Song

    /**
     * The result arrives later through singleSongsSuccessLiveData or singleSongsFailureLiveData,
     * not as a return value.
     */
    fun requestSingleSong() {
        searchViewModel.getSingleSong(selectedSong.id.toString())
    }

    /**
     * Replaces the content of nav_host_fragment with a new DownloadFragment; nothing happens if
     * the fragment has no activity.
     */
    private fun goToDownload() {
        val downloadFragment = DownloadFragment()
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.nav_host_fragment, downloadFragment, "fragment_download")
            ?.commit()
    }

    private fun onDetailsDownload(response: SingleSongResponse) {
        val lTime: Long = System.currentTimeMillis()
        val fileUrl =  response.data.dlFile
        val fileTitle = response.data.title
        val fileArtist = response.data.artist
        val fileDuration = response.data.duration
        // Slashes and backslashes become underscores so the title cannot name a subdirectory, e.g.
        // AC/DC gives AC_DC.mp3.
        val fileName = "$fileTitle.mp3".replace('/', '_').replace('\\', '_')
        // fileName comes from a string template and is never null, so only a null dlFile leads to
        // the retry branch.
        if (fileName != null && fileUrl != null) {
            retryCount = 0
            // Appending the millisecond clock as the t parameter gives a different URL on each
            // request.
            val url = "$fileUrl?t=_$lTime"
            if(!playRequested) {
                // Download path: saves into the folder made in onViewCreated under the cleaned
                // name, then offers to open the download screen.
                context?.let {
                    FileDownloadManager.initDownload(it, url, folder.absolutePath, fileName)
                    val messageFinal = "${getString(R.string.congrat1)} ${selectedSong.title} ${getString(R.string.congrat2)}"
                    val builder = AlertDialog.Builder(it)
                    builder.setTitle(R.string.congrat)
                    builder.setMessage(messageFinal)
                    builder.setPositiveButton(R.string.myMusic) { _, _ ->
                        goToDownload()
                    }

                    builder.setNegativeButton(R.string.thanks) { _, _ ->
                        // do nothing
                    }
                    builder.show()
                }
            }else{

                // Play path: the single song is wrapped in a one-item list and handed to
                // onSongSelected.
                val playerSong = PlayerSong(fileTitle, fileDuration, url, fileArtist)
                val playerSongs = mutableListOf<PlayerSong>()
                playerSongs.add(playerSong)
                onSongSelected(playerSong,playerSongs)
            }
        }else{
            // A missing URL is re-requested at most twice: retryCount 0 and 1 each trigger a
            // request, and at 2 nothing more happens.
            if(retryCount < 2) {
                retryCount += 1
                requestSingleSong()
            }
        }
    }

    /**
     * Set in onViewCreated; onDetailsDownload reads it, so the view must exist before a download
     * starts.
     */
    private lateinit var folder: File

    /**
     * The send button shares a text with the song title and id through the system chooser.
     */
    private fun showSendFeedBackDialog() {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(R.string.feedback)
            builder.setMessage("${getString(R.string.feedback1)} ${selectedSong.title}. ${getString(R.string.feedback2)}")
            builder.setPositiveButton(R.string.sendFeedback) { _, _ ->
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, "${getString(R.string.feedback)}: ${selectedSong.title} (${selectedSong.id})")
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }
            builder.setNegativeButton(R.string.thanks) { _, _ -> }
            builder.show()
        }
    }

    private fun showSlowInternetDialog() {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(R.string.slowInternet)
            builder.setMessage(R.string.slowInternet1)
            builder.setPositiveButton(R.string.thanks) { _, _ -> }
            builder.show()
        }
    }

    /**
     * Ids match the options built in the row click handler: 0 plays, 1 downloads, 2 shares; 0 and
     * 1 differ only in the flag set before the same details request.
     */
    override fun onModalOptionSelected(tag: String?, option: Option) {
        when (option.id) {
            0 -> {
                playRequested = true
                requestSingleSong()
            }
            1 -> {
                playRequested = false
                requestSingleSong()
            }
            2-> {
                val shareMessage = "${getString(R.string.share1)} ${selectedSong.title} ${getString(R.string.share2)}"
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val searchView = requireView().findViewById<SearchView>(R.id.searchView)
        // With a query from the arguments, the box shows it and the search starts at once;
        // otherwise the box is only opened and focused.
        if (initialQuery.isNotBlank()) {
            searchView.setQuery(initialQuery, false)
            searchView.isFocusable = true
            searchView.isIconified = false
            searchView.requestFocusFromTouch()
            searchViewModel.getSongs(initialQuery)
        } else {
            searchView.isIconified = false
            searchView.requestFocus()
            searchView.requestFocusFromTouch()
        }
        
        searchAdapter = SearchAdapter()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = searchAdapter
        // A tap stores the song, clears retries and opens the options sheet unless one tagged
        // song_options is already under childFragmentManager.
        searchAdapter.onItemClick = {
            selectedSong = it
            retryCount = 0
            val optionsTag = "song_options"
            val simpleOptionsFragment = childFragmentManager.findFragmentByTag(
                optionsTag
            ) as? ModalBottomSheetDialogFragment
            if (simpleOptionsFragment == null) {
                ModalBottomSheetDialogFragment.Builder()
                    .add(Option(0,R.drawable.ic_play_arrow,getString(R.string.play)))
                    .add(Option(1,R.drawable.ic_download,getString(R.string.download)))
                    .add(Option(2,R.drawable.ic_share,getString(R.string.share)))
                    .show(childFragmentManager, optionsTag)
            } }

        searchView.setOnQueryTextListener(
            QueryListener(this))
        // Converts dp to pixels with rounding: at density 2.0, 56 dp gives (112 + 0.5).toInt() =
        // 112 and 125 dp gives 250.
        val padding = (56 * resources.displayMetrics.density + 0.5f).toInt()
        val paddingWithPlayer = (125 * resources.displayMetrics.density + 0.5f).toInt()
        // The cast throws ClassCastException if the host activity is not MainActivity.
        val playerAdapter = (activity as MainActivity).getmPlayer()
        val hasMediaPlayer = playerAdapter?.isMediaPlayer()
        // The larger bottom padding is used while the player holds a media player.
        if (hasMediaPlayer == true){
            recyclerView.setPadding(recyclerView.paddingLeft,recyclerView.paddingTop,recyclerView.paddingRight,paddingWithPlayer)
        }else{
            recyclerView.setPadding(recyclerView.paddingLeft,recyclerView.paddingTop,recyclerView.paddingRight,padding)
        }

        // Songs are appended here without reset; the submit listener clears the list before each
        // new query.
        searchViewModel.songsSuccessLiveData.observe(this) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            searchAdapter.setSongs(it.data)
        }
        searchViewModel.songsFailureLiveData.observe(this) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            searchAdapter.reset()
        }

        searchViewModel.singleSongsSuccessLiveData.observe(this) {
            onDetailsDownload(it)
        }
        // Below two retries a failure offers feedback on the song; after two retries it reports a
        // slow connection instead.
        searchViewModel.singleSongsFailureLiveData.observe(this){
            if(retryCount < 2) {
                showSendFeedBackDialog()
            }else{
                showSlowInternetDialog()
            }

        }
        // The Music directory under the external storage root, created when absent.
        folder = File(Environment.getExternalStorageDirectory().toString() + "/Music")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun layoutId() = R.layout.fragment_search

    private lateinit var searchAdapter: SearchAdapter

    /**
     * Nested in SearchFragment, so it can reach the fragment's private adapter and view model.
     */
    class QueryListener(val fragment: SearchFragment) : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(string: String?): Boolean {
            // The list is cleared first because setSongs appends; a null query clears the list
            // without starting a search.
            fragment.searchAdapter.reset()
            string?.let {
                fragment.searchViewModel.getSongs(string)
            fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
            // Returning false leaves the SearchView's default submit handling in place.
            return false
        }

        /**
         * Typing alone never searches; only a submit does.
         */
        override fun onQueryTextChange(string: String?): Boolean {
            return false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
