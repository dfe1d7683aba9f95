/*
 * Holds an optional LibraryStatusDataFilter for each of five statuses, keyed by property name
 * rather than by enum.
 */
package com.tordanor.android.library_core.filters

data class LibraryStatusDataFilterList(

    val error: LibraryStatusDataFilter? = null,
    val pending: LibraryStatusDataFilter? = null,
    val ready: LibraryStatusDataFilter? = null,
    val scheduled: LibraryStatusDataFilter? = null,
    val retry: LibraryStatusDataFilter? = null

)
