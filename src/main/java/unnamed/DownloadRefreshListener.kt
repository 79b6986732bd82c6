package unnamed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talbenor.free.mp3.music.download.ui.download.DownloadFragment

/**
 * A swipe reloads the downloaded songs and ends the refresh.
 */
class DownloadRefreshListener(private val fragment: DownloadFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.loadSongs()
        fragment.itemsswipetorefresh.isRefreshing = false
    }
}
