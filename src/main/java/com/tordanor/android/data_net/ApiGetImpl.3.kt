package com.tordanor.android.data_net

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.data_net.base.entity.BaseIdResponse
import com.tordanor.android.data_net.base.entity.UrlResponse
import com.tordanor.android.data_net.base.entity.transform
import com.tordanor.android.data_net.catchups.CatchupPayload
import com.tordanor.android.data_net.catchups.transform
import com.tordanor.android.data_net.catchups.transformToProgrammeMap
import com.tordanor.android.data_net.tv.entity.UpdateTimeResponse
import com.tordanor.android.data_net.tv.entity.transform
import com.tordanor.android.data_net.tv.entity.transformToChannelAndCategorIdsDTO
import com.tordanor.android.data_net.tv.transformToCatchUpUrl
import com.tordanor.android.data_net.vods.transform
import com.tordanor.android.repository.gateways.net.ApiGet
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.vod_core.movies.entity.MovieUrl

/**
 * A call counts as successful only when the body status is exactly "OK". Any other result goes
 * through createRequestErrorResult.
 */
class ApiGetImpl(
    private val coreSystemProvider: SystemProvider,
) : ApiGet {

    private lateinit var api: Api

    //MOVIES

    override suspend fun getMovieTrailerUrl(id: Int): DataResult<MovieUrl?> {
        val dataSet = api.getMovieTrailerUrl(id)
        // A missing body or status compares as not equal to "OK", so it takes the error branch.
        return if (dataSet.body()?.status.equals("OK")) {
            val requestStatus = RequestStatus.SUCCESS
            val movieUrl = (dataSet.body()?.payload as? UrlResponse)?.transform(id)
            // A success without a URL payload still returns a MovieUrl, with a null URL and the
            // requested id.
            DataResult(requestStatus, movieUrl ?: MovieUrl(null, id))
        } else {
            DataResult(createRequestErrorResult(dataSet), null)
        }
    }

    override suspend fun markMovieAsWatched(id: Int) {
        api.markMovieAsWatched(id)
    }

    override suspend fun getMoviesIdsOnly(): DataResult<List<IdDTO>?> {
        return if (coreSystemProvider.isApiVersionV3()) {
            val dataSet = api.getMovieListUpdatedInfo()
            if (dataSet.body()?.status.equals("OK")) {
                val requestStatus = RequestStatus.SUCCESS
                // On V3 a missing payload becomes an empty list, and an entry with a null id maps
                // to -1.
                val result = (dataSet.body()?.payload as? List<UpdateTimeResponse>) ?: emptyList()
                DataResult(requestStatus, result.map { IdDTO(it.id ?: -1) })
            } else {
                DataResult(createRequestErrorResult(dataSet), null)
            }
        } else {
            val map = mutableMapOf<String, String>().apply {
                // Only the presence of the key is sent; its value is empty.
                put("idsOnly", "")
            }
            val dataSet = api.getMoviesListIds(map)
            if (dataSet.body()?.status.equals("OK")) {
                val requestStatus = RequestStatus.SUCCESS
                // On the older API a missing payload gives null data while the status is still
                // SUCCESS.
                val result = (dataSet.body()?.payload as? List<BaseIdResponse>)?.map { it.transform() }
                DataResult(requestStatus, result)
            } else {
                DataResult(createRequestErrorResult(dataSet), null)
            }
        }
    }

    // CATCH UP


    override suspend fun getAvailableCathupsForPackage(): DataResult<List<Catchup>> {
        val dataSet = api.getAllAvailableCathupsForPackage()

        return if (dataSet.body()?.status.equals("OK")) {
            val requestStatus = RequestStatus.SUCCESS
            val result = (dataSet.body()?.payload as? List<CatchupPayload>)?.map { it.transform() }
            // A missing payload is reported as an empty list with SUCCESS.
            DataResult(requestStatus, result ?: emptyList())
        } else {
            DataResult(createRequestErrorResult(dataSet), null)
        }
    }

    override suspend fun getProgrammesForCatchup(
        channelId: Int,
        cathupId: Int,
    ): DataResult<Map<Long, List<CatchupProgramme>>> {
        val dataSet = api.getProgrammesForCatchup(channelId, cathupId)

        return if (dataSet.body()?.status.equals("OK")) {
            val requestStatus = RequestStatus.SUCCESS
            val result = dataSet.body()?.payload
            // A null or empty payload returns an empty map without calling
            // transformToProgrammeMap.
            val transformResult = if (result.isNullOrEmpty()) emptyMap() else result.transformToProgrammeMap()
            DataResult(requestStatus, transformResult)
        } else {
            DataResult(createRequestErrorResult(dataSet), null)
        }
    }

    override suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl> {
        val dataSet = api.getCatchUpUrl(catchUpProgrammeId, catchupId, channelId)
        return if (dataSet.body()?.status.equals("OK")) {
            val requestStatus = RequestStatus.SUCCESS
            val movieUrl = (dataSet.body()?.payload as? UrlResponse)?.transformToCatchUpUrl(catchUpProgrammeId)
            // The fallback URL carries -1 as its id, not catchUpProgrammeId.
            DataResult(requestStatus, movieUrl ?: CatchUpUrl(null, -1))
        } else {
            DataResult(createRequestErrorResult(dataSet), null)
        }
    }
    // TV
    override suspend fun getTvChannelsList(categoryId: List<TvCategory>): DataResult<TvChannelsDTO?> {
        val params = mutableMapOf<String, String>().apply {
            // Both API versions send categoryId "0". The categoryId argument is used only when
            // mapping the result.
            put("categoryId", "0")
        }
        val dataSet = if (coreSystemProvider.isApiVersionV3()) {
            api.getTvChannelsList(params)
        } else {
            // This must be added before the request, since only the older endpoint takes the type
            // filter.
            params["type"] = "TV"
            api.getTvChannelsListV2(params)
        }
        return if (dataSet.body()?.status.equals("OK")) {
            val result = dataSet.body()?.payload
            // A null payload with "OK" still counts as success, with empty channel and id lists.
            if (result != null) {
                DataResult(
                    RequestStatus.SUCCESS,
                    TvChannelsDTO(channels = result.map { it.transform() },
                        channelAndCategorIds = result.transformToChannelAndCategorIdsDTO(categoryId))
                )
            } else {
                DataResult(
                    RequestStatus.SUCCESS, TvChannelsDTO(channels = emptyList(),
                    channelAndCategorIds = emptyList())
                )
            }
        } else {
            DataResult(createRequestErrorResult(dataSet), null)
        }
    }

}
