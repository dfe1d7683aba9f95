/*
 * Device storage contract for TV data: categories, channels per category with an optional search
 * string, the latest channel id, watch history and the content update time. refreshTvContent
 * applies one server sync in a single call, taking category and channel deletions, category
 * refreshes, channel updates and inserts together with the channel-to-category links, and it
 * returns a Boolean.
 */
package com.tordanor.android.repository.tv.data_source

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.repository.tv.TvChannelsDTO

interface TvDbSource {
    fun getTvCategories(): List<TvCategory>
    fun getLatestTVChannelId(): Int
    fun saveLatestTVChannelId(channelId: Int)
    fun isTvChannelsTableEmpty(): Boolean
    fun getChannelsList(categoryId: Int, searchString: String?): List<BaseChannel>
    fun saveTvContentLastUpdateTime()
    fun getTvContentLastUpdateTime(): Long
    fun removeChannels(channelsDeleteIds: List<Int>)
    fun refreshTvContent(categoriesIdsForDelete: List<Int>, categoryForRefresh: List<TvCategory>, channelsDeleteIds: List<Int>, channelsListForUpdate: List<BaseChannel>?, channelsForInsert: List<BaseChannel>?, channelAndCategoryIDsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>): Boolean
    fun updateWatchEndTimeForChannel(watchEnd: Long, id: Int)
    fun updateChannelWatchedData(start: Long, stop: Long, id: Int)
    fun getRecentlyWatched(): List<BaseChannel>
    fun getMostWatched(): List<BaseChannel>
    fun clearAll()
    fun getChannelById(id: Int): BaseChannel?
    fun getChannelByNumber(number: Int): BaseChannel?
}

