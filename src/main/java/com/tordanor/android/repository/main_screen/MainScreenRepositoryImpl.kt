/*
 * Builds the rows of the home screen by delegating to the TV, VOD, carousel and main-frame
 * repositories, mostly passing their results straight through. A few rows are assembled here.
 * Continue-watching merges movie and TV-show history, each gated by its feature flag, then sorts
 * the result and caps it at MAX_ITEMS_IN_HOME_PAGE_ROW. The favorite rows add a "See All" entry
 * when the server total is larger than the row. For banners that point to TV channels, the content
 * is replaced with the matching channel items. The only mutable state is defaultCategoryId, which
 * is passed as the category for last-added movies.
 */
package com.tordanor.android.repository.main_screen

import com.tordanor.android.base_core.ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.BaseSortByValues
import com.tordanor.android.base_core.domain.BaseSortOrderValues
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.main_frame.MainFrameRepository
import com.tordanor.android.base_core.domain.media.BannersContentEntity
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.mainscreen_core.MainScreenRepository
import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.TvShowSort

import javax.inject.Inject

class MainScreenRepositoryImpl @Inject constructor(
    private val tvRepository: TVRepository,
    private val vodRepository: VodRepository,
    private val carouselsRepositoryImpl: CarouselsRepositoryImpl,
    private val mainFrameRepository: MainFrameRepository,
) : MainScreenRepository {

    /**
     * No method in this class assigns this value, so getLastAddedMovies always requests category
     * 0.
     */
    private var defaultCategoryId = 0

    override suspend fun getTvRecentlyWatched(): List<BaseNameEntity> {
        return tvRepository.getRecentlyWatched()
    }

    override suspend fun getTvMostWatched(): List<BaseNameEntity> {
        return tvRepository.getMostWatchedChannels()
    }

    override suspend fun getRecentlyWatchedCatchupProgramms(): DataResult<List<BaseNameEntity>> {
        return tvRepository.getRecentlyWatchedCatchupProgramms()
    }

    override suspend fun getTvShowRecentlyUpdated(): DataResult<List<BaseNameEntity>> {
        // Requests a fixed 10 shows sorted by update time, newest first. Unlike the favorite rows,
        // this size is not tied to MAX_ITEMS_IN_HOME_PAGE_ROW.
        val requestModel = TvShowRequestModel(10, 0, "", TvShowSort(BaseSortByValues.UPDATEDTIME.value, BaseSortOrderValues.DESC.value), 0)
        val result = vodRepository.getTvShowForMain(requestModel)
        return result
    }

    override suspend fun getTvShowLastAdded(): DataResult<List<BaseNameEntity>> {
        // Uses the same request shape as the recently updated row, but asks for 36 shows sorted by
        // added time, newest first.
        val requestModel = TvShowRequestModel(36, 0, "", TvShowSort(BaseSortByValues.ADDEDTIME.value, BaseSortOrderValues.DESC.value), 0)
        val result = vodRepository.getTvShowForMain(requestModel)
        return result
    }

    override suspend fun getVodContinueWatching(): DataResult<List<BaseNameEntity>> {
        val allHistory: ArrayList<BaseNameEntity> = arrayListOf()

        // A disabled section adds an empty list instead of failing. If both movies and TV shows
        // are disabled, the row is an empty SUCCESS.
        val moviesHistory: List<BaseNameEntity> = if (mainFrameRepository.isMoviesEnable()) {
            vodRepository.getLastWatchedMovies()
        } else {
            emptyList()
        }
        val tvShowsHistory: List<BaseNameEntity> = if (mainFrameRepository.isTvshowEnable()) {
            vodRepository.getTvShowContinueWatched()
        } else {
            emptyList()
        }
        allHistory.addAll(moviesHistory)
        allHistory.addAll(tvShowsHistory)
        // Sorting is skipped for zero or one item. ContinueWatchingComparator alone decides the
        // final order, so movies and shows can interleave rather than stay grouped by source.
        if (allHistory.size > 1) {
            allHistory.sortWith(ContinueWatchingComparator())
        }
        var result: List<BaseNameEntity> = allHistory
        // The cap applies when size exceeds MAX_ITEMS_IN_HOME_PAGE_ROW. For example, with a cap
        // of 20, 20 items stay and 21 are cut to the first 20.
        if (allHistory.size > MAX_ITEMS_IN_HOME_PAGE_ROW) result = allHistory.subList(0, MAX_ITEMS_IN_HOME_PAGE_ROW)
        // Always reports SUCCESS. When the cap applied, result is a subList view over allHistory.
        return DataResult(RequestStatus.SUCCESS, result)
    }

    override suspend fun getVodContinueWatchingV2(): DataResult<List<BaseNameEntity>> {
        val result = vodRepository.getVodContinueWatched(false)
        // The request status of the underlying call is dropped. Missing data or content becomes an
        // empty success rather than an error.
        return DataResult.success(result.data?.content ?: emptyList())
    }

    override suspend fun getWatchedMovies(): List<BaseNameEntity> {
        return vodRepository.getWatchedMovies()
    }

    override suspend fun getFavoriteMovies(): DataResult<List<BaseNameEntity>> {
        // Fetches at most MAX_ITEMS_IN_HOME_PAGE_ROW favorites, while totalElements carries the
        // full count. For example, with a row size of 20 and 25 favorites, the list holds 20 items
        // and gains a 21st "See All" item that carries 25.
        val result = vodRepository.getMovieList(0, MAX_ITEMS_IN_HOME_PAGE_ROW, 0, "", SourceDataType.MoviesFavoriteType)
        var list = result.data?.content
        // More favorites than fit into the row: append a "See All" entry
        if ((result.data?.totalElements ?: 0) > MAX_ITEMS_IN_HOME_PAGE_ROW) {
            (list as MutableList<BaseNameEntity>).add(VodSeeAllItem(SourceDataType.MoviesFavoriteType.typeId.toInt(), "See All", result.data?.totalElements ?: 0))
        }
        // Unlike getVodContinueWatchingV2, this keeps the VOD call's request status. Null content
        // becomes an empty list.
        return DataResult(result.requestStatus, list ?: emptyList())
    }

    override suspend fun getLastWatchedMovies(): List<BaseNameEntity> {
        return vodRepository.getLastWatchedMovies()
    }

    override suspend fun getFavoriteTvShows(): DataResult<List<BaseNameEntity>> {
        // Fetches favorite shows sorted by sort order, descending, capped at the row size. The
        // "See All" rule below matches getFavoriteMovies, but uses the TV-show favorite type id.
        val result =
            vodRepository.getTvShowPage(
                TvShowRequestModel(
                    MAX_ITEMS_IN_HOME_PAGE_ROW,
                    0,
                    "",
                    TvShowSort(BaseSortByValues.SORT_ORDER.value, BaseSortOrderValues.DESC.value),
                    0,
                    true,
                ),
                SourceDataType.TvShowFavoriteType,
            )
        val list = result.data?.content
        // More favorites than fit into the row: append a "See All" entry
        if ((result.data?.totalElements ?: 0) > MAX_ITEMS_IN_HOME_PAGE_ROW) {
            (list as MutableList<BaseNameEntity>).add(VodSeeAllItem(SourceDataType.TvShowFavoriteType.typeId.toInt(), "See All", result.data?.totalElements ?: 0))
        }
        return DataResult(result.requestStatus, list ?: emptyList())
    }

    override suspend fun getLastAddedMovies(): DataResult<List<BaseNameEntity>> {
        // This getMovieList overload takes the limit as a string and the category as
        // defaultCategoryId.
        val result = vodRepository.getMovieList(0, MAX_ITEMS_IN_HOME_PAGE_ROW.toString(), defaultCategoryId, null, false)
        return DataResult(result.requestStatus, result.data?.content ?: emptyList())
    }

    override suspend fun getCarouselFeaturedTvList(): DataResult<List<BaseNameEntity>> {
        // The channel list is wrapped as SUCCESS unconditionally, with no status from the TV
        // repository.
        return DataResult(RequestStatus.SUCCESS, tvRepository.getCarouselFeaturedChannelsItems())
    }

    override suspend fun getCarouselFeaturedTvShowList(): DataResult<List<BaseNameEntity>> {
        return carouselsRepositoryImpl.getFeaturedCarouselsTVShowList(null)
    }

    override suspend fun getCarouselFeaturedMoviesList(): DataResult<List<BaseNameEntity>> {
        return carouselsRepositoryImpl.getFeaturedCarouselsMoviesList(null)
    }

    override suspend fun getBanners(platform: String): DataResult<List<BannersContentEntity>?> {
        val bannerResponse = carouselsRepositoryImpl.getBanners(platform)

        // The first pass gathers the channels of all TV_CHANNEL banners, so channel items can be
        // fetched in one call instead of one call per banner.
        val channelList = mutableListOf<BaseChannel>()
        bannerResponse.data?.forEach {
            if (it.contentType == "TV_CHANNEL") {
                channelList.add(it.content as BaseChannel)
            }
        }

        // Replace channel banners' content with the matching channel items
        val channelItems = tvRepository.getChannelsItemsByChannel(channelList)
        bannerResponse.data?.let {
            it.forEach { banner ->
                if (banner.contentType == "TV_CHANNEL") {
                    // Banners are matched to items by channelNumber, and the first match wins. If
                    // no item matches, the banner's content is set to null.
                    val channelItem = channelItems.firstOrNull {
                        it.channel.channelNumber == (banner.content as BaseChannel).channelNumber
                    }
                    // The banner is changed in place, so the bannerResponse returned below carries
                    // the replaced content and keeps its original status.
                    banner.content = channelItem
                }
            }
        }
        return bannerResponse
    }
}
