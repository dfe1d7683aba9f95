/*
 * Playback address of a movie as a MediaUrl; DRM data and error code default to null, and
 * statistics count as VOD unless the caller overrides them.
 */
package com.tordanor.android.vod_core.movies.entity

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

data class MovieUrl(
    override val playbackUrl: String?,
    override val id: Int,
    override val drm: DrmList? = null,
    override val statisticsType: MediaStatisticsType = MediaStatisticsType.VOD,
    override val errorCode: InternalErrorResult? = null
) : MediaUrl
