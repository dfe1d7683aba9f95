/*
 * Catch-ups of the package, their programmes and playback URLs come from suspending calls wrapped
 * in DataResult, while the recently watched list is read and written through plain synchronous
 * calls.
 */
package com.tordanor.android.catchup_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

interface CatchupRepository {
    suspend fun getAvailableCathupsForPackage(): DataResult<List<Catchup>>
    suspend fun getProgrammesForCatchup(channelId: Int, catchupId: Int): DataResult<Map<Long, List<CatchupProgramme>>>
    suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl>
    /**
     * Records a programme together with its channel and catch-up, stamped with lastWatchedTime.
     */
    fun insertRecentlyWatchedCatchup(catchupId: Int, catchupProgramme: CatchupProgramme, catchupChannel: CatchupChannel, lastWatchedTime: Long)
    fun getRecentlyWatchedProgrammes(): List<CatchupDashboardItem>
    /**
     * Removes recently watched entries by programme id.
     */
    fun deleteNotValidProgramme(ids: List<Int>)
    fun clearAll()
}
