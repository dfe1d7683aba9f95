/*
 * Connects the library screens to LibraryUseCase in both directions: UI commands for filters,
 * deletion, retry and navigation are forwarded to the use case, and results come back as events
 * through refreshEvent, which republishes them as LiveData. A paged record list is built with
 * LivePagedListBuilder over a LibraryDataSourceFactory that receives this presenter, and the
 * getLibraryPage* methods fill paging callbacks from use-case responses. initPresenterData must
 * run before any event reaches the fallback branch of refreshEvent, because that branch uses the
 * scope. initializePagingSystem must run before linkRecordsLiveData returns a list. Filter
 * switches invalidate the current data source so the list reloads with the new parameters.
 */
package com.tordanor.android.library_ui.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.LibraryUseCase
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.presenter.paging.LibraryDataSourceFactory

import java.util.concurrent.Executors

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The use case receives this instance in initPresenterData and reports back to it through
 * refreshEvent.
 */
class LibraryPresenterImpl @Inject constructor(
    private val libUseCase: LibraryUseCase,
    private val errorProcessing: ErrorProcessing
) : LibraryPresenterUI, BasePresenter {

    /**
     * Assigned only in initPresenterData; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scope: CoroutineScope
    private lateinit var config: PagedList.Config
    private var placeholders = false
    /**
     * Stays null until initializePagingSystem, so changeFilterParams and needNextPage do nothing
     * before then.
     */
    private var libraryRecordLiveData: LiveData<PagedList<LibraryRecord>>? = null
    private val libraryRecordDeletedLiveData: SingleLiveData<String> = SingleLiveData()
    private var dataSourceFactory: LibraryDataSourceFactory? = null

    /**
     * Holds only the most recent page or item list posted, not everything loaded so far.
     */
    internal val recordsLiveData: MutableLiveData<List<LibraryRecord>> = MutableLiveData()
    internal val totalItemsCountLiveData: MutableLiveData<Int> = MutableLiveData()
    private val mainScreenLiveData: SingleLiveData<List<LibraryRecord>> = SingleLiveData()
    private val recordUrlLiveData: SingleLiveData<LibraryUrl> = SingleLiveData()

    private var onUiEventRefreshListener: OnUiEventRefreshListener? = null
    /**
     * Both lambdas are read by onBoundaryCallBack and may be null, in which case that boundary
     * event is ignored.
     */
    private var boundaryListenerLambda: ((LibraryRecord) -> Unit)? = null
    private var boundaryListenerZeroITemsLambda: (() -> Unit)? = null

    /**
     * Known library events go to private methods that post to LiveData; any other event is
     * forwarded to the UI listener on Dispatchers.Main, so the listener runs on the main thread
     * whatever thread delivered the event.
     */
    override fun refreshEvent(event: Event) {
        when (event) {
            is LibraryModel.LibraryEvent.RefreshMainScreenRecordsEvent -> refreshMainScreenRecords(event.content)
            is LibraryModel.LibraryEvent.RefreshRecordUrlLiveDataEvent -> refreshRecordUrlLiveData(event.url)
            is LibraryModel.LibraryEvent.RefreshRecordsLiveDataEvent -> refreshRecordsLiveData(event.items)
            is LibraryModel.LibraryEvent.ObtainDeleteResponseEvent -> obtainDeleteResponse(event.recordName)
            is LibraryModel.LibraryEvent.RunNoVideoInputEvent -> runNoVideoInput()
            else -> {
                scope.launch(Dispatchers.Main) {
                    onUiEventRefreshListener?.onUiEventReceived(event)
                }
            }
        }
    }

    override fun clearAll() {
        libUseCase.clearAll()
    }

    // Placeholders are always kept disabled, whatever is requested
    override fun setPlaceholders(enabled: Boolean) {
        placeholders = false
    }

    override fun setBoundaryListener(onBoundaryLambda: ((LibraryRecord) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        boundaryListenerLambda = onBoundaryLambda
        boundaryListenerZeroITemsLambda = onBoundaryZeroLambda
    }

    override fun sendRequestToDeletePoolRecords(deletePool: List<LibraryRecord>) {
        libUseCase.sendCommandToDeleteRecordsPool(deletePool)
    }

    override fun initPresenterData(scope: CoroutineScope) {
        this.scope = scope
        libUseCase.initData(scope, this)
    }

    override fun setUiActionChangeListener(listener: OnUiEventRefreshListener) {
        onUiEventRefreshListener = listener
    }

    override fun showErrorScreen(dataResult: DataResult<*>) {
        // The star-projected result is cast to DataResult<Any> to match the type of
        // errorDataForPost.
        errorProcessing.errorDataForPost.postValue(dataResult as DataResult<Any>)
    }

    override fun setDefaultStrategy() {
        libUseCase.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        libUseCase.setStubStrategy()
    }

    override fun savePreviouspage() {

    }

    /**
     * Empty results fire the zero-items lambda and the first loaded item fires the front lambda;
     * reaching the end only calls the base implementation.
     */
    private val onBoundaryCallBack = object : PagedList.BoundaryCallback<LibraryRecord>() {
        override fun onZeroItemsLoaded() {
            boundaryListenerZeroITemsLambda?.invoke()
            super.onZeroItemsLoaded()
        }

        override fun onItemAtEndLoaded(itemAtEnd: LibraryRecord) {
            super.onItemAtEndLoaded(itemAtEnd)
        }

        override fun onItemAtFrontLoaded(itemAtFront: LibraryRecord) {
            boundaryListenerLambda?.invoke(itemAtFront)
            super.onItemAtFrontLoaded(itemAtFront)
        }
    }

    /**
     * Pages hold 25 items, and the initial load is also 25 rather than a larger hint; prefetch
     * starts 30 items from the edge, and placeholders are off because setPlaceholders only ever
     * stores false.
     */
    private fun initializeConfigForPaging() {
        config = PagedList.Config.Builder()
            .setPageSize(PAGE_SIZE)
            .setEnablePlaceholders(placeholders)
            .setPrefetchDistance(PREFETCH_DISTANCE)
            .setInitialLoadSizeHint(PAGE_SIZE)
            .build()
    }

    private fun initializePagingList() {
        // The !! throws if the factory has not been created, which initializePagingSystem prevents
        // by creating it first.
        val factory = dataSourceFactory!! as (DataSource.Factory<Int, LibraryRecord>)
        // Each build gets its own single-thread executor, so page fetches run one at a time off
        // the main thread.
        libraryRecordLiveData = LivePagedListBuilder(factory, config)
            .setBoundaryCallback(onBoundaryCallBack)
            .setFetchExecutor(Executors.newSingleThreadExecutor())
            .build()
    }

    /**
     * The order matters: initializePagingList reads both the factory and the config. Each call
     * replaces libraryRecordLiveData, so observers must fetch it again through
     * linkRecordsLiveData.
     */
    override fun initializePagingSystem() {
        // Uses setValue, so this must be called on the main thread.
        recordsLiveData.value = null

        initializeDataSourceFactory()
        initializeConfigForPaging()
        initializePagingList()
    }

    private fun initializeDataSourceFactory() {
        dataSourceFactory = LibraryDataSourceFactory(this)
    }

    private fun changeFilterParams() {
        // Invalidating makes the paged LiveData ask the factory for a new data source and emit a
        // fresh list built with the current use-case filters.
        libraryRecordLiveData?.value?.dataSource?.invalidate()
    }

    override fun getLibraryPageInitial(
            callback: PageKeyedDataSource.LoadInitialCallback<Int, LibraryRecord>,
            requestParams: LibraryRequestModel
    ) {
        // position and totalCount must be non-null here. A key is replaced with null on the first
        // or last page, so paging stops requesting in that direction; for example, isFirstPage
        // true means loadBefore is never requested.
        libUseCase.getLibraryRecordsForLibrary(requestParams)
        { libPage, position, totalCount, previousKey, nextKey, isFirstPage, isLastPage ->
            callback.onResult(
                    libPage,
                    position!!,
                    totalCount!!,
                    if (isFirstPage == true) null else previousKey,
                    if (isLastPage == true) null else nextKey
            )
            // The raw page and the total also go to the non-paged observers.
            recordsLiveData.postValue(libPage)
            totalItemsCountLiveData.postValue(totalCount)
        }
    }

    override fun getLibraryPageLoadAfter(
            callback: PageKeyedDataSource.LoadCallback<Int, LibraryRecord>,
            requestParams: LibraryRequestModel
    ) {
        // On the last page the next key is null; on any other page a null nextKey makes the !!
        // throw.
        libUseCase.getLibraryRecordsForLibrary(requestParams)
        { libPage, _, _, _, nextKey, _, isLastPage ->
            callback.onResult(
                    libPage,
                    if (isLastPage == true) null else nextKey!!
            )
            recordsLiveData.postValue(libPage)
        }
    }

    override fun getLibraryPageLoadBefore(
            callback: PageKeyedDataSource.LoadCallback<Int, LibraryRecord>,
            requestParams: LibraryRequestModel
    ) {
        // Mirrors loadAfter but in the other direction; previousKey may be null without throwing.
        libUseCase.getLibraryRecordsForLibrary(requestParams)
        { libPage, _, _, previousKey, _, isFirstPage, _ ->
            callback.onResult(
                    libPage,
                    if (isFirstPage == true) null else previousKey
            )
            recordsLiveData.postValue(libPage)
        }
    }

    override fun needNextPage(index: Int) {
        // Only indices below loadedCount trigger a load. With 25 loaded, index 24 calls loadAround
        // and index 25 is ignored.
        if (libraryRecordLiveData?.value != null && index < libraryRecordLiveData?.value?.loadedCount!!) {
            libraryRecordLiveData?.value?.loadAround(index)
        }
    }

    override fun removeRecord(libraryRecord: LibraryRecord) {
        libUseCase.sendCommandToDeleteRecord(libraryRecord)
    }

    private fun obtainDeleteResponse(recordName: String) {
        // A successful deletion is reported as the record name, delivered once through
        // SingleLiveData.
        libraryRecordDeletedLiveData.postValue(recordName)
    }

    override fun sendRequestToRetryRecord(record: LibraryRecord) {
        libUseCase.sendRequestToRetryRecord(record)
    }

    override val libraryModel: LibraryModel
        get() {
            // Logs the use case on every read of the model.
            SPlog.d(TAG, "getLibraryModel() usecase $libUseCase")
            return libUseCase.model
        }

    override fun linkTotalItemsCount(): LiveData<Int> {
        return totalItemsCountLiveData
    }

    override fun linkRecordsLiveData(): LiveData<PagedList<LibraryRecord>>? {
        return libraryRecordLiveData
    }

    override fun linkRecordDeletedLiveData(): LiveData<String> {
        return libraryRecordDeletedLiveData
    }

    override fun linkNonPagedRecordsLiveData(): LiveData<List<LibraryRecord>> {
        return recordsLiveData
    }

    override fun setLastSelectedRecord(lastSelectedRecord: LibraryRecord?) {
        libUseCase.setLastSelectedRecord(lastSelectedRecord)
    }

    override fun switchStatusFilterValue(filterParam: StatusFilterParamValue) {
        // Each switch* method stores the new value in the use case first and then invalidates, so
        // the reloaded data source sees the new value.
        libUseCase.setStatusFilterValue(filterParam)
        changeFilterParams()
    }

    override fun switchDateSortParamValue(sortParam: DateSortParamValue) {
        libUseCase.setDateSortParamValue(sortParam)
        changeFilterParams()
    }

    override fun switchNameSortParamValue(sortParam: NameSortParamValue) {
        libUseCase.setNameParamValue(sortParam)
        changeFilterParams()
    }

    override fun switchSearchParamValue(searchString: String) {
        libUseCase.setSearchParamValue(searchString)
        changeFilterParams()
    }

    override fun resetFiltersToDefault() {
        libUseCase.resetFiltersToDefault()
        changeFilterParams()
    }

    override fun setGlobalState(state: LibraryModel.GlobalLibraryModelState) {
        libUseCase.setGlobalState(state)
    }

    /**
     * Unlike switchSearchParamValue, this stores the search string without reloading the list.
     */
    override fun setSearchParamValue(searchString: String) {
        libUseCase.setSearchParamValue(searchString)
    }

    override fun moveToListNormalState() {
        libUseCase.moveToListNormalState()
    }

    override fun moveToListEditState() {
        libUseCase.moveToListEditState()
    }

    override fun getRecentlyAdded() {
        // The dashboard request model is formed before the fetch; the records come back as
        // RefreshMainScreenRecordsEvent and land in mainScreenLiveData.
        libUseCase.formRequestModelForDashboard()
        libUseCase.getRecordsForDashboard()
    }

    override fun linkRecentlyAddedRecords(): LiveData<List<LibraryRecord>> {
        return mainScreenLiveData
    }

    override fun gotoLibraryPlayer(record: LibraryRecord) {
        libUseCase.gotoLibraryPlay(record)
    }

    private fun refreshRecordsLiveData(items: List<LibraryRecord>) {
        recordsLiveData.postValue(items)
    }

    private fun refreshMainScreenRecords(content: List<LibraryRecord>) {
        mainScreenLiveData.postValue(content)
    }

    override fun formRecentlyReadyModel() {
        libUseCase.formRecentlyReadyModel()
    }

    override fun gotoLibraryPlayerRecently(record: LibraryRecord) {
        SPlog.d(TAG, "gotoLibraryPlayerRecently record=$record\nusecase = $libUseCase")
        libUseCase.gotoLibraryPlayRecently(record)
    }

    override fun gotoLibraryList() {
        libUseCase.gotoLibraryList()
    }

    private fun refreshRecordUrlLiveData(url: LibraryUrl) {
        recordUrlLiveData.postValue(url)
    }

    private fun runNoVideoInput() {
        // Uses setValue, so the event must arrive on the main thread; observers of the URL
        // LiveData receive null.
        recordUrlLiveData.value = null
    }

    override fun linkLibraryUrlLiveData(): LiveData<LibraryUrl> {
        return recordUrlLiveData
    }

    /**
     * The URL is delivered later through RefreshRecordUrlLiveDataEvent into recordUrlLiveData.
     */
    override fun loadRecordUrl(recordId: Int) {
        libUseCase.loadRecordUrl(recordId)
    }

    override fun resetFiltersToDefaultWithoutInvalidate() {
        // Resets the filters without invalidating the data source, so the list shown keeps its
        // current contents until the next reload.
        libUseCase.resetFiltersToDefault()
    }

    companion object {
        private const val TAG = "LibraryPresenterImpl"
        /**
         * Used for both the page size and the initial load hint.
         */
        private const val PAGE_SIZE = 25
        private const val PREFETCH_DISTANCE = 30
    }
}
