/*
 * Contract the app uses for live TV data. It mixes suspend calls that return DataResult wrappers
 * from remote or cached sources with plain synchronous members that return values directly for
 * channel lookups, watch history, the latest channel id and cache maintenance.
 */
package com.tordanor.android.repository.tv.repository

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.tv_core.entity.UpdateTimeItem

interface LiveRepository {
    suspend fun getTvCategoryList(allCategory: TvCategory?): DataResult<out List<TvCategory>>
    /**
     * Cached counterpart of getTvCategoryList; it returns a bare list rather than a DataResult.
     */
    suspend fun getTvCategoryListFromDb(): List<TvCategory>
    suspend fun getChannelsFromNet(categories: List<TvCategory>?): DataResult<TvChannelsDTO>
    /**
     * This reads local data yet, unlike the other cached reads, still returns a DataResult
     * wrapper.
     */
    suspend fun getTvChannelsFromDb(categoryId: Int, searchString: String?): DataResult<out List<BaseChannel>>
    suspend fun getTvChannelsUpdateInfo(): DataResult<out List<UpdateTimeItem>>

    suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl>
    suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer>

    /**
     * Paired with saveLatestTVChannelId, so what is read back is whatever id was last saved.
     */
    fun getLatestTVChannelId(): Int
    fun saveLatestTVChannelId(channelId: Int)

    fun setWatchedChannelInDb(start: Long, stop: Long, id: Int)
    fun getRecentlyWatched(): List<BaseChannel>
    fun getMostWatched(): List<BaseChannel>
    /**
     * Both lookups can return null, so callers must handle a channel that is not found.
     */
    fun getChannelById(id: Int): BaseChannel?
    fun getChannelByNumber(channelNumber: Int): BaseChannel?

    fun isTvChannelsCacheEmpty(): Boolean
    /**
     * Takes one batch of category deletes and refreshes, channel deletes, inserts and updates, and
     * channel-category links. Both channel lists may be null, and the Boolean result tells the
     * caller how the refresh went.
     */
    fun refreshTvContent(
        categoriesIdsForDelete: List<Int>,
        categoryForRefresh: List<TvCategory>,

        channelsDeleteIds: List<Int>,
        channelsForInsert: List<BaseChannel>?,
        channelsListForUpdate: List<BaseChannel>?,

        channelAndCategoryIDsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>
    ): Boolean

    fun removeChannels(channelsIdsForDelete: List<Int>)

    fun clearAll()

    /**
     * Both arguments are nullable and go to the network unchecked.
     */
    suspend fun continueRewindTVUrlAccessibility(baseUrl: String?, rewindTVUrlId: String?): DataResult<Boolean>
}
