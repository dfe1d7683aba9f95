package com.tordanor.android.data_db.db.vod.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Columns as migration 6→7 creates them. seasonId is null for a show without seasons.
 */
@Entity(tableName = "tv_shows_episodes")
data class TvShowEpisodeDb(
    val episodeDisplayNumber: String? = null,
    val episodeWatched: Boolean? = null,
    val episodeReleaseTime: Int? = null,
    val episodeDirectors: String? = null,
    val episodeSortOrder: Int? = null,
    val episodeLength: String? = null,
    val episodeName: String? = null,
    val episodeDescription: String? = null,
    @PrimaryKey val episodeId: Int,
    val episodeStars: String? = null,
    val episodeResolution: String? = null,
    val episodeLandscapeImageUrl: String? = null,
    val episodePortraitImageUrl: String? = null,
    val episodeBackgroundImageUrl: String? = null,
    @ColumnInfo(name = "episodeParentTvShowId")
    val tvShowId: Int,
    @ColumnInfo(name = "episodeParentSeasonId")
    val seasonId: Int? = null,
    val episodeWatchedTime: Long? = null,
    val episodeVideoDuration: Long? = null,
    val episodeLatestPosition: Long? = null
)
