/*
 * Describes one TV show as a network response. Gson maps it from the JSON keys given in
 * @SerializedName, and it is typed as MediaEntityResponse so it can be used wherever that
 * interface is expected.
 */
package com.tordanor.android.data_net.tv_shows.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.MediaEntityResponse

/**
 * name and id are non-null with no default. seasonCount and episodeCount default to 0. The Kotlin
 * properties isFavorite and isBlockedByAcl read the JSON keys favorite and blockedByAcl, and both
 * default to false. The remaining fields are nullable.
 */
data class TvShowItemResponse(
        @SerializedName("landscapeImageUrl") val landscapeImageUrl: String? = null,
        @SerializedName("isTrailerExists") val isTrailerExists: Boolean? = null,
        @SerializedName("year") val year: Int? = null,
        @SerializedName("portraitImageUrl") val portraitImageUrl: String? = null,
        @SerializedName("directors") val directors: String? = null,
        @SerializedName("name") val name: String,
        @SerializedName("description") val description: String? = null,
        @SerializedName("ageRatings") val ageRatings: String? = null,
        @SerializedName("id") val id: Int,
        @SerializedName("stars") val stars: String? = null,
        @SerializedName("isWithSeason") val isWithSeason: Boolean? = null,
        @SerializedName("backgroundImageUrl") val backgroundImageUrl: String? = null,

        @SerializedName("seasonCount") val seasonCount: Int = 0,
        @SerializedName("episodeCount") val episodeCount: Int = 0,
        @SerializedName("updated") val updated: String? = null,
        @SerializedName("favorite") val isFavorite: Boolean = false,
        @SerializedName("blockedByAcl") val isBlockedByAcl: Boolean = false
) : MediaEntityResponse
