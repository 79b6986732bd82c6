/*
 * Builds a single ApiService the first time RetrofitManager is touched, so configs must already be
 * set by then.
 */
package com.talbenor.free.mp3.music.download.data.api

import com.talbenor.free.mp3.music.download.configs
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {

    val apiService: ApiService = run {
        val client = OkHttpClient.Builder()
            .build()

        // apiUrl is read once here, so later config changes never reach this client.
        Retrofit.Builder()
            .baseUrl(configs.apiUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ApiService::class.java)
    }
}
