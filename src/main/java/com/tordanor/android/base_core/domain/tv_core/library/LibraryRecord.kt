/*
 * Describes one library record: a named start–stop span, its channel and a status.
 */
package com.tordanor.android.base_core.domain.tv_core.library

import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.live.BaseSimpleChannel

/**
 * Equality and hashCode include the mutable status and lastRetryTime.
 */
data class LibraryRecord(
    val stop: Long,
    var lastRetryTime: Long? = null,
    val name: String,
    val start: Long,
    val addedTime: Long,
    val channel: BaseSimpleChannel?,
    val id: Int,
    var status: LibraryRecordStatus,
)
