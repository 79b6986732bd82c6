/*
 * Two stateless helpers: the logo resource decoded as a Bitmap, and a millisecond count shown as
 * minutes and zero-padded seconds.
 */
package com.talbenor.free.mp3.music.download.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.talbenor.free.mp3.music.download.R

object Utils {

    fun getLargeIcon(context: Context): Bitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.logo)

    /**
     * Milliseconds as m:ss.
     */
    fun formatDuration(duration: Int): String {
        // Integer division drops the remainder: 65,999 ms gives 65 s, shown as 1:05.
        val seconds = duration / 1000
        return String.format("%d:%02d", seconds / 60, seconds % 60)
    }
}
