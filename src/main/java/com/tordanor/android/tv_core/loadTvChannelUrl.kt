/*
 * Resolves the stream URL of the model's selected channel; a channel blocked by ACL gets a
 * geo-block TVUrl without any repository call.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl

suspend fun loadTvChannelUrl(tvUseCase: TvUseCase): DataResult<TVUrl>? {
    tvUseCase.model.selectedChannelItem?.channel?.also {
        // A blocked channel still returns success, with the error carried in the TVUrl's errorCode
        // rather than as a failed result.
        if (it.isBlockedByAcl) return DataResult.success(
            TVUrl(
                null,
                it.id,
                null,
                MediaStatisticsType.TV,
                errorCode = InternalErrorResult.GEO_BLOCK_CONTENT_ERROR
            )
        )
    }
    // A missing selected item or channel yields null, which is distinct from any repository
    // result.
    return if (tvUseCase.model.selectedChannelItem == null || tvUseCase.model.selectedChannelItem?.channel == null) {
        null
    } else {
        tvUseCase.tVRepository.getTVUrl(
            tvUseCase.model.selectedChannelItem!!.channel!!.id
        )
    }
}
