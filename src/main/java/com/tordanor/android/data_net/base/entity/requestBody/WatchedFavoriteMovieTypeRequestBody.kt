/*
 * Body setting a movie's favorite flag and, optionally, its watched flag; watched may be left
 * null.
 */
package com.tordanor.android.data_net.base.entity.requestBody

import com.google.gson.annotations.SerializedName

data class WatchedFavoriteMovieTypeRequestBody(
    @SerializedName("id") val id: Int,
    @SerializedName("watched") val isWatched: Boolean?,
    @SerializedName("favorite") val isFavorite: Boolean
)
