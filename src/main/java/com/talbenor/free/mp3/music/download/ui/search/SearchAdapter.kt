/*
 * Shows songs in a RecyclerView, binding each song's title and duration into an inflated song_item
 * row. setSongs appends to the held list and reset empties it, and both redraw the whole list. A
 * tap on a row looks up the song at that holder's current position and passes it to onItemClick
 * when one is set.
 */
package com.talbenor.free.mp3.music.download.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.data.model.Song

class SearchAdapter() : RecyclerView.Adapter<SearchAdapter.SongViewHolder>() {

    private var songsList = mutableListOf<Song>()

    var onItemClick: ((Song) -> Unit)? = null

    override fun getItemCount() = songsList.size

    fun reset() {
        songsList.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends rather than replaces, so a second call without reset keeps the earlier songs ahead
     * of the new ones.
     */
    fun setSongs(song: List<Song>) {
        songsList.addAll(song)
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        val song = songsList[position]
        holder.title.text = song.title
        holder.duration.text = song.duration
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.song_item, parent, false)
        return SongViewHolder(view)
    }

    /**
     * Inner so the click listener can read songsList and onItemClick from the adapter.
     */
    inner class SongViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        val title: TextView = parent.findViewById(R.id.title)
        val duration: TextView = parent.findViewById(R.id.duration)

        init {
            itemView.setOnClickListener {
                onItemClick?.invoke(songsList[adapterPosition])
            }
        }
    }
}
