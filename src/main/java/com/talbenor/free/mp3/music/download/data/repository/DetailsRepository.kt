/*
 * Fetches one song by id through the shared Retrofit API service and reports the outcome through
 * two LiveData fields instead of a return value. Callers launch getSingleSong in a coroutine and
 * observe singleSongsSuccessLiveData for the body and singleSongsFailureLiveData for errors.
 */
package com.talbenor.free.mp3.music.download.data.repository

import androidx.lifecycle.MutableLiveData
import com.talbenor.free.mp3.music.download.data.api.ApiService
import com.talbenor.free.mp3.music.download.data.api.RetrofitManager
import com.talbenor.free.mp3.music.download.data.model.SingleSongResponse
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class DetailsRepository {

    private val api: ApiService = RetrofitManager.apiService

    val singleSongsSuccessLiveData = MutableLiveData<SingleSongResponse>()
    /**
     * Only ever receives true; a non-2xx status and every caught exception both end here.
     */
    val singleSongsFailureLiveData = MutableLiveData<Boolean>()

    companion object {
        val TAG: String = DetailsRepository::class.java.simpleName
    }

    suspend fun getSingleSong(songId: String){
        try {
            val response = api.getSingleSong(songId)
            if (response.isSuccessful) {
                // postValue hands the value to the main thread, so this works from any dispatcher;
                // body() may be null, and observers then get null.
                singleSongsSuccessLiveData.postValue(response.body())
            } else {
                singleSongsFailureLiveData.postValue(true)
            }
        } catch (throwable: UnknownHostException) {
            singleSongsFailureLiveData.postValue(true)
        } catch (exception: SocketTimeoutException) {
            singleSongsFailureLiveData.postValue(true)
        } catch (exception: Exception) {
            singleSongsFailureLiveData.postValue(true)
        }
    }
}
