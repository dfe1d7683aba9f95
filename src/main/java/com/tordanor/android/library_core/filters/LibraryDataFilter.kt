/*
 * Holds optional request criteria: channels, four time bounds, stream type, search text and
 * per-status sub-filters; every field defaults to null.
 */
package com.tordanor.android.library_core.filters

class LibraryDataFilter(
    val channelIds: List<Int>? = null,
    val startTimeFilter: LibraryTimeFilter? = null,
    val stopTimeFilter: LibraryTimeFilter? = null,
    val addedTimeFilter: LibraryTimeFilter? = null,
    val lastRetryTimeFilter: LibraryTimeFilter? = null,
    val streamType: String? = null,
    val searchStr: String? = null,
    val libraryStatusDataFilterList: LibraryStatusDataFilterList? = null
)
