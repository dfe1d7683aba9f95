/*
 * Bridges a catchup screen to two domain use cases. Actions go in through onAction, which routes
 * each one to the catchup or the TV use case, and results come back as events through
 * refreshEvent. Each handled event is posted into one of five LiveData holders exposed by the link
 * methods, and unhandled events go to the registered listener. doInitialAction is the call that
 * hands this presenter to both use cases as the receiver of their events.
 */
package com.tordanor.android.catchup_ui.presenter

import androidx.lifecycle.LiveData

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.catchup_core.CatchupUseCase
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.catchup_core.entity.CatchupEvent
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvUseCase
import com.tordanor.android.tv_core.entity.TvAction

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

/**
 * errorProcessing is used only to post error results. The two use cases hold the catchup and TV
 * models that the getters read.
 */
class CatchupPresenterImpl @Inject constructor(
    private val catchupUseCase: CatchupUseCase,
    private val errorProcessing: ErrorProcessing,
    private val tvUseCase: TvUseCase
) : CatchupPresenterUI, BasePresenter {

    /**
     * Receives every event that refreshEvent does not map to a LiveData holder. While it is null,
     * those events are dropped.
     */
    private var onUiEventRefreshListener: OnUiEventRefreshListener? = null
    private var scope: CoroutineScope? = null

    override fun setUiEventRefreshListener(listener: OnUiEventRefreshListener?) {
        this.onUiEventRefreshListener = listener
    }

    /**
     * isRequestDataEnable and udpDirection reach only the catchup use case, because onAction gives
     * the TV use case fixed values.
     */
    override fun doInitialAction(
        viewModelScope: CoroutineScope,
        state: CatchupModel.GlobalCatchupModelState?,
        isRequestDataEnable: Boolean,
        udpDirection: UdpDirection?
    ) {
        this.scope = viewModelScope
        onAction(CatchupAction.InitialAction(viewModelScope, this, state, isRequestDataEnable, udpDirection))
    }

    /**
     * Unlike clearAll, which posts, this assigns the values at once. LiveData allows that only on
     * the main thread, and observers see the nulls before this returns.
     */
    override fun clearProgrammesAndDateLiveData() {
        catchupProgrammeLiveData.value = null
        programmeDateLiveData.value = null
    }


    override fun onAction(action: Action) {
        // On the initial action the TV use case is initialised first, with isRequestDataEnable false and no
        // UDP direction. The catchup use case then gets the same action, so both report their
        // events to this presenter.
        if (action is CatchupAction.InitialAction) {
            tvUseCase.onAction(TvAction.InitialAction(action.scope, action.presenter, isRequestDataEnable = false, null, udpDirection = null))
            catchupUseCase.onAction(action)
        } else if (action is TvAction) {
            // Any other TvAction goes only to the TV use case. Every remaining action, of whatever
            // type, falls through to the catchup use case.
            tvUseCase.onAction(action)
        } else {
            catchupUseCase.onAction(action)
        }
    }

    override fun refreshEvent(event: Event) {
        SPlog.d("Event", "event received $event")
        when (event) {
            is CatchupEvent.RunNoVideoInputEvent -> {
                runNoVideoInput()
            }
            is CatchupEvent.RunVideoEvent -> {
                runVideo(event.data)
            }
            is CatchupEvent.RefreshProgrammesListEvent -> {
                refreshProgrammesList(event.catchupProgrammesList, event.cathupId)
            }
            is CatchupEvent.RefreshDateListEvent -> {
                refreshDateList(event.catchupDateList, event.catchupId)
            }
            is CatchupEvent.RefreshCatchupListEvent -> {
                refreshCatchupList(event.data)
            }
            is CatchupEvent.RefreshProgrammesRecordStateEvent -> {
                refreshProgrammesRecordState(event.programme)
            }
            is CatchupEvent.ClearEvent -> {
                clearAll()
            }
            else -> {
                // Any event not of the catchup types above is forwarded unchanged. If no listener
                // is set, it is lost.
                onUiEventRefreshListener?.onUiEventReceived(event)
            }
        }
    }

    /**
     * Catchup LiveData is cleared by posting, before the TV stack and TV data are cleared.
     */
    override fun clearAll() {
        catchupsLiveData.postValue(null)
        programmeDateLiveData.postValue(null)
        catchupProgrammeLiveData.postValue(null)
        // TV data is cleared synchronously, so it is already gone when observers receive the
        // posted nulls.
        clearTvData()
    }

    override fun getCatchupItemByChannelId(id: Int) = catchupUseCase.getCatchupByChannelId(id)

    override fun showErrorScreen(dataResult: DataResult<*>) {
        // The cast changes only the static type argument. Generics are erased, so it cannot fail
        // at runtime for any DataResult.
        @Suppress("UNCHECKED_CAST")
        this.errorProcessing.errorDataForPost.postValue(dataResult as DataResult<Any>)
    }

    override fun getModel(): CatchupModel {
        return catchupUseCase.model
    }

    override fun removeLastItemFromTvScreenStack() {
        tvUseCase.removeLastStateFromStack()
    }
    override fun getTvModel() = tvUseCase.getModel()
    override fun getChannelItemById(id: Int) = tvUseCase.getChannelItemById(id)
    /**
     * Returns null when the TV model holds no previous global state.
     */
    override fun getPreviousGlobalLiveState(
    ): NavigationItems? {
        return tvUseCase.getModel().previousGlobalTvState
    }

    override fun clearTvData() {
        tvUseCase.clearLiveStack()
        tvUseCase.clearAll()
    }

    private val catchupsLiveData = SingleLiveData<List<Catchup>>()
    private fun refreshCatchupList(data: List<Catchup>) {
        // postValue may be called from any thread. If several lists are posted before the main
        // thread dispatches, observers see only the last one.
        catchupsLiveData.postValue(data)
    }

    override fun linkCatchupList(): LiveData<List<Catchup>> = catchupsLiveData

    private var programmeDateLiveData = SingleLiveData<List<Long>>()

    private fun refreshDateList(catchupDateList: List<Long>, cathupId: Int) {
        programmeDateLiveData.postValue(catchupDateList)
    }

    override fun linkDateLiveData(): LiveData<List<Long>> = programmeDateLiveData

    private var catchupProgrammeLiveData = SingleLiveData<List<CatchupProgramme>>()

    private fun refreshProgrammesList(catchupProgrammesList: List<CatchupProgramme>, cathupId: Int) {
        catchupProgrammeLiveData.postValue(catchupProgrammesList)
    }

    private val catchupMediaUrlLiveData = SingleLiveData<MediaUrl>()

    /**
     * A CatchUpUrl is posted into a MediaUrl holder, so observers of linkCatchUpPlayerUrlLiveData
     * receive it as a MediaUrl. The null posted by runNoVideoInput is the only other value they
     * get.
     */
    private fun runVideo(data: CatchUpUrl) {
        catchupMediaUrlLiveData.postValue(data)
    }

    private fun runNoVideoInput() {
        // Like runVideo, this posts the cleared URL, so it can be called from any thread.
        catchupMediaUrlLiveData.postValue(null)
    }

    override fun linkProgrammeLiveData(): LiveData<List<CatchupProgramme>> = catchupProgrammeLiveData
    override fun linkCatchUpPlayerUrlLiveData(): LiveData<MediaUrl> = catchupMediaUrlLiveData

    override fun goToLiveTv(isPreviousScreenTvPlayer: Boolean, channelId: Int?) {
    }

    /**
     * Carries the single programme whose record state changed, kept apart from the full programme
     * list in catchupProgrammeLiveData.
     */
    private val catchupProgrammeRecordRefreshingLiveData = SingleLiveData<CatchupProgramme>()

    private fun refreshProgrammesRecordState(programme: CatchupProgramme) {
        catchupProgrammeRecordRefreshingLiveData.postValue(programme)
    }

    override fun linkProgrammeRecordRefreshingLiveData(): LiveData<CatchupProgramme> = catchupProgrammeRecordRefreshingLiveData

}
