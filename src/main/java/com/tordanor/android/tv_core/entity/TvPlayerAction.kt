/*
 * Actions a TV player screen sends to the presenter through onAction: rewind and live or smart
 * catch-up mode changes, URL requests and watched-data updates.
 */
package com.tordanor.android.tv_core.entity

import com.tordanor.android.base_core.domain.Action

sealed class TvPlayerAction : Action {
    /**
     * initialRewindTime may be null.
     */
    data class SelectRewindModeAction(val isNeedActivateMode: Boolean, val isNeedRequestLiveUrl: Boolean, val initialRewindTime: Long?) : TvPlayerAction()
    data class RewindToAction(val time: Long) : TvPlayerAction()
    data class UpdateWatchedDataAction(val isStartPlaying: Boolean) : TvPlayerAction()
    object SelectLiveModeAction : TvPlayerAction()
    object SelectSmartCatchupModeAction : TvPlayerAction()
    object RequestUrlAction : TvPlayerAction()
}
