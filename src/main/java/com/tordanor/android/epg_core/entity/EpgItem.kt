/*
 * One EPG list row: a channel, its nullable programmes and their states.
 */
package com.tordanor.android.epg_core.entity

import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.epg_core.EpgProgrammesState

/**
 * The vars sit in the data-class constructor, so mutating them changes equals and hashCode.
 */
data class EpgItem(
    val tvChannel: BaseChannel,
    var epgProgrammeList: List<BaseEpgProgramme>?,
    var state: EpgProgrammesState,
    var channelItemState: LoadingState,
    var expanded: Boolean = false
)
