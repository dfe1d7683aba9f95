/*
 * A mobile EPG view model that forwards every call to the injected EPG presenter, which supplies
 * the models, handles actions, holds the UI refresh listener, runs initial loading, looks up
 * channels and provides the LiveData streams. Callers should read state through these methods,
 * because this class keeps no state of its own.
 */
package com.tordanor.android.epg_ui.presentation.mobile

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.epg_core.EpgModel
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl
import com.tordanor.android.tv_core.TvModel
import javax.inject.Inject

class MobileEpgViewModel @Inject constructor(
    private val epgPresenter: EpgPresenterImpl
) : MobileBaseViewModel() {

    fun getEpgModel(): EpgModel {
            return epgPresenter.getEpgModel()
        }

    fun getModel(): TvModel = epgPresenter.getModel()

    override fun onAction(action: Action) {
        epgPresenter.onAction(action)
    }

    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
    }

    /**
     * Accepts null and hands it to the presenter as it is.
     */
    fun setUiActionChangeListener(listener: OnUiEventRefreshListener?) {
        epgPresenter.setUiEventRefreshListener(listener)
    }

    /**
     * Gives the presenter viewModelScope. Coroutines launched in that scope are cancelled when
     * this view model is cleared.
     */
    fun doInitialAction(isNeedClear: Boolean) {
        epgPresenter.doInitialAction(isNeedClear, viewModelScope)
    }

    /**
     * Emits the same Triple shape that UpdateEpgItemsEvent carries.
     */
    fun linkEpgItemsUpdateResult(): LiveData<Triple<Int, List<EpgItem>, Int>> =
        epgPresenter.linkEpgItemsUpdateResultLiveData()

    fun linkChannelsInCategoryLivedata(): LiveData<Int> =
        epgPresenter.linkChannelsInCategorySize()

    fun linkChannelLiveData(): LiveData<List<EpgItem>> =
        epgPresenter.linkEpgItemsLiveData()

    fun linkEpgCategoryLiveData(): LiveData<List<TvCategory>> {
        return epgPresenter.linkEpgCategoryLiveData()
    }

    /**
     * A null channel item is passed on, and the presenter decides the position it maps to.
     */
    fun getChannelItemPosition(channelItem: ChannelItem?): Int {
        return epgPresenter.getChannelItemPosition(channelItem)
    }

    fun setSelectedTVChannel(tvChannel: BaseChannel) {
        epgPresenter.setSelectedChannel(tvChannel)
    }

    /**
     * Returns null when the presenter finds no channel with this id.
     */
    fun getChannelItemById(id: Int): ChannelItem? {
        return epgPresenter.getChannelItemById(id)
    }
}
