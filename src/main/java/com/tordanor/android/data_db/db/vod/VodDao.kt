/*
 * Room DAO over the Vods, TvShows, tv_shows_seasons and tv_shows_episodes tables. A movie row is
 * written or removed by updateOrInsertMovie, which compares the incoming VodDb with the stored
 * row. Series data goes in through insertContinueWatchingEpisode, which writes show, season and
 * episode in one transaction. The read queries order favorites by favoriteTime, continue-watching
 * movies by progress ratio and watched movies by watched_date. clearAll empties all four tables
 * together.
 */
package com.tordanor.android.data_db.db.vod

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.tordanor.android.data_db.db.vod.entity.TvShowDashboardEpisodeDb
import com.tordanor.android.data_db.db.vod.entity.TvShowDb
import com.tordanor.android.data_db.db.vod.entity.TvShowEpisodeDb
import com.tordanor.android.data_db.db.vod.entity.TvShowSeasonDb
import com.tordanor.android.data_db.db.vod.entity.VodDb

@Dao
interface VodDao {

    /**
     * Only rows among ids that have position 0 and are not favorites are removed; the watched flag
     * is not checked.
     */
    @Transaction
    @Query("DELETE FROM Vods WHERE Vods.latestPosition==0 AND Vods.isFavorite==0 and Vods.id in(:ids)")
    fun deleteNotValidVods(ids: List<Int>)

    /**
     * REPLACE deletes any row with the same id and writes the whole object, so every column takes
     * the value the passed VodDb carries.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVod(vod: VodDb)

    @Query("SELECT * FROM Vods")
    fun getAllVodsFromDb(): MutableList<VodDb>

    @Query("SELECT * FROM Vods WHERE isFavorite==1")
    fun getAllFavoriteVods(): MutableList<VodDb>

    /**
     * Returns null when no row has this id, which is how updateOrInsertMovie chooses insert over
     * update.
     */
    @Query("SELECT * FROM Vods WHERE id=:id")
    fun getVodFromDB(id: Int): VodDb?

    @Query("SELECT * FROM Vods where Vods.latestPosition >0 AND Vods.watched==0 order by (Vods.latestPosition * 1.0 / Vods.videoDuration) DESC limit :countToGet")
    fun getLastWatchedVods(countToGet: Int): MutableList<VodDb>

    @Query("SELECT * FROM Vods where Vods.watched == 1 order by Vods.watched_date DESC limit :itemCount")
    fun getWatchedMovies(itemCount: Int): MutableList<VodDb>

    @Query("SELECT * FROM Vods where Vods.isFavorite==1 order by Vods.favoriteTime DESC limit :countToGet")
    fun getMoviesFavoriteWithRestrictedCounts(countToGet: Int): MutableList<VodDb>

    @Query("UPDATE Vods SET isFavorite=:isFavorite, favoriteTime =:changeFavoriteStateDate  WHERE id=:id")
    fun updateMovieFavoriteData(isFavorite: Boolean, changeFavoriteStateDate: Long, id: Int)

    /**
     * The guard compares the stored position with the passed duration. A stored 5000 with duration
     * 5000 matches no row. When the duration is 0, no row matches at all.
     */
    @Query("UPDATE Vods SET watched=:isWatched, watched_date =:watchedDate, latestPosition=:latestPosition WHERE id=:id AND latestPosition<:videoDuration")
    fun updateMovieWatchedData(isWatched: Boolean, watchedDate: Long, latestPosition: Long, videoDuration: Long, id: Int)

    @Query("DELETE FROM Vods WHERE id=:id")
    fun deleteMovieFromDb(id: Int)

    /**
     * Updates an existing row only; a show that is not stored stays absent.
     */
    @Query("UPDATE TvShows SET isFavorite=:isFavorite, favoriteTime =:changeFavoriteStateDate WHERE id=:id")
    fun updateTvShowsFavoriteData(isFavorite: Boolean, changeFavoriteStateDate: Long, id: Int)

    @Query("SELECT * FROM TvShows WHERE isFavorite==1")
    fun getAllFavoritesTvShowsFromDb(): MutableList<TvShowDb>

    @Query("SELECT * FROM TvShows where TvShows.isFavorite==1 order by TvShows.favoriteTime DESC limit :countToGet")
    fun getTvShowFavoriteWithRestrictedCounts(countToGet: Int): MutableList<TvShowDb>

    /**
     * Removes the whole TvShows row, not just its favorite flag.
     */
    @Query("DELETE FROM TvShows WHERE id=:id")
    fun deleteTvShowFromFavorite(id: Int)

