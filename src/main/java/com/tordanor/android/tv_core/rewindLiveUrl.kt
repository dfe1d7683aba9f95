package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus

/**
 * Asks the server to keep the rewind stream alive; when it refuses or fails, the engine stops sending.
 */
suspend fun rewindLiveUrl(tvUseCase: TvUseCase, baseUrl: String?, rewindId: String?, rewindEngine: RewindEngine) {
    val result = try {
        tvUseCase.tVRepository.continueRewindTVUrlAccessibility(baseUrl, rewindId)
    } catch (ex: Exception) {
        DataResult.error(ex.message, null, ex)
    }
    if (result.requestStatus !is RequestStatus.SUCCESS || result.data != true) rewindEngine.unsuccessfulContinueUrlSending()
}
