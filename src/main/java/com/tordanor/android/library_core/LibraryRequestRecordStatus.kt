/*
 * Record statuses usable as filter parameters; each paramValue equals its constant's name exactly.
 */
package com.tordanor.android.library_core

enum class LibraryRequestRecordStatus(var paramValue: String) : FilterParam {
    ERROR("ERROR"),
    PENDING("PENDING"),
    READY("READY"),
    SCHEDULED("SCHEDULED"),
    RETRY("RETRY")
}
