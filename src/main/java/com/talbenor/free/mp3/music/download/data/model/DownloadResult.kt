/*
 * Closed set of download outcomes: an error with optional cause, a progress value, or success.
 */
package com.talbenor.free.mp3.music.download.data.model

sealed class DownloadResult {
    data class Error(val message: String, val cause: Exception? = null) : DownloadResult()
    data class Progress(val progress: Int) : DownloadResult()
    object Success : DownloadResult()
}
