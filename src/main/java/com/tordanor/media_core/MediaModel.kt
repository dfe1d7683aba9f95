/*
 * Holds one player-state snapshot: the state, optional error text and tracks grouped by type;
 * MediaDomain rebuilds it for refreshPlayerView.
 */
package com.tordanor.media_core

import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType

class MediaModel(
    var playerState: PlayerState,
    val errorMessage: String? = null,
    var tracksMap: HashMap<TrackType, List<Track>>? = null
) {

    enum class PlayerState {
        IDLE,
        PREPEARING,
        PLAYING,
        STOPPED,
        ERROR,
        ENDED
    }
}
