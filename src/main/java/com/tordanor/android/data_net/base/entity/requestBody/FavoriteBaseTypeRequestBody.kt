/*
 * Request body that sets or clears the favorite flag of item id.
 */
package com.tordanor.android.data_net.base.entity.requestBody

import com.google.gson.annotations.SerializedName

data class FavoriteBaseTypeRequestBody(
    @SerializedName("id") val id: Int,
    @SerializedName("favorite") val isFavorite: Boolean
)
