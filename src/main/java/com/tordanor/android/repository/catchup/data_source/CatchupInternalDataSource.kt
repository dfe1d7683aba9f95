/*
 * Forwards each recently watched call to CatchupDbSource unchanged, so CatchupRepositoryImpl
 * reaches device storage through this one class.
 */
package com.tordanor.android.repository.catchup.data_source

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import javax.inject.Inject

/**
 * The recently watched catch-up programmes kept on the device.
 */
class CatchupInternalDataSource @Inject constructor(
    private val sharedPreferences: SharedPreferencesGet,
    private val dbSource: CatchupDbSource
) {

    fun getRecentlyWatched(): List<CatchupDashboardItem> = dbSource.getRecentlyWatched()

    /**
     * The arguments keep the contract's own order: channel, catch-up id, programme, then the watch
     * time passed in by the repository.
     */
    fun insertRecentlyWatchedProgramme(catchupChannel: CatchupChannel, catchupId: Int, programme: CatchupProgramme, lastWatchedTime: Long) =
        dbSource.insertRecentlyWatchedProgramme(catchupChannel, catchupId, programme, lastWatchedTime)

    fun deleteNotValidProgramme(ids: List<Int>) = dbSource.deleteNotValidProgramme(ids)

    fun clearAll() = dbSource.clearAll()
}
