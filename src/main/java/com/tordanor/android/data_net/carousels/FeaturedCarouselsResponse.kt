/*
 * Gson models of featured carousels: each carousel has a type, a module-page flag and a list of
 * items. An item names its content by id and type, and may embed the full channel, TV show or
 * movie object.
 */
package com.tordanor.android.data_net.carousels

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.movie.entity.MovieContentItemResponse
import com.tordanor.android.data_net.tv.entity.TvChannelsResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowItemResponse

data class FeaturedCarouselsResponse(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: String? = null,
    @SerializedName("enabledOnModulePage") val isEnabledOnModulePage: Boolean? = null,
    @SerializedName("content") val content: List<FeaturedCarouselItemResponse> = emptyList()
)

/**
 * The movie is read from the JSON key "vod"; any of the three embeds may be null.
 */
data class FeaturedCarouselItemResponse(
    @SerializedName("contentItemId") val contentItemId: Int,
    @SerializedName("contentType") val contentType: String? = null,
    @SerializedName("order") val order: Int? = null,
    @SerializedName("channel") val channel: TvChannelsResponse? = null,
    @SerializedName("tvShow") val tvShow: TvShowItemResponse? = null,
    @SerializedName("vod") val movie: MovieContentItemResponse? = null
)
