/*
 * Adapts the catch-up DAO to the repository's CatchupDbSource, converting between the flat
 * CatchupProgrammeDb row and the nested channel and programme domain objects in both directions.
 */
package com.tordanor.android.data_db.db.catchup

import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.data_db.db.catchup.entity.CatchupProgrammeDb
import com.tordanor.android.repository.catchup.data_source.CatchupDbSource
import javax.inject.Inject

class CatchupDbSourceImpl @Inject constructor(private val dao: CatchupDao) : CatchupDbSource {

    /**
     * Each row is rebuilt into a dashboard item. The programme status is always ABSENT, and the
     * channel's third argument is always false, because the row stores neither value.
     */
    override fun getRecentlyWatched(): List<CatchupDashboardItem> =
            dao.getRecentlyWatched().map { CatchupDashboardItem(it.id, CatchupChannel(it.catchupChannelName, it.catchupChannelId, false, it.catchupChannelLogo), it.catchupId, CatchupProgramme(InternalRecordStatus.ABSENT, it.endSec, it.startSec, it.name, it.id)) }

    override fun deleteNotValidProgramme(listForDeleteIds: List<Int>) {
        dao.deleteNotValidProgramme(listForDeleteIds)
    }

    /**
     * Flattens channel, programme and catch-up id into one row together with lastWatchedTime. The
     * DAO's insert decides what happens to an existing row with the same key.
     */
    override fun insertRecentlyWatchedProgramme(catchupChannel: CatchupChannel, catchupId: Int, programme: CatchupProgramme, lastWatchedTime: Long) {
        dao.insertRecentlyWatchedCatchup(CatchupProgrammeDb(programme.endSec, programme.startSec, programme.name, catchupChannel.id, catchupChannel.logoUrl, catchupChannel.name, catchupId, programme.id, lastWatchedTime))
    }

    override fun clearAll() {
        dao.clearAll()
    }
}
