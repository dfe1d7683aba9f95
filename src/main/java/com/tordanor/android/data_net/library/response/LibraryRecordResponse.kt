/*
 * Gson model of one library record as received from the network, with each property bound to its
 * JSON key by @SerializedName.
 */
package com.tordanor.android.data_net.library.response

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.SimpleChannelResponse

/**
 * Times arrive as Int and are converted only by the mapper; name and lastRetryTime may be absent.
 */
data class LibraryRecordResponse(
    @SerializedName("stop") val stop: Int,
    @SerializedName("lastRetryTime") val lastRetryTime: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("start") val start: Int,
    @SerializedName("addedTime") val addedTime: Int,
    @SerializedName("channel") val channel: SimpleChannelResponse,
    @SerializedName("id") val id: Int,
    @SerializedName("status") val status: String
)
