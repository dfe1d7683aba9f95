/*
 * Gson model for one channel entry in the channels response, turned into a BaseChannel by
 * transform().
 */
package com.tordanor.android.data_net.tv.entity

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null and has no default, so a missing id has no fallback here. The Kotlin names
 * isChatAllowed and isBlockedByAcl read the JSON keys chatAllowed and blockedByAcl.
 */
data class TvChannelsResponse(
        @SerializedName("orderType") val orderType: String? = null,
        @SerializedName("categoryIds") val categoryIds: List<Int>? = null,
        @SerializedName("epgId") val epgId: String? = null,
        @SerializedName("channelNumber") val channelNumber: Int? = null,
        @SerializedName("liveRewind") val liveRewind: Boolean? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("id") val id: Int,
        @SerializedName("locked") val locked: Boolean? = null,
        @SerializedName("resolution") val resolution: String? = null,
        @SerializedName("logoUrl") val logoUrl: String? = null,
        @SerializedName("chatAllowed") val isChatAllowed: Boolean? = false,
        @SerializedName("updated") val updated: String? = null,
        @SerializedName("blockedByAcl") val isBlockedByAcl: Boolean = false
)
