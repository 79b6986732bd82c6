/*
 * Exposes the shared Configs; it throws NullPointerException until MainApplication.onCreate
 * assigns it.
 */
@file:JvmName("MainApplicationKt")

package com.talbenor.free.mp3.music.download

import com.talbenor.free.mp3.music.download.util.Configs

val configs: Configs
    get() = MainApplication.configs!!
