package com.tordanor.android.base_core.domain.tv_core.catchup

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme

enum class CatchUpScheduleType { EPG, HOURLY }

/** A recorded programme of a catch-up channel; times in milliseconds. */
data class CatchupProgramme(
    var internalRecordStatus: InternalRecordStatus,
    val endSec: Long,
    val startSec: Long,
    val name: String?,
    val id: Int
)

data class CatchUpUrl(
    override val playbackUrl: String?,
    override val id: Int,
    override val drm: DrmList? = null,
    override val statisticsType: MediaStatisticsType = MediaStatisticsType.CATCHUP,
    override val errorCode: InternalErrorResult? = null
) : MediaUrl

/** A catch-up or a live programme in one day list, sorted by timeForSort. */
data class SmartCatchUpProgrammeItem(
    val date: Long,
    val catchupProgramme: CatchupProgramme?,
    val epgProgramme: BaseEpgProgramme?,
    val timeForSort: Long
)
