/*
 * Forwards movie, TV show and continue-watching requests to the injected ApiGet and hands back its
 * results, mostly as DataResult values. Most methods are single calls. getMovieList also logs its
 * search parameters first. The episode URL, episode list and mark-episode-watched methods choose
 * between two API endpoints depending on whether a season id is given. The class keeps no state of
 * its own beyond the api reference, so calls can be made in any order.
 */
package com.tordanor.android.repository.vod.data_source

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.repository.gateways.net.ApiGet
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl
import javax.inject.Inject

/**
 * The api reference is never reassigned inside the class, even though it is declared var.
 */
class VodNetDataSource @Inject constructor(private var api: ApiGet) {

    /**
     * Page and load size travel as strings to the API. The log line under tag "Search" leaves out
     * the page number and the favorites flag.
     */
    suspend fun getMovieList(page: String, loadSize: String, categoryId: String, searchStr: String?, isFavoriteOnly: Boolean): DataResult<Content<Movie>> {
        SPlog.d("Search", "loadSize $loadSize categoryId $categoryId searchStr $searchStr")
        return api.getMoviePage(page, loadSize, categoryId, searchStr, isFavoriteOnly)
    }

    suspend fun getMovieCategoryList(): DataResult<List<MovieCategory>> {
        return api.getMovieCategoryList()
    }

    suspend fun getMovieUrl(vodId: Int): DataResult<MovieUrl> {
        return api.getMovieUrl(vodId)
    }

    suspend fun getMovieTrailerUrl(vodId: Int): DataResult<MovieUrl> {
        return api.getMovieTrailerUrl(vodId)
    }

    suspend fun getMoviesIdsOnly(): DataResult<List<IdDTO>> {
        return api.getMoviesIdsOnly()
    }

    /**
     * Whatever the API call yields is dropped, so callers of this method cannot observe success or
     * failure.
     */
    suspend fun markMovieAsWatched(vodId: Int) {
        api.markMovieAsWatched(vodId)
    }

    suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>> {
        return api.getTvShows(requestModel)
    }

    suspend fun getTvShowsCategories(): DataResult<List<TvShowCategory>> {
        return api.getTvShowsCategories()
    }

    suspend fun getTvShowsSubCategories(categoryId: Int): DataResult<List<TvShowCategory>> {
        return api.getTvShowsSubCategories(categoryId)
    }

    suspend fun getTvShowSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>> {
        return api.getTvShowsSeasons(tvShowId, requestModel)
    }

    suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl> {
        return api.getTvShowTrailerUrl(tvShowId)
    }

    suspend fun getVodContinueWatching(page: Int, loadSize: Int, sortBy: String, sortOrder: String): DataResult<Content<Vod>> {
        return api.getVodContinueWatching(page, loadSize, sortBy, sortOrder)
    }

    /**
     * The return type is inferred from addContinueWatchingMovie rather than declared, unlike the
     * episode variant below.
     */
    suspend fun setContinueWatchingMovie(id: Int, stoppedTime: Int) = api.addContinueWatchingMovie(id, stoppedTime)

    suspend fun addContinueWatchingEpisode(tvShowId: Int, seasonId: Int?, episodeId: Int, stoppedTime: Int): DataResult<Unit> =
        api.addContinueWatchingEpisode(tvShowId, seasonId, episodeId, stoppedTime)

    suspend fun getTvShowEpisodeById(tvShowId: Int, seasonId: Int?, episodeId: Int): DataResult<TvShowEpisode> =
        api.getTvShowEpisodeById(tvShowId, seasonId, episodeId)

    suspend fun getTvShowSeasonById(tvShowId: Int, seasonId: Int): DataResult<TvShowSeason> = api.getTvShowSeasonById(tvShowId, seasonId)

    suspend fun getTvShowsByIds(tvShowIds: List<Int>): DataResult<Content<TvShow>> = api.getTvShowsByIds(tvShowIds)

    /**
     * A null seasonId selects the endpoint for episodes outside any season. For example, seasonId
     * 3 calls getTvShowUrlForSeasonedEpisode(tvShowId, episodeId, 3). Here episodeId comes before
     * seasonId, the reverse of the neighbouring methods. The return type is inferred from both
     * branches.
     */
    suspend fun getTvShowUrlEpisodeUrl(tvShowId: Int, episodeId: Int, seasonId: Int?) = if (seasonId == null) {
        api.getTvShowEpisodeUrl(tvShowId, episodeId)
    } else {
        api.getTvShowUrlForSeasonedEpisode(tvShowId, episodeId, seasonId)
    }

    /**
     * This method takes the season id first, but the API methods take requestModel first and the
     * season id last.
     */
    suspend fun getTvShowEpisodes(seasonID: Int?, tvShowId: Int, requestModel: TvShowRequestModel) = if (seasonID == null) {
        api.getTvShowEpisodes(requestModel, tvShowId)
    } else {
        api.getTvShowEpisodesForSeason(requestModel, tvShowId, seasonID)
    }

    /**
     * This uses the same null-season split as the URL lookup, picking the seasoned endpoint only
     * when seasonId is present.
     */
    suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, seasonId: Int?, episodeId: Int): DataResult<Any> =
        if (seasonId == null) {
            api.markTvShowEpisodeAsWatched(tvShowId, episodeId)
        } else {
            api.markTvShowSeasonedEpisodeAsWatched(tvShowId, seasonId, episodeId)
        }

    /**
     * The API receives isFavorite before isWatched, the opposite of this method's order. isWatched
     * may be null.
     */
    suspend fun addRemoveFavoritesWatchedStateMovie(vodId: Int, isWatched: Boolean?, isFavorite: Boolean): DataResult<Any> =
        api.addRemoveFavoritesWatchedStateMovie(vodId, isFavorite, isWatched)

    /**
     * Only the id and the isFavorite flag carried by the passed TvShow are sent, so that object's
     * flag decides the requested state.
     */
    suspend fun addRemoveFavoritesTvShow(tvShow: TvShow): DataResult<Any> = api.addRemoveFavoritesStateTvShow(tvShow.id, tvShow.isFavorite)

    suspend fun setWatchedTvShowState(tvShowId: Int, seasonId: Int?, episodeId: Int, withSeason: Boolean): DataResult<Boolean> =
        api.setTvShowWatchedState(tvShowId, seasonId, episodeId, withSeason)
}
