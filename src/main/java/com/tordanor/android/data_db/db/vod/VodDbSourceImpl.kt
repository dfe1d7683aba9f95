/*
 * Bridges the domain models of movies and TV shows to the local database. Each public method maps
 * its input to a db entity, hands it to the injected VodDao, and maps the rows that come back into
 * domain objects. Movies go through mapToDbMovie and mapToNormalVod, while TV shows, seasons and
 * episodes each have their own pair of mappers. An episode write carries its season and show
 * along, so the DAO gets all three rows in one call. Two write-time values are produced here
 * rather than copied: timestamps taken from the clock, and -1 standing in for an unknown episode
 * or season count.
 */
package com.tordanor.android.data_db.db.vod

import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowDashboardEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.data_db.db.vod.entity.TvShowDb
import com.tordanor.android.data_db.db.vod.entity.TvShowEpisodeDb
import com.tordanor.android.data_db.db.vod.entity.TvShowSeasonDb
import com.tordanor.android.data_db.db.vod.entity.VodDb
import com.tordanor.android.repository.vod.data_source.VodDbDataSource

import javax.inject.Inject

/**
 * Keeps no state besides vodDao, so every result is read from the database on each call rather
 * than cached here.
 */
class VodDbSourceImpl @Inject constructor(
    private val vodDao: VodDao
) : VodDbDataSource {

    /**
     * Uses the same mapping as updateMovieWatchedData; the two differ only in the true flag handed
     * to updateOrInsertMovie, whose meaning lives in the DAO.
     */
    override fun updateMovieFavoriteData(movie: Movie) {
        vodDao.updateOrInsertMovie(true, mapToDbMovie(movie))
    }

    /**
     * Passes false where the favorite path passes true; mapToDbMovie still restamps update and the
     * favorite date on this write as well.
     */
    override fun updateMovieWatchedData(movie: Movie) {
        vodDao.updateOrInsertMovie(false, mapToDbMovie(movie))
    }

    override fun getMoviesAllFavorite(): List<Movie> = vodDao.getAllFavoriteVods().map { mapToNormalVod(it) }

    /**
     * countToGet is passed through unchanged, and the DAO query decides how the limit is applied
     * and in what order rows come back.
     */
    override fun getMoviesFavoriteWithRestrictedCounts(countToGet: Int): List<Movie> {
        return vodDao.getMoviesFavoriteWithRestrictedCounts(countToGet).map { mapToNormalVod(it) }
    }

    override fun getWatchedMovies(itemCount: Int) = vodDao.getWatchedMovies(itemCount).map { mapToNormalVod(it) }

    /**
     * Overlays the stored playback and favorite fields onto the caller's own Movie, mutating it
     * and returning that same instance. When no row exists for movie.id, the movie comes back
     * untouched, so this is harmless for items never saved. Other fields, such as name or price,
     * keep the argument's values even if the stored row differs.
     */
    override fun refreshMovieFromDB(movie: Movie): Movie {
        val vod = vodDao.getVodFromDB(movie.id)

        if (vod != null) {
            movie.latestPosition = vod.latestPosition
            movie.watched_date = vod.watched_date
            movie.update = vod.update
            movie.isFavorite = vod.isFavorite
        }

        return movie
    }

    override fun getLastWatchedMovies(countToGet: Int): List<Movie> = vodDao.getLastWatchedVods(countToGet).map { mapToNormalVod(it) }

    override fun getAllVodsFromDb() = vodDao.getAllVodsFromDb().map { mapToNormalVod(it) }

    /**
     * ids is forwarded as-is; which rows count as not valid relative to these ids is decided by
     * the DAO query.
     */
    override fun deleteNotValidVods(ids: List<Int>) {
        vodDao.deleteNotValidVods(ids)
    }

    /**
     * The update stamp is always the current write time, not the movie's own value.
     * changeFavoriteStateDate is also restamped on every write, so saving an already-favorite movie
     * moves its added date to now; a non-favorite stores 0.
     */
    private fun mapToDbMovie(movie: Movie): VodDb = VodDb(
        id = movie.id, name = movie.name, orderType = movie.orderType, year = movie.year,
        directors = movie.directors, length = movie.length, description = movie.description,
        stars = movie.stars, resolution = movie.resolution, watched = movie.watched, price = movie.price, imageUrl = movie.img,
        ageRatings = movie.ageRating, trailerPresent = movie.trailerPresent, latestPosition = movie.latestPosition, videoDuration = movie.videoDuration, update = System.currentTimeMillis(),
        watched_date = movie.watched_date, isFavorite = movie.isFavorite, imageBackgroundUrl = movie.imageBackgroundUrl, imageHorisontalUrl = movie.imageHorizontalUrl,
        changeFavoriteStateDate = if (movie.isFavorite) System.currentTimeMillis() else 0L ,
    )

    /**
     * changeFavoriteStateDate is not carried into Movie, so it survives only in the db row.
     */
    private fun mapToNormalVod(vod: VodDb) = Movie(
        id = vod.id, name = vod.name, img = vod.imageUrl, description = vod.description, length = vod.length, ageRating = vod.ageRatings, orderType = vod.orderType, year = vod.year,
        directors = vod.directors, stars = vod.stars, resolution = vod.resolution, watched = vod.watched, price = vod.price, trailerPresent = vod.trailerPresent, latestPosition = vod.latestPosition, videoDuration = vod.videoDuration, update = vod.update, imageBackgroundUrl = vod.imageBackgroundUrl, imageHorizontalUrl = vod.imageHorisontalUrl,
        watched_date = vod.watched_date, isFavorite = vod.isFavorite
    )

    override fun clearAll() {
        vodDao.clearAll()
    }

    /**
     * Stores only the show row; mapToDbTvShow restamps favoriteAddedDate to now when the show is a
     * favorite and sets it to 0 otherwise.
     */
    override fun insertStoredTvShow(tvShow: TvShow) {
        vodDao.insertTvShow(mapToDbTvShow(tvShow))
    }

    /**
     * Builds all three rows before a single DAO call, so the episode, its season and its show are
     * written together. A null season yields an episode with a null seasonId and no season row.
     * The show row is rebuilt on each call, which also refreshes its favorite date.
     */
    override fun insertOrUpdateStoredTvShowEpisode(currentPosition: Long?, duration: Long?, episode: TvShowEpisode, season: TvShowSeason?, tvShow: TvShow) {
        val episodeToDb = mapToDbEpisode(episode, season?.id, tvShow.id)
        val seasonToDb = if (season != null) mapToDbSeason(season, tvShow.id) else null
        val tvShowDb = mapToDbTvShow(tvShow)
        vodDao.insertContinueWatchingEpisode(dbObjectEpisode = episodeToDb, dbObjectSeason = seasonToDb, dbObjectTvShow = tvShowDb)
    }

    override fun getAllFavoriteTvShow(): List<TvShow> = vodDao.getAllFavoritesTvShowsFromDb().map { mapToNormalTvShow(it) }

    override fun getTvShowFavoriteWithRestrictedCounts(countToGet: Int): List<TvShow> =
        vodDao.getTvShowFavoriteWithRestrictedCounts(countToGet).map { mapToNormalTvShow(it) }

    /**
     * seasonId may be null, which matches episodes stored by mapToDbEpisode for shows without
     * seasons.
     */
    override fun getStoredEpisodesByTvShowIdAndSeasonId(tvShowId: Int, seasonId: Int?): List<TvShowEpisode> =
        vodDao.getEpisodeByTvShowAndSeason(tvShowId, seasonId).map { mapToNormalEpisode(it) }

    /**
     * Each joined row becomes one dashboard item. A missing season or show row maps to null rather
     * than failing, while the episode is always present. tvShowName falls back to an empty string
     * when the stored name is null.
     */
    override fun getStoredEpisodesLikeDashboardItems(): List<TvShowDashboardEpisode> = vodDao.getContinueWatchingTvShows().map { dbItem ->
        TvShowDashboardEpisode(
            season = if (dbItem.season != null) mapToNormalSeason(dbItem.season!!) else null,
            tvShow = if (dbItem.tvShow != null) mapToNormalTvShow(dbItem.tvShow!!) else null,
            episode = mapToNormalEpisode(dbItem.episode),
            tvShowId = dbItem.episode.tvShowId,
            tvShowName = dbItem.episode.episodeName ?: ""
        )
    }

    /**
     * Reverses the -1 marker written by mapToDbTvShow: a stored episodeCount of -1 becomes null,
     * while 12 stays 12. favoriteAddedDate is not read back, so it exists only in the db row.
     */
    private fun mapToNormalTvShow(tvShow: TvShowDb): TvShow =
        TvShow(
            landscapeImageUrl = tvShow.landscapeImageUrl,
            isTrailerExists = tvShow.isTrailerExists,
            year = tvShow.year,
            portraitImageUrl = tvShow.portraitImageUrl,
            isWithSeason = tvShow.isWithSeason,
            id = tvShow.id,
            isFavorite = tvShow.isFavorite,
            ageRatings = tvShow.ageRatings,
            backgroundImageUrl = tvShow.backgroundImageUrl,
            name = tvShow.name,
            stars = tvShow.stars,
            description = tvShow.description,
            directors = tvShow.directors,
            episodeCount = tvShow.episodeCount.takeIf { it != -1 },
            seasonCount = tvShow.seasonCount.takeIf { it != -1 }
        )

    private fun mapToDbTvShow(tvShow: TvShow): TvShowDb =
        TvShowDb(
            landscapeImageUrl = tvShow.landscapeImageUrl,
            isTrailerExists = tvShow.isTrailerExists,
            year = tvShow.year,
            portraitImageUrl = tvShow.portraitImageUrl,
            isWithSeason = tvShow.isWithSeason,
            id = tvShow.id,
            isFavorite = tvShow.isFavorite,
            ageRatings = tvShow.ageRatings,
            backgroundImageUrl = tvShow.backgroundImageUrl,
            name = tvShow.name,
            stars = tvShow.stars,
            description = tvShow.description,
            directors = tvShow.directors,
            favoriteAddedDate = if (tvShow.isFavorite) System.currentTimeMillis() else 0L,
            // -1 stands for an unknown count in the db
            episodeCount = tvShow.episodeCount ?: -1,
            seasonCount = tvShow.seasonCount ?: -1
        )

    /**
     * The row's tvShowId is not carried into TvShowSeason; it only links season rows to their show
     * inside the database.
     */
    private fun mapToNormalSeason(season: TvShowSeasonDb) =
        TvShowSeason(
            displayNumber = season.seasonDisplayNumber,
            year = season.seasonYear,
            directors = season.seasonDirectors,
            sortOrder = season.seasonSortOrder,
            name = season.seasonName,
            description = season.seasonDescription,
            id = season.id,
            stars = season.seasonStars,
        )

    /**
     * tvShowId is supplied by the caller because TvShowSeason does not carry it; it ties the
     * season row to its show.
     */
    private fun mapToDbSeason(season: TvShowSeason, tvShowId: Int) =
        TvShowSeasonDb(
            seasonDisplayNumber = season.displayNumber,
            seasonYear = season.year,
            seasonDirectors = season.directors,
            seasonSortOrder = season.sortOrder,
            seasonName = season.name,
            seasonDescription = season.description,
            id = season.id,
            seasonStars = season.stars,
            tvShowId = tvShowId
        )

    /**
     * seasonId and tvShowId come from the caller, not the episode, so the same episode object is
     * linked to whichever season and show it is stored under. A null seasonId is kept as null.
     */
    private fun mapToDbEpisode(episode: TvShowEpisode, seasonId: Int?, tvShowId: Int) =
        TvShowEpisodeDb(
            episodeDisplayNumber = episode.displayNumber,
            episodeWatched = episode.watched,
            episodeReleaseTime = episode.releaseTime,
            episodeDirectors = episode.directors,
            episodeSortOrder = episode.sortOrder,
            episodeLength = episode.length,
            episodeName = episode.name,
            episodeDescription = episode.description,
            episodeId = episode.id,
            episodeStars = episode.stars,
            episodeResolution = episode.resolution,
            episodeLandscapeImageUrl = episode.landscapeImageUrl,
            episodePortraitImageUrl = episode.portraitImageUrl,
            episodeBackgroundImageUrl = episode.backgroundImageUrl,
            tvShowId = tvShowId,
            seasonId = seasonId,
            episodeWatchedTime = episode.watchedTime,
            episodeVideoDuration = episode.videoDuration,
            episodeLatestPosition = episode.latestPosition
        )

    /**
     * Drops tvShowId and seasonId. Callers that need the show id, such as
     * getStoredEpisodesLikeDashboardItems, read it from the db row before mapping.
     */
    private fun mapToNormalEpisode(episode: TvShowEpisodeDb) =
        TvShowEpisode(
            displayNumber = episode.episodeDisplayNumber,
            watched = episode.episodeWatched,
            releaseTime = episode.episodeReleaseTime,
            directors = episode.episodeDirectors,
            sortOrder = episode.episodeSortOrder,
            length = episode.episodeLength,
            name = episode.episodeName,
            description = episode.episodeDescription,
            id = episode.episodeId,
            stars = episode.episodeStars,
            resolution = episode.episodeResolution,
            landscapeImageUrl = episode.episodeLandscapeImageUrl,
            portraitImageUrl = episode.episodePortraitImageUrl,
            backgroundImageUrl = episode.episodeBackgroundImageUrl,
            watchedTime = episode.episodeWatchedTime,
            videoDuration = episode.episodeVideoDuration,
            latestPosition = episode.episodeLatestPosition
        )

    /**
     * Only the id is needed; the DAO decides whether the row is removed or just loses its favorite
     * state.
     */
    override fun deleteFromTvShowFromFavorite(id: Int) {
        vodDao.deleteTvShowFromFavorite(id)
    }
}
