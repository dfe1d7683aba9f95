package com.tordanor.media_core

import kotlinx.coroutines.CoroutineScope

/** The DRM systems a stream's licence entries are keyed by (DrmList.la). */
enum class DrmScheme { WIDEVINE, PLAYREADY, MARLIN }

/** Starts the Marlin DRM library; implemented in media_ui. */
interface MarlinProvider {
    fun initLibrary(scope: CoroutineScope)
}

interface MediaPlayerStateListener {
    fun onMediaPlayerStateChange(newMediaModel: MediaModel)
}
