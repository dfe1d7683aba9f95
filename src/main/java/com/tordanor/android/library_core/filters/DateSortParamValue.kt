/*
 * Maps each date-sort choice to a header string and a sort order; NONE carries null, and RECENTLY,
 * headed NEWER, sorts descending.
 */
package com.tordanor.android.library_core.filters

import com.tordanor.android.library_core.LibraryRequestSortOrder

enum class DateSortParamValue(val paramHeader: String, val sortParam: LibraryRequestSortOrder?) :
    EnumToString {
    NONE(NONE_VALUE, null),
    RECENTLY(RECENTLY_VALUE, LibraryRequestSortOrder.DESC),
    OLDEST(OLDEST_VALUE, LibraryRequestSortOrder.ASC);

    override fun getHeader(): String {
        return paramHeader
    }
}
