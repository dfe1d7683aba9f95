/*
 * Pairs a live channel with its EPG programmes, their loading state and optional catchup data, and
 * uses the channel's id and name as its own.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel

/**
 * The generated equals and hashCode include the mutable fields, so changing them changes equality.
 */
data class ChannelItem constructor(
    var epgProgrammeState: LoadingState = LoadingState.LOADING,
     var programmeList: List<BaseEpgProgramme>?,
    val channel: BaseChannel, var catchupItem: CatchupItem?
) : BaseNameEntity {

    override val id: Int
        get() = channel.id

    override val name: String?
        get() = channel.name
}
