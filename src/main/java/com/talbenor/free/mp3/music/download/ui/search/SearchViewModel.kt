/*
 * Gives the search UI song searches and single-song lookups. Each call starts a coroutine that
 * passes its argument to a repository. Results are read from LiveData fields that refer to the
 * repositories' own instances.
 */
package com.talbenor.free.mp3.music.download.ui.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talbenor.free.mp3.music.download.data.model.SingleSongResponse
import com.talbenor.free.mp3.music.download.data.model.SongResponse
import com.talbenor.free.mp3.music.download.data.repository.DetailsRepository
import com.talbenor.free.mp3.music.download.data.repository.SearchRepository

import kotlinx.coroutines.launch

class SearchViewModel : ViewModel() {

    private val searchRepository = SearchRepository()
    /**
     * This is the repository's own LiveData object, so observers see whatever the repository sets
     * on it.
     */
    val songsSuccessLiveData: MutableLiveData<SongResponse> = searchRepository.songsSuccessLiveData
    val songsFailureLiveData: MutableLiveData<Boolean> = searchRepository.songsFailureLiveData
    private val detailsRepository = DetailsRepository()
    val singleSongsSuccessLiveData: MutableLiveData<SingleSongResponse> = detailsRepository.singleSongsSuccessLiveData
    val singleSongsFailureLiveData: MutableLiveData<Boolean> = detailsRepository.singleSongsFailureLiveData

    fun getSingleSong(songId: String) {
        // viewModelScope cancels this coroutine when the view model is cleared.
        viewModelScope.launch {
            detailsRepository.getSingleSong(songId)
        }
    }

    fun getSongs(search: String) {
        viewModelScope.launch {
            searchRepository.getSongs(search)
        }
    }
}
