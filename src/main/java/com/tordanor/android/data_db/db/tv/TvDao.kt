/*
 * Stores TV categories, channels and a link table of channel-to-category id pairs in Room, and
 * reads them back for the TV screens. Reads return categories by sortOrder, the channels of one
 * category (optionally filtered by name), single channels by id or number, and two twelve-row
 * watch-history lists. Writes that must happen together are default methods marked @Transaction.
 * refreshTvContent applies a whole sync result in a fixed order, clearTvDb empties all three
 * tables, and large channel deletes are split into batches. The only shared state is the database
 * itself.
 */
package com.tordanor.android.data_db.db.tv

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_db.db.tv.entity.AssignedChannelsAndCategoriesIds
import com.tordanor.android.data_db.db.tv.entity.BaseChannelDb
import com.tordanor.android.data_db.db.tv.entity.TvCategoryDb

@Dao
interface TvDao {

    /**
     * Rows come back ordered by sortOrder; an empty table gives an empty list.
     */
    @Query("SELECT * FROM tv_categories ORDER BY sortOrder")
    fun getCategories(): List<TvCategoryDb>

    @Query("SELECT COUNT(channels.id) FROM channels")
    fun getChannelsCount(): Int

    /**
     * The INNER JOIN returns only channels that have a link row for this category. A link row
     * whose channel id has no channel row yields nothing. ACL-blocked channels are not filtered
     * out here, unlike in the search variant below.
     */
    @Query("SELECT * FROM assigned_channels_and_categories_ids INNER JOIN channels ON assigned_channels_and_categories_ids.CHANNEL_ID = channels.id WHERE assigned_channels_and_categories_ids.CATEGORY_ID = :categoryId ORDER BY channels.orderType")
    fun getChannelsForCategory(categoryId: Int): List<BaseChannelDb>

    /**
     * searchString is bound to LIKE exactly as given and no % wildcards are added here, so a
     * partial match needs them in the argument. ACL-blocked channels are excluded.
     */
    @Query("SELECT * FROM assigned_channels_and_categories_ids INNER JOIN channels ON assigned_channels_and_categories_ids.CHANNEL_ID = channels.id WHERE assigned_channels_and_categories_ids.CATEGORY_ID = :categoryId AND channels.name LIKE :searchString AND isBlockedByAcl = 0 ORDER BY channels.orderType")
    fun getChannelsForCategoryWithSearch(categoryId: Int, searchString: String): List<BaseChannelDb>

    /**
     * The number is compared as text through LIKE. If several rows match, the one with the lowest
     * channelNumber is returned.
     */
    @Query("SELECT * FROM channels WHERE channelNumber LIKE :number ORDER BY channelNumber")
    fun getChannelByNumber(number: Int): BaseChannelDb?

    @Query("SELECT * FROM channels WHERE isBlockedByAcl = 0 ORDER BY channels.watchEnd DESC LIMIT 12")
    fun getRecentlyWatched(): List<BaseChannelDb>

    /**
     * Returns at most 12 channels, ranked by the stored watchAllTime value and leaving out
     * ACL-blocked ones.
     */
    @Query("SELECT * FROM channels WHERE isBlockedByAcl = 0 ORDER BY channels.watchAllTime DESC LIMIT 12")
    fun getMostWatched(): List<BaseChannelDb>

    /**
     * Returns null when no channel has this id.
     */
    @Query("SELECT * FROM channels WHERE id = :id")
    fun getChannelById(id: Int): BaseChannelDb?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCategory(categoryDb: List<TvCategoryDb>)

    /**
     * Callers in this interface call this only with a non-empty list.
     */
    @Query("DELETE FROM tv_categories WHERE id IN (:idsForDelete)")
    fun deleteOldCategories(idsForDelete: List<Int>)

    /**
     * REPLACE deletes a row that has the same primary key and writes the new entity in its place.
     * Every column then takes the entity's value, including watch-history columns.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertChannels(channelsDb: List<BaseChannelDb>)

    /**
     * Each id becomes one bound SQL parameter, so long lists go through deleteTVChannelsByParts.
     */
    @Query("DELETE FROM channels WHERE id IN (:idList)")
    fun deleteTvChannelsFromDbById(idList: List<Int>)

    // Deletes in chunks of at most 500 ids per statement
    @Transaction
    fun deleteTVChannelsByParts(idList: List<Int>) {
        // Worked example with 1200 ids: the deleted ranges are [0,500), then [500,1000), then
        // [1000,1200). The loop stops when fromIndex reaches 1200. An empty list gives toIndex 0,
        // so nothing runs.
        var fromIndex = 0
        var toIndex = calculateToIndex(fromIndex, idList.size)
        while (fromIndex < idList.size) {
            deleteTvChannelsFromDbById(idList.subList(fromIndex, toIndex))
            fromIndex = toIndex
            toIndex = calculateToIndex(toIndex, idList.size)
        }
    }

