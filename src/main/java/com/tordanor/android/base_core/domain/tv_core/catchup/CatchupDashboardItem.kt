/*
 * Dashboard entry that ties a catch-up programme to its channel and catch-up id.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

import com.tordanor.android.base_core.domain.BaseNameEntity

/**
 * The name defaults to programme.name at construction, and the channel is a var, so it can be
 * swapped later.
 */
data class CatchupDashboardItem(
    override val id: Int,
    var catchupChannel: CatchupChannel,
    val catchupId: Int,
    val programme: CatchupProgramme,
    override val name: String? = programme.name
) : BaseNameEntity
