/*
 * Contract the VOD UI uses to drive search and screen state: it starts the use case with a scope
 * and the movie and TV-show flags, moves between screen states, and observes search results. It
 * also sets filter flags, triggers searches, and clears results.
 */
package com.tordanor.android.vod_ui.presenter

import androidx.lifecycle.MutableLiveData
import com.tordanor.android.VodModel
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import kotlinx.coroutines.CoroutineScope

interface VodPresenterUi {

    fun initMainData(viewModelScope: CoroutineScope, isMoviesEnable: Boolean, isTvShowEnable: Boolean)
    fun moveToScreenState(state: VodModel.GlobalVodModelState)
    fun getVodModel(): VodModel
    fun setGlobalVodModelState(state: VodModel.GlobalVodModelState)
    fun setUiActionChangeListener(listener: OnUiEventRefreshListener?)

    /**
     * Declared as MutableLiveData, while the implementation returns a SingleLiveData, a subtype,
     * so callers can also write to it.
     */
    fun linkSearchResultLivedata(): MutableLiveData<List<com.tordanor.android.base_core.domain.movie.Vod>>
    fun doSearch(q: String)
    fun setIsNeedClearingData(value: Boolean)
    fun clearData()
    fun setIsMoviesResultNeedShow(needShow: Boolean)
    fun setIsTvShowNeedShow(needShow: Boolean)
    fun updateSearchResult()
}
