/*
 * Playback URL holders for live TV: a plain live URL and a rewound live stream, both reported
 * under the TV statistics type.
 */
package com.tordanor.android.base_core.domain.tv_core.live

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

/**
 * statisticsType defaults to TV; errorCode stays null unless the creator passes one.
 */
data class TVUrl(
    override val playbackUrl: String?,
    override val id: Int,
    override val drm: DrmList? = null,
    override val statisticsType: MediaStatisticsType = MediaStatisticsType.TV,
    override val errorCode: InternalErrorResult? = null
) : MediaUrl

/**
 * A live stream rewound to fromSec: playUrl plays it, continueUrl keeps the rewind session alive.
 */
data class RewindTVUrlContainer(
    val playUrl: String?,
    val continueUrl: String?,
    val fromSec: Long?,
    val tvChannelId: Int,
    override val drm: DrmList?
) : MediaUrl {
    /**
     * Maps the rewind fields onto MediaUrl: playUrl is what plays, the channel id serves as the
     * media id, and the error code is always null.
     */
    override val playbackUrl: String? get() = playUrl
    override val id: Int get() = tvChannelId
    override val statisticsType: MediaStatisticsType get() = MediaStatisticsType.TV
    override val errorCode: InternalErrorResult? get() = null
}

data class BaseSimpleChannel(val logoUrl: String?, val id: Int, val name: String?)
