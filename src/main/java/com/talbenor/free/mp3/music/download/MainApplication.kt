package com.talbenor.free.mp3.music.download

import android.app.Application
import com.talbenor.free.mp3.music.download.util.Configs

class MainApplication: Application() {
    companion object {
        var configs: Configs? = null
    }

    override fun onCreate() {
        // Must run before any configs read, which throws while this is still null.
        configs = Configs(applicationContext)
        super.onCreate()
    }
}
