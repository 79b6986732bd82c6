/*
 * Stand-in for com.downloadservice's FileDownloadManager, which is not served here: a real download
 * with OkHttp on a background thread into folderPath/fileName. The bytes go to fileName.part first,
 * so the Music folder never lists a half-written song.
 */
package com.downloadservice.filedownloadservice.manager

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

object FileDownloadManager {

    private val client = OkHttpClient()

    fun initDownload(context: Context, url: String, folderPath: String, fileName: String) {
        thread {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) {
                        val part = File(folderPath, "$fileName.part")
                        part.outputStream().use { response.body()!!.byteStream().copyTo(it) }
                        part.renameTo(File(folderPath, fileName))
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
