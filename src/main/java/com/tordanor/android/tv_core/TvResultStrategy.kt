/*
 * Lists the handlers that receive data-load results for the TV section: category lists, live and
 * rewind URLs, main-screen content for one category, and channel EPG data. Each result arrives
 * wrapped in DataResult.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl

interface TvResultStrategy {
    fun manageTvCategoryResult(dataResult: DataResult<out List<TvCategory>>)
    fun manageTvUrl(dataResult: DataResult<TVUrl>)
    fun manageRewindTvUrl(dataResult: DataResult<RewindTVUrlContainer>)
    fun manageLiveMainScreenResult(category: TvCategory, result: DataResult<out List<BaseNameEntity>>)
    /**
     * The channel, catch-up and records results are each nullable, so an implementation may get
     * any subset of them. It also gets the start position, the category and validatingKey from the
     * caller.
     */
    fun manageEpgForChannelITemResult(dataResult: DataResult<List<ChannelItem>>?, dataResultCatchupList: DataResult<List<Catchup>>?, startPosition: Int, recordsResult: DataResult<LibraryContent>?, tvCategory: TvCategory, validatingKey: Int)
}
