package com.tordanor.android.data_db.db.vod.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * An episode in progress with its season and show rows, when stored.
 */
data class TvShowDashboardEpisodeDb(@Embedded val episode: TvShowEpisodeDb) {
    @Relation(parentColumn = "episodeParentSeasonId", entityColumn = "id")
    var season: TvShowSeasonDb? = null

    @Relation(parentColumn = "episodeParentTvShowId", entityColumn = "id")
    var tvShow: TvShowDb? = null
}
