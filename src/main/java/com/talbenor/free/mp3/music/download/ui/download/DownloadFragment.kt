/*
 * Lists the songs returned by SongRepository, but only after write-storage permission has been
 * granted; otherwise it asks BaseFragment to check permissions and leaves the list empty. The
 * adapter is created once in onCreate and attached in onViewCreated. loadSongs refills the
 * fragment's songs list and pushes it into the adapter. A tapped song is passed along with the
 * full list to onSongSelected. The bottom padding is then adjusted to match whether the activity's
 * player is active.
 */
package com.talbenor.free.mp3.music.download.ui.download

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.data.model.PlayerSong
import com.talbenor.free.mp3.music.download.data.repository.SongRepository
import com.talbenor.free.mp3.music.download.ui.MainActivity
import com.talbenor.free.mp3.music.download.ui.base.BaseFragment
import unnamed.DownloadRefreshListener

class DownloadFragment : BaseFragment(), DonwloadAdapter.SongClicked {
    private var downloadAdapter: DonwloadAdapter? = null
    private val songs: MutableList<PlayerSong> = mutableListOf()
    /**
     * Both views are looked up through requireView on every access, so they may only be used while
     * the fragment has a view.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
    val itemsswipetorefresh: SwipeRefreshLayout get() = requireView().findViewById(R.id.itemsswipetorefresh)

    override fun layoutId(): Int {
        return R.layout.fragment_downloads
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than in onViewCreated, so the same adapter instance is reused if the
        // view is rebuilt.
        downloadAdapter = DonwloadAdapter()
    }

    override fun onSongClicked(song: PlayerSong) {
        // The whole current list goes along with the tapped song. The padding is recomputed
        // afterwards because the selection may change whether the player is active.
        onSongSelected(song, songs)
        updateListPadding()

    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // If context is null the let yields null, which does not equal PERMISSION_GRANTED, so the
        // else branch runs.
        if (context?.let {
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } == PackageManager.PERMISSION_GRANTED) {
            downloadAdapter?.setOnSongClicked(this)
            recyclerView.apply {
                layoutManager = LinearLayoutManager(this@DownloadFragment.context, LinearLayoutManager.VERTICAL, false)
                adapter = downloadAdapter
                hasFixedSize()
            }

            itemsswipetorefresh.setOnRefreshListener(
                DownloadRefreshListener(
                    this
                )
            )
            // Padding is set before the first load, so the list starts with the correct bottom
            // space.
            updateListPadding()
            loadSongs()
        } else {
            checkStoragePermissions(true)
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Clearing first means repeated calls replace the list rather than append to it.
     */
    fun loadSongs() {
        songs.clear()
        songs.addAll(SongRepository.getAllSong())
        downloadAdapter?.addSongs(songs)

    }

    // Leaves more room at the bottom of the list while the player bar is shown
    private fun updateListPadding() {
        // The dp values are converted to pixels and rounded. With a density of 2.0, padMin is (112
        // + 0.5) truncated to 112 and padMax is (250 + 0.5) truncated to 250.
        val scale: Float = resources.displayMetrics.density
        val padMin = (56 * scale + 0.5f).toInt()
        val padMax = (125 * scale + 0.5f).toInt()
        // The cast assumes the host is MainActivity. A null player counts as inactive, which gives
        // the smaller padding.
        if ((activity as MainActivity).getmPlayer()?.isMediaPlayer() == true) {
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                padMax
            )
        } else {
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                padMin
            )
        }
    }
}
