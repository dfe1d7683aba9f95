/*
 * Carries the same criteria as LibraryDataFilter except the nested status list; being a data
 * class, it gets value equality and copy.
 */
package com.tordanor.android.library_core.filters

data class LibraryStatusDataFilter(
    val channelIds: List<Int>? = null,
    val streamType: String? = null,
    val stopTimeFilter: LibraryTimeFilter? = null,
    val searchStr: String? = null,
    val startTimeFilter: LibraryTimeFilter? = null,
    val addedTimeFilter: LibraryTimeFilter? = null,
    val lastRetryTimeFilter: LibraryTimeFilter? = null
)
