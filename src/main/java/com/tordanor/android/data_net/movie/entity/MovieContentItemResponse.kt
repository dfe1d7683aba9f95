package com.tordanor.android.data_net.movie.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.MediaEntityResponse

/**
 * A movie as the server lists it; the V2 list sends "resolution", V3 "resolution2".
 */
data class MovieContentItemResponse(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("length") val length: String? = null,
    @SerializedName("ageRatings") val ageRatings: String? = null,
    @SerializedName("year") val year: Int? = null,
    @SerializedName("price") val price: String? = null,
    @SerializedName("resolution") val resolution: String? = null,
    @SerializedName("resolution2") val resolution2: String? = null,
    @SerializedName("orderType") val orderType: String? = null,
    @SerializedName("stars") val stars: String? = null,
    @SerializedName("directors") val directors: String? = null,
    @SerializedName("imageBackgroundUrl") val imageBackgroundUrl: String? = null,
    @SerializedName("imageHorizontalUrl") val imageHorizontalUrl: String? = null,
    @SerializedName("stoppedTime") val stoppedTime: Int = 0,
    @SerializedName("trailerPresent") val trailerPresent: Boolean? = null,
    @SerializedName("watched") val watched: Boolean? = null,
    @SerializedName("favorite") val favorite: Boolean = false,
    @SerializedName("blockedByAcl") val crutchForAclVariable: Boolean = false,
    @SerializedName("updated") val updated: String? = null
) : MediaEntityResponse
