package com.tordanor.android.data_db.db.vod.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A movie kept for favorites, watched state and continue watching. Times are in milliseconds.
 */
@Entity(tableName = "Vods")
data class VodDb(
    @PrimaryKey val id: Int,
    val name: String,
    val orderType: String? = null,
    val year: Int? = null,
    val directors: String? = null,
    val length: String? = null,
    val description: String? = null,
    val stars: String? = null,
    val resolution: String? = null,
    val watched: Boolean = false,
    val price: String? = null,
    val imageUrl: String? = null,
    val ageRatings: String? = null,
    val trailerPresent: Boolean = false,
    val latestPosition: Long? = null,
    val videoDuration: Long? = null,
    val update: Long? = null,
    val watched_date: Long? = null,
    val isFavorite: Boolean = false,
    val imageBackgroundUrl: String? = null,
    val imageHorisontalUrl: String? = null,
    @ColumnInfo(name = "favoriteTime")
    val changeFavoriteStateDate: Long? = null
)
