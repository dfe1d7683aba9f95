/*
 * Thin network source for catch-ups: each suspend call forwards its ids to ApiGet and returns the
 * DataResult as given, so success and failure are handled by callers.
 */
package com.tordanor.android.repository.catchup.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.repository.gateways.net.ApiGet
import javax.inject.Inject

class CatchupNetDataSource @Inject constructor(private var api: ApiGet) {

    suspend fun getAvailableCathupsForPackage(): DataResult<List<Catchup>> = api.getAvailableCathupsForPackage()

    suspend fun getProgrammesForCatchup(channelId: Int, catchupId: Int): DataResult<Map<Long, List<CatchupProgramme>>> =
        api.getProgrammesForCatchup(channelId, catchupId)

    /**
     * The ids go to the API in the order programme, catch-up, channel.
     */
    suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl> =
        api.getProgrammesCatchUpUrl(catchUpProgrammeId, catchupId, channelId)
}
