/*
 * The annotation lets Glide generate its API; no default option is overridden.
 */
package com.talbenor.free.mp3.music.download.util

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule() {
}
