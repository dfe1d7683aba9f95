/*
 * Callbacks for library updates: state changes, refreshed record lists, a record URL, delete
 * results and a no-video case, with the same payloads as LibraryEvent.
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.entity.LibraryUrl

interface LibraryPresenter : BasePresenter {
    fun globalLibraryStateChanged(model: LibraryModel)

    fun refreshRecordsLiveData(items: List<LibraryRecord>)
    fun refreshRecordUrlLiveData(url: LibraryUrl)
    fun refreshMainScreenRecords(content: List<LibraryRecord>)
    fun obtainDeleteResponse(recordName: String)
    fun runNoVideoInput()
}
