/*
 * Holds one TV show's catalog data; only name and id are required, filling the Vod and
 * BaseNameEntity contracts, while other fields default to null or false.
 */
package com.tordanor.android.base_core.domain.tv_show

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.movie.Vod

/**
 * isFavorite is the only var; being in the constructor, it counts in equals and hashCode, so
 * toggling it changes equality.
 */
data class TvShow(
        val landscapeImageUrl: String? = null,
        val isTrailerExists: Boolean? = null,
        val year: Int? = null,
        val portraitImageUrl: String? = null,
        val directors: String? = null,
        override val name: String,
        val description: String? = null,
        val ageRatings: String? = null,
        override val id: Int,
        val stars: String? = null,
        val isWithSeason: Boolean? = null,
        val backgroundImageUrl: String? = null,
        var isFavorite: Boolean = false,
        val seasonCount: Int? = null,
        val episodeCount: Int? = null,
        val isBlockedByAcl: Boolean = false
) : Vod, BaseNameEntity
