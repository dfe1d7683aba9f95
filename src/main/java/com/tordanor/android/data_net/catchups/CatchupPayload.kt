/*
 * Gson models for catch-up: a schedule entry tied to a channel with a day count, and a programme
 * with a name and start and end values.
 */
package com.tordanor.android.data_net.catchups

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.SimpleChannelResponse

data class CatchupPayload(
    @SerializedName("scheduleType") val scheduleType: String? = null,
    @SerializedName("sortOrder") val sortOrder: Int? = null,
    @SerializedName("simpleChannel") val simpleChannel: SimpleChannelResponse? = null,
    @SerializedName("days") val days: Int? = null,
    @SerializedName("id") val id: Int
)

/**
 * Only id is non-nullable here; the start and end values are optional Int values.
 */
data class CatchupProgrammePayloadResponse(
    @SerializedName("startSec") val startSec: Int? = null,
    @SerializedName("endSec") val endSec: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("id") val id: Int
)
