package com.tordanor.android.data_net.banners.entity

import com.google.gson.annotations.SerializedName

/**
 * The item a banner points at: a movie, TV show, channel or category, each filling its own fields.
 */
data class BannerContentItemResponse(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("year") val year: Int? = null,
    @SerializedName("ageRatings") val ageRatings: String? = null,
    @SerializedName("directors") val directors: String? = null,
    @SerializedName("stars") val stars: String? = null,
    @SerializedName("length") val length: String? = null,
    @SerializedName("price") val price: String? = null,
    @SerializedName("orderType") val orderType: String? = null,
    @SerializedName("resolution") val resolution: String? = null,
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("imageBackgroundUrl") val imageBackgroundUrl: String? = null,
    @SerializedName("imageHorizontalUrl") val imageHorizontalUrl: String? = null,
    @SerializedName("portraitImageUrl") val portraitImageUrl: String? = null,
    @SerializedName("landscapeImageUrl") val landscapeImageUrl: String? = null,
    @SerializedName("backgroundImageUrl") val backgroundImageUrl: String? = null,
    @SerializedName("watched") val watched: Boolean? = null,
    @SerializedName("trailerPresent") val trailerPresent: Boolean? = null,
    @SerializedName("isTrailerExists") val isTrailerExists: Boolean? = null,
    @SerializedName("stoppedTime") val stoppedTime: Int = 0,
    @SerializedName("isWithSeason") val isWithSeason: Boolean? = null,
    @SerializedName("seasonCount") val seasonCount: Int = 0,
    @SerializedName("episodeCount") val episodeCount: Int = 0,
    @SerializedName("epgId") val epgId: String? = null,
    @SerializedName("channelNumber") val channelNumber: Int? = null,
    @SerializedName("liveRewind") val liveRewind: Boolean? = null,
    @SerializedName("locked") val locked: Boolean? = null,
    @SerializedName("logoUrl") val logoUrl: String? = null,
    @SerializedName("sortOrder") val sortOrder: Int? = null,
    @SerializedName("tvShowQuantity") val tvShowQuantity: Int? = null,
    @SerializedName("subCategories") val subCategories: List<BannerContentItemResponse>? = null,
    @SerializedName("favorite") val isFavorite: Boolean = false,
    @SerializedName("blockedByAcl") val isBlockedByAcl: Boolean = false
)
