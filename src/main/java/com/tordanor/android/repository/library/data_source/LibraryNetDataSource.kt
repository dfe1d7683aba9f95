/*
 * Acts as a thin layer between the library repository and ApiGet. Each suspend method calls one
 * ApiGet method with the same arguments and returns its DataResult unchanged, and the class holds
 * nothing besides the injected api.
 */
package com.tordanor.android.repository.library.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.repository.gateways.net.ApiGet
import javax.inject.Inject

class LibraryNetDataSource @Inject constructor(private var api: ApiGet) {

    suspend fun getLibraryRecords(requestModel: LibraryRequestModel): DataResult<LibraryContent> {
        return api.getLibraryRecords(requestModel)
    }

    suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord> {
        return api.getLibraryRecord(recordId)
    }

    suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any> {
        return api.deleteLibraryRecord(recordId)
    }

    /**
     * Despite the name, recordsIds holds full LibraryRecord objects. The list goes straight to
     * api.deleteLibraryRecords with no filtering here.
     */
    suspend fun deleteLibraryRecords(recordsIds: List<LibraryRecord>): DataResult<Any> {
        return api.deleteLibraryRecords(recordsIds)
    }

    /**
     * Calls api.startProgrammeRecord, whose name is spelled differently. The three values keep
     * their order, and the IdDTO result is passed back untouched.
     */
    suspend fun startProgrammRecording(
        channelId: Int,
        startTime: Long,
        endTime: Long
    ): DataResult<IdDTO> {
        return api.startProgrammeRecord(channelId, startTime, endTime)
    }

    suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl> {
        return api.getLibraryRecordUrl(recordId)
    }
}
