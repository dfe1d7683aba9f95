/*
 * Describes the filter part of a library query: channel ids, four time-range filters, a stream
 * type, a search string and per-status settings, each sent under its own JSON key.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a caller sets only the criteria it needs.
 */
class LibraryFilterEntityRequest(
    @SerializedName("channelIds")
    val channelIds: List<Int>? = null,
    @SerializedName("startTimeFilter")
    val startTimeFilter: LibraryTimeFilterRequest? = null,
    @SerializedName("stopTimeFilter")
    val stopTimeFilter: LibraryTimeFilterRequest? = null,
    @SerializedName("addedTimeFilter")
    val addedTimeFilter: LibraryTimeFilterRequest? = null,
    @SerializedName("lastRetryTimeFilter")
    val lastRetryTimeFilter: LibraryTimeFilterRequest? = null,
    @SerializedName("streamType")
    val streamType: String? = null,
    @SerializedName("searchStr")
    val searchStr: String? = null,
    @SerializedName("statuses")
    val statuses: LibraryRequestStatuses? = null,
)
