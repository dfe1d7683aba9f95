/*
 * Describes one TV show season as a Gson-mapped data class that can be used wherever a
 * MediaEntityResponse is expected.
 */
package com.tordanor.android.data_net.tv_shows.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.MediaEntityResponse

/**
 * Only name and id lack defaults and are non-null; displayNumber is text while sortOrder is
 * numeric.
 */
data class TvShowSeasonResponse(
        @SerializedName("displayNumber") val displayNumber: String? = null,
        @SerializedName("year") val year: Int? = null,
        @SerializedName("directors") val directors: String? = null,
        @SerializedName("sortOrder") val sortOrder: Int? = null,
        @SerializedName("name") val name: String,
        @SerializedName("description") val description: String? = null,
        @SerializedName("id") val id: Int,
        @SerializedName("stars") val stars: String? = null) : MediaEntityResponse
