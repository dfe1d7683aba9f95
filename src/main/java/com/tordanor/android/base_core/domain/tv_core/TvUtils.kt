/*
 * Builds per-channel recording status maps, selects EPG programmes that overlap a time range,
 * fills gaps between sorted programmes with NoProgramme entries, merges catch-up and live
 * programmes into one sorted list, and writes record statuses onto dashboard items. The map built
 * by formRecordsMapForCatchup is what setRecordStateForDashBoardProgrammes reads, so both must
 * build keys the same way for lookups to hit.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.NoProgramme
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord

/**
 * Maps a record's status onto the matching InternalRecordStatus carrying the record id; SCHEDULED
 * also carries stop, and any other status becomes ABSENT.
 */
fun LibraryRecord.getInternalRecordStatus(): InternalRecordStatus =
        when (status) {
            LibraryRecordStatus.READY -> InternalRecordStatus.READY(id)
            LibraryRecordStatus.SCHEDULED -> InternalRecordStatus.SCHEDULED(stop, id)
            LibraryRecordStatus.PENDING -> InternalRecordStatus.PENDING(id)
            // RETRY and ERROR records must have lastRetryTime set, or !! throws.
            LibraryRecordStatus.RETRY -> InternalRecordStatus.RETRY(lastRetryTime!!,id)
            LibraryRecordStatus.ERROR -> InternalRecordStatus.ERROR(lastRetryTime!!, id)
            else -> {
                InternalRecordStatus.ABSENT
            }
        }

/**
 * Groups records by channel id; null content yields an empty map, each record needs a channel or
 * !! throws, and a repeated channel and key overwrites the earlier status.
 */
fun LibraryContent.formRecordsMapForCatchup(): MutableMap<Int, MutableMap<Long, InternalRecordStatus>> {
    val recordsMap = mutableMapOf<Int, MutableMap<Long, InternalRecordStatus>>()
    content?.forEach {
        val id = it.channel!!.id
        // The Int sum of both hash codes, widened to Long, does not depend on argument order and
        // matches the key built from startSec and endSec in setRecordStateForDashBoardProgrammes.
        val keyInMsStartStop: Long = (it.start.hashCode() + it.stop.hashCode()).toLong()
        val getMap: MutableMap<Long, InternalRecordStatus> = recordsMap.getOrPut(id) { mutableMapOf() }
        getMap[keyInMsStartStop] = it.getInternalRecordStatus()
    }
    return recordsMap
}

/**
 * Keeps overlapping programmes in list order: for range 100..200, a programme 50..100 is dropped
 * because its stop is not after 100, while 200..300 is kept because its start equals 200.
 */
fun ChannelItem.getEpgByRange(rangeBefore: Long, rangeAfter: Long): List<BaseEpgProgramme> {
    val areaProgrammes = mutableListOf<BaseEpgProgramme>()
    if (programmeList != null) {
        for (i in 0 until programmeList!!.size) {
            val epgProgramme = programmeList!![i]
            if (epgProgramme.stopMillis > rangeBefore && epgProgramme.startMillis <= rangeAfter) {
                areaProgrammes.add(epgProgramme)
            }
        }
    }
    return areaProgrammes
}

/**
 * Expects programmes sorted by start; optional period bounds add a filler before the first
 * programme and after the last.
 */
