package com.talbenor.free.mp3.music.download

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import backend.MusicApiServer
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.talbenor.free.mp3.music.download.data.model.Config
import com.talbenor.free.mp3.music.download.player.MusicService
import com.talbenor.free.mp3.music.download.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The host's part that Android does for the app under Robolectric: the stand-in backend and the
 * shipped config, the storage, the service that MainActivity binds, and the main looper.
 */
object AppHost {

    val storage = File("target/storage").absoluteFile
    lateinit var service: MusicService

    /** Starts the stand-in backend, stores the shipped config as the splash does, and empties the storage. */
    fun configure() {
        MusicApiServer.start()
        val config = Firebase.firestore.collection("config").document("appconfig").get().result!!.toObject(Config::class.java)!!
        configs.apiUrl = config.apiUrl
        configs.apiUrlImg = config.apiUrlImg
        configs.apiToken = config.apiToken
        storage.deleteRecursively()
        storage.mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
    }

    fun grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Creates MusicService and hands its binder to whoever binds it, as Android does for bindService;
     * as on Android, an unbind does not report the service disconnected.
     */
    fun createMusicService(): MusicService {
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(MusicService::class.java).create().get()
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MusicService::class.java), service.onBind(Intent(app, MusicService::class.java))
        )
        return service
    }

    /** Configures, grants storage, creates the service, and shows MainActivity with its home tab loaded. */
    fun launchMain(): MainActivity {
        configure()
        return showMain()
    }

    /** As launchMain, for a test that has configured and then changed the configs itself. */
    fun showMain(): MainActivity {
        grantStorage()
        createMusicService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, waiting for background work such as HTTP. */
    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in 10 s" }
            Thread.sleep(20)
            idle()
        }
    }
}
