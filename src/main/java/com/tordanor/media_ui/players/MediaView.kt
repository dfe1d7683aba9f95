package com.tordanor.media_ui.players

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_ui.FingerPrintCommonEngine
import com.tordanor.media_core.DrmScheme

/**
 * Player abstraction that TordanorVideo delegates to. TordanorVideo.setupPlayer creates either
 * DefPlayerView or Exo2PlayerView as the implementation, and adds statistics reporting around the
 * calls.
 */
interface MediaView {

    fun playNewVideo(url: String?, startPosition: Int? = null, drm: DrmList? = null, playWReady: Boolean = true, mediaId: Int, mediaStatisticsType: MediaStatisticsType?)

    fun stopVideo()
    fun continueVideo()
    fun releasePlayer()

    fun pauseVideo()
    fun seekToPosition(position: Int)
    fun getCurrentPosition(): Int
    fun getDuration(): Int

    fun getUrl(): String?

    fun setMediaListener(mediaListener: MediaListener)

    fun mute()
    fun unMute()
    fun isMute(): Boolean

    fun showDebugView(show: Boolean)

    /**
     * drmKeySetIdStorage is where persistent DRM licenses are looked up and saved. TordanorVideo
     * passes itself, and it is backed by its view model.
     */
    fun useDrmScheme(drmSchemesSet: Set<DrmScheme>, drmKeySetIdStorage: DrmKeySetIdStorage)

    fun setDefaultAudioAndSubtitlesLang(audioLang: String?, subtitleLang: String?)
    fun selectTrack(track: Track?)
    fun clearTrackSelection(type: TrackType)
    /**
     * The indices are kept as nullable strings. The two getters below return them to the caller.
     */
    fun saveLastSelectedTracksData(lastSelectedAudioIndex : String?, lastSelectedSubIndex : String?)
    fun getLastSelectedAudioIndex() : String?
    fun getLastSelectedSubIndex() : String?
    fun clearTrackSelectionValues()

    fun setQADebugListener(qaDebugMediaEventListener: QADebugMediaEventListener)

    fun showFingerPrintView(fingerPrint: FingerPrint)

    fun setFingerDataStorage(fingerPrintCommonEngine: FingerPrintCommonEngine)

}
