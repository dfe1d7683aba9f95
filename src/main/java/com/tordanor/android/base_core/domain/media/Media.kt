package com.tordanor.android.base_core.domain.media

import com.tordanor.android.base_core.domain.BaseNameEntity

enum class MediaType { Chanel }

/** Something playable, with the kind it is reported under in statistics. */
interface MediaEntity : BaseNameEntity {
    val mediaType: MediaType
    val mediaStatisticsType: MediaStatisticsType
}

/** One viewing interval, sent to the statistics endpoint (Gson bean). */
class Stat {
    var mediaId: Long = 0
    var mediaType: MediaStatisticsType? = null
    var urlPlatformType: String? = null
    var start: Long = 0
    var stop: Long = 0
    var watching: Boolean = false
}

interface StatisticGather {
    fun startStatSending()
    fun stopStatSending()
    fun getCurrentMediaId(): Long?
    fun onGetUrl(mediaId: Long, statisticsType: MediaStatisticsType?)
    fun onMediaPlayUrl()
    fun onMediaStart()
    fun onMediaStop()
    fun onMediaPause()
    fun onEnded()
}

interface StatisticGatherHolder {
    fun getStatisticGather(): StatisticGather?
}
