/*
 * Holds one command for a media player: the URL, the command to run, the media id, the statistics
 * type and DRM data, plus optional subtitle and audio tracks, a play-when-ready flag and display
 * text. Every field is a var, so one instance can be changed and reused.
 */
package com.tordanor.media_core

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.Track

class MediaAction(
        var url: String?,
        var playerAction: PlayerCommand,
        var mediaId: Int,
        var mediaStatisticsType: MediaStatisticsType?,
        var drm: DrmList?,
        var trackSubtitles: Track? = null,
        var trackAudio: Track? = null,
        var playWReady: Boolean = true,
        var name: String? = "",
        var subTitle: String? = ""
) {
    /**
     * Not a constructor parameter, so it starts at -1 and must be set after the object is built.
     */
    var seekToPosition: Int = -1

    enum class PlayerCommand {
        IDLE,
        START_NEW_URL,
        CONTINUE_OLD_URL,
        PAUSE,
        SEEK_TO_POSITION,
        STOP,
        START_RESTARTER,
        MUTE,
        UNMUTE,
        SELECT_SUBTITLES_TRACK,
        SELECT_AUDIO_TRACK,
        SHOW_DEBUG_VIEW,
        HIDE_DEBUG_VIEW
    }

    /**
     * Copies only url, playerAction, mediaId, mediaStatisticsType and drm. The tracks, playWReady,
     * name and subTitle go back to their defaults, and seekToPosition resets to -1.
     */
    constructor(mediaAction: MediaAction) : this(mediaAction.url, mediaAction.playerAction, mediaAction.mediaId,
            mediaAction.mediaStatisticsType, mediaAction.drm)
}
