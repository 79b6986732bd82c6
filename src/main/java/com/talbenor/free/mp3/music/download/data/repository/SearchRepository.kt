/*
 * Runs a song search through the shared API service and publishes the result via LiveData instead
 * of returning it. Callers launch getSongs from a coroutine, then observe songsSuccessLiveData for
 * the response body or songsFailureLiveData for a true flag.
 */
package com.talbenor.free.mp3.music.download.data.repository

import androidx.lifecycle.MutableLiveData
import com.talbenor.free.mp3.music.download.data.api.ApiService
import com.talbenor.free.mp3.music.download.data.api.RetrofitManager
import com.talbenor.free.mp3.music.download.data.model.SongResponse
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class SearchRepository {

    private val api: ApiService = RetrofitManager.apiService

    val songsSuccessLiveData = MutableLiveData<SongResponse>()
    val songsFailureLiveData = MutableLiveData<Boolean>()

    companion object {
        val TAG: String = SearchRepository::class.java.simpleName
    }

    /**
     * The search text goes to the API unchanged. Every failure posts the same true value, whether
     * it is an error status, an unknown host, a timeout or any other exception.
     */
    suspend fun getSongs(search: String){
        try {
            val response = api.getSongs(search)
            if (response.isSuccessful) {
                songsSuccessLiveData.postValue(response.body())
            } else {
                songsFailureLiveData.postValue(true)
            }
        } catch (throwable: UnknownHostException) {
            songsFailureLiveData.postValue(true)
        } catch (exception: SocketTimeoutException) {
            songsFailureLiveData.postValue(true)
        } catch (exception: Exception) {
            songsFailureLiveData.postValue(true)
        }
    }
}
