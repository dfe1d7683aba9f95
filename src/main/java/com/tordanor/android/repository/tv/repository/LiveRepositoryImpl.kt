/*
 * Implements LiveRepository by routing each member to one of two injected sources. Remote fetches
 * for categories, channel lists, update info and stream or rewind URLs go to TvNetDataSource.
 * Cached categories, channel lookups, watch history, the latest channel id and cache refresh or
 * removal go to TvDbSource. No state is kept and no merging happens between the two sources; the
 * only reshaping is wrapping the local channel query in a successful DataResult.
 */
package com.tordanor.android.repository.tv.repository

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.repository.tv.data_source.TvDbSource
import com.tordanor.android.repository.tv.data_source.TvNetDataSource
import com.tordanor.android.tv_core.entity.UpdateTimeItem

import javax.inject.Inject

class LiveRepositoryImpl @Inject constructor(private val netSource: TvNetDataSource, private val dbSource: TvDbSource) : LiveRepository {

    /**
     * Always goes to the network; getTvCategoryListFromDb is the local alternative.
     */
    override suspend fun getTvCategoryList(allCategory: TvCategory?): DataResult<out List<TvCategory>> {
        return netSource.getTvCategoryList(allCategory)
    }

    override suspend fun getTvCategoryListFromDb(): List<TvCategory> {
        return dbSource.getTvCategories()
    }

    override suspend fun getChannelsFromNet(categories: List<TvCategory>?): DataResult<TvChannelsDTO> {
        return netSource.getTvChannelsList(categories)
    }

    /**
     * The local query result is always tagged SUCCESS, an empty list included. An exception thrown
     * by dbSource therefore propagates to the caller rather than becoming a failed DataResult.
     */
    override suspend fun getTvChannelsFromDb(categoryId: Int, searchString: String?): DataResult<out List<BaseChannel>> {
        // The search string, possibly null, is written to the debug log under the tag Search.
        SPlog.d("Search", " getTvChannelsFromDb " + searchString)
        return DataResult(RequestStatus.SUCCESS, dbSource.getChannelsList(categoryId, searchString))
    }

    override suspend fun getTvChannelsUpdateInfo(): DataResult<out List<UpdateTimeItem>> {
        return netSource.getTvChannelsUpdateInfo()
    }

    override fun getLatestTVChannelId(): Int {
        return dbSource.getLatestTVChannelId()
    }

    override fun saveLatestTVChannelId(channelId: Int) {
        dbSource.saveLatestTVChannelId(channelId)
    }

    /**
     * Forwards start, stop and id in the same order to updateChannelWatchedData.
     */
    override fun setWatchedChannelInDb(start: Long, stop: Long, id: Int) {
        dbSource.updateChannelWatchedData(start, stop, id)
    }

    override fun getRecentlyWatched(): List<BaseChannel> {
        return dbSource.getRecentlyWatched()
    }

    override fun getMostWatched(): List<BaseChannel> {
        return dbSource.getMostWatched()
    }

    override fun getChannelById(id: Int): BaseChannel? = dbSource.getChannelById(id)
    override fun getChannelByNumber(channelNumber: Int): BaseChannel? = dbSource.getChannelByNumber(channelNumber)

    override fun isTvChannelsCacheEmpty(): Boolean = dbSource.isTvChannelsTableEmpty()

    /**
     * Stream and rewind URLs are fetched from the network on every call and never cached here.
     */
    override suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl> = netSource.getTVUrl(tvChannelId)

    override suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer> = netSource.getRewindTVUrl(tvChannelId, timeMillis)

    override suspend fun continueRewindTVUrlAccessibility(baseUrl: String?, rewindTVUrlId: String?): DataResult<Boolean> = netSource.continueRewindTVUrlAccessibility(baseUrl, rewindTVUrlId)


    /**
     * The two nullable channel lists reach dbSource with the update list first and the insert list
     * second. This is the reverse of the order they are declared in this method, so keep that
     * position in mind when editing either signature.
     */
    override fun refreshTvContent(
        categoriesIdsForDelete: List<Int>,
        categoryForRefresh: List<TvCategory>,

        channelsDeleteIds: List<Int>,
        channelsForInsert: List<BaseChannel>?,
        channelsListForUpdate: List<BaseChannel>?,

        channelAndCategoryIDsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>
    ): Boolean =
        dbSource.refreshTvContent(
            categoriesIdsForDelete, categoryForRefresh,
            channelsDeleteIds, channelsListForUpdate, channelsForInsert,
            channelAndCategoryIDsDtoList
        )


    /**
     * Both members act only on the local store and send nothing to the network.
     */
    override fun clearAll() = dbSource.clearAll()
    override fun removeChannels(channelsIdsForDelete: List<Int>) = dbSource.removeChannels(channelsIdsForDelete)

}
