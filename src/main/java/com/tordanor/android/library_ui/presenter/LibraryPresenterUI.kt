/*
 * Defines what a library screen asks of its presenter: records, recent items, URLs, item counts
 * and deletions exposed as LiveData, plus paging, search, sort, status filters, edit state and
 * navigation. The three getLibraryPage methods connect to androidx paging: a PageKeyedDataSource
 * passes in its callback and a request model, and the presenter answers through that callback.
 */
package com.tordanor.android.library_ui.presenter

import androidx.lifecycle.LiveData
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import kotlinx.coroutines.CoroutineScope

interface LibraryPresenterUI {
    /**
     * Takes the coroutine scope from the caller rather than owning one, so work launched in it is
     * cancelled when the caller cancels that scope.
     */
    fun initPresenterData(coroutineScope: CoroutineScope)

    val libraryModel: LibraryModel
    fun setGlobalState(newState: LibraryModel.GlobalLibraryModelState)
    /**
     * This is the only link method with a nullable result, so observers must handle null before
     * subscribing.
     */
    fun linkRecordsLiveData(): LiveData<PagedList<LibraryRecord>>?
    fun linkNonPagedRecordsLiveData(): LiveData<List<LibraryRecord>>
    fun linkRecentlyAddedRecords(): LiveData<List<LibraryRecord>>
    fun linkLibraryUrlLiveData(): LiveData<LibraryUrl>
    fun linkTotalItemsCount(): LiveData<Int>
    fun linkRecordDeletedLiveData(): LiveData<String>
    fun initializePagingSystem()
    fun setUiActionChangeListener(listener: OnUiEventRefreshListener)
    /**
     * Under the PageKeyedDataSource contract, the implementation must call callback.onResult with
     * the first page and the keys of its neighbouring pages; until it does, the paged list has no
     * first page.
     */
    fun getLibraryPageInitial(
        callback: PageKeyedDataSource.LoadInitialCallback<Int, LibraryRecord>,
        requestParams: LibraryRequestModel
    )

    /**
     * Later pages follow the same contract: callback.onResult takes the items and the key of the
     * next page, and a null key ends loading in that direction.
     */
    fun getLibraryPageLoadAfter(
        callback: PageKeyedDataSource.LoadCallback<Int, LibraryRecord>,
        requestParams: LibraryRequestModel
    )

    fun getLibraryPageLoadBefore(
        callback: PageKeyedDataSource.LoadCallback<Int, LibraryRecord>,
        requestParams: LibraryRequestModel
    )

    fun getRecentlyAdded()
    fun clearAll()
    fun gotoLibraryPlayer(item: LibraryRecord)
    fun gotoLibraryPlayerRecently(item: LibraryRecord)
    fun loadRecordUrl(recordId: Int)
    fun removeRecord(item: LibraryRecord)
    fun resetFiltersToDefault()
    fun resetFiltersToDefaultWithoutInvalidate()
    fun savePreviouspage()
    fun setBoundaryListener(
        onBoundaryLambda: ((LibraryRecord) -> Unit)?,
        onBoundaryZeroLambda: (() -> Unit)?
    )

    fun setLastSelectedRecord(lastSelectedRecord: LibraryRecord?)
    fun switchSearchParamValue(newValue: String)
    fun setSearchParamValue(newValue: String)
    fun needNextPage(regardlessOfDistance: Int)
    fun setStubStrategy()
    fun setDefaultStrategy()
    fun moveToListNormalState()
    fun gotoLibraryList()
    fun sendRequestToRetryRecord(record: LibraryRecord)
    fun formRecentlyReadyModel()
    fun switchDateSortParamValue(newDateSortParam: DateSortParamValue)
    fun switchNameSortParamValue(newNameSortParam: NameSortParamValue)
    fun switchStatusFilterValue(newStatusFilterParam: StatusFilterParamValue)
    fun moveToListEditState()
    fun sendRequestToDeletePoolRecords(deletePoolIds: List<LibraryRecord>)
    fun setPlaceholders(placeholders: Boolean)
}
