/*
 * Five states a library record can take.
 */
package com.tordanor.android.base_core.domain

enum class LibraryRecordStatus {
    PENDING,
    READY,
    ERROR,
    RETRY,
    SCHEDULED
}
