/*
 * Gson request body for a library status query, made of optional channel ids, a stream type,
 * search text and four time filters that all reuse LibraryTimeFilterRequest.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so callers set only the criteria they need; the time-filter
 * properties carry a Request suffix that their JSON keys leave out.
 */
data class LibraryStatusRequest(
        @SerializedName("channelIds")
        val channelIds: List<Int>? = null,
        @SerializedName("streamType")
        val streamType: String? = null,
        @SerializedName("stopTimeFilter")
        val stopTimeFilterRequest: LibraryTimeFilterRequest? = null,
        @SerializedName("searchStr")
        val searchStr: String? = null,
        @SerializedName("startTimeFilter")
        val startTimeFilterRequest: LibraryTimeFilterRequest? = null,
        @SerializedName("addedTimeFilter")
        val addedTimeFilterRequest: LibraryTimeFilterRequest? = null,
        @SerializedName("lastRetryTimeFilter")
        val lastRetryTimeFilterRequest: LibraryTimeFilterRequest? = null
)
