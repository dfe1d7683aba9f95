/*
 * Device storage contract for movies and TV shows: favorites, watch progress, recently watched
 * lists, removal by id and full clearing.
 */
package com.tordanor.android.repository.vod.data_source

import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowDashboardEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason

interface VodDbDataSource {
    fun updateMovieFavoriteData(movie: Movie)
    fun updateMovieWatchedData(movie: Movie)
    fun getMoviesAllFavorite(): List<Movie>
    /**
     * The count-limited variants take the number of items to return.
     */
    fun getMoviesFavoriteWithRestrictedCounts(countToGet: Int): List<Movie>
    fun getWatchedMovies(itemCount: Int): List<Movie>
    fun refreshMovieFromDB(movie: Movie): Movie
    fun getLastWatchedMovies(countToGet: Int): List<Movie>
    fun getAllVodsFromDb(): List<Movie>
    fun deleteNotValidVods(ids: List<Int>)
    fun clearAll()
    fun insertStoredTvShow(tvShow: TvShow)
    /**
     * Progress is stored per episode together with its season and show; position, duration and
     * season may be null.
     */
    fun insertOrUpdateStoredTvShowEpisode(currentPosition: Long?, duration: Long?, episode: TvShowEpisode, season: TvShowSeason?, tvShow: TvShow)
    fun getAllFavoriteTvShow(): List<TvShow>
    fun getTvShowFavoriteWithRestrictedCounts(countToGet: Int): List<TvShow>
    fun getStoredEpisodesByTvShowIdAndSeasonId(tvShowId: Int, seasonId: Int?): List<TvShowEpisode>
    fun getStoredEpisodesLikeDashboardItems(): List<TvShowDashboardEpisode>
    fun deleteFromTvShowFromFavorite(id: Int)
}

