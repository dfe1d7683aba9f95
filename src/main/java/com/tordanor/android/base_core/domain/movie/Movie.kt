package com.tordanor.android.base_core.domain.movie

import com.tordanor.android.base_core.domain.BaseNameEntity

/** Anything shown as a VOD item: a movie, a TV show, an episode to continue. */
interface Vod : BaseNameEntity {
    override val name: String?
}

/** A movie. latestPosition and videoDuration are in milliseconds. */
data class Movie(
    override val id: Int,
    override val name: String,
    val img: String? = null,
    val year: Int? = null,
    val ageRating: String? = null,
    val resolution: String? = null,
    val description: String? = null,
    val length: String? = null,
    val stars: String? = null,
    val directors: String? = null,
    val orderType: String? = null,
    val trailerPresent: Boolean = false,
    val price: String? = null,
    var watched: Boolean = false,
    var latestPosition: Long? = null,
    var videoDuration: Long? = null,
    var watched_date: Long? = null,
    var update: Long? = null,
    val imageBackgroundUrl: String? = null,
    val imageHorizontalUrl: String? = null,
    var isFavorite: Boolean = false,
    val isBlockedByAcl: Boolean = false
) : Vod
