/*
 * Adapts a platform MediaPlayer track description to the shared Track interface. Its type and
 * caption are fixed once at construction, while the language is read live from the wrapped info on
 * each access.
 */
package com.tordanor.media_ui.players.def

import android.media.MediaPlayer
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType

class DefTrackWrapper(val trackInfo: MediaPlayer.TrackInfo, udefinedCaption: String?) : Track {

    override var trackType: TrackType = TrackType.UNSUPPORTED
    override var caption: String? = null
    override var isSelected: Boolean = false

    init {
        trackType = when (trackInfo.trackType) {
            MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO -> TrackType.VIDEO
            MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO -> TrackType.AUDIO
            MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE -> TrackType.TEXT
            else -> TrackType.UNSUPPORTED
        }
        // This works inside init because language reads the constructor-held trackInfo. A null or
        // "und" language falls back to udefinedCaption.
        caption = if (language != null && language != "und") language else udefinedCaption
    }

    override val language: String?
        get() = trackInfo.language

    override fun getUniqueIndex(): String {
        return "$caption$language$trackType"
    }
}
