/*
 * Declares the callbacks that receive the outcomes of EPG requests: paged channel updates,
 * refreshes, record additions and category lists. Each outcome arrives wrapped in DataResult, and
 * several are nullable, so implementations must handle a missing result.
 */
package com.tordanor.android.epg_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent

interface EpgResultStrategy {
    /**
     * Only this method suspends, so it must be called from a coroutine. It receives the request
     * parameters alongside nullable channel, catchup and library results.
     */
    suspend fun manageUpdateEpgItemsResult(
            pageResult: DataResult<List<ChannelItem>>?,
            catchupResult: DataResult<List<Catchup>>?,
            startPosition: Int,
            recordsListLambda: DataResult<LibraryContent>?,
            category: TvCategory,
            searchString: String?,
            pageSize: Int,
            validatingKey: Int
    )

    fun manageRefreshEpgItemsResult(result: DataResult<List<ChannelItem>>?, channelIdsWithEpgResult: DataResult<List<Int>>)

    fun manageAddRecordResult(result: DataResult<IdDTO>, channelId: Int, programme: BaseEpgProgramme)

    fun manageCategoryResult(categoryResult: DataResult<List<TvCategory>>)

}
