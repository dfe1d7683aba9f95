package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.entity.LibraryUrl

/**
 * Every call suspends and wraps its outcome in DataResult, so failures come back as results and
 * not as exceptions.
 */
interface LibraryRepository {
    suspend fun getLibraryRecords(requestModel: LibraryRequestModel): DataResult<LibraryContent>
    suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord>
    suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl>
    suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any>
    suspend fun sendCommandToDeleteRecordsPool(deletePool: List<LibraryRecord>): DataResult<Any>
    suspend fun startProgrammRecording(channelId: Int, startTime: Long, endTime: Long): DataResult<IdDTO>
}
