/*
 * Routes each CatchupRepository call to exactly one of two sources and adds no caching, merging or
 * error handling of its own. Network calls are suspend functions that return DataResult. Device
 * calls are plain synchronous calls.
 */
package com.tordanor.android.repository.catchup

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.catchup_core.CatchupRepository
import com.tordanor.android.repository.catchup.data_source.CatchupInternalDataSource
import com.tordanor.android.repository.catchup.data_source.CatchupNetDataSource
import javax.inject.Inject

/**
 * Catch-ups and their programmes come from the server; recently watched ones from the device.
 */
class CatchupRepositoryImpl @Inject constructor(
    private val netDataSource: CatchupNetDataSource,
    private val internalDataSource: CatchupInternalDataSource
) : CatchupRepository {

    override suspend fun getAvailableCathupsForPackage(): DataResult<List<Catchup>> = netDataSource.getAvailableCathupsForPackage()

    /**
     * Programmes come back grouped under Long keys, as the network source returns them.
     */
    override suspend fun getProgrammesForCatchup(channelId: Int, catchupId: Int): DataResult<Map<Long, List<CatchupProgramme>>> =
        netDataSource.getProgrammesForCatchup(channelId, catchupId)

    override suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl> =
        netDataSource.getProgrammesCatchUpUrl(catchUpProgrammeId, catchupId, channelId)

    /**
     * Argument order changes on the way down: the device source takes the channel first, then the
     * catch-up id, the programme and the watch time.
     */
    override fun insertRecentlyWatchedCatchup(catchupId: Int, catchupProgramme: CatchupProgramme, catchupChannel: CatchupChannel, lastWatchedTime: Long) =
        internalDataSource.insertRecentlyWatchedProgramme(catchupChannel, catchupId, catchupProgramme, lastWatchedTime)

    override fun getRecentlyWatchedProgrammes(): List<CatchupDashboardItem> = internalDataSource.getRecentlyWatched()

    override fun deleteNotValidProgramme(ids: List<Int>) = internalDataSource.deleteNotValidProgramme(ids)

    /**
     * Clears only catch-up data stored on the device; nothing from the network is held here.
     */
    override fun clearAll() = internalDataSource.clearAll()
}
