/*
 * Exposes the STB library screen's operations to its views by passing each call to an injected
 * LibraryPresenterUI, with no logic of its own. The state reached here lives in the presenter:
 * record lists, filter and sort values, the model and pagination. Views read that state through
 * the LiveData the presenter returns. Work started by initMainData gets viewModelScope, so it is
 * tied to this view model's lifetime. onAction has an empty body, so actions sent through it have
 * no effect here.
 */
package com.tordanor.android.library_ui.presentation.stb

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI
import javax.inject.Inject

/**
 * The injected presenter is this class's only dependency.
 */
class StbLibraryViewModel @Inject constructor(private val libraryPresenter: LibraryPresenterUI) : StbBaseViewModel() {

    fun initMainData() {
        libraryPresenter.initPresenterData(viewModelScope)
    }

    override fun setDefaultStrategy() {
        libraryPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        libraryPresenter.setStubStrategy()
    }

    override fun onAction(action: Action) {

    }

    /**
     * The return type is nullable, so observers must handle a null LiveData before subscribing.
     */
    fun linkRecordsLiveData(): LiveData<PagedList<LibraryRecord>>? {
        return libraryPresenter.linkRecordsLiveData()
    }

    fun removeRecord(libraryRecord: LibraryRecord) {
        libraryPresenter.removeRecord(libraryRecord)
    }

    fun linkRecordDeletedLiveData(): LiveData<String> {
        return libraryPresenter.linkRecordDeletedLiveData()
    }

    fun linkNonRecordsLiveData(): LiveData<List<LibraryRecord>> {
        return libraryPresenter.linkNonPagedRecordsLiveData()
    }

    fun needNextPage(index: Int) {
        libraryPresenter.needNextPage(index)
    }

    fun setLastSelectedRecord(lastSelectedRecord: LibraryRecord?) {
        libraryPresenter.setLastSelectedRecord(lastSelectedRecord)
    }

    fun switchStatusFilterValue(filterParam: StatusFilterParamValue) {
        libraryPresenter.switchStatusFilterValue(filterParam)
    }

    fun switchDateSortValue(sortParam: DateSortParamValue) {
        libraryPresenter.switchDateSortParamValue(sortParam)
    }

    /**
     * Passes the value to the presenter's name sort switch.
     */
    fun switchNameFilterValue(sortParam: NameSortParamValue) {
        libraryPresenter.switchNameSortParamValue(sortParam)
    }

    /**
     * Maps to the presenter's switchSearchParamValue. setSearchParamValue further down maps to a
     * separate presenter method.
     */
    fun switchSearchFilterValue(searchString: String) {
        libraryPresenter.switchSearchParamValue(searchString)
    }

    /**
     * Read from the presenter on each access, not cached here.
     */
    val model: LibraryModel
        get() = libraryPresenter.libraryModel

    fun resetFiltersToDefault() {
        libraryPresenter.resetFiltersToDefault()
    }

    fun moveToLibraryList() {
        libraryPresenter.gotoLibraryList()
    }

    fun loadRecordUrl(recordId: Int) {
        libraryPresenter.loadRecordUrl(recordId)
    }

    fun linkLibraryUrlLiveData(): LiveData<LibraryUrl> {
        return libraryPresenter.linkLibraryUrlLiveData()
    }

    fun setUiActionChangeListener(listener: OnUiEventRefreshListener) {
        libraryPresenter.setUiActionChangeListener(listener)
    }

    fun moveOnLibraryPlayer(record: LibraryRecord) {
        libraryPresenter.gotoLibraryPlayer(record)
    }

    fun initPagination() {
        libraryPresenter.initializePagingSystem()
    }

    fun formRecentlyReadyModel() {
        libraryPresenter.formRecentlyReadyModel()
    }

    fun linkTotalItemsCount(): LiveData<Int> {
        return libraryPresenter.linkTotalItemsCount()
    }

    fun sendRequestToRetryRecord(record: LibraryRecord) {
        libraryPresenter.sendRequestToRetryRecord(record)
    }

    fun setSearchParamValue(searchString: String) {
        libraryPresenter.setSearchParamValue(searchString)
    }

    /**
     * Either lambda may be null, and both are passed through as given.
     */
    fun setBoundaryListeners(onBoundaryLambda: ((LibraryRecord) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        libraryPresenter.setBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda)
    }

    /**
     * The state is stored by the presenter, not by this view model.
     */
    fun setGlobalState(state: LibraryModel.GlobalLibraryModelState) {
        libraryPresenter.setGlobalState(state)
    }
}
