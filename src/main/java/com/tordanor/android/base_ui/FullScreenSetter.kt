package com.tordanor.android.base_ui

/**
 * An activity that can hide and restore the system bars for full-screen playback.
 */
interface FullScreenSetter {
    fun setFullScreen()
    fun clearFullScreen()
}
