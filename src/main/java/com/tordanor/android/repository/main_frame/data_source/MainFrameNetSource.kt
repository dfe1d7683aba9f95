/*
 * Passes main-frame network requests for statistics upload, session upkeep and announcements
 * straight to the injected ApiGet gateway, returning each DataResult unchanged.
 */
package com.tordanor.android.repository.main_frame.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.repository.gateways.net.ApiGet
import javax.inject.Inject

class MainFrameNetSource @Inject constructor(
    private var api: ApiGet
) {

    /**
     * The collection and request id go to the gateway as given, with no filtering.
     */
    suspend fun sendStatistic(listStat: Collection<Stat>, headerRequestId: String): DataResult<Unit> =
        api.sendStatistic(listStat, headerRequestId)

    suspend fun continueSession(): DataResult<Unit> =
        api.continueSession()

    suspend fun getAnnouncements(): DataResult<AnnouncementList> =
        api.getAnnouncement()

    suspend fun refreshSession(): DataResult<Unit> =
        api.refreshSession()

    /**
     * This is not a suspend function, and it keeps the same api instance.
     */
    fun recreateApiMechanism() {
        api.reCreateApiMechanism()
    }
}
