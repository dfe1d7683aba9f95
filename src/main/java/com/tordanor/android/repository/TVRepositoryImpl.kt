/*
 * Keeps in-memory caches of TV channels, categories, search results and main-screen rows, built on
 * the live, EPG, catchup, library and carousel repositories, and fills each channel item with
 * programmes, catchup data and record states when asked. updateTvContent is the sync entry point:
 * it compares server categories and channel update info with the database, writes the changes,
 * then rebuilds the all-channels cache. Every other lookup picks its items from that cache.
 * Per-category lists are built lazily from database ids as each TvCategory moves READY_FOR_LOADING
 * → LOADING → LOADED. A channel's EPG programmes are replaced only when they are over an hour old
 * or still LOADING, its catchup programmes only when over an hour old, and the catchup list only
 * when over a day old. Search results live in one shared list that getTvChannels resets on every
 * call.
 */
package com.tordanor.android.repository

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.exceptions.TordanorTvContentException
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.formRecordsMapForCatchup
import com.tordanor.android.base_core.domain.tv_core.getSmartCatchupsList
import com.tordanor.android.base_core.domain.tv_core.setRecordStateForDashBoardProgrammes
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.catchup_core.CatchupRepository
import com.tordanor.android.epg_core.EpgRepository
import com.tordanor.android.library_core.LibraryRepository
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.LibraryRequestOperator
import com.tordanor.android.library_core.LibraryStreamType
import com.tordanor.android.library_core.filters.LibraryDataFilter
import com.tordanor.android.library_core.filters.LibraryTimeFilter
import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.repository.tv.repository.LiveRepository
import com.tordanor.android.tv_core.entity.UpdateTimeItem
import dagger.Reusable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/**
 * Holds mutable caches in fields, so callers that share one instance see the same channel items,
 * search list and category states.
 */
