/*
 * Lists the playback controls offered to callers, matching MediaDomain's command methods, plus
 * MediaDataHolder. Restarting is named startRestarter here rather than systemRestart.
 */
package com.tordanor.media_core

import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track

interface MediaExternalPresenter: MediaDataHolder {

    fun isMuted(): Boolean
    /**
     * name must always be passed, while subTitle defaults to an empty string and position to null.
     */
    fun firstPlayerLaunch(url: MediaUrl, position: Int? = null, name: String?, subTitle: String? ="")
    fun startPlaying(url: MediaUrl, position: Int? = null, name: String?, subTitle: String? ="")
    fun setStartPausedMode()
    fun startOldUrlPaused(position: Int)
    fun continuePlaying()
    fun pausePlaying()
    fun stopPlaying()
    fun systemStop()
    fun systemContinue()
    fun startRestarter()
    fun seekToPosition(position: Int)
    fun showDebugViews()
    fun hideDebugViews()
    fun mute()
    fun unMute()
    fun selectAudioTrack(track: Track?)
    fun selectSubtitlesTrack(track: Track?)
}
