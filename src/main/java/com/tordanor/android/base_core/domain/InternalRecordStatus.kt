package com.tordanor.android.base_core.domain

/** The recording state of a programme; id is the library record's id where one exists. */
sealed class InternalRecordStatus {
    data class READY(val id: Int?) : InternalRecordStatus()
    data class SCHEDULED(val stop: Long, val id: Int?) : InternalRecordStatus()
    data class PENDING(val id: Int?) : InternalRecordStatus()
    data class RETRY(val lastRetryTime: Long, val id: Int?) : InternalRecordStatus()
    data class ERROR(val lastRetryTime: Long, val id: Int?) : InternalRecordStatus()
    object ABSENT : InternalRecordStatus()
}
