/*
 * Shows ChartSong entries as chart rows with name, artist, chart position and an image loaded by
 * Glide. Item taps are reported through the onItemClick lambda. setSongs adds to the existing list
 * and then rebinds all rows.
 */
package com.talbenor.free.mp3.music.download.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.configs
import com.talbenor.free.mp3.music.download.data.model.ChartSong
import com.talbenor.free.mp3.music.download.util.GlideApp

class HomeAdapter : RecyclerView.Adapter<HomeAdapter.UserViewHolder>() {

    private val songs = mutableListOf<ChartSong>()
    var onItemClick: ((ChartSong) -> Unit)? = null
    override fun getItemCount(): Int {
        return songs.size
    }

    /**
     * addAll appends without clearing, so calling this twice with the same list shows each song
     * twice.
     */
    fun setSongs(song: List<ChartSong>) {
        this.songs.addAll(song)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val song = songs[position]
        with(holder) {
            title.text = song.name
            artist.text = song.artist
            // The position is the song's own chart value, not the adapter position.
            position_song.text=song.position.toString()

            // The URL is configs.apiUrlImg with song.image appended. If the load fails, the
            // placeholder drawable is shown, and dontTransform stops Glide from resizing or
            // cropping the image.
            GlideApp.with(holder.itemView.context).load(configs.apiUrlImg +song.image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .dontTransform()
                .error(R.drawable.placeholder)
                .into(image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.song_chart_item_hz, parent, false)
        return UserViewHolder(view)
    }

    inner class UserViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        val title: TextView = parent.findViewById(R.id.songName)
        val artist: TextView = parent.findViewById(R.id.songArtist)
        val image: ImageView = parent.findViewById(R.id.songImage)
        val position_song: TextView = parent.findViewById(R.id.songPosition)

        init {
            // Registered once per holder. The song is looked up by adapterPosition at tap time, so
            // the tap reports whichever song the row shows then.
            itemView.setOnClickListener {
                onItemClick?.invoke(songs[adapterPosition])
            }
        }
    }
}
