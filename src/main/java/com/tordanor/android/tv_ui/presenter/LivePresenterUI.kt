/*
 * Declares the contract between the live-TV screen and its presenter. Callers start the presenter
 * with doInitialAction, send user input through onAction, and observe results through the
 * link…LiveData getters. Query methods such as getChannelByPosition and getCategorySize return
 * channel, category and catch-up data directly. Strategy setters, the state-stack methods and the
 * clear methods let the screen swap behaviour or reset what it observes.
 */
package com.tordanor.android.tv_ui.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.tv_core.TvModel

import kotlinx.coroutines.CoroutineScope

interface LivePresenterUI {
    fun addPreviousGlobalLiveState(state: NavigationItems)

    fun getCurrentMediaCondition(): MediaDataCondition

    fun getLiveMediaCondition(): MediaDataCondition

    fun getTVUrlLiveData(): LiveData<MediaUrl>

    fun onAction(action: Action)

    /**
     * Saved state, push direction and UDP direction are all nullable, so implementations must
     * handle a start with none of them. isRequestDataEnable says whether data requests may be
     * made.
     */
    fun doInitialAction(
            viewModelScope: CoroutineScope,
            state: TvModel.GlobalTvModelState?,
            isRequestDataEnable: Boolean,
            pushDirection: PushDirection?,
            udpDirection: UdpDirection?
    )

    fun linkTvCategoryLiveData(): LiveData<List<TvCategory>>

    /**
     * Returned as MutableLiveData rather than LiveData, so holders can also set values on it.
     */
    fun linkLiveMainScreenContentLiveData(): MutableLiveData<Triple<Int, Map<Int, List<BaseNameEntity>>, Int>>

    fun linkTvChannelsLiveData(): LiveData<List<ChannelItem>>

    fun linkTvChannelsOtherSourceTypeLiveData(): SingleLiveData<List<ChannelItem>>

    /**
     * The emitted value may itself be null, and inside the pair only the category may be absent;
     * the channel is always present.
     */
    fun linkSingleChannelLiveData(): SingleLiveData<Pair<TvCategory?, ChannelItem>?>

    fun linkProgrammeLiveData(): LiveData<List<SmartCatchUpProgrammeItem>>

    fun linkTotalItemsInCategoryLiveData(): LiveData<Int>

    /**
     * Like the main content data, this is handed out as MutableLiveData, so holders can write to
     * it.
     */
    fun linkChannelPageResultLiveData(): MutableLiveData<Triple<Int, List<ChannelItem>, Int>>

    fun linkUpdaterLiveData(): SingleLiveData<Unit>

    fun removeLastStateItemFromStack()

    fun getTvModel(): TvModel

    fun setUiActionChangeListener(listener: OnUiEventRefreshListener?)

    fun setDefaultStrategy()

    fun setStubStrategy()

    fun isTvChannelsRepositoryEmpty(): Boolean

    fun getLastIndexForCurrentCategory(): Int

    /**
     * Accepts a null channel, so implementations must return some position even when no channel is
     * given.
     */
    fun getChannelItemPosition(channelItem: ChannelItem?): Int

    /**
     * May return null when nothing matches the given channel id.
     */
    fun getCatchupItemByChannelId(id: Int): CatchupItem?

    fun getChannelByPosition(position: Int): ChannelItem?

    fun getCategorySize(category: TvCategory): Int

    fun clearAll()

    fun clearSingleChannelLiveData()

    fun clearMainContentLiveData()
}
