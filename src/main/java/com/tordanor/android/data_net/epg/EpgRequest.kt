/*
 * Asks for programmes between from and to for the listed EPG ids.
 */
package com.tordanor.android.data_net.epg

import com.google.gson.annotations.SerializedName

data class EpgRequest(
    @SerializedName("from") val from: String,
    @SerializedName("to") val to: String,
    @SerializedName("epgIds") val epgIds: List<String>
)
