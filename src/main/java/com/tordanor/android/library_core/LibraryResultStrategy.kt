/*
 * Defines the handlers for three library operations: loading a record's playback URL, loading
 * records, and deleting a named record. Each handler receives a DataResult. The records handler
 * also receives a paging lambda, which it calls with the record list and the paging values.
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.entity.LibraryUrl

interface LibraryResultStrategy {
    fun manageLoadRecordUrlResult(result: DataResult<LibraryUrl>)
    fun manageLibraryRecordsResult(
        result: DataResult<LibraryContent>,
        pagingCallbackLambda: ((List<LibraryRecord>, Int?, Int?, Int?, Int?, Boolean?, Boolean?) -> Unit)
    )

    /**
     * result may carry any data type.
     */
    fun manageDeleteRecordResult(result: DataResult<*>, recordName: String)
}
