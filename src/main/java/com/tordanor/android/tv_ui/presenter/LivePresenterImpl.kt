/*
 * Bridges the TV and catch-up use cases to the UI. Actions from the UI are routed into one of the
 * two use cases, and events coming back through refreshEvent are written into LiveData holders
 * that the UI reaches through the link and get methods. doInitialAction must run first, since it
 * keeps the coroutine scope and starts both use cases with this presenter passed along. Events
 * without a holder of their own go to an optional UI listener. Most writes use postValue and can
 * come from any thread, while the playback URL and some clears set values directly.
 */
package com.tordanor.android.tv_ui.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.catchup_core.CatchupUseCase
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvUseCase
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

class LivePresenterImpl @Inject constructor(
        private val tvUseCase: TvUseCase,
        private var errorProcessing: ErrorProcessing,
        private var catchupUseCase: CatchupUseCase) :
        LivePresenterUI, BasePresenter {

    private var scope: CoroutineScope? = null
    /**
     * Receives every event that refreshEvent does not map to a holder; while it is null those
     * events are dropped.
     */
    private var onUiEventRefreshListener: OnUiEventRefreshListener? = null
    /**
     * Each holder is created once here, and the link methods return these same instances, so
     * observers attach to the objects that refreshEvent later writes into.
     */
    private val tvCategoryLiveData = SingleLiveData<List<TvCategory>>()
    private val tvChannelsOtherSourceTypeLiveData = SingleLiveData<List<ChannelItem>>()
    private val tvChannelsMainSourceTypeLiveData = SingleLiveData<List<ChannelItem>>()
    private val tvTotalChannelsInCategoryLiveData = SingleLiveData<Int>()
    private val smartCatchupProgrammeLiveData = MutableLiveData<List<SmartCatchUpProgrammeItem>>()
    private val pagedUpdateIndicatorLiveData = SingleLiveData<Unit>()
    private val singleChannelLiveData = SingleLiveData<Pair<TvCategory?, ChannelItem>?>()
    private var tvUrlLiveData = SingleLiveData<MediaUrl>()
    private var channelPageResultLiveData = SingleLiveData<Triple<Int, List<ChannelItem>, Int>>()
    private val liveMainScreenContentLiveData = SingleLiveData<Triple<Int, Map<Int, List<BaseNameEntity>>, Int>>()

    override fun doInitialAction(
        viewModelScope: CoroutineScope,
        state: TvModel.GlobalTvModelState?,
        isRequestDataEnable: Boolean,
        pushDirection: PushDirection?,
        udpDirection: UdpDirection?
    ) {
        scope = viewModelScope
        // The presenter passes itself inside the action, together with the scope, the data-request
        // flag, the saved state and the push and UDP directions.
        onAction(TvAction.InitialAction(viewModelScope, this, isRequestDataEnable, state, pushDirection, udpDirection))
    }

    override fun onAction(action: Action) {
        when (action) {
            is TvAction.InitialAction -> {
                // The initial action starts catch-up first, with the same scope and UDP direction,
                // a null third argument and false, before the TV use case receives the original
                // action.
                catchupUseCase.onAction(CatchupAction.InitialAction(action.scope, this, null, false, action.udpDirection))
                tvUseCase.onAction(action)
            }
            is CatchupAction -> catchupUseCase.onAction(action)
            else -> tvUseCase.onAction(action)
        }
    }

    override fun refreshEvent(event: Event) {
        when (event) {
            is TvEvent.RefreshChannelPageResultEvent -> {
                refreshChannelPageResult(event.data)
            }
            is TvEvent.RunNoVideoInputEvent -> {
                runNoVideoInput()
            }
            is TvEvent.RunVideoEvent -> {
                runVideo(event.tvChannelUrl)
            }
            is TvEvent.RefreshSingleChannelLiveDataEvent -> {
                // The event's pair may carry a null channel, and then, as when the pair itself is
                // null, null is posted; otherwise the pair is rebuilt with a non-null channel. For
                // example, (category, null) posts null and (null, channel) posts (null, channel).
                refreshSingleChannelLiveData(event.item?.let { pair -> pair.second?.let { Pair(pair.first, it) } })
            }
            is TvEvent.RefreshCatchUpProgrammesEvent -> {
                refreshCatchUpProgrammes(event.catchupProgrammesList)
            }
            is TvEvent.RefreshLiveMainScreenContentEvent -> {
                refreshLiveMainScreenContent(event.content)
            }
            is TvEvent.RefreshChannelItemsFromOtherSourceTypeEvent -> {
                refreshTvChannelsOtherSourceTypeLiveData(event.data)
            }
            is TvEvent.RefreshChannelItemsFromMainSourceTypeEvent -> {
                refreshChannelItems(event.data)
            }
            is TvEvent.RefreshCategoryListEvent -> {
                refreshCategoryList(event.data)
            }
            is TvEvent.RefreshTotalItemsCountEvent -> {
                refreshTotalItemsCount(event.totalItemsCount)
            }
            else -> {
                // Unmapped events reach the UI listener when one is set.
                if (onUiEventRefreshListener != null)
                    onUiEventRefreshListener?.let { it.onUiEventReceived(event) }
            }
        }
    }

    override fun clearAll() {
        tvUseCase.clearAll()
        // The category is set directly and must be cleared on the main thread; the other four are
        // posted and applied later, so observers can see the categories cleared before the rest.
        // Other-source channels, page result, single channel, URL and updater keep their values.
        tvCategoryLiveData.value = null
        tvChannelsMainSourceTypeLiveData.postValue(null)
        liveMainScreenContentLiveData.postValue(null)
        tvTotalChannelsInCategoryLiveData.postValue(null)
        smartCatchupProgrammeLiveData.postValue(null)
    }

    /**
     * The link methods hand out the holders themselves for observation; only this presenter writes
     * into them.
     */
    override fun linkTvChannelsOtherSourceTypeLiveData(): SingleLiveData<List<ChannelItem>> {
        return tvChannelsOtherSourceTypeLiveData
    }

    override fun linkTvCategoryLiveData(): LiveData<List<TvCategory>> {
        return tvCategoryLiveData
    }

    override fun linkLiveMainScreenContentLiveData(): SingleLiveData<Triple<Int, Map<Int, List<BaseNameEntity>>, Int>> {
        return liveMainScreenContentLiveData
    }

    override fun linkProgrammeLiveData(): LiveData<List<SmartCatchUpProgrammeItem>> {
        return smartCatchupProgrammeLiveData
    }

    override fun linkTotalItemsInCategoryLiveData(): LiveData<Int> {
        return tvTotalChannelsInCategoryLiveData
    }

    override fun linkChannelPageResultLiveData(): SingleLiveData<Triple<Int, List<ChannelItem>, Int>> {
        return channelPageResultLiveData
    }

    override fun linkSingleChannelLiveData(): SingleLiveData<Pair<TvCategory?, ChannelItem>?> {
        return singleChannelLiveData
    }

    override fun linkUpdaterLiveData(): SingleLiveData<Unit> {
        return pagedUpdateIndicatorLiveData
    }

    override fun linkTvChannelsLiveData(): LiveData<List<ChannelItem>> {
        return tvChannelsMainSourceTypeLiveData
    }

    override fun getTVUrlLiveData(): LiveData<MediaUrl> {
        return tvUrlLiveData
    }

    /**
     * These queries delegate straight to the use cases and add no logic of their own.
     */
    override fun getLiveMediaCondition(): MediaDataCondition {
        return tvUseCase.getLiveMediaCondition()
    }

    override fun setDefaultStrategy() {
        tvUseCase.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        tvUseCase.setStubStrategy()
    }

    override fun getCurrentMediaCondition(): MediaDataCondition {
        return tvUseCase.getCurrentMediaCondition()
    }

    override fun getCatchupItemByChannelId(id: Int): CatchupItem? {
        return catchupUseCase.getCatchupByChannelId(id)
    }

    override fun getChannelByPosition(position: Int): ChannelItem? {
        return tvUseCase.getChannelByPosition(position)
    }

    override fun getChannelItemPosition(channelItem: ChannelItem?): Int {
        return tvUseCase.getChannelItemPosition(channelItem)
    }

    override fun getCategorySize(category: TvCategory): Int {
        return tvUseCase.getCategorySize(category)
    }

    override fun getLastIndexForCurrentCategory(): Int {
        return tvUseCase.getLastIndexForCurrentCategory()
    }

    override fun addPreviousGlobalLiveState(state: NavigationItems) {
        tvUseCase.addPreviousGlobalLiveState(state)
    }

    override fun removeLastStateItemFromStack() {
        tvUseCase.removeLastStateFromStack()
    }

    override fun clearSingleChannelLiveData() {
        // Set directly, so this must be called on the main thread.
        singleChannelLiveData.value = null
    }

    override fun clearMainContentLiveData() {
        liveMainScreenContentLiveData.value = null
    }

    override fun isTvChannelsRepositoryEmpty(): Boolean {
        return tvUseCase.isTvChannelsRepositoryEmpty()
    }

    override fun getTvModel(): TvModel {
        return tvUseCase.model
    }

    override fun showErrorScreen(dataResult: DataResult<*>) {
        // The wildcard result is cast unchecked to DataResult<Any> so it can be posted to the
        // error processing holder, and readers get whatever payload type was passed.
        @Suppress("UNCHECKED_CAST")
        errorProcessing.errorDataForPost.postValue(dataResult as DataResult<Any>)
    }

    override fun setUiActionChangeListener(listener: OnUiEventRefreshListener?) {
        // Replaces any earlier listener; passing null stops the forwarding of unmapped events.
        onUiEventRefreshListener = listener
    }

    private fun runVideo(tvChannelUrl: MediaUrl?) {
        // setValue delivers at once and needs the main thread, unlike the posts below; a null URL
        // is how runNoVideoInput signals that there is no video input.
        tvUrlLiveData.setValue(tvChannelUrl)
    }

    private fun runNoVideoInput() {
        tvUrlLiveData.setValue(null)
    }

    private fun refreshCategoryList(categoryList: List<TvCategory>?) {
        // postValue may be called from any thread; when several posts land before the main thread
        // runs, observers receive only the last one.
        tvCategoryLiveData.postValue(categoryList)
    }

    private fun refreshTvChannelsOtherSourceTypeLiveData(items: List<ChannelItem>) {
        tvChannelsOtherSourceTypeLiveData.postValue(items)
    }

    private fun refreshChannelItems(channelItems: List<ChannelItem>) {
        tvChannelsMainSourceTypeLiveData.postValue(channelItems)
    }

    private fun refreshSingleChannelLiveData(channelItem: Pair<TvCategory?, ChannelItem>?) {
        singleChannelLiveData.postValue(channelItem)
    }

    private fun refreshCatchUpProgrammes(catchupProgrammesList: List<SmartCatchUpProgrammeItem>) {
        // Logs the whole list before posting it.
        SPlog.d("Smart", " catchupProgrammesList $catchupProgrammesList")

        smartCatchupProgrammeLiveData.postValue(catchupProgrammesList)
    }

    private fun refreshChannelPageResult(content: Triple<Int, List<ChannelItem>, Int>?) {
        // The holder field is declared non-null, so the triple, or null to clear it, is always
        // posted.
        channelPageResultLiveData?.let {
            it.postValue(content)
        }
    }

    private fun refreshLiveMainScreenContent(content: Triple<Int, Map<Int, List<BaseNameEntity>>, Int>?) {
        liveMainScreenContentLiveData.postValue(content)
    }

    private fun refreshTotalItemsCount(totalItemsCount: Int) {
        tvTotalChannelsInCategoryLiveData.postValue(totalItemsCount)
    }
}
