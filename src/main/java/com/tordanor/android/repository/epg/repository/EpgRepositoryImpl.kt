/*
 * Serves EPG programme lists for a set of channels over a date range. It answers from an in-memory
 * map first and asks EpgNetDataSource only for the epg ids it has not yet seen for that range.
 * Fetched wrappers are stored in the map, along with empty wrappers for ids the network left out,
 * so a repeat request for the same channels and range makes no network call. clear empties the
 * map, and the library availability flag is passed straight through from EpgInternalDataSource.
 */
package com.tordanor.android.repository.epg.repository

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.epg_core.EpgRepository
import com.tordanor.android.repository.epg.data_source.EpgInternalDataSource
import com.tordanor.android.repository.epg.data_source.EpgNetDataSource
import javax.inject.Inject

internal class EpgRepositoryImpl @Inject constructor(
    private val dataSource: EpgNetDataSource,
    private val internalDataSource: EpgInternalDataSource,
) : EpgRepository {

    /**
     * Held in memory for the life of this instance; getEpgProgrammes only ever adds entries, and
     * clear removes them all at once.
     */
    private val epgCash: MutableMap<Int, BaseEpgProgrammeListWrapper> = mutableMapOf()
    private var lastUpdateTime = 0L

    /**
     * The result lists cached hits in channel order, then the network's wrappers in response
     * order, then the empty wrappers; for example, channels A (cached), B and C with a response
     * holding only B give [A, B, C-empty]. An empty channel list returns SUCCESS with an empty
     * list.
     */
    override suspend fun getEpgProgrammes(channelsForEpgRequest: List<BaseChannel>, fromDate: String, toDate: String): DataResult<List<BaseEpgProgrammeListWrapper>> {
        // Cache key is the combined hash of the epg id and the date range
        val epgIdList = mutableListOf<String>()
        val cashedEpg = mutableListOf<BaseEpgProgrammeListWrapper>()
        val currentTime = System.currentTimeMillis()

        channelsForEpgRequest.forEach {
            // A null epgId is looked up under the date range alone and is never sent to the
            // network.
            if (epgCash.containsKey(cacheKey(it.epgId, fromDate, toDate))) {
                cashedEpg.add(epgCash[cacheKey(it.epgId, fromDate, toDate)]!!)
            } else {
                it.epgId?.let { epgId -> epgIdList.add(epgId) }
            }
        }

        if (epgIdList.isEmpty()) return DataResult(RequestStatus.SUCCESS, cashedEpg)

        val epgResult = dataSource.getEpgProgrammes(epgIdList, fromDate, toDate)

        // On any other status nothing is cached and the caller gets only the cached hits with that
        // status, so the uncached ids are requested again on the next call.
        if (epgResult.requestStatus == RequestStatus.SUCCESS) {
            val resultIds = epgResult.data?.map { it.epgId } ?: listOf()
            val epmtyIds = epgIdList.filter { it !in resultIds }

            epgResult.data?.forEach {
                epgCash[cacheKey(it.epgId, fromDate, toDate)] = it
                cashedEpg.add(it)
            }
            // Requested ids missing from the response are cached as empty programme lists
            epmtyIds.forEach {
                epgCash[cacheKey(it, fromDate, toDate)] = BaseEpgProgrammeListWrapper(listOf(), it)
                cashedEpg.add(epgCash[cacheKey(it, fromDate, toDate)]!!)
            }
        }

        // A null status from the data source is reported as SUCCESS.
        return DataResult(epgResult.requestStatus ?: RequestStatus.SUCCESS, cashedEpg)
    }

    override fun clear() {
        epgCash.clear()
    }

    private fun cacheKey(epgId: String?, fromDate: String, toDate: String): Int =
        listOf(epgId, fromDate, toDate).hashCode()

    private fun cutProgrammesIntersections(programmesListWrapper: BaseEpgProgrammeListWrapper): BaseEpgProgrammeListWrapper {
        val basegList = programmesListWrapper.programmeList

        val toRemove: MutableList<BaseEpgProgramme> = mutableListOf()

        basegList.forEach { workProgramme ->
            if (workProgramme.startMillis < Long.MIN_VALUE) {
                toRemove.add(workProgramme)
            }
        }
        basegList.minus(toRemove)

        return programmesListWrapper
    }

    override fun getLibraryAvailablity(): Boolean? {
        return internalDataSource.getLibraryAvailability()
    }
}
