/*
 * Defines TV data access for live channels, categories, catchups, recordings, watch history and
 * playback URLs. Suspending members are awaited from coroutines and return either data or a
 * DataResult. Non-suspending members cover lookups by id, position or number, cache writes and
 * stored time or id values. Many list and position members take the same category and optional
 * search string, so callers should pass the same pair when combining sizes, positions and indexes.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl

import kotlinx.coroutines.CoroutineScope

interface TVRepository {

    /**
     * The result is typed DataResult<Any>, so callers can read success or failure but get no typed
     * content.
     */
    suspend fun updateTvContent(): DataResult<Any>
    suspend fun getTvCategoryList(): DataResult<List<TvCategory>>

    /**
     * This lookup does not suspend; the nullable result covers an id with no matching item.
     */
    fun getChannelItemById(channelId: Int): ChannelItem?

    suspend fun getCarouselFeaturedChannels(): DataResult<List<BaseChannel>>
    suspend fun getCarouselFeaturedChannelsItems(): List<ChannelItem>
    /**
     * All three ids (programme, catchup and channel) are needed together to resolve one catchup
     * URL.
     */
    suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl>
    suspend fun getMostWatchedChannels(): List<ChannelItem>
    suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer>
    fun getCatchupByChannelId(id: Int): CatchupItem?
    suspend fun getAvailableCatchups(): DataResult<List<Catchup>>
    suspend fun getSmartCatchupsForChannel(channel: ChannelItem): List<SmartCatchUpProgrammeItem>
    suspend fun sendRequestToAddRecord(
        programmeName: String,
        startTime: Long,
        endTime: Long,
        channelId: Int
    ): DataResult<IdDTO>

    /**
     * The whole DataResult is nullable, unlike getAvailableCatchups. Callers must handle a missing
     * result as well as a failed one.
     */
    suspend fun refreshCatchups(): DataResult<List<Catchup>>?
    suspend fun refreshProgrammsForCatchup(channelItem: ChannelItem): DataResult<Map<Long, List<CatchupProgramme>>>?
    suspend fun refreshCatchupProgrammsByChannelId(channelId: Int): DataResult<Map<Long, List<CatchupProgramme>>>
    suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl>
    /**
     * Both arguments are nullable, and the answer is a DataResult wrapping a Boolean.
     */
    suspend fun continueRewindTVUrlAccessibility(baseUrl: String?, rewindTVUrlId: String?): DataResult<Boolean>

    /**
     * Returns BaseNameEntity items rather than ChannelItem, so one main-screen row can mix entity
     * types.
     */
    suspend fun getCategoryContentForMainScreen(
        category: TvCategory,
        pageSize: Int,
        isNeedSeeAll: Boolean
    ): DataResult<List<BaseNameEntity>>

    /**
     * Paged by startPosition and pageSize, and optionally filtered by searchString.
     */
    suspend fun getChannelsForCategoryByPage(
        tvCategory: TvCategory,
        startPosition: Int,
        pageSize: Int,
        searchString: String?
    ): DataResult<List<ChannelItem>>

    /**
     * Returns a category together with a channel item. Either side of the Pair may be null, and so
     * may the Pair itself.
     */
    suspend fun getChannelItemByNumber(
        searchString: String?,
        category: TvCategory?,
        number: Int,
        isNeedDoOnlyInSelectedCategory: Boolean
    ): Pair<TvCategory?, ChannelItem?>?

    fun getLatestChannelItem(searchString: String?, category: TvCategory?): ChannelItem?

    fun setUpCatchupsData(data: List<Catchup>?)
    fun clearAll()

    suspend fun getTvChannels(category: TvCategory, searchString: String?): DataResult<List<ChannelItem>>

    /**
     * Takes the same category and nullable search filter as getTvChannels.
     */
    fun getCategorySize(category: TvCategory, searchString: String?): Int

    fun getItemPosition(channel: ChannelItem, category: TvCategory?, searchString: String?): Int

    /**
     * Positional counterpart of getItemPosition; it takes the same category and search inputs, and
     * a position with no item gives null.
     */
    fun getChannelItemByPosition(
        position: Int,
        category: TvCategory?,
        searchString: String?
    ): ChannelItem?

    fun insertRecentlyWatchedCatchup(
        catchupId: Int,
        catchupProgramme: CatchupProgramme,
        catchupChannel: CatchupChannel,
        lastWatchedTime: Long
    )

    suspend fun getRecentlyWatched(): List<ChannelItem>
    suspend fun getRecentlyWatchedCatchupProgramms(): DataResult<List<CatchupDashboardItem>>
    fun setUpLibraryStates(data: Map<Int, Map<Long, InternalRecordStatus>>)
    /**
     * Paged like getChannelsForCategoryByPage but returns LibraryContent, and the result itself
     * may be null.
     */
    suspend fun refreshRecords(
        tvCategory: TvCategory,
        startPosition: Int,
        pageSize: Int,
        searchString: String?
    ):
            DataResult<LibraryContent>?

    fun clearCache()
    /**
     * Pairs with saveLastUpdateTvContentDBTime; both work with the same Long value.
     */
    fun getLastUpdateTvContentDBTime(): Long
    fun saveLastUpdateTvContentDBTime(lastUpdateTime: Long)
    fun getLastIndexForCurrentcategory(
        searchString: String?,
        category: TvCategory?
    ): Int

    suspend fun getChannelsItemsByChannel(channels: List<BaseChannel>): List<ChannelItem>
    fun saveLatestTVChannelId(id: Int)
    /**
     * The caller supplies the scope, so that scope's lifetime bounds any coroutines launched in
     * it.
     */
    fun initData(viewModeScope: CoroutineScope)
    fun isTvChannelsCacheEmpty(): Boolean
    fun saveCategoriesCache(categories: List<TvCategory>)
    /**
     * Takes plain BaseChannel values, while saveChannelsCacheForCategory takes ChannelItem values.
     */
    fun saveChannelsCacheForAllCategory(
        category: TvCategory,
        channels: List<BaseChannel>
    )

    fun saveChannelsCacheForCategory(
        category: TvCategory,
        channels: List<ChannelItem>
    )

    fun setWatchedChannelInDb(start: Long, stop: Long, id: Int)
}
