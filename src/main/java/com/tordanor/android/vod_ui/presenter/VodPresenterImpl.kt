/*
 * Connects the VOD screen's UI to VodUseCase. Nearly every call is forwarded to the use case
 * unchanged, and events coming back through refreshEvent are split between a search-result
 * SingleLiveData and an optional UI listener. initMainData hands this presenter and the caller's
 * coroutine scope to the use case together with the movie and TV-show flags. Errors go to the
 * shared error LiveData held by ErrorProcessing.
 */
package com.tordanor.android.vod_ui.presenter

import com.tordanor.android.VodModel
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.vod_core.VodUseCase
import kotlinx.coroutines.CoroutineScope
import javax.inject.Inject

class VodPresenterImpl @Inject constructor(private var useCase: VodUseCase,
                                           private var errorProcessing: ErrorProcessing) : VodPresenterUi, BasePresenter {

    /**
     * Stays null until setUiActionChangeListener is called; while it is null, every event other
     * than a search refresh is dropped by the safe call.
     */
    private var onUiEventRefreshListener: OnUiEventRefreshListener? = null
    private val searchResultLivedata = SingleLiveData<List<Vod>>()

    override fun initMainData(viewModelScope: CoroutineScope, isMoviesEnable: Boolean, isTvShowEnable: Boolean) {
        useCase.initData(this, viewModelScope, isMoviesEnable, isTvShowEnable)
    }

    override fun moveToScreenState(state: VodModel.GlobalVodModelState) {
        useCase.moveToScreenState(state)
    }

    override fun getVodModel(): VodModel {
        return useCase.getVodModel()
    }

    override fun setGlobalVodModelState(state: VodModel.GlobalVodModelState) {
        useCase.setScreenState(state)
    }

    override fun showErrorScreen(dataResult: DataResult<*>) {
        // The wildcard result is cast to DataResult<Any> so it fits the error LiveData's type, and
        // postValue lets this run off the main thread.
        @Suppress("UNCHECKED_CAST")
        errorProcessing.errorDataForPost.postValue(dataResult as DataResult<Any>)
    }

    override fun setUiActionChangeListener(listener: OnUiEventRefreshListener?) {
        onUiEventRefreshListener = listener
    }

    /**
     * Search refreshes are kept inside the presenter and published through searchResultLivedata,
     * while every other event type is handed to the UI listener as is.
     */
    override fun refreshEvent(event: Event) {
        when (event) {
            is VodModel.VodEvent.RefreshSearchResultEvent -> refreshSearchResult(event.items)
            else -> {
                onUiEventRefreshListener?.onUiEventReceived(event)
            }
        }
    }

    private fun refreshSearchResult(items: List<Vod>) {
        // postValue can be called from any thread and delivers on the main thread; if several
        // posts arrive before delivery, only the last list is seen.
        searchResultLivedata.postValue(items)
    }

    override fun linkSearchResultLivedata(): SingleLiveData<List<Vod>> {
        return searchResultLivedata
    }

    override fun doSearch(q: String) {
        useCase.doSearch(q)
    }

    override fun clearData() {
        // Assigning value directly requires the main thread, so clearData must not be called from
        // a background thread; observers get null before the use case clears its own data.
        searchResultLivedata.value = null
        useCase.clearData()
    }

    override fun setIsMoviesResultNeedShow(needShow: Boolean) {
        useCase.setIsShowMoviesResult(needShow)
    }

    override fun setIsTvShowNeedShow(needShow: Boolean) {
        useCase.setIsShowTvShowsResult(needShow)
    }

    override fun updateSearchResult() {
        useCase.updateSearchResult()
    }

    override fun setIsNeedClearingData(value: Boolean) {
        useCase.setIsNeedClearingData(value)
    }
}
