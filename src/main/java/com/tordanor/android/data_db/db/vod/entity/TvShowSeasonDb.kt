package com.tordanor.android.data_db.db.vod.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Columns as migration 6→7 creates them.
 */
@Entity(tableName = "tv_shows_seasons")
data class TvShowSeasonDb(
    val seasonDisplayNumber: String? = null,
    val seasonYear: Int? = null,
    val seasonDirectors: String? = null,
    val seasonSortOrder: Int? = null,
    val seasonName: String,
    val seasonDescription: String? = null,
    @PrimaryKey val id: Int,
    val seasonStars: String? = null,
    @ColumnInfo(name = "seasonParentShowId")
    val tvShowId: Int
)
