/*
 * Gives the STB TV screens a ViewModel whose every member hands off to the injected
 * LivePresenterUI. The only input it adds itself is viewModelScope in doInitialAction, so work
 * that the presenter starts there follows this ViewModel's lifetime. The link functions hand back
 * the presenter's own LiveData objects, so observers get whatever the presenter publishes.
 * Lookups, state-stack calls and strategy switches keep no state here, so results depend entirely
 * on the presenter.
 */
package com.tordanor.android.tv_ui.presentation.stb

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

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
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.presenter.LivePresenterUI

import javax.inject.Inject

import kotlin.Pair
import kotlin.Triple

class StbTvViewModel @Inject constructor(private val presenter: LivePresenterUI) : StbBaseViewModel() {

    /**
     * Actions are forwarded unchanged; any handling happens in the presenter.
     */
    override fun onAction(action: Action) {
        presenter.onAction(action)
    }

    /**
     * A null listener is passed through as-is.
     */
    fun setUiActionChangeListener(listener: OnUiEventRefreshListener?) {
        presenter.setUiActionChangeListener(listener)
    }

    /**
     * Both strategy setters only switch the presenter's behaviour; this class tracks no current
     * strategy.
     */
    override fun setDefaultStrategy() {
        presenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        presenter.setStubStrategy()
    }

    /**
     * Push and UDP directions default to null when the caller has neither.
     */
    fun doInitialAction(
        state: TvModel.GlobalTvModelState?,
        isRequestDataEnable: Boolean,
        pushDirection: PushDirection? = null,
        udpDirection: UdpDirection? = null
    ) {
        // viewModelScope is cancelled when this ViewModel is cleared, which ends any coroutines
        // the presenter launches in it.
        presenter.doInitialAction(viewModelScope, state, isRequestDataEnable, pushDirection, udpDirection)
    }

    /**
     * Returns the presenter's mutable instance, so anything the caller posts to it is seen by
     * every other observer of the same data.
     */
    fun linkChannelPageResultLiveData(): MutableLiveData<Triple<Int, List<ChannelItem>, Int>> {
        return presenter.linkChannelPageResultLiveData()
    }

    fun linkLiveMainScreenContentLiveData(): MutableLiveData<Triple<Int, Map<Int, List<BaseNameEntity>>, Int>> {
        return presenter.linkLiveMainScreenContentLiveData()
    }

    fun linkCategoryListLiveData(): LiveData<List<TvCategory>> = presenter.linkTvCategoryLiveData()

    fun linkTvChannelsOtherSourceTypeLiveData(): SingleLiveData<List<ChannelItem>> = presenter.linkTvChannelsOtherSourceTypeLiveData()

    fun linkTVUrlLiveData(): LiveData<MediaUrl> = presenter.getTVUrlLiveData()

    fun linkCatchUpProgrammeListLiveData(): LiveData<List<SmartCatchUpProgrammeItem>> = presenter.linkProgrammeLiveData()

    fun linkTvChannelsLiveData(): LiveData<List<ChannelItem>> = presenter.linkTvChannelsLiveData()

    fun linkTotalItemCountsInCategoryLiveData(): LiveData<Int> = presenter.linkTotalItemsInCategoryLiveData()

    /**
     * The payload itself may be null, and the category inside the pair may be null too.
     */
    fun linkSingleChannelLiveData(): SingleLiveData<Pair<TvCategory?, ChannelItem>?> = presenter.linkSingleChannelLiveData()

    /**
     * A getter, so each access asks the presenter again instead of caching the model.
     */
    val model: TvModel get() = presenter.getTvModel()

    fun getLiveMediaCondition(): MediaDataCondition? = presenter.getLiveMediaCondition()

    fun getCurrentMediaCondition(): MediaDataCondition? = presenter.getCurrentMediaCondition()

    fun getChannelByPosition(position: Int): ChannelItem? = presenter.getChannelByPosition(position)

    /**
     * A null item is passed through; the position returned for it comes from the presenter.
     */
    fun getChannelItemPosition(channelItem: ChannelItem?): Int = presenter.getChannelItemPosition(channelItem)

    fun getCategorySize(category: TvCategory): Int = presenter.getCategorySize(category)

    fun getLastIndexForCurrentCategory(): Int = presenter.getLastIndexForCurrentCategory()

    fun getCatchupItemByChannelId(id: Int): CatchupItem? = presenter.getCatchupItemByChannelId(id)

    /**
     * Paired with removeLastStateItemFromStack; both only forward, so the stored states live in
     * the presenter.
     */
    fun addPreviousGlobalLiveState(state: NavigationItems) {
        presenter.addPreviousGlobalLiveState(state)
    }

    fun removeLastStateItemFromStack() {
        presenter.removeLastStateItemFromStack()
    }
}
