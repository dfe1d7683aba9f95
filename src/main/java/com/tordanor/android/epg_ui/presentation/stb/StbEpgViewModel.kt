/*
 * Connects the set-top-box EPG screen to an injected EpgPresenterImpl and keeps no state of its
 * own. Each call, including the listener setter, the channel lookups and the links to category,
 * item, update-result and record-state LiveData, is passed straight to that one presenter, so any
 * order the calls need is set by the presenter. What the ViewModel adds is its viewModelScope,
 * handed over in doInitialAction.
 */
package com.tordanor.android.epg_ui.presentation.stb

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.epg_core.EpgModel
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl
import com.tordanor.android.tv_core.TvModel
import javax.inject.Inject

class StbEpgViewModel @Inject constructor(private val epgPresenter: EpgPresenterImpl) : StbBaseViewModel() {

    /**
     * Both strategy hooks are left empty, so calling either one changes nothing here.
     */
    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
    }

    override fun onAction(action: Action) {
        epgPresenter.onAction(action)
    }

    fun setUiActionChangeListener(listener: OnUiEventRefreshListener) {
        epgPresenter.setUiEventRefreshListener(listener)
    }

    /**
     * viewModelScope is cancelled when this ViewModel is cleared, so coroutines the presenter
     * launches in it stop with the screen.
     */
    fun doInitialAction(isNeedClear: Boolean) {
        epgPresenter.doInitialAction(isNeedClear, viewModelScope)
    }

    fun linkEpgCategoryLiveData(): LiveData<List<TvCategory>> {
        return epgPresenter.linkEpgCategoryLiveData()
    }

    fun linkEpgItemsLiveData(): LiveData<List<EpgItem>> {
        return epgPresenter.linkEpgItemsLiveData()
    }

    fun getModel(): TvModel {
        return epgPresenter.getModel()
    }

    fun setSelectedChannel(selectedChannel: BaseChannel) {
        epgPresenter.setSelectedChannel(selectedChannel)
    }

    fun getEpgModel(): EpgModel {
        return epgPresenter.getEpgModel()
    }

    fun linkEpgItemsUpdateResult(): LiveData<Triple<Int, List<EpgItem>, Int>> {
        return epgPresenter.linkEpgItemsUpdateResultLiveData()
    }

    fun linkEpgProgrammeRecordStateRefreshingLiveData(): LiveData<String> {
        return epgPresenter.linkRefresRecordLiveData()
    }

    /**
     * The lookup itself is done by the presenter, including what it returns for a null channel
     * item.
     */
    fun getChannelItemPosition(channelItem: ChannelItem?): Int {
        return epgPresenter.getChannelItemPosition(channelItem)
    }

    fun getChannelItemById(id: Int): ChannelItem? {
        return epgPresenter.getChannelItemById(id)
    }

}
