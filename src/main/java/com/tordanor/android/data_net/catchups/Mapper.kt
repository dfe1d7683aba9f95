/*
 * Turns catch-up payloads into domain objects: one channel-level Catchup per payload, and
 * programme lists grouped by the calendar day they start on.
 */
package com.tordanor.android.data_net.catchups

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpScheduleType
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

fun CatchupPayload.transform(): Catchup {
    // Throws a NullPointerException when the channel or its id is missing, so the channel fields
    // below are read only when a channel exists; any schedule type string other than EPG becomes
    // HOURLY.
    val channelId = simpleChannel?.id!!
    return Catchup(
        scheduleType = if (scheduleType == CatchUpScheduleType.EPG.name) CatchUpScheduleType.EPG else CatchUpScheduleType.HOURLY,
        sortOrder = sortOrder,
        catchupChannel = CatchupChannel(
            simpleChannel.name,
            channelId,
            simpleChannel.locked,
            simpleChannel.logoUrl,
            simpleChannel.isBlockedByAcl,
        ),
        days = days,
        id = id,
    )
}

fun transformToProgrammeMap(programmesResponse: List<CatchupProgrammePayloadResponse>): MutableMap<Long, MutableList<CatchupProgramme>> {
    // Start and end seconds become milliseconds, null values throw, and programmes are grouped by
    // the start of their day in insertion order, so days appear in the order their first programme
    // is met.
    return programmesResponse.map { CatchupProgramme(InternalRecordStatus.ABSENT, DateFormatUtils.formatSecondsToMillis(it.endSec!!), DateFormatUtils.formatSecondsToMillis(it.startSec!!), it.name, it.id) }
        .groupByTo(LinkedHashMap<Long, MutableList<CatchupProgramme>>()) { DateFormatUtils.formatMillisToMillisOfStartDay(it.startSec) }
}

private fun formMapForProgrammes(daysCount: Int): MutableMap<Long, MutableList<CatchupProgramme>> {
    val map: MutableMap<Long, MutableList<CatchupProgramme>> = LinkedHashMap<Long, MutableList<CatchupProgramme>>()
    val startDay = DateFormatUtils.currentTimeMillis
    // Runs daysCount + 1 times, so 7 gives eight calls, each putting an empty list under the
    // computed day key.
    repeat(daysCount + 1) {
        val currentDay = DateFormatUtils.formDayForCatchupsInterval(it, startDay)
        map[currentDay] = mutableListOf()
    }
    return map
}
