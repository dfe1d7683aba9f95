/*
 * Network source for live TV that hands each suspend call straight to the injected ApiGet. It
 * returns that call's DataResult untouched, so request status and errors come only from the API
 * layer, and it adds no caching or state.
 */
package com.tordanor.android.repository.tv.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.repository.gateways.net.ApiGet
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.tv_core.entity.UpdateTimeItem

import javax.inject.Inject

class TvNetDataSource @Inject constructor(private var api: ApiGet) {

    /**
     * A null category list is passed through as is, so its meaning is settled by ApiGet.
     */
    suspend fun getTvChannelsList(categories: List<TvCategory>?): DataResult<TvChannelsDTO> = api.getTvChannelsList(categories)

    suspend fun getTvCategoryList(allCategory: TvCategory?): DataResult<out List<TvCategory>> = api.getTvCategoryList(allCategory)

    /**
     * Wraps the API's getUpdateTimeForTvChannels under a different name.
     */
    suspend fun getTvChannelsUpdateInfo(): DataResult<out List<UpdateTimeItem>> = api.getUpdateTimeForTvChannels()

    suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl> = api.getTVUrl(tvChannelId)

    /**
     * timeMillis reaches the API unchanged, with no unit conversion here.
     */
    suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer> = api.getRewindTVUrl(tvChannelId, timeMillis)

    /**
     * Both arguments may be null and are forwarded as given.
     */
    suspend fun continueRewindTVUrlAccessibility(baseUrl: String?, rewindTVUrlId: String?): DataResult<Boolean> = api.continueRewindTVUrlAccessibility(baseUrl, rewindTVUrlId)
}
