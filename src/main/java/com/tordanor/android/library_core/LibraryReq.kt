/*
 * Joins record ids with commas and no brackets, so ids 3, 7 and 12 give "3,7,12".
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord

class LibraryReq {
    companion object {
        fun createRecordsIdsList(libraryRecords: List<LibraryRecord>) =
            libraryRecords.joinToString(separator = ",", prefix = "", postfix = "") {
                "${it.id}"
            }
    }
}
