/*
 * Gson models for TV: categories, per-id update stamps, a rewind request by time in seconds, and a
 * rewind reply with play and continue URLs, a start offset and DRM data.
 */
package com.tordanor.android.data_net.tv.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.base_core.domain.DrmList

/**
 * Same shape as TvCategoryDb, field for field.
 */
data class TvCategoryResponse(
    @SerializedName("sortOrder") val sortOrder: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("id") val id: Int
)

data class UpdateTimeResponse(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("updated") val updated: String? = null
)

data class RewindRequestChannelUrlBody(@SerializedName("timeSeconds") val timeSeconds: Long)

data class TvRewindResponse(
    @SerializedName("playUrl") val playUrl: String? = null,
    @SerializedName("continueUrl") val continueUrl: String? = null,
    @SerializedName("fromSec") val fromSec: Long? = null,
    @SerializedName("drm") val drm: DrmList? = null
)
