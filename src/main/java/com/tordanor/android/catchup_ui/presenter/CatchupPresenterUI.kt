/*
 * Declares what a catchup screen can ask of its presenter: starting and steering the use cases,
 * reading the catchup and TV models, clearing state, and subscribing to results. The link methods
 * hand out read-only LiveData, so only the implementation can push new values.
 */
package com.tordanor.android.catchup_ui.presenter

import androidx.lifecycle.LiveData

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.tv_core.TvModel

import kotlinx.coroutines.CoroutineScope

interface CatchupPresenterUI {
    fun setUiEventRefreshListener(listener: OnUiEventRefreshListener?)
    /**
     * state and udpDirection may be null. The implementation forwards them only to the catchup use
     * case.
     */
    fun doInitialAction(viewModelScope: CoroutineScope, state: CatchupModel.GlobalCatchupModelState?, isRequestDataEnable: Boolean, udpDirection: UdpDirection?)
    fun clearProgrammesAndDateLiveData()
    fun onAction(action: Action)

    fun getModel(): CatchupModel
    /**
     * Returns null when no catchup item matches the channel id.
     */
    fun getCatchupItemByChannelId(id: Int): CatchupItem?
    fun getTvModel(): TvModel
    fun getChannelItemById(id: Int): ChannelItem?
    fun clearAll()
    fun removeLastItemFromTvScreenStack()
    fun clearTvData()
    fun goToLiveTv(isPreviousScreenTvPlayer: Boolean, channelId: Int?)
    fun getPreviousGlobalLiveState(): NavigationItems?

    fun linkCatchupList(): LiveData<List<Catchup>>
    /**
     * In CatchupPresenterImpl each link method returns the same holder on every call, so observing
     * twice adds a second observer to one stream.
     */
    fun linkProgrammeLiveData(): LiveData<List<CatchupProgramme>>
    fun linkCatchUpPlayerUrlLiveData(): LiveData<MediaUrl>
    fun linkDateLiveData(): LiveData<List<Long>>
    fun linkProgrammeRecordRefreshingLiveData(): LiveData<CatchupProgramme>

}
