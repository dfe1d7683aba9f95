package com.tordanor.android.data_db.db.vod.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * -1 in episodeCount or seasonCount means the count is unknown (migration 7→8 gives old rows -1).
 */
@Entity(tableName = "TvShows")
data class TvShowDb(
    val landscapeImageUrl: String? = null,
    val isTrailerExists: Boolean? = null,
    val year: Int? = null,
    val portraitImageUrl: String? = null,
    val directors: String? = null,
    val name: String,
    val description: String? = null,
    val ageRatings: String? = null,
    @PrimaryKey val id: Int,
    val stars: String? = null,
    val isWithSeason: Boolean? = null,
    val backgroundImageUrl: String? = null,
    val isFavorite: Boolean = false,
    @ColumnInfo(name = "favoriteTime")
    val favoriteAddedDate: Long = 0,
    val episodeCount: Int = -1,
    val seasonCount: Int = -1
)
