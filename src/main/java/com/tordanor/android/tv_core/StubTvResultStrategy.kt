/*
 * Implements TvResultStrategy with no behaviour: every callback accepts its results and discards
 * them, so a use case wired with it runs its loads without any screen reacting.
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

/**
 * Holds no state, and no method reads its arguments.
 */
class StubTvResultStrategy : TvResultStrategy {
    override fun manageLiveMainScreenResult(
        category: TvCategory,
        result: DataResult<out List<BaseNameEntity>>
    ) {
    }

    override fun manageTvCategoryResult(dataResult: DataResult<out List<TvCategory>>) {
    }

    override fun manageTvUrl(dataResult: DataResult<TVUrl>) {}

    override fun manageRewindTvUrl(dataResult: DataResult<RewindTVUrlContainer>) {}

    /**
     * Null results and any startPosition or validatingKey are accepted alike, since the body
     * ignores all of them.
     */
    override fun manageEpgForChannelITemResult(
        dataResult: DataResult<List<ChannelItem>>?,
        dataResultCatchupList: DataResult<List<Catchup>>?,
        startPosition: Int,
        recordsResult: DataResult<LibraryContent>?,
        tvCategory: TvCategory,
        validatingKey: Int
    ) {
    }
}
