/*
 * Immutable catch-up record linking a channel to schedule type, optional order and days.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

data class Catchup(
    val scheduleType: CatchUpScheduleType,
    val sortOrder: Int?,
    val catchupChannel: CatchupChannel,
    val days: Int?,
    val id: Int
)
