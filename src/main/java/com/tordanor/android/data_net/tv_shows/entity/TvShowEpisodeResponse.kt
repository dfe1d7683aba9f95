/*
 * Describes one TV-show episode as a network response. Gson maps each JSON key named in
 * @SerializedName onto the matching constructor property, and implementing MediaEntityResponse
 * lets the episode be used wherever that interface is expected.
 */
package com.tordanor.android.data_net.tv_shows.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.MediaEntityResponse

/**
 * Only id has no default, and stoppedTime defaults to 0. Every other field is nullable, so code
 * that reads an episode must handle absent values such as a missing name or watched flag.
 */
data class TvShowEpisodeResponse(
        @SerializedName("displayNumber") val displayNumber: String? = null,
        @SerializedName("watched") val watched: Boolean? = null,
        @SerializedName("releaseTime") val releaseTime: Int? = null,
        @SerializedName("directors") val directors: String? = null,
        @SerializedName("sortOrder") val sortOrder: Int? = null,
        @SerializedName("length") val length: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("id") val id: Int,
        @SerializedName("stars") val stars: String? = null,
        @SerializedName("resolution") val resolution: String? = null,
        @SerializedName("landscapeImageUrl") val landscapeImageUrl: String? = null,
        @SerializedName("portraitImageUrl") val portraitImageUrl: String? = null,
        @SerializedName("backgroundImageUrl") val backgroundImageUrl: String? = null,
        @SerializedName("stoppedTime") val stoppedTime: Int = 0
) : MediaEntityResponse
