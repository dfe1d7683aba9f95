/*
 * One callback for each player state. MobileBasePlayerFragment routes each MediaModel state change
 * to the matching method and passes the new model.
 */
package com.tordanor.media_ui.presentation

import com.tordanor.media_core.MediaModel

interface PlayerEventProvider {
    fun onPlayerEnded(newMediaModel: MediaModel)
    fun onPlayerPlaying(newMediaModel: MediaModel)
    fun onPlayerPrepearing(newMediaModel: MediaModel)
    fun onPlayerIdle(newMediaModel: MediaModel)
    fun onPlayerError(newMediaModel: MediaModel)
    fun onPlayerStopped(newMediaModel: MediaModel)
}
