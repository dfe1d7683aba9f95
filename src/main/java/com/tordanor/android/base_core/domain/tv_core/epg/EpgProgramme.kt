package com.tordanor.android.base_core.domain.tv_core.epg

import com.tordanor.android.base_core.domain.InternalRecordStatus

/** Anything shown in an EPG row: a programme or a filler. Times in milliseconds. */
interface EpgProgramme {
    val startMillis: Long
    val stopMillis: Long
    val title: String
}

/** stop and start are the server's time strings. */
open class BaseEpgProgramme(
    val stop: String,
    val start: String,
    override val startMillis: Long,
    override val stopMillis: Long,
    val description: String,
    override val title: String,
    var recordStatus: InternalRecordStatus
) : EpgProgramme

/** A filler for a time with no programme. */
class NoProgramme(override val startMillis: Long, override val stopMillis: Long, override val title: String) : EpgProgramme

data class BaseEpgProgrammeListWrapper(val programmeList: List<BaseEpgProgramme>, val epgId: String)
