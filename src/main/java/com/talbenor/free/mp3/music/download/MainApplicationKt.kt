@file:JvmName("MainApplicationKt")

package com.talbenor.free.mp3.music.download

import com.talbenor.free.mp3.music.download.util.Configs

/**
 * The first read caches the instance, so later reassignments of MainApplication.configs are never
 * seen.
 */
private val configsLazy = lazy { MainApplication.configs!! }
fun getConfigs(): Configs {
    return configsLazy.value
}
