/*
 * Exposes the library presenter to the player fragment: every method forwards to
 * LibraryPresenterUI, and the LiveData objects come straight from it. The fragment calls
 * setGlobalViewStateForLibrary, setDefaultStrategy and then initMainData. model is a getter that
 * reads the presenter's libraryModel on each access, so the selection stored through
 * setLastSelectedRecord is read back as model.lastSelectedRecord.
 */
package com.tordanor.android.library_ui.presentation.mobile

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI

import javax.inject.Inject

/**
 * Built by injection through the factory that the fragment passes to ViewModelProvider.
 */
class MobileLibraryViewModel @Inject constructor(
        private val libraryPresenter: LibraryPresenterUI
) : MobileBaseViewModel() {

    /**
     * Turns placeholders on before the presenter starts, and hands the presenter viewModelScope,
     * which is cancelled when this view model is cleared.
     */
    fun initMainData() {
        libraryPresenter.setPlaceholders(true)
        libraryPresenter.initPresenterData(viewModelScope)
    }

    override fun setDefaultStrategy() {
        libraryPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        libraryPresenter.setStubStrategy()
    }

    /**
     * May return null; the fragment then starts pagination through initPagination.
     */
    fun linkRecordsLiveData(): LiveData<PagedList<LibraryRecord>>? = libraryPresenter.linkRecordsLiveData()
    fun removeRecord(libraryRecord: LibraryRecord) = libraryPresenter.removeRecord(libraryRecord)
    fun linkRecordDeletedLiveData(): LiveData<String> = libraryPresenter.linkRecordDeletedLiveData()
    /**
     * Non-paged record list; the player fragment filters it to READY records before showing it.
     */
    fun linkNonRecordsLiveData(): LiveData<List<LibraryRecord>> = libraryPresenter.linkNonPagedRecordsLiveData()
    fun needNextPage(index: Int) = libraryPresenter.needNextPage(index)
    fun setLastSelectedRecord(lastSelectedRecord: LibraryRecord?) = libraryPresenter.setLastSelectedRecord(lastSelectedRecord)
    fun switchStatusFilterValue(filterParam: StatusFilterParamValue) = libraryPresenter.switchStatusFilterValue(filterParam)
    fun switchDateSortValue(sortParam: DateSortParamValue) = libraryPresenter.switchDateSortParamValue(sortParam)
    /**
     * Takes a NameSortParamValue and forwards it to the presenter's name sort switch.
     */
    fun switchNameFilterValue(sortParam: NameSortParamValue) = libraryPresenter.switchNameSortParamValue(sortParam)
    fun switchSearchFilterValue(searchString: String) = libraryPresenter.switchSearchParamValue(searchString)

    /**
     * Not cached: every read goes to the presenter.
     */
    val model: LibraryModel get() = libraryPresenter.libraryModel

    fun resetFiltersToDefault() = libraryPresenter.resetFiltersToDefault()

    fun moveToLibraryList() = libraryPresenter.gotoLibraryList()

    fun loadRecordUrl(recordId: Int) = libraryPresenter.loadRecordUrl(recordId)

    /**
     * Observed by the player fragment, where each URL launches playback.
     */
    fun linkLibraryUrlLiveData(): LiveData<LibraryUrl> = libraryPresenter.linkLibraryUrlLiveData()

    fun setUiActionChangeListener(listener: OnUiEventRefreshListener) = libraryPresenter.setUiActionChangeListener(listener)

    fun moveOnLibraryPlayer(record: LibraryRecord) = libraryPresenter.gotoLibraryPlayer(record)

    fun initPagination() = libraryPresenter.initializePagingSystem()

    fun formRecentlyReadyModel() = libraryPresenter.formRecentlyReadyModel()

    fun linkTotalItemsCount(): LiveData<Int> = libraryPresenter.linkTotalItemsCount()

    /**
     * Actions are ignored.
     */
    override fun onAction(action: Action) {}

    fun sendRequestToRetryRecord(record: LibraryRecord) {
        libraryPresenter.sendRequestToRetryRecord(record)
    }

    fun setSearchParamValue(searchString: String) = libraryPresenter.setSearchParamValue(searchString)

    fun savePreviousPage() = libraryPresenter.savePreviouspage()

    fun moveToListEditState() = libraryPresenter.moveToListEditState()
    fun moveToListNormalState() = libraryPresenter.moveToListNormalState()

    fun sendRequestToDeletePoolRecords(deletePool: List<LibraryRecord>) = libraryPresenter.sendRequestToDeletePoolRecords(deletePool)
    fun resetFiltersToDefaultWithoutInvalidate() = libraryPresenter.resetFiltersToDefaultWithoutInvalidate()

    /**
     * Called first in the fragment's onViewCreated, with PLAYER.
     */
    fun setGlobalViewStateForLibrary(state: LibraryModel.GlobalLibraryModelState) = libraryPresenter.setGlobalState(state)

    /**
     * Either lambda may be null; both are passed to the presenter together.
     */
    fun setBoundaryListeners(onBoundaryLambda: ((LibraryRecord) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?)
            = libraryPresenter.setBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda)
}
