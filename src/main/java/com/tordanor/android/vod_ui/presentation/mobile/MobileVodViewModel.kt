/*
 * Gives the mobile UI access to the VOD search presenter. Every public member passes straight
 * through to presenterUi, so state such as the search result LiveData and the screen state lives
 * in the presenter, not here. The three overrides from MobileBaseViewModel are left empty.
 */
package com.tordanor.android.vod_ui.presentation.mobile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.VodModel
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.vod_ui.presenter.VodPresenterUi

import javax.inject.Inject

class MobileVodViewModel @Inject constructor(var presenterUi: VodPresenterUi) : MobileBaseViewModel() {

    override fun setStubStrategy() {

    }

    override fun setDefaultStrategy() {

    }

    override fun onAction(action: Action) {

    }

    fun moveToScreenState(newState: VodModel.GlobalVodModelState) = presenterUi.moveToScreenState(newState)

    /**
     * Read from the presenter on each access, not cached here.
     */
    val vodModel: VodModel get() = presenterUi.getVodModel()

    fun setUiActionChangeListener(listener: OnUiEventRefreshListener?) = presenterUi.setUiActionChangeListener(listener)

    /**
     * Hands viewModelScope to the presenter, so coroutines it launches in that scope are cancelled
     * when this view model is cleared.
     */
    fun initMainData(isMoviesEnable: Boolean, isTvShowEnable: Boolean) = presenterUi.initMainData(viewModelScope, isMoviesEnable, isTvShowEnable)

    /**
     * Returns the presenter's own LiveData object, so callers observe the presenter's list
     * directly.
     */
    fun linkSearchResultLiveData(): MutableLiveData<List<Vod>> {
        return presenterUi.linkSearchResultLivedata()
    }

    fun setIsNeedShowMoviesResult(needShow: Boolean) {
        presenterUi.setIsMoviesResultNeedShow(needShow)
    }

    fun setIsNeedShowTvShowResult(needShow: Boolean) {
        presenterUi.setIsTvShowNeedShow(needShow)
    }

    fun updateSearchResult() = presenterUi.updateSearchResult()

    fun doSearch(value: String) = presenterUi.doSearch(value)

    fun clearData() = presenterUi.clearData()

    fun setIsNeedClearingData(value: Boolean) = presenterUi.setIsNeedClearingData(value)
}
