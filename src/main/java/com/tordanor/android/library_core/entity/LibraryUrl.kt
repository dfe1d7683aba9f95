/*
 * Describes how to play a library record through MediaUrl: a nullable playback URL, the record id,
 * an optional DRM list and error code, and a statistics type that defaults to CATCHUP.
 */
package com.tordanor.android.library_core.entity

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

data class LibraryUrl(
    override val playbackUrl: String?,
    override val id: Int,
    override val drm: DrmList? = null,
    override val statisticsType: MediaStatisticsType = MediaStatisticsType.CATCHUP,
    override val errorCode: InternalErrorResult? = null
) : MediaUrl
