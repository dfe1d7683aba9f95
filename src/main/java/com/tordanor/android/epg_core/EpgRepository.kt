/*
 * EPG data contract: it fetches programme lists for a batch of channels between two date strings,
 * wrapped in DataResult, and also offers clear and a nullable library flag.
 */
package com.tordanor.android.epg_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel

interface EpgRepository {
    suspend fun getEpgProgrammes(channelsForEpgRequest: List<BaseChannel>, fromDate: String, toDate: String): DataResult<List<BaseEpgProgrammeListWrapper>>
    fun clear()
    fun getLibraryAvailablity(): Boolean?
}
