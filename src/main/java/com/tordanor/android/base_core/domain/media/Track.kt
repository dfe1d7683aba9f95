package com.tordanor.android.base_core.domain.media

/**
 * This is the shared string for a track option that is switched off.
 */
const val OffValue: String = "OFF"

/** An audio, video or subtitle track that a player offers. */
interface Track {
    val language: String?
    var caption: String?
    var trackType: TrackType
    var isSelected: Boolean

    /** Identifies the track across player restarts; saved as the last selected index. */
    fun getUniqueIndex(): String
}

enum class TrackType { VIDEO, AUDIO, TEXT, UNSUPPORTED }