fun createProgrammesListWithNoProgrammeItemsInsteadTimeHole(sortedProgrammesList: List<EpgProgramme>,
                                                            allowedTimeHoleValue: Int,
                                                            noProgrammeTitle: String,
                                                            startPeriodMillis: Long?,
                                                            stopPeriodMillis: Long?,
                                                            correctPreviousProgrammeIfNeed: ((EpgProgramme, EpgProgramme) -> EpgProgramme?)? = null): List<EpgProgramme> {
    if (sortedProgrammesList.isEmpty()) return emptyList()

    var previousProgramme: EpgProgramme
    var currentProgramme: EpgProgramme

    val epgProgrammesList = ArrayList<EpgProgramme>()
    previousProgramme = sortedProgrammesList[0]

    if (startPeriodMillis != null && startPeriodMillis < previousProgramme.startMillis) {
        epgProgrammesList.add(NoProgramme(startPeriodMillis, previousProgramme.startMillis, noProgrammeTitle))
    }

    epgProgrammesList.add(previousProgramme)

    var i = 1
    val stop = sortedProgrammesList.size

    while (i < stop) {
        currentProgramme = sortedProgrammesList[i]
        // The last list element is always previousProgramme here, so a non-null correction
        // replaces it in the output and becomes the base for the gap check.
        if (correctPreviousProgrammeIfNeed != null) {
            val newPreviousProgramme = correctPreviousProgrammeIfNeed.invoke(previousProgramme, currentProgramme)
            newPreviousProgramme?.let {
                epgProgrammesList.removeAt(epgProgrammesList.size - 1)
                epgProgrammesList.add(it)
                previousProgramme = newPreviousProgramme
            }
        }

        // A filler is added when the current start exceeds the previous stop plus
        // allowedTimeHoleValue. For example, with 0 and a previous stop of 1000, a start of 1000
        // adds nothing, while a start of 1001 adds a filler for 1000..1001.
        if (currentProgramme.startMillis > previousProgramme.stopMillis + allowedTimeHoleValue) {
            epgProgrammesList.add(NoProgramme(previousProgramme.stopMillis, currentProgramme.startMillis, noProgrammeTitle))
        }
        epgProgrammesList.add(currentProgramme)
        previousProgramme = currentProgramme
        i++
    }

    // This trailing filler ignores allowedTimeHoleValue: a last stop of 4000 with stopPeriodMillis
    // 4001 still adds 4000..4001.
    if (stopPeriodMillis != null && stopPeriodMillis > previousProgramme.stopMillis) {
        epgProgrammesList.add(NoProgramme(previousProgramme.stopMillis, stopPeriodMillis, noProgrammeTitle))
    }
    return epgProgrammesList
}

/**
 * Catch-up entries are tagged with their map key, live entries from getEpgByRange with endDate.
 */
fun ChannelItem.getSmartCatchupsList(endDate: Long, startDate: Long): List<SmartCatchUpProgrammeItem> {
    val currentTimeInMillis = System.currentTimeMillis()
    val smartCatchupsList = mutableListOf<SmartCatchUpProgrammeItem>()

    val catchupsDay1 = catchupItem?.programmesMap?.get(endDate)
    if (catchupsDay1 != null) {
        smartCatchupsList.addAll(catchupsDay1.map { SmartCatchUpProgrammeItem(endDate, it, null, it.startSec) })
    }

    val catchupsDay2 = catchupItem?.programmesMap?.get(startDate)
    if (catchupsDay2 != null) {
        smartCatchupsList.addAll(catchupsDay2.map { SmartCatchUpProgrammeItem(startDate, it, null, it.startSec) })
    }

    val todaysLiveProgrammes: List<BaseEpgProgramme> = getEpgByRange(currentTimeInMillis, DateFormatUtils.getEndOfCurrentDayTimePlusDaysInMillisWithOfset(1))
    smartCatchupsList.addAll(todaysLiveProgrammes.map {
        SmartCatchUpProgrammeItem(
            endDate,
            null,
            it,
            it.startMillis)
    })

    // sortBy is stable, so equal timeForSort values keep the order endDate catch-ups, startDate
    // catch-ups, then live programmes.
    smartCatchupsList.sortBy { it.timeForSort }
    return smartCatchupsList
}

/**
 * Updates items in place; a null map changes nothing, and items whose channel has no entry keep
 * their status.
 */
fun setRecordStateForDashBoardProgrammes(recentlyCatchups: List<CatchupDashboardItem>, records: Map<Int, Map<Long, InternalRecordStatus>>?) {
    if (records != null) {
        records.forEach { (chId, progRec) ->
            recentlyCatchups.forEach { dashboardProgramme ->
                if (dashboardProgramme.catchupChannel.id == chId) {
                    val key: Long = (dashboardProgramme.programme.endSec.hashCode() + dashboardProgramme.programme.startSec.hashCode()).toLong()
                    // A matching channel without this key resets the item to ABSENT.
                    val recordStatus = progRec[key] ?: InternalRecordStatus.ABSENT
                    dashboardProgramme.programme.internalRecordStatus = recordStatus
                }
            }
        }
    }
}
