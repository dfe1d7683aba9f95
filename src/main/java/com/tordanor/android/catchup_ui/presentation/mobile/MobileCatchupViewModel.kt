/*
 * Exposes catchup data to a mobile screen by handing each call straight to the injected
 * CatchupPresenterUI, which holds the state and the LiveData. The screen first calls
 * doInitialAction to start loading, then observes the linked LiveData streams for channels, dates,
 * programmes, record-state refreshes and player URLs. Actions from the UI are routed to the
 * presenter through onAction.
 */
package com.tordanor.android.catchup_ui.presentation.mobile

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI

import javax.inject.Inject

class MobileCatchupViewModel @Inject constructor(
    private val catchupPresenter: CatchupPresenterUI,
) : MobileBaseViewModel() {
    override fun setStubStrategy() {
        // not using
    }

    override fun setDefaultStrategy() {
        // not using
    }

    override fun onAction(action: Action) {
        catchupPresenter.onAction(action)
    }

    /**
     * Passes viewModelScope, so coroutines the presenter starts there are cancelled when this
     * ViewModel is cleared; isRequestDataEnable and state go through unchanged.
     */
    fun doInitialAction(state: CatchupModel.GlobalCatchupModelState?, isRequestDataEnable: Boolean) {
        catchupPresenter.doInitialAction(viewModelScope, state, isRequestDataEnable, null)
    }

    /**
     * Every link method returns the presenter's LiveData, so all observers share one stream rather
     * than a copy held here.
     */
    fun linkCathupsLivedata(): LiveData<List<Catchup>> {
        return catchupPresenter.linkCatchupList()
    }

    fun linkCatchupDateLiveData(): LiveData<List<Long>> {
        return catchupPresenter.linkDateLiveData()
    }

    fun linkCatchupProgrammesLiveData(): LiveData<List<CatchupProgramme>> {
        return catchupPresenter.linkProgrammeLiveData()
    }

    fun getCatchupItemByChannelId(id: Int): CatchupItem? {
        return catchupPresenter.getCatchupItemByChannelId(id)
    }

    /**
     * Forwards the call and returns its Unit result.
     */
    fun clearProgrammesAndDateLiveData() {
        return catchupPresenter.clearProgrammesAndDateLiveData()
    }

    /**
     * Read from the presenter on each access, so it reflects the presenter's current model rather
     * than a cached one.
     */
    val model: CatchupModel
        get() = catchupPresenter.getModel()

    fun setUiEventRefreshListener(listener: OnUiEventRefreshListener?) {
        catchupPresenter.setUiEventRefreshListener(listener)
    }

    fun linkCatchupProgrammeRecordStateRefreshingLiveData(): LiveData<CatchupProgramme> {
        return catchupPresenter.linkProgrammeRecordRefreshingLiveData()
    }

    fun linkCatchUpPlayerUrlLiveData(): LiveData<MediaUrl> {
        return catchupPresenter.linkCatchUpPlayerUrlLiveData()
    }
}
