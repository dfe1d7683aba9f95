/*
 * One EPG programme as received: start and stop stay unparsed strings, and every field may be
 * null.
 */
package com.tordanor.android.data_net.epg

import com.google.gson.annotations.SerializedName

data class EpgProgrammeResponse(
    @SerializedName("start") val start: String? = null,
    @SerializedName("stop") val stop: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null
)
