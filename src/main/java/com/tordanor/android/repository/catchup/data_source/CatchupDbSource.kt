/*
 * Storage contract for recently watched catch-up programmes, used through
 * CatchupInternalDataSource: entries are added per channel and catch-up, removed by a list of ids,
 * or all cleared.
 */
package com.tordanor.android.repository.catchup.data_source

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

interface CatchupDbSource {
    fun getRecentlyWatched(): List<CatchupDashboardItem>
    fun deleteNotValidProgramme(listForDeleteIds: List<Int>)
    fun insertRecentlyWatchedProgramme(catchupChannel: CatchupChannel, catchupId: Int, programme: CatchupProgramme, lastWatchedTime: Long)
    fun clearAll()
}

