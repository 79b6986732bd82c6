/*
 * Gives subclass fragments shared layout inflation and wires the transport controls (play/pause,
 * next, previous and seek bar) to the player that MainActivity holds. Subclasses supply
 * layoutId(); onCreateView inflates it, then onViewCreated finds the controls and registers this
 * fragment as their click listener. Clicks and seek-bar releases go to the player returned by
 * getmPlayer, and onSongSelected is the way to start a new song. The helpers cast activity to
 * MainActivity, so the fragment must be hosted by that activity.
 */
package com.talbenor.free.mp3.music.download.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.data.model.PlayerSong
import com.talbenor.free.mp3.music.download.data.repository.SongRepository
import com.talbenor.free.mp3.music.download.ui.MainActivity

abstract class BaseFragment : Fragment(), View.OnClickListener {
    private var playPauseButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private var previousButton: ImageButton? = null
    private var seekBar: SeekBar? = null
    private var seeking = false

    @LayoutRes
    abstract fun layoutId(): Int
    /**
     * Throws if the fragment is detached or MainActivity has no player, because of the cast and
     * the !!.
     */
    val isMediaPlayerActive: Boolean
        get() = (activity as MainActivity).getmPlayer()!!.isMediaPlayer

    open fun checkStoragePermissions(isFromDownload: Boolean) {
        (activity as MainActivity).checkStoragePermissions(isFromDownload)
    }

    open fun initializeResponsiveAd() {
        (activity as MainActivity).initializeResponsiveAd()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonNext -> {
                if (isMediaPlayerActive) {
                    (activity as MainActivity).getmPlayer()?.skip(true)
                }
            }
            R.id.buttonPlayPause -> {
                if (isMediaPlayerActive) {
                    (activity as MainActivity).getmPlayer()?.resumeOrPause()
                } else {
                    // nothing is playing yet: start with the first song in the repository
                    val songList = SongRepository.getAllSong()
                    if (songList.isNotEmpty()) {
                        // Starts the first repository song and uses the whole list as the queue;
                        // with an empty repository the click does nothing.
                        onSongSelected(songList.get(0), songList);
                    }

                }
            }
            R.id.buttonPrevious -> {
                if (isMediaPlayerActive) {
                    (activity as MainActivity).getmPlayer()?.instantReset()
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(layoutId(), container, false)
    }

    /**
     * To be called upon selecting a new [PlayerSong] to play
     * @param song The song selected to play
     * @param songs List of all songs to play
     */
    fun onSongSelected(song: PlayerSong, songs: List<PlayerSong>) {
        // onViewCreated must have run first: seekBar is null until then, and the !! throws.
        if (!seekBar!!.isEnabled) seekBar!!.isEnabled = true
        // setCurrentSong runs before initMediaPlayer; an exception from either is printed and
        // swallowed, so the caller never sees the failure.
        try {
            (activity as MainActivity).getmPlayer()?.setCurrentSong(song, songs)
            (activity as MainActivity).getmPlayer()?.initMediaPlayer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The controls are looked up in the host activity's layout rather than in this fragment's
        // view, so every BaseFragment shares the same buttons; the !! calls below throw if any of
        // them is missing.
        playPauseButton = activity?.findViewById(R.id.buttonPlayPause)
        nextButton = activity?.findViewById(R.id.buttonNext)
        previousButton = activity?.findViewById(R.id.buttonPrevious)
        seekBar = activity?.findViewById(R.id.seekBar)
        playPauseButton!!.setOnClickListener(this)
        nextButton!!.setOnClickListener(this)
        previousButton!!.setOnClickListener(this)
        seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Holds the last position the user dragged to; changes made by code (fromUser false)
            // are ignored, so dragging to 5000 and releasing calls seekTo(5000).
            var userSelectedPosition = 0
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) userSelectedPosition = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            // The player seeks once, on release, rather than on every progress change; a touch
            // that never moves the bar seeks to the previous drag position, which is 0 the first
            // time.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                (activity as MainActivity).getmPlayer()?.seekTo(userSelectedPosition)

            }
        })
        super.onViewCreated(view, savedInstanceState)
    }

    open fun showInterstitial() {
        (activity as MainActivity).showInterstitial()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
