package com.tordanor.android.data_net

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.data_net.epg.EpgRequest
import com.tordanor.android.data_net.tv.entity.RewindRequestChannelUrlBody
import com.tordanor.android.data_net.tv.entity.transform
import com.tordanor.android.data_net.tv.transformToRewindTVUrlContainer
import com.tordanor.android.data_net.tv.transformToTVUrl
import com.tordanor.android.repository.gateways.net.ApiGet
import com.tordanor.android.tv_core.entity.UpdateTimeItem
import retrofit2.Response
import java.util.concurrent.TimeUnit

class ApiGetImpl(private val coreSystemProvider: SystemProvider) : ApiGet {

    /**
     * This must be assigned before any call, because reading a lateinit property earlier throws.
     */
    private lateinit var api: Api

    override suspend fun getTvCategoryList(allCategory: TvCategory?): DataResult<List<TvCategory>> {
        val response = api.getTvCategoryList()
        // Success needs status "OK" in the body. An HTTP error or an empty body falls through to
        // the error branch.
        return if (response.body()?.status == "OK") {
            val list = (response.body()?.payload?.map { it.transform() } ?: emptyList())
                .sortedBy { it.id }
                .toMutableList()
            // allCategory is inserted after sorting, so it stays first whatever its id.
            allCategory?.let { list.add(0, allCategory) }
            return DataResult(RequestStatus.SUCCESS, list)
        } else
            DataResult(createRequestErrorResult(response))
    }

    override suspend fun getUpdateTimeForTvChannels(): DataResult<List<UpdateTimeItem>> {
        // The V2 endpoint is used unless the provider reports API version 3.
        val response = if (!coreSystemProvider.isApiVersionV3()) api.getUpdateInfoForChannelsV2() else api.getUpdateInfoForChannels()
        if (response.body()?.status == "OK") {
            val resultPayload = response.body()?.payload
            return if (resultPayload != null) {
                // A missing updated time is parsed as an empty string rather than skipped.
                DataResult(RequestStatus.SUCCESS, resultPayload.map { UpdateTimeItem(it.id, DateFormatUtils.parseFromStringToZDataFormat(it.updated ?: "")) })
            } else {
                DataResult(RequestStatus.SUCCESS, emptyList())
            }
        } else
            return DataResult(createRequestErrorResult(response))
    }

    override suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl> {
        val response = api.getTVUrl(tvChannelId)
        return if (response.body()?.status == "OK") {
            // A missing payload on an OK status still counts as success, with TVUrl(null, -1) as
            // the result.
            DataResult(RequestStatus.SUCCESS, response.body()?.payload?.transformToTVUrl(tvChannelId) ?: TVUrl(null, -1))
        } else
            DataResult(createRequestErrorResult(response))
    }

    override suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer> {
        // The body carries whole seconds, truncated, so 90_500 ms is sent as 90.
        val body = RewindRequestChannelUrlBody(timeSeconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis))
        val response = api.getRewindTVUrl(tvChannelId, body)
        return if (response.body()?.status == "OK") {
            // A missing payload still returns SUCCESS, keeping only tvChannelId in the container.
            DataResult(RequestStatus.SUCCESS, response.body()?.payload?.transformToRewindTVUrlContainer(tvChannelId)
                    ?: RewindTVUrlContainer(null, null, null, tvChannelId, null))
        } else
            DataResult(createRequestErrorResult(response))
    }

    /**
     * This call goes to the given baseUrl rather than to api, and only the HTTP code decides
     * success, since no status field is read.
     */
    override suspend fun continueRewindTVUrlAccessibility(baseUrl: String, rewindTVUrlId: String): DataResult<Boolean> {
        val rewindApi = ApiProvider.getRewindApi(baseUrl = baseUrl)
        val response = rewindApi.sendContinueMessage(rewindTVUrlId)
        return if (response.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, true)
        } else
            DataResult(RequestStatus.ERROR(response.message(), null, response.code().toString(), null, InternalErrorResult.COMMON_HTTP_ERROR), false)
    }

    override suspend fun getEpgProgrammes(
            channelsEpgIdList: List<String>,
            fromDate: String,
            toDate: String
    ): DataResult<List<BaseEpgProgrammeListWrapper>> {
        val request = EpgRequest(fromDate, toDate, channelsEpgIdList)
        val response = api.getEPG(request)
        // An unparseable fromDate falls back to 0, so the filter below then keeps every programme.
        val actualStartMillis = DateFormatUtils.programmeTimeFromString(fromDate) ?: 0L

        if (response.body()?.status == "OK") {
            val epgList = response.body()?.payload?.map {
                val baseEpgProgramStub = it.value.map { tvEpg ->
                    BaseEpgProgramme(
                            id = tvEpg.stop ?: "",
                            chanelID = tvEpg.start ?: "",
                            startMillis = DateFormatUtils.programmeTimeFromString(tvEpg.start) ?: 0L,
                            stopMillis = DateFormatUtils.programmeTimeFromString(tvEpg.stop) ?: 0L,
                            description = tvEpg.description ?: "",
                            title = tvEpg.title ?: "",
                            recordStatus = InternalRecordStatus.ABSENT
                    )
                }
                // Programmes that start before the requested range are dropped
                BaseEpgProgrammeListWrapper(baseEpgProgramStub.filter { stub -> stub.startMillis >= actualStartMillis }, it.key)
            }

            return DataResult(RequestStatus.SUCCESS, epgList)
        } else {
            return DataResult(createRequestErrorResult(response), null)
        }
    }
}
