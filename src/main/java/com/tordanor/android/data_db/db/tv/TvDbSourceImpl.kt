/*
 * Implements TvDbSource over TvDao and SharedPreferencesGet. It converts between the domain
 * TvCategory and BaseChannel types and the Room entities. The last chosen channel id and the last
 * content update time are kept in shared preferences, not in the database. Every channel read is
 * mapped through getBaseChannelFromBaseChannelDb. refreshTvContent maps the sync inputs to
 * entities, hands them to one DAO transaction and reports success as a Boolean. It and
 * removeChannels log and swallow exceptions, while the other DAO calls let them propagate to the
 * caller.
 */
package com.tordanor.android.data_db.db.tv

import android.util.Log
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_db.db.tv.entity.AssignedChannelsAndCategoriesIds
import com.tordanor.android.data_db.db.tv.entity.BaseChannelDb
import com.tordanor.android.data_db.db.tv.entity.TvCategoryDb
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.repository.tv.data_source.TvDbSource
import javax.inject.Inject

class TvDbSourceImpl @Inject constructor(
        private val dao: TvDao
    ,   private var sharedPreferencesGet: SharedPreferencesGet
): TvDbSource {

    override fun getTvCategories(): List<TvCategory> {
        return dao.getCategories().map {
            TvCategory(it.sortOrder, name = it.name, id = it.id)
        }
    }

    override fun getLatestTVChannelId(): Int {
        return sharedPreferencesGet.getLatestTVChannelId()
    }

    override fun saveLatestTVChannelId(channelId: Int) {
        sharedPreferencesGet.saveLatestTVChannel(id = channelId)
    }

    /**
     * Counts channel rows; true only when the count is exactly 0.
     */
    override fun isTvChannelsTableEmpty(): Boolean {
        return dao.getChannelsCount() == 0
    }

    /**
     * A null or empty searchString lists the whole category, including ACL-blocked channels. Any
     * other text is passed unchanged to the LIKE query, which excludes blocked channels. Example:
     * "news" then matches only names equal to "news", ignoring ASCII case as SQLite's LIKE does by
     * default.
     */
    override fun getChannelsList(categoryId: Int, searchString: String?): List<BaseChannel> {

        SPlog.d("Search", " searchString $searchString")

        if (searchString.isNullOrEmpty()) {
            SPlog.d("Search", " dao.getChannelsForCategory ")
            val channelsForCategory = dao.getChannelsForCategory(categoryId)
            val listBaseChannel: List<BaseChannel> = channelsForCategory.map { getBaseChannelFromBaseChannelDb(baseChannelDb = it) }
            SPlog.d("Search", " dao.getChannelsForCategory size" + " ${listBaseChannel.size}")
            return listBaseChannel
        } else {
            SPlog.d("Search", " dao.getChannelsForCategoryWithSearch cat $categoryId")
            // searchString is smart-cast to non-null here through isNullOrEmpty's contract.
            val channelsForCategoryWithSearch = dao.getChannelsForCategoryWithSearch(categoryId, searchString)
            val listBaseChannel: List<BaseChannel> = channelsForCategoryWithSearch.map { getBaseChannelFromBaseChannelDb(it) }
            SPlog.d("Search", " dao.getChannelsForCategoryWithSearch size" + " ${listBaseChannel.size}")
            return listBaseChannel
        }
    }

    override fun saveTvContentLastUpdateTime() {
        // Stores the current wall-clock time in milliseconds.
        sharedPreferencesGet.saveTvContentLastUpdateTime(lastUpdateTime = System.currentTimeMillis())
    }

    override fun getTvContentLastUpdateTime(): Long {
        return sharedPreferencesGet.getTvContentLastUpdateTime()
    }

    override fun removeChannels(channelsDeleteIds: List<Int>) {
        // A failure is logged with its stack trace and sent to the crash logger. The caller
        // receives no signal that the delete failed.
        try {
            dao.removeChannelsByIds(channelsDeleteIds)
        } catch (ex: Exception) {
            val errorMessage = Log.getStackTraceString(ex)
            SPlog.e("DataBaseExceptio", errorMessage)
            QAUtils.CrashLoggerUtils.log(ex)
        }
    }

    override fun refreshTvContent(categoriesIdsForDelete: List<Int>
                                  , categoryForRefresh: List<TvCategory>
                                  , channelsDeleteIds: List<Int>
                                  , channelsListForUpdate: List<BaseChannel>?
                                  , channelsForInsert: List<BaseChannel>?
                                  , channelAndCategoryIDsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>): Boolean {

        // Stays false unless the transaction returns normally. When the DAO transaction throws,
        // Room rolls it back, so the tables keep their earlier content and false is returned.
        var isSuccessRefresh = false
        try {
            tryRefreshTVcontent(categoriesIdsForDelete
                                ,categoryForRefresh
                                ,channelsDeleteIds
                                ,channelsForInsert
                                ,channelsListForUpdate
                                ,channelAndCategoryIDsDtoList)
            isSuccessRefresh = true
        }catch (ex: Exception){
            val errorMessage = Log.getStackTraceString(ex)
            SPlog.e("DataBaseExceptio", errorMessage)
            QAUtils.CrashLoggerUtils.log(ex)
        }

        return isSuccessRefresh
    }


    /**
     * Its parameter order differs from refreshTvContent: the insert list comes before the update
     * list. Both lists have the same type, so swapping them in the positional call above would
     * still compile.
     */
    private fun tryRefreshTVcontent(categoriesIdsForDelete: List<Int>
                                    , categoryForRefresh: List<TvCategory>
                                    , channelsDeleteIds: List<Int>
                                    , channelsForInsert: List<BaseChannel>?
                                    , channelsListForUpdate: List<BaseChannel>?
                                    , channelAndCategoryIDsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>){

        val categoriesForUpdate = categoryForRefresh.map { TvCategoryDb(sortOrder = it.sortOrder, name = it.name, id = it.id) }
        // No watchAllTime or watchEnd is passed. Under the DAO's REPLACE, an inserted id that
        // already exists therefore loses its stored watch history.
        val channelsDbForInsert = channelsForInsert?.map {
            BaseChannelDb(orderType = it.orderType
                ,name = it.name
                ,channelNumber = it.channelNumber
                ,id = it.id
                ,resolution = it.resolution
                ,epgId = it.epgId
                ,logoUrl = it.logoUrl
                ,locked = it.locked
                ,liveRewind = it.liveRewind
                ,isChatAllowed = it.isChatAllowed
                ,isBlockedByAcl = it.isBlockedByAcl
                ,lastUpdatedTime = it.lastUpdatedTime)
        }
        // Each DTO becomes one link row, with channelId as CHANNEL_ID and categoryId as
        // CATEGORY_ID.
        val assignedChannelsList = channelAndCategoryIDsDtoList.map { AssignedChannelsAndCategoriesIds(CHANNEL_ID = it.channelId, CATEGORY_ID = it.categoryId) }
        // channelsListForUpdate stays as domain objects, because the DAO reads their fields into
        // one UPDATE per channel.
        dao.refreshTvContent(categoriesIdsForDelete = categoriesIdsForDelete
        , categoryForRefresh = categoriesForUpdate
        , deleteChannelsIds = channelsDeleteIds
        , channelsForInsert = channelsDbForInsert
        , channelsListForUpdate = channelsListForUpdate
        , assignedChannelsAndCategoriesIds = assignedChannelsList)


    }

    override fun updateWatchEndTimeForChannel(watchEnd: Long, id: Int) {
        dao.updateWatchEndTime(watchEnd, id)
    }

    override fun updateChannelWatchedData(start: Long, stop: Long, id: Int) {
        // Example: start 1000 and stop 61000 store watchAllTime 60000 and watchEnd 61000. The
        // duration replaces the stored total; it is not added to it.
        dao.updateChannelWatchedData(stop - start, stop, id)
    }

    override fun getRecentlyWatched(): List<BaseChannel> {
        // Ordered by watchEnd descending, with at most 12 rows, and ACL-blocked channels are left
        // out by the query.
        return dao.getRecentlyWatched().map { getBaseChannelFromBaseChannelDb(it) }
    }

    override fun getMostWatched(): List<BaseChannel> {
        return dao.getMostWatched().map { getBaseChannelFromBaseChannelDb(it) }
    }

    override fun clearAll() {
        dao.clearTvDb()
    }

    override fun getChannelById(id: Int): BaseChannel? {
        // Returns null when no row has this id; otherwise returns the mapped channel.
        val baseChannelDb = dao.getChannelById(id)

        return if (baseChannelDb == null) {
            null
        } else {
            getBaseChannelFromBaseChannelDb(baseChannelDb)
        }
    }

    override fun getChannelByNumber(number: Int): BaseChannel? {
        // The DAO compares the number as text through LIKE. A miss returns null.
        val baseChannelDb = dao.getChannelByNumber(number)

        return if (baseChannelDb == null) {
            null
        } else {
            getBaseChannelFromBaseChannelDb(baseChannelDb)
        }
    }

    // A channel with unknown lock state is treated as locked
    private fun getBaseChannelFromBaseChannelDb(baseChannelDb: BaseChannelDb): BaseChannel {
        // The arguments are positional except isBlockedByAcl, so their order must follow
        // BaseChannel's constructor.
        return BaseChannel(baseChannelDb.orderType
            , baseChannelDb.epgId
            , baseChannelDb.channelNumber
            , baseChannelDb.liveRewind
            , baseChannelDb.name
            , baseChannelDb.id
            , baseChannelDb.locked ?: true
            , baseChannelDb.resolution
            , baseChannelDb.logoUrl
            , baseChannelDb.isChatAllowed
            , baseChannelDb.lastUpdatedTime
            , isBlockedByAcl = baseChannelDb.isBlockedByAcl)
    }
}
