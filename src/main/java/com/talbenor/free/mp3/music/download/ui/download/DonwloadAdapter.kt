/*
 * Shows a list of PlayerSong entries as cards with a title and a formatted duration, and reports
 * card taps through the SongClicked callback. The owner passes a new list to addSongs, which
 * replaces the adapter's contents and rebinds every row. On each bind the row's card is marked
 * selected when its song is in selectedSongs. Its click listener is replaced so that it always
 * reports the song now shown in that row.
 */
package com.talbenor.free.mp3.music.download.ui.download

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.data.model.PlayerSong
import com.talbenor.free.mp3.music.download.util.Utils

class DonwloadAdapter() :
    RecyclerView.Adapter<DonwloadAdapter.ViewHolder>() {
    /**
     * The adapter keeps its own list: addSongs copies the elements in, so later changes to the
     * caller's list are not seen until addSongs is called again.
     */
    private val songs = mutableListOf<PlayerSong>()
    private var songClickListener: SongClicked? = null
    private val selectedSongs = mutableListOf<PlayerSong>()

    fun addSongs(songs: List<PlayerSong>) {
        this.songs.clear()
        this.songs.addAll(songs)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return songs.size
    }

    fun setOnSongClicked(songClick: SongClicked) {
        this.songClickListener = songClick
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val song = songs[position]
        holder.bind(song, position)
        // Membership is tested with equals, so selection depends on how PlayerSong defines
        // equality. It is reset on every bind, so recycled views do not keep a previous row's
        // selected state.
        holder.mainItem.isSelected = selectedSongs.contains(song)
        // Set on every bind so the lambda captures this row's song. If no listener is registered,
        // taps do nothing.
        holder.mainItem.setOnClickListener {
            songClickListener?.onSongClicked(song)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.track_item, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.textViewSongTitle)
        private val durationView: TextView = itemView.findViewById(R.id.textViewDuration)
        /**
         * The getter reads mainCard each time it is called, so declaring it above mainCard's
         * initializer is harmless.
         */
        val mainItem: CardView
            get() = mainCard
        private val mainCard: CardView = itemView.findViewById(R.id.mainCard)

        fun bind(song: PlayerSong, pos: Int) {
            titleView.text = song.title
            // When duration is null, null is assigned and the TextView shows nothing.
            durationView.text = song.duration?.let {
                Utils.formatDuration(
                    it
                )
            }
        }
    }

    interface SongClicked {
        fun onSongClicked(song: PlayerSong)
    }
}
