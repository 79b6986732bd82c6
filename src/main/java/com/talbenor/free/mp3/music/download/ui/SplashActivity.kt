/*
 * Shows a full-screen splash layout, reads one configuration document from Firestore and copies
 * its API URL, image URL and token into the shared MainApplication.configs before posting
 * StartMainRunnable. The fetch starts in onCreate, and its listeners run later on the main thread,
 * so the delay is counted only from the moment Firestore answers, whether it succeeds or fails.
 */
package com.talbenor.free.mp3.music.download.ui

import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.talbenor.free.mp3.music.download.MainApplication
import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.data.model.Config
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import unnamed.StartMainRunnable

class SplashActivity : AppCompatActivity() {

    private val firestore: FirebaseFirestore = Firebase.firestore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)

        fetchConfig()
    }

    private fun fetchConfig() {
        val docRef = firestore.collection("config").document("appconfig")
        docRef.get().addOnSuccessListener {
            it?.let { doc ->
                val config = doc.toObject(Config::class.java)
                // toObject gives null for a missing document; configs then keep their previous
                // values and only the delayed start follows.
                if (config != null) {
                    MainApplication.configs!!.apiUrl = config.apiUrl
                    MainApplication.configs!!.apiUrlImg = config.apiUrlImg
                    MainApplication.configs!!.apiToken = config.apiToken
                }
                // The main screen starts 2000 ms after the fetch completes.
                Handler().postDelayed(StartMainRunnable(this@SplashActivity), 2000)
            }
        }.addOnFailureListener {
            // A failed fetch (offline, say) keeps the configs and still starts the main screen.
            Handler().postDelayed(StartMainRunnable(this@SplashActivity), 2000)
        }
    }

}
