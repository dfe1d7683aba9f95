/*
 * Fetches EPG programmes for a list of channel EPG ids over a date range passed as strings, and
 * returns the API's DataResult unchanged.
 */
package com.tordanor.android.repository.epg.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.repository.gateways.net.ApiGet
import javax.inject.Inject

class EpgNetDataSource @Inject constructor(private var api: ApiGet) {

    suspend fun getEpgProgrammes(channelsEpgIdList: List<String>, fromDate: String, toDate: String): DataResult<List<BaseEpgProgrammeListWrapper>> =
        api.getEpgProgrammes(channelsEpgIdList, fromDate, toDate)
}