    /**
     * Returns fromIndex + 500, capped at idListSize so that subList never goes past the end of the
     * list.
     */
    private fun calculateToIndex(fromIndex: Int, idListSize: Int): Int {
        val wind = 500
        val toIndex = if ((fromIndex + wind) <= idListSize) {
            (fromIndex + wind)
        } else {
            idListSize
        }
        return toIndex
    }

    /**
     * A link that matches an existing row's primary key replaces that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAssignedChannel(assignedChannelsAndCategoriesIds: List<AssignedChannelsAndCategoriesIds>)

    @Query("DELETE FROM assigned_channels_and_categories_ids")
    fun clearAssignedChannel()

    @Query("DELETE FROM channels WHERE id = :channelId")
    fun removeChannelById(channelId: Int)

    @Query("DELETE FROM tv_categories")
    fun clearCategory()

    @Query("DELETE FROM channels")
    fun clearChannels()

    /**
     * Only the listed columns change, so watchAllTime, watchEnd and isChatAllowed are
     * kept. A null argument writes NULL.
     */
    @Query("UPDATE channels SET orderType = :orderType, epgId = :epgId, channelNumber = :channelNumber, liveRewind = :liveRewind, name = :name, locked = :locked, resolution = :resolution, logoUrl = :logoUrl, lastUpdatedTime = :lastUpdateTime, isBlockedByAcl = :isBlockedByAcl WHERE id = :id")
    fun updateTvChannel(orderType: String?
                        , epgId: String?
                        , channelNumber: Int?
                        , liveRewind: Boolean?
                        , name: String?
                        , locked: Boolean?
                        , resolution: String?
                        , logoUrl: String?
                        , lastUpdateTime: Long
                        , isBlockedByAcl: Boolean
                        , id : Int)

    /**
     * Both values overwrite the stored ones; watchAllTime is set, not added to.
     */
    @Query("UPDATE channels SET watchAllTime = :watchAllTime, watchEnd = :watchedEnd WHERE id = :id")
    fun updateChannelWatchedData(watchAllTime: Long, watchedEnd: Long, id: Int)

    /**
     * A null watchEnd clears the column. SQLite sorts NULL below every value, so such a channel
     * comes last in getRecentlyWatched's DESC order.
     */
    @Query("UPDATE channels SET watchEnd = :watchEnd WHERE id = :id")
    fun updateWatchEndTime(watchEnd: Long?, id: Int)

    /**
     * Empties the link table first, then categories, then channels, all in one transaction. Either
     * all three are cleared or none is.
     */
    @Transaction
    fun clearTvDb() {
        clearAssignedChannel()
        clearCategory()
        clearChannels()
    }

    /**
     * The link table is wiped first and rebuilt only from assignedChannelsAndCategoriesIds. That
     * argument must therefore hold every link, not a diff, and an empty list leaves every category
     * without channels. Categories are deleted and then upserted. Channels are deleted, then
     * updated in place, then inserted.
     */
    @Transaction
    fun refreshTvContent(categoriesIdsForDelete: List<Int>
                            ,categoryForRefresh: List<TvCategoryDb>
                            ,deleteChannelsIds: List<Int>
                            ,channelsForInsert: List<BaseChannelDb>?
                            ,channelsListForUpdate: List<BaseChannel>?
                            ,assignedChannelsAndCategoriesIds: List<AssignedChannelsAndCategoriesIds>){

        clearAssignedChannel()

        if (categoriesIdsForDelete.isNotEmpty()) {
            deleteOldCategories(categoriesIdsForDelete)
        }

        insertCategory(categoryForRefresh)

        if (deleteChannelsIds.isNotEmpty()) {
            SPlog.d("TVDao", "Start delete deleteChannelsIds count ${deleteChannelsIds.size}")
            // Wall-clock milliseconds, used only to log how long the batched delete took.
            val s = System.currentTimeMillis()
            deleteTVChannelsByParts(deleteChannelsIds)
            val d = System.currentTimeMillis() - s
            SPlog.d("TVDao", "Stop delete time $d ")
        }

        // Each channel gets its own UPDATE, which keeps its watch data. An id with no stored row
        // changes nothing.
        if(channelsListForUpdate.isNullOrEmpty().not()){
            channelsListForUpdate?.forEach {
                updateTvChannel(it.orderType
                                ,it.epgId
                                ,it.channelNumber
                                ,it.liveRewind
                                ,it.name
                                ,it.locked
                                ,it.resolution
                                ,it.logoUrl
                                ,it.lastUpdatedTime
                                ,it.isBlockedByAcl
                                ,it.id)
            }
        }

        if(channelsForInsert.isNullOrEmpty().not()){
            // The !! is reached only after the non-empty check above.
            insertChannels(channelsForInsert!!)
        }

        if (assignedChannelsAndCategoriesIds.isNotEmpty()) {
            insertAssignedChannel(assignedChannelsAndCategoriesIds)
        }
    }

    @Transaction
    fun removeChannelsByIds(deleteChannelsIds: List<Int>) {
        // Runs one DELETE per id inside the transaction, without the 500-id batching used by
        // deleteTVChannelsByParts.
        deleteChannelsIds.forEach {
            removeChannelById(it)
        }
    }
}