@Reusable
class TVRepositoryImpl @Inject constructor(
    private val liveRepository: LiveRepository,
    private val epgRepositoryImpl: EpgRepository,
    private val catchupRepository: CatchupRepository,
    private val libraryRepository: LibraryRepository,
    private val sharedPreferences: SharedPreferencesGet,
    private val carouselsRepositoryImpl: CarouselsRepositoryImpl
) : TVRepository {

    private var viewModeScope: CoroutineScope? = null

    /**
     * Only stores the scope passed in; nothing in this class launches work on it.
     */
    override fun initData(viewModeScope: CoroutineScope) {
        this.viewModeScope = viewModeScope
    }

    /**
     * Value of carouselsRepositoryImpl.dateUpdate when the carousel category was last rebuilt; -1
     * means never since the last clearCache. Any mismatch makes the next lookup of that category
     * rebuild it.
     */
    private var carouselCashUpdateTime = -1L
    /**
     * Result of the latest non-empty search. Position, size and number lookups read it instead of
     * a category list whenever their searchString is non-empty.
     */
    private val currentSearchList = ArrayList<ChannelItem>()
    /**
     * Every channel item of category 0, sorted by channel number. It is the single source of
     * ChannelItem objects: category lists, recently watched, carousels and catchup lookups all
     * reuse these same instances, so programme and record updates made through one list show in
     * all of them.
     */
    private val channelsItemsCache = CopyOnWriteArrayList<ChannelItem>()
    /**
     * Categories in server order, used for the category list and for cross-category number
     * lookups.
     */
    private val categoriesCache = ArrayList<TvCategory>()
    /**
     * Channel list per category id. An empty list is a placeholder written by saveCategoriesCache.
     */
    private val tvCategoriesWithChannelsItemsCache = ConcurrentHashMap<Int, List<ChannelItem>>()

    /*  main screen */

    private val channelsForLiveMainScreenContent = ConcurrentHashMap<Int, List<BaseNameEntity>>()

    /**
     * A cached row is returned as is. A missing or empty row is rebuilt from getTvChannels, so a
     * category whose row is empty is recomputed on every call. On failure an empty row is cached,
     * but because it is empty it is retried next time.
     */
    override suspend fun getCategoryContentForMainScreen(
        category: TvCategory,
        pageSize: Int,
        isNeedSeeAll: Boolean
    ): DataResult<List<BaseNameEntity>> {
        return if (channelsForLiveMainScreenContent[category.id].isNullOrEmpty()) {
            val result = getTvChannels(category, null)
            if (result?.requestStatus == RequestStatus.SUCCESS) {
                saveMainScreenDataInCache(
                    category,
                    result.data ?: emptyList(),
                    result.data?.size ?: 0,
                    pageSize,
                    isNeedSeeAll
                )
            } else {
                saveMainScreenDataInCache(category, emptyList(), 0, pageSize, isNeedSeeAll)
            }
            // Status comes from the channel request while the data is read back from the cache
            // just written, so the caller gets the trimmed row with its See All item.
            DataResult(
                result?.requestStatus ?: RequestStatus.SUCCESS,
                channelsForLiveMainScreenContent[category.id]
            )
        } else {
            DataResult(RequestStatus.SUCCESS, channelsForLiveMainScreenContent[category.id])
        }
    }

    /**
     * Trims a category to its first pageSize channels for the main screen and loads EPG for the
     * channels shown. Example: pageSize 10 and 25 channels stores channels 0..9, then a
     * LiveSeeAllItem carrying 25 when isNeedSeeAll is true. With 8 channels all 8 are stored and
     * no See All item is added.
     */
    private suspend fun saveMainScreenDataInCache(
        category: TvCategory,
        list: List<ChannelItem>,
        totalElements: Int,
        pageSize: Int,
        isNeedSeeAll: Boolean
    ) {
        val list1 = ArrayList<BaseNameEntity>()
        if (totalElements <= pageSize) {
            list1.addAll(list)
            refreshEpgForChannels(list1.filter { it !is LiveSeeAllItem } as List<ChannelItem>)
            channelsForLiveMainScreenContent[category.id] = list1
        } else {
            list1.addAll(list.subList(0, pageSize))
            refreshEpgForChannels(list1.filter { it !is LiveSeeAllItem } as List<ChannelItem>)
            if (isNeedSeeAll) list1.add(
                LiveSeeAllItem(
                    category.id,
                    "See All",
                    totalElements
                )
            )
            channelsForLiveMainScreenContent[category.id] = list1
        }
    }

    /**
     * Channels are wrapped in new items and sorted by number. For category 0 they replace the
     * whole channel cache, so items handed out earlier stop receiving EPG or catchup updates. The
     * category is marked LOADED so getTvChannels serves it from the cache.
     */
    override fun saveChannelsCacheForAllCategory(category: TvCategory, channels: List<BaseChannel>) {
        val _list = mapBaseChannelToChannelItem(channels).sortedBy { it.channel.channelNumber }
        if (category.id == 0) {
            channelsItemsCache.clear()
            channelsItemsCache.addAll(_list)
        }
        tvCategoriesWithChannelsItemsCache[category.id] = _list
        category.state = LoadingState.LOADED(System.currentTimeMillis())
    }

    /**
     * Marks the carousel category LOADED before the featured list is fetched, so a getTvChannels
     * call made meanwhile reads the old or missing list rather than starting another load.
     * Recording dateUpdate stops further rebuilds until the carousel repository changes it.
     */
    private suspend fun updateCarouselsFeaturedCategoryChannelsCache(category: TvCategory) {
        carouselsCategory.state = LoadingState.LOADED(System.currentTimeMillis())
        category.state = carouselsCategory.state
        tvCategoriesWithChannelsItemsCache[carouselsCategory.id] = getCarouselFeaturedChannelsItems()
        carouselCashUpdateTime = carouselsRepositoryImpl.dateUpdate
    }

    /**
     * Both setters mark the category LOADED; getTvChannels then returns this list without touching
     * the database.
     */
    override fun saveChannelsCacheForCategory(category: TvCategory, channels: List<ChannelItem>) {
        tvCategoriesWithChannelsItemsCache[category.id] = channels
        category.state = LoadingState.LOADED(System.currentTimeMillis())
    }

    /**
     * Keeps the order of the channel cache and silently drops ids that have no cached item.
     */
    private fun getChannelsItemForCategoryByIds(channelsIds: List<Int>): List<ChannelItem> =
        channelsItemsCache.filter { channelsIds.contains(it.id) }

    /**
     * Unlike the id filter above, this keeps the order of the given channels. Example: input [7,
     * 3, 9] where 9 is not cached gives the items for 7 and 3 in that order.
     */
    private fun getChannelsFromCacheWithSaveSort(channels: List<BaseChannel>): List<ChannelItem> {
        val currentList: MutableList<ChannelItem> = mutableListOf()
        channels.forEach { baseChannel ->
            val channelItem = channelsItemsCache.find { it.id == baseChannel.id }
            channelItem?.let { currentList.add(it) }
        }
        return currentList
    }

    /**
     * runBlocking blocks the calling thread while a stale carousel list is rebuilt, because the
     * non-suspending lookups below call this method.
     */
    private fun getChannelsItemsForCategoryFromCache(category: TvCategory): List<ChannelItem>? {
        if ((category.id == carouselsCategory.id && carouselCashUpdateTime != carouselsRepositoryImpl.dateUpdate)) {
            runBlocking { updateCarouselsFeaturedCategoryChannelsCache(category) }
        }
        return tvCategoriesWithChannelsItemsCache[category.id]
    }

    /**
     * Every call empties currentSearchList, including calls without a search. It is refilled only
     * when searchString is non-empty, so a category load replaces the search context that position
     * and number lookups depend on.
     */
    override suspend fun getTvChannels(category: TvCategory, searchString: String?): DataResult<List<ChannelItem>> {
        currentSearchList.clear()
        val status: RequestStatus
        val resultList: List<ChannelItem>?
        when {
            !searchString.isNullOrEmpty() -> {
                // Case-insensitive match on the name or on the channel number as text. Example:
                // "12" matches channels 12, 112 and 120.
                resultList = channelsItemsCache.filter { channelsItem ->
                    channelsItem.channel.name!!.contains(
                        searchString,
                        true
                    ) || channelsItem.channel.channelNumber.toString().contains(searchString, true)
                }.sortedBy { it.channel.channelNumber }
                currentSearchList.addAll(resultList)
                status = RequestStatus.SUCCESS
            }
            else -> {
                // A stale or not yet loaded carousel category is rebuilt here. That leaves its
                // state LOADED, so the when below serves it from the cache.
                if (category.id == carouselsCategory.id && (carouselCashUpdateTime != carouselsRepositoryImpl.dateUpdate || category.state !is LoadingState.LOADED)) {
                    updateCarouselsFeaturedCategoryChannelsCache(category)
                }
                when (category.state) {
                    // First load of a category: marking it LOADING first makes concurrent callers
                    // take the empty branch instead of querying again. Ids come from the database,
                    // items from the all-channels cache, and the result is sorted by number before
                    // saveChannelsCacheForCategory sets LOADED.
                    LoadingState.READY_FOR_LOADING -> {
                        category.state = LoadingState.LOADING
                        val idsList = liveRepository.getTvChannelsFromDb(category.id, null).data?.map { it.id }
                        resultList = getChannelsItemForCategoryByIds(idsList ?: emptyList()).sortedBy { it.channel.channelNumber }
                        status = RequestStatus.SUCCESS
                        saveChannelsCacheForCategory(category, resultList)
                    }
                    // A load already in progress yields an empty list that still reports SUCCESS,
                    // so callers cannot tell it apart from an empty category.
                    LoadingState.LOADING -> {
                        resultList = emptyList()
                        status = RequestStatus.SUCCESS
                    }
                    is LoadingState.EMPTY -> {
                        resultList = emptyList()
                        status = RequestStatus.SUCCESS
                    }
                    is LoadingState.LOADED -> {
                        resultList = getChannelsItemsForCategoryFromCache(category)
                        status = RequestStatus.SUCCESS
                    }
                    else -> {
                        resultList = emptyList()
                        status = RequestStatus.SUCCESS
                    }
                }
            }
        }
        return DataResult(status, resultList)
    }

    /**
     * The answer comes from the live repository, not from this class's memory caches.
     */
    override fun isTvChannelsCacheEmpty(): Boolean {
        return liveRepository.isTvChannelsCacheEmpty()
    }

    /**
     * Only channels present in the all-channels cache are returned, kept in the order the live
     * repository gives; their EPG is refreshed before returning.
     */
    override suspend fun getRecentlyWatched(): List<ChannelItem> {
        val list = liveRepository.getRecentlyWatched()
        return getChannelsFromCacheWithSaveSort(list).also { refreshEpgForChannels(it) }
    }

    override suspend fun getMostWatchedChannels(): List<ChannelItem> {
        val list = liveRepository.getMostWatched()
        return getChannelsFromCacheWithSaveSort(list).also { refreshEpgForChannels(it) }
    }

    /**
     * Reads the search list when searching, otherwise the category cache. A null category, or one
     * that was never cached, gives an empty list, so any position returns null. Valid positions
     * are 0..lastIndex.
     */
    override fun getChannelItemByPosition(
        position: Int,
        category: TvCategory?,
        searchString: String?
    ): ChannelItem? {
        val localList = if (searchString.isNullOrEmpty()) category?.let {
            getChannelsItemsForCategoryFromCache(it)
        } ?: emptyList() else currentSearchList
        return if (localList.isNotEmpty() && position <= localList.lastIndex && position >= 0) {
            localList[position]
        } else {
            null
        }
    }

    /**
     * Pages over the same list choice as the lookups above. Example with 10 items: start 4, size 3
     * gives items 4..6. Start 8, size 3 gives items 8..9. Start 12 is past the end, so the start
     * becomes 0 and all 10 items come back. When the list is not longer than the page (for example
     * 5 items with size 5) the else branch returns from the start position to the end.
     */
    private fun getChannelsItemsFromCacheByPage(
        tvCategory: TvCategory,
        startPosition: Int,
        pageSize: Int,
        searchString: String?
    ): MutableList<ChannelItem> {
        val localList = if (searchString.isNullOrEmpty()) getChannelsItemsForCategoryFromCache(tvCategory)
            ?: emptyList() else currentSearchList
        val pageList = mutableListOf<ChannelItem>()
        val index = startPosition
        val size = pageSize
        when {
            index + size <= localList.size && localList.size > size -> {
                pageList.addAll(localList.subList(startPosition, startPosition + size))
            }
            else -> {
                pageList.addAll(localList.subList(if (startPosition >= localList.size) 0 else startPosition, localList.size))
            }
        }
        return pageList
    }

    /**
     * EPG is refreshed only for the channels of the returned page, which keeps the request to what
     * is on screen.
     */
    override suspend fun getChannelsForCategoryByPage(
        tvCategory: TvCategory,
        startPosition: Int,
        pageSize: Int,
        searchString: String?
    ): DataResult<List<ChannelItem>> {
        val list = getChannelsItemsFromCacheByPage(tvCategory, startPosition, pageSize, searchString).also { refreshEpgForChannels(it) }
        return DataResult(RequestStatus.SUCCESS, list)
    }

    /**
     * Matches on channel.channel.id, so a different ChannelItem wrapping the same channel still
     * matches. Returns -1 when it is absent or no list is available.
     */
    override fun getItemPosition(channel: ChannelItem, category: TvCategory?, searchString: String?): Int {
        val localList = if (searchString.isNullOrEmpty()) category?.let {
            getChannelsItemsForCategoryFromCache(it)
        } ?: emptyList() else currentSearchList
        localList.forEachIndexed { index: Int, channelItem: ChannelItem ->
            if (channelItem.channel.id == channel.channel.id) {
                return index
            }
        }
        return -1
    }

    /**
     * Looks in the current list first and returns a null category on a hit there. Otherwise,
     * unless restricted to the selected category, it scans categoriesCache in order and returns
     * the first category holding the number. The selected category is skipped only when not
     * searching.
     */
    override suspend fun getChannelItemByNumber(
        searchString: String?,
        category: TvCategory?,
        number: Int,
        isNeedDoOnlyInSelectedCategory: Boolean
    ): Pair<TvCategory?, ChannelItem?>? {
        val localList = if (searchString.isNullOrEmpty()) category?.let {
            getChannelsItemsForCategoryFromCache(it)
        } ?: emptyList() else currentSearchList

        val result1 = localList.firstOrNull {
            it.channel.channelNumber == number
        }
        if (result1 != null) return Pair(null, result1)

        if (isNeedDoOnlyInSelectedCategory) return null
        val categoryList = if (searchString.isNullOrEmpty()) {
            categoriesCache.filter {
                !(category?.id == it.id)
            }
        } else categoriesCache

        categoryList.forEach { tvCategory ->
            var _list = getChannelsItemsForCategoryFromCache(tvCategory)
            // A category not yet cached is loaded here. getTvChannels clears currentSearchList, so
            // the list is saved and restored around the call to keep the caller's search positions
            // valid.
            if (_list.isNullOrEmpty()) {
                val savedSearchList = ArrayList(currentSearchList)
                getTvChannels(tvCategory, null)
                currentSearchList.clear()
                currentSearchList.addAll(savedSearchList)
                _list = getChannelsItemsForCategoryFromCache(tvCategory)
            }
            _list?.find { it.channel.channelNumber == number }?.let { channelItem ->
                return Pair(tvCategory, channelItem)
            }
        }
        return null
    }

    /**
     * A null category, or a category with no cached list, falls back to the full channel cache.
     * Returns null when the stored latest channel id is not in the chosen list.
     */
    override fun getLatestChannelItem(searchString: String?, category: TvCategory?): ChannelItem? {
        val localList = if (searchString.isNullOrEmpty()) category?.let {
            getChannelsItemsForCategoryFromCache(it)
        } ?: channelsItemsCache else currentSearchList
        val channelID = liveRepository.getLatestTVChannelId()
        SPlog.d("TvModel", "getSelectedChannelItem() latestTVChannelID = $channelID")
        return localList.firstOrNull { it.id == channelID }
    }

    /**
     * Returns 0 when there is no category or it has no cached list, but -1 for a cached empty list
     * or an empty search result.
     */
    override fun getLastIndexForCurrentcategory(searchString: String?, category: TvCategory?): Int {
        return if (searchString.isNullOrEmpty()) {
            category?.let { tvCategoriesWithChannelsItemsCache[it.id] }?.lastIndex ?: 0
        } else {
            currentSearchList.lastIndex
        }
    }

    /**
     * Both id lookups search only the all-channels cache, so they return null until
     * updateTvContent or saveChannelsCacheForAllCategory has filled it.
     */
    override fun getCatchupByChannelId(id: Int): CatchupItem? {
        return channelsItemsCache.firstOrNull { it.id == id }?.catchupItem
    }

    override fun getChannelItemById(channelId: Int): ChannelItem? {
        return channelsItemsCache.firstOrNull { it.id == channelId }
    }

    override fun saveLatestTVChannelId(id: Int) {
        liveRepository.saveLatestTVChannelId(id)
    }

    override suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl> {
        return liveRepository.getTVUrl(tvChannelId)
    }

    override fun setWatchedChannelInDb(start: Long, stop: Long, id: Int) {
        liveRepository.setWatchedChannelInDb(start, stop, id)
    }

    override suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer> {
        return liveRepository.getRewindTVUrl(tvChannelId, timeMillis)
    }

    override suspend fun continueRewindTVUrlAccessibility(baseUrl: String?, rewindTVUrlId: String?): DataResult<Boolean> {
        return liveRepository.continueRewindTVUrlAccessibility(baseUrl, rewindTVUrlId)
    }

    /**
     * Resets every category's channel list to an empty placeholder but leaves each category's
     * state unchanged.
     */
    override fun saveCategoriesCache(categories: List<TvCategory>) {
        categoriesCache.clear()
        categoriesCache.addAll(categories)
        categories.forEach {
            tvCategoriesWithChannelsItemsCache[it.id] = emptyList()
        }
    }

    /**
     * The carousel category is put first, and only when a featured carousel is available, its
     * channel list is non-empty and TV features inside are available. Cached categories follow in
     * their stored order.
     */
    override suspend fun getTvCategoryList(): DataResult<List<TvCategory>> {
        val result = ArrayList<TvCategory>()
        if (carouselsRepositoryImpl.isFeaturedCarouselAvailable()) {
            val channelContentResult = carouselsRepositoryImpl.getFeaturedCarouselsTvChannelsList(null)
            if (!channelContentResult.data.isNullOrEmpty() && carouselsRepositoryImpl.isTvFeaturesInsideAvailable()) {
                result.add(carouselsCategory)
            }
        }
        result.addAll(categoriesCache)
        return DataResult(RequestStatus.SUCCESS, result)
    }

    /**
     * Counts the cached list, so an unloaded category counts as 0.
     */
    override fun getCategorySize(category: TvCategory, searchString: String?): Int {
        return if (searchString.isNullOrEmpty()) {
            tvCategoriesWithChannelsItemsCache[category.id]?.size ?: 0
        } else currentSearchList.size
    }

    /**
     * Uses today's start and end (offset 0 days) as the window, after bringing the channel's EPG
     * and catchup programmes up to date.
     */
    override suspend fun getSmartCatchupsForChannel(channel: ChannelItem): List<SmartCatchUpProgrammeItem> {
        val endData = DateFormatUtils.getEndOfCurrentDayTimePlusDaysInMillisWithOfset(0)
        val startData = DateFormatUtils.getStartOfCurrentDayTimeMinusDaysInMillisWithOfset(0)
        refreshEpgForChannels(listOf(channel))
        refreshProgrammsForCatchup(channel)
        return channel.getSmartCatchupsList(endData, startData)
    }

    /**
     * Returns null when catchup is disabled, the channel has no catchup item, its programmes are
     * under an hour old, or the catchup id is null (the early return inside the call). Exceptions
     * become an error result. Only a result with data is merged into programmesMap; the merge
     * overwrites days with the same key and keeps other days.
     */
    override suspend fun refreshProgrammsForCatchup(channelItem: ChannelItem): DataResult<Map<Long, List<CatchupProgramme>>>? {
        var catchupResult: DataResult<Map<Long, List<CatchupProgramme>>>? = null
        if (sharedPreferences.isCatchUpAvailability() && channelItem.catchupItem != null) {
            val catchupItem = channelItem.catchupItem
            if (catchupItem?.programmeState!!.getLastLoadingTime() + DateFormatUtils.ONE_HOUR < System.currentTimeMillis()) {
                catchupResult = try {
                    catchupRepository.getProgrammesForCatchup(channelItem.channel.id, channelItem.catchupItem?.catchup?.id ?: return null)
                } catch (e: Exception) {
                    DataResult.error(e.message, null, e)
                }
            }
        }
        if (catchupResult?.data != null) {
            channelItem.catchupItem?.programmesMap?.putAll(catchupResult.data!!)
            channelItem.catchupItem?.programmeState = LoadingState.LOADED(System.currentTimeMillis())
        }
        return catchupResult
    }

    /**
     * With EPG disabled every channel gets an empty programme list and is marked LOADED. Otherwise
     * a channel is stale when still LOADING or loaded over an hour ago. Example: loaded 30 minutes
     * ago, it keeps its list even though the request covers it.
     */
    private suspend fun refreshEpgForChannels(channels: List<ChannelItem>) {
        if (sharedPreferences.isEPGAvailability().not()) {
            setUpEpgProgramms(channels, emptyList())
            return
        }
        try {
            val filtered = channels.filter {
                it.epgProgrammeState == LoadingState.LOADING ||
                    it.epgProgrammeState.getLastLoadingTime() + DateFormatUtils.ONE_HOUR < System.currentTimeMillis()
            }
            // The request covers every given channel over the configured days before and after
            // today, but only the stale ones receive the result.
            val data = epgRepositoryImpl.getEpgProgrammes(
                channels.map { it.channel },
                DateFormatUtils.getStartOfCurrentDayTimeMinusDaysInString(ConfigValues.EPG_RANGE_BEFORE_DAYS),
                DateFormatUtils.getEndOfCurrentDayTimePlusDaysInString(ConfigValues.EPG_RANGE_AFTER_DAYS)
            )
            if (data.requestStatus == RequestStatus.SUCCESS) {
                setUpEpgProgramms(filtered, data.data!!)
            }
        } catch (e: Exception) {
            DataResult.error(e.message, null, e)
        }
    }

    /**
     * Time of the last catchup list applied to the cache; 0 forces refreshCatchups to fetch on its
     * next call.
     */
    private var lastUpdateCatchupsTime = 0L

    /**
     * Matches catchups to cached channels by channel id. A channel with no match loses its catchup
     * item, so null data clears catchup from every channel. An existing item only swaps its
     * catchup and keeps its loaded programmes.
     */
    override fun setUpCatchupsData(data: List<Catchup>?) {
        QAUtils.onMaintenanceAction("setUpCatchupsData -> start")
        channelsItemsCache.forEach { channelItem ->
            val catchup = data?.firstOrNull { it.catchupChannel.id == channelItem.id }
            if (catchup == null) {
                channelItem.catchupItem = null
            } else {
                if (channelItem.catchupItem == null) {
                    channelItem.catchupItem = CatchupItem(catchup)
                } else {
                    channelItem.catchupItem?.catchup = catchup
                }
            }
        }
        lastUpdateCatchupsTime = System.currentTimeMillis()
        QAUtils.onMaintenanceAction("setUpCatchupsData -> finish")
    }

    /**
     * Returns null when catchup is disabled or the list was applied less than a day ago. A failed
     * request leaves the cached catchups and the timestamp unchanged, so the next call tries
     * again.
     */
    override suspend fun refreshCatchups(): DataResult<List<Catchup>>? {
        var catchupResult: DataResult<List<Catchup>>? = null
        if (sharedPreferences.isCatchUpAvailability()) {
            if (lastUpdateCatchupsTime + DateFormatUtils.ONE_DAY < System.currentTimeMillis()) {
                catchupResult = try {
                    catchupRepository.getAvailableCathupsForPackage()
                } catch (e: Exception) {
                    DataResult.error(e.message, null, e)
                }
                if (catchupResult?.requestStatus == RequestStatus.SUCCESS) {
                    setUpCatchupsData(catchupResult?.data)
                }
            }
        }
        return catchupResult
    }

    /**
     * Status is SUCCESS when no request was needed. The data is always the catchups now attached
     * to cached channels, even when the refresh failed.
     */
    override suspend fun getAvailableCatchups(): DataResult<List<Catchup>> {
        val catchupRequest = refreshCatchups()
        val requestStatus = catchupRequest?.requestStatus ?: RequestStatus.SUCCESS
        return DataResult(
            requestStatus, channelsItemsCache
            .asSequence().filter { it.catchupItem?.catchup != null }.map { it.catchupItem!!.catchup!! }.toList()
        )
    }

    override fun insertRecentlyWatchedCatchup(catchupId: Int, catchupProgramme: CatchupProgramme, catchupChannel: CatchupChannel, lastWatchedTime: Long) {
        catchupRepository.insertRecentlyWatchedCatchup(catchupId, catchupProgramme, catchupChannel, lastWatchedTime)
    }

    override suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl> {
        return catchupRepository.getProgrammesCatchUpUrl(catchUpProgrammeId, catchupId, channelId)
    }

    /**
     * Refreshes the catchup list and each watched channel's programmes, then asks the library for
     * records on those channels (each id once) over CATHUP_RANGE with no upper bound. Record
     * errors are reported to Crashlytics and the items are still returned with SUCCESS.
     */
    override suspend fun getRecentlyWatchedCatchupProgramms(): DataResult<List<CatchupDashboardItem>> {
        val itemsList = catchupRepository.getRecentlyWatchedProgrammes()
        refreshCatchups()
        itemsList.forEach {
            channelsItemsCache.firstOrNull { catchupPlayerItem -> catchupPlayerItem.id == it.catchupChannel.id }?.let { refreshProgrammsForCatchup(it) }
        }
        val result = libraryRepository.getLibraryRecords(
            createRequestModelForRecords(itemsList.map { it.catchupChannel.id }.distinct(), DateFormatUtils.CATHUP_RANGE, null)
        )
        if (result.requestStatus is RequestStatus.SUCCESS) {
            setRecordStateForDashBoardProgrammes(itemsList, result.data!!.formRecordsMapForCatchup())
        } else if (result.requestStatus is RequestStatus.ERROR) {
            (result.requestStatus as RequestStatus.ERROR).throwable?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        }
        return DataResult(RequestStatus.SUCCESS, itemsList)
    }

    /**
     * Programmes land in the channel item, so the returned map is always empty. Only the status
     * tells whether the refresh failed.
     */
    override suspend fun refreshCatchupProgrammsByChannelId(channelId: Int): DataResult<Map<Long, List<CatchupProgramme>>> {
        val channelItem = getChannelItemById(channelId) ?: return DataResult(RequestStatus.ERROR("Channel for catchup not found", null), null)
        val result = refreshProgrammsForCatchup(channelItem)
        return DataResult(result?.requestStatus ?: RequestStatus.SUCCESS, emptyMap())
    }

    /**
     * The outer key is a channel id and the inner key is the sum of the programme's start and stop
     * hashCodes as a Long. Every programme of a listed channel without a matching entry is reset
     * to ABSENT.
     */
    override fun setUpLibraryStates(data: Map<Int, Map<Long, InternalRecordStatus>>) {
        data.forEach {
            channelsItemsCache.firstOrNull { channelPlayerItem -> channelPlayerItem.channel.id == it.key }?.programmeList?.forEach { programme ->
                val status = data[it.key]?.get((programme.startMillis.hashCode() + programme.stopMillis.hashCode()).toLong())
                if (status != null) programme.recordStatus = status else programme.recordStatus = InternalRecordStatus.ABSENT
            }
        }
    }

    /**
     * Returns null when the library is disabled. The channels are the same page
     * getChannelsForCategoryByPage would return, with the EPG range on both sides. Failures are
     * reported to Crashlytics and returned without changing any state.
     */
    override suspend fun refreshRecords(tvCategory: TvCategory, startPosition: Int, pageSize: Int, searchString: String?): DataResult<LibraryContent>? {
        if (sharedPreferences.isLibraryAvailability().not()) {
            return null
        }
        val filteredList = getChannelsItemsFromCacheByPage(tvCategory, startPosition, pageSize, searchString)
        val requestModel = createRequestModelForRecords(
            filteredList.map { it.id },
            DateFormatUtils.EPG_RANGE_BEFORE,
            DateFormatUtils.EPG_RANGE_AFTER
        )
        val result = try {
            libraryRepository.getLibraryRecords(requestModel)
        } catch (e: Exception) {
            DataResult.error(e.message, null, e)
        }
        if (result.requestStatus == RequestStatus.SUCCESS) {
            result.data?.let {
                val recordsMap = it.formRecordsMapForCatchup()
                if (recordsMap != null) {
                    setUpLibraryStates(recordsMap)
                }
            }
        } else {
            (result.requestStatus as RequestStatus.ERROR).throwable?.let {
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        }
        return result
    }

    /**
     * A successful request marks the matching programmes in the cache at once, so the UI shows the
     * new state before the next records refresh.
     */
    override suspend fun sendRequestToAddRecord(
        programmeName: String,
        startTime: Long,
        endTime: Long,
        channelId: Int
    ): DataResult<IdDTO> {
        val result = try {
            libraryRepository.startProgrammRecording(channelId, startTime, endTime)
        } catch (e: Exception) {
            DataResult.error(e.message, null, e)
        }
        if (result.requestStatus == RequestStatus.SUCCESS) {
            refreshRecordStateForProgram(channelId, startTime, endTime, programmeName, result.data!!)
        }
        return result
    }

    /**
     * The catchup programme is looked up in the day bucket of startTime and marked PENDING. The
     * EPG programme is marked PENDING when it has already ended, otherwise SCHEDULED until
     * endTime. Nothing changes when the channel is not cached.
     */
    private fun refreshRecordStateForProgram(
        channelId: Int,
        startTime: Long,
        endTime: Long,
        programmeName: String,
        idDTO: IdDTO
    ) {
        val channelItem = getChannelItemById(channelId) ?: return
        channelItem.catchupItem?.programmesMap?.get(DateFormatUtils.formatMillisToMillisOfStartDay(startTime))?.find {
            it.startSec == startTime && endTime == it.endSec && programmeName == it.name
        }?.internalRecordStatus = InternalRecordStatus.PENDING(idDTO.id)
        channelItem.programmeList?.find { it.startMillis == startTime && endTime == it.stopMillis && programmeName == it.title }
            ?.recordStatus = if (endTime < System.currentTimeMillis()) InternalRecordStatus.PENDING(idDTO.id)
        else InternalRecordStatus.SCHEDULED(endTime, idDTO.id)
    }

    /**
     * Empties every memory cache and the EPG repository, leaving the database untouched. Category
     * states are not reset here.
     */
    override fun clearCache() {
        carouselCashUpdateTime = -1L
        currentSearchList.clear()
        channelsItemsCache.clear()
        categoriesCache.clear()
        tvCategoriesWithChannelsItemsCache.clear()
        epgRepositoryImpl.clear()
        channelsForLiveMainScreenContent.clear()
        lastUpdateCatchupsTime = 0L
    }

    /**
     * Clears the caches before the sync, so lookups made during it see empty lists. Each failure
     * path stores 0 as the last update time and returns its error result.
     */
    override suspend fun updateTvContent(): DataResult<Any> {
        QAUtils.onMaintenanceAction("updateTvContent -> start")
        clearCache()

        // Both categories must start READY_FOR_LOADING so getTvChannels loads them from the new
        // database content.
        otherCategory.state = LoadingState.READY_FOR_LOADING
        allCategory.state = LoadingState.READY_FOR_LOADING

        var result = liveRepository.getTvCategoryList(allCategory)
        result.requestStatus.let {
            if (it is RequestStatus.ERROR) {
                QAUtils.onMaintenanceAction("Update tv content -> Request for category failed.Reason ${it.message}")
                // A failed category request falls back to the All category alone; the diff below
                // then treats every other stored category as deleted.
                result = DataResult(RequestStatus.SUCCESS, listOf(allCategory))
            }
        }

        val newCategories = result.data
        val oldDBCategoryList = liveRepository.getTvCategoryListFromDb()
        val idsForInsertCategories = formIdsListForInsertCategories(result, oldDBCategoryList)
        val idsForDeleteCategories = formIdsListForDeleteCategories(result, oldDBCategoryList)
        val idsForUpdateCategories = formIdsListForUpdateCategories(result, oldDBCategoryList)
        val isCategoriesUpdateNeeded = idsForInsertCategories.isNotEmpty() || idsForDeleteCategories.isNotEmpty() || idsForUpdateCategories.isNotEmpty()

        var updateTvChannelsDataResult: DataResult<Any>? = null
        // A category change forces a full channel download, because channel-to-category links come
        // with the channel list.
        if (isCategoriesUpdateNeeded) {
            updateTvChannelsDataResult = liveRepository.getChannelsFromNet(newCategories)
        }

        val updateInfoResult = liveRepository.getTvChannelsUpdateInfo()
        if (updateInfoResult.requestStatus is RequestStatus.ERROR) {
            saveLastUpdateTvContentDBTime(0)
            QAUtils.onMaintenanceAction("Update tv content -> Request for channels update info failed.Reason ${(updateInfoResult.requestStatus as? RequestStatus.ERROR)?.message}")
            return updateInfoResult
        }

        // Category 0 in the database is the full stored channel list, compared here with the
        // server's per-channel update times.
        val oldDBTVChannelList = liveRepository.getTvChannelsFromDb(0, null).data!!
        val idsForDeleteChannels = formIdsListForDeleteChannels(oldDBTVChannelList, updateInfoResult.data!!)
        val idsListForInsertChannels = formChannelsIdsListForInsert(oldDBTVChannelList, updateInfoResult)
        val idsListForUpdateChannels = formIdsListForUpdateChannels(updateInfoResult, oldDBTVChannelList, idsForDeleteChannels, idsListForInsertChannels)
        val isTvChannelsUpdateNeeded = idsForDeleteChannels.isNotEmpty() || idsListForInsertChannels.isNotEmpty() || idsListForUpdateChannels.isNotEmpty()
        val isChannelsListNeedToInsertOrUpdate = idsListForInsertChannels.isNotEmpty() || idsListForUpdateChannels.isNotEmpty()

        // Channels are downloaded again only when some must be inserted or updated and there is no
        // successful download yet. Deletions alone need no download.
        if ((updateTvChannelsDataResult == null || updateTvChannelsDataResult.requestStatus is RequestStatus.ERROR) && isChannelsListNeedToInsertOrUpdate) {
            updateTvChannelsDataResult = liveRepository.getChannelsFromNet(newCategories)
        }

        updateTvChannelsDataResult?.let {
            if (it.requestStatus is RequestStatus.ERROR) {
                saveLastUpdateTvContentDBTime(0)
                QAUtils.onMaintenanceAction("Update tv content -> Request for channels failed.Reason ${(it.requestStatus as? RequestStatus.ERROR)?.message}")
                return it
            } else {
                // Only the changed channels are taken from the download for the incremental write.
                // Links to categories that no longer exist are dropped first.
                val dto = it.data!! as TvChannelsDTO
                val updateList = if (idsListForUpdateChannels.isNotEmpty())
                    formChannelsListForUpdate(dto.channels, idsListForUpdateChannels) else null
                val insertList = if (idsListForInsertChannels.isNotEmpty())
                    formChannelsListForInsert(dto.channels, idsListForInsertChannels) else null
                val categoryWithUpdates = formChannelsAndCategoryIdsDTOToDb(newCategories!!, dto.channelAndCategoryIdsDTOList)
                var dbUpdateResult = liveRepository.refreshTvContent(
                    idsForDeleteCategories,
                    newCategories,
                    idsForDeleteChannels,
                    insertList,
                    updateList,
                    categoryWithUpdates
                )
                // When the incremental write fails, the live store is wiped and rewritten from the
                // full download, with nothing to delete or update.
                if (dbUpdateResult.not()) {
                    QAUtils.onMaintenanceAction("Update tv content -> First trying insert data in db was failed.")
                    liveRepository.clearAll()
                    dbUpdateResult = liveRepository.refreshTvContent(
                        emptyList(),
                        newCategories,
                        emptyList(),
                        dto.channels,
                        null,
                        categoryWithUpdates
                    )
                }
                QAUtils.onMaintenanceAction("Update tv content -> Final  trying insert data in db was success $dbUpdateResult.")
                if (dbUpdateResult.not()) {
                    saveLastUpdateTvContentDBTime(0)
                    QAUtils.onMaintenanceAction("Update tv content -> Update channels failed.")
                    return DataResult(
                        RequestStatus.ERROR("DataBase update failed", TordanorTvContentException("DataBase update channels failed")),
                        null
                    )
                }
            }
            saveLastUpdateTvContentDBTime(System.currentTimeMillis())
            QAUtils.onMaintenanceAction("Update tv content -> Update channels success.")
        } ?: run {
            if (!isCategoriesUpdateNeeded && !isChannelsListNeedToInsertOrUpdate) {
                if (isTvChannelsUpdateNeeded) {
                    liveRepository.removeChannels(idsForDeleteChannels)
                }
                QAUtils.onMaintenanceAction("Update tv content -> Remove some channels.Update tv channels success.")
                saveLastUpdateTvContentDBTime(System.currentTimeMillis())
            }
        }

        // Rebuilds the caches from the database just written. This needs a category with id 0,
        // which the All fallback guarantees when the category request failed.
        result.data?.let {
            QAUtils.onMaintenanceAction("Update tv content -> Save channels data for cache.")
            saveCategoriesCache(it)
            val category = it.find { category -> category.id == 0 }!!
            val channelsResult = liveRepository.getTvChannelsFromDb(0, null)
            saveChannelsCacheForAllCategory(category, channelsResult.data!!)
            updateCarouselsFeaturedCategoryChannelsCache(carouselsCategory)
        }

        // A catchup failure is returned as the result even though the channel data was already
        // saved.
        val catchupResult = updateCatchupContent()
        if (catchupResult.requestStatus is RequestStatus.ERROR) {
            QAUtils.onMaintenanceAction("Update tv content -> Catchup request failer.Reason ${(catchupResult.requestStatus as RequestStatus.ERROR).message}")
            return catchupResult
        }

        QAUtils.onMaintenanceAction("Update tv content -> finish.")
        return DataResult(RequestStatus.SUCCESS, null)
    }

    /**
     * Recently watched entries are read before the catchup list is applied. With a successful
     * list, entries whose catchup is no longer offered, or whose programme ended more than
     * CATHUP_RANGE ago, are deleted. The catchup result is returned either way.
     */
    private suspend fun updateCatchupContent(): DataResult<Any> {
        QAUtils.onMaintenanceAction("updateCatchupContent -> start")
        val recentlyWatchedProgrammes = catchupRepository.getRecentlyWatchedProgrammes()
        val idsForDeleteCatchupProgramme = mutableListOf<Int>()
        val catchupResult = catchupRepository.getAvailableCathupsForPackage()
        if (catchupResult.requestStatus == RequestStatus.SUCCESS) {
            QAUtils.onMaintenanceAction("updateCatchupContent -> request success")
            setUpCatchupsData(catchupResult.data)
            recentlyWatchedProgrammes.forEach { catchupDashboardItem ->
                QAUtils.onMaintenanceAction("updateCatchupContent -> validate item ${catchupDashboardItem.name}")
                val isAvailable = catchupResult.data!!.find { it.id == catchupDashboardItem.catchupId } != null
                if (!isAvailable || System.currentTimeMillis() - catchupDashboardItem.programme.endSec > (DateFormatUtils.CATHUP_RANGE)) {
                    idsForDeleteCatchupProgramme.add(catchupDashboardItem.programme.id)
                }
            }
            if (idsForDeleteCatchupProgramme.isNotEmpty()) {
                QAUtils.onMaintenanceAction("updateCatchupContent -> remove not valid catchup from db")
                catchupRepository.deleteNotValidProgramme(idsForDeleteCatchupProgramme)
            }
        }
        QAUtils.onMaintenanceAction("updateCatchupContent -> finish")
        return catchupResult
    }

    override fun saveLastUpdateTvContentDBTime(lastUpdateTime: Long) {
        sharedPreferences.saveTvContentLastUpdateTime(lastUpdateTime)
    }

    override fun getLastUpdateTvContentDBTime(): Long {
        return sharedPreferences.getTvContentLastUpdateTime()
    }

    /**
     * Also wipes the live and catchup stores; library data is left as is.
     */
    override fun clearAll() {
        QAUtils.onMaintenanceAction("clear all -> start")
        clearCache()
        liveRepository.clearAll()
        catchupRepository.clearAll()
        QAUtils.onMaintenanceAction("clear all -> finish")
    }

    /**
     * The checks for category id 0 (full channel cache, sync rebuild) rely on this category.
     */
    private val allCategory = TvCategory(0, LoadingState.READY_FOR_LOADING, "All", 0)
    /**
     * A virtual category whose list comes from the featured carousel instead of the database;
     * lookups compare its id to pick the carousel path.
     */
    private val carouselsCategory = TvCategory(0, LoadingState.READY_FOR_LOADING, "CAROUSELS", -2)
    private val OTHERS_CATEGORY_CAPTION = "Other"
    private val otherCategory = TvCategory(9999, name = OTHERS_CATEGORY_CAPTION, id = -1)

    override suspend fun getCarouselFeaturedChannels(): DataResult<List<BaseChannel>> = carouselsRepositoryImpl.getFeaturedCarouselsTvChannelsList(null)

    /**
     * Returns an empty list when the request fails or has no data. Only channels already in the
     * cache are returned, in carousel order, with fresh EPG.
     */
    override suspend fun getCarouselFeaturedChannelsItems(): List<ChannelItem> {
        val result = carouselsRepositoryImpl.getFeaturedCarouselsTvChannelsList(null)
        val list = if (result.requestStatus != RequestStatus.SUCCESS || result.data == null) null else getChannelsFromCacheWithSaveSort(result.data!!)
        return list?.also {
            refreshEpgForChannels(it)
        } ?: emptyList()
    }

    override suspend fun getChannelsItemsByChannel(channels: List<BaseChannel>): List<ChannelItem> {
        return getChannelsFromCacheWithSaveSort(channels).also { refreshEpgForChannels(it) }
    }

    /**
     * New items start with EPG state LOADING and no programmes or catchup, so the first
     * refreshEpgForChannels always fills them.
     */
    private fun mapBaseChannelToChannelItem(channels: List<BaseChannel>): List<ChannelItem> =
        channels.map { ChannelItem(LoadingState.LOADING, null, it, null) }

    /**
     * Each channel takes the programmes of its epg id; a channel the data has no entry for gets an
     * empty list.
     */
    private fun setUpEpgProgramms(channels: List<ChannelItem>, data: List<BaseEpgProgrammeListWrapper>) {
        channels.forEach { channelItem ->
            channelItem.programmeList = data.firstOrNull { it.epgId == channelItem.channel.epgId }?.programmeList ?: emptyList()
            // This timestamp is what the one-hour staleness check in refreshEpgForChannels reads.
            channelItem.epgProgrammeState = LoadingState.LOADED(System.currentTimeMillis())
        }
    }

    /**
     * TV records of the channels that start after now - rangeBefore and, with rangeAfter, stop
     * before now + rangeAfter. Times go to the server in seconds.
     */
    private fun createRequestModelForRecords(channelsIds: List<Int>, rangeBefore: Long, rangeAfter: Long?): LibraryRequestModel {
        // One timestamp for both bounds keeps the window consistent. Example: now 1,000,000 ms
        // with rangeBefore 200,000 gives a start filter of at least 800 s; a null rangeAfter adds
        // no stop filter.
        val currentTime = System.currentTimeMillis()
        return LibraryRequestModel(
            requestFilterData = LibraryDataFilter(
                channelIds = channelsIds,
                startTimeFilter = LibraryTimeFilter(TimeUnit.MILLISECONDS.toSeconds(currentTime - rangeBefore), LibraryRequestOperator.GTE.paramValue),
                stopTimeFilter = rangeAfter?.let { LibraryTimeFilter(TimeUnit.MILLISECONDS.toSeconds(currentTime + it), LibraryRequestOperator.LTE.paramValue) },
                streamType = LibraryStreamType.TV.paramValue
            )
        )
    }

    /**
     * Server category ids missing from the database, for example server [0, 3, 5] against stored
     * [0, 3] gives [5].
     */
    private fun formIdsListForInsertCategories(result: DataResult<List<TvCategory>>, oldDBCategoryList: List<TvCategory>): List<Int> =
        result.data.orEmpty().map { it.id }.filter { id -> oldDBCategoryList.none { it.id == id } }

    /**
     * Stored category ids the server no longer sends; a null server list marks every stored
     * category.
     */
    private fun formIdsListForDeleteCategories(result: DataResult<List<TvCategory>>, oldDBCategoryList: List<TvCategory>): List<Int> =
        oldDBCategoryList.map { it.id }.filter { id -> result.data.orEmpty().none { it.id == id } }

    /**
     * Categories kept on both sides whose name or sort order changed.
     */
    private fun formIdsListForUpdateCategories(result: DataResult<List<TvCategory>>, oldDBCategoryList: List<TvCategory>): List<Int> =
        result.data.orEmpty().filter { category ->
            oldDBCategoryList.any { it.id == category.id && (it.name != category.name || it.sortOrder != category.sortOrder) }
        }.map { it.id }

    /**
     * Stored channel ids absent from the update info; an empty update list marks every stored
     * channel for deletion.
     */
    private fun formIdsListForDeleteChannels(oldDBTVChannelList: List<BaseChannel>, updateInfo: List<UpdateTimeItem>): List<Int> =
        oldDBTVChannelList.map { it.id }.filter { id -> updateInfo.none { it.id == id } }

    /**
     * Update entries with a null id are skipped; the remaining ids not yet stored are new.
     */
    private fun formChannelsIdsListForInsert(oldDBTVChannelList: List<BaseChannel>, updateInfoResult: DataResult<List<UpdateTimeItem>>): List<Int> =
        updateInfoResult.data.orEmpty().mapNotNull { it.id }.filter { id -> oldDBTVChannelList.none { it.id == id } }

    /**
     * Channels on both sides that the server updated after the stored copy.
     */
    private fun formIdsListForUpdateChannels(
        updateInfoResult: DataResult<List<UpdateTimeItem>>,
        oldDBTVChannelList: List<BaseChannel>,
        idsForDeleteChannels: List<Int>,
        idsListForInsertChannels: List<Int>
    ): List<Int> = updateInfoResult.data.orEmpty().filter { item ->
        item.id != null && item.id !in idsForDeleteChannels && item.id !in idsListForInsertChannels &&
            oldDBTVChannelList.any { it.id == item.id && it.lastUpdatedTime < item.updated }
    }.mapNotNull { it.id }

    /**
     * Both filters keep the order of the downloaded list and ignore ids it lacks.
     */
    private fun formChannelsListForUpdate(channels: List<BaseChannel>, idsListForUpdateChannels: List<Int>): List<BaseChannel> =
        channels.filter { it.id in idsListForUpdateChannels }

    private fun formChannelsListForInsert(channels: List<BaseChannel>, idsListForInsertChannels: List<Int>): List<BaseChannel> =
        channels.filter { it.id in idsListForInsertChannels }

    /**
     * Links to categories that are not in the new list are dropped.
     */
    private fun formChannelsAndCategoryIdsDTOToDb(
        newCategories: List<TvCategory>,
        channelAndCategoryIds: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>
    ): List<TvChannelsDTO.ChannelAndCategoryIdsDTO> =
        channelAndCategoryIds.filter { link -> newCategories.any { it.id == link.categoryId } }
}
