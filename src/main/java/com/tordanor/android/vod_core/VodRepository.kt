/*
 * Declares the data contract for movies and TV shows: cached category reads, last-update times,
 * storage clearing, page and URL fetches, watched and favorite state, and featured carousel
 * checks. Suspend members must run in a coroutine and mostly wrap results in DataResult.
 * Non-suspend members return plain values, so they have no result wrapper to report failure
 * through.
 */
package com.tordanor.android.vod_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.VodProgressDto
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

interface VodRepository {

    /**
     * These return plain lists rather than DataResult, unlike the suspend category fetches below.
     */
    fun getCachedMoviesCategoriesDirectly(): List<MovieCategory>
    fun getCachedTvShowsCategoriesDirectly(): List<TvShowCategory>
    /**
     * Getters and savers pair up per content type; the Long's unit is not fixed by this interface.
     */
    fun getLastUpdateMoviesDBTime(): Long
    fun getLastUpdateTvshowDBTime(): Long
    fun saveLastUpdateMoviesDBTime(lastUpdateTime: Long)
    fun saveLastUpdateTvshowDBTime(lastUpdateTime: Long)

    fun clearVodDB()
    /**
     * Movie and TV show clears take separate flags, so each content type is chosen on its own.
     */
    fun clearTvShowsStorage(isNeedClearFeatures: Boolean)
    fun clearMoviesStorage(isNeedClearFeatures: Boolean)

    /**
     * The two overloads differ by loadSize type (Int or String) and the last parameter; because
     * searchStr has a default, skipping it forces the final argument to be named, e.g.
     * getMovieList(1, 20, 5, dataType = t) or getMovieList(1, "20", 5, isFavoriteOnly = true).
     */
    suspend fun getMovieList(page: Int, loadSize: Int, categoryId: Int, searchStr: String? = null, dataType: SourceDataType): DataResult<Content<Movie>>
    suspend fun getMovieList(page: Int, loadSize: String, categoryId: Int, searchStr: String? = null, isFavoriteOnly: Boolean): DataResult<Content<Movie>>
    suspend fun getTvShowPage(requestModel: TvShowRequestModel, dataType: SourceDataType): DataResult<Content<TvShow>>
    /**
     * Season and episode fetches take a TvShowRequestModel in addition to the ids.
     */
    suspend fun getTvShowSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>>
    /**
     * seasonId may be null, so episodes can be requested by show alone.
     */
    suspend fun getTvShowEpisodes(seasonId: Int?, tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowEpisode>>
    /**
     * seasonId is nullable here too, as in markTvShowEpisodeAsWatched and setTvShowWatchedState.
     */
    suspend fun getTvShowEpisodeUrl(tvShowId: Int, episodeId: Int, seasonId: Int?): DataResult<TvShowUrl>
    suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>>
    /**
     * Same signature as getTvShows; only the name tells them apart.
     */
    suspend fun getTvShowsWithoutStoring(requestModel: TvShowRequestModel): DataResult<Content<TvShow>>
    suspend fun getMovieTrailerUrl(vodId: Int): DataResult<MovieUrl>
    suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl>
    suspend fun getMovieUrl(vodId: Int): DataResult<MovieUrl>
    fun refreshMovieFromDB(movie: Movie): Movie
    fun getMoviesAllFavorite(): List<Movie>
    /**
     * DataResult<*> lets callers check the outcome but gives no typed payload.
     */
    suspend fun updateMoviesContent(): DataResult<*>
    suspend fun updateTvshowContent(): DataResult<*>
    fun getDataForTotalList(movieCategory: MovieCategory): List<Movie>
    fun getPositionMovieInTotalList(movie: Movie, categoryId: Int): Int

    suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, seasonId: Int?, episodeId: Int)
    suspend fun markMovieAsWatched(vodId: Int)
    /**
     * Each category fetch takes a list of custom categories and returns the resulting list in a
     * DataResult.
     */
    suspend fun getMovieCategoryList(movieCategory: List<MovieCategory>): DataResult<List<MovieCategory>>
    suspend fun getTvShowsCategories(customCategories: List<TvShowCategory>): DataResult<List<TvShowCategory>>
    /**
     * The movie main-page fetch is sized by pageSize, while the TV show version takes a request
     * model instead.
     */
    suspend fun getCategoryContentForMainPage(category: MovieCategory, pageSize: Int, isNeedSeeAll : Boolean): DataResult<List<Vod>>
    suspend fun getParentCategoryContent(category: TvShowCategory, requestModel: TvShowRequestModel, isNeedSeeAll: Boolean): DataResult<List<Vod>>

    /**
     * The result is nullable, so callers must handle null as well as an empty list.
     */
    fun getContentForMainCategory(category: MovieCategory): List<Vod>?
    fun getContentForTvShowParentCategory(category: TvShowCategory): List<Vod>?
    suspend fun addRemoveFavoritesWatchedStateMovie(vodId: Int, isWatched: Boolean?, isFavorite: Boolean, isRestoreAfterError: Boolean): DataResult<*>
    suspend fun addRemoveToFavoriteTvShow(tvShow: TvShow, isRestoreAfterError: Boolean): DataResult<*>
    /**
     * isOnlyFromCache is the only input; the result mixes Vod items in one Content.
     */
    suspend fun getVodContinueWatched(isOnlyFromCache: Boolean): DataResult<Content<Vod>>
    /**
     * Unlike getVodContinueWatched, this returns a plain list with no DataResult.
     */
    suspend fun getTvShowContinueWatched(): List<BaseNameEntity>
    /**
     * The season may be null.
     */
    suspend fun updateWatchedProgressData(selectedEpisodeItem: TvShowEpisode,
                                          selectedSeasonItem: TvShowSeason?,
                                          selectedTvShowItem: TvShow,
                                          watched: Boolean?,
                                          progressDto: VodProgressDto)
    /**
     * Takes the whole Movie, whereas markMovieAsWatched takes only its id.
     */
    suspend fun updateMovieWatchedData(movie: Movie)
    fun getLastWatchedMovies(): List<Movie>
    fun getWatchedMovies(): List<BaseNameEntity>
    /**
     * withSeason is nullable as well as seasonId, and the outcome comes back as a Boolean inside
     * DataResult.
     */
    suspend fun setTvShowWatchedState(tvShowId: Int, seasonId: Int?, episode: TvShowEpisode, withSeason: Boolean?): DataResult<Boolean>
    suspend fun isFeaturedCarouselEmpty(): Boolean
    suspend fun getTvShowForMain(requestModel: TvShowRequestModel): DataResult<List<BaseNameEntity>>

    /**
     * Not suspend, unlike the per-module feature checks below.
     */
    fun isFeaturedAvailable(): Boolean
    suspend fun isFeaturesAvailableForModulePageTvShow(): Boolean
    suspend fun isFeaturesAvailableForModulePageMovie(): Boolean
    suspend fun getFeaturedCarouselsTvShow(): DataResult<Content<TvShow>>
}
