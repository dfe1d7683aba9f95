/*
 * Maps each status-filter choice to a header string and a record status; NONE carries null.
 */
package com.tordanor.android.library_core.filters

import com.tordanor.android.library_core.LibraryRequestRecordStatus

enum class StatusFilterParamValue(val paramHeader: String, val itemStatus: LibraryRequestRecordStatus?) :
    EnumToString {
    NONE(NONE_VALUE, null),
    PENDING(PENDING_VALUE, LibraryRequestRecordStatus.PENDING),
    READY(READY_VALUE, LibraryRequestRecordStatus.READY),
    ERROR(ERROR_VALUE, LibraryRequestRecordStatus.ERROR),
    /**
     * Entry name SCHEDULE differs from its header SCHEDULED, so valueOf on the header text would
     * throw.
     */
    SCHEDULE(SCHEDULED_VALUE, LibraryRequestRecordStatus.SCHEDULED);

    override fun getHeader(): String {
        return paramHeader
    }
}
