/*
 * Sits between the EPG screen and two use cases: UI actions come in through onAction and are
 * routed to the TV use case, the EPG use case or both. Results come back through refreshEvent and
 * are posted to single-shot LiveData streams, which the view reads through the link methods.
 * doInitialAction keeps the caller's scope and starts both use cases by dispatching an EPG initial
 * action. Events this class does not handle are passed on to the optional UI listener.
 */
package com.tordanor.android.epg_ui.presenter.epg

import androidx.lifecycle.LiveData
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.epg_core.EpgModel
import com.tordanor.android.epg_core.EpgUseCase
import com.tordanor.android.epg_core.entity.EpgAction
import com.tordanor.android.epg_core.entity.EpgEvent
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvUseCase
import com.tordanor.android.tv_core.entity.TvAction
import kotlinx.coroutines.CoroutineScope
import javax.inject.Inject

class EpgPresenterImpl @Inject constructor(
    private val epgUseCase: EpgUseCase,
    private val tvUseCase: TvUseCase,
    private val errorProcessing: ErrorProcessing,
) : BasePresenter {

    private var scope: CoroutineScope? = null
    private var uiEventRefreshListener: OnUiEventRefreshListener? = null

    private val epgItemsLiveData = SingleLiveData<List<EpgItem>>()
    /**
     * Carries the UpdateEpgItemsEvent payload as received; its two Int values are passed through
     * without being read here.
     */
    private val epgItemsUpdateResultLiveData = SingleLiveData<Triple<Int, List<EpgItem>, Int>>()
    private val epgCategoryLiveData = SingleLiveData<List<TvCategory>>()
    /**
     * Size of the last full EPG list, posted together with that list by refreshEpgItems.
     */
    private val channelsInCategoryLiveData = SingleLiveData<Int>()

    /**
     * Name of a programme whose recording state changed, posted by refreshProgrammeRecord.
     */
    private val epgProgrammeRecordRefreshingLiveData = SingleLiveData<String>()

    /**
     * Receives every event that refreshEvent does not match itself; with a null listener those
     * events are dropped.
     */
    fun setUiEventRefreshListener(listener: OnUiEventRefreshListener?) {
        uiEventRefreshListener = listener
    }

    fun doInitialAction(isNeedClear: Boolean, viewModelScope: CoroutineScope) {
        scope = viewModelScope
        onAction(
            EpgAction.InitialAction(
                viewModelScope,
                this,
                isNeedClear,
            )
        )
    }

    fun onAction(action: Action) {
        when (action) {

            is EpgAction.UpdateEpgItemsAction -> {
                // clearAll runs before the category and search string are set, so a clearing
                // update does not erase the selection it is about to apply.
                if (action.isNeedClearSelectionData) tvUseCase.clearAll()
                // On a partial update the stored category and search string stay as they were, but
                // the EPG use case still receives the action.
                if (action.isNeedFullUpdate) {
                    tvUseCase.setSelectedCategory(action.category)
                    tvUseCase.setSearchString(action.searchString)
                }
                epgUseCase.onAction(action)
            }

            is TvAction -> tvUseCase.onAction(action)

            is EpgAction.InitialAction -> {
                // The TV use case is initialised before the EPG one, with the MAIN_SCREEN global
                // state only when clearing was requested and null otherwise.
                tvUseCase.onAction(
                    TvAction.InitialAction(
                        action.scope,
                        action.presenter,
                        false,
                        if (action.isNeedClear) TvModel.GlobalTvModelState.MAIN_SCREEN else null
                    )
                )
                epgUseCase.onAction(action)
            }

            else -> epgUseCase.onAction(action)
        }
    }

    override fun refreshEvent(event: Event) {
        SPlog.d("Event", "event received $event")
        when (event) {
            is EpgEvent.RefreshEpgItemsEvent -> refreshEpgItems(event.value)
            is EpgEvent.UpdateEpgItemsEvent -> refreshEpgItemsUpdateResult(event.data)
            is EpgEvent.RefreshProgrammeRecordEvent -> refreshProgrammeRecord(event.value)
            is EpgEvent.RefreshCategoryListEvent -> refreshCategoryList(event.value)
            is EpgEvent.ClearEvent -> clearTvData()
            else -> uiEventRefreshListener?.onUiEventReceived(event)
        }
    }

    fun getModel(): TvModel = tvUseCase.model

    fun getEpgModel(): EpgModel = epgUseCase.model


    override fun showErrorScreen(dataResult: DataResult<*>) {
        // The cast only fits the star-projected result to the DataResult<Any> type of
        // errorDataForPost; the object posted is the same one.
        @Suppress("UNCHECKED_CAST")
        errorProcessing.errorDataForPost.postValue(dataResult as DataResult<Any>)
    }

    private fun refreshProgrammeRecord(programmeName: String) {
        epgProgrammeRecordRefreshingLiveData.postValue(programmeName)
    }

    private fun refreshEpgItems(value: List<EpgItem>) {
        epgItemsLiveData.postValue(value)
        // Posts the list and its count together, e.g. a list of 25 items also posts 25 to the
        // channels-in-category stream.
        channelsInCategoryLiveData.postValue(value.size)
    }

    private fun refreshEpgItemsUpdateResult(value: Triple<Int, List<EpgItem>, Int>) {
        epgItemsUpdateResultLiveData.postValue(value)
    }

    fun linkChannelsInCategorySize(): LiveData<Int> = channelsInCategoryLiveData

    fun linkEpgItemsLiveData(): LiveData<List<EpgItem>> = epgItemsLiveData

    fun linkEpgItemsUpdateResultLiveData(): LiveData<Triple<Int, List<EpgItem>, Int>> = epgItemsUpdateResultLiveData

    private fun refreshCategoryList(categoryList: List<TvCategory>) {
        epgCategoryLiveData.postValue(categoryList)
    }

    fun setSelectedChannel(selectedChannel: BaseChannel) {
        tvUseCase.setSelectedTvChannelById(selectedChannel.id)
    }

    fun linkEpgCategoryLiveData(): LiveData<List<TvCategory>> = epgCategoryLiveData

    fun linkRefresRecordLiveData(): LiveData<String> = epgProgrammeRecordRefreshingLiveData

    private fun clearTvData() {
        // The UI streams are emptied before the TV use case drops its live stack and selection
        // data.
        clearUITvData()
        tvUseCase.clearLiveStack()
        tvUseCase.clearAll()
    }

    private fun clearUITvData() {
        // Assigns value directly, which for LiveData delivers at once and must run on the main
        // thread, unlike the postValue calls elsewhere; the count and recording streams are not
        // cleared.
        epgCategoryLiveData.value = null
        epgItemsLiveData.value = null
        epgItemsUpdateResultLiveData.value = null
    }

    fun getChannelItemPosition(channelItem: ChannelItem?): Int = tvUseCase.getChannelItemPosition(channelItem)
    fun getChannelItemById(id: Int): ChannelItem? = tvUseCase.getChannelItemById(id)

}
