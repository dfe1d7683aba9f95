/*
 * Serves movie and TV-show data from in-memory caches kept in front of a network data source, a
 * database data source, shared preferences and a featured-carousels repository. Read methods look
 * up a cache map keyed by category id and page, by request-model hash, or by request-model string;
 * on a miss they call the network and store only successful results. Mutation methods first patch
 * matching cached items in place, then tell the carousels repository, then usually send the
 * network request, so the local state changes before the server answers. Category lists are served
 * from cache for one day after a network load, and the clear methods reset those timestamps so the
 * next call reloads. Main-page rows are built from a category's subcategories plus loaded content,
 * trimmed to the page size, with a "See All" item appended when more elements exist.
 */
package com.tordanor.android.repository.vod.repository

import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.BaseSortByValues
import com.tordanor.android.base_core.domain.BaseSortOrderValues
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.vod.data_source.VodDbDataSource
import com.tordanor.android.repository.vod.data_source.VodNetDataSource
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.VodProgressDto
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject

/**
 * All caches are instance fields, so each instance keeps its own state; sharedPreferences is used
 * here only to save and read database update timestamps.
 */
class VodRepositoryImpl @Inject constructor(
    private val netDataSource: VodNetDataSource,
    private val dbDataSource: VodDbDataSource,
    private var sharedPreferences: SharedPreferencesGet,
    private var featuredCarouselsRepositoryImpl: CarouselsRepositoryImpl
) : VodRepository {
    /**
     * Main page content cache, (categoryId - content list)
     */
    private var movieMainPageCache: MutableMap<Int, List<Vod>> = ConcurrentHashMap()
    /**
     * Movie categories cache
     */
    private val movieCategoriesCache: MutableList<MovieCategory> = mutableListOf()
    /**
     * Movie cache, categoryId - (pageNumber - page content)
     */
    private var movieCache: MutableMap<Int, MutableMap<Int, Content<Movie>>> = LinkedHashMap()

    /**
     * Time of the last successful network load of movie categories; 0 marks the cache as expired,
     * since 0 + ONE_DAY is always in the past.
     */
    private var lastUpdateTimeForMovieCategory = 0L

    /**
     * Show storage, request model hash - page content
     */
    private var tvShowStorage: MutableMap<Int, Content<TvShow>> = LinkedHashMap()

    /**
     * Tv Shows categories storage
     */
    private val tvShowsCategoriesCache: MutableList<TvShowCategory> = mutableListOf()

    /**
     * Set only when TV categories came from the network, so a fallback to custom categories keeps
     * this at 0 and the next call retries the request.
     */
    private var lastUpdateTimeForTvShowCategory = 0L

    /**
     * Main page content cache for tv show categories, (categoryId - content list)
     */
    private var tvShowMainPageCache: MutableMap<Int, List<Vod>> = ConcurrentHashMap()
    /**
     * TvShow season storage
     */
    private var tvShowSeasonStorage: MutableMap<Int, MutableMap<String, Content<TvShowSeason>>> = LinkedHashMap()
    /**
     * TvShow episodes storage
     */
    private var tvShowEpisodesStorage: MutableMap<Int, MutableMap<String, Content<TvShowEpisode>>> = LinkedHashMap()

    private var favoriteTvShow = mutableListOf<TvShow>()

    private var lastUpdateTimeForTvShow = 0L

    /**
     * Chooses the source by dataType: continue-watching and watched movies come from the database
     * and are wrapped as one page, favorites always go to the network, and every other type goes
     * through the page cache in the String-loadSize overload.
     */
    override suspend fun getMovieList(page: Int, loadSize: Int, categoryId: Int, searchStr: String?, dataType: SourceDataType): DataResult<Content<Movie>> {
        return when (dataType) {
            SourceDataType.MoviesLastAddedType -> {
                // The empty search string counts as no search, so this request takes the cached
                // path and is stored in movieCache under category 0 with a fixed load size of
                // MAX_ITEMS_IN_HOME_PAGE_ROW.
                getMovieList(page, ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW.toString(), 0, "", false)
            }
            SourceDataType.MoviesContinueWatchingType -> {
                DataResult.success(formContentForNonPagingItems(getLastWatchedMovies()))
            }
            SourceDataType.MoviesWatchedType -> {
                DataResult.success(formContentForNonPagingItems(getWatchedMovies() as List<Movie>))
            }
            SourceDataType.MoviesFavoriteType -> {
                getMovieList(page, loadSize.toString(), categoryId, searchStr, true)
            }
            else -> {
                getMovieList(page, loadSize.toString(), categoryId, searchStr, false)
            }
        }
    }

    /**
     * Wraps an already complete list as a single Content page; all of the numeric count arguments
     * equal list.size, so a list of 7 items becomes one page whose counts are all 7.
     */
    private fun <T> formContentForNonPagingItems(list: List<T>): Content<T> {
        return Content(0, list.size, true, 1, true, list, list.size, list.size)
    }

    override suspend fun addRemoveFavoritesWatchedStateMovie(vodId: Int, isWatched: Boolean?, isFavorite: Boolean, isRestoreAfterError: Boolean): DataResult<*> {
        // The same movie can be cached under several categories and pages, so every page is
        // scanned and the first match on each page gets the new favorite flag.
        for ((_, innerMap) in movieCache) {
            for ((_, value) in innerMap) {
                value.content?.firstOrNull { movie -> movie.id == vodId }?.apply { this.isFavorite = isFavorite }
            }
        }

        // Keeps featured carousel items in step with the flag just set in movieCache.
        featuredCarouselsRepositoryImpl.updateFavoriteStateMovie(vodId, isFavorite)

        // With isRestoreAfterError true, only the local caches change and success is returned
        // without sending a request.
        if (isRestoreAfterError) return DataResult.success(Unit)
        return netDataSource.addRemoveFavoritesWatchedStateMovie(vodId, null, isFavorite)
    }

    override suspend fun setTvShowWatchedState(tvShowId: Int, seasonId: Int?, episode: TvShowEpisode, withSeason: Boolean?): DataResult<Boolean> {
        // The cached episode is marked watched before the request, so the cache shows it watched
        // even if the network call fails.
        updateTvShowEpisodeItem(tvShowId, seasonId, episode, null, true)
        return netDataSource.setWatchedTvShowState(tvShowId, seasonId, episode.id, withSeason ?: false)
    }

    /**
     * Scans every cached episode page of this show and changes the first episode with a matching
     * id on each page; progress fields are copied only when progressData is non-null, and watched
     * is set only when it is non-null, so a null leaves the old value.
     */
    private fun updateTvShowEpisodeItem(tvShowId: Int, seasonId: Int?, episode: TvShowEpisode, progressData: VodProgressDto? = null, watched: Boolean?) {
        val episodeStorage = tvShowEpisodesStorage[tvShowId]
        episodeStorage?.entries?.forEach { it.value.content?.firstOrNull { ep -> ep.id == episode.id }?.apply {
            if (progressData != null) {
                this.videoDuration = progressData.duration
                this.latestPosition = progressData.latestPosition
                this.watchedTime = progressData.watchedTime
            }
            if (watched != null) this.watched = watched
        } }
    }

    /**
     * Loads the row only when the category has no cached row yet. A failed load stores an empty
     * row, so later calls return SUCCESS with that empty list and do not retry until
     * clearMoviesStorage empties movieMainPageCache.
     */
    override suspend fun getCategoryContentForMainPage(category: MovieCategory, pageSize: Int, isNeedSeeAll: Boolean): DataResult<List<Vod>> {
        val request = if (getContentForMainCategory(category) == null) {
            category.state = VodLoadingState.LOADING
            // Always asks for page 0 with pageSize items; getMovieList also keeps that page in
            // movieCache.
            val loaded = getMovieList(0, pageSize.toString(), category.id, null, false)

            if (loaded.requestStatus == RequestStatus.SUCCESS) {
                category.state = VodLoadingState.DONE
                // On SUCCESS, data and content are expected to be non-null; otherwise the !!
                // throws.
                saveMainPageDataInCache(category, loaded.data!!.content!!, loaded.data!!.totalElements, pageSize, isNeedSeeAll)
            } else {
                category.state = VodLoadingState.ERROR
                saveMainPageDataInCache(category, emptyList(), 0, pageSize, isNeedSeeAll)
            }

            loaded
        } else {
            null
        }

        // On a cache hit no request is made, so the status defaults to SUCCESS and the stored row
        // is returned.
        return DataResult(request?.requestStatus ?: RequestStatus.SUCCESS, movieMainPageCache[category.id])
    }

    override fun getCachedTvShowsCategoriesDirectly(): List<TvShowCategory> {
        return tvShowsCategoriesCache
    }

    /**
     * Same flow as the movie row: the id -2 reads featured carousel shows, every other id goes
     * through getTvShows, and requestModel.count serves as the row's page size.
     */
    override suspend fun getParentCategoryContent(category: TvShowCategory, requestModel: TvShowRequestModel, isNeedSeeAll: Boolean): DataResult<List<Vod>> {
        val request = if (getContentForTvShowParentCategory(category) == null) {
            category.state = VodLoadingState.LOADING
            val loaded = if (category.id != -2) getTvShows(requestModel) else getFeaturedCarouselsTvShow()
            if (loaded.requestStatus == RequestStatus.SUCCESS) {
                category.state = VodLoadingState.DONE
                saveTvShowParentCategoryContentInCache(category, loaded.data!!.content!!, loaded.data!!.totalElements, requestModel.count, isNeedSeeAll)
            } else {
                category.state = VodLoadingState.ERROR
                saveTvShowParentCategoryContentInCache(category, emptyList(), 0, requestModel.count, isNeedSeeAll)
            }

            loaded
        } else {
            null
        }

        return DataResult(request?.requestStatus ?: RequestStatus.SUCCESS, tvShowMainPageCache[category.id])
    }

    /**
     * Returns false without any fetch unless carousels and the TV-show module page are both
     * available; otherwise true only when the fetched list is non-empty.
     */
    override suspend fun isFeaturesAvailableForModulePageTvShow(): Boolean {
        return if (!featuredCarouselsRepositoryImpl.isFeaturedCarouselAvailable() || !featuredCarouselsRepositoryImpl.isTvShowFeaturesModulePageAvailable())
            false
        else {
            val result = featuredCarouselsRepositoryImpl.getFeaturedCarouselsTVShowList(null)
            !result.data.isNullOrEmpty()
        }
    }

    override suspend fun isFeaturesAvailableForModulePageMovie(): Boolean {
        return if (!featuredCarouselsRepositoryImpl.isFeaturedCarouselAvailable() || !featuredCarouselsRepositoryImpl.isMovieFeaturesModulePageAvailable())
            false
        else {
            val result = featuredCarouselsRepositoryImpl.getFeaturedCarouselsMoviesList(null)
            !result.data.isNullOrEmpty()
        }
    }

    /**
     * Within one day of the last network load the cached list object itself is returned, so
     * callers share later changes to it. A reload first wipes every TV cache through
     * clearTvShowsStorage, including the categories and their timestamp.
     */
    override suspend fun getTvShowsCategories(customCategories: List<TvShowCategory>): DataResult<List<TvShowCategory>> {
        if (lastUpdateTimeForTvShowCategory + DateFormatUtils.ONE_DAY >= System.currentTimeMillis()) {
            return DataResult(RequestStatus.SUCCESS, tvShowsCategoriesCache)
        }

        clearTvShowsStorage(false)
        var request = netDataSource.getTvShowsCategories()

        if (request.requestStatus == RequestStatus.SUCCESS) {
            (request.data as MutableList<TvShowCategory>).addAll(0, customCategories)
            request.data?.apply { saveTvShowCategoriesCache(this, true) }
        } else {
            // On failure the result is turned into SUCCESS holding only the custom categories, and
            // no timestamp is set, so the next call tries the network again.
            request = DataResult(RequestStatus.SUCCESS, customCategories)
            saveTvShowCategoriesCache(customCategories, false)
        }

        return request
    }

    /**
     * Replaces the cached list in place rather than swapping the reference, so lists already
     * returned by getCachedTvShowsCategoriesDirectly see the new contents.
     */
    private fun saveTvShowCategoriesCache(it: List<TvShowCategory>, isUpdateFromNetwork: Boolean) {
        tvShowsCategoriesCache.clear()
        tvShowsCategoriesCache.addAll(it)
        if (isUpdateFromNetwork) lastUpdateTimeForTvShowCategory = System.currentTimeMillis()
    }

    /**
     * Builds a main-page row. Example with pageSize 10, 3 subcategories and 12 content items:
     * needAdd is 7, so the row holds the 3 subcategories plus the first 7 items; with
     * totalElements 40, 40 + 3 > 10, so a See All item is appended and the row has 11 entries.
     * With 12 subcategories, only the first 10 are used and no content is added.
     */
    private fun saveMainPageDataInCache(movieCategory: MovieCategory, contentList: List<Vod>, totalElements: Int?, pageSize: Int, isNeedSeeAll: Boolean) {
        if (!movieCategory.subCategories.isNullOrEmpty()) {
            val contentListWithSeeAll = mutableListOf<Vod>()
            val subCategories = movieCategory.subCategories!!
            if (subCategories.size > pageSize) {
                contentListWithSeeAll.addAll(subCategories.subList(0, pageSize))
            } else if (subCategories.size == pageSize) {
                contentListWithSeeAll.addAll(subCategories)
            } else {
                val needAdd = pageSize - subCategories.size
                contentListWithSeeAll.addAll(subCategories)
                if (contentList.size <= needAdd)
                    contentListWithSeeAll.addAll(contentList)
                else
                    contentListWithSeeAll.addAll(contentList.subList(0, needAdd))
            }

            // Subcategories count toward the total, so See All appears when the subcategories plus
            // all elements exceed one page and the caller asked for it.
            if (totalElements != null && totalElements + subCategories.size > pageSize && isNeedSeeAll) {
                contentListWithSeeAll.add(VodSeeAllItem(movieCategory.id, "See All", totalElements))
            }

            movieMainPageCache[movieCategory.id] = contentListWithSeeAll
        } else {
            val contentListWithSeeAll = mutableListOf<Vod>()
            contentListWithSeeAll.addAll(contentList)
            // Without subcategories the content list is kept whole; only the See All decision
            // compares totalElements with pageSize.
            if (totalElements != null && totalElements > pageSize && isNeedSeeAll) {
                contentListWithSeeAll.add(VodSeeAllItem(movieCategory.id, "See All", totalElements))
            }
            movieMainPageCache[movieCategory.id] = contentListWithSeeAll
        }
    }

    /**
     * Same row-building rules as saveMainPageDataInCache, written to tvShowMainPageCache under the
     * TV category id.
     */
    private fun saveTvShowParentCategoryContentInCache(category: TvShowCategory, contentList: List<Vod>, totalElements: Int?, pageSize: Int, isNeedSeeAll: Boolean) {
        if (!category.subCategories.isNullOrEmpty()) {
            val contentListWithSeeAll = mutableListOf<Vod>()
            val subCategories = category.subCategories!!

            if(subCategories.size > pageSize) {
                contentListWithSeeAll.addAll(subCategories.subList(0, pageSize))
            } else if (subCategories.size == pageSize) {
                contentListWithSeeAll.addAll(subCategories)
            } else {
                val needAdd = pageSize - subCategories.size
                contentListWithSeeAll.addAll(subCategories)
                if (contentList.size <= needAdd)
                    contentListWithSeeAll.addAll(contentList)
                else
                    contentListWithSeeAll.addAll(contentList.subList(0, needAdd))
            }

            if (totalElements != null && totalElements + subCategories.size > pageSize && isNeedSeeAll) {
                contentListWithSeeAll.add(VodSeeAllItem(category.id, "See All", totalElements))
            }

            tvShowMainPageCache[category.id] = contentListWithSeeAll
        } else {
            val contentListWithSeeAll = mutableListOf<Vod>()
            contentListWithSeeAll.addAll(contentList)

            if (totalElements != null && totalElements > pageSize && isNeedSeeAll) {
                contentListWithSeeAll.add(VodSeeAllItem(category.id, "See All", totalElements))
            }
            tvShowMainPageCache[category.id] = contentListWithSeeAll
        }
    }

    /**
     * A null result means the row was never built; an empty list means it was built, possibly
     * after a failed load.
     */
    override fun getContentForMainCategory(category: MovieCategory): List<Vod>? {
        return movieMainPageCache[category.id]
    }

    override fun getContentForTvShowParentCategory(category: TvShowCategory): List<Vod>? {
        return tvShowMainPageCache[category.id]
    }

    /**
     * The timestamp is set on every save, and the only caller saves after a successful network
     * load, which starts the one-day cache window.
     */
    private fun saveCategoriesCache(it: List<MovieCategory>) {
        movieCategoriesCache.clear()
        movieCategoriesCache.addAll(it)

        lastUpdateTimeForMovieCategory = System.currentTimeMillis()
    }

    /**
     * Resetting the timestamp to 0 makes the next getMovieCategoryList call go to the network.
     */
    private fun clearCategoriesCache() {
        lastUpdateTimeForMovieCategory = 0L
        movieCategoriesCache.clear()
    }

    /**
     * Concatenates every cached page of the category in map insertion order, which is the order
     * pages were loaded rather than by page number; a category with no pages gives an empty list.
     */
    override fun getDataForTotalList(movieCategory: MovieCategory): List<Movie> {
        val result = mutableListOf<Movie>()
        val allPages = movieCache[movieCategory.id]
        allPages?.forEach { entry ->
            entry.value.content?.apply {
                result.addAll(this)
            }
        }

        return result
    }

    /**
     * A null data field, for example after a failed request, also counts as empty.
     */
    override suspend fun isFeaturedCarouselEmpty(): Boolean {
        val result = featuredCarouselsRepositoryImpl.getFeaturedCarouselsMoviesList(null)
        return result.data?.isEmpty() ?: true
    }

    /**
     * Searches and favorite-only requests skip the cache and are never stored. Other pages are
     * keyed by category id and page number only, so a page cached with one loadSize is returned
     * for a later call with a different loadSize.
     */
    override suspend fun getMovieList(page: Int, loadSize: String, categoryId: Int, searchStr: String?, isFavoriteOnly: Boolean): DataResult<Content<Movie>> {
        if (!searchStr.isNullOrEmpty() || isFavoriteOnly) {
            return netDataSource.getMovieList(page.toString(), loadSize, categoryId.toString(), searchStr, isFavoriteOnly)
        }

        val allPages = movieCache[categoryId]
        val cachedPage = allPages?.get(page)
        if (cachedPage != null)
            return DataResult(RequestStatus.SUCCESS, cachedPage)

        // Category -2 reads the featured carousel movies and wraps the whole list as a single
        // page; a failed carousel request keeps its status and carries null data.
        val request = if (categoryId != -2) {
            netDataSource.getMovieList(page.toString(), loadSize, categoryId.toString(), searchStr, isFavoriteOnly)
        } else {
            val result: DataResult<Content<Movie>> = featuredCarouselsRepositoryImpl.getFeaturedCarouselsMoviesList(null).run {
                if (requestStatus == RequestStatus.SUCCESS) DataResult(requestStatus, formContentForNonPagingItems(data ?: emptyList()))
                else DataResult(requestStatus, null)
            }
            result
        }

        // Only successful responses with data are cached, so a failed page is requested again on
        // the next call.
        if (request.requestStatus == RequestStatus.SUCCESS && request.data != null) {
            if (allPages != null) {
                allPages[page] = request.data!!
            } else {
                // The first page stored for a category creates its inner map; mutableMapOf keeps
                // pages in insertion order.
                movieCache[categoryId] = mutableMapOf<Int, Content<Movie>>()
                movieCache[categoryId]?.set(page, request.data!!)
            }
        }

        return request
    }

    override fun getCachedMoviesCategoriesDirectly(): List<MovieCategory> {
        return movieCategoriesCache
    }

    /**
     * Within one day of the last save the cached list is returned. On success the given categories
     * are put in front and the whole list is cached; on failure the request is returned as is and
     * the cache and timestamp stay untouched, so the next call retries.
     */
    override suspend fun getMovieCategoryList(movieCategory: List<MovieCategory>): DataResult<List<MovieCategory>> {
        if (lastUpdateTimeForMovieCategory + DateFormatUtils.ONE_DAY >= System.currentTimeMillis()) {
            return DataResult(RequestStatus.SUCCESS, movieCategoriesCache)
        }

        val request = netDataSource.getMovieCategoryList()
        if (request.requestStatus == RequestStatus.SUCCESS) {
            (request.data as MutableList<MovieCategory>).addAll(0, movieCategory)
            request.data?.apply { saveCategoriesCache(this) }
        }

        return request
    }

    /**
     * Pairs each cached page's index of the movie with the page number, takes the first page that
     * contains the movie and has a number, and computes index + number *
     * MAX_ITEMS_IN_HOME_PAGE_ROW, treating every page as holding that many items. With N items per
     * row, index 3 on page number 2 gives 3 + 2N. It returns -1 when the category has no pages or
     * no such page contains the movie.
     */
    override fun getPositionMovieInTotalList(movie: Movie, categoryId: Int): Int {
        return movieCache[categoryId]?.values?.map { (it.content?.indexOfFirst { v -> v.id == movie.id } ?: -1) to it.number }
            ?.firstOrNull { input -> input.first != -1 && input.second != null }
            ?.run { first + ((second ?: 0) * ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW) } ?: -1
    }

    override suspend fun getMovieUrl(vodId: Int): DataResult<MovieUrl> {
        return netDataSource.getMovieUrl(vodId)
    }

    override suspend fun getMovieTrailerUrl(vodId: Int): DataResult<MovieUrl> {
        return netDataSource.getMovieTrailerUrl(vodId)
    }

    /**
     * Copies the four progress fields onto every cached copy of the movie, then updates the
     * carousels, then reports continue-watching only when latestPosition is non-null; the position
     * is sent after toInt().
     */
    override suspend fun updateMovieWatchedData(movie: Movie) {
        for ((_, innerMap) in movieCache) {
            for (entry in innerMap) {
                val found = entry.value.content?.firstOrNull { it.id == movie.id }
                found?.apply {
                    latestPosition = movie.latestPosition
                    videoDuration = movie.videoDuration
                    watched = movie.watched
                    watched_date = movie.watched_date
                }
            }
        }

        featuredCarouselsRepositoryImpl.updateWatchedData(movie.id, movie.watched, movie.latestPosition)

        movie.latestPosition?.apply { netDataSource.setContinueWatchingMovie(movie.id, this.toInt()) }
    }

    override fun refreshMovieFromDB(movie: Movie): Movie {
        return dbDataSource.refreshMovieFromDB(movie)
    }

    /**
     * Marks cached copies watched before the network call, so the cache changes even if that call
     * fails.
     */
    override suspend fun markMovieAsWatched(vodId: Int) {
        for ((_, innerMap) in movieCache) {
            for (entry in innerMap) {
                entry.value.content?.firstOrNull { it.id == vodId }?.apply {
                    watched = true
                }
            }
        }

        return netDataSource.markMovieAsWatched(vodId)
    }

    /**
     * The database query is capped at MAX_ITEMS_IN_HOME_PAGE_ROW items, the same size as a
     * home-page row.
     */
    override fun getLastWatchedMovies(): List<Movie> {
        return dbDataSource.getLastWatchedMovies(ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW)
    }

    override fun getMoviesAllFavorite(): List<Movie> {
        return dbDataSource.getMoviesAllFavorite()
    }

    override fun getWatchedMovies(): List<BaseNameEntity> {
        return dbDataSource.getWatchedMovies(ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW)
    }

    /**
     * Featured carousels are cleared only when asked; page, main-row and category caches are
     * always cleared, and the category timestamp is reset so the next load goes to the network.
     */
    override fun clearMoviesStorage(isNeedClearFeatures: Boolean) {
        if(isNeedClearFeatures)
            featuredCarouselsRepositoryImpl.clearAll()
        movieMainPageCache.clear()
        clearCategoriesCache()
        movieCache.clear()
    }

    /**
     * Wraps the featured shows as a single page whose counts equal the list size, or 0 when the
     * list is null; any failure keeps its status and carries null data.
     */
    override suspend fun getFeaturedCarouselsTvShow(): DataResult<Content<TvShow>> {
        val result = featuredCarouselsRepositoryImpl.getFeaturedCarouselsTVShowList(null)

        return if (result.requestStatus == RequestStatus.SUCCESS) {
            DataResult(result.requestStatus, Content(0, result.data?.size ?: 0, true, 1, true, result.data, result.data?.size ?: 0))
        } else DataResult(result.requestStatus, null)
    }

    /**
     * Favorite pages bypass tvShowStorage so they are always fetched fresh; featured pages come
     * from the carousels repository.
     */
    override suspend fun getTvShowPage(requestModel: TvShowRequestModel, dataType: SourceDataType): DataResult<Content<TvShow>> {
        return when (dataType) {
            SourceDataType.TvShowFavoriteType -> {
                getTvShowsWithoutStoring(requestModel)
            }
            SourceDataType.FeaturedTvShowType -> {
                getFeaturedCarouselsTvShow()
            }
            else -> {
                getTvShows(requestModel)
            }
        }
    }

    /**
     * Pages are keyed by requestModel.hashCode(), so any two request models with the same hash
     * share one cached page.
     */
    override suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>> {
        if (requestModel.categoryId == -2) { // if fetch featured show hardcoded id is -2
            return getFeaturedCarouselsTvShow()
        }
        val p = tvShowStorage[requestModel.hashCode()]
        if (p != null)
            return DataResult(RequestStatus.SUCCESS, p)

        val request = netDataSource.getTvShows(requestModel)
        if (request.requestStatus == RequestStatus.SUCCESS) {
            // Only successful responses are stored, and the !! expects such responses to carry
            // data.
            tvShowStorage[requestModel.hashCode()] = request.data!!
        }

        return request
    }

    /**
     * Seasons are cached per show id, then by requestModel.toString(), so two models with the same
     * string form share one entry.
     */
    override suspend fun getTvShowSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>> {
        val allSeasons = tvShowSeasonStorage[tvShowId]
        val season = allSeasons?.get(requestModel.toString())
        if (season != null)
            return DataResult(RequestStatus.SUCCESS, season)

        val request = netDataSource.getTvShowSeasons(tvShowId, requestModel)
        if (request.requestStatus == RequestStatus.SUCCESS) {
            if (allSeasons == null) {
                val map = mutableMapOf<String, Content<TvShowSeason>>()
                map[requestModel.toString()] = request.data!!
                tvShowSeasonStorage[tvShowId] = map
            } else {
                allSeasons[requestModel.toString()] = request.data!!
            }
        }
        return request
    }

    override suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl> {
        return netDataSource.getTvShowTrailerUrl(tvShowId)
    }

    override suspend fun getTvShowEpisodeUrl(tvShowId: Int, episodeId: Int, seasonId: Int?): DataResult<TvShowUrl> {
        return netDataSource.getTvShowUrlEpisodeUrl(tvShowId, episodeId, seasonId)
    }

    /**
     * The inner key joins requestModel.toString() with seasonId, so a null seasonId gives a key
     * ending in "null" that is distinct from every numbered season.
     */
    override suspend fun getTvShowEpisodes(seasonId: Int?, tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowEpisode>> {
        val allEpisodes = tvShowEpisodesStorage[tvShowId]
        val episodes = allEpisodes?.get("" + requestModel + seasonId)
        if (episodes != null)
            return DataResult(RequestStatus.SUCCESS, episodes)

        val request = netDataSource.getTvShowEpisodes(seasonId, tvShowId, requestModel)
        if (request.requestStatus == RequestStatus.SUCCESS) {
            if (allEpisodes == null) {
                tvShowEpisodesStorage[tvShowId] = mutableMapOf<String, Content<TvShowEpisode>>()
                tvShowEpisodesStorage[tvShowId]?.set("" + requestModel + seasonId, request.data!!)
            } else
                allEpisodes["" + requestModel + seasonId] = request.data!!
        }
        return request
    }

    /**
     * Sends the request only; cached episodes are not changed here, unlike setTvShowWatchedState.
     */
    override suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, seasonId: Int?, episodeId: Int) {
        netDataSource.markTvShowEpisodeAsWatched(tvShowId, seasonId, episodeId)
    }

    /**
     * Clears every TV cache and resets both TV timestamps; getTvShowsCategories and
     * updateTvshowContent call this with false, which keeps the carousels.
     */
    override fun clearTvShowsStorage(isNeedClearFeatures: Boolean) {
        if(isNeedClearFeatures)
            featuredCarouselsRepositoryImpl.clearAll()
        lastUpdateTimeForTvShowCategory = 0L
        tvShowsCategoriesCache.clear()
        lastUpdateTimeForTvShow = 0L
        tvShowSeasonStorage.clear()
        tvShowEpisodesStorage.clear()
        tvShowStorage.clear()
        favoriteTvShow.clear()
        tvShowMainPageCache.clear()
    }

    /**
     * Copies the show's current isFavorite value onto the first matching show in each cached page,
     * so the caller sets the new value on tvShow before calling.
     */
    override suspend fun addRemoveToFavoriteTvShow(tvShow: TvShow, isRestoreAfterError: Boolean): DataResult<*> {
        for ((_, innerMap) in tvShowStorage) innerMap.content?.firstOrNull { it.id == tvShow.id }?.apply { isFavorite = tvShow.isFavorite }

        featuredCarouselsRepositoryImpl.updateFavoriteStateTvShow(tvShow)

        if (isRestoreAfterError) return DataResult.success(Unit)
        return netDataSource.addRemoveFavoritesTvShow(tvShow)
    }

    override suspend fun getTvShowsWithoutStoring(requestModel: TvShowRequestModel): DataResult<Content<TvShow>> {
        return netDataSource.getTvShows(requestModel)
    }

    /**
     * Successful responses with null content become an empty list, so callers get an empty row
     * rather than null; failures carry null data.
     */
    override suspend fun getTvShowForMain(requestModel: TvShowRequestModel): DataResult<List<BaseNameEntity>> {
        val r = getTvShowsWithoutStoring(requestModel)
        val request: DataResult<List<BaseNameEntity>> = if (r.requestStatus == RequestStatus.SUCCESS) {
            DataResult(r.requestStatus, r.data?.content ?: emptyList())
        } else {
            DataResult(r.requestStatus, null)
        }
        return request
    }

    override suspend fun getTvShowContinueWatched(): List<BaseNameEntity> {
        return dbDataSource.getStoredEpisodesLikeDashboardItems()
    }

    /**
     * Always requests the first page from the network, limited to MAX_ITEMS_IN_HOME_PAGE_ROW items
     * and sorted by update time, newest first.
     */
    override suspend fun getVodContinueWatched(isOnlyFromCache: Boolean): DataResult<Content<Vod>> {
        return netDataSource.getVodContinueWatching(0, ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW, BaseSortByValues.UPDATEDTIME.value, BaseSortOrderValues.DESC.value)
    }

    /**
     * Order is cached episode first, then continue-watching with the position cut by toInt(), then
     * the watched state only when watched is non-null; withSeason falls back to false when
     * isWithSeason is null.
     */
    override suspend fun updateWatchedProgressData(selectedEpisodeItem: TvShowEpisode, selectedSeasonItem: TvShowSeason?, selectedTvShowItem: TvShow, watched: Boolean?, progressDto: VodProgressDto) {
        updateTvShowEpisodeItem(selectedTvShowItem.id, selectedSeasonItem?.id, selectedEpisodeItem, progressDto, watched)
        netDataSource.addContinueWatchingEpisode(selectedTvShowItem.id, selectedSeasonItem?.id, selectedEpisodeItem.id, progressDto.latestPosition.toInt())
        if (watched != null) netDataSource.setWatchedTvShowState(selectedTvShowItem.id, selectedSeasonItem?.id, selectedEpisodeItem.id, selectedTvShowItem.isWithSeason ?: false)
    }

    /**
     * Makes no network request: it clears the TV caches, keeps the carousels and records the
     * current time as the last TV database update.
     */
    override suspend fun updateTvshowContent(): DataResult<*> {
        clearTvShowsStorage(false)

        saveLastUpdateTvshowDBTime(System.currentTimeMillis())

        return DataResult(RequestStatus.SUCCESS, Unit)
    }

    /**
     * Clears the movie caches, fetches the list of movie ids still on the server, and deletes
     * every database VOD whose id is missing from it. The update time is saved only on success; on
     * failure 0 is stored, and the id response is returned either way.
     */
    override suspend fun updateMoviesContent(): DataResult<*> {
        clearMoviesStorage(false)

        val idsResponse: DataResult<List<IdDTO>> = netDataSource.getMoviesIdsOnly()
        val invalidIds = mutableListOf<Int>()

        if (idsResponse.requestStatus == RequestStatus.SUCCESS) {

            val dbVodList = dbDataSource.getAllVodsFromDb()

            for (dbVod in dbVodList)
                // Each database VOD is looked up by a linear search of the server list. With
                // server ids 1, 2, 3 and database ids 2, 4, only 4 is added to invalidIds.
                if (idsResponse.data!!.find { it.id == dbVod.id } == null)
                    invalidIds.add(dbVod.id)

            if (invalidIds.isNotEmpty()) {
                dbDataSource.deleteNotValidVods(invalidIds)
            }
            QAUtils.onMaintenanceAction("Update VOD content-> Request for VOD update info success." + "Vod update done.")

            saveLastUpdateMoviesDBTime(System.currentTimeMillis())
        } else {
            QAUtils.onMaintenanceAction("Update VOD content-> Request for VOD update info failed." + "Reason ${(idsResponse.requestStatus as? RequestStatus.ERROR)?.message}")
            // Storing 0 marks the movie database as never updated.
            saveLastUpdateMoviesDBTime(0L)
        }

        return idsResponse
    }

    /**
     * The four timestamp methods below read or write shared preferences directly; none of them
     * touches the in-memory caches.
     */
    override fun saveLastUpdateTvshowDBTime(lastUpdateTime: Long) {
        sharedPreferences.saveLastDbTvshowUpdateTime(lastUpdateTime)
    }

    override fun getLastUpdateTvshowDBTime(): Long {
        return sharedPreferences.getLastDbTvshowUpdateTime()
    }

    override fun saveLastUpdateMoviesDBTime(lastUpdateTime: Long) {
        sharedPreferences.saveLastDbMoviesUpdateTime(lastUpdateTime)
    }

    override fun getLastUpdateMoviesDBTime(): Long {
        return sharedPreferences.getLastDbMoviesUpdateTime()
    }

    /**
     * Clears only the database through dbDataSource; the in-memory caches in this class stay as
     * they are until one of the clear methods runs.
     */
    override fun clearVodDB() {
        dbDataSource.clearAll()
    }

    /**
     * Checks only the carousels' general availability flag, without fetching any carousel content.
     */
    override fun isFeaturedAvailable(): Boolean {
        return featuredCarouselsRepositoryImpl.isFeaturedCarouselAvailable()
    }
}
