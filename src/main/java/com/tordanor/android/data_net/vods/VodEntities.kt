/*
 * Gson models for on-demand content: a category tree whose nodes nest subcategories of the same
 * type, and the stopped-time body for continue watching.
 */
package com.tordanor.android.data_net.vods

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.MediaEntityResponse

/**
 * Usable as a paged media item; subcategories recurse with no depth limit here.
 */
data class OnDemandCategoryResponse(
    @SerializedName("sortOrder") val sortOrder: Int? = null,
    @SerializedName("name") val name: String,
    @SerializedName("parentCategory") val parentCategory: Any? = null,
    @SerializedName("id") val id: Int,
    @SerializedName("views") val views: Int? = null,
    @SerializedName("subOnDemandCategories") val subOnDemandCategories: List<OnDemandCategoryResponse>? = null
) : MediaEntityResponse

data class VodContinueWatchingRequestBody(@SerializedName("stoppedTime") val stoppedTime: Int)
