/*
 * Declares suspend Retrofit GET calls that RetrofitManager turns into a live client, each
 * returning the raw Response so callers must check success and body themselves.
 */
package com.talbenor.free.mp3.music.download.data.api

import com.talbenor.free.mp3.music.download.data.model.ChartTopResponse
import com.talbenor.free.mp3.music.download.data.model.SingleSongResponse
import com.talbenor.free.mp3.music.download.data.model.SongResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface ApiService {

    /**
     * Every argument in this interface travels as an HTTP header, not a query parameter.
     */
    @GET("/search")
    suspend fun getSongs(@Header("search") search: String): Response<SongResponse>

    @GET("/getSingleSong")
    suspend fun getSingleSong(@Header("songId") songId: String): Response<SingleSongResponse>


    /**
     * The songId parameter fills the token header in both chart calls.
     */
    @GET("/getTopGlobalSong")
    suspend fun getTopGlobalSong(@Header("token") songId: String): Response<ChartTopResponse>

    @GET("/getTopItalySong")
    suspend fun getTopItalySongs(@Header("token") songId: String): Response<ChartTopResponse>
}
