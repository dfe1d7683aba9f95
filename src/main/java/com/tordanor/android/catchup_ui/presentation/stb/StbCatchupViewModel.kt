/*
 * A lifecycle-bound view model for the STB catch-up screen that holds no state of its own. Each
 * call, LiveData link and navigation request is forwarded to the injected CatchupPresenterUI. The
 * screen starts the presenter's work through doInitialAction and observes catch-ups, dates,
 * programmes, record-state refreshes and player URLs through the link methods.
 */
package com.tordanor.android.catchup_ui.presentation.stb

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI
import com.tordanor.android.tv_core.TvModel

import javax.inject.Inject

class StbCatchupViewModel @Inject constructor(private var catchupPresenter: CatchupPresenterUI)
    : StbBaseViewModel() {

    /**
     * Both strategy hooks are empty, so switching strategy has no effect on this view model.
     */
    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
    }

    /**
     * Actions are passed to the presenter unchanged.
     */
    override fun onAction(action: Action) {
        catchupPresenter.onAction(action)
    }

    /**
     * Passing viewModelScope ties any coroutines the presenter launches to this view model,
     * because that scope is cancelled when the view model is cleared. The null state and null
     * direction are forwarded as they are.
     */
    fun doInitialAction(state: CatchupModel.GlobalCatchupModelState?, isRequestDataEnable: Boolean, udpDirection: UdpDirection?) {
        catchupPresenter.doInitialAction(viewModelScope, state, isRequestDataEnable, udpDirection)
    }

    fun linkCatchupsLiveData(): LiveData<List<Catchup>> {
        return catchupPresenter.linkCatchupList()
    }

    fun linkCatchupDateLiveData(): LiveData<List<Long>> {
        return catchupPresenter.linkDateLiveData()
    }

    fun linkCatchupProgrammesLiveData(): LiveData<List<CatchupProgramme>> {
        return catchupPresenter.linkProgrammeLiveData()
    }

    fun setUiEventRefreshListener(listener: OnUiEventRefreshListener?) {
        catchupPresenter.setUiEventRefreshListener(listener)
    }

    /**
     * The getter asks the presenter on every access, so callers always read the presenter's
     * current model and never a cached copy.
     */
    val model: CatchupModel
        get() = catchupPresenter.getModel()

    /**
     * Emits a single programme whose record state changed, rather than a whole refreshed list.
     */
    fun linkCatchupProgrammeRecordStateRefreshingLiveData(): LiveData<CatchupProgramme> {
        return catchupPresenter.linkProgrammeRecordRefreshingLiveData()
    }

    fun linkCatchUpPlayerUrlLiveData(): LiveData<MediaUrl> {
        return catchupPresenter.linkCatchUpPlayerUrlLiveData()
    }

    fun removeLastItemFromTvScreenStack() {
        catchupPresenter.removeLastItemFromTvScreenStack()
    }

    /**
     * channelId may be null; choosing the channel in that case is up to the presenter.
     */
    fun goToLiveTv(isPreviousScreenTvPlayer: Boolean, channelId: Int?) {
        catchupPresenter.goToLiveTv(isPreviousScreenTvPlayer, channelId)
    }

    fun getPreviousGlobalLiveState(): NavigationItems? {
        return catchupPresenter.getPreviousGlobalLiveState()
    }

    fun getTvModel(): TvModel {
        return catchupPresenter.getTvModel()
    }

    /**
     * The nullable result comes straight from the presenter, so callers must handle a missing
     * channel.
     */
    fun getChannelITemById(id: Int): ChannelItem? {
        return catchupPresenter.getChannelItemById(id)
    }
}
