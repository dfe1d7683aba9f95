package com.tordanor.media_ui.players

import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.media_core.MediaModel

/**
 * How a player reports its state, track lists and DRM license results back to TordanorVideo and
 * the media fragment.
 */
interface MediaListener {
    fun refreshMediaModel(
        playerState: MediaModel.PlayerState,
        errorMessage: String? = null,
        tracksMap: HashMap<TrackType, List<Track>>? = null,
        drmResult: DrmResult? = null
    )
}
