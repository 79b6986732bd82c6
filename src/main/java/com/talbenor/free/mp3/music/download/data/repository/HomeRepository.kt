/*
 * Loads two chart lists through the shared API service, a global one and an Italian one. Each list
 * has its own success and failure LiveData pair, so the two requests run independently and
 * observers of one list never see the other's result. Both methods pass their token straight to
 * the API call. Each posts the body on HTTP success, and posts true on a non-success status or any
 * exception.
 */
package com.talbenor.free.mp3.music.download.data.repository

import androidx.lifecycle.MutableLiveData
import com.talbenor.free.mp3.music.download.data.api.ApiService
import com.talbenor.free.mp3.music.download.data.api.RetrofitManager
import com.talbenor.free.mp3.music.download.data.model.ChartTopResponse
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class HomeRepository {

    private val api: ApiService = RetrofitManager.apiService

    val songsSuccessLiveData = MutableLiveData<ChartTopResponse>()
    /**
     * Written only by getTopItalySongs; the global chart uses the pair below.
     */
    val songsFailureLiveData = MutableLiveData<Boolean>()

    val songsGlobalSuccessLiveData = MutableLiveData<ChartTopResponse>()
    val songsGlobalFailureLiveData = MutableLiveData<Boolean>()

    companion object {
        val TAG: String = HomeRepository::class.java.simpleName
    }

    suspend fun getTopGlobalSong(token: String){
        try {
            val response = api.getTopGlobalSong(token)
            if (response.isSuccessful) {
                // Observers of the global chart must watch this field, not songsSuccessLiveData,
                // which only the Italian request fills.
                songsGlobalSuccessLiveData.postValue(response.body())
            } else {
                songsGlobalFailureLiveData.postValue(true)
            }
        } catch (throwable: UnknownHostException) {
            songsGlobalFailureLiveData.postValue(true)
        } catch (exception: SocketTimeoutException) {
            songsGlobalFailureLiveData.postValue(true)
        } catch (exception: Exception) {
            songsGlobalFailureLiveData.postValue(true)
        }
    }

    suspend fun getTopItalySongs(token: String){
        try {
            val response = api.getTopItalySongs(token)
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
