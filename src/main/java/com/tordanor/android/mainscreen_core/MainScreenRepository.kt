/*
 * Declares the sources the main screen draws its rows and banners from, each a suspend call to be
 * run from a coroutine. Most calls wrap their list in DataResult, and that list may itself be
 * null, so callers must handle both a failed result and a missing list. Three calls return plain
 * non-null lists, and getTvMostWatched returns a nullable list with no wrapper.
 */
package com.tordanor.android.mainscreen_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.media.BannersContentEntity

interface MainScreenRepository {
    suspend fun getTvShowLastAdded(): DataResult<List<BaseNameEntity>?>
    suspend fun getTvRecentlyWatched(): List<BaseNameEntity>
    suspend fun getVodContinueWatching(): DataResult<List<BaseNameEntity>?>
    suspend fun getVodContinueWatchingV2(): DataResult<List<BaseNameEntity>?>
    suspend fun getRecentlyWatchedCatchupProgramms(): DataResult<List<BaseNameEntity>?>
    suspend fun getLastAddedMovies(): DataResult<List<BaseNameEntity>?>
    suspend fun getTvMostWatched(): List<BaseNameEntity>?
    suspend fun getCarouselFeaturedTvList(): DataResult<List<BaseNameEntity>?>
    suspend fun getCarouselFeaturedMoviesList(): DataResult<List<BaseNameEntity>?>
    /**
     * Only banners take an argument, the platform string, and their items are BannersContentEntity
     * rather than BaseNameEntity.
     */
    suspend fun getBanners(platform: String): DataResult<List<BannersContentEntity>?>
    suspend fun getFavoriteMovies(): DataResult<List<BaseNameEntity>?>
    suspend fun getLastWatchedMovies(): List<BaseNameEntity>
    suspend fun getCarouselFeaturedTvShowList(): DataResult<List<BaseNameEntity>?>
    suspend fun getWatchedMovies(): List<BaseNameEntity>
    suspend fun getTvShowRecentlyUpdated(): DataResult<List<BaseNameEntity>?>
    suspend fun getFavoriteTvShows(): DataResult<List<BaseNameEntity>?>
}
