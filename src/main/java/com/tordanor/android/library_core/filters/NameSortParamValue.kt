/*
 * Maps each name-sort choice to a header string and a sort order; NONE has a null order, and
 * getHeader returns the header through EnumToString.
 */
package com.tordanor.android.library_core.filters

import com.tordanor.android.library_core.LibraryRequestSortOrder

enum class NameSortParamValue(val paramHeader: String, val sortParam: LibraryRequestSortOrder?) :
    EnumToString {
    NONE(NONE_VALUE, null),
    ASCENDING(ASCENDING_VALUE, LibraryRequestSortOrder.ASC),
    DESCENDING(DESCENDING_VALUE, LibraryRequestSortOrder.DESC);

    override fun getHeader(): String {
        return paramHeader
    }
}
