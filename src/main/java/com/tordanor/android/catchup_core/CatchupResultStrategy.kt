/*
 * Declares callbacks that react to the outcome of each catch-up request: the catch-up list, a
 * programme URL, an added record and the per-date programme map. Each takes the raw DataResult, so
 * the implementer handles both success and failure.
 */
package com.tordanor.android.catchup_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

interface CatchupResultStrategy {
    fun manageCatchupResult(
        catchupResult: DataResult<out List<Catchup>>
    )

    fun manageCatchupProgrammesUrlResult(
        dataResult: DataResult<CatchUpUrl>
    )

    fun manageAddRecordResult(
        result: DataResult<IdDTO>,
        channelId: Int,
        programme: CatchupProgramme
    )

    /**
     * This is the only suspending callback, so it can be called only from a coroutine or another
     * suspend function.
     */
    suspend fun manageRequestCatchupProgrammesResult(
        dataResult: DataResult<out Map<Long, List<CatchupProgramme>>>,
        catchupId: Int,
        selectedDate: Long?,
        selectedProgramm: CatchupProgramme?
    )
}