    /**
     * Show first, then season, then episode, in one transaction. getContinueWatchingTvShows drops
     * episodes whose show row is missing. REPLACE overwrites a stored show, including its favorite
     * fields.
     */
    @Transaction
    fun insertContinueWatchingEpisode(dbObjectEpisode: TvShowEpisodeDb, dbObjectSeason: TvShowSeasonDb?, dbObjectTvShow: TvShowDb) {
        insertTvShow(dbObjectTvShow)
        // With a null season no season row is written.
        if (dbObjectSeason != null) insertTvShowSeason(dbObjectSeason)

        insertTvShowEpisode(dbObjectEpisode)
    }

    /**
     * Only episodes with a saved position count, and the query returns one row per series, its
     * latest watched episode, latest series first. Series with no TvShows row are dropped by the
     * inner join.
     */
    @Transaction
    @Query("SELECT episode.* FROM tv_shows_episodes episode " +
            "INNER JOIN TvShows tv_show ON tv_show.id = episode.episodeParentTvShowId " +
            "WHERE episode.episodeLatestPosition > 0 AND episode.episodeId = (SELECT last.episodeId FROM tv_shows_episodes last " +
            "WHERE last.episodeParentTvShowId = episode.episodeParentTvShowId AND last.episodeLatestPosition > 0 " +
            "ORDER BY last.episodeWatchedTime DESC, last.episodeId DESC LIMIT 1) " +
            "ORDER BY episode.episodeWatchedTime DESC")
    fun getContinueWatchingTvShows(): MutableList<TvShowDashboardEpisodeDb>

    /**
     * A null seasonId selects the episodes stored without a season.
     */
    @Transaction
    @Query("SELECT * FROM tv_shows_episodes where  tv_shows_episodes.episodeParentTvShowId =:tvShowId AND tv_shows_episodes.episodeParentSeasonId IS :seasonId ORDER BY tv_shows_episodes.episodeSortOrder DESC")
    fun getEpisodeByTvShowAndSeason(tvShowId: Int, seasonId: Int?): MutableList<TvShowEpisodeDb>

    @Transaction
    fun updateOrInsertMovie(isNeedChangeFavoriteData: Boolean, movie: VodDb) {
        // Throws if the incoming movie has no id.
        val movieFromDb = getVodFromDB(movie.id!!)

        if (movieFromDb == null) {
            insertVod(movie)
        } else {
            // True means a favorite toggle; false means a playback-progress update.
            if (isNeedChangeFavoriteData) {
                // Judged on the incoming movie: unfavorited, no position and unwatched means the
                // row is dropped. Otherwise only the favorite columns change, and
                // changeFavoriteStateDate must be non-null.
                if (!movie.isFavorite && (movie.latestPosition == null || movie.latestPosition == 0L) && !movie.watched)
                    deleteMovieFromDb(movie.id)
                else
                    updateMovieFavoriteData(movie.isFavorite, movie.changeFavoriteStateDate!!, movie.id!!)
            } else {
                // Uses the stored favorite flag. Missing values count as 0, so a movie with
                // position null and duration null gives 0 >= 0. If it is also unwatched and not a
                // favorite, it is deleted.
                if (!movieFromDb.isFavorite && (movie.latestPosition ?: 0L) >= (movie.videoDuration ?: 0L) && !movie.watched)
                    deleteMovieFromDb(movie.id)
                else
                    updateMovieWatchedData(movie.watched, movie.watched_date ?: System.currentTimeMillis(),
                        when {
                            // Unknown position or duration is saved as 0.
                            movie.latestPosition == null || movie.videoDuration == null -> 0
                            // A finished position resets to 0, so getLastWatchedVods (position >
                            // 0) no longer lists it. For example, 3600 of 3600 is saved as 0.
                            movie.latestPosition >= movie.videoDuration -> 0
                            else -> movie.latestPosition
                        }, movie.videoDuration ?: 0, movie.id!!)
            }
        }
    }

    @Query("DELETE FROM Vods")
    fun clearAllVods()

    @Query("DELETE FROM tv_shows_seasons")
    fun clearAllSeasons()

    @Query("DELETE FROM TvShows")
    fun clearAllTvShows()

    @Query("DELETE FROM tv_shows_episodes")
    fun clearAllEpisodes()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTvShow(tvShow: TvShowDb)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTvShowSeason(season: TvShowSeasonDb)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTvShowEpisode(season: TvShowEpisodeDb)

    /**
     * All four deletes commit together, or none do if one fails.
     */
    @Transaction
    fun clearAll() {
        clearAllVods()
        clearAllTvShows()
        clearAllSeasons()
        clearAllEpisodes()
    }
}
