/*
 * Owns one HomeRepository and exposes its four LiveData objects directly, so whatever the
 * repository posts reaches the fragment's observers. Each fetch method runs the matching
 * repository call in a coroutine on viewModelScope.
 */
package com.talbenor.free.mp3.music.download.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talbenor.free.mp3.music.download.data.repository.HomeRepository
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    private val homeRepository = HomeRepository()
    val songsSuccessLiveData = homeRepository.songsSuccessLiveData
    val songsFailureLiveData = homeRepository.songsFailureLiveData
    val songsGlobalSuccessLiveData = homeRepository.songsGlobalSuccessLiveData
    val songsGlobalFailureLiveData = homeRepository.songsGlobalFailureLiveData

    fun getTopItalySongs(token: String) {
        // viewModelScope cancels this coroutine if the view model is cleared before the call
        // finishes.
        viewModelScope.launch {
            homeRepository.getTopItalySongs(token)
        }
    }

    fun getTopGlobalSong(token: String) {
        viewModelScope.launch {
            homeRepository.getTopGlobalSong(token)
        }
    }
}
