/*
 * Implements LibraryRepository by passing each call, with its arguments unchanged, to the injected
 * LibraryNetDataSource and returning that DataResult as is. No caching, mapping or error handling
 * happens here, and no state is kept between calls.
 */
package com.tordanor.android.repository.library

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.LibraryRepository
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource
import javax.inject.Inject

class LibraryRepositoryImpl @Inject constructor(val dataSource: LibraryNetDataSource) : LibraryRepository {
    override suspend fun getLibraryRecords(requestModel: LibraryRequestModel): DataResult<LibraryContent> {
        return dataSource.getLibraryRecords(requestModel)
    }

    override suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord> {
        return dataSource.getLibraryRecord(recordId)
    }

    override suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl> {
        return dataSource.getLibraryRecordUrl(recordId)
    }

    override suspend fun startProgrammRecording(
        channelId: Int,
        startTime: Long,
        endTime: Long
    ): DataResult<IdDTO> {
        return dataSource.startProgrammRecording(channelId, startTime, endTime)
    }

    override suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any> {
        return dataSource.deleteLibraryRecord(recordId)
    }

    /**
     * Calls the data source's deleteLibraryRecords, not deleteLibraryRecord. It passes the whole
     * LibraryRecord list rather than ids, and an empty list is passed on unchanged.
     */
    override suspend fun sendCommandToDeleteRecordsPool(deletePool: List<LibraryRecord>): DataResult<Any> {
        return dataSource.deleteLibraryRecords(deletePool)
    }
}
