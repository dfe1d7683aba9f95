/*
 * Carries one library request: paging, sort filters, a data filter and search text. All fields
 * default to null; page, size and searchString stay mutable.
 */
package com.tordanor.android.library_core

import com.tordanor.android.library_core.filters.LibraryDataFilter
import com.tordanor.android.library_core.filters.LibrarySortFilter

data class LibraryRequestModel(
    var page: Int? = null,
    var size: Int? = null,
    val requestSort: List<LibrarySortFilter>? = null,
    val requestFilterData: LibraryDataFilter? = null,
    var searchString: String? = null
)
