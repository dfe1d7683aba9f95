/*
 * Adapts an ExoPlayer Format to the Track interface, deriving caption, language and type once in
 * init. The caption prefers the label, then the id. Two specific ids replace both caption and
 * language with a fixed text and flag the track as undefined.
 */
package com.tordanor.media_ui.players.exo

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.util.MimeTypes
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType

class ExoTrackWrapper(val format: Format?, val groupIndex: Int, val trackIndex: Int) : Track {

    override var language: String? = null
    override var caption: String? = null
    override var trackType: TrackType = TrackType.UNSUPPORTED
    override var isSelected: Boolean = false
    var isUndefined: Boolean? = false

    init {
        language = format?.language
        caption = format?.label
        if (caption == null) {
            // The caption stays null when the format, its label and its id are all null.
            caption = format?.id
        }
        // Tracks identified only by these ids are shown as undefined
        if (caption != null && (caption == exoAudioMarker || caption == exoSubMarker)) {
            caption = UNDEFINED
            language = UNDEFINED
            isUndefined = true
        }
        // A null format or null MIME type maps to no known track type, so the track becomes
        // UNSUPPORTED.
        trackType = when (MimeTypes.getTrackType(format?.sampleMimeType)) {
            C.TRACK_TYPE_VIDEO -> TrackType.VIDEO
            C.TRACK_TYPE_AUDIO -> TrackType.AUDIO
            C.TRACK_TYPE_TEXT -> TrackType.TEXT
            else -> TrackType.UNSUPPORTED
        }
    }

    override fun getUniqueIndex(): String {
        // Null parts print as "null". An undefined audio track, for example, gives
        // "UndefinedUndefinedAUDIO".
        return "$caption$language$trackType"
    }

    companion object {
        private const val UNDEFINED = "Undefined"
        private const val exoAudioMarker = "1/15"
        private const val exoSubMarker = "1/8219"
    }
}
