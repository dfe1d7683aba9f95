/*
 * Loads, deletes, records and plays library records for a presenter. Repository calls run on the
 * IO dispatcher inside a caller-supplied coroutine scope, and the follow-up work resumes on Main.
 * initData must run before any method that launches a coroutine or talks to the presenter, because
 * both are lateinit. Results of list loads, deletes and URL loads pass through a swappable result
 * strategy: the default one forwards events or error screens to the presenter, and the stub one
 * drops them. Navigation and filter methods change the shared LibraryModel, and the navigation
 * ones then push the whole model to the presenter as a ModelChangeEvent.
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.tv_core.formRecordsMapForCatchup
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.LibraryModel.GlobalLibraryModelState
import com.tordanor.android.library_core.LibraryModel.LibraryEvent
import com.tordanor.android.library_core.LibraryModel.ListModState
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import dagger.Reusable
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Reusable
class LibraryUseCase @Inject constructor(
    private var repository: LibraryRepository,
) {
    private lateinit var presenter: BasePresenter
    private lateinit var scope: CoroutineScope
    /**
     * Holds the selection, global state, filters and request model for every caller of this
     * instance, so changes made through one method are seen by all later calls.
     */
    val model: LibraryModel = LibraryModel()


    /**
     * Turns each repository result into presenter events or error screens, and runs on Main
     * because every caller launches on Main.
     */
    private val defaultStrategy = object : LibraryResultStrategy {
        override fun manageDeleteRecordResult(result: DataResult<*>, recordName: String) {
            if (result.requestStatus is RequestStatus.SUCCESS) {
                presenter.refreshEvent(LibraryEvent.ObtainDeleteResponseEvent(recordName))
            }
        }

        // The paging callback gets a first offset of 0, the total count as the last offset, and
        // the neighbouring pages around model.requestModel.page; for page 3 that is prevPage 2 and
        // nextPage 4.
        override fun manageLibraryRecordsResult(result: DataResult<LibraryContent>, pagingCallbackLambda: (content: List<LibraryRecord>, firstPagingOffset: Int?, lastPagingOffset: Int?, prevPage: Int?, nextPage: Int? , first:Boolean?, last: Boolean?) -> Unit) {
            if (result.requestStatus is RequestStatus.SUCCESS) {
                // The total is stored in the model only when the response carries one; the
                // callback below still receives it even when it is null.
                result.data?.totalElements?.let {
                    model.setTotalElements(it)
                }
                // On success this requires data, content, first, last and requestModel.page to be
                // non-null; any null throws a NullPointerException.
                pagingCallbackLambda.invoke(
                    result.data!!.content!!,
                    0,
                    result.data!!.totalElements,
                    model.requestModel.page!! - 1,
                    model.requestModel.page!! + 1 ,
                    result.data!!.first!!,
                    result.data!!.last!!
                )
            } else {
                // Any non-success status, including ERROR results built from caught exceptions,
                // goes to the error screen.
                presenter.showErrorScreen(result)
            }
        }

        override fun manageLoadRecordUrlResult(result: DataResult<LibraryUrl>) {
            val url = result.data
            // A success with no URL body takes the failure branch.
            if (result.requestStatus is RequestStatus.SUCCESS && url != null) {
                presenter.refreshEvent(LibraryEvent.RefreshRecordUrlLiveDataEvent(url))

            } else {
                // The error screen appears only for connection or session errors, but every
                // failure still emits RunNoVideoInputEvent so the player can react.
                noConnectionNoSessionErrorProcessing(result)
                presenter.refreshEvent(LibraryEvent.RunNoVideoInputEvent)
            }
        }
    }

    // Ignores all results
    private val stubStrategy = object : LibraryResultStrategy {
        override fun manageDeleteRecordResult(result: DataResult<*>, recordName: String) = Unit

        override fun manageLibraryRecordsResult(result: DataResult<LibraryContent>, pagingCallbackLambda: (content: List<LibraryRecord>, firstPagingOffset: Int?, lastPagingOffset: Int?, firstPage: Int?, lastPage: Int?, first:Boolean?, last: Boolean?) -> Unit) = Unit

        override fun manageLoadRecordUrlResult(result: DataResult<LibraryUrl>) = Unit
    }

    /**
     * The strategy is read only when a result arrives, so a switch made while a request is in
     * flight decides how that result is handled.
     */
    private var strategy: LibraryResultStrategy = defaultStrategy

    fun setDefaultStrategy() {
        strategy = defaultStrategy
    }

    fun setStubStrategy() {
        strategy = stubStrategy
    }

    /**
     * Must be called before any launching or presenter-facing method; otherwise the lateinit
     * fields throw UninitializedPropertyAccessException.
     */
    fun initData(scope: CoroutineScope, presenter: BasePresenter) {
        this.scope = scope
        this.presenter = presenter
    }

    fun getLibraryRecordsForLibrary(requestModel: LibraryRequestModel, pagingCallbackLambda: (content: List<LibraryRecord>, firstPagingOffset: Int?, lastPagingOffset: Int?, firstPage: Int?, lastPage: Int?, first:Boolean?, last: Boolean?) -> Unit) {
        scope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                getLibraryRecords(requestModel)
            }
            strategy.manageLibraryRecordsResult(result, pagingCallbackLambda = pagingCallbackLambda)
        }
    }

    /**
     * Returns the result straight to the caller instead of going through the strategy; an
     * exception becomes an ERROR result with the exception's message, or an empty string if it has
     * none.
     */
    suspend fun sendCommandToAddRecordItem(startTime: Long, endTime: Long, channelId: Int): DataResult<IdDTO> {
        return try {
            withContext(Dispatchers.IO) {
                repository.startProgrammRecording(channelId, startTime, endTime)
            }
        } catch (ex: Exception) {
            DataResult(RequestStatus.ERROR(message = ex.message ?: "", throwable = ex), null)
        }
    }

    fun sendCommandToDeleteRecord(libraryRecord: LibraryRecord) {
        scope.launch(Dispatchers.Main) {
            val result = try {
                withContext(Dispatchers.IO) {
                    repository.deleteLibraryRecord(libraryRecord.id)
                }
            } catch (ex: Exception) {
                DataResult(RequestStatus.ERROR(message = ex.message ?: "", throwable = ex), null)
            }
            strategy.manageDeleteRecordResult(result, libraryRecord.name)
        }
    }

    /**
     * Switches no dispatcher itself, so it runs in the caller's context; repository exceptions
     * come back as ERROR results rather than being thrown.
     */
    internal suspend fun getLibraryRecords(requestModel: LibraryRequestModel): DataResult<LibraryContent> {
        return try {
            repository.getLibraryRecords(requestModel)
        } catch (ex: Exception) {
            DataResult(RequestStatus.ERROR(message = ex.message ?: "", throwable = ex), null)
        }
    }

    suspend fun mapperLibraryRecordsForCatchupFeature(
        requestModel: LibraryRequestModel,
    ): DataResult<Map<Int, Map<Long, InternalRecordStatus>>> {
        // A non-success status is passed through with null data, while a success requires non-null
        // data to build the channel-to-time status map.
        val data = getLibraryRecords(requestModel)
        return if (data.requestStatus is RequestStatus.SUCCESS) {
            DataResult(data.requestStatus, data.data!!.formRecordsMapForCatchup())
        } else {
            DataResult(data.requestStatus, null)
        }
    }

    fun loadRecordUrl(recordId: Int) {
        scope.launch(Dispatchers.Main) {
            val result = try {
                withContext(Dispatchers.IO) {
                    repository.getLibraryRecordUrl(recordId)
                }
            } catch (ex: Exception) {
                DataResult(RequestStatus.ERROR(message = ex.message ?: "", throwable = ex), null)
            }
            strategy.manageLoadRecordUrlResult(result)
        }
    }

    private fun noConnectionNoSessionErrorProcessing(dataResult: DataResult<LibraryUrl>) {
        // Statuses other than ERROR, such as a success with a null URL, return here without
        // showing any screen.
        val errorStatus = dataResult.requestStatus as? RequestStatus.ERROR ?: return
        if (isConnectionError(errorStatus.internalError) ||
            isNoSessionError(errorStatus.internalError)
        ) {
            presenter.showErrorScreen(dataResult)
        }
    }

    fun gotoLibraryList() {
        model.libraryModelState = GlobalLibraryModelState.LIST(ListModState.NORMAL)
        presenter.refreshEvent(LibraryEvent.ModelChangeEvent(model))
    }

    fun gotoLibraryPlay(record: LibraryRecord) {
        model.lastSelectedRecord = record
        model.libraryModelState = GlobalLibraryModelState.PLAYER
        presenter.refreshEvent(LibraryEvent.ModelChangeEvent(model))
    }

    /**
     * The recently-ready setup runs first, so the player state and record assigned afterwards
     * override any values it sets for them.
     */
    fun gotoLibraryPlayRecently(record: LibraryRecord) {
        model.setUpRecentlyReadyModel()
        model.libraryModelState = GlobalLibraryModelState.PLAYER
        model.lastSelectedRecord = record
        presenter.refreshEvent(LibraryEvent.ModelChangeEvent(model))
    }

    fun moveToListNormalState() {
        model.libraryModelState = GlobalLibraryModelState.LIST(ListModState.NORMAL)
        presenter.refreshEvent(LibraryEvent.ModelChangeEvent(model))
    }

    fun moveToListEditState() {
        model.libraryModelState = GlobalLibraryModelState.LIST(ListModState.EDIT)
        presenter.refreshEvent(LibraryEvent.ModelChangeEvent(model))
    }

    /**
     * Only updates the model; the presenter sees the change with the next ModelChangeEvent.
     */
    fun setLastSelectedRecord(lastSelectedRecord: LibraryRecord?) {
        model.lastSelectedRecord = lastSelectedRecord
    }

    /**
     * These filter setters change the model only and trigger no reload, so a fetch must be started
     * separately.
     */
    fun setStatusFilterValue(filterParam: StatusFilterParamValue) {
        model.setStatusFilterValue(filterParam)
    }

    fun setDateSortParamValue(sortParam: DateSortParamValue) {
        model.setDateSortParamValue(sortParam)
    }

    fun setNameParamValue(sortParam: NameSortParamValue) {
        model.setNameSortParamValue(sortParam)
    }

    fun setSearchParamValue(searchString: String) {
        model.setSearchValue(searchString)
    }

    fun resetFiltersToDefault() {
        model.resetFilterParamToDefault()
    }

    /**
     * Call this before getRecordsForDashboard, which reads model.requestModel when its coroutine
     * runs.
     */
    fun formRequestModelForDashboard() {
        model.setRecentlyRequestParamForDashboard()
    }

    fun getRecordsForDashboard() {
        scope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                getLibraryRecords(model.requestModel)
            }
            if (result.requestStatus is RequestStatus.SUCCESS) {
                // On success the content list must be non-null, or a NullPointerException is
                // thrown on Main.
                presenter.refreshEvent(LibraryEvent.RefreshMainScreenRecordsEvent(result.data!!.content!!))
            } else {
                presenter.showErrorScreen(result)
            }
        }
    }

    fun setGlobalState(state: GlobalLibraryModelState) {
        model.setGlobalState(state)
    }

    fun formRecentlyReadyModel() {
        model.setUpRecentlyReadyModel()
    }

    /**
     * Resets the selection and filters but leaves the global state as it is.
     */
    fun clearAll() {
        model.lastSelectedRecord = null
        model.resetFilterParamToDefault()
    }

    /**
     * The outcome is neither returned nor reported, and the record must have a channel, or
     * channel!! throws.
     */
    fun sendRequestToRetryRecord(record: LibraryRecord) {
        scope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                sendCommandToAddRecordItem(
                    startTime = record.start,
                    endTime = record.stop,
                    channelId = record.channel!!.id
                )
            }
        }
    }

    fun sendCommandToDeleteRecordsPool(deletePool : List<LibraryRecord>) {
        scope.launch(Dispatchers.Main) {
            try {
                // The pool is stored in the model before the request, so it stays there even if
                // the delete fails.
                model.setDeletedList(deletePool)
                withContext(Dispatchers.IO) {
                    repository.sendCommandToDeleteRecordsPool(deletePool)
                }
            } catch (ex: Exception) {
                // The error result is built but never passed on, so neither success nor failure
                // reaches the presenter.
                DataResult<IdDTO>(RequestStatus.ERROR(message = ex.message ?: "", throwable = ex), null)
            }
        }
    }
}
