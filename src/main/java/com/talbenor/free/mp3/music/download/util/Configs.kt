/*
 * Wraps one private SharedPreferences file holding three strings under fixed keys. The uppercase
 * properties return the file and key names. apiUrl, apiUrlImg and apiToken read and write the
 * stored values.
 */
package com.talbenor.free.mp3.music.download.util

import android.content.Context
import android.content.SharedPreferences

class Configs constructor(context: Context) {

    private val prefsFileName = "com.example.mp3music.prefs"
    /**
     * Relies on prefsFileName being declared above; if moved below, it would still be null here.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    private val apiUrlKey = "apiUrl"

    private val apiUrlImgKey = "apiUrlImg"

    private val apiTokenKey = "apiToken"

    /**
     * Computed from prefsFileName on each read, so it always names the file prefs was opened with.
     */
    val PREFS_FILENAME: String
        get() = prefsFileName

    val APIURL: String
        get() = apiUrlKey

    val APITOKEN: String
        get() = apiTokenKey

    val APIURLIMG: String
        get() = apiUrlImgKey

    /**
     * Returns an empty string until a value is written. A null passed to putString removes the
     * key, so a later read returns an empty string again.
     */
    var apiUrl: String?
        get() = prefs.getString(apiUrlKey, "")
        set(value) {
            // apply() updates memory at once, so the getter sees the value immediately, and writes
            // to disk in the background.
            prefs.edit().putString(apiUrlKey, value).apply()
        }

    var apiUrlImg: String?
        get() = prefs.getString(apiUrlImgKey, "")
        set(value) {
            prefs.edit().putString(apiUrlImgKey, value).apply()
        }

    var apiToken: String?
        get() = prefs.getString(apiTokenKey, "")
        set(value) {
            prefs.edit().putString(apiTokenKey, value).apply()
        }
}
